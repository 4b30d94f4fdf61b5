package com.brilevo.deskfolder.folder;

import android.content.Intent;
import android.view.View;

import com.brilevo.deskfolder.R;

/** The folder's settings button: opens the folder editor. */
final class SettingClickListener implements View.OnClickListener {
    private final FolderLauncherActivity activity;

    SettingClickListener(FolderLauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, FolderSettingActivity.class));
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        activity.finish();
    }
}
