package com.dt.idobox.global;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

/** The app box's settings. */
public final class Constants {
    /** Where the box's APK downloads go (ends in a separator). */
    public static String DOWNDIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/idobox/";
    /** The box's cached files. */
    public static String IBOXDIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/idobox/cache/";
    public static boolean DEBUG = false;
    /** Whether downloads go through the Baidu ad-info endpoint (off: plain downloads). */
    public static boolean IS_BD_ADVERT_APPINFO = false;
    /** The week-day notification is offered (its settings row shows). */
    public static boolean isHaveWeekDayNotifi = true;
    public static boolean isGPVersion = false;
    /** The notification position; the week-day notification shows at position 1. */
    public static int POSTION = 1;

    private Constants() {
    }

    /** A "download://package" link: opens the package's store page. */
    public static void downloadAppByNotifi(Context context, String packageName, String from) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
