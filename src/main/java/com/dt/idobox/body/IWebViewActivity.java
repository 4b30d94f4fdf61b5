package com.dt.idobox.body;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.zenvivel.umlibrary.UMPostUtils;
import com.dt.idobox.R;
import com.dt.idobox.download.DownloadManager;
import com.dt.idobox.download.DownloadService;
import com.dt.idobox.global.Constants;
import com.dt.idobox.utils.PackageUtils;

import java.io.File;

public class IWebViewActivity extends Activity implements View.OnClickListener {
	private WebView mWebView;
	private String mUrl;
	private Button mBackBtn;
	private DownloadManager mDownloadManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ido_webview_layout);
		mWebView = findViewById(R.id.webview);
		mBackBtn = findViewById(R.id.previousBtn);
		mDownloadManager = DownloadService.getDownloadManager(this);
		mBackBtn.setOnClickListener(this);
		mWebView.removeJavascriptInterface("searchBoxJavaBredge_");
		if (getIntent() != null) {
			mUrl = getIntent().getStringExtra("url");
			if (!TextUtils.isEmpty(mUrl) && mUrl.indexOf("browser") == 0) {
				mUrl = "http" + mUrl.substring("browser".length());
				UMPostUtils.INSTANCE.onEvent(this, "notifcation_navigation_uv");
				UMPostUtils.INSTANCE.onEvent(this, "notifcation_navigation_pv");
			}
		}
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAllowFileAccess(false);
		mWebView.loadUrl(mUrl);
		mWebView.setDownloadListener(new MyWebViewDownLoadListener());
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true for every URL keeps the WebView from navigating on its own; links
				// with other schemes are dropped.
				if (url.indexOf("http") == 0) {
					// ".apk" anywhere after the first character counts, including before a query
					// string.
					if(url.indexOf(".apk")>0){
						download(url);
					} else {
						view.loadUrl(url);
					}
				}else if (url.indexOf("download://") == 0) {
					String downPkgName = url.replaceAll("download://", "");
					Constants.downloadAppByNotifi(
							IWebViewActivity.this, downPkgName, "webview_download");
				}
				return true;
			}
		});
		//统计
		statisticFromToolsBoxForDetail(getIntent(), this);
	}

	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
									String contentDisposition, String mimetype, long contentLength) {
			// This path skips DownloadManager and passes the URL to whatever activity handles it.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	private void download(String url){
		try{
			String name = getNameByUrl(url);
			String downPath = Constants.DOWNDIR+name;
			File apkFl = new File(downPath);
			// A file already at DOWNDIR plus the URL's last path segment is installed directly
			// instead of downloaded again.
			if(apkFl.exists()){
				PackageUtils.installAppAndRunAfterInstall(this, downPath);
			}else{
				mDownloadManager.addNewDownload(url, name, downPath,
						"fromWebView", null, true,
						DownloadManager.DLFromOrigin.BANNER, null);
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Text after the last '/', e.g. ".../pkg/app.apk?x=1" gives "app.apk?x=1"; a URL with no slash
	 * is returned whole, since lastIndexOf gives -1.
	 */
	public static String getNameByUrl(String url){
		return url.substring(url.lastIndexOf("/")+1, url.length());
	}
	@Override
	public void onClick(View v) {
		if (v == mBackBtn) {
			finish();
		}
	}
	
	public void statisticFromToolsBoxForDetail(Intent intent,Context context){
		try{
	    	// Logs the detail event only when the launching intent has isFromTools set to true.
	    	if(intent != null&&intent.getBooleanExtra("isFromTools", false)){
	    		String eventName = context.getPackageName()+"_notifcation_detail";
	    		UMPostUtils.INSTANCE.onEvent(this, eventName);
	    	}
	    	
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	}
}
