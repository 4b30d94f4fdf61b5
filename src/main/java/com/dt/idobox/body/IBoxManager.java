/*
 * Static helpers for the box entry point: building the box Intent, logging an event when the box
 * was opened with isFromTools set, and debouncing download clicks through one shared timestamp.
 */
package com.dt.idobox.body;

import android.content.Context;
import android.content.Intent;

import api.h5tbx.Router_H5tbx;

import com.zenvivel.umlibrary.UMPostUtils;
import com.zenvivel.utils.LockSettings;

public class IBoxManager {
    /**
     * Passes status and context straight to getNormalBoxIntent.
     */
    public static Intent getBoxIntent(int status,Context context) {
        return getNormalBoxIntent(status,context);
    }

    // Falls back to a plain URL intent when the H5 toolbox router is unavailable
    public static Intent getNormalBoxIntent(int status,Context context) {
    	Intent intent = Router_H5tbx.getInstance()!=null?Router_H5tbx.getInstance().getKWebviewActivity(context,status):LockSettings.getUrlIntent(
                context, "http://h5box.example");
        return intent;
    }

    public static void statisticFromNotifiForBoxActivity(Intent intent,
                                                         Context context) {
        try {
            if (intent != null && intent.getBooleanExtra("isFromTools", false)) {
                String eventName = context.getPackageName()
                        + "_ibox_notifcation_open";
                UMPostUtils.INSTANCE.onEvent(context, eventName);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by all callers in the process; 0 means no first click is pending.
     */
    private static long lastDownloadClickTime = 0;
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        boolean isFastDown = false;
        // A second call within 800 ms counts as a double click and resets the timestamp, so a
        // third quick call starts over; calls at t=1000, 1500, 1900 return false, true, false.
        if ( time - lastDownloadClickTime < 800) {
            isFastDown = true;
            lastDownloadClickTime = 0;
        } else {
            isFastDown = false;
            lastDownloadClickTime = time;
        }
        return isFastDown;
    }
}
