package com.dt.idobox.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.dt.idobox.noti.INotification;

/**
 * Holds the box's one DownloadManager. Started with the extras "isDelDowningFile" and "id" (the
 * notification's delete button), it removes that download.
 */
public class DownloadService extends Service {
    private static DownloadManager downloadManager;

    /** The manager, made on first use for the application context (call it on the main thread). */
    public static synchronized DownloadManager getDownloadManager(Context context) {
        if (downloadManager == null) {
            INotification.createChannel(context.getApplicationContext());
            downloadManager = new DownloadManager(context.getApplicationContext());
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
