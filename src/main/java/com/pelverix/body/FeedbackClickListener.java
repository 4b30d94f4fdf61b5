/*
 * Feedback row listener. It asks FeedbackApi for its instance and opens it, and does nothing when
 * that instance is null.
 */
package com.pelverix.body;

import android.view.View;

import api.feedback.FeedbackApi;

/** The feedback row (shown only when a feedback module exists): opens it. */
final class FeedbackClickListener implements View.OnClickListener {
    private final IAboutView view;

    FeedbackClickListener(IAboutView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        FeedbackApi feedback = FeedbackApi.getInstance(view.context);
        if (feedback != null) {
            feedback.open(view.context);
        }
    }
}
