/*
 * Wraps one string extra in a new Bundle, so a single key and value can be passed in one call.
 */
package com.beef.pseudo.bundle

import android.os.Bundle

object BundleUtil {
    fun createBundle(key: String, value: String): Bundle {
        val bundle = Bundle()
        bundle.putString(key, value)
        return bundle
    }
}
