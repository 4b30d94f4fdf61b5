package com.brilevo.deskfolder.folder;

/** A download failed: the items stop showing progress, as after a cancel. */
final class ErrorReceiver extends CancelReceiver {
    ErrorReceiver(FolderLauncherActivity activity) {
        super(activity);
    }
}
