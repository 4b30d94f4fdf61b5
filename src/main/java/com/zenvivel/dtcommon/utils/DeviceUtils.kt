package com.zenvivel.dtcommon.utils

import android.content.Context
import android.os.Build
import java.util.Locale

object DeviceUtils {
    /** The app's label. */
    @JvmStatic
    fun getAppName(context: Context): String =
        context.applicationInfo.loadLabel(context.packageManager).toString()

    /** The device maker in lower case, e.g. "xiaomi". */
    @JvmStatic
    fun status(context: Context): String = Build.MANUFACTURER.lowercase(Locale.ROOT)
}
