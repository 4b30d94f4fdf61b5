/*
 * Gathers platform calls whose form depends on the Android version. createNotificationChannel
 * checks the level itself. checkUsageStatsOp and startForegroundCompat are marked RequiresApi, so
 * their callers must check first. checkUsageStatsOp returns an AppOpsManager mode such as
 * MODE_ALLOWED rather than throwing.
 */
package com.beef.pseudo.compat

import android.app.AppOpsManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.annotation.RequiresApi

/**
 * Version-dependent platform calls shared by the lock screen, its permission prompt and the
 * notification toolbar.
 */
object ApiCompat {
    /** The channel the toolbar notification is posted on. */
    const val CHANNEL_ID = "OneLockScreenClick"

    /** Usage-access mode of [pkg] for [uid] (Q and later). */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun checkUsageStatsOp(appOps: AppOpsManager, uid: Int, pkg: String): Int =
        appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, pkg)

    /** Creates the toolbar's notification channel (O and later); creating it again changes nothing. */
    fun createNotificationChannel(context: Context) {
        // Channels exist only from O; below it nothing is needed or done. The channel takes the
        // app's label as its name, and low importance posts without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, context.applicationInfo.loadLabel(context.packageManager),
                NotificationManager.IMPORTANCE_LOW)
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
    }

    /** Foreground start with the service type the manifest declares (UPSIDE_DOWN_CAKE and later). */
    @RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    fun startForegroundCompat(service: Service, id: Int, notification: Notification) {
        // The id passed must not be 0, or startForeground rejects it.
        service.startForeground(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE)
    }
}
