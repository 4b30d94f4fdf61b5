// Stand-in for the GeTui push SDK (a push service that can't be had here; see README): the app
// registers its GTIntentService here, and a message handed to deliver() reaches that service's
// callbacks. Feedback is logged, not sent.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.igexin.sdk.message.GTTransmitMessage;

public final class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Class<? extends GTIntentService> service;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Only logs here; the GeTui SDK starts its push service and connection at this call.
     */
    public void initialize(Context context) {
        Log.i("PushManager", "initialize " + context.getPackageName());
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        this.service = service;
    }

    /** Hands a pushed message to the registered service, as the push channel would. */
    public boolean deliver(Context context, GTTransmitMessage message) {
        if (service == null) {
            return false;
        }
        context.startService(new Intent(context, service).putExtra(GTIntentService.EXTRA_MESSAGE, message));
        return true;
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        Log.i("PushManager", "feedback " + taskId + " " + messageId + " " + actionId);
        return true;
    }
}
