package com.welvero.onekeylockscreen.util

import android.app.Activity
import android.app.Dialog
import java.lang.ref.WeakReference

/** Holds the one dialog the old screens show at a time, and the activity it belongs to. */
object DialogManager {
    @JvmStatic
    var dialog: Dialog? = null

    @JvmStatic
    var contextRef: WeakReference<Activity>? = null

    /** The answers a dialog gives: agree/notAgree for the consent dialog, onConfirm/onCancel for the others. */
    interface DialogCallback {
        fun agree() {}
        fun notAgree() {}
        fun onConfirm() {}
        fun onCancel() {}
    }

    /** Shows the held dialog while its activity is still up. */
    @JvmStatic
    fun showDialog() {
        val activity = contextRef?.get()
        if (activity != null && !activity.isFinishing) dialog?.show()
    }

    /** Closes the held dialog and lets it go. */
    @JvmStatic
    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
