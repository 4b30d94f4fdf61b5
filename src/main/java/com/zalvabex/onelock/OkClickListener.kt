package com.zalvabex.onelock

import android.view.View

/** The usage-access prompt's OK: opens the system usage-access screen. */
class OkClickListener(private val activity: ClearPreActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        ClearPreActivity.openUsageAccessSettings(activity)
    }
}
