/*
 * Listener for the group-number rows, also used by QqNumClickListener and WeChatClickListener. It
 * copies the tapped text to the clipboard and confirms with a toast.
 */
package com.pelverix.body;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/** A group number row: copies the number to the clipboard. */
class CopyNumberClickListener implements View.OnClickListener {
    private final IAboutView view;

    CopyNumberClickListener(IAboutView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.clipboardManager == null) {
            // The clipboard service is looked up on the first tap and cached on the shared view.
            view.clipboardManager = (ClipboardManager) view.context.getSystemService(Context.CLIPBOARD_SERVICE);
        }
        // The tapped view must be a TextView, or the cast throws.
        CharSequence number = ((TextView) v).getText();
        view.clipboardManager.setPrimaryClip(ClipData.newPlainText("number", number));
        Toast.makeText(view.context, view.context.getString(R.string.ido_copied, number), Toast.LENGTH_SHORT).show();
    }
}
