/*
 * Reads booleans and longs from the private SharedPreferences file about_prefs through the given
 * context. Missing keys read as false and 0.
 */
package com.pelverix.body;

import android.content.Context;
import android.content.SharedPreferences;

/** The about screen's stored sign-in state. */
final class PrefsUtils {
    private static final String FILE = "about_prefs";

    private PrefsUtils() {
    }

    /** Nothing to prepare: the values are read from the preferences file on each call. */
    static void init() {
    }

    private static SharedPreferences prefs(Context context) {
        // getSharedPreferences returns the same cached object for a file name within a process, so
        // calling it on every read is cheap.
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }
}
