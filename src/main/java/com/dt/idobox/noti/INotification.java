package com.dt.idobox.noti;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dt.idobox.R;
import com.dt.idobox.body.IBoxManager;

/** The box's own ongoing notification: a tap opens the app box. Shown while its switch is on. */
public final class INotification {
    public static final String CHANNEL_ID = "idobox";
    private static final int ID = 1001;

    private INotification() {
    }

    public static void showINotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!INotifiMgr.getNotifiSwitch()) {
            manager.cancel(ID);
            return;
        }
        createChannel(context);
        PendingIntent open = PendingIntent.getActivity(context, ID, IBoxManager.getBoxIntent(1, context)
                .putExtra("isFromTools", true), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ido_noti_cal)
                .setContentTitle(context.getString(R.string.ido_box_title))
                .setContentIntent(open)
                .setOngoing(true)
                .build());
    }

    /** The channel of the box's notifications. */
    public static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, context.getString(R.string.ido_box_title), NotificationManager.IMPORTANCE_LOW));
        }
    }
}
