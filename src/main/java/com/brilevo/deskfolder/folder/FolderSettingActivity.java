/*
 * Lets the user edit the folder contents through two drag grids: one listing the non-system
 * installed apps, the other holding the saved folder items. onCreate loads the folder list from
 * FolderDataStore, falling back to legacy data and saving it under the current key, and marks each
 * item's install state. It also starts AppLoadTask, which fills the app grid off the main thread
 * and hands the result over on it. isAlreadyAdded checks for a duplicate by package name, and the
 * Back key returns to FolderLauncherActivity.
 */
package com.brilevo.deskfolder.folder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenvivel.umlibrary.UMPostUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brilevo.deskfolder.R;
import com.brilevo.deskfolder.ScreenInfo;
import com.brilevo.deskfolder.bean.FolderItemBean;
import com.brilevo.deskfolder.bean.FolderListBean;
import com.brilevo.deskfolder.draggridview.DragAdapter;
import com.brilevo.deskfolder.draggridview.DragGridView;
import com.brilevo.deskfolder.manager.FolderDataStore;
import com.brilevo.deskfolder.manager.LauncherChecker;
import com.zenvivel.utils.ApkUtils;

import java.util.ArrayList;
import java.util.List;

public class FolderSettingActivity extends Activity {
    private LinearLayout backButton;
    DragGridView folderGrid;
    DragGridView allAppGrid;
    /**
     * Replaced in onCreate by the loaded list, so afterwards it refers to the saved folder items.
     */
    public ArrayList<FolderItemBean> folderApps;
    public ArrayList<FolderItemBean> allApps;
    DragAdapter allAppAdapter;
    DragAdapter folderAdapter;
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foldersetting_layout);

        backButton = findViewById(R.id.back_btn);
        View.OnClickListener back = new BackClickListener(this);
        backButton.setOnClickListener(back);

        allApps = new ArrayList<>();
        // Built over the still-empty allApps. AppLoadTask later adds to this same list and passes
        // it to the adapter again.
        allAppAdapter = new DragAdapter(this, allApps, false);
        allAppGrid = findViewById(R.id.allapp_gridview);
        allAppGrid.setMoveOrder(false);
        allAppGrid.setRemove(false);
        allAppGrid.post(new AllAppPostRunnable(this));

        folderApps = new ArrayList<>();
        folderAdapter = new DragAdapter(this, folderApps, true);
        folderGrid = findViewById(R.id.folderapp_gridview);
        // Posted runnables run after onCreate returns, by which time folderApps has been replaced
        // by the loaded list.
        folderGrid.post(new FolderGridPostRunnable(this));
        allAppGrid.setAdapter(allAppAdapter);
        // Lists the apps off the main thread; allApps is filled and the adapter notified in
        // onPostExecute on the main thread.
        new AppLoadTask().execute();//装载数据
        folderGrid.setAdapter(folderAdapter);
        FolderListBean folderListBean = new FolderListBean();
        String data = FolderDataStore.load("folderdata_v2");
        // Unlike the launcher's migration, the legacy data is saved here without
        // removeIncompatibleItems, and the legacy file is left in place.
        if (TextUtils.isEmpty(data)) {
            String dataLegacy = LauncherChecker.readLegacyData(this);
            folderListBean = gson.fromJson(dataLegacy, FolderListBean.class);
            FolderDataStore.save(folderListBean.data, "folderdata_v2");
        } else {
            ArrayList<FolderItemBean> folderItemBeanArrayList = gson.fromJson(data, new TypeToken<ArrayList<FolderItemBean>>() {}.getType());
            folderListBean = new FolderListBean();
            folderListBean.data = folderItemBeanArrayList;
        }
        // Gson's fromJson returns null for empty input, so when no data parses, the folder grid
        // keeps its empty list.
        if (folderListBean != null && folderListBean.data != null) {
            folderApps = folderListBean.data;
            refreshInstallState();
            // setData is needed because the adapter was built over the earlier empty list, which
            // folderApps no longer refers to.
            folderAdapter.setData(folderApps);
            folderAdapter.notifyDataSetChanged();
        }

        // Stores the display's pixel width and height in ScreenInfo's static fields.
        final Display disp = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        ScreenInfo.width = disp.getWidth();
        ScreenInfo.height = disp.getHeight();
        UMPostUtils.INSTANCE.onEvent(getApplicationContext(),"folder_setting_open");
    }

    /**
     * Matches on packageName only; on the first match it shows a long toast and returns true. A
     * null folderApps, or any exception such as an item with a null packageName, yields false.
     */
    public final boolean isAlreadyAdded(FolderItemBean folderItem) {
        try {
            if (folderApps != null) {
                for (FolderItemBean f: folderApps) {
                    if (f.packageName.equals(folderItem.packageName)) {
                        Toast.makeText(getApplication(), "亲,已经添加过了噢!", Toast.LENGTH_LONG).show();
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }

        return false;

    }

    /**
     * Called in onCreate before the folder adapter receives the list, so the first draw already
     * has current flags.
     */
    final void refreshInstallState() {
        if (folderApps != null) {
            for (int i = 0; i < folderApps.size(); i++) {
                folderApps.get(i).isInstall = ApkUtils.isInstalled(this, folderApps.get(i).packageName);
            }
        }
    }

    /**
     * Kept as an inner class so doInBackground can use the activity's package manager and
     * onPostExecute can reach allApps and allAppAdapter.
     */
    final class AppLoadTask extends AsyncTask<Object, Integer,Void> {
        // Filled off the main thread, handed to the bound list on it.
        private final List<FolderItemBean> loadedApps = new ArrayList<>();

        @Override
        protected final Void doInBackground(Object[] params) {
            try {
                List<PackageInfo> packageInfos = getPackageManager()
                               .getInstalledPackages(PackageManager.GET_PERMISSIONS);
                if (packageInfos != null) {
                    for (int i = 0; i < packageInfos.size(); ++i) {
                        // FLAG_SYSTEM is a single bit, so the masked value is 0 for user apps and
                        // positive for system apps. Only the 0 case is kept.
                        if ((packageInfos.get(i).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                            FolderItemBean folderItem = new FolderItemBean();
                            folderItem.packageName = packageInfos.get(i).packageName;
                            folderItem.name = packageInfos.get(i).applicationInfo
                            .loadLabel(getPackageManager()).toString();
                            // Each entry is marked as a user app and as installed, since it came
                            // from the installed-package list.
                            folderItem.launcherType = FolderItemBean.LauncherType.USERAPP.value;
                            folderItem.isInstall = true;
                            loadedApps.add(folderItem);
                        }
                    }
                }
            } catch (Exception e) {

            }
            // An exception while listing leaves loadedApps holding the entries collected before
            // it, and those are still shown.
            return null;
        }

        @Override
        protected final void onPostExecute(Void result) {
            // Adds to the list the adapter was built with. This runs on the main thread, so the
            // bound list never changes from the background thread.
            allApps.addAll(loadedApps);
            allAppAdapter.setData(allApps);
            allAppAdapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back starts the launcher activity with a slide transition and finishes this one, rather
        // than only closing.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            Intent intent = new Intent(this, FolderLauncherActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMPostUtils.INSTANCE.onActivityResume(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        UMPostUtils.INSTANCE.onActivityPause(this);
    }
}
