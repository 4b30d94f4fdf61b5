// Stand-in for the remote switch service (it can't be had here; see README): it keeps the
// switches stored on this device and answers off for any switch nothing stored.
package com.dtbus.ggs

import android.content.Context
import android.os.Handler
import android.os.Looper

class KGSManager(private val context: Context, packageName: String, channel: String, versionCode: Int) {

    /** Told the switch states once they are known. */
    interface SwitchCallback {
        fun onSwitchState(switches: Map<String, Boolean>)
    }

    /** Reports the stored switches on the main thread, as an answer from the service would come. */
    fun initSwitchState(callback: SwitchCallback) {
        val stored = prefs(context).all.mapValues { it.value == true }
        Handler(Looper.getMainLooper()).post { callback.onSwitchState(stored) }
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
