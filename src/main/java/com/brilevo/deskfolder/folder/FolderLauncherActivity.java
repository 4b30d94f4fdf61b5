/*
 * Shows the stored folder items as pages of twelve grid cells in a ViewPager, with a row of dots
 * marking the current page. onCreate loads the list from FolderDataStore, migrating legacy data
 * the first time. refreshData then marks each item's install state and drops uninstalled user
 * apps, and buildPages slices the list into per-page adapters and dots. reloadFolderData repeats
 * the load later and either rebuilds every page or, when the item count is unchanged, hands fresh
 * sublists to the existing adapters. folderList, pageViews, pageAdapters and pointViews are shared
 * by these steps, so buildPages must run before any reload.
 */
package com.brilevo.deskfolder.folder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvivel.umlibrary.UMPostUtils;
import com.dt.idobox.download.DownloadService;
import com.dtbus.ggs.KGSManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brilevo.deskfolder.R;
import com.brilevo.deskfolder.bean.FolderItemBean;
import com.brilevo.deskfolder.bean.FolderListBean;
import com.brilevo.deskfolder.manager.FolderDataStore;
import com.brilevo.deskfolder.manager.LauncherChecker;
import com.dt.idobox.mgr.ChannelMgr;
import com.zenvivel.utils.ApkUtils;
import com.zenvivel.utils.AppUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FolderLauncherActivity extends Activity {
    /**
     * Items per page. It is also the divisor for the dot count, so changing it changes both the
     * slicing and the indicator.
     */
    static int pageSize = 12;
    ViewPager viewPager;
    PageAdapter pagerAdapter;
    ArrayList<View> pageViews;
    ArrayList<AppGridAdapter> pageAdapters;
    LinearLayout pointLayout;
    ImageView[] pointViews;
    /**
     * Set once the gift entry is inserted and never cleared in this class, so later reloads keep
     * calling enableGift on the adapters they touch.
     */
    boolean giftAdded;
    Context context;
    FolderListBean folderList;
    Gson gson = new Gson();
    /**
     * Items refreshData found not installed. When refreshData is called with updateNeeded true,
     * everything held here is removed from folderList.data.
     */
    ArrayList<FolderItemBean> uninstalledItems = new ArrayList<>();
    public BroadcastReceiver downloadReceiver = new DownloadReceiver(this);
    private BroadcastReceiver folderDataReceiver;

    public BroadcastReceiver cancelReceiver = new CancelReceiver(this);

    public BroadcastReceiver errorReceiver = new ErrorReceiver(this);

    // Reloads the stored folder data and rebuilds the pages when the item count has changed
    final void reloadFolderData() {
        // Reads only the current key; the legacy fallback runs in onCreate.
        String data = FolderDataStore.load("folderdata_v2");
        ArrayList<FolderItemBean> folderItemBeanArrayList = gson.fromJson(data, new TypeToken<ArrayList<FolderItemBean>>() {}.getType());
        // The previous list is kept only so its size can be compared with the new one below.
        FolderListBean oldList = folderList;
        folderList = new FolderListBean();
        folderList.data = folderItemBeanArrayList;
        refreshData(folderList, true);

        // Insert the gift entry once into each reloaded list when the gift switch is on
        if (KGSManager.Companion.getKGStatus(KGSManager.Companion.getGIFT(), this)
                && folderList.data.stream().noneMatch(item -> "lihe".equals(item.packageName))) {
            // Worked positions: with 20 items the gift goes to index 8, the ninth cell. With 5
            // items it goes to index 4, just before the last item. With an empty list, max(..., 0)
            // keeps the index at 0.
            if (folderList.data.size() > 8) {
                FolderItemBean giftItem = new FolderItemBean();
                giftItem.packageName = "lihe";
                folderList.data.add(8, giftItem);
            } else {
                FolderItemBean giftItem = new FolderItemBean();
                giftItem.packageName = "lihe";
                folderList.data.add(Math.max(folderList.data.size() - 1, 0), giftItem);
            }
            giftAdded = true;
        }

        // Chooses between a full rebuild and reusing the existing adapters. The gift is inserted
        // before this comparison, so it counts toward the new size.
        boolean sizeChanged = oldList.data.size() != folderList.data.size();
        if (sizeChanged) {
            pageViews.clear();
            pageAdapters.clear();
            pointLayout.removeAllViews();
            // One dot per page the loop below builds.
            pointViews = new ImageView[(folderList.data.size() + pageSize - 1) / pageSize];
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // Slicing example with 25 items: i=0 gives [0,12) and i=1 gives [12,24). i=2 takes the
        // remainder branch, 25-24=1, so [24,25). With exactly 24 items, the third pass has
        // startIndex 24 equal to the size and breaks.
        for (int i = 0; i <= folderList.data.size() / pageSize; i++) {
            int startIndex = i * pageSize;
            int endIndex;
            if ((folderList.data.size() - startIndex) / pageSize > 0) {
                endIndex = pageSize * (i + 1);
            } else {
                endIndex = (folderList.data.size() - startIndex) % pageSize + startIndex;
            }

            // This check comes after endIndex is computed but before any view work. A list whose
            // size is a multiple of pageSize, zero included, therefore stops without an empty
            // page.
            if (startIndex == folderList.data.size()) {
                break;
            }

            if (sizeChanged) {
                View pageView = inflater.inflate(R.layout.gridview_layout, null);
                GridView gridView = pageView.findViewById(R.id.gridview);
                // subList returns a view over folderList.data rather than a copy, so the adapter
                // receives the same item objects the list holds.
                AppGridAdapter adapter = new AppGridAdapter(folderList.data.subList(startIndex, endIndex), context);
                pageAdapters.add(adapter);
                if (giftAdded) {
                    adapter.enableGift();
                }
                gridView.setAdapter(adapter);
                pageViews.add(pageView);
                addPointIndicator(i);
            } else {
                // An unchanged size means an unchanged page count, so pageAdapters.get(i) exists
                // for every i reached. The adapter only gets a new sublist over the new list.
                AppGridAdapter adapter = pageAdapters.get(i);
                if (giftAdded) {
                    adapter.enableGift();
                }
                adapter.setData(folderList.data.subList(startIndex, endIndex));
                adapter.notifyDataSetChanged();
            }
        }

        // Dots are hidden when there is one page or none.
        if (pageViews.size() > 1) {
            pointLayout.setVisibility(View.VISIBLE);
        } else {
            pointLayout.setVisibility(View.GONE);
        }

        // Reassigning the adapter makes the ViewPager pick up the rebuilt page list. This is
        // skipped when only the adapters' data changed.
        if (sizeChanged) {
            pagerAdapter.setViews(pageViews);
            viewPager.setAdapter(pagerAdapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UMPostUtils.INSTANCE.onEvent(getApplicationContext(), "folder_open");

        // Initialises the shared ImageLoader with a disk cache in the app cache directory before
        // the pages are built.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
        .diskCache(new UnlimitedDiskCache(getCacheDir())).build();
        ImageLoader.getInstance().init(config);

        // Registered before the default-launcher check, so it is registered even when the activity
        // finishes at once. onDestroy unregisters it in both cases.
        IntentFilter filter = new IntentFilter("com.brilevo.deskfolder.action_new_incoming_folder_virtual_data");
        folderDataReceiver = new NewFolderDataReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(folderDataReceiver, filter);

        context = this;
        // When this app is already the default launcher, the activity closes without setting a
        // layout or loading data.
        if (LauncherChecker.isDefaultLauncher(context)) {
            finish();
        } else {
            setContentView(R.layout.launcher_layout);
            KGSManager kgsManager = new KGSManager(getApplicationContext(), getPackageName(),
            ChannelMgr.getUmengChannel(getApplicationContext()), AppUtils.versionCode(getApplicationContext()));
            kgsManager.initSwitchState(new SwitchStateCallback(this));

            // The current key is preferred. Migration runs only when it is empty.
            String data = FolderDataStore.load("folderdata_v2");
            if (TextUtils.isEmpty(data)) {
                // Migration order: parse the legacy data, drop model-incompatible entries, save
                // under the new key, then delete the legacy file. The data is therefore written in
                // the new form before the old copy is removed.
                String dataLegacy = LauncherChecker.readLegacyData(this);
                folderList = gson.fromJson(dataLegacy, FolderListBean.class);
                removeIncompatibleItems(folderList);
                FolderDataStore.save(folderList.data, "folderdata_v2");
                new File(getFilesDir(), "folderdata").delete();
            } else {
                ArrayList<FolderItemBean> folderItemBeanArrayList = gson.fromJson(data, new TypeToken<ArrayList<FolderItemBean>>() {}.getType());
                folderList = new FolderListBean();
                folderList.data = folderItemBeanArrayList;
            }

            // Passing true lets refreshData remove uninstalled user apps and save the pruned list
            // before any page is built.
            refreshData(folderList, true);
            // Must exist before buildPages, because addPointIndicator writes into it by page
            // index: one dot per page.
            pointViews = new ImageView[(folderList.data.size() + pageSize - 1) / pageSize];
            buildPages();
            Intent i = new Intent(this, FetchDataService.class);
            startService(i);
        }
    }

    /**
     * On all three listed models, removes the first "action.system.data" entry. On the first two
     * models it also removes the first "action.system.battery" entry. Each inner loop removes at
     * most one match and stops, and each outer loop stops at the first model match. On other
     * models the list is unchanged.
     */
    private static void removeIncompatibleItems(FolderListBean folderListBean) {
        String[] unsupportedModels = {
            "SM701",
            "SM801",
            "MT11i"
        };

        String model = Build.MODEL;
        for (int i = 0; i < unsupportedModels.length; ++i) {
            if (unsupportedModels[i].equals(model)) {
                for (int j = 0; j < folderListBean.data.size(); ++j) {
                    if (folderListBean.data.get(j).packageName.equals("action.system.data")) {
                        folderListBean.data.remove(j);
                        break;
                    }
                }

                break;
            }
        }

        unsupportedModels = new String[] {
                "SM701",
                "SM801",
        };

        for (int i = 0; i < unsupportedModels.length; ++i) {
            if (unsupportedModels[i].equals(model)) {
                for (int j = 0; j < folderListBean.data.size(); ++j) {
                    if (folderListBean.data.get(j).packageName.equals("action.system.battery")) {
                        folderListBean.data.remove(j);
                        break;
                    }
                }

                break;
            }
        }
    }

    /**
     * Walks folderList.data and sets each item's isInstall from ApkUtils. An installed item that
     * still has a nonzero virtualIndex gets its icon and index cleared, which forces a save. An
     * item that is not installed, not built in, has virtualIndex 0 and is not "action.stable" is
     * queued in uninstalledItems. Any exception is swallowed, leaving the list partly updated and
     * unsaved. The method is synchronized on this activity together with notifyPageAdapters.
     */
    synchronized final void refreshData(FolderListBean folderListBean, boolean updateNeeded) {
        boolean needsUpdate = false;
        try {
            boolean hasUninstalled = false;
            if (folderListBean != null && folderListBean.data != null) {
                for (FolderItemBean folderItemBean : folderList.data) {
                    if (ApkUtils.isInstalled(this, folderItemBean.packageName)) {
                        folderItemBean.isInstall = true;
                        if (folderItemBean.virtualIndex != 0) {
                            folderItemBean.icon = null;
                            folderItemBean.virtualIndex = 0;
                            needsUpdate = true;
                        }
                    } else {
                        folderItemBean.isInstall = false;
                    }

                    if (!folderItemBean.isInstall && !folderItemBean.isBuiltIn && folderItemBean.virtualIndex == 0) {
                        if (!folderItemBean.packageName.equals("action.stable")) {
                            uninstalledItems.add(folderItemBean);
                            hasUninstalled = true;
                        }
                    }
                }
            }

            // With updateNeeded false, as onResume passes, only the flags change; the items stay
            // in the list and nothing is saved here.
            if (hasUninstalled && updateNeeded) {
                folderList.data.removeAll(uninstalledItems);
                notifyPageAdapters();
                FolderDataStore.save(folderList.data, "folderdata_v2");
            }

            // Saves when icons were reset even if nothing was removed. If both happened, the list
            // is saved twice.
            if (needsUpdate) {
                FolderDataStore.save(folderList.data, "folderdata_v2");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Must run after folderList is loaded and pointViews is sized. It creates the pageViews and
     * pageAdapters lists that reloadFolderData later clears or reuses.
     */
    private void buildPages() {
        pageViews = new ArrayList<>();
        pageAdapters = new ArrayList<>();
        pointLayout = findViewById(R.id.pages_point_layout);
        View.OnClickListener settingClick = new SettingClickListener(this);
        LinearLayout launcherSetting = findViewById(R.id.launcher_setting);
        launcherSetting.setOnClickListener(settingClick);
        viewPager = findViewById(R.id.viewpager);
        pagerAdapter = new PageAdapter();
        // The listener indexes pointViews, so the dot array must match the page count.
        viewPager.setOnPageChangeListener(new PageChangeListener());
        LayoutInflater inflater = LayoutInflater.from(this);

        for (int i = 0; i <= folderList.data.size() / pageSize; i++) {
            View pageView = inflater.inflate(R.layout.gridview_layout, null);
            GridView gridView = pageView.findViewById(R.id.gridview);
            int startIndex = i * pageSize;
            int endIndex;
            if ((folderList.data.size() - startIndex) / pageSize > 0) {
                endIndex = pageSize * (i + 1);
            } else {
                endIndex = (folderList.data.size() - startIndex) % pageSize + startIndex;
            }

            if (startIndex == folderList.data.size()) {
                break;
            }

            List<FolderItemBean> sublist = folderList.data.subList(startIndex, endIndex);
            AppGridAdapter adapter = new AppGridAdapter(sublist, this);
            pageAdapters.add(adapter);
            gridView.setAdapter(adapter);
            pageViews.add(pageView);
            addPointIndicator(i);
        }

        pagerAdapter.setViews(pageViews);
        viewPager.setAdapter(pagerAdapter);

        if (pageViews.size() > 1) {
            pointLayout.setVisibility(View.VISIBLE);

        } else {
            pointLayout.setVisibility(View.GONE);
        }

        // Reports the number of built pages as an analytics event.
        HashMap<String, String> map = new HashMap<>();
        map.put("pages", "" + pageViews.size());
        UMPostUtils.INSTANCE.onEventMap(getApplicationContext(), "folder_pages", map);
    }

    /**
     * Creates one dot per page, with page 0 starting highlighted. It writes into
     * pointViews[position], so the array needs room for every page index the slicing loop reaches.
     */
    private void addPointIndicator(int position) {
        ImageView imageView = new ImageView(this);
        if (position == 0) {
            imageView.setBackgroundResource(R.drawable.point_press);
        } else {
            imageView.setBackgroundResource(R.drawable.point_normal);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so each dot gets 20 px of left spacing.
        params.setMargins(20, 0, 0, 0);
        imageView.setLayoutParams(params);
        pointLayout.addView(imageView);

        pointViews[position] = imageView;
    }

    private final class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public final void onPageScrollStateChanged(int state) {

        }

        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public final void onPageSelected(int position) {
            // Every dot is first set to pressed, then all but the selected one revert to normal.
            // Only the selected page's dot stays pressed; selecting position 1 of 3 gives normal,
            // pressed, normal.
            for (int i = 0; i < pointViews.length; i++) {
                pointViews[i].setBackgroundResource(R.drawable.point_press);
                if (position != i) {
                    pointViews[i].setBackgroundResource(R.drawable.point_normal);
                }
            }
        }
    }

    /**
     * Asks every page adapter to redraw from its sublist. Any exception is swallowed, so a refresh
     * cannot crash the activity.
     */
    final synchronized void notifyPageAdapters() {
        try {
            if (pageAdapters != null && pageAdapters.size() > 0) {
                for (int i = 0; i < pageAdapters.size(); i++) {
                    pageAdapters.get(i).notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        try {
            // false refreshes install flags without removing items; the pages are then redrawn
            // with the updated flags.
            refreshData(folderList, false);
            notifyPageAdapters();
        } catch (Exception e) {

        }

        super.onResume();
        UMPostUtils.INSTANCE.onActivityResume(this);
        DownloadService.getDownloadManager(this).bindUIContext(this);
    }

    @Override
    protected void onStart() {
        try {
            // Registered on every start; onStop unregisters them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(downloadReceiver, new IntentFilter(
                                 "com.notifcation.action.download"), RECEIVER_NOT_EXPORTED);
                registerReceiver(cancelReceiver, new IntentFilter(
                                 "com.notifcation.action.cancel"), RECEIVER_NOT_EXPORTED);
                registerReceiver(errorReceiver, new IntentFilter(
                                 "com.notifcation.action.error"), RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(downloadReceiver, new IntentFilter(
                                 "com.notifcation.action.download"));
                registerReceiver(cancelReceiver, new IntentFilter(
                                 "com.notifcation.action.cancel"));
                registerReceiver(errorReceiver, new IntentFilter(
                                 "com.notifcation.action.error"));
            }
        } catch (Exception e) {

        }

        // The download manager is bound to this activity here and again in onResume.
        DownloadService.getDownloadManager(this).bindUIContext(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            // unregisterReceiver throws for a receiver that is not registered, for example when
            // registration in onStart failed. The catch keeps onStop from crashing in that case.
            unregisterReceiver(downloadReceiver);
            unregisterReceiver(cancelReceiver);
            unregisterReceiver(errorReceiver);
        } catch (Exception e) {

        }
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        UMPostUtils.INSTANCE.onActivityPause(this);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration near the top of onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(folderDataReceiver);

        super.onDestroy();
    }
}
