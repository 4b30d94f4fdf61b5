/*
 * Service that can't be bound. Its only state is a static flag, set in onCreate and cleared in
 * onDestroy, which isServiceRunning reports.
 */
package com.lorsatia.tbird.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The engine's service; the watchdog checks whether it is up. */
public final class TweetyBirdService extends Service {
    /**
     * The flag is static, so it describes the service in this process only, and it starts as false
     * again in a new process.
     */
    private static boolean running;

    public static boolean isServiceRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
