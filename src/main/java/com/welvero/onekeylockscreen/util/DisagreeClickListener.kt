package com.welvero.onekeylockscreen.util

import android.app.Activity
import android.view.View
import kotlin.jvm.internal.Ref

/** The consent dialog's disagree button: closes the dialog and disagrees, once ([clickState]). */
class DisagreeClickListener(
    private val clickState: Ref.BooleanRef,
    private val activity: Activity,
    private val callback: DialogManager.DialogCallback
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (clickState.element || activity.isFinishing) return
        clickState.element = true
        DialogManager.dismiss()
        callback.notAgree()
    }
}
