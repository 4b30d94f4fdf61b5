/*
 * Services-row listener that opens, in X5WebViewActivity, the URL IAboutView picks for this
 * package name.
 */
package com.pelverix.body;

import android.app.Activity;
import android.view.View;

import api.global.X5WebViewActivity;

/** The services row: opens this app's platform page in the in-app browser. */
final class MovemmClickListener implements View.OnClickListener {
    private final IAboutView view;

    MovemmClickListener(IAboutView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // view.context must be an Activity, or this cast throws ClassCastException.
        X5WebViewActivity.startX5WebViewActivity((Activity) view.context,
                IAboutView.getPlatformUrl(view.context.getPackageName()));
    }
}
