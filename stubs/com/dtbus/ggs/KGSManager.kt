// Stand-in for the remote switch service (it can't be had here; see README): it keeps the
// switches stored on this device and answers off for any switch nothing stored.
package com.dtbus.ggs

import android.content.Context

class KGSManager(private val context: Context, packageName: String, channel: String, versionCode: Int) {

    /** Told the switch states once they are known. */
    interface SwitchCallback {
        fun onSwitchState(switches: Map<String, Boolean>)
    }

    /** Reports the stored switches (the remote fetch of the real service is not made). */
    fun initSwitchState(callback: SwitchCallback) {
        val stored = prefs(context).all.mapValues { it.value == true }
        callback.onSwitchState(stored)
    }

    companion object {
        val WJJ = "wjj"
        val GIFT = "gift"

        private fun prefs(context: Context) =
            context.applicationContext.getSharedPreferences("kgs_switches", Context.MODE_PRIVATE)

        fun getKGStatus(key: String, context: Context): Boolean = prefs(context).getBoolean(key, false)

        fun setKGStatus(key: String, context: Context, on: Boolean) {
            prefs(context).edit().putBoolean(key, on).apply()
        }
    }
}
