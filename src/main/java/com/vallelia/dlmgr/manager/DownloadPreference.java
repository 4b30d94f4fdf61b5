/*
 * Process-wide holder of two download settings, kept in the private file dlmgr_preference. The
 * singleton is built lazily and keeps only the application context. Changing the multi-task
 * setting also sends a local broadcast, so listeners in this process can react.
 */
package com.vallelia.dlmgr.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/** The download screen's two settings; both start on. */
public final class DownloadPreference {
	private static DownloadPreference instance;
	private final Context context;
	private final SharedPreferences preferences;

	private DownloadPreference(Context context) {
		// Only the application context is kept, because the singleton lives as long as the
		// process.
		this.context = context.getApplicationContext();
		preferences = this.context.getSharedPreferences("dlmgr_preference", Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized, so concurrent first calls build just one instance. Later calls ignore their
	 * context argument.
	 */
	public static synchronized DownloadPreference getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadPreference(context);
		}
		return instance;
	}

	public boolean isMultiDownloadTask() {
		return preferences.getBoolean("multi_download_task", true);
	}

	/** Saves it and tells the download manager, which resizes its download pool. */
	public void setMultiDownloadTask(boolean multi) {
		preferences.edit().putBoolean("multi_download_task", multi).apply();
		// The broadcast is sent right after apply. Listeners that read the preference see the new
		// value, because apply updates memory at once.
		LocalBroadcastManager.getInstance(context).sendBroadcast(
				new Intent("DownloadPreference.ACTION_MULTI_DL_TASK_CONFIG_CHANGE"));
	}

	public boolean isWifiAutoDownload() {
		return preferences.getBoolean("wifi_auto_download", true);
	}

	/**
	 * Unlike setMultiDownloadTask, this setter sends no broadcast, so readers pick up the change
	 * on their next read.
	 */
	public void setWifiAutoDownload(boolean auto) {
		preferences.edit().putBoolean("wifi_auto_download", auto).apply();
	}
}
