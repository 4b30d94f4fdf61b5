/*
 * Loads native ads from the GDT SDK for two ad positions and wraps each returned ad reference in a
 * GDT_NativeBean. Gift ads are gathered into nativeGDTDataRefApplyList, which the getter exposes.
 * Exit-splash ads go straight to the caller's callback and are never stored. Results reach the
 * caller only through LoadGDTCallBack, after loadAD is called.
 */
package api.flashlight_unicom

import android.content.Context

import api.bean.API_TX_NativeBean
import api.bean.GDT_NativeBean

import com.qq.e.ads.nativ.NativeAD
import com.qq.e.ads.nativ.NativeADDataRef
import com.qq.e.comm.util.AdError

class Gdt_flashlight : API_TX() {

    /**
     * Never returns null. Before any gift ads load, it hands back a new empty list that is not
     * kept, so adding to that list changes no state.
     */
    override fun getnativeGDTDataRefapplyList(): ArrayList<API_TX_NativeBean> {
        var list = nativeGDTDataRefApplyList
        if (list == null) {
            list = ArrayList<API_TX_NativeBean>()
        }
        return list
    }

    /**
     * The list is created only once, so ads from repeated calls pile up: two loads of 3 ads each
     * leave 6 beans.
     */
    override fun loadGiftApplyGDT(context: Context, count: Int, mCallback: LoadGDTCallBack) {
        val nativeAD: NativeAD = NativeAD(context, APPID, NativePosID_GiftID, object : NativeAD.NativeAdListener {
            override fun onADLoaded(list: List<NativeADDataRef>?) {
                if (list != null && !list.isEmpty()) {
                    if (null == nativeGDTDataRefApplyList) {
                        nativeGDTDataRefApplyList = ArrayList<API_TX_NativeBean>()
                    }

                    for (nativeADDataRef in list) {
                        val dataRef: API_TX_NativeBean = GDT_NativeBean(nativeADDataRef)
                        nativeGDTDataRefApplyList!!.add(dataRef)
                    }
                }
                // Success is reported even when the SDK returns a null or empty list; the stored
                // list is then left as it was.
                mCallback.onGDTLoadSuccessed()
            }

            // No-fill and error both end in onGDTLoadFailed, so the caller cannot tell them apart.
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
        var mAD = NativeAD(mContext, APPID, NativePosID_ExitSplashID, object : NativeAD.NativeAdListener {
            // Each load builds a fresh list for onGDTLoadedList, and nothing is kept on the
            // instance.
            override fun onADLoaded(list: MutableList<NativeADDataRef>) {
                var api_Gdts = ArrayList<GDT_NativeBean>()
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
    companion object {
        var APPID = "YOUR_GDT_APP_ID"
        // 加载礼包引用
        var NativePosID_GiftID = "YOUR_NATIVE_POS_ID"
        var NativePosID_ExitSplashID = "YOUR_NATIVE_POS_ID"
    }
    //    加载应用引用集合
    var nativeGDTDataRefApplyList: ArrayList<API_TX_NativeBean>? = null

}
