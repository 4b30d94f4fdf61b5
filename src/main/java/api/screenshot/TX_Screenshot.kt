/*
 * Loads native ads and a banner through the com.qq.e ads SDK and passes the results to the
 * caller's callbacks. The native ad object and the banner view are each built on first use, kept
 * in fields and reused. Every later loadNative only asks for more ads, and every later loadBanner
 * returns the same view without a new request. bannerDestroy clears the banner, so the next
 * loadBanner builds and loads a fresh one with the new arguments.
 */
package api.screenshot

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import api.bean.API_TX_NativeBean
import api.bean.GDT_NativeBean
import com.qq.e.ads.banner.ADSize
import com.qq.e.ads.banner.AbstractBannerADListener
import com.qq.e.ads.banner.BannerView
import com.qq.e.ads.nativ.NativeAD
import com.qq.e.ads.nativ.NativeADDataRef
import com.qq.e.comm.util.AdError

class TX_Screenshot : Screenshot_API_TX() {

    /**
     * Built once on the first loadNative; its listener keeps the callBack, context and ids of that
     * first call for good.
     */
    private var native: NativeAD? = null
    private var banner: BannerView? = null

    override fun loadNative(
        context: Context,
        count: Int,
        appIdGDT: String?,
        posIdGDT: String?,
        callBack: LoadNativeCallBack?
    ) {
        // Because creation happens only when the field is null, later calls change only count;
        // their ids and callBack are not used.
        if (native == null) {
            // The application context is used, so the object kept in this field does not hold on
            // to a passed-in Activity.
            native = NativeAD(
                context.applicationContext,
                appIdGDT,
                posIdGDT,
                object : NativeAD.NativeAdListener {
                    override fun onADStatusChanged(nativeADDataRef: NativeADDataRef?) {
                        Log.i("TX", "NativeonADStatusChanged")
                        // A null ref produces no callback at all.
                        nativeADDataRef?.apply {
                            val nativeBean: API_TX_NativeBean = GDT_NativeBean(this)
                            callBack?.onNativeStatusChanged(nativeBean)
                        }
                    }

                    override fun onNoAD(adError: AdError?) {
                        Log.e("TX", "onNoNativeon")
                        callBack?.onNoNative()
                    }

                    override fun onADError(nativeADDataRef: NativeADDataRef?, adError: AdError?) {
                        Log.e("TX", "NativeonError")
                        // If adError is null, both the code and the message arrive as null, and
                        // the code's toString gives the text "null".
                        callBack?.onNativeError(adError?.errorCode.toString(), adError?.errorMsg)
                    }

                    override fun onADLoaded(list: MutableList<NativeADDataRef>?) {
                        Log.i("TX", "NativeonLoaded")
                        list?.apply {
                            // An empty list returns with no callback, so the caller hears neither
                            // success nor failure.
                            if (this.isEmpty())
                                return
                            val nativeList: ArrayList<API_TX_NativeBean> = ArrayList()
                            for (nativeadDataRef in this) {
                                val data: API_TX_NativeBean = GDT_NativeBean(nativeadDataRef)
                                nativeList.add(data)
                            }
                            callBack?.onNativeSuccessed(nativeList)
                        }
                    }
                })
        }

        // This runs on every call, the first included, and asks for count more ads from the same
        // object.
        native?.loadAD(count)
    }

    override fun loadBanner(
        activity: Activity?,
        appIdGDT: String?,
        posIdGDT: String?,
        callBack: LoadBannerCallBack?
    ): View {

        // Only the first call's activity, ids and callBack are used; later calls return this view
        // without another loadAD.
        if (banner == null) {
            banner = BannerView(activity, ADSize.BANNER, appIdGDT, posIdGDT)
            banner!!.setRefresh(0) //控制是否轮播,此处不轮播
            banner!!.setADListener(object : AbstractBannerADListener() {
                override fun onNoAD(adError: AdError) {
                    Log.e(
                        "TX", "BannerNoAD，eCode=" + adError.errorCode
                    )
                    // errorCode is an Int, so it is turned into a string to fit onNoBanner.
                    callBack?.onNoBanner(adError.errorCode.toString(), adError.errorMsg)
                }

                override fun onADReceiv() {
                    Log.i("TX", "onBannerReceiv")
                    callBack?.onBannerReceiv()
                }

                override fun onADExposure() {
                    super.onADExposure()
                    Log.i("TX", "onBannerExposure")
                    callBack?.onBannerExposure()
                }

                override fun onADClicked() {
                    super.onADClicked()
                    Log.i("TX", "onBannerClicked")
                    callBack?.onBannerClicked()
                }
            })
            /* 发起广告请求，收到广告数据后会展示数据   */
            banner!!.loadAD()
        }

        // The block above sets banner whenever it is null, so the cast holds on this path.
        return banner as BannerView
    }

    override fun bannerDestroy() {
        banner?.destroy()
        // Nulling after destroy lets the next loadBanner rebuild the view with that call's
        // arguments and listener.
        banner = null
    }

}
