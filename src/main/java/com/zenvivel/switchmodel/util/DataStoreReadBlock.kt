package com.zenvivel.switchmodel.util

import android.content.Context
import kotlin.jvm.internal.Ref

/** Reads the cached switch configuration under [key] into [result] ([default] when none is cached). */
class DataStoreReadBlock(
    private val context: Context,
    private val result: Ref.ObjectRef<String>,
    private val key: String,
    private val default: String
) {
    suspend fun read() {
        result.element = context.getSharedPreferences("switch_model", Context.MODE_PRIVATE).getString(key, default) ?: default
    }
}
