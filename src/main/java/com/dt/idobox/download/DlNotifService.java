/*
 * Downloads an APK in the background while showing one custom progress notification, then installs
 * it. onStartCommand checks storage and calls download, which copies the request extras into
 * fields and starts an asynchronous HTTP transfer to a temporary file. The transfer callbacks post
 * numbered messages to the handler, which redraws the notification and sends broadcasts for
 * progress (1), finish (2), error (3) and deletion (5). The notification's delete and retry
 * buttons restart this same service with extras that download and delCurrentDownloadFile read
 * back. Running transfers are kept in a static map, so a second request for a package already
 * downloading is ignored.
 */
package com.dt.idobox.download;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zenvivel.umlibrary.UMPostUtils;
import com.dt.idobox.AfinalHttp.AjaxCallBack;
import com.dt.idobox.AfinalHttp.AsyncTask;
import com.dt.idobox.AfinalHttp.FinalHttp;
import com.dt.idobox.AfinalHttp.HttpHandler;
import com.dt.idobox.R;
import com.dt.idobox.global.Constants;
import com.dt.idobox.global.IUtils;
import com.dt.idobox.noti.INotification;
import com.dt.idobox.utils.DeviceUtil;
import com.vallelia.dlmgr.common.LogHelper;
import com.dt.idobox.utils.PackageUtils;
import com.zenvivel.utils.ApkUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class DlNotifService extends IntentService {

	/**
	 * Read from the request and only passed back into the retry intent; nothing else here branches
	 * on it.
	 */
	private boolean isFromNotifcation = false;

	/** 下载id */
	public static int downID = 1;
	/** 下载面板ui */
	RemoteViews remoteView;

	/**
	 * The request fields are overwritten by each download call, so the handler, the notification
	 * buttons and the statistics all read whatever the latest request left here.
	 */
	public String mUrl;
	public String mPath;
	public String mTmpPath = "";// 临时文件路径
	public String mApkName;
	public String mVersionCode;

	/** 文件长度 */
	long mCount;
	/** 当前下载长度 */
	long mCurrent;
	/**文件*/
	File mFile, mFileRename;
	/** 通知管理器 */
	NotificationManager mNotiManager;
	/**
	 * Created once in onCreate and reused for every state, so content intent and auto-cancel
	 * settings carry over from one notify to the next.
	 */
	NotificationCompat.Builder mBuilder;
	Notification mNotification;
	private boolean isMustApp = false;
	String mPkg;
	public long refTime;

	/** 取消下载后，发送广播 */
	Intent stopBroadIntent, downBroadIntent, errorbroadIntent;
	/**
	 * Holds the last started transfer; delCurrentDownloadFile stops only this one.
	 */
	public static HttpHandler<File> mHttpHandler;
	/**
	 * Set from each request's extras. While it is true, progress callbacks are ignored and a
	 * failure is reported as a cancel broadcast rather than an error.
	 */
	public static boolean isDelDowningFile = false;

	public static String TAG = DlNotifService.class.getSimpleName();
	/**
	 * Keyed by package name, or by URL for transfers started through downloadWithWebView.
	 * getDownloadStatus reads it to refuse duplicate starts, and a successful transfer removes its
	 * entry.
	 */
	public static HashMap<String, HttpHandler<File>> mHttpHandlers = new HashMap<String, HttpHandler<File>>();

	private boolean isFrame = false;

	public DlNotifService() {
		// The name goes to the IntentService worker thread, but the work here is started from
		// onStartCommand instead.
		super("download apk");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Left empty because onStartCommand runs download itself; intents the superclass queues here
	 * do nothing.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
	}

	// handle stuff
	Handler handler = new Handler() {
		// Built with the no-argument constructor while the service is constructed, so it uses that
		// thread's Looper and every case below runs there; overriding dispatchMessage sends every
		// message through this switch.
		@Override
		public void dispatchMessage(Message msg) {
			String msgContent = "";
			switch (msg.what) {
			// The RemoteViews is rebuilt on every update so views hidden by the finish or error
			// layouts come back, and FLAG_NO_CLEAR keeps the notification from being swiped away
			// mid-transfer. Byte counts are cast to int for the progress bar.
			case 1:// 下载进度更新
				remoteView = new RemoteViews(getPackageName(), R.layout.ido_custom_download_notification);
				remoteView.setProgressBar(R.id.progress, (int) mCount, (int) mCurrent, false);
				remoteView.setViewVisibility(R.id.retry_btn, View.GONE);
				msgContent = mApkName + " " + getString(R.string.ido_downloading);
				remoteView.setTextViewText(R.id.title, msgContent);
				setDelDownPendingIntent();
				// Releases before Ice Cream Sandwich get a legacy Notification whose tap opens the
				// app's launch intent instead of the builder output.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					PendingIntent pintent = PendingIntent.getActivity(getApplicationContext(), 0, ApkUtils.getLaunchIntent(getApplicationContext()), PendingIntent.FLAG_IMMUTABLE);
					Notification n = new Notification(R.drawable.ido_btn_toolbox, getString(R.string.app_name), System.currentTimeMillis());
					n.flags = Notification.FLAG_NO_CLEAR;
					n.contentView = remoteView;
					n.contentIntent = pintent;
					mNotiManager.notify(downID, n);
				} else {
					mBuilder.setAutoCancel(false);
					mBuilder.setContent(remoteView);
					mNotification = mBuilder.build();
					mNotification.flags = Notification.FLAG_NO_CLEAR;
					mNotiManager.notify(downID, mNotification);
				}
				// Listeners receive raw byte counts, for example fileSize 2048 and
				// downLoadFileSize 512 for a quarter-done file.
				downBroadIntent = new Intent("com.notifcation.action.download");
				downBroadIntent.putExtra("apkName", mApkName);
				downBroadIntent.putExtra("fileSize", mCount);
				downBroadIntent.putExtra("downLoadFileSize", mCurrent);
				sendBroadcast(downBroadIntent);
				break;
			// mFileRename is set in onSuccess before this message is sent, so the install intent
			// below points at the renamed file.
			case 2:// 下载完成
				msgContent = getString(R.string.ido_ok_for_install);
				remoteView = new RemoteViews(getPackageName(), R.layout.ido_custom_download_notification);
				remoteView.setTextViewText(R.id.title, mApkName);
				remoteView.setTextViewText(R.id.content_txt, msgContent);
				remoteView.setProgressBar(R.id.progress, 100, 100, false);
				remoteView.setViewVisibility(R.id.progress, View.GONE);
				remoteView.setViewVisibility(R.id.content_txt, View.VISIBLE);
				remoteView.setViewVisibility(R.id.del_img, View.INVISIBLE);
				remoteView.setViewVisibility(R.id.retry_btn, View.GONE);

				mBuilder.setContent(remoteView);

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					PendingIntent pintent = PendingIntent.getActivity(getApplicationContext(), 0, ApkUtils.getLaunchIntent(getApplicationContext()), PendingIntent.FLAG_IMMUTABLE);
					Notification n = new Notification(R.drawable.ido_btn_toolbox, getString(R.string.app_name), System.currentTimeMillis());
					n.flags = Notification.FLAG_AUTO_CANCEL;
					n.contentView = remoteView;
					n.contentIntent = pintent;
					mNotiManager.notify(downID, n);
				} else {
					mNotification = mBuilder.build();
					mNotification.flags = Notification.FLAG_AUTO_CANCEL;
					mNotiManager.notify(downID, mNotification);
				}
				// Both the toast and the INotification call run from this handler, on the thread
				// whose Looper it uses.
				Toast.makeText(getApplicationContext(), getString(R.string.ido_ok_for_install), Toast.LENGTH_LONG).show();
				// Reports 100 of 100 instead of byte counts, so listeners can treat equal values
				// as complete.
				sendFinishBroadcase();

				// 点击通知安装APK
				Intent i = ApkUtils.getInstallIntent(getApplicationContext(), mFileRename.getPath());
				// The second notify on the same id replaces the first with one that opens the
				// installer when tapped and clears itself.
				PendingIntent installPit = PendingIntent.getActivity(getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

				mBuilder.setContentIntent(installPit);
				mBuilder.setAutoCancel(true);
				mNotiManager.notify(downID, mBuilder.build());

				INotification.showINotification(getApplicationContext());
				break;
			// errorMsg must be set before this message is posted, since the toast and the error
			// notification both show it.
			case 3:// 下载异常
				sendErrorDownBroadcase();
				Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
				showErrorNotifcation();
				break;
			case 4:
				Toast.makeText(getApplicationContext(), R.string.ido_loading, Toast.LENGTH_LONG).show();
				break;
			case 5:// 删除下载文件
				delCurrentDownloadFile();
				break;
			}
		}
	};

	private FinalHttp mFh = new FinalHttp();
	public boolean isFromBannerClick = false;
	public boolean isFromWebView = false;
	public String errorMsg = "";

	/**
	 * 获取文件名 根据下载链接最后一个”/“后面的内容
	 */
	public static String getNameByUrl(String url) {
		return url.substring(url.lastIndexOf("/") + 1, url.length());
	}

	/**
	 * Returns false for a delete request or a duplicate and true otherwise, including when an
	 * exception was caught; onStartCommand ignores the result.
	 */
	private boolean download(Intent intent) {
		try {
			mUrl = intent.getStringExtra("url");
			mPath = intent.getStringExtra("path");
			mApkName = intent.getStringExtra("apkName");
			isMustApp = intent.getBooleanExtra("isMustApp", false);
			mPkg = intent.getStringExtra("pkg");
			isFromNotifcation = intent.getBooleanExtra("isFromNotifcation", false);
			isFromBannerClick = intent.getBooleanExtra("isFromBannerClick", false);
			isFrame = intent.getBooleanExtra("isFrame", false);
			isFromWebView = intent.getBooleanExtra("isFromWebView", false);
			mVersionCode = intent.getStringExtra("versionCode");

			// Only the delete button's intent sets this extra; handling it is deferred to the
			// handler through message 5.
			isDelDowningFile = intent.getBooleanExtra("isDelDowningFile", false);
			if (isDelDowningFile) {
				handler.sendEmptyMessage(5);
				return false;
			}
			// A package with no map entry makes the lookup throw, which getDownloadStatus turns
			// into null, so the download proceeds.
			if (getDownloadStatus(mPkg) == AsyncTask.Status.RUNNING) {
				LogHelper.d("DownLoadAPKNotifcationService", mPkg + " 正在下载中");
				return false;
			}
			IUtils.initDIR(getApplicationContext());

			if (isFromWebView) {
				downloadWithWebView(mUrl);
				return true;
			}
			// Names come from the hashed package plus version code, so each package and version
			// pair maps to one temp file and one final APK; delCurrentDownloadFile rebuilds the
			// same temp name to delete it.
			String tmpName = IUtils.getMD5Name(mPkg) + mVersionCode + ".tmp";
			String apkFileName = IUtils.getMD5Name(mPkg) + mVersionCode + ".apk";// 根据包名与版本号进行MD5加密+Code+.apk作为下载文件名
			final String newPath = Constants.DOWNDIR + apkFileName;// 带有包名以及对应版本号的字符串作为文件名进行重命名
			final String tmpPath = Constants.DOWNDIR + tmpName;
			mFile = new File(mPath);
			// If a file already sits at the requested path it is installed directly and no
			// transfer starts.
			if (mFile.exists()) {
				// 运行APK
				PackageUtils.installAppAndRunAfterInstall(getApplicationContext(), mPath);
				mNotiManager.cancel(downID);
				stopSelf();
				return true;
			}
			mHttpHandler = mFh.download(mUrl, tmpPath, false, new AjaxCallBack<File>() {
				long fileCount = 0;
				boolean startDownload = false;

				@Override
				public void onStart() {
					mBuilder.setContentTitle(mApkName);
					mHttpHandlers.put(mPkg, mHttpHandler);
				}

				@Override
				public void onLoading(long count, long current) {
					// Callbacks with an unknown total (count 0 or less) are skipped, so the
					// notification only shows progress once the size is known.
					if (count > 0 && !isDelDowningFile) {
						if (!startDownload) {
							downStartStatistic();
							startDownload = true;
						}
						fileCount = count;
						mCount = count;
						mCurrent = current;
						handler.sendEmptyMessage(1);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					if (isDelDowningFile) {// 取消（下载）
						sendDelDownBroadcase();
					} else {
						errorMsg = getString(R.string.ido_network_unusual);
						LogHelper.d("DownLoadAPKNotifcationService", mPkg + "下载错误!错误编号:" + errorNo + " 错误内容:" + strMsg);
						handler.sendEmptyMessage(3);
					}
				}

				@Override
				public void onSuccess(File t) {
					mFileRename = new File(newPath);
					mFile = new File(tmpPath);
					// 如果完成，重命名文件并且安装
					if (mFile.length() > 0 && (fileCount <= 0 || mFile.length() == fileCount)) {
						mFile.renameTo(mFileRename);
						LogHelper.d("DownLoadAPKNotifcationService", mPkg + " 下载完成");
						PackageUtils.installAppAndRunAfterInstall(getApplicationContext(), newPath);
						handler.sendEmptyMessage(2);
						downFinishStatistic();
						mHttpHandlers.remove(mPkg);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;// 继续执行
	}

	/**
	 * Only URLs whose last segment contains ".apk" are downloaded; other URLs start nothing. The
	 * current time in seconds is inserted before the extension, so at second 1000 "a.apk" gives
	 * the temp file "a1000.apk.tmp" and the final file "a1000.apk.apk".
	 */
	public void downloadWithWebView(final String url) {
		try {
			String tempName = getNameByUrl(url);
			if (tempName.contains(".apk")) {
				tempName = tempName.replaceAll(".apk", System.currentTimeMillis() / 1000 + ".apk");
				final String tmpName = tempName + ".tmp";
				final String apkFileName = tempName + ".apk";
				final String newPath = Constants.DOWNDIR + apkFileName;
				final String tmpPath = Constants.DOWNDIR + tmpName;
				// Reads the field mUrl rather than the parameter; download passes mUrl in, so both
				// hold the same value on that path.
				mHttpHandler = mFh.download(mUrl, tmpPath, false, new AjaxCallBack<File>() {
					long fileCount = 0;
					boolean startDownload = false;

					@Override
					public void onStart() {
						// There is no app name on this path, so a fixed label replaces mApkName
						// for the notification and broadcasts.
						mApkName = "应用";
						mBuilder.setContentTitle(mApkName);
						mHttpHandlers.put(url, mHttpHandler);
					}

					@Override
					public void onLoading(long count, long current) {
						if (count > 0 && !isDelDowningFile) {
							if (!startDownload) {
								downStartStatistic();
								startDownload = true;
							}
							fileCount = count;
							mCount = count;
							mCurrent = current;
							handler.sendEmptyMessage(1);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						if (isDelDowningFile) {// 取消（下载）
							sendDelDownBroadcase();
						} else {
							errorMsg = getString(R.string.ido_network_unusual);
							LogHelper.d("DownLoadAPKNotifcationService", mPkg + "下载错误!错误编号:" + errorNo + " 错误内容:" + strMsg);
							handler.sendEmptyMessage(3);
						}
					}

					@Override
					public void onSuccess(File t) {
						mFileRename = new File(newPath);
						mFile = new File(tmpPath);
						// 如果完成，重命名文件并且安装
						if (mFile.length() > 0 && (fileCount <= 0 || mFile.length() == fileCount)) {
							mFile.renameTo(mFileRename);
							LogHelper.d("DownLoadAPKNotifcationService", mUrl + " 下载完成");
							PackageUtils.installAppAndRunAfterInstall(getApplicationContext(), newPath);
							handler.sendEmptyMessage(2);
							downFinishStatistic();
							mHttpHandlers.remove(mUrl);
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the package has no running entry, because the lookup on a missing key
	 * throws and the exception is caught.
	 */
	public AsyncTask.Status getDownloadStatus(String pkg) {
		try {
			if (mHttpHandlers != null) {
				return mHttpHandlers.get(pkg).getStatus();
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * mBuilder and mNotiManager must exist before any handler message arrives, since every case
	 * uses them. mCount and mCurrent are still 0 here, so the first notification shows an empty
	 * bar.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// 自定下载栏
		remoteView = new RemoteViews(getPackageName(), R.layout.ido_custom_download_notification);
		INotification.createChannel(this);
		mBuilder = new NotificationCompat.Builder(this, INotification.CHANNEL_ID);
		remoteView.setProgressBar(R.id.progress, (int) mCount, (int) mCurrent, false);
		remoteView.setViewVisibility(R.id.del_img, View.VISIBLE);
		remoteView.setViewVisibility(R.id.retry_btn, View.GONE);
		remoteView.setViewVisibility(R.id.progress, View.VISIBLE);
		remoteView.setViewVisibility(R.id.content_txt, View.GONE);

		remoteView.setTextViewText(R.id.title, getString(R.string.ido_downloading));
		mBuilder.setAutoCancel(false);
		mBuilder.setContent(remoteView);
		setDelDownPendingIntent();
		mBuilder.setSmallIcon(R.drawable.down);
		mNotiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			PendingIntent pintent = PendingIntent.getActivity(this, 0, ApkUtils.getLaunchIntent(getApplicationContext()), PendingIntent.FLAG_IMMUTABLE);
			Notification n = new Notification(R.drawable.down, getString(R.string.app_name), System.currentTimeMillis());
			n.flags = Notification.FLAG_NO_CLEAR;
			n.contentView = remoteView;
			n.contentIntent = pintent;
			mNotiManager.notify(downID, n);
		} else {
			mNotification = mBuilder.build();
			mNotification.flags = Notification.FLAG_NO_CLEAR;
			mNotiManager.notify(downID, mNotification);
		}
	}

	/**
	 * Runs on every start, including taps on the delete and retry buttons, and checks free storage
	 * before each download.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		IUtils.initDIR(getApplicationContext());

		// A return of -1 means no card; any other value is compared with mCount / 1024, so a
		// previous size of 5,242,880 bytes requires at least 5120.
		if (DeviceUtil.getSdCardHaveSize() == -1) {
			errorMsg = getString(R.string.ido_no_sd_card);
			handler.sendEmptyMessage(3);
			stopSelf();
		} else if (DeviceUtil.getSdCardHaveSize() < mCount / 1024) {
			// 存储空间不足
			errorMsg = getString(R.string.ido_short_of_store);
			handler.sendEmptyMessage(3);
			stopSelf();
		} else {
			download(intent);
		}
		// The superclass call queues the intent for onHandleIntent, which does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 删除正在下载文件
	 */
	final void delCurrentDownloadFile() {
		// Only the transfer in mHttpHandler is stopped; the notification is cleared only if such a
		// transfer exists.
		if (mHttpHandler != null) {
			mHttpHandler.stop();
			mNotiManager.cancel(downID);
		}
		sendDelDownBroadcase();
		// Needs pkg and versionCode from the delete intent to rebuild the temp file name; without
		// a package the file is kept and the service keeps running.
		if (!TextUtils.isEmpty(mPkg)) {
			String tmpName = IUtils.getMD5Name(mPkg) + mVersionCode + ".tmp";
			final String tmpPath = Constants.DOWNDIR + tmpName;
			new File(tmpPath).delete();
			stopSelf();
		}
	}

	/**
	 * Shows the failure text with retry and delete buttons. Before Ice Cream Sandwich nothing is
	 * posted, so the last progress notification stays.
	 */
	final void showErrorNotifcation() {
		remoteView = new RemoteViews(getPackageName(), R.layout.ido_custom_download_notification);
		remoteView.setProgressBar(R.id.progress, (int) mCount, (int) mCurrent, false);
		remoteView.setTextViewText(R.id.title, mApkName + " 下载失败");
		remoteView.setViewVisibility(R.id.progress, View.GONE);
		remoteView.setViewVisibility(R.id.content_txt, View.VISIBLE);
		remoteView.setTextViewText(R.id.content_txt, errorMsg);
		remoteView.setViewVisibility(R.id.retry_btn, View.VISIBLE);
		remoteView.setViewVisibility(R.id.del_img, View.VISIBLE);
		setDelDownPendingIntent();
		setRetryDownPendingIntent();
		mBuilder.setAutoCancel(false);
		mBuilder.setContent(remoteView);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mNotification = mBuilder.build();
			mNotification.flags = Notification.FLAG_NO_CLEAR;
			mNotiManager.notify(downID, mNotification);
		}
	}

	final void sendFinishBroadcase() {
		downBroadIntent = new Intent("com.notifcation.action.download");
		downBroadIntent.putExtra("apkName", mApkName);
		downBroadIntent.putExtra("fileSize", 100L);
		downBroadIntent.putExtra("downLoadFileSize", 100L);
		sendBroadcast(downBroadIntent);
	}

	final void sendDelDownBroadcase() {
		stopBroadIntent = new Intent("com.notifcation.action.cancel");
		sendBroadcast(stopBroadIntent);
	}

	final void sendErrorDownBroadcase() {
		errorbroadIntent = new Intent("com.notifcation.action.error");
		errorbroadIntent.putExtra("name", mApkName);
		sendBroadcast(errorbroadIntent);
	}

	/**
	 * Uses request code 2, distinct from the retry button's 1, so FLAG_UPDATE_CURRENT refreshes
	 * each button's extras without merging the two PendingIntents.
	 */
	final void setDelDownPendingIntent() {
		Intent intent = new Intent(this, DlNotifService.class);
		intent.putExtra("isDelDowningFile", true);
		intent.putExtra("pkg", mPkg);
		intent.putExtra("versionCode", mVersionCode);
		PendingIntent delPendingIntent = PendingIntent.getService(getApplicationContext(), 2, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		remoteView.setOnClickPendingIntent(R.id.del_img, delPendingIntent);
	}

	/**
	 * Carries the fields download needs to start again, but not isFromBannerClick, isFrame or
	 * isFromWebView, so those read as false on a retry.
	 */
	private void setRetryDownPendingIntent() {
		Intent intent = new Intent(this, DlNotifService.class);
		intent.putExtra("url", mUrl);
		intent.putExtra("path", mPath);
		intent.putExtra("apkName", mApkName);
		intent.putExtra("isMustApp", isMustApp);
		intent.putExtra("pkg", mPkg);
		intent.putExtra("versionCode", mVersionCode);
		intent.putExtra("isFromNotifcation", isFromNotifcation);
		PendingIntent reDownPendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		remoteView.setOnClickPendingIntent(R.id.retry_btn, reDownPendingIntent);
	}

	/**
	 * Sends an analytics start event; the "from" source is chosen in order banner, frame, then
	 * noti_tab2 for isMustApp and noti_tab1 otherwise.
	 */
	public void downStartStatistic() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("pkg", getPackageName());
		if (isFromBannerClick) {
			map.put("from", "banner");
		} else if (isFrame) {
			map.put("from", "frame");
		} else {
			if (isMustApp) {
				map.put("from", "noti_tab2");
			} else {
				map.put("from", "noti_tab1");
			}
		}
		UMPostUtils.INSTANCE.onEventMap(getApplicationContext(), "box_download_start", map);
	}

	/**
	 * Uses the same source rules as downStartStatistic, under the finish event name.
	 */
	public void downFinishStatistic() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("pkg", getPackageName());
		if (isFromBannerClick) {
			map.put("from", "banner");
		} else if (isFrame) {
			map.put("from", "frame");
		} else {
			if (isMustApp) {
				map.put("from", "noti_tab2");
			} else {
				map.put("from", "noti_tab1");
			}
		}
		UMPostUtils.INSTANCE.onEventMap(getApplicationContext(), "box_download_finish", map);
	}
}
