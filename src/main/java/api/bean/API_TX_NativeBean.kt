/*
 * Declares what a native ad screen reads from an ad and the exposure and click reports it sends
 * back. The screens can then show any source's ad without depending on that SDK's types.
 */
package api.bean

import android.view.View

/** One native ad, as the app's ad screens show it. */
interface API_TX_NativeBean {
    fun getTitle(): String
    fun getDesc(): String
    fun getIconUrl(): String
    fun getImgUrl(): String
    fun isAPP(): Boolean
    fun onExposured(view: View)
    fun onClicked(view: View)
    fun getAPPStatus(): Int
    fun getProgress(): Int
    fun getDownloadCount(): Long
    fun getAPPScore(): Int
    fun getAPPPrice(): Double
}
