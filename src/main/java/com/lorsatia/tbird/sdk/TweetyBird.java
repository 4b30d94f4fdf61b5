/*
 * Public entry point for the engine. init starts it under an install id and then schedules
 * background work, and callback registration is forwarded to the base class.
 */
package com.lorsatia.tbird.sdk;

import android.content.Context;
import android.preference.PreferenceManager;

import com.lorsatia.tbird.sdk.callback.ITweetyBirdCallback;
import com.lorsatia.tbird.sdk.job.TweetyBirdJobService;
import com.lorsatia.tbird.sdk.watchdog.TweetyBirdWatchDog;

import java.util.UUID;

/**
 * The engine's entry point.
 */
public final class TweetyBird extends BaseTweetyBird {

    /**
     * Starts the engine under this install's guid (the stored one, or a new random one), then
     * schedules the hourly job and the watchdog.
     */
    public static void init(Context context) {
        // The id is read from the app's default shared preferences under the key "guid". When none
        // is found, a fresh random UUID is used for this start.
        String guid = PreferenceManager.getDefaultSharedPreferences(context).getString("guid", null);
        initialize(context, guid != null ? guid : UUID.randomUUID().toString());
        // The job and the wake-up are scheduled only after initialize has returned.
        TweetyBirdJobService.scheduleJob(context);
        TweetyBirdWatchDog.scheduleWakeUp(context);
    }

    public static void registerTweetyBirdCallback(ITweetyBirdCallback callback) {
        // Only ready callbacks exist, so registration forwards straight to the base class.
        registerTweetyBirdReadyCallback(callback);
    }
}
