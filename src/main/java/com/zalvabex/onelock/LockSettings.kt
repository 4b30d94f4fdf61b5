package com.zalvabex.onelock

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.widget.CheckBox

/** The lock screen's stored settings. */
object LockSettings {
    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("lock_settings", Context.MODE_PRIVATE)

    fun isShortcutCreated(context: Context) = prefs(context).getBoolean("shortcut_created", false)

    fun markShortcutCreated(context: Context) {
        prefs(context).edit().putBoolean("shortcut_created", true).apply()
    }

    /** True until the remote switch has turned the desk folder on once. */
    fun isFirstLaunch(context: Context) = prefs(context).getBoolean("first_launch", true)

    fun onKgsActivated(context: Context) {
        prefs(context).edit().putBoolean("first_launch", false).apply()
    }

    fun savedVersionCode(context: Context) = prefs(context).getInt("version_code", 0)

    fun saveVersionCode(context: Context, versionCode: Int) {
        prefs(context).edit().putInt("version_code", versionCode).apply()
    }

    /** 0 until the statement screen has been shown. */
    fun getLockMode(context: Context) = prefs(context).getInt("lock_mode", 0)

    fun markStatementShown(context: Context) {
        prefs(context).edit().putInt("lock_mode", 1).apply()
    }

    fun setUsageRecorded(context: Context, recorded: Boolean) {
        prefs(context).edit().putBoolean("usage_recorded", recorded).apply()
    }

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
