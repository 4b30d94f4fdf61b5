/*
 * Back-button listener that finishes the given activity.
 */
package com.pelverix.body;

import android.app.Activity;
import android.view.View;

/** The back button: closes the screen. */
final class BackClickListener implements View.OnClickListener {
    private final Activity activity;

    BackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
