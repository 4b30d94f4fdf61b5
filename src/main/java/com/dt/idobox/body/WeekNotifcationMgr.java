package com.dt.idobox.body;

import android.content.Context;
import android.content.SharedPreferences;

import com.dt.idobox.bean.NotificationAppConfigVO;
import com.dt.idobox.weekday.IWDNotification;
import com.zenvivel.umlibrary.UMPostUtils;

/** The week-day notification's switch (on at first). */
public final class WeekNotifcationMgr {
    private WeekNotifcationMgr() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("idobox_weekday", Context.MODE_PRIVATE);
    }

    public static boolean isWeekDayOn(Context context) {
        return prefs(context).getBoolean("weekday_switch", true);
    }

    /** Stores the switch for the configured apps and shows or drops the notification to match. */
    public static void saveWeekDayNotificationAppIds(NotificationAppConfigVO config, boolean on, Context context) {
        prefs(context).edit().putBoolean("weekday_switch", on).apply();
        IWDNotification.showWeekDayNoti(context);
    }

    public static void weekNotifcationStatistic(Context context, boolean on) {
        UMPostUtils.INSTANCE.onEvent(context, on ? "weekday_notification_on" : "weekday_notification_off");
    }
}
