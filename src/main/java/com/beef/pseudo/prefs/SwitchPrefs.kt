/*
 * Stores the toolbar switches as booleans in the private switch_prefs file. LockStatus and the
 * settings screen read them, and SettingClickListener flips them.
 */
package com.beef.pseudo.prefs

import android.content.Context
import android.content.SharedPreferences

/**
 * The toolbar switches, stored once each. Every switch starts on, so a fresh install shows the
 * toolbar with all its buttons.
 */
object SwitchPrefs {
    /**
     * These key strings are what is stored; renaming one makes existing installs read that
     * switch's default again.
     */
    const val NOTIFICATION = "switch_notification"
    const val LOCK = "switch_lock"
    const val VOLUME_ADD = "switch_volume_add"
    const val VOLUME_MINUS = "switch_volume_minus"
    const val HOME = "switch_home"
    const val BRIGHTNESS = "switch_brightness"
    private const val ADVANCED_PERMISSION = "advanced_permission_granted"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("switch_prefs", Context.MODE_PRIVATE)

    /**
     * Any key never written, including one not listed here, reads as true.
     */
    fun isOn(context: Context, key: String): Boolean = prefs(context).getBoolean(key, true)

    /** Flips [key] and returns its new state. */
    fun toggle(context: Context, key: String): Boolean {
        // apply writes to disk in the background but updates the in-memory values at once, so an
        // isOn right after toggle sees the new state.
        val on = !isOn(context, key)
        prefs(context).edit().putBoolean(key, on).apply()
        return on
    }

    fun isNotificationOn(context: Context) = isOn(context, NOTIFICATION)
    fun isLockOn(context: Context) = isOn(context, LOCK)
    fun isVolumeAddOn(context: Context) = isOn(context, VOLUME_ADD)
    fun isVolumeMinusOn(context: Context) = isOn(context, VOLUME_MINUS)
    fun isHomeOn(context: Context) = isOn(context, HOME)
    fun isBrightnessOn(context: Context) = isOn(context, BRIGHTNESS)

    fun setAdvancedPermissionGranted(context: Context, granted: Boolean) {
        prefs(context).edit().putBoolean(ADVANCED_PERMISSION, granted).apply()
    }
}
