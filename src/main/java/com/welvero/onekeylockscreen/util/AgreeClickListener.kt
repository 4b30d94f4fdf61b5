package com.welvero.onekeylockscreen.util

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.ScrollView
import android.widget.TextView
import kotlin.jvm.internal.Ref

/**
 * The consent dialog's agree button: with the age box ticked it closes the dialog and agrees;
 * otherwise it shows the tip and scrolls down to it. One answer per dialog ([clickState]).
 */
class AgreeClickListener(
    private val clickState: Ref.BooleanRef,
    private val activity: Activity,
    private val callback: DialogManager.DialogCallback,
    private val scrollView: ScrollView,
    private val ageBox: CheckBox,
    private val tipView: TextView
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (clickState.element || activity.isFinishing) return
        if (!ageBox.isChecked) {
            tipView.visibility = View.VISIBLE
            scrollView.post { scrollView.fullScroll(View.FOCUS_DOWN) }
            return
        }
        clickState.element = true
        DialogManager.dismiss()
        callback.agree()
    }
}
