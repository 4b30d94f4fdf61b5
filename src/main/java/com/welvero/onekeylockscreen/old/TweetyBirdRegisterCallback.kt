package com.welvero.onekeylockscreen.old

import com.lorsatia.tbird.sdk.callback.ITweetyBirdCallback
import com.zenvivel.umlibrary.UMPostUtils

/** Told when the usage-reporting engine is ready, while the "annie" switch is on. */
class TweetyBirdRegisterCallback(private val activity: OldMainActivity) : ITweetyBirdCallback {
    override fun onReady() {
        UMPostUtils.onEvent(activity.applicationContext, "annie_ready")
    }
}
