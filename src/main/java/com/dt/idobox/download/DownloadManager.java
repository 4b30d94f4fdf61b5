/*
 * Keeps the app's list of APK download records in a SQLite table through xUtils DbUtils, drives
 * the transfers through xUtils HttpUtils, and mirrors their progress into a custom notification
 * and app-wide broadcasts. The constructor loads the records, reconciles files already complete on
 * disk, registers receivers for preference and connectivity changes, drops records of packages
 * already installed, and finally prepares the notification objects. Each transfer is wired to a
 * ManagerCallBack that copies the handler state into its record, saves it on every event, forwards
 * to an optional caller callback and posts LOADING or FINISH messages to the handler that redraws
 * the notification. Files are written to a ".tmp" path that is renamed only after the APK
 * validates. The in-memory downloadInfoList is the state every method reads and mutates, and it is
 * kept in step with the database by explicit save calls.
 */
package com.dt.idobox.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import androidx.core.app.NotificationCompat;
import androidx.core.net.ConnectivityManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import api.download.API_DownloadMgr;

import com.zenvivel.umlibrary.UMPostUtils;
import com.dt.idobox.R;
import com.dt.idobox.global.Constants;
import com.dt.idobox.noti.INotification;
import com.dt.idobox.utils.PackageUtils;
import com.vallelia.dlmgr.common.LogHelper;
import com.vallelia.dlmgr.manager.DownloadPreference;
import com.zenvivel.utils.ApkUtils;
import com.zenvivel.utils.NetUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.converter.ColumnConverter;
import com.lidroid.xutils.db.converter.ColumnConverterFactory;
import com.lidroid.xutils.db.sqlite.ColumnDbType;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every public method works on the shared downloadInfoList, and the DownloadInfo objects in it are
 * the same instances that each ManagerCallBack updates, so a state change made by a callback is
 * visible to the list scans at once.
 */
public class DownloadManager {

    public static String TAG = DownloadManager.class.getSimpleName();
    public static final String DOWNLOAD_NOTIFCATION_RECEVIER = "com.notifcation.action.download";
    public static final String DOWNLOAD_FINISH_NOTIFCATION_RECEVIER = "com.notifcation.action.finish";
    public static final String DOWNLOAD_START_NOTIFCATION_RECEVIER = "com.notifcation.action.start";
    public static final String DOWNLOAD_STOP_NOTIFCATION_RECEVIER = "com.notifcation.action.stop";
    public static final String DOWNLOAD_DELETE_NOTIFCATION_RECEVIER = "com.notifcation.action.cancel";
    /**
     * Holds the same action string as DOWNLOAD_DELETE_NOTIFCATION_RECEVIER; sendDelDownBroadcase
     * sends this one when a record is removed, so receivers see one action for both names.
     */
    public static final String DOWNLOAD_CANCEL_NOTIFCATION_RECEVIER = "com.notifcation.action.cancel";
    /**
     * User-facing text shown as a toast, and passed as the failure message, when a finished file
     * fails the APK validity check in onSuccess.
     */
    private static final String INVALID_APK = "下载的安装包无效";
    public static final String DOWNLOAD_ERROR_NOTIFCATION_RECEVIER = "com.notifcation.action.error";
    Context mContext;

    /**
     * These intents are replaced on every send, so each field only holds the most recent broadcast
     * of its kind.
     */
    Intent downBroadIntent;
    Intent stopBroadIntent;
    Intent errorbroadIntent;

    /**
     * Values of Message.what for the handler below; the handler has no case for DOWNLOAD_CANCEL,
     * so a message with that code would be ignored.
     */
    public static final int DOWNLOAD_LOADING = 1;
    public static final int DOWNLOAD_FINISH = 2;
    public static final int DOWNLOAD_ERROR = 3;
    public static final int DOWNLOAD_CANCEL = 4;



    /**
     * 最大下载
     */
    int maxDownloadThread = 3;
    /**
     * Only read in this class, never assigned, so initNotiView and showErrorNotifcation draw the
     * progress bar with a maximum and a position of 0.
     */
    private long mCount;
    private long mCurrent;
    RemoteViews remoteView;
    Notification mNotification;
    NotificationCompat.Builder mBuilder;
    public static HashMap<String, HttpHandler<File>> mHttpHandlers = new HashMap<String, HttpHandler<File>>();

    /**
     * UI层的Activity，用于弹出对话框
     */
    private SoftReference<Activity> mUIContextRef = new SoftReference<Activity>(
            null);
    private boolean isFrame = false;
    /* 最大自动重试次数 */
    private static final int MAX_AUTO_RETRY_TIMES = 5;
    /**
     * Assigned in initNotiView, which the constructor calls last; the handler,
     * showErrorNotifcation and removeDownload all call it, so none of them may run before
     * construction completes.
     */
    NotificationManager mNotiManager;

    public static HttpHandler<File> mHttpHandler;
    /**
     * Loaded ordered by the stored state number; addNewDownload inserts new records at index 0, so
     * newer downloads come first after the loaded ones are sorted.
     */
    private List<DownloadInfo> downloadInfoList;
    /**
     * Filled once in the constructor from a query on the SUCCESS state and not updated afterwards.
     */
    private List<DownloadInfo> downloadNoFinishList;
    /**
     * Its request thread pool is sized 3 (maxDownloadThread) when the multi-task preference is on
     * and 1 otherwise, so with 1 a second download waits behind the first.
     */
    HttpUtils mHttpUtils;
    private DbUtils db;
    /**
     * Set to true when the user confirms the non-Wi-Fi dialog and not reset anywhere in this
     * class, so from then on resumeAllDownload and guardWifiState no longer check for Wi-Fi.
     */
    boolean isDownloadNoWifi = false;
    public long refTime;
    /**
     * Shown in the error toast and the error notification text; this class only ever gives it the
     * empty default.
     */
    public String errorMsg = "";

    /**
     * Records where a download was started; the number is passed on to
     * installAppAndRunAfterInstall and each origin is mapped to a "from" label in the statistics
     * methods.
     */
    public enum DLFromOrigin {
        FRAME(0), NOTI_TAB1(1), NOTI_TAB2(2), APP_TAB1(3), APP_TAB2(4), BANNER(5), WEBVIEW(
                6), FOLDER(7), EXIT_GLITTER(8),DLMGR_RE(9);

        private int value = 0;

        private DLFromOrigin(int value) {
            this.value = value;
        }

        /**
         * Overloads the compiler-generated valueOf(String); any number outside 0 to 9 falls back
         * to APP_TAB1, so valueOf(42) returns APP_TAB1 rather than throwing.
         */
        public static DLFromOrigin valueOf(int value) {
            switch (value) {
                case 0:
                    return FRAME;
                case 1:
                    return NOTI_TAB1;
                case 2:
                    return NOTI_TAB2;
                case 3:
                    return APP_TAB1;
                case 4:
                    return APP_TAB2;
                case 5:
                    return BANNER;
                case 6:
                    return WEBVIEW;
                case 7:
                    return FOLDER;
                case 8:
                    return EXIT_GLITTER;
                case 9:
                    return DLMGR_RE;
                default:
                    return APP_TAB1;
            }
        }

