package com.brilevo.deskfolder.folder;

import android.view.KeyEvent;
import android.view.View;

/** The editor's back button: the same as the back key (back to the folder). */
final class BackClickListener implements View.OnClickListener {
    private final FolderSettingActivity activity;

    BackClickListener(FolderSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
