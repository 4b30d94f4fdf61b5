package com.welvero.onekeylockscreen.util

import android.content.ComponentName
import android.content.Context
import android.provider.Settings
import com.welvero.onekeylockscreen.LockAccessibilityService

/** Whether the user has turned on the app's accessibility lock (LockAccessibilityService). */
object AccessibilityUtils {
    fun isAccessibilityEnabled(context: Context): Boolean {
        val enabled = Settings.Secure.getString(context.contentResolver,
            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES) ?: return false
        val service = ComponentName(context, LockAccessibilityService::class.java)
        return enabled.split(':').any { ComponentName.unflattenFromString(it) == service }
    }

    fun isAccessibilityServiceOpened(context: Context) = isAccessibilityEnabled(context)
}
