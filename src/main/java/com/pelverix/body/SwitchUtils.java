/*
 * Stores the about screen's three on/off switches in the private file about_switch. There is one
 * getter per switch and one toggle that takes the key by name.
 */
package com.pelverix.body;

import android.content.Context;
import android.content.SharedPreferences;

/** The about screen's three switches; all start off. */
final class SwitchUtils {
    static final String UPDATE_SHOCK = "update_shock";
    static final String SHOCK = "shock";
    static final String SOUND = "sound";

    private SwitchUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("about_switch", Context.MODE_PRIVATE);
    }

    static boolean isUpdateShockOn(Context context) {
        return prefs(context).getBoolean(UPDATE_SHOCK, false);
    }

    static boolean isShockOn(Context context) {
        return prefs(context).getBoolean(SHOCK, false);
    }

    static boolean isSoundOn(Context context) {
        return prefs(context).getBoolean(SOUND, false);
    }

    /** Flips the switch and returns its new state. */
    static boolean toggle(Context context, String key) {
        // A key that was never set reads false, so its first toggle stores true and returns true.
        // The second toggle stores and returns false.
        boolean on = !prefs(context).getBoolean(key, false);
        // apply updates the in-memory value at once, so the getters see the new state before the
        // disk write finishes.
        prefs(context).edit().putBoolean(key, on).apply();
        return on;
    }
}
