/*
 * Hosts a web page inside an inflated layout with a back button and a settings button, and offers
 * users a desktop shortcut for the current page. The owner calls load() to configure the web view
 * and open the start page. When a page finishes loading and the bridge has left a pending icon
 * bean, the icon is downloaded and a dialog is shown after a delay. The flag stopDialog links that
 * delayed dialog to back navigation, so going back cancels it. destory() releases the web view,
 * and later calls then find it null.
 */
package com.dt.h5toolbox

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import api.h5tbx.KWebViewInterface
import com.zenvivel.umlibrary.UMPostUtils
import com.zenvivel.webview.x5.X5WebView
import com.dt.h5toolbox.bean.CIconBean
import com.dt.h5toolbox.global.SharedPre
import com.dt.h5toolbox.utils.Utils
import com.dt.h5toolbox.view.CreateIconDialog
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.BitmapCallback
import com.lzy.okgo.model.Response
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings

class KWebView(val mActivity: Activity) : LinearLayout(mActivity), KWebViewInterface {
    var mWebView: X5WebView? = null
    var mBackImgBtn: ImageButton? = null
    var mSettingImgBtn: ImageButton? = null
    var mInflater: LayoutInflater? = null
    /**
     * Cleared when a dialog is scheduled and set when the back button goes back, so it is read
     * when the delayed dialog is about to show.
     */
    var stopDialog = false
    init {
        // Must be set before initView(), which dereferences it with !!.
        mInflater = LayoutInflater.from(mActivity)
        initView()
    }

    fun initView(){
        // Inflated without a parent and then attached through addView below, so it is the only
        // child of this layout.
        val mainView = mInflater!!.inflate(R.layout.h5b_main_layout, null)
        mWebView = mainView.findViewById(R.id.x5webview)
        mBackImgBtn = mainView.findViewById(R.id.ibtn_back)
        mSettingImgBtn = mainView.findViewById(R.id.ibtn_setting)
        mBackImgBtn!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(mWebView!=null){
                    // The flag is only set when history exists, so a back tap on the first page
                    // leaves any pending dialog in place.
                    if(mWebView!!.canGoBack()){
                        mWebView!!.goBack()
                        stopDialog = true
                    }
                }
            }
        })
        addView(mainView)
    }

    override fun setSettingOnClickListener(listener: View.OnClickListener){
        if(mSettingImgBtn!=null){
            mSettingImgBtn!!.setOnClickListener(listener)
        }
    }
    /**
     * Nothing is loaded until this is called, because the constructor only inflates views.
     */
    override fun load() {
        initData()
        UMPostUtils.onEvent(mActivity, "newh5box_load")
    }

    override fun alertCreateIconDialog(cIconBean: CIconBean) {
        // Resetting here lets a back navigation made during the download or the 5000 ms wait
        // cancel this dialog.
        stopDialog = false
        val title = "建议在桌面创建快捷方式，方便以后浏览<font color='#fe653c'>${cIconBean.name}</font>"
        // A cached bitmap is used when present, so the network is only hit for an uncached icon.
        OkGo.get<Bitmap>(cIconBean.icon).cacheMode(CacheMode.IF_NONE_CACHE_REQUEST).execute(object : BitmapCallback(){
            override fun onSuccess(response: Response<Bitmap>?) {
                // The dialog appears 5000 ms after the icon arrives, and only if no back
                // navigation happened meanwhile and the activity is still open.
                Handler().postDelayed({
                    if(!stopDialog && !mActivity.isFinishing && !mActivity.isDestroyed){
                        analyDialogShow(cIconBean.url)
                        CreateIconDialog(mActivity, R.style.dialog, title, object : CreateIconDialog.OnCloseListener{
                            override fun onClick(dialog: Dialog, confirm: Boolean) {
                                if (confirm) {
                                    analyDialogCreate(cIconBean.url)
                                    // The bean id is stored once the user confirms.
                                    SharedPre.setCreateIconUrl(mActivity, cIconBean.id)
                                    // The body may be null, in which case a null bitmap is passed
                                    // on as the icon.
                                    Utils.sendShortcut(mActivity, cIconBean.name, cIconBean.url, response?.body())
                                    dialog.dismiss()
                                }
                            }
                        }).show()
                    }
                }, 5000)
            }
        })
    }

    /**
     * Reports the popup event with a single "url" entry.
     */
    fun analyDialogShow(url:String){
        val map = HashMap<String, String>()
        map.put("url", url)
        UMPostUtils.onEventMap(mActivity, "h5_popup", map)
    }

    fun analyDialogCreate(url:String) {
        val map = HashMap<String, String>()
        map.put("url", url)
        UMPostUtils.onEventMap(mActivity, "h5_popup_create", map)
    }

    /**
     * 页面加载
     */
    @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled")
    private fun initData() {
        try {
            if (mWebView != null) {
                // A new bridge is built on each load and exposed under KWebvActivity.JSNAME.
                val bridge = KWebvJSInterface(mActivity.applicationContext, mActivity)
                val callBack: X5WebView.WebViewCallBack = object : X5WebView.WebViewCallBack{
                    override fun onPageStarted(url: String?) {
                        // Keeps the bridge aware of the URL that is currently starting.
                        bridge.pageUrl = url
                    }

                    override fun onPageFinished() {
                        // The pending bean is static and is cleared after use, so each bean
                        // triggers at most one dialog.
                        if(KWebvJSInterface.cIconBean!=null){
                            alertCreateIconDialog(KWebvJSInterface.cIconBean!!)
                            KWebvJSInterface.cIconBean = null
                        }
                    }
                }
                mWebView!!.setWebViewClient(X5WebView.MyWebViewClient(callBack))
                mWebView!!.setWebChromeClient(WebChromeClient())
                mWebView!!.addJavascriptInterface(bridge, KWebvActivity.JSNAME)
                mWebView!!.settings.setCacheMode(WebSettings.LOAD_DEFAULT)
                mWebView!!.settings.setAppCacheMaxSize(1024L * 1024 * 30) // 设置缓冲大小，30M
                mWebView!!.settings.setAllowFileAccessFromFileURLs(false)
                mWebView!!.settings.setAllowUniversalAccessFromFileURLs(false)
                // Shared statically so other code can reach this web view.
                KWebvWebInterface.mWebView = mWebView
                mWebView!!.isFocusable = true
                mWebView!!.requestFocus()
                // Focus is requested again on press and release, and the listener returns false so
                // the web view still gets the touch.
                mWebView!!.setOnTouchListener { v, event ->
                    when (event.action) {
                        MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP -> {
                            if (!v.hasFocus()) {
                                v.requestFocus()
                            }
                        }
                    }
                    false
                }
                mWebView!!.loadUrl(KWebvActivity.BASE_PATH)
            }
        } catch (ex: Exception) {
            // Any setup failure is only printed, which leaves the page unloaded.
            ex.printStackTrace()
        }
    }

    override fun destory() {
        if (mWebView != null) {
            // After this, mWebView is null, so a later load() skips setup and the back button does
            // nothing.
            mWebView!!.destroy()
            mWebView = null
        }
    }
}
