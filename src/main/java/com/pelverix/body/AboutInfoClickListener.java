/*
 * Version-row listener that opens the system's details page for this app.
 */
package com.pelverix.body;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

/** The version row: opens the app's page in the system settings. */
final class AboutInfoClickListener implements View.OnClickListener {
    private final IAboutView view;

    AboutInfoClickListener(IAboutView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // A package: URI is the form this settings action expects. view.context must be able to
        // start activities.
        view.context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + view.context.getPackageName())));
    }
}
