package com.zenvivel.dtcommon.privacy

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.view.View
import com.welvero.onekeylockscreen.R

/** A link in the consent text: the privacy policy, or the user agreement. */
class PrivacyLinkSpan(private val activity: Activity, private val isPrivacy: Boolean) : ClickableSpan() {
    override fun onClick(widget: View) {
        val url = activity.getString(if (isPrivacy) R.string.privacy_policy_url else R.string.user_agreement_url)
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
