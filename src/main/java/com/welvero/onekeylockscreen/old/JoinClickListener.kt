package com.welvero.onekeylockscreen.old

import android.content.Intent
import android.view.View

/** The join screen: 0 joins (the caller asks for the device administrator), 1 skips. */
class JoinClickListener(private val activity: JoinActivity, private val code: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.setResult(1, Intent().putExtra("isFromCover", code == 0))
        activity.finish()
    }
}
