// Stand-in for the app's UMeng analytics wrapper (the UMeng service can't be had here):
// it logs each event it is handed and sends nothing.
package com.zenvivel.umlibrary

import android.content.Context
import android.util.Log

object UMPostUtils {
    private const val TAG = "UMPostUtils"

    fun onActivityResume(context: Context) {
        Log.i(TAG, "resume ${context.javaClass.simpleName}")
    }

    fun onActivityPause(context: Context) {
        Log.i(TAG, "pause ${context.javaClass.simpleName}")
    }
}
