// Stand-in for the GeTui push SDK (see PushManager): the service a delivered message reaches.
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends IntentService {
    static final String EXTRA_MESSAGE = "com.igexin.sdk.message";

    public GTIntentService() {
        super("GTIntentService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Only onReceiveMessageData is ever called here, for a message sent through
        // PushManager.deliver; the GeTui SDK also calls the service with the client id, online
        // state, command results and notifications.
        GTTransmitMessage message = intent == null ? null : (GTTransmitMessage) intent.getSerializableExtra(EXTRA_MESSAGE);
        if (message != null) {
            onReceiveMessageData(this, message);
        }
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientId);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage message);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage message);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage message);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage message);
}
