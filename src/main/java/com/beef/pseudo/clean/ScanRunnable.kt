/*
 * Drives the clean screen's list. A single scan fills TaskHolder and the app count. The loading
 * pass reposts itself through the complete text's view queue until the shared counter reaches 100.
 * It reads and writes CleanActivity's views and fields directly, so it must run on the main
 * thread, where postDelayed puts the repeats.
 */
package com.beef.pseudo.clean

import android.view.View
import com.welvero.onekeylockscreen.clean.CleanActivity

/**
 * Mode 0 scans the running apps into the list and its count. Mode 1 is the loading pass: it
 * advances both progress bars every 40 ms and, once full, scans again, shows the list and lets
 * back close the screen.
 */
class ScanRunnable(private val activity: CleanActivity, private val mode: Int) : Runnable {
    override fun run() {
        if (mode == 0) {
            // cleaner must be assigned before any scan; the double bang throws if it is still
            // null.
            val apps = activity.cleaner!!.runningApps()
            activity.taskHolder.setItems(apps)
            activity.memoryCount.text = apps.size.toString()
            // The adapter is attached only on the first scan; later scans just replace the items,
            // which setItems already reports to the list.
            if (activity.mRecyclerView.adapter == null) activity.mRecyclerView.adapter = activity.taskHolder
            return
        }
        // Each pass adds 5, so from 0 it takes 20 passes, about 800 ms at 40 ms apart, to fill the
        // bars.
        activity.counter += 5
        activity.progressBar.progress = activity.counter
        activity.circularProgressBar.progress = activity.counter.toFloat()
        if (activity.counter < 100) {
            activity.mCompleteText.postDelayed(this, 40L)
            return
        }
        // Resetting to 0 lets a later loading pass start again from an empty bar.
        activity.counter = 0
        // Runs the scan inline rather than posting it, so the list already holds the apps when it
        // is made visible below.
        ScanRunnable(activity, 0).run()
        activity.mLoadingLayout.visibility = View.GONE
        activity.mRecyclerView.visibility = View.VISIBLE
        activity.mRecyclerView.scheduleLayoutAnimation()
        activity.canExit = true
    }
}
