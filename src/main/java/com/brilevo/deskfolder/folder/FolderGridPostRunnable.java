package com.brilevo.deskfolder.folder;

/** Once the folder grid is laid out: it records its bounds, the edge an item is dragged across. */
final class FolderGridPostRunnable implements Runnable {
    private final FolderSettingActivity activity;

    FolderGridPostRunnable(FolderSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AllAppPostRunnable.recordBounds(activity.folderGrid);
    }
}
