package com.dt.h5toolbox.utils

import com.google.gson.Gson

object JsonUtils {
    fun toJson(value: Any): String = Gson().toJson(value)
}
