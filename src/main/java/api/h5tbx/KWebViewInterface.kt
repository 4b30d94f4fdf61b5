/*
 * Lets hosts drive the H5 box view without its concrete class: they set the settings click
 * listener, load it, offer the icon-creation dialog and release it through destory.
 */
package api.h5tbx

import android.view.View
import com.dt.h5toolbox.bean.CIconBean

/** The embeddable H5 box view, as its hosts drive it. */
interface KWebViewInterface {
    fun setSettingOnClickListener(listener: View.OnClickListener)
    fun load()
    fun alertCreateIconDialog(cIconBean: CIconBean)
    fun destory()
}
