package com.welvero.onekeylockscreen.util

import android.content.Context

object ShareSwitchUtils {
    /** Whether anonymous usage data is shared (GlobalConfig SHARE_OPEN, read by the old settings screen). */
    fun setShareOpen(context: Context, open: Boolean) {
        context.getSharedPreferences("GlobalConfig", Context.MODE_PRIVATE).edit().putBoolean("SHARE_OPEN", open).apply()
    }
}
