package com.zenvivel.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public final class ComponentUtils {
    private ComponentUtils() {
    }

    public static boolean isActivityInstalled(Context context, String className, String packageName) {
        try {
            context.getPackageManager().getActivityInfo(new ComponentName(packageName, className), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
