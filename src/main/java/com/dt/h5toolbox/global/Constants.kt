package com.dt.h5toolbox.global

import android.os.Environment

object Constants {
    /** Where the box's APK downloads go. */
    @JvmField
    var DOWNDIR: String = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).path + "/h5box/"

    @JvmField
    var SCREEN_WIDTH = 0

    @JvmField
    var SCREEN_HEIGHT = 0
}
