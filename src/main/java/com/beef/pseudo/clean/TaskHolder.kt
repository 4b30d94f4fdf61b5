/*
 * Shows the scanned apps as clean-list rows. ScanRunnable hands each scan result to setItems, each
 * bind fills a Row's cached views, and a tap reaches TaskCallback through callback.
 */
package com.beef.pseudo.clean

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvero.onekeylockscreen.R
import com.welvero.onekeylockscreen.bean.CleanBean

/** The clean list: one row per scanned app; a tap hands the row's app to [callback]. */
class TaskHolder : RecyclerView.Adapter<TaskHolder.Row>() {
    var callback: TaskCallback? = null
    val items = ArrayList<CleanBean>()

    /**
     * Copies the apps into items, so later changes to the caller's list never reach the adapter;
     * an empty list clears every row.
     */
    fun setItems(apps: List<CleanBean>) {
        items.clear()
        items.addAll(apps)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Row(LayoutInflater.from(parent.context).inflate(R.layout.item_clean, parent, false))

    override fun onBindViewHolder(holder: Row, position: Int) {
        val bean = items[position]
        holder.icon.setImageDrawable(bean.icon)
        holder.name.text = bean.appName
        holder.state.setText(if (bean.isOpen) R.string.clean_running else R.string.clean_stopped)
        // Set on every bind, so a recycled row opens the app it now shows. callback is read at tap
        // time: one assigned after binding still works, and a null callback ignores the tap.
        holder.itemView.setOnClickListener { callback?.onTaskClick(bean) }
    }

    /**
     * Looks the row's views up once when it is created, not on every bind.
     */
    class Row(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.clean_icon)
        val name: TextView = view.findViewById(R.id.clean_name)
        val state: TextView = view.findViewById(R.id.clean_state)
    }
}
