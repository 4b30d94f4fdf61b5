/*
 * Main-thread handler for the about screen. AdRequestCallback stores adItem and sends AD_LOADED,
 * and this handler then fills the promoted row's text, shows the row and makes a tap open the
 * item.
 */
package com.pelverix.body;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/** Shows the portal's promoted page as a row once it has arrived (message AD_LOADED). */
final class AboutHandler extends Handler {
    static final int AD_LOADED = 1;
    private final IAboutView view;

    AboutHandler(IAboutView view) {
        // Bound to the main looper, so the view updates run on the UI thread whichever thread
        // sends the message.
        super(Looper.getMainLooper());
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        // The null checks drop the message when no item has arrived or the row isn't in the
        // layout.
        if (msg.what == AD_LOADED && view.adItem != null && view.bianminLayout != null) {
            view.bianminText.setText(view.adItem.getTitle());
            view.bianminLayout.setVisibility(View.VISIBLE);
            view.bianminLayout.setOnClickListener(v -> IAboutView.openAd(view.adItem, view.context));
        }
    }
}