        public final int value() {
            return this.value;
        }
    }


    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * constructs the DownloadManager; callbacks post here to touch the notification.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){

        @Override
        public void dispatchMessage(Message msg) {
            final DownloadInfo downloadInfo = (DownloadInfo) msg.obj;
            // Recreated only if missing; initNotiView normally sets it, together with the small
            // icon that the builder reuses here.
            if (mBuilder == null) {
                mBuilder = new NotificationCompat.Builder(mContext, INotification.CHANNEL_ID);
            }
            switch (msg.what) {
                case DOWNLOAD_LOADING:
                    // A new RemoteViews each tick, so no state from the previous update survives;
                    // file length and progress are cast to int, so a file larger than
                    // Integer.MAX_VALUE bytes (about 2 GiB) would wrap the bar's values.
                    remoteView = new RemoteViews(mContext.getPackageName(), R.layout.ido_custom_download_notification);
                    remoteView.setProgressBar(R.id.progress, (int) downloadInfo.getFileLength(), (int) downloadInfo.getProgress(), false);
                    remoteView.setViewVisibility(R.id.retry_btn, View.GONE);
                    remoteView.setTextViewText(R.id.title, downloadInfo.getFileName() + " " + mContext.getString(R.string.ido_downloading));
                    // Must run after remoteView has been reassigned, because it attaches the
                    // delete action to whatever remoteView holds at that moment.
                    setRemovePendingIntent((int) downloadInfo.getId());
                    PendingIntent mPendingIntentName = PendingIntent.getActivity(mContext, 0, getDLMRActivityIntent(), PendingIntent.FLAG_IMMUTABLE);
                    // Before Ice Cream Sandwich a plain Notification is filled directly; this
                    // local mNotification shadows the field, which keeps the previous value.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        Notification mNotification = new Notification(R.drawable.ido_btn_toolbox, mContext.getString(R.string.app_name), System.currentTimeMillis());
                        mNotification.contentView = remoteView;
                        mNotification.contentIntent = mPendingIntentName;
                        // The notification id is the record's database id cast to int, so each
                        // download has its own notification and each tick replaces it in place.
                        mNotiManager.notify((int) downloadInfo.getId(), mNotification);
                    } else {
                        mBuilder.setAutoCancel(false);
                        mBuilder.setContent(remoteView);
                        mNotification = mBuilder.build();
                        mNotification.contentIntent = mPendingIntentName;
                        mNotiManager.notify((int) downloadInfo.getId(), mNotification);
                    }
                    break;
                case DOWNLOAD_ERROR:
                    // Sends the error broadcast first, then shows errorMsg as a toast and redraws
                    // the notification with retry and delete buttons.
                    sendErrorDownBroadcase(downloadInfo.getFileName());
                    Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
                    showErrorNotifcation(downloadInfo);
                    break;
                case DOWNLOAD_FINISH:
                    // For URLs carrying charge_info, posts the charge_info value to the part of
                    // the URL before its last "&"; sendSync runs synchronously on this handler's
                    // thread and any HttpException is only logged.
                    if (Constants.IS_BD_ADVERT_APPINFO) {
                        String[] bdParams = getBDParams(downloadInfo.getDownloadUrl());
                        if (bdParams != null) {
                            RequestParams params = new RequestParams();
                            params.addBodyParameter("charge_info", bdParams[1]);
                            LogHelper.d("下载完成路径是" + bdParams[0] + "参数是" + bdParams[1]);
                            try {
                                mHttpUtils.sendSync(HttpRequest.HttpMethod.POST, bdParams[0], params);
                            } catch (HttpException e) {
                                LogHelper.e(e);
                            }

                        }
                    }
                    // Finished layout: the progress bar is hidden, the ready-to-install text is
                    // shown, and the delete image and retry button are hidden because there is
                    // nothing left to cancel.
                    remoteView = new RemoteViews(mContext.getPackageName(), R.layout.ido_custom_download_notification);
                    remoteView.setTextViewText(R.id.title, downloadInfo.getFileName());
                    remoteView.setTextViewText(R.id.content_txt, mContext.getString(R.string.ido_ok_for_install));
                    remoteView.setProgressBar(R.id.progress, 100, 100, false);
                    remoteView.setViewVisibility(R.id.progress, View.GONE);
                    remoteView.setViewVisibility(R.id.content_txt, View.VISIBLE);
                    remoteView.setViewVisibility(R.id.del_img, View.INVISIBLE);
                    remoteView.setViewVisibility(R.id.retry_btn, View.GONE);
                    mBuilder.setContent(remoteView);
                    // Uses the record id as the request code, unlike the loading notification's 0,
                    // so each finished download gets its own PendingIntent.
                    PendingIntent mPendingIntentName2 = PendingIntent.getActivity(mContext, (int) downloadInfo.getId(), getDLMRActivityIntent(), PendingIntent.FLAG_IMMUTABLE);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        Notification mNotification = new Notification(R.drawable.ido_btn_toolbox, mContext.getString(R.string.app_name), System.currentTimeMillis());
                        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                        mNotification.contentView = remoteView;
                        mNotification.contentIntent = mPendingIntentName2;
                        mNotiManager.notify((int) downloadInfo.getId(), mNotification);
                    } else {
                        mNotification = mBuilder.build();
                        mNotification.contentIntent = mPendingIntentName2;
                        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                        mNotiManager.notify((int) downloadInfo.getId(), mNotification);
                    }
                    Toast.makeText(mContext, mContext.getString(R.string.ido_ok_for_install), Toast.LENGTH_LONG).show();
                    sendFinishBroadcase(downloadInfo.getFileName());
                    // The same notification id is posted a second time with the install intent as
                    // its content and auto-cancel on, so the final notification opens the
                    // installer and goes away when tapped.
                    Intent intent = ApkUtils.getInstallIntent(mContext, downloadInfo.getFileSavePath());
                    PendingIntent contentIntent = PendingIntent.getActivity(mContext,
                            (int) downloadInfo.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    mBuilder.setContentIntent(contentIntent);
                    mBuilder.setAutoCancel(true);
                    mNotiManager.notify((int) downloadInfo.getId(), mBuilder.build());
                    INotification.showINotification(mContext);
                    break;
            }
        }
    };

    /**
     * The construction order matters: the State converter must be registered before the first
     * query, and mNotiManager exists only once initNotiView has run at the end.
     */
    public DownloadManager(Context context) {
        // Makes DbUtils store HttpHandler.State columns as integers through
        // HttpHandlerStateConverter; without it the state column could not be read back into the
        // enum.
        ColumnConverterFactory.registerColumnConverter(HttpHandler.State.class, new HttpHandlerStateConverter());

        this.mContext = context;
        db = DbUtils.create(context);
        mHttpUtils = new HttpUtils();
        // Applies the multi-task preference once here; later changes arrive through the receiver
        // set up in registerPreferenceBC.
        mHttpUtils.configRequestThreadPoolSize(DownloadPreference.getInstance(context).isMultiDownloadTask() ? maxDownloadThread : 1);
        try {
            downloadInfoList = db.findAll(Selector.from(DownloadInfo.class).orderBy("state"));
            // findAll may return null, for example on an empty table, so both lists are replaced
            // by empty ones to keep later size() calls and loops working.
            if (downloadInfoList == null) downloadInfoList = new ArrayList<DownloadInfo>();
            downloadNoFinishList = db.findAll(Selector.from(DownloadInfo.class).where("state", "=", HttpHandler.State.SUCCESS.value()));
            if (downloadNoFinishList == null) {
                downloadNoFinishList = new ArrayList<DownloadInfo>();
            }
            // Reconciles records whose file is fully on disk but not marked done: for a record
            // with fileLength 1048576 and a file of exactly 1048576 bytes, a valid APK becomes
            // SUCCESS and is sent to install, and an invalid one is deleted and marked FAILURE.
            for (DownloadInfo info : downloadInfoList) {
                File file = new File(info.getFileSavePath());
                if (info.getState() != HttpHandler.State.SUCCESS && file.exists() && file.length() == info.getFileLength()) {
                    if (ApkUtils.isApkValid(mContext, file.getAbsolutePath())) {
                        // Unlike onSuccess, the file is not renamed here, so such a record keeps
                        // the path it was saved with.
                        info.setState(HttpHandler.State.SUCCESS);
                        sendFinishBroadcase(info.getFileName());
                        PackageUtils.installAppAndRunAfterInstall(mContext, file.getAbsolutePath());
                    } else {
                        file.delete();
                        info.setState(HttpHandler.State.FAILURE);
                    }
                    // Only records changed by the reconciliation are written back; the rest stay
                    // as loaded.
                    db.saveOrUpdate(info);
                }
            }
        } catch (DbException e) {
            LogHelper.e(e);
        }
        registerPreferenceBC();
        registerNetChangeBC();
        //删除已安装但未删除记录的应用
        checkAndRemoveInstalledRecord();
        initNotiView();
    }


    /**
     * Writes a record after a change made elsewhere, such as a user pause, retry or delete; a
     * database error is only printed, so the in-memory record and the table may then differ.
     */
    public void saveDownloadInfoChangedByManual(DownloadInfo info) {
        /**
         * 只有在info有新的变化时才存db，一般是用户在别地方操作（点击暂停／重试／删除下载）的call
         */
        try {
            db.saveOrUpdate(info);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Listens through the LocalBroadcastManager of mContext, so only broadcasts sent inside this
     * app with that exact action string resize the pool.
     */
    private void registerPreferenceBC() {
        // 注册多任务下载配置变化的broadcast
        IntentFilter prefilter = new IntentFilter();
        prefilter.addAction("DownloadPreference.ACTION_MULTI_DL_TASK_CONFIG_CHANGE");
        LocalBroadcastManager.getInstance(this.mContext).registerReceiver(
                new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent i) {
                        // Reads the preference again on each broadcast and resizes the xUtils pool
                        // to maxDownloadThread or 1, using the current value of that field.
                        mHttpUtils.configRequestThreadPoolSize(DownloadPreference.getInstance(mContext).isMultiDownloadTask() ? maxDownloadThread : 1);
                    }
                }, prefilter);

    }

    /**
     * Registered on mContext for CONNECTIVITY_ACTION; only Wi-Fi events are acted on, and
     * mobile-network changes pass through with no effect.
     */
    private void registerNetChangeBC() {
        // 注册网络状态
        IntentFilter wififilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        this.mContext.registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent i) {
                ConnectivityManager connManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                final NetworkInfo mobNetInfo = ConnectivityManagerCompat
                        .getNetworkInfoFromBroadcast(connManager, i);
                // The broadcast may carry no network info; in that case nothing is done.
                if (mobNetInfo == null) {
                    return;
                }

                if (mobNetInfo.getType() == ConnectivityManager.TYPE_WIFI
                        && mobNetInfo.isConnected()) {
                    // A metered Wi-Fi connection, such as a hotspot, does not trigger the
                    // automatic resume.
                    if (!ConnectivityManagerCompat.isActiveNetworkMetered(connManager)) {
                        // wifi connected
                        if (Constants.DEBUG) {
                            Log.d(TAG, "wifi connected");
                            Toast.makeText(mContext, "Wifi connected!!!!",
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Resumes every eligible download; the Wi-Fi check inside
                        // resumeAllDownload passes here because Wi-Fi has just connected.
                        resumeAllDownloadSilent();
                    }
                } else if (mobNetInfo.getType() == ConnectivityManager.TYPE_WIFI
                        && mobNetInfo.getState() == NetworkInfo.State.DISCONNECTED) {
                    if (Constants.DEBUG) {
                        Log.d(TAG, "wifi disconnected");
                        Toast.makeText(mContext, "Wifi disconnected!!!!",
                                Toast.LENGTH_SHORT).show();
                    }
                    // On loss of Wi-Fi, running downloads are stopped unless the user already
                    // agreed to use mobile data.
                    guardWifiState();
                }

            }
        }, wififilter);
    }


    /**
     * Deletes the record, both from the database and from the list, of every package that is
     * already installed, and returns true if at least one was removed.
     */
    public boolean checkAndRemoveInstalledRecord() {
        boolean isRemoved = false;
        for (int i = 0; i < downloadInfoList.size(); i++) {
            String pkg = downloadInfoList.get(i).getPkg();
            if (ApkUtils.isInstalled(mContext, pkg)) {
                DownloadInfo downloadInfo = downloadInfoList.get(i);
                try {
                    db.delete(downloadInfo);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // After a removal the next element shifts into slot i, so i is decremented to
                // check it; with [A, B] and A installed, i goes from 0 to -1 and back to 0, which
                // is then B.
                downloadInfoList.remove(i);
                isRemoved = true;
                i--;
            }
        }
        return isRemoved;
    }

    /**
     * Builds the base notification layout and builder and obtains mNotiManager; the small icon is
     * set only here, on the builder the handler later reuses.
     */
    public void initNotiView() {
        remoteView = new RemoteViews(mContext.getPackageName(), R.layout.ido_custom_download_notification);
        mBuilder = new NotificationCompat.Builder(mContext, INotification.CHANNEL_ID);
        remoteView.setProgressBar(R.id.progress, (int) mCount, (int) mCurrent, false);
        remoteView.setViewVisibility(R.id.del_img, View.VISIBLE);
        remoteView.setViewVisibility(R.id.retry_btn, View.GONE);
        remoteView.setViewVisibility(R.id.progress, View.VISIBLE);
        remoteView.setViewVisibility(R.id.content_txt, View.GONE);
        remoteView.setTextViewText(R.id.title, mContext.getString(R.string.ido_downloading));
        mBuilder.setAutoCancel(false);
        mBuilder.setContent(remoteView);
        mBuilder.setSmallIcon(R.drawable.down);
        mNotiManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Before Ice Cream Sandwich a local Notification is built and given the app's launch
        // intent; on newer versions the builder's result is kept in the field.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            PendingIntent mPendingIntentName = PendingIntent.getActivity(mContext, 0, ApkUtils.getLaunchIntent(mContext), PendingIntent.FLAG_IMMUTABLE);
            Notification mNotification = new Notification(R.drawable.down,
                    mContext.getString(R.string.app_name), System.currentTimeMillis());
            mNotification.contentView = remoteView;
            mNotification.contentIntent = mPendingIntentName;
        } else {
            mNotification = mBuilder.build();
        }
    }

    /**
     * Returns null when API_DownloadMgr has no instance; the handler passes that result straight
     * to PendingIntent.getActivity.
     */
    final Intent getDLMRActivityIntent() {
        if (API_DownloadMgr.getInstance() != null) {
            return API_DownloadMgr.getInstance().getDlIntent(mContext);
        }
        return null;
    }


    /**
     * Draws the failure state with the retry and delete buttons visible and the progress bar
     * hidden; the notification is posted only on Ice Cream Sandwich and later, and on older
     * versions nothing is shown.
     */
    final void showErrorNotifcation(DownloadInfo downloadInfo) {
        if (mBuilder == null) {
            mBuilder = new NotificationCompat.Builder(mContext, INotification.CHANNEL_ID);
        }
        remoteView = new RemoteViews(mContext.getPackageName(), R.layout.ido_custom_download_notification);
        remoteView.setProgressBar(R.id.progress, (int) mCount, (int) mCurrent, false);
        remoteView.setTextViewText(R.id.title, downloadInfo.getFileName() + " 下载失败");
        remoteView.setViewVisibility(R.id.progress, View.GONE);
        remoteView.setViewVisibility(R.id.content_txt, View.VISIBLE);
        remoteView.setTextViewText(R.id.content_txt,
                errorMsg);
        remoteView.setViewVisibility(R.id.retry_btn, View.VISIBLE);
        remoteView.setViewVisibility(R.id.del_img, View.VISIBLE);
        setRemovePendingIntent((int) downloadInfo.getId());
        mBuilder.setAutoCancel(false);
        mBuilder.setContent(remoteView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mNotification = mBuilder.build();
            mNotiManager.notify((int) downloadInfo.getId(), mNotification);
        }
    }

    ///发送广播
    private void sendLoadingBroadcase(DownloadInfo downloadInfo) {
        // A global broadcast through Context.sendBroadcast, with the file name, the total bytes in
        // "fileSize" and the bytes received so far in "downLoadFileSize".
        downBroadIntent = new Intent(DOWNLOAD_NOTIFCATION_RECEVIER);
        downBroadIntent.putExtra("apkName", downloadInfo.getFileName());
        downBroadIntent.putExtra("fileSize", downloadInfo.getFileLength());
        downBroadIntent.putExtra("downLoadFileSize", downloadInfo.getProgress());
        mContext.sendBroadcast(downBroadIntent);
    }
    private void sendStartBroadcast(){
        Intent i = new Intent(DOWNLOAD_START_NOTIFCATION_RECEVIER);
        mContext.sendBroadcast(i);
    }
    final void sendStopBroadcase(){
        Intent i = new Intent(DOWNLOAD_STOP_NOTIFCATION_RECEVIER);
        mContext.sendBroadcast(i);
    }

    /**
     * Both size extras are set to 100, so a receiver computing received divided by total sees a
     * complete download whatever the real file size.
     */
    final void sendFinishBroadcase(String name) {
        downBroadIntent = new Intent(DOWNLOAD_FINISH_NOTIFCATION_RECEVIER);
        downBroadIntent.putExtra("apkName", name);
        downBroadIntent.putExtra("fileSize", 100L);
        downBroadIntent.putExtra("downLoadFileSize", 100L);
        mContext.sendBroadcast(downBroadIntent);
    }

    /**
     * The name argument is not added to the intent, so the cancel broadcast carries no extras.
     */
    private void sendDelDownBroadcase(String name) {
        stopBroadIntent = new Intent(DOWNLOAD_CANCEL_NOTIFCATION_RECEVIER);
        mContext.sendBroadcast(stopBroadIntent);
    }
    /**
     * This broadcast uses the extra key "name", not "apkName" as the loading and finish broadcasts
     * do.
     */
    final void sendErrorDownBroadcase(String name) {
        errorbroadIntent = new Intent(
                DOWNLOAD_ERROR_NOTIFCATION_RECEVIER);
        errorbroadIntent.putExtra("name", name);
        mContext.sendBroadcast(errorbroadIntent);
    }
    ///发送广播

    //用于删除正在下载的文件
    final void setRemovePendingIntent(int id) {
        // Tapping the delete image starts DownloadService with isDelDowningFile and the record id;
        // the request code is the id, so each download's PendingIntent is separate, and
        // FLAG_UPDATE_CURRENT refreshes its extras.
        try {
            Intent intent = new Intent(mContext, DownloadService.class);
            intent.putExtra("isDelDowningFile", true);
            intent.putExtra("id", id);
            PendingIntent mRemovePendingIntent = PendingIntent.getService(mContext, id,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteView.setOnClickPendingIntent(R.id.del_img, mRemovePendingIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the size of the list loaded by the constructor, which later downloads and removals
     * do not change.
     */
    public int getDownloadNoFinishCount() {
        return downloadNoFinishList.size();
    }

    public int getDownloadInfoListCount() {
        return downloadInfoList.size();
    }

    /**
     * Returns null only when the list is empty; an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public DownloadInfo getDownloadInfo(int index) {
        return downloadInfoList != null && downloadInfoList.size() > 0 ? downloadInfoList.get(index) : null;
    }

    /**
     * url must be non-null because equals is called on it; the first match from the front is
     * returned, which is the most recently added record among duplicates.
     */
    public DownloadInfo getDownloadInfo(String url) {
        if (downloadInfoList != null && downloadInfoList.size() > 0) {
            for (DownloadInfo info : downloadInfoList) {
                if (url.equals(info.getDownloadUrl())) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Scans from the end of the list, so with duplicate names the record nearest the end wins,
     * unlike getDownloadInfo(String).
     */
    public DownloadInfo getDownloadInfoByName(String name) {
        if (downloadInfoList != null && downloadInfoList.size() > 0) {
            for (int i = downloadInfoList.size() - 1; i >= 0; i--) {
                if (name.equals(downloadInfoList.get(i).getFileName())) {
                    return downloadInfoList.get(i);
                }
            }
        }
        return null;
    }


    /**
     * <li>只进行下载， 并通过UI handler更新状态与信息
     *
     * @param url
     * @param fileName
     * @param target
     * @param pkg
     * @param icon
     * @param autoResume  是否支持从上一次下载位置开始下载
     * @param from
     * @param callback
     */
    public void addNewDownload(String url, String fileName, String target, String pkg, String icon, boolean autoResume, DLFromOrigin from, RequestCallBack<File> callback) {
        // Calls the full form with isStopIfLoading set to true, so calling this again for a
        // running download pauses it.
        addNewDownload(url, fileName, target, pkg, icon, autoResume, from, callback, true);
    }

    public void addNewDownload(String url, String fileName, String target, String pkg, String icon, boolean autoResume
            , DLFromOrigin from, RequestCallBack<File> callback, boolean isStopIfLoading) {
        // Without a network it only shows a toast; no record is created.
        if (!NetUtils.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, R.string.ido_netwrok_error, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // The caller passes the final path and the download writes to path + ".tmp"; onSuccess
            // strips the suffix, so a finished record no longer matches this lookup and a repeat
            // call creates a new record.
            target = target + ".tmp";
            //设置下载目标
            //从target下载 直接拿过来进行断点下载
            //查询 该下载目标存在不存在下载路径（处于下载状态）
            DownloadInfo foundDownloadInfo = checkDownloadIng(target);
            // An existing record for the same .tmp path is reused instead of adding a duplicate,
            // so one target path has at most one record created through this method.
            if (foundDownloadInfo != null) {
                //判断该下载任务的状态  一旦下载不是下载中 STOPED FAIL
                HttpHandler.State state = foundDownloadInfo.getState();
                // CANCELLED and FAILURE restart with the new callback; LOADING is stopped when
                // isStopIfLoading is set, so the call acts as a toggle; SUCCESS, STARTED and
                // WAITING are left alone.
                switch (state) {
                    case CANCELLED:
                    case FAILURE:
                        resumeDownload(foundDownloadInfo, callback);
                        break;
                    case LOADING:
                        if (isStopIfLoading) {
                            stopDownload(foundDownloadInfo);
                            return;
                        }
                        break;
                    case SUCCESS:
                        break;
                    case STARTED:
                        break;
                    case WAITING:
                        break;
                    default:
                        break;
                }
            } else {
                //新建一个下载任务
                DownloadInfo downloadInfo = new DownloadInfo();
                downloadInfo.setDownloadUrl(url);
                downloadInfo.setAutoResume(autoResume);
                downloadInfo.setFileName(fileName);
                downloadInfo.setFileSavePath(target);
                downloadInfo.setPkg(pkg);
                downloadInfo.setDlFromOrigin(from);
                downloadInfo.setIcon(icon);
                HttpHandler<File> downloadHandler = null;
                // A URL with charge_info is downloaded by POST to the part of the URL before its
                // last "&", with the charge_info value as the body; other URLs are fetched as
                // given.
                if (Constants.IS_BD_ADVERT_APPINFO) {
                    String[] bdParams = getBDParams(url);
                    if (bdParams != null) {
                        RequestParams params = new RequestParams();
                        params.addBodyParameter("charge_info", bdParams[1]);
                        LogHelper.d("下载路径是" + bdParams[0] + "参数是" + bdParams[1]);
                        downloadHandler = mHttpUtils.download(HttpRequest.HttpMethod.POST, bdParams[0], target, params,
                                autoResume, false, new ManagerCallBack(downloadInfo, callback));
                    } else {
                        downloadHandler = mHttpUtils.download(url, target, autoResume, false, new ManagerCallBack(downloadInfo, callback));
                    }
                } else {
                    downloadHandler = mHttpUtils.download(url, target, autoResume, false, new ManagerCallBack(downloadInfo, callback));
                }
                // The handler is stored before the record enters the list so that callbacks and
                // stop or remove calls can reach it; its current state is copied as the starting
                // state.
                downloadInfo.setHandler(downloadHandler);
                downloadInfo.setState(downloadHandler.getState());
                downloadInfoList.add(0, downloadInfo);
                downCreateStatistic(downloadInfo);
                // saveBindingId inserts the row and writes the generated id back into the record;
                // that id later serves as the notification id and the delete PendingIntent's
                // request code.
                db.saveBindingId(downloadInfo);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Shows nothing when no live Activity is bound; in that case resumeAllDownload returns without
     * resuming anything. The negative button just closes the dialog.
     */
    public void dialogDownloadNoWifi(NoWifiDalogiLinstener linstener) {
        Activity activity = mUIContextRef.get();
        if (activity != null && !activity.isFinishing()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(
                    activity);
            dialog.setMessage("当前非Wifi环境，继续下载将产生流量消耗，确定继续下载？");
            dialog.setTitle("提示");
            dialog.setPositiveButton("确认", new NoWifiListener(linstener));
            dialog.setNegativeButton("取消", new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog.create().show();
        }
    }

    class NoWifiListener implements OnClickListener {
        NoWifiDalogiLinstener linstener;

        public NoWifiListener(NoWifiDalogiLinstener linstener) {
            this.linstener = linstener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The flag is set before sure() runs, so the retried resumeAllDownload passes the
            // Wi-Fi check instead of opening the dialog again.
            isDownloadNoWifi = true;
            if (linstener != null) {
                linstener.sure();
            }
        }

    }

    interface NoWifiDalogiLinstener {
        public void sure();
    }

    /**
     * 查询该下载目标存在处于下载状态的文件
     *
     * @param target
     * @return
     */
    public DownloadInfo checkDownloadIng(String target) {
        // Matches the stored save path exactly, so callers must pass the ".tmp" form for running
        // downloads; a null or empty target returns null.
        if (null != downloadInfoList && !TextUtils.isEmpty(target)) {
            for (DownloadInfo info : downloadInfoList) {
                if (target.equals(info.getFileSavePath())) {
                    return info;
                }
            }
        }
        return null;
    }

    public HttpHandler.State checkDownloadState(String target) {
        if (null != downloadInfoList && !TextUtils.isEmpty(target)) {
            for (DownloadInfo info : downloadInfoList) {
                if (target.equals(info.getFileSavePath())) {
                    // Prefers the live handler's state over the stored one, which can lag behind
                    // until the next callback saves it.
                    return info.getHandler() == null ? info.getState() : info.getHandler().getState();
                }
            }
        }
        return null;
    }

    /**
     * An index outside the list throws IndexOutOfBoundsException before anything is resumed.
     */
    public void resumeDownload(int index, RequestCallBack<File> callBack) throws DbException {
        resumeDownload(downloadInfoList.get(index), callBack);
    }

    public void resumeDownloadSilent(DownloadInfo downloadInfo, RequestCallBack<File> callBack) {
        try {
            resumeDownload(downloadInfo, callBack);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动下载任务
     * @param downloadInfo
     * @param callBack
     * @throws DbException
     */
    public void resumeDownload(DownloadInfo downloadInfo, RequestCallBack<File> callBack) throws DbException {
        // A SUCCESS record is never restarted; otherwise a new transfer starts only from WAITING,
        // CANCELLED or FAILURE, or when there is no handler, as with a record loaded from the
        // database.
        if (downloadInfo.getState() != HttpHandler.State.SUCCESS) {
            //状态是等待 取消　失败 可以继续下载
            if (downloadInfo.getState() == HttpHandler.State.WAITING || downloadInfo.getState() == HttpHandler.State.CANCELLED
                    || downloadInfo.getState() == HttpHandler.State.FAILURE || null == downloadInfo.getHandler()) {
                //从下载列表中拿到下载列表内容－－下载链接／保存路径
                if (downloadInfo.getHandler() != null) {
                    // The old handler is cancelled first so that two transfers never write to the
                    // same file at once.
                    downloadInfo.getHandler().cancel();
                }

                // A resumed transfer always uses the stored URL as is, without the charge_info
                // POST used in addNewDownload; passing a null callBack leaves the new
                // ManagerCallBack forwarding to nobody, so an earlier caller's callback stops
                // hearing about this download.
                HttpHandler<File> handler = mHttpUtils.download(downloadInfo.getDownloadUrl(), downloadInfo.getFileSavePath(),
                        downloadInfo.isAutoResume(), new ManagerCallBack(downloadInfo, callBack));
                downloadInfo.setHandler(handler);
                /* 设置当前下载状态 */
                downloadInfo.setState(handler.getState());
                // Saves the new state right away, then announces the start with a broadcast that
                // carries no extras.
                db.saveOrUpdate(downloadInfo);
                sendStartBroadcast();
            }
        }
    }

    public void resumeAllDownloadSilent() {
        try {
            resumeAllDownload();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    public void resumeAllDownload() throws DbException {
        // Off Wi-Fi and without prior consent, it asks first and runs again from the dialog's
        // confirm; if no Activity is bound, nothing is resumed.
        if (!NetUtils.isWifiConnected(mContext) && !isDownloadNoWifi) {
            dialogDownloadNoWifi(new NoWifiDalogiLinstener() {
                @Override
                public void sure() {
                    try {
                        resumeAllDownload();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            });
            return;
        }
        // The count is read once; resumeDownload does not add or remove records, so the list size
        // stays fixed during the loop.
        for (int i = 0, count = downloadInfoList.size(); i < count; i++) {
            DownloadInfo downloadInfo = downloadInfoList.get(i);
            // Failures with more than MAX_AUTO_RETRY_TIMES retries (6 or more) and downloads
            // paused by the user are skipped, so an automatic resume does not undo a manual pause.
            if (downloadInfo.getState() == HttpHandler.State.FAILURE && downloadInfo.getRetryTimes() > MAX_AUTO_RETRY_TIMES) {
                continue;
            }
            if (downloadInfo.isPausedByUser()) continue;
            resumeDownload(downloadInfo, null);
        }
        // Saves every record afterwards, including the ones that were skipped.
        db.saveOrUpdateAll(downloadInfoList);
    }

    public void removeDownload(int index) throws DbException {
        removeDownload(downloadInfoList.get(index));
    }

    /**
     * Compares the id cast to int, the same form used for notification ids, and removes only the
     * first match.
     */
    public void removeDownloadByDbId(int id) {
        for (int j = 0; j < downloadInfoList.size(); j++) {
            if ((int) downloadInfoList.get(j).getId() == id) {
                removeDownloadSilent(downloadInfoList.get(j));
                break;
            }
        }
    }

    public void removeDownloadSilent(DownloadInfo downloadInfo) {
        try {
            removeDownload(downloadInfo);
        } catch (DbException dbException) {
            dbException.printStackTrace();
        }
    }

    /**
     * Cancels the transfer, deletes the file at the saved path (the .tmp file, or the final APK
     * once renamed), drops the record from list and table, clears its notification and broadcasts
     * the cancel.
     */
    public void removeDownload(DownloadInfo downloadInfo) throws DbException {
        HttpHandler<File> handler = downloadInfo.getHandler();
        if (handler != null && !handler.isCancelled()) {
            handler.cancel();
        }
        File file = new File(downloadInfo.getFileSavePath());
        file.delete();
        downloadInfoList.remove(downloadInfo);
        db.delete(downloadInfo);
        // The id is still set on the object after the row is deleted, so the matching notification
        // can still be cancelled.
        mNotiManager.cancel((int) downloadInfo.getId());
        sendDelDownBroadcase(downloadInfo.getFileName());
    }

    public void stopDownload(int index) throws DbException {
        stopDownload(downloadInfoList.get(index));
    }

    public void stopDownloadSilent(DownloadInfo downloadInfo) {
        try {
            stopDownload(downloadInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * The state is set to CANCELLED explicitly instead of waiting for onCancelled, so list scans
     * and addNewDownload see the pause at once.
     */
    public void stopDownload(DownloadInfo downloadInfo) throws DbException {
        HttpHandler<File> handler = downloadInfo.getHandler();
        if (handler != null && !handler.isCancelled()) {
            handler.cancel();
        }
        downloadInfo.setState(HttpHandler.State.CANCELLED);
        db.saveOrUpdate(downloadInfo);
        sendStopBroadcase();
    }

    public void stopAllDownloadSilent() {
        try {
            stopAllDownload();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void stopAllDownload() throws DbException {
        // A live handler is only cancelled here, so its record's state changes when onCancelled
        // runs; records without a live handler that are not done are marked CANCELLED directly.
        for (DownloadInfo downloadInfo : downloadInfoList) {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null && !handler.isCancelled()) {
                handler.cancel();
            } else if (downloadInfo.getState() != HttpHandler.State.SUCCESS) {
                downloadInfo.setState(HttpHandler.State.CANCELLED);
            }
        }
        // Saves every record with its current fields, which for cancelled handlers may still show
        // the state they had before onCancelled.
        db.saveOrUpdateAll(downloadInfoList);
    }

    /**
     * Copies every live handler's state into its record and saves the whole list, so the table
     * reflects the transfers as they are now.
     */
    public void backupDownloadInfoList() throws DbException {
        for (DownloadInfo downloadInfo : downloadInfoList) {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                downloadInfo.setState(handler.getState());
            }
        }
        db.saveOrUpdateAll(downloadInfoList);
    }

    public int getMaxDownloadThread() {
        return maxDownloadThread;
    }

    /**
     * Only changes the field; the thread pool is resized the next time the multi-task preference
     * broadcast arrives.
     */
    public void setMaxDownloadThread(int maxDownloadThread) {
        this.maxDownloadThread = maxDownloadThread;
    }

    /**
     * Returns true only when, off Wi-Fi and without consent, at least one download was active and
     * everything was stopped.
     */
    final boolean guardWifiState() {
        boolean result = false;
        if (!NetUtils.isWifiConnected(mContext.getApplicationContext()) && !isDownloadNoWifi) {
            if (isDownloading()) {
                result = true;
                try {
                    stopAllDownload();
                    //如果在前台， 就弹窗口去问用户
                    if (mUIContextRef.get() == null) {
                        Toast.makeText(mContext,
                                "当前无Wifi,已停止所有下载.", Toast.LENGTH_LONG).show();
                    } else {
                        resumeAllDownload();
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Sends a statistics event with the package and a "from" label; DLMGR_RE, WEBVIEW and a null
     * origin add no "from" key. It runs on every onStart, so a resumed download is counted again.
     */
    public void downStartStatistic(DownloadInfo downloadInfo) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pkg", downloadInfo.pkg);
        if (downloadInfo.getDlFromOrigin() == DLFromOrigin.BANNER) {
            map.put("from", "banner");
        }else if (downloadInfo.getDlFromOrigin() == DLFromOrigin.FRAME) {
            map.put("from", "frame");
        }else if (downloadInfo.getDlFromOrigin() == DLFromOrigin.NOTI_TAB2) {
            map.put("from", "noti_tab2");
        }else if (downloadInfo.getDlFromOrigin() == DLFromOrigin.APP_TAB2) {
            map.put("from", "app_tab2");
        }else if (downloadInfo.getDlFromOrigin() == DLFromOrigin.NOTI_TAB1) {
            map.put("from", "noti_tab1");
        }else if (downloadInfo.getDlFromOrigin() == DLFromOrigin.APP_TAB1) {
            map.put("from", "app_tab1");
        }else if (downloadInfo.getDlFromOrigin() == DLFromOrigin.FOLDER) {
            map.put("from", "folder");
        }else if (downloadInfo.getDlFromOrigin() == DLFromOrigin.EXIT_GLITTER) {
            map.put("from", "glitter");
        }
        UMPostUtils.INSTANCE.onEventMap(mContext, "box_download_start", map);
    }

    /**
     * Same origin labels as downStartStatistic, sent under the finish event name after a validated
     * download.
     */
    public void downFinishStatistic(DownloadInfo downloadInfo) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pkg", downloadInfo.pkg);
        if (downloadInfo.getDlFromOrigin() == DLFromOrigin.BANNER) {
            map.put("from", "banner");
        }else if (downloadInfo.getDlFromOrigin() == DLFromOrigin.FRAME) {
            map.put("from", "frame");
        }else if (downloadInfo.getDlFromOrigin() == DLFromOrigin.NOTI_TAB2) {
            map.put("from", "noti_tab2");
        }else if (downloadInfo.getDlFromOrigin() == DLFromOrigin.APP_TAB2) {
            map.put("from", "app_tab2");
        }else if (downloadInfo.getDlFromOrigin() == DLFromOrigin.NOTI_TAB1) {
            map.put("from", "noti_tab1");
        }else if (downloadInfo.getDlFromOrigin() == DLFromOrigin.APP_TAB1) {
            map.put("from", "app_tab1");
        }else if (downloadInfo.getDlFromOrigin() == DLFromOrigin.FOLDER) {
            map.put("from", "folder");
        }else if (downloadInfo.getDlFromOrigin() == DLFromOrigin.EXIT_GLITTER) {
            map.put("from", "glitter");
        }
        UMPostUtils.INSTANCE.onEventMap(mContext, "box_download_finish", map);
    }

    /**
     * Same origin labels again, sent once when addNewDownload creates a new record.
     */
    public void downCreateStatistic(DownloadInfo downloadInfo) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pkg", downloadInfo.pkg);
        if (downloadInfo.getDlFromOrigin() == DLFromOrigin.BANNER) {
            map.put("from", "banner");
        }else if (downloadInfo.getDlFromOrigin() == DLFromOrigin.FRAME) {
            map.put("from", "frame");
        }else if (downloadInfo.getDlFromOrigin() == DLFromOrigin.NOTI_TAB2) {
            map.put("from", "noti_tab2");
        }else if (downloadInfo.getDlFromOrigin() == DLFromOrigin.APP_TAB2) {
            map.put("from", "app_tab2");
        }else if (downloadInfo.getDlFromOrigin() == DLFromOrigin.NOTI_TAB1) {
            map.put("from", "noti_tab1");
        }else if (downloadInfo.getDlFromOrigin() == DLFromOrigin.APP_TAB1) {
            map.put("from", "app_tab1");
        }else if (downloadInfo.getDlFromOrigin() == DLFromOrigin.FOLDER) {
            map.put("from", "folder");
        }else if (downloadInfo.getDlFromOrigin() == DLFromOrigin.EXIT_GLITTER) {
            map.put("from", "glitter");
        }
        UMPostUtils.INSTANCE.onEventMap(mContext, "box_download_create", map);
    }

    /**
     * The flags are checked in order: banner, then frame, then download-manager retry, then the
     * tab and notification pair; for example isFrame true with bannerClick true gives BANNER, and
     * tab2 true with fromNoti false gives APP_TAB2.
     */
    public static DLFromOrigin logicDlFromState(boolean isFrame,
                                                boolean bannerClick, boolean tab2, boolean fromNoti,
                                                boolean fromDlMgrRe) {
        if (bannerClick) {
            return DLFromOrigin.BANNER;
        } else if (isFrame) {
            return DLFromOrigin.FRAME;
        } else if (fromDlMgrRe) {
            return DLFromOrigin.DLMGR_RE;
        } else {
            if (tab2 && fromNoti) {
                return DLFromOrigin.NOTI_TAB2;
            } else if (!tab2 && fromNoti) {
                return DLFromOrigin.NOTI_TAB1;
            } else if (tab2 && !fromNoti) {
                return DLFromOrigin.APP_TAB2;
            } else if (!tab2 && !fromNoti) {
                return DLFromOrigin.APP_TAB1;
            } else {
                return DLFromOrigin.APP_TAB1;
            }
        }
    }

    /**
     * One instance per transfer: it holds the same DownloadInfo object that sits in
     * downloadInfoList and wraps an optional caller callback. The constructor is private, so only
     * DownloadManager creates them.
     */
    public class ManagerCallBack extends RequestCallBack<File> {
        private RequestCallBack<File> baseCallBack;
        private DownloadInfo downloadInfo;

        public RequestCallBack<File> getBaseCallBack() {
            return baseCallBack;
        }

        public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
            this.baseCallBack = baseCallBack;
        }

        private ManagerCallBack(DownloadInfo downloadInfo, RequestCallBack<File> baseCallBack) {
            this.baseCallBack = baseCallBack;
            this.downloadInfo = downloadInfo;
        }

        @Override
        public Object getUserTag() {
            // Without a caller callback, the tag is null and setUserTag has nothing to store it
            // in.
            return baseCallBack == null ? null : baseCallBack.getUserTag();
        }

        @Override
        public void setUserTag(Object userTag) {
            if (baseCallBack != null) baseCallBack.setUserTag(userTag);
        }

        /**
         * Copies the handler state into the record and saves it before the caller hears of the
         * start, then logs the start statistic.
         */
        @Override
        public void onStart() {
            LogHelper.d(downloadInfo.getPkg() + " onStart");
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                downloadInfo.setState(handler.getState());
            }
            try {
                db.saveOrUpdate(downloadInfo);
            } catch (DbException e) {
                LogHelper.e(e.getMessage(), e);
            }
            if (baseCallBack != null)
                baseCallBack.onStart();
            downStartStatistic(downloadInfo);
        }

        /**
         * Saves the state reached on cancellation; stopDownload and stopAllDownload depend on this
         * for records they did not mark themselves.
         */
        @Override
        public void onCancelled() {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                downloadInfo.setState(handler.getState());
            }
            try {
                db.saveOrUpdate(downloadInfo);
            } catch (DbException e) {
                LogHelper.e(e.getMessage(), e);
            }
            if (baseCallBack != null) {
                baseCallBack.onCancelled();
            }
        }

        /**
         * On every tick it stores total and current bytes in the record, broadcasts them, writes
         * the row, forwards the tick and posts a LOADING message, so the database sees every
         * progress step.
         */
        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                downloadInfo.setState(handler.getState());
            }
            downloadInfo.setFileLength(total);
            downloadInfo.setProgress(current);
            sendLoadingBroadcase(downloadInfo);
            try {
                db.saveOrUpdate(downloadInfo);
            } catch (DbException e) {
                LogHelper.e(e.getMessage(), e);
            }
            if (baseCallBack != null) {
                baseCallBack.onLoading(total, current, isUploading);
            }
            Message msg = new Message();
            msg.what = DOWNLOAD_LOADING;
            msg.obj = downloadInfo;
            // Sent to the outer handler field, not the local variable named handler that shadows
            // it in this method.
            DownloadManager.this.handler.sendMessage(msg);
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            LogHelper.d("下载成功" + downloadInfo.getFileLength() + "progress=" + downloadInfo.getProgress());
            //下载成功，判断apk的合法性
            File file = new File(downloadInfo.getFileSavePath());
            // If the file is missing, nothing is saved, forwarded or shown, and the record keeps
            // its previous state.
            if (file.exists()) {
                boolean apkValidity = ApkUtils.isApkValid(mContext, file.getAbsolutePath());
                if (!apkValidity){
                    // A broken package fails the download; it starts afresh on retry.
                    file.delete();
                    // Set explicitly because the transfer itself succeeded, so copying the handler
                    // state would not record the failure.
                    downloadInfo.setState(HttpHandler.State.FAILURE);
                    try {
                        db.saveOrUpdate(downloadInfo);
                    } catch (DbException e) {
                        LogHelper.e(e.getMessage(), e);
                    }
                    Toast.makeText(mContext, INVALID_APK, Toast.LENGTH_LONG).show();
                    if (baseCallBack != null) {
                        // The caller receives the invalid package as an HttpException carrying
                        // INVALID_APK, through onFailure instead of onSuccess.
                        baseCallBack.onFailure(new HttpException(INVALID_APK), INVALID_APK);
                    }
                    return;
                }
                //该路径tmp去掉.tmp
                String rightPath = downloadInfo.getFileSavePath().replaceAll("\\.tmp$", "");
                // The trailing ".tmp" is stripped before the rename, so "/sdcard/a.apk.tmp"
                // becomes "/sdcard/a.apk", and a path without that ending stays the same; the
                // record then points at the new path.
                file.renameTo(new File(rightPath));
                downloadInfo.setFileSavePath(rightPath);
                // Logs an event when the finished file is larger than the total reported by
                // onLoading.
                if (new File(rightPath).length() > downloadInfo.getFileLength()) {
                    //打点
                    UMPostUtils.INSTANCE.onEvent(mContext,"idobox_file_outover");

                }
                LogHelper.d(downloadInfo.getPkg() + " onSuccess");
                // SUCCESS is saved only after the rename, so the stored row already holds the
                // final path.
                downloadInfo.setState(HttpHandler.State.SUCCESS);

                try {
                    db.saveOrUpdate(downloadInfo);
                } catch (DbException dbException) {
                    dbException.printStackTrace();
                }
                if (baseCallBack != null) {
                    baseCallBack.onSuccess(responseInfo);
                }
                Map<String, String> maps = new HashMap<String, String>();
                maps.put("pkg", downloadInfo.getPkg());
                UMPostUtils.INSTANCE.onEventMap(mContext, "box_download_install", maps);
                // Passes the origin number to the installer, or -1 when the record has no origin.
                PackageUtils.installAppAndRunAfterInstall(mContext, downloadInfo.getFileSavePath(),downloadInfo.getDlFromOrigin() == null ? -1 : downloadInfo.getDlFromOrigin().value);
                Message msg = new Message();
                msg.what = DOWNLOAD_FINISH;
                msg.obj = downloadInfo;
                // The handler uses this record's id and final path to post the finished
                // notification and its install intent.
                handler.sendMessage(msg);
                downFinishStatistic(downloadInfo);
            }

        }

        @Override
        public void onFailure(HttpException error, String msg) {
            LogHelper.d(downloadInfo.getPkg() + " onFailure");
            // The raw failure message is toasted directly; this path does not send DOWNLOAD_ERROR
            // to the handler, so errorMsg and the error notification are not used here.
            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                downloadInfo.setState(handler.getState());
            }
            try {
                db.saveOrUpdate(downloadInfo);
            } catch (DbException e) {
                LogHelper.e(e.getMessage(), e);
            }
            if (baseCallBack != null) {
                baseCallBack.onFailure(error, msg);
            }
        }
    }


    /**
     * Stores State as its int value() and rebuilds it with State.valueOf(int) when reading a
     * cursor; the string form goes through the enum's valueOf(String) and maps null to null.
     */
    private class HttpHandlerStateConverter implements ColumnConverter<HttpHandler.State> {

        @Override
        public HttpHandler.State getFieldValue(Cursor cursor, int index) {
            return HttpHandler.State.valueOf(cursor.getInt(index));
        }

        @Override
        public HttpHandler.State getFieldValue(String fieldStringValue) {
            return fieldStringValue == null ? null : HttpHandler.State.valueOf(fieldStringValue);
        }

        @Override
        public Object fieldValue2ColumnValue(HttpHandler.State fieldValue) {
            return fieldValue.value();
        }

        @Override
        public ColumnDbType getColumnDbType() {
            return ColumnDbType.INTEGER;
        }
    }

    /**
     * Replaces the bound Activity only when none is held or it is finishing or destroyed, so a
     * second live Activity does not take over the dialogs; the SoftReference may be cleared by the
     * collector under memory pressure.
     */
    public void bindUIContext(Activity activity) {
        Activity bound = mUIContextRef == null ? null : mUIContextRef.get();
        if (bound == null || bound.isFinishing() || bound.isDestroyed()) {
            mUIContextRef = new SoftReference<Activity>(activity);
        }
    }

    /**
     * 判断当前是否有正在下载的任务
     * @return
     */
    public boolean isDownloading() {
        // Checks stored states only, not the handlers; a record that is WAITING, STARTED or
        // LOADING counts as active.
        boolean isDl = false;

        for (DownloadInfo info : downloadInfoList) {
            if (info.getState() == HttpHandler.State.WAITING
                    || info.getState() == HttpHandler.State.STARTED
                    || info.getState() == HttpHandler.State.LOADING) {
                isDl = true;
                break;
            }
        }
        return isDl;
    }

    /**
     * Calls equals on each record's URL, so every record must have a non-null URL, and a null
     * argument never matches.
     */
    public DownloadInfo findDownloadInfoByUrl(String url) {
        for (DownloadInfo info : downloadInfoList) {
            if (info.getDownloadUrl().equals(url)) {
                return info;
            }
        }
        return null;
    }

    public DownloadInfo findDownloadInfoByPackageName(String pkgName) {
        for (DownloadInfo info : downloadInfoList) {
            String pkg = info.getPkg();
            // Records with no package are skipped instead of being compared.
            if (pkg != null && pkg.equals(pkgName)) {
                return info;
            }
        }
        return null;
    }
    public String[] getBDParams(String downUrl) {
        if (!TextUtils.isEmpty(downUrl) && downUrl.contains("charge_info")) {
            String[] params = new String[2];
            params[0] = downUrl.substring(0, downUrl.lastIndexOf("&"));
            params[1] = downUrl.substring(downUrl.lastIndexOf("=") + 1);
            return params;
        }
        return null;
    }
}
