/*
 * Asks the system KeyguardManager, through the given activity, whether the keyguard is locked.
 */
package com.sydt.lock

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context

object LockStateChecker {
    /** Whether the screen is locked. */
    @JvmStatic
    fun isLocked(activity: Activity): Boolean =
        (activity.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isKeyguardLocked
}
