package com.zalvabex.onelock

import android.util.Log
import com.dtbus.ggs.KGSManager

/** The remote switches are known: logged; the next launch acts on the stored values. */
class SwitchStateListener : KGSManager.SwitchCallback {
    override fun onSwitchState(switches: Map<String, Boolean>) {
        Log.i("OneLock", "switches $switches")
    }
}
