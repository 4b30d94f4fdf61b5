package com.zalvabex.onelock

import android.app.Activity
import android.content.Context
import android.widget.CheckBox

/** The lock screen's stored settings. */
object LockSettings {
    /**
     * Saves the join screen's choice: whether the user-experience project box is ticked, under the
     * preference the about screen's join switch reads ("user_project"/"accept").
     */
    fun saveState(activity: Activity) {
        val check = activity.findViewById<CheckBox>(R.id.user_project_check) ?: return
        activity.getSharedPreferences("user_project", Context.MODE_PRIVATE).edit()
            .putBoolean("accept", check.isChecked).apply()
    }
}
