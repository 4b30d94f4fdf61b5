/*
 * Reports the free space on the primary external storage in kilobytes, after checking that the
 * storage is mounted.
 */
package com.dt.idobox.utils;

import android.os.Environment;
import android.os.StatFs;

public final class DeviceUtil {
    private DeviceUtil() {
    }

    /** Free space on the external storage in KB, or -1 when none is mounted. */
    public static long getSdCardHaveSize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return -1;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Integer division truncates, so 1535 free bytes report as 1 KB.
        return stat.getAvailableBytes() / 1024;
    }
}
