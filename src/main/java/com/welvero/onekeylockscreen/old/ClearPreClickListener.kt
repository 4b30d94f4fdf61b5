package com.welvero.onekeylockscreen.old

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.View

/** The usage-access prompt: 1 opens the usage-access settings (request 13107), 0 goes back. */
class ClearPreClickListener(private val activity: ClearPreActivity, private val code: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        if (code == 1) {
            activity.startActivityForResult(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 13107)
        } else {
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
    }
}
