/*
 * Hosts a web view that opens the page named by the "h5Url" intent extra, with a toolbar of back,
 * forward, home and close buttons. Each URL the web view client is asked about goes through
 * stopLoadingUrl first. Phone, SMS, mail, market, alipays and weixin links are handed to other
 * apps and not loaded; other URLs are appended to mHistoryUrl and passed to the parent client. The
 * back key, the toolbar and the web clients share the isBackPressed, lastUrl and
 * clearHistoryOnLoad flags, so a later callback can tell what started the navigation. Toolbar taps
 * and an optional ad code are reported through UMPostUtils, and the static starters build the
 * launching intent.
 */
package api.global;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenvivel.umlibrary.UMPostUtils;
import com.zenvivel.utils.ComponentUtils;
import com.zenvivel.utils.LockSettings;
import com.zenvivel.webview.x5.R;
import com.zenvivel.webview.x5.X5WebView;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class X5WebViewActivity extends Activity implements View.OnClickListener {
    private X5WebView mWebView;
    private FrameLayout rl_root;
    ProgressBar mPageLoadingProgressBar;
    private ImageView iv_back;
    private ImageView iv_forward;
    private ImageView iv_home;
    private ImageView iv_close;
    private String h5Url;
    /**
     * URLs passed to the web view client in the order they arrive, with duplicates kept; only
     * index 0, the first URL seen, is ever read.
     */
    ArrayList<String> mHistoryUrl  = new ArrayList<>();
    /**
     * Last URL reached by a back-driven navigation; a second back navigation to the same URL
     * closes the activity.
     */
    String lastUrl;
    /**
     * Set by onBackPressed just before goBack and reset by the next shouldOverrideUrlLoading call,
     * which marks that call as back-driven.
     */
    boolean isBackPressed = false;
    /**
     * One-shot flag set by the home button and consumed by the next onPageFinished.
     */
    boolean clearHistoryOnLoad = false;

    /**
     * Event names sent to UMPostUtils.onEvent from the toolbar taps in onClick.
     */
    private static final String KEY_GO_BACK_WEBVIEW = "h_go_back_webview";
    private static final String KEY_GO_FORWARD_WEBVIEW = "h_go_forward_webview";
    private static final String KEY_HOME_WEBVIEW = "h_home_webview";
    private static final String KEY_CLOSE_WEBVIEW = "h_close_webview";

    /**
     * Application context set in initView, used for display metrics and analytics events.
     */
    private Context mContext;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, which looks up rl_root, the progress bar and the
        // buttons by id.
        setContentView(R.layout.newpage_listview_bk);
        X5WebView.setSmallWebViewEnabled(true);
        // initView creates mWebView, so it must run before any client or setting is attached.
        initView();
        mWebView.setWebViewClient(new X5WebView.MyWebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                boolean shouldOverride;
                // An intercepted scheme returns true, so the web view skips it and it never enters
                // mHistoryUrl.
                if (stopLoadingUrl(url)) {
                    shouldOverride = true;
                } else {

                    if (isBackPressed) {
                        isBackPressed = false;
                        // A back navigation that lands on the first recorded URL closes the
                        // activity. Example: the history is [A, B] and back is pressed on B; the
                        // client gets A, which equals mHistoryUrl.get(0), so finish() runs.
                        if (mHistoryUrl.size() > 0 && url.equals(mHistoryUrl.get(0))) {
                            finish();
                        }
                        if (TextUtils.equals(lastUrl, url)) {
                            finish();
                        }
                        lastUrl = url;
                    }
                    // The URL is recorded even when finish() ran above, and the parent client
                    // still decides the return value.
                    mHistoryUrl.add(url);
                    shouldOverride = super.shouldOverrideUrlLoading(webView, url);
                }
                return shouldOverride;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // The flag is reset before clearing, so later page loads keep their history.
                if (clearHistoryOnLoad) {
                    clearHistoryOnLoad = false;
                    webView.clearHistory();
                }
            }
        });
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onInvokeKeyboard() {
            }
        }, "Android");
        mWebView.setWebChromeClient(new X5WebView.MyWebChromeClient(mWebView) {

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // Progress runs from 0 to 100, matching setMax(100) in initView; the bar shows for
                // any value below 100 and hides at exactly 100.
                mPageLoadingProgressBar.setProgress(newProgress);
                if (newProgress != 100) {
                    mPageLoadingProgressBar.setVisibility(View.VISIBLE);
                } else {
                    mPageLoadingProgressBar.setVisibility(View.GONE);
                }
            }
        });
        WebSettings webSettings = mWebView.getSettings();
        // createInstance must come before getInstance, or there is no sync manager to return.
        CookieSyncManager.createInstance(getApplicationContext());
        CookieSyncManager.getInstance().sync();
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // 20 * 1024 * 1024 gives 20,971,520 bytes.
        webSettings.setAppCacheMaxSize((long) 20 * 1024 * 1024);
        // getDir creates these private directories if they do not exist.
        webSettings.setAppCachePath(getApplicationContext().getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSettings.setDatabasePath(getApplicationContext().getDir("databases", Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(getApplicationContext().getDir("geolocation", Context.MODE_PRIVATE).getPath());
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        Intent intent = getIntent();
        h5Url = intent.getStringExtra("h5Url");
        // If h5Url is missing or empty, nothing is loaded.
        loadHomePage();
        String adCode = intent.getStringExtra("adCode");
        // The h_webview event is sent only when a non-empty adCode was passed, as the
        // three-argument starters do.
        if (!TextUtils.isEmpty(adCode)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("adCode", adCode);
            UMPostUtils.INSTANCE.onEventMap(mContext,"h_webview", map);
        }

        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads go to LockSettings.startDownload with the URL rather than being
                // handled by the web view.
                LockSettings.startDownload(X5WebViewActivity.this, url);
            }
        });
    }

    /**
     * Shared by onCreate and the home button; with an empty h5Url the home button only sets
     * clearHistoryOnLoad.
     */
    private void loadHomePage() {
        if (!TextUtils.isEmpty(h5Url)) {
            mWebView.loadUrl(h5Url);
        }
    }

    private void initView() {
        mContext = getApplicationContext();
        rl_root = findViewById(R.id.rl_root);
        mWebView = new X5WebView(this);
        int screenHeight = 0;
        if (mContext != null) {
            WindowManager wm = (WindowManager) mContext.getSystemService(
                    Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            screenHeight = outMetrics.heightPixels;
        }
        // Turns 50 dp into pixels with rounding. Example: density 3.0 gives 150.5, cast to 150, so
        // a 1920-pixel display leaves a web view 1770 pixels high.
        int toolBarHeight = (int) (50 * (mContext.getResources()
                .getDisplayMetrics().density) + 0.5f);
        int webviewHeight = screenHeight - toolBarHeight;
        // Width fills the parent; height is the full display height minus the toolbar.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, webviewHeight);
        rl_root.addView(mWebView, params);
        mPageLoadingProgressBar = findViewById(R.id.progressBar1);
        mPageLoadingProgressBar.setMax(100);

        iv_back = findViewById(R.id.iv_back);
        iv_forward = findViewById(R.id.iv_forward);
        iv_home = findViewById(R.id.iv_home);
        iv_close = findViewById(R.id.iv_close);
        iv_back.setOnClickListener(this);
        iv_forward.setOnClickListener(this);
        iv_home.setOnClickListener(this);
        iv_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id; any id other than the four buttons does nothing.
        int id = view.getId();
        if (id == R.id.iv_back) {
            // Back and forward log their event only when the move actually happens.
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                UMPostUtils.INSTANCE.onEvent(mContext,KEY_GO_BACK_WEBVIEW);
            }
        } else if (id == R.id.iv_forward) {
            if (mWebView != null && mWebView.canGoForward()) {
                mWebView.goForward();
                UMPostUtils.INSTANCE.onEvent(mContext,KEY_GO_FORWARD_WEBVIEW);
            }
        } else if (id == R.id.iv_home) {
            if (mWebView != null) {
                // History is cleared once the home page has loaded, so back from it does not
                // return to earlier pages.
                clearHistoryOnLoad = true;
                loadHomePage();
                UMPostUtils.INSTANCE.onEvent(mContext,KEY_HOME_WEBVIEW);
            }
        } else if (id == R.id.iv_close) {
            // Close finishes the activity whatever web history remains.
            UMPostUtils.INSTANCE.onEvent(mContext,KEY_CLOSE_WEBVIEW);
            finish();
        }
    }

    /**
     * Returns true when the URL was handed to another app, or was an alipays or weixin link with
     * no app to take it, and false to let the web view load it. A URL with no ':' makes
     * substring(0, -1) throw, and the catch returns false.
     */
    public boolean stopLoadingUrl(String str) {
        try {
            Uri uri = Uri.parse(str);
            Map<String, String> map = new HashMap<String, String>();
            map.put("schema", str.substring(0, str.indexOf(":")));
            // Prefixes are tested in this order; wtai links also go to callPhone.
            if (str.startsWith("tel:") || str.startsWith("wtai:")) {
                callPhone(str);
                return true;
            } else if (str.startsWith("sms:")) {
                sendSMS(str);
                return true;
            } else if (str.startsWith("mailto:")) {
                openInOtherApp(str);
                return true;
            } else if (str.startsWith("market:")) {
                openInOtherApp(str);
                return true;
            } else if ("alipays".equals(uri.getScheme()) || "weixin".equals(uri.getScheme())) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    //未安装对应应用
                }
                return true;
            }

            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call.
     */
    private void callPhone(String str) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        if (str.startsWith("tel:")) {
            intent.setData(Uri.parse(str));
        } else if (str.startsWith("wtai:")) {
            intent.setData(Uri.parse("tel:"
                    + str.substring(str.indexOf(";") + 1)));
        }
        // A launch failure, such as no dialer being present, is swallowed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception ex) {
        }
    }

    /**
     * Example: "sms:123?body=hi" gives bodyIndex 7, address substring(4, 7) = "123" and body "hi";
     * 6 is the length of "?body=". Without "?body=", the address is everything after "sms:".
     */
    private void sendSMS(String str) {
        try {
            int bodyIndex = str.indexOf("?body=");
            String address = null;
            String smsbody = null;
            if (bodyIndex > 0) {
                smsbody = str.substring(bodyIndex + 6);
                System.out.println(smsbody);
                address = str.substring(4, bodyIndex);
            } else {
                address = str.substring(4);
            }
            Uri smsto = Uri.parse("smsto:"+address);
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsto);
            if (!TextUtils.isEmpty(smsbody)) {
                sendIntent.putExtra("sms_body", smsbody);
            }
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles mailto and market links.
     */
    private void openInOtherApp(String str) {
        try {
            // 检查是否有自带浏览器
            boolean hasBrowser = ComponentUtils.isActivityInstalled(
                    getApplicationContext(),
                    "com.android.browser.BrowserActivity", "com.android.browser");
            // When the stock browser activity is present, the intent targets it by class name;
            // otherwise the system picks a handler. Any launch failure is printed and swallowed.
            if (hasBrowser) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(str));
                intent.setClassName("com.android.browser",
                        "com.android.browser.BrowserActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(str));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page is reported under the simple class name, X5WebViewActivity.
        UMPostUtils.INSTANCE.onFragmentResume(this,getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMPostUtils.INSTANCE.onFragmentPause(this,getClass().getSimpleName());
    }

    /**
     * Needs an Activity, so no NEW_TASK flag is required.
     */
    public static void startX5WebViewActivity(Activity context, String h5Url) {
        Intent intent = new Intent(context, X5WebViewActivity.class);
        intent.putExtra("h5Url", h5Url);
        context.startActivity(intent);
    }

    /**
     * Accepts any Context and adds NEW_TASK, which Android requires when starting an activity from
     * a non-Activity context.
     */
    public static void startX5WebViewActivityTwo(Context context, String h5Url) {
        Intent intent = new Intent(context, X5WebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("h5Url", h5Url);
        context.startActivity(intent);
    }

    /**
     * Also passes adCode, which makes onCreate send the h_webview event.
     */
    public static void startX5WebViewActivity(Activity context, String h5Url, String adCode) {
        Intent intent = new Intent(context, X5WebViewActivity.class);
        intent.putExtra("h5Url", h5Url);
        intent.putExtra("adCode", adCode);
        context.startActivity(intent);
    }

    public static void startX5WebViewActivityTwo(Context context, String h5Url, String adCode) {
        Intent intent = new Intent(context, X5WebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("h5Url", h5Url);
        intent.putExtra("adCode", adCode);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // isBackPressed is set before goBack, so the client treats the next URL as back-driven;
        // with no web history, the default back handling finishes the activity.
        if (mWebView != null && mWebView.canGoBack()) {
            isBackPressed = true;
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // The web view is detached from rl_root before destroy is called.
            rl_root.removeAllViews();
            mWebView.destroy();
        }
    }
}
