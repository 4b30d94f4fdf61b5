/*
 * Requests native ads from the GDT SDK and stores each result, wrapped as GDT_NativeBean, in one
 * list that keeps growing. loadWordGDT starts a request, the listener appends the results and
 * signals the callback, and getnativeGDTDataRefapplyList then returns the stored list.
 */
package api.weather

import android.content.Context
import api.bean.API_GDT_NativeBean
import api.bean.GDT_NativeBean
import com.qq.e.ads.nativ.NativeAD
import com.qq.e.ads.nativ.NativeADDataRef
import com.qq.e.comm.util.AdError

class Gdt_weather : API_Gdt() {

    var nativeGDTDataRefApplyList: ArrayList<API_GDT_NativeBean>? = null


    override fun getnativeGDTDataRefapplyList(): ArrayList<API_GDT_NativeBean> {
        // Before the first successful load this returns a new empty list, so adding to it does not
        // change the stored field.
        return if (nativeGDTDataRefApplyList == null) ArrayList() else nativeGDTDataRefApplyList!!
    }

    companion object {
        val APPID = "YOUR_GDT_APP_ID"

        val NativePosID_WORD = "YOUR_GDT_NATIVE_POS_ID"

    }

    override fun loadWordGDT(context: Context, count: Int, callBack: LoadGDTCallBack) {

        val adListener = object : NativeAD.NativeAdListener {

            override fun onADLoaded(list: List<NativeADDataRef>?) {
                // A null or empty result returns without calling the callback, so the caller gets
                // no success signal.
                if (list == null || list.isEmpty()) return

                // The list is created on first use and never cleared here, so results from
                // repeated calls add up.
                if (nativeGDTDataRefApplyList == null) {
                    nativeGDTDataRefApplyList = ArrayList()
                }
                for (ref in list) {
                    val nativeADBean = GDT_NativeBean(ref)
                    nativeGDTDataRefApplyList?.add(nativeADBean)
                }
                callBack.onGDTLoadSuccessed()
            }

            override fun onNoAD(adError: AdError?) {

            }

            override fun onADStatusChanged(nativeADDataRef: NativeADDataRef) {

            }

            override fun onADError(nativeADDataRef: NativeADDataRef?, adError: AdError?) {

            }


        }
        val nativeAD = NativeAD(context, APPID, NativePosID_WORD, adListener)
        // count goes to the SDK as the number of ads to request.
        nativeAD.loadAD(count)

    }
}
