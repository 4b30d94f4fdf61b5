package com.zalvabex.onelock;

import android.content.Intent;

/** After the guide has shown: on to the one-tap lock, and the guide closes. */
final class DelayedNavigationTask implements Runnable {
    private final GuideActivity activity;

    DelayedNavigationTask(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startActivity(new Intent(activity, OneLock.class));
        activity.finish();
    }
}
