// Stand-in for the app's UMeng analytics wrapper (the UMeng service can't be had here):
// it logs each event it is handed and sends nothing.
package com.zenvivel.umlibrary

import android.app.Application
import android.content.Context
import android.util.Log

object UMPostUtils {
    private const val TAG = "UMPostUtils"
    private var debugLog = false

    fun init(context: Context) {
        Log.i(TAG, "init ${context.packageName}")
    }

    fun setDebugLog(enabled: Boolean) {
        debugLog = enabled
    }

    fun submitPolicyGrant(application: Application, granted: Boolean) {
        Log.i(TAG, "policy granted: $granted")
    }

    fun onEvent(context: Context, event: String) {
        Log.i(TAG, "event $event")
    }

    fun onEventMap(context: Context, event: String, params: Map<String, String>) {
        Log.i(TAG, "event $event $params")
    }

    fun onKillProcess(context: Context) {
        Log.i(TAG, "kill process")
    }

    fun onPageStart(page: String) {
        if (debugLog) Log.d(TAG, "page start $page")
    }

    fun onPageEnd(page: String) {
        if (debugLog) Log.d(TAG, "page end $page")
    }

    fun onFragmentResume(context: Context, name: String) {
        if (debugLog) Log.d(TAG, "resume $name")
    }

    fun onFragmentPause(context: Context, name: String) {
        if (debugLog) Log.d(TAG, "pause $name")
    }

    fun onActivityResume(context: Context) {
        if (debugLog) Log.d(TAG, "resume ${context.javaClass.simpleName}")
    }

    fun onActivityPause(context: Context) {
        if (debugLog) Log.d(TAG, "pause ${context.javaClass.simpleName}")
    }
}
