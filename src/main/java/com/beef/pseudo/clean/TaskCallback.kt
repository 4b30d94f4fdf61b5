/*
 * Connects the clean list's rows to the system app-details screen and to the clean screen's
 * recheck state.
 */
package com.beef.pseudo.clean

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.welvero.onekeylockscreen.bean.CleanBean
import com.welvero.onekeylockscreen.clean.CleanActivity

/**
 * A tapped row: opens that app's system page, where it can be force-stopped, and has the screen
 * check the app again when it comes back.
 */
class TaskCallback(private val activity: CleanActivity) {
    fun onTaskClick(bean: CleanBean) {
        // Both fields are set before leaving, so when the screen resumes it knows which app to
        // check again, and that it must.
        activity.cleanBean = bean
        activity.needsRecheck = true
        // The "package:" URI names the app whose details page the settings action opens.
        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:" + bean.packName)))
    }
}
