package com.brilevo.deskfolder.manager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.brilevo.deskfolder.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class LauncherChecker {
    private LauncherChecker() {
    }

    /** Whether this app is the home screen: then the folder is not needed. */
    public static boolean isDefaultLauncher(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(home, 0);
        return info != null && info.activityInfo != null && context.getPackageName().equals(info.activityInfo.packageName);
    }

    /**
     * The folder list of the old version (file "folderdata"), or the built-in list when there is
     * none: a FolderListBean as JSON.
     */
    public static String readLegacyData(Context context) {
        try {
            File legacy = new File(context.getFilesDir(), "folderdata");
            if (legacy.isFile()) {
                return new String(Files.readAllBytes(legacy.toPath()), StandardCharsets.UTF_8);
            }
            try (InputStream in = context.getResources().openRawResource(R.raw.default_folder)) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes sure the folder's store can be used. */
    public static void verify(Application application) {
        FolderDataStore.open(application);
    }
}
