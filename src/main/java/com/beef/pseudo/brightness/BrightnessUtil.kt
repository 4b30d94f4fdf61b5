/*
 * Sets the system screen brightness, but only when the app may write system settings.
 */
package com.beef.pseudo.brightness

import android.content.Context
import android.os.Build
import android.provider.Settings

object BrightnessUtil {
    /** Writes the manual screen brightness (0-255); without the write-settings grant nothing is written. */
    fun setBrightness(context: Context, brightness: Int) {
        // From Android M the write-settings grant is checked at run time, and the call returns
        // silently without it. Below M no such check exists, so the value is written directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) return
        Settings.System.putInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS, brightness)
    }
}
