/*
 * Handles each settings row by the code it was built with. A switch row flips a SwitchPrefs value,
 * redraws the switch icons and starts NotificationService when the notification switch turns on.
 * It then broadcasts to this app's own package so the toolbar catches up.
 */
package com.beef.pseudo.listener

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.content.ContextCompat
import com.beef.pseudo.prefs.SwitchPrefs
import com.welvero.onekeylockscreen.NotificationService
import com.welvero.onekeylockscreen.R
import com.welvero.onekeylockscreen.SettingActivityTwo

/**
 * The settings rows: 0 closes the screen; 1-6 flip the notification, lock, volume up, volume
 * down, home and brightness switches and bring the icons and the toolbar up to date; 7 opens the
 * privacy policy and 8 the store listing.
 */
class SettingClickListener(private val activity: SettingActivityTwo, private val code: Int) :
    View.OnClickListener {

    override fun onClick(v: View) {
        // Codes outside 0-8 match no branch and do nothing.
        when (code) {
            0 -> activity.finish()
            in 1..6 -> {
                // SWITCHES is indexed by code - 1, so its order must match the row codes; code 3
                // reads index 2, VOLUME_ADD.
                val on = SwitchPrefs.toggle(activity, SWITCHES[code - 1])
                // Runs after toggle, so the icons read the new values.
                activity.updateSwitchIcons()
                // Only turning the notification switch on starts the service; turning it off
                // relies on the flag-0 broadcast below.
                if (code == 1 && on) {
                    ContextCompat.startForegroundService(activity, Intent(activity, NotificationService::class.java))
                }
                // Flag 0: the toolbar rebuilds its notification, or drops it when switched off.
                val refresh = Intent("com.zalvabex.action").setPackage(activity.packageName)
                // The package set on the intent limits delivery to this app's own receivers.
                activity.sendBroadcast(refresh.putExtra("flag", 0))
            }
            7 -> open(activity.getString(R.string.privacy_policy_url))
            // rate_url takes the package name as its format argument.
            8 -> open(activity.getString(R.string.rate_url, activity.packageName))
        }
    }

    private fun open(url: String) {
        try {
            // With no app to handle the URL startActivity throws; the exception is printed and the
            // tap does nothing.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private companion object {
        val SWITCHES = arrayOf(SwitchPrefs.NOTIFICATION, SwitchPrefs.LOCK, SwitchPrefs.VOLUME_ADD,
            SwitchPrefs.VOLUME_MINUS, SwitchPrefs.HOME, SwitchPrefs.BRIGHTNESS)
    }
}
