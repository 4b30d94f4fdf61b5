/*
 * Closes the clean screen on a tap, first showing the loaded interstitial when the listener's code
 * is 1.
 */
package com.beef.pseudo.clean

import android.view.View
import com.welvero.onekeylockscreen.clean.CleanActivity

/** 0 is the back image, 1 the complete text: both close the screen, after the ad when one loaded. */
class CleanClickListener(private val activity: CleanActivity, private val code: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // adLoader stays null until CleanAdCallback stores an ad, and again after a failed load,
        // so the safe call skips the ad. Any code other than 1 just finishes.
        if (code == 1) activity.adLoader?.show(activity)
        activity.finish()
    }
}
