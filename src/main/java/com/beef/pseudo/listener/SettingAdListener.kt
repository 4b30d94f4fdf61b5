/*
 * Shows or hides the settings screen's ad container to match the banner's load result; a null
 * container is left alone.
 */
package com.beef.pseudo.listener

import android.util.Log
import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.welvero.onekeylockscreen.SettingActivityTwo

/** The settings banner: shown once an ad loads, its container hidden when none comes. */
class SettingAdListener(private val activity: SettingActivityTwo) : AdListener() {
    override fun onAdLoaded() {
        activity.myTemplateLayout?.visibility = View.VISIBLE
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        // The error code and message go to logcat before the container is hidden.
        Log.w("SettingAdListener", "no banner: ${error.code} ${error.message}")
        activity.myTemplateLayout?.visibility = View.GONE
    }
}
