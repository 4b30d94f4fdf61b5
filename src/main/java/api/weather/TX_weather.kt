/*
 * Requests count native ads and passes them, wrapped as GDT_NativeBean, to a LoadGDTCallBack. Each
 * loadGDT makes and starts its own NativeAD, with its own listener for that callBack. A success
 * stores the list in the field and reports it. No ad and an ad error both end in the same failure
 * callback, and status changes are ignored.
 */
package api.weather

import android.content.Context
import api.bean.API_TX_NativeBean
import api.bean.GDT_NativeBean
import com.qq.e.ads.nativ.NativeAD
import com.qq.e.ads.nativ.NativeADDataRef
import com.qq.e.comm.util.AdError

class TX_weather : Weather_API_TX() {

    /** The ads of the last load; each success passes only those. */
    var nativeGDTDataRefApplyList: ArrayList<API_TX_NativeBean>? = null

    override fun loadGDT(
        context: Context,
        count: Int,
        appIdGDT: String,
        posIdGDT: String,
        callBack: LoadGDTCallBack
    ) {
        // A new NativeAD is made on every call and not kept, so overlapping loads each report only
        // to their own callBack.
        NativeAD(
            context, appIdGDT, posIdGDT,
            object : NativeAD.NativeAdListener {
                override fun onADLoaded(list: List<NativeADDataRef>?) {
                    list?.apply {
                        // An empty list sends no callback and leaves the field as it was.
                        if (this.isEmpty())
                            return
                        // A new list replaces the old one, so a list already passed to a callBack
                        // is never changed by a later load.
                        nativeGDTDataRefApplyList = ArrayList()
                        for (ref in this) {
                            val data = GDT_NativeBean(ref)
                            nativeGDTDataRefApplyList!!.add(data)
                        }
                        callBack.onGDTLoadSuccessed(nativeGDTDataRefApplyList as ArrayList<API_TX_NativeBean>)
                    }
                }

                override fun onADStatusChanged(nativeADDataRef: NativeADDataRef) {
                }

                override fun onNoAD(adError: AdError?) {
                    // No ad and an ad error both map to this call with no arguments, so the caller
                    // cannot tell them apart.
                    callBack.onGDTLoadFailed()
                }

                override fun onADError(nativeADDataRef: NativeADDataRef?, adError: AdError?) {
                    callBack.onGDTLoadFailed()
                }
            }
        ).loadAD(count)
    }

}
