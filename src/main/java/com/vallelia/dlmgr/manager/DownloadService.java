package com.vallelia.dlmgr.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.vallelia.dlmgr.R;

/**
 * Holds the app's one DownloadManager. Started with the extras "isDelDowningFile" and "id" (the
 * notification's delete button), it removes that download.
 */
public class DownloadService extends Service {
	/** The channel of the download notifications. */
	public static final String CHANNEL_ID = "dlmgr_downloads";
	private static DownloadManager downloadManager;

	/** The manager, made on first use for the application context (call it on the main thread). */
	public static synchronized DownloadManager getDownloadManager(Context context) {
		if (downloadManager == null) {
			Context app = context.getApplicationContext();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				app.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
						CHANNEL_ID, app.getString(R.string.dlg_downloading), NotificationManager.IMPORTANCE_LOW));
			}
			downloadManager = new DownloadManager(app);
		}
		return downloadManager;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getBooleanExtra("isDelDowningFile", false)) {
			getDownloadManager(this).removeDownloadByDbId(intent.getIntExtra("id", -1));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
