/*
 * Starts an APK install. When the package name can be read from the file, it also asks the install
 * watcher to launch that app once the package is added.
 */
package com.dt.idobox.utils;

import android.content.Context;

import com.zenvivel.utils.ApkUtils;
import com.zenvivel.utils.InstallWatcher;

/** Installs a downloaded APK and opens the app once the system has added its package. */
public final class PackageUtils {
    private PackageUtils() {
    }

    public static void installAppAndRunAfterInstall(Context context, String path) {
        installAppAndRunAfterInstall(context, path, -1);
    }

    /** fromOrigin: the box download's DLFromOrigin value, or -1; the install report carries it. */
    public static void installAppAndRunAfterInstall(Context context, String path, int fromOrigin) {
        // The watcher is registered before the installer starts. If the name can't be read, the
        // install still goes ahead, with no launch afterwards.
        String packageName = ApkUtils.getApkPackageName(context, path);
        if (packageName != null) {
            InstallWatcher.getInstance(context).launchWhenAdded(packageName, fromOrigin);
        }
        ApkUtils.installApk(context, path);
    }
}
