// Stand-in for the Facebook SDK's app-events logger (an analytics service that can't be had
// here): it logs each event it is handed and sends nothing.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public final class AppEventsLogger {
    private final String packageName;

    private AppEventsLogger(Context context) {
        packageName = context.getPackageName();
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public void logEvent(String eventName) {
        Log.i("AppEventsLogger", packageName + ": " + eventName);
    }
}
