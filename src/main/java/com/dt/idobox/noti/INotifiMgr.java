package com.dt.idobox.noti;

import android.content.Context;
import android.content.SharedPreferences;

/** The box notification's switch (on at first), kept in the app's preferences. */
public final class INotifiMgr {
    private INotifiMgr() {
    }

    /** The running app's context: the switch is read and written without one being handed in. */
    private static SharedPreferences prefs() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app.getSharedPreferences("idobox_noti", Context.MODE_PRIVATE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean getNotifiSwitch() {
        return prefs().getBoolean("noti_switch", true);
    }

    public static void setNotifiSwitch(boolean on) {
        prefs().edit().putBoolean("noti_switch", on).apply();
    }

    /** Brings the box notification up to date with the switches. */
    public static void updateNotifiBroadcast(Context context) {
        INotification.showINotification(context);
    }
}
