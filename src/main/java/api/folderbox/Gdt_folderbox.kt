/*
 * Loads native ads from the GDT SDK for three ad positions, wrapping each ad reference in a
 * GDT_NativeBean. Gift ads are kept in nativeADDataRefApplyList and read back through the getter.
 * Exit-splash and recommendation ads go straight to their callbacks and are not stored. The
 * recommendation path reports through NativeGDTCallBack, which also hears about status changes and
 * keeps no-fill apart from errors.
 */
package api.folderbox

import android.content.Context

import api.bean.API_TX_NativeBean
import api.bean.GDT_NativeBean

import com.qq.e.ads.nativ.NativeAD
import com.qq.e.ads.nativ.NativeADDataRef
import com.qq.e.comm.util.AdError

class Gdt_folderbox : API_TX() {

    /**
     * Falls back to a new empty list that is not stored, so callers get a non-null list before the
     * first successful gift load.
     */
    override fun getnativeGDTDataRefapplyList(): ArrayList<API_TX_NativeBean> {
        var list = nativeADDataRefApplyList
        if (list == null) {
            list = ArrayList<API_TX_NativeBean>()
        }
        return list
    }

    override fun loadGiftApplyGDT(context: Context, count: Int, mCallback: LoadGDTCallBack) {
        val nativeAD = NativeAD(context, APPID, NativePosID_GiftID, object : NativeAD.NativeAdListener {
            override fun onADLoaded(list: List<NativeADDataRef>?) {
                // A null or empty result skips the replacement, so the previous ads survive and
                // success is still reported below.
                if (list != null && !list.isEmpty()) {
                    // Each load replaces the ads held before.
                    nativeADDataRefApplyList = ArrayList<API_TX_NativeBean>()

                    for (nativeADDataRef in list) {
                        val dataRef: API_TX_NativeBean = GDT_NativeBean(nativeADDataRef)
                        nativeADDataRefApplyList!!.add(dataRef)
                    }
                }
                mCallback.onGDTLoadSuccessed()
            }

            override fun onNoAD(adError: AdError?) {
                mCallback.onGDTLoadFailed()
            }

            override fun onADStatusChanged(nativeADDataRef: NativeADDataRef) {

            }

            override fun onADError(nativeADDataRef: NativeADDataRef?, adError: AdError?) {
                mCallback.onGDTLoadFailed()
            }

        })
        nativeAD.loadAD(count)
    }

    override fun loadExitSplashGDT(mContext: Context, count: Int, callBack: LoadGDTCallBack) {
        val mAD = NativeAD(mContext, APPID, NativePosID_ExitSplashID, object : NativeAD.NativeAdListener {
            // Wrapped ads are handed to onGDTLoadedList in a fresh list, and the instance keeps
            // none of them.
            override fun onADLoaded(list: MutableList<NativeADDataRef>) {
                val api_Gdts = ArrayList<GDT_NativeBean>()
                for (nativeADDataRef in list) {
                    api_Gdts.add(GDT_NativeBean(nativeADDataRef))
                }
                callBack.onGDTLoadedList(api_Gdts)
            }

            override fun onNoAD(adError: AdError?) {
                callBack.onGDTLoadFailed()
            }

            override fun onADStatusChanged(nativeADDataRef: NativeADDataRef) {

            }

            override fun onADError(nativeADDataRef: NativeADDataRef?, adError: AdError?) {
                callBack.onGDTLoadFailed()
            }

        })
        mAD.loadAD(count)
    }

    override fun loadTuijianGDT(context: Context, count: Int, callBack: NativeGDTCallBack ) {
        val mAD = NativeAD(context, APPID, NativePosID_TuiJian, object : NativeAD.NativeAdListener {
            override fun onADLoaded(list: MutableList<NativeADDataRef>) {
                val nadRef = ArrayList<GDT_NativeBean>()
                for (nativeADDataRef in list) {
                    nadRef.add(GDT_NativeBean(nativeADDataRef))
                }
                callBack.onGDTLoaded(nadRef)
            }

            // No-fill and error go to separate callbacks here, whereas the gift and exit-splash
            // loads report both as onGDTLoadFailed.
            override fun onNoAD(adError: AdError?) {
                callBack.onNoGDT()
            }

            override fun onADStatusChanged(nativeADDataRef: NativeADDataRef) {
                // Status changes are forwarded with the raw NativeADDataRef, not the wrapped bean.
                callBack.onGDTStatusChanged(nativeADDataRef)
            }

            override fun onADError(nativeADDataRef: NativeADDataRef?, adError: AdError?) {
                callBack.onGDTError()
            }

        })
        mAD.loadAD(count)

    }

    companion object {
        var APPID = "YOUR_GDT_APP_ID"

        //        礼包view的广点通 Id
        var NativePosID_GiftID = "YOUR_GIFT_POS_ID"

        //        退出界面的Id
        var NativePosID_ExitSplashID = "YOUR_EXIT_SPLASH_POS_ID"

        var NativePosID_TuiJian = "YOUR_TUIJIAN_POS_ID"

    }

    //    加载应用引用集合
    var nativeADDataRefApplyList: ArrayList<API_TX_NativeBean>? = null
}
