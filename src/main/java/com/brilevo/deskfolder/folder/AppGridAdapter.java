/*
 * Fills one page of the folder grid and turns a tap into the item's action. getView picks an icon
 * by install state, labels the "lihe" entry with the gift string and shows a percentage from
 * PROGRESS. open dispatches on packageName: installed apps launch, others download through
 * DownloadService. The gift asks API_TX for one native ad and shows it in a GDTDialog.
 */
package com.brilevo.deskfolder.folder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilevo.deskfolder.R;
import com.brilevo.deskfolder.bean.FolderItemBean;
import com.dt.idobox.dialog.GDTDialog;
import com.dt.idobox.download.DownloadManager;
import com.dt.idobox.download.DownloadService;
import com.dt.idobox.global.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvivel.utils.ApkUtils;
import com.zenvivel.utils.AppUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import api.folderbox.API_TX;

/**
 * One page of folder items. A tap launches an installed app, downloads one that is not, runs an
 * "action.*" entry (system settings, the folder editor, the recommendation) or opens the gift ad.
 */
final class AppGridAdapter extends BaseAdapter {
    /** Download progress in percent, by download name. */
    static final Map<String, Integer> PROGRESS = new ConcurrentHashMap<>();
    private List<FolderItemBean> items;
    private final Context context;
    /**
     * Off until enableGift is called; while off, tapping the "lihe" entry does nothing.
     */
    private boolean giftEnabled;

    AppGridAdapter(List<FolderItemBean> items, Context context) {
        this.items = items;
        this.context = context;
    }

    void enableGift() {
        giftEnabled = true;
    }

    /**
     * Replaces the list without notifying; the caller redraws.
     */
    void setData(List<FolderItemBean> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.folder_app_item, parent, false);
        FolderItemBean item = items.get(position);
        ImageView icon = cell.findViewById(R.id.app_icon);
        // Installed apps use the system icon, falling back to the folder icon if the lookup
        // throws. Other items load their icon URL through the image loader once it is initialised,
        // and show the folder icon otherwise.
        if (item.isInstall) {
            try {
                icon.setImageDrawable(context.getPackageManager().getApplicationIcon(item.packageName));
            } catch (Exception e) {
                icon.setImageResource(R.drawable.folder_icon);
            }
        } else if (item.icon != null && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(item.icon, icon);
        } else {
            icon.setImageResource(R.drawable.folder_icon);
        }
        ((TextView) cell.findViewById(R.id.app_name)).setText("lihe".equals(item.packageName)
                ? context.getString(R.string.folder_gift) : item.name);
        // ConcurrentHashMap rejects a null key, hence the name check. An item without a name, or
        // one with no entry, hides the label; an entry of 42 reads "42%".
        Integer progress = item.name == null ? null : PROGRESS.get(item.name);
        TextView progressText = cell.findViewById(R.id.app_progress);
        progressText.setVisibility(progress == null ? View.GONE : View.VISIBLE);
        progressText.setText(progress == null ? "" : progress + "%");
        // Rebound on every call, so a recycled cell opens the item now at its position.
        cell.setOnClickListener(v -> open(item));
        return cell;
    }

    private void open(FolderItemBean item) {
        String packageName = item.packageName;
        // Named entries are matched before the prefix test below, so only unlisted "action."
        // names, and a null packageName, fall through and do nothing.
        if ("lihe".equals(packageName)) {
            if (giftEnabled) {
                showGift();
            }
        } else if ("action.stable".equals(packageName)) {
            // Here packageName is the action string, so the app to launch or download comes from
            // realPackageName.
            launchOrDownload(item, item.realPackageName);
        } else if ("action.more".equals(packageName)) {
            context.startActivity(new Intent(context, FolderSettingActivity.class));
        } else if ("action.system.data".equals(packageName)) {
            startSettings(Settings.ACTION_DATA_ROAMING_SETTINGS);
        } else if ("action.system.battery".equals(packageName)) {
            startSettings(Intent.ACTION_POWER_USAGE_SUMMARY);
        } else if (packageName != null && !packageName.startsWith("action.")) {
            launchOrDownload(item, packageName);
        }
    }

    private void launchOrDownload(FolderItemBean item, String packageName) {
        // An uninstalled app with no download URL does nothing on tap.
        if (ApkUtils.isInstalled(context, packageName)) {
            AppUtils.launchApp(context, packageName);
        } else if (item.downloadUrl != null) {
            // The file is saved in Constants.DOWNDIR as the package name plus ".apk"; the item's
            // name and icon go with the download.
            DownloadService.getDownloadManager(context).addNewDownload(item.downloadUrl, item.name,
                    Constants.DOWNDIR + packageName + ".apk", packageName, item.icon, true,
                    DownloadManager.DLFromOrigin.FOLDER, null);
        }
    }

    private void startSettings(String action) {
        try {
            // A device with no screen for the action makes startActivity throw; it is caught, so
            // the tap just does nothing.
            context.startActivity(new Intent(action));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The gift: a native ad in a dialog, when the ad service has one. */
    private void showGift() {
        // When no ad implementation can be loaded, the gift tap does nothing.
        API_TX api = API_TX.getInstance();
        if (api == null) {
            return;
        }
        // Asks for one ad; only the first of the list is shown.
        api.loadGiftApplyGDT(context, 1, new API_TX.LoadGDTCallBack() {
            @Override
            public void onGDTLoadSuccessed() {
                // The dialog needs an Activity, so a non-activity context or an empty list shows
                // nothing even after a successful load.
                if (!api.getnativeGDTDataRefapplyList().isEmpty() && context instanceof Activity) {
                    GDTDialog dialog = new GDTDialog((Activity) context);
                    dialog.initDialog();
                    dialog.showAdView(api.getnativeGDTDataRefapplyList().get(0), ImageLoader.getInstance(), null, v -> { });
                }
            }

            @Override
            public void onGDTLoadFailed() {
                // A failed load is reported to the user by a short toast.
                Toast.makeText(context, R.string.folder_no_gift, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onGDTLoadedList(List adList) {
            }
        });
    }
}
