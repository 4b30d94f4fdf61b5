/*
 * Requests native ads from the ad SDK's NativeAD class for three ad slots, Clean, Gift and
 * ExitSplash, all under one app ID. Each loader builds a NativeAD with a listener and then calls
 * loadAD(count). Clean and Gift results are wrapped in GDT_NativeBean and stored in fields that
 * the two getters return. ExitSplash results go straight to onGDTLoadedList. In every loader,
 * onNoAD and onADError are both reported as onGDTLoadFailed.
 */
package api.flashlight

import android.content.Context

import api.bean.API_TX_NativeBean
import api.bean.GDT_NativeBean

import com.qq.e.ads.nativ.NativeAD
import com.qq.e.ads.nativ.NativeADDataRef
import com.qq.e.comm.util.AdError

/**
 * 使用广点通实现 api接口
 * 使用固定的广点通APPID与Native广告位
 * */
class Gdt_flashlight: API_TX(){

    /**
     * Every NativeAD constructor here takes APPID, and each slot adds its own position ID.
     */
    companion object {//Flashlight项目的APPID

        val APPID: String = "YOUR_GDT_APP_ID"
        val NativePosID_GiftID:String = "YOUR_GDT_GIFT_POS_ID"
        val NativePosID_ExitSplashID:String = "YOUR_GDT_EXIT_SPLASH_POS_ID"
        val NativePosID_CleanID:String = "YOUR_GDT_CLEAN_POS_ID"
        }
    /**
     * This stays null until the first non-empty Gift load; after that, each load appends to it.
     */
    var nativeGDTDataRefApplyList: ArrayList<API_TX_NativeBean>? = null    //Gift数据源
    var nativeGDTDataCleanApplyList: ArrayList<API_TX_NativeBean>? = null  //Clean页面的数据源
    /**
     * While the field is null, the Elvis operator returns a new empty list that is not stored, so
     * adding to it never changes the field.
     */
    override fun getnativeGDTDataRefapplyList() = nativeGDTDataRefApplyList?: ArrayList()

    override fun getnativeCleanRefapplyList() = nativeGDTDataCleanApplyList?: ArrayList()

    /**
     * 加载 Clean的广告
     * */
    override fun loadCleanApply(mContext: Context, count:Int, mCallback: LoadCallBack){
            var mAD = NativeAD(mContext, APPID, NativePosID_CleanID, object :NativeAD.NativeAdListener{
                override fun onADStatusChanged(nativeADDataRef : NativeADDataRef){}

                override fun onADLoaded(list: MutableList<out NativeADDataRef>?) {
                    // A null or empty result still triggers onGDTLoadSuccessed and leaves the
                    // previous Clean list untouched.
                    if(list!=null&&!list.isEmpty()){
                        if(nativeGDTDataCleanApplyList==null){
                            nativeGDTDataCleanApplyList=ArrayList()
                        }else{
                            // Clearing before refilling means the Clean list holds only the latest
                            // batch: loading 3 ads and then 2 leaves 2.
                            nativeGDTDataCleanApplyList!!.clear()
                        }
                        for (nativeADDataRef in list) {
                            var API_TX_NativeBean = GDT_NativeBean(nativeADDataRef)
                            nativeGDTDataCleanApplyList!!.add(API_TX_NativeBean)
                        }
                    }
                    mCallback.onGDTLoadSuccessed()
                }

                // The AdError detail is dropped, so callers cannot tell a no-fill result from an
                // error.
                override fun onNoAD(e: AdError?) { mCallback.onGDTLoadFailed() }

                override fun onADError(nativeADDataRef : NativeADDataRef?, e : AdError?) { mCallback.onGDTLoadFailed() }
            })
            // The count is passed to the SDK as the number of ads to request, and the outcome
            // comes back only through the listener.
            mAD.loadAD(count) //根据指定的个数进行加载
    }

    /**
     * 加载 Gift的广告
     * */
    override fun loadGiftApply(context : Context, count : Int, mCallback: LoadCallBack) {
        var mAD = NativeAD(context, APPID, NativePosID_GiftID, object :NativeAD.NativeAdListener{
            override fun onADStatusChanged(nativeADDataRef : NativeADDataRef) {}

            override fun onADLoaded(list: MutableList<out NativeADDataRef>?) {
                if(list!=null&&!list.isEmpty()){
                    // Nothing is cleared here, so loading 3 Gift ads and then 2 leaves 5 entries.
                    if(nativeGDTDataRefApplyList==null){
                        nativeGDTDataRefApplyList=ArrayList()
                    }
                    for (nativeADDataRef in list) {
                        var API_TX_NativeBean = GDT_NativeBean(nativeADDataRef)
                        nativeGDTDataRefApplyList!!.add(API_TX_NativeBean)
                    }
                }
                mCallback.onGDTLoadSuccessed()
            }

            override fun onNoAD(e: AdError?) { mCallback.onGDTLoadFailed()  }

            override fun onADError(nativeADDataRef : NativeADDataRef?, e : AdError?) { mCallback.onGDTLoadFailed() }
        })
        mAD.loadAD(count)
    }

    /**
     * 加载 ExitSplash的广告
     * */
    override fun loadExitSplash(mContext: Context, count:Int, callBack: LoadCallBack){
        var mAD = NativeAD(mContext, APPID, NativePosID_ExitSplashID, object :NativeAD.NativeAdListener{
            override fun onADStatusChanged(nativeADDataRef : NativeADDataRef) {}

            override fun onADLoaded(list: MutableList<out NativeADDataRef>) {
                // A fresh list is built on each call and nothing is kept on this object, so an
                // empty result reaches onGDTLoadedList as an empty list rather than as a failure.
                var list1 = java.util.ArrayList<API_TX_NativeBean>()
                for (nativeADDataRef in list) {
                    list1.add(GDT_NativeBean(nativeADDataRef))
                }
                callBack.onGDTLoadedList(list1)
            }

            override fun onNoAD(e: AdError?) { callBack.onGDTLoadFailed() }

            override fun onADError(nativeADDataRef : NativeADDataRef?, e : AdError?) { callBack.onGDTLoadFailed() }
        })
        mAD.loadAD(count)
    }

}
