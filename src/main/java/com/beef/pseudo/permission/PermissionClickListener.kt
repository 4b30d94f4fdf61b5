/*
 * Wires the usage-access prompt's buttons to PermissionActivity; when the settings screen returns,
 * its onActivityResult receives request code 165.
 */
package com.beef.pseudo.permission

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.View
import com.welvero.onekeylockscreen.PermissionActivity

/** The usage-access prompt's buttons: 1 opens the usage-access settings (request 165), 0 closes. */
class PermissionClickListener(private val activity: PermissionActivity, private val code: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        if (code == 1) {
            activity.startActivityForResult(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 165)
        } else {
            // Any code other than 1 closes with RESULT_OK, whatever the access state.
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
    }
}
