package com.brilevo.deskfolder.folder;

import com.dtbus.ggs.KGSManager;

import java.util.Map;

/** The switches are known: the folder reloads, which brings in the gift entry when its switch is on. */
final class SwitchStateCallback implements KGSManager.SwitchCallback {
    private final FolderLauncherActivity activity;

    SwitchStateCallback(FolderLauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSwitchState(Map<String, Boolean> switches) {
        if (activity.folderList != null && activity.pageAdapters != null) {
            activity.reloadFolderData();
        }
    }
}
