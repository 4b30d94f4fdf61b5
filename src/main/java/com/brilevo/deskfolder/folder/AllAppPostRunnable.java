/*
 * Posted to run once the all-apps grid is laid out, because its screen position and size read 0
 * before that. It then stores them in the grid as the bounds a dragged app leaves.
 */
package com.brilevo.deskfolder.folder;

import android.graphics.Point;

import com.brilevo.deskfolder.draggridview.DragGridView;

/** Once the all-apps grid is laid out: it records its bounds, the edge an app is dragged across. */
final class AllAppPostRunnable implements Runnable {
    private final FolderSettingActivity activity;

    AllAppPostRunnable(FolderSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        recordBounds(activity.allAppGrid);
    }

    /**
     * The maximum is the position plus the size; a grid at (0, 800) sized 1080 by 900 gets min (0,
     * 800) and max (1080, 1700).
     */
    static void recordBounds(DragGridView grid) {
        int[] location = new int[2];
        grid.getLocationOnScreen(location);
        grid.setMinPoint(new Point(location[0], location[1]));
        grid.setMaxPoint(new Point(location[0] + grid.getWidth(), location[1] + grid.getHeight()));
    }
}
