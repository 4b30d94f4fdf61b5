package com.zenvivel.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Installed apps: launching them and listing them. */
public final class AppUtils {
    private AppUtils() {
    }

    /** This app's version code. */
    public static int versionCode(Context context) {
        return getVersionCode(context, context.getPackageName());
    }

    /** The installed package's version code, or -1 when it is not installed. */
    public static int getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /** Opens the app's launcher screen; false when it has none. */
    public static boolean launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    /** The apps the user installed: package, name and version of each. */
    public static List<Map<String, Object>> getAppList(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<Map<String, Object>> apps = new ArrayList<>();
        for (PackageInfo info : packageManager.getInstalledPackages(0)) {
            ApplicationInfo app = info.applicationInfo;
            if (app == null || (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("packageName", info.packageName);
            entry.put("appName", String.valueOf(app.loadLabel(packageManager)));
            entry.put("versionCode", info.versionCode);
            entry.put("versionName", info.versionName);
            apps.add(entry);
        }
        return apps;
    }
}
