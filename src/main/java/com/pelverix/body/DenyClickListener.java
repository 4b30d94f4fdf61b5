/*
 * Deny button of the leave-the-project dialog. It only dismisses the dialog, and the view argument
 * is not kept.
 */
package com.pelverix.body;

import android.app.AlertDialog;
import android.view.View;

/** The leave-the-project dialog's deny: stays in the project and closes. */
final class DenyClickListener implements View.OnClickListener {
    private final AlertDialog dialog;

    DenyClickListener(IAboutView view, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
