/*
 * Supplies the clean screen with total memory and a list of CleanBean rows built from
 * installed-app flags. The three lateinit fields must be assigned before either method runs, or
 * Kotlin throws UninitializedPropertyAccessException.
 */
package com.beef.pseudo.memory

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import com.welvero.onekeylockscreen.bean.CleanBean

/** Reads the device memory and the apps that are running. */
class MemoryHelper {
    lateinit var context: Context
    lateinit var activityManager: ActivityManager
    lateinit var packageManager: PackageManager

    /** Total memory in bytes. */
    fun totalMemory(): Long {
        val info = ActivityManager.MemoryInfo()
        // getMemoryInfo fills the passed object in place, so the fresh MemoryInfo holds the totals
        // after the call.
        activityManager.getMemoryInfo(info)
        return info.totalMem
    }

    /**
     * The installed apps other than this one that count as running: not system apps and not
     * stopped, the same test the clean screen applies when it checks a row again.
     */
    fun runningApps(): List<CleanBean> =
        packageManager.getInstalledApplications(0)
            .filter {
                // In Kotlin, and binds tighter than ==, so an app passes only when neither flag
                // bit is set. An app with FLAG_STOPPED gives a nonzero result and is dropped, as
                // is a system app.
                it.packageName != context.packageName &&
                    it.flags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_STOPPED) == 0
            }
            .map { CleanBean(it.packageName, it.loadLabel(packageManager), it.loadIcon(packageManager)) }
}
