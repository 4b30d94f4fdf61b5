/*
 * Confirm button of the leave-the-project dialog. It clears the user's project flag through the
 * about view, then dismisses the dialog.
 */
package com.pelverix.body;

import android.app.AlertDialog;
import android.view.View;

/** The leave-the-project dialog's confirm: leaves the project and closes. */
final class ConfirmClickListener implements View.OnClickListener {
    private final IAboutView view;
    private final AlertDialog dialog;

    ConfirmClickListener(IAboutView view, AlertDialog dialog) {
        this.view = view;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        view.setUserProject(false);
        dialog.dismiss();
    }
}
