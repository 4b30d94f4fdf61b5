package com.brilevo.deskfolder.manager;

import android.content.Context;
import android.content.Intent;

import com.brilevo.deskfolder.R;
import com.brilevo.deskfolder.folder.FolderLauncherActivity;

public final class DeskFolderSetup {
    private DeskFolderSetup() {
    }

    /** Opens the folder's store and puts the folder on the desktop (once). */
    public static void initialize(Context context) {
        FolderDataStore.open(context);
        if (FolderDataStore.getFlag("shortcut_created")) {
            return;
        }
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.folder_name));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.folder_icon));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(context, FolderLauncherActivity.class));
        context.sendBroadcast(shortcut);
        FolderDataStore.setFlag("shortcut_created", true);
    }
}
