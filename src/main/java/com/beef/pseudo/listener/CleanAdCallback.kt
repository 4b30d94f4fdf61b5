/*
 * Records the clean screen's interstitial load result on CleanActivity, where CleanClickListener
 * shows it. Success and failure are both logged with the load's type.
 */
package com.beef.pseudo.listener

import android.os.Bundle
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.welvero.onekeylockscreen.clean.CleanActivity

/** The clean screen's interstitial: kept on the activity once loaded, cleared when none comes. */
class CleanAdCallback(private val activity: CleanActivity, private val type: Int) : InterstitialAdLoadCallback() {
    override fun onAdLoaded(ad: InterstitialAd) {
        activity.adLoader = ad
        // When analytics is null the event is skipped, but the ad is still kept.
        activity.analytics?.logEvent("speed_ad_load_success", Bundle().apply { putInt("type", type) })
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        // A failed load also drops any ad stored earlier, so the complete text then closes the
        // screen without one.
        activity.adLoader = null
        activity.analytics?.logEvent("speed_ad_load_fail", Bundle().apply { putInt("type", type) })
    }
}
