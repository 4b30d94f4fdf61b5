/*
 * Turns the app's granted network permissions into a bit mask. Each permission is checked through
 * the context, and its flag is OR-ed in when granted.
 */
package com.lorsatia.tbird.core.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/** The permissions the engine needs, as bit flags. */
public final class PermissionUtils {
    /** Reporting goes over the network. */
    public static final long FLAG_INTERNET = 1L;
    /** The engine checks the connection before it reports. */
    public static final long FLAG_NETWORK_STATE = 4096L;

    private PermissionUtils() {
    }

    /** 1 when the permission is granted, 0 otherwise. */
    public static int checkPermission(Context context, String permission) {
        // checkCallingOrSelfPermission also takes the permissions of a calling process into
        // account during IPC, not only this app's.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
    }

    /** The flags of the granted permissions. */
    public static long getPermissionFlags(Context context) {
        // With both permissions granted the result is 1 | 4096 = 4097. With none it is 0.
        long flags = 0;
        if (checkPermission(context, Manifest.permission.INTERNET) == 1) {
            flags |= FLAG_INTERNET;
        }
        if (checkPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) == 1) {
            flags |= FLAG_NETWORK_STATE;
        }
        return flags;
    }
}
