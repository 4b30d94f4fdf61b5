/*
 * Shows a splash ad in container, uses skipContainer as the skip control, counts down its text in
 * seconds, and forwards the SDK's events to a SplashListener. The SplashAD is built and started in
 * one step, and no reference to it is kept.
 */
package api.splash

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.ViewGroup
import android.widget.TextView
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError

class TX_Splash : Splash_API_TX() {

    /**
     * %d takes the rounded number of seconds left, after the skip label.
     */
    val SKIP_TEXT = "跳过 %d"
    override fun SplashTx(
        context: Context,
        container: ViewGroup?,
        skipContainer: TextView,
        mListener: SplashListener?,
        appId: String?,
        posId: String
    ) {
        // context must be an Activity; any other Context makes this cast throw.
        SplashAD(
            context as Activity?,
            container,
            skipContainer,
            appId,
            posId,
            object : SplashADListener {
                override fun onADDismissed() {
                    // mListener must be non-null by the time any event fires, or the !! throws.
                    mListener!!.onDismissed()
                }

                override fun onADPresent() {
                    mListener!!.onPresent()
                }

                override fun onNoAD(adError: AdError?) {
                    Log.e("TX", "NOAD:" + adError?.errorMsg)
                    // The text has the form "code:message", and a null adError gives "null:null".
                    mListener!!.onFailed(adError?.errorCode.toString() + ":" + adError?.errorMsg)
                }

                override fun onADClicked() {
                    mListener!!.onClick()
                }

                override fun onADTick(millisUntilFinished: Long) {
                    // The value rounds to the nearest second: 4600 ms gives 4.6 and shows 5, while
                    // 4400 ms shows 4.
                    skipContainer.text =
                        java.lang.String.format(SKIP_TEXT, Math.round(millisUntilFinished / 1000f))
                }

            }, 5000
        )
    }

}
