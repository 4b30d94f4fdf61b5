/*
 * Builds the intent that opens KWebvActivity, behind a private constructor and one shared
 * instance; @JvmStatic lets Java callers write Router_H5tbx.getInstance(). FLAG_ACTIVITY_NEW_TASK
 * is added so a context that is not an activity can start it.
 */
package api.h5tbx

import android.content.Context
import android.content.Intent
import com.dt.h5toolbox.KWebvActivity

/** The way into the H5 box from the app's other modules. */
class Router_H5tbx private constructor() {
    /** The intent that opens the box; [status] is its jumpType (0 inside the app, 1 from the notification). */
    fun getKWebviewActivity(context: Context, status: Int): Intent =
        Intent(context, KWebvActivity::class.java).putExtra("jumpType", status).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    companion object {
        private val router = Router_H5tbx()

        @JvmStatic
        fun getInstance() = router
    }
}
