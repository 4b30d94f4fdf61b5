package com.brilevo.deskfolder.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * The desk folder's store: values saved as JSON under a key (the folder list is a JSON array of
 * its items under "folderdata_v2"). DeskFolderSetup or LauncherChecker opens it.
 */
public final class FolderDataStore {
    private static SharedPreferences preferences;
    private static final Gson GSON = new Gson();

    private FolderDataStore() {
    }

    static synchronized void open(Context context) {
        if (preferences == null) {
            preferences = context.getApplicationContext().getSharedPreferences("deskfolder", Context.MODE_PRIVATE);
        }
    }

    /** The JSON stored under the key, or null. */
    public static synchronized String load(String key) {
        return preferences.getString(key, null);
    }

    public static synchronized void save(Object value, String key) {
        preferences.edit().putString(key, GSON.toJson(value)).apply();
    }

    public static synchronized boolean getFlag(String key) {
        return preferences.getBoolean(key, false);
    }

    public static synchronized void setFlag(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
