/*
 * Adapts an SDK's NativeADDataRef to API_TX_NativeBean, so the ad screens read and report through
 * the app's own interface. Because the ref is a var, assigning a new one redirects every later
 * call to it.
 */
package api.bean

import android.view.View

import com.qq.e.ads.nativ.NativeADDataRef

/**
 * 广点通，经自定义后获得的SDK接口
 * */

class GDT_NativeBean(var nativeGDTDataRef: NativeADDataRef):API_TX_NativeBean {
    /**
     * Every member forwards to the wrapped GDT ref on each call. Nothing is cached, so values
     * follow that ref's current state.
     */
    override  fun getTitle(): String = nativeGDTDataRef.getTitle()
    override  fun getDesc(): String = nativeGDTDataRef.getDesc()
    override  fun getIconUrl(): String = nativeGDTDataRef.getIconUrl()
    override  fun getImgUrl(): String = nativeGDTDataRef.getImgUrl()
    override  fun isAPP(): Boolean = nativeGDTDataRef.isAPP()
    /**
     * Exposure and click reports go to the wrapped ref with the view given.
     */
    override  fun onExposured(view: View) = nativeGDTDataRef.onExposured(view)
    override  fun onClicked(view: View) = nativeGDTDataRef.onClicked(view)
    /**
     * Status, progress, download count, score and price pass through unchanged, so their meanings
     * and units are whatever the SDK reports.
     */
    override  fun getAPPStatus(): Int = nativeGDTDataRef.getAPPStatus()
    override  fun getProgress(): Int = nativeGDTDataRef.getProgress()
    override  fun getDownloadCount(): Long = nativeGDTDataRef.getDownloadCount()
    override  fun getAPPScore(): Int = nativeGDTDataRef.getAPPScore()
    override  fun getAPPPrice(): Double = nativeGDTDataRef.getAPPPrice()
}
