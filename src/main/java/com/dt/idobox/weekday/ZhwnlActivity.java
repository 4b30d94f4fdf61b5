/*
 * Activity opened from the weekday notification. It first refreshes that notification, then
 * launches a specific app if it is installed, or installs that app's already-downloaded APK if the
 * file is present. Otherwise it shows a dialog whose button queues the APK download through
 * DownloadManager. Each branch reports an analytics event, and the first two branches finish at
 * once without showing any layout.
 */
package com.dt.idobox.weekday;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zenvivel.umlibrary.UMPostUtils;
import com.dt.idobox.R;
import com.dt.idobox.download.DownloadManager;
import com.dt.idobox.download.DownloadService;
import com.dt.idobox.global.Constants;
import com.dt.idobox.global.IUtils;
import com.zenvivel.utils.ApkUtils;
import com.zenvivel.utils.AppUtils;

import java.io.File;

public class ZhwnlActivity extends Activity {

	public final static String pkg = "cn.etouch.ecalendar";

	// 这里是版本号
	public final static String versionCode = "649";
	/** Where the calendar APK is fetched from (a setting). */
	public static String url = "http://link.example:16030/a9452b91014b4a90b4e7000b80178911";
	DownloadManager downloadManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 添加通知
		IWDNotification.showWeekDayNoti(this);

		// The local file name is derived from both the package and versionCode, and the existence
		// check and the download below both use this same path.
		final String path = Constants.DOWNDIR
				+ IUtils.getMD5APKName(pkg, versionCode);
		if (ApkUtils.isInstalled(this, pkg)) {
			AppUtils.launchApp(this, pkg);
			UMPostUtils.INSTANCE.onEvent(this, "zhwnl_run_click");
			finish();
		} else {
			File file = new File(path);
			if (file.exists()) {
				// If installing throws, the exception is dropped and control falls through to the
				// download dialog below.
				try {
					ApkUtils.installApk(this, path);
					UMPostUtils.INSTANCE.onEvent(this, "zhwnl_install_click");
					finish();
					return;
				} catch (Exception e) {

				}
			}

			setContentView(R.layout.ido_zhwnl_dialog_layout);
			UMPostUtils.INSTANCE.onEvent(this, "zhwnl_activity_count");
			downloadManager = DownloadService
					.getDownloadManager(this);
			// Passing null still marks the view clickable, so taps on it are consumed there
			// instead of passing through to the views behind it.
			findViewById(R.id.info_bg_layout)
					.setOnClickListener(null);
			findViewById(R.id.dialog_layout)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}
					});
			findViewById(R.id.download_btn)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								// The download is saved to the same path checked above, so on a
								// later visit the install branch is taken instead of this dialog.
								downloadManager.addNewDownload(url, "中华万年历",
										path, pkg, "", true, null, null);
								Toast.makeText(ZhwnlActivity.this,
										R.string.ido_loading, Toast.LENGTH_LONG).show();
								UMPostUtils.INSTANCE.onEvent(ZhwnlActivity.this,
										"zhwnl_download_click");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		}

	}

	@Override
	protected void onResume() {
		UMPostUtils.INSTANCE.onFragmentResume(this,
				ZhwnlActivity.class.getName());
		super.onResume();
	}

	@Override
	protected void onPause() {
		UMPostUtils.INSTANCE.onFragmentPause(this,
				ZhwnlActivity.class.getName());
		super.onPause();
	}
}
