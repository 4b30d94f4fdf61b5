/*
 * Gives the settings screen one reader per toolbar switch, each delegating to the matching
 * SwitchPrefs getter, so the two always agree and unset switches read true.
 */
package com.beef.pseudo.settings

import android.content.Context
import com.beef.pseudo.prefs.SwitchPrefs

/** The settings screen's view of the toolbar switches: the same stored values SwitchPrefs reads. */
object LockStatus {
    fun isNotificationEnabled(context: Context) = SwitchPrefs.isNotificationOn(context)
    fun isLockEnabled(context: Context) = SwitchPrefs.isLockOn(context)
    /**
     * The Voice readers return the volume-up and volume-down switches.
     */
    fun isVoiceAddEnabled(context: Context) = SwitchPrefs.isVolumeAddOn(context)
    fun isVoiceMinusEnabled(context: Context) = SwitchPrefs.isVolumeMinusOn(context)
    fun isHomeEnabled(context: Context) = SwitchPrefs.isHomeOn(context)
    fun isBrightEnabled(context: Context) = SwitchPrefs.isBrightnessOn(context)
}
