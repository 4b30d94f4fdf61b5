package com.zalvabex.onelock

import android.app.Activity
import android.view.View

/** The usage-access prompt's No: closes it. */
class NoClickListener(private val activity: ClearPreActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
