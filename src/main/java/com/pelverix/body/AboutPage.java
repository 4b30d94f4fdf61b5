/*
 * Small builder that wraps an activity and starts AboutActivity from it.
 */
package com.pelverix.body;

import android.app.Activity;
import android.content.Intent;

/** Opens the about screen from any activity: AboutPage.with(activity).show(). */
public final class AboutPage {
    private final Activity activity;

    private AboutPage(Activity activity) {
        this.activity = activity;
    }

    public static AboutPage with(Activity activity) {
        return new AboutPage(activity);
    }

    public void show() {
        // The caller's activity is the context, so AboutActivity opens in that activity's task.
        activity.startActivity(new Intent(activity, AboutActivity.class));
    }
}
