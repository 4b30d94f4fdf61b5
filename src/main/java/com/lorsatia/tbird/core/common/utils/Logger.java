/*
 * Logs a throwable at error level under one fixed tag, with its message and stack trace.
 */
package com.lorsatia.tbird.core.common.utils;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void logError(Throwable throwable) {
        Log.e("TweetyBird", throwable.getMessage(), throwable);
    }
}
