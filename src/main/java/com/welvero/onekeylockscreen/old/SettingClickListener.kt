package com.welvero.onekeylockscreen.old

import android.app.AlertDialog
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import com.welvero.onekeylockscreen.LockScreenAdmin
import com.welvero.onekeylockscreen.R
import com.welvero.onekeylockscreen.util.DialogManager
import java.lang.ref.WeakReference

/**
 * The old settings rows: 0 back image and 2 back row close, 1 feedback mail, 3 the data-off
 * dialog, 4 share the app, 5 privacy policy, 6 accessibility settings, 7 device administrator
 * (request 66).
 */
class SettingClickListener(private val activity: SettingActivityTwo, private val code: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (code) {
            0, 2 -> activity.finish()
            1 -> start(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.feedback_email))))
            3 -> {
                val callback = SettingActivityTwo.OffDataListener(activity)
                DialogManager.contextRef = WeakReference(activity)
                DialogManager.dialog = AlertDialog.Builder(activity)
                    .setMessage(R.string.data_off_title)
                    .setPositiveButton(R.string.data_off_confirm) { _, _ -> callback.onConfirm() }
                    .setNegativeButton(R.string.permission_no) { _, _ -> callback.onCancel() }
                    .create()
                DialogManager.showDialog()
            }
            4 -> start(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.rate_url, activity.packageName)), null))
            5 -> start(Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.privacy_policy_url))))
            6 -> {
                activity.awaitingAccessibility = true
                start(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
            }
            7 -> {
                val intent = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, ComponentName(activity, LockScreenAdmin::class.java))
                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, activity.getString(R.string.lock_screen_tips))
                activity.startActivityForResult(intent, 66)
            }
        }
    }

    private fun start(intent: Intent) {
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
