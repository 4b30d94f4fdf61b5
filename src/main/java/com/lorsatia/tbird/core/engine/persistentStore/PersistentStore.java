/*
 * Process-wide key-value store over a private SharedPreferences file. open builds the single
 * instance from the application context, and getInstance hands it out. getInstance returns null
 * until open has run, and every method below assumes an instance exists.
 */
package com.lorsatia.tbird.core.engine.persistentStore;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The engine's key-value store, opened by its content provider when the app starts
 * (PersistentStoreProvider).
 */
public final class PersistentStore {
    private static PersistentStore instance;
    private final SharedPreferences preferences;

    private PersistentStore(Context context) {
        preferences = context.getSharedPreferences("tbird_persistent_store", Context.MODE_PRIVATE);
    }

    public static synchronized void open(Context context) {
        // Each call replaces the instance. Only the application context is used, so no activity or
        // service context is held beyond its lifetime.
        instance = new PersistentStore(context.getApplicationContext());
    }

    public static synchronized PersistentStore getInstance() {
        return instance;
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // read right after sees the new value.
        preferences.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
