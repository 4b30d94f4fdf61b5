/*
 * Serves both grids of FolderSettingActivity and the drag steps called on them. A long press calls
 * hide, exchange moves the hidden item as the finger passes cells, and removeItem or onDragOut act
 * on a drag out. restoreVisibility does not redraw, so onDragEnd or another notify must follow it.
 * Each folder change is written to FolderDataStore at once.
 */
package com.brilevo.deskfolder.draggridview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilevo.deskfolder.R;
import com.brilevo.deskfolder.bean.FolderItemBean;
import com.brilevo.deskfolder.folder.FolderSettingActivity;
import com.brilevo.deskfolder.manager.FolderDataStore;

import java.util.Collections;
import java.util.List;

/**
 * A grid of the folder editor. In the folder grid, items reorder by dragging and leave by being
 * dragged out (built-in ones stay); an app dragged out of the all-apps grid joins the folder.
 * Every change to the folder is stored.
 */
public class DragAdapter extends BaseAdapter {
    private final FolderSettingActivity activity;
    /**
     * True for the folder grid, false for the all-apps grid; it decides what may be removed and
     * whether a drag out adds an app.
     */
    private final boolean isFolder;
    private List<FolderItemBean> items;
    /**
     * -1 hides no cell; otherwise the cell at this position is drawn invisible while its image
     * floats.
     */
    private int hiddenPosition = -1;

    public DragAdapter(FolderSettingActivity activity, List<FolderItemBean> items, boolean isFolder) {
        this.activity = activity;
        this.items = items;
        this.isFolder = isFolder;
    }

    public void setData(List<FolderItemBean> items) {
        // Replaces the list without notifying; the caller must call notifyDataSetChanged to
        // redraw.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is recycled, so every property below is set on each call to clear the
        // previous item's state.
        View cell = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.folder_app_item, parent, false);
        FolderItemBean item = items.get(position);
        ImageView icon = cell.findViewById(R.id.app_icon);
        try {
            // An uninstalled package makes getApplicationIcon throw, and the default folder icon
            // is shown instead.
            icon.setImageDrawable(activity.getPackageManager().getApplicationIcon(item.packageName));
        } catch (Exception e) {
            icon.setImageResource(R.drawable.folder_icon);
        }
        ((TextView) cell.findViewById(R.id.app_name)).setText(item.name);
        // The progress label is always hidden in the editor.
        cell.findViewById(R.id.app_progress).setVisibility(View.GONE);
        cell.setVisibility(position == hiddenPosition ? View.INVISIBLE : View.VISIBLE);
        return cell;
    }

    /** The dragged item's cell is hidden while its image follows the finger. */
    void hide(int position) {
        hiddenPosition = position;
        notifyDataSetChanged();
    }

    public void exchange(int from, int to) {
        // Out-of-range positions, including -1, change nothing.
        if (from < 0 || to < 0 || from >= items.size() || to >= items.size()) {
            return;
        }
        Collections.swap(items, from, to);
        // The hidden cell follows the dragged item to its new place: dragging item 2 over 5 swaps
        // them and hides 5.
        hiddenPosition = to;
        notifyDataSetChanged();
        // Saved on every swap, so the order reached so far is kept even if the drag never
        // finishes.
        save();
    }

    public boolean isRemovable(int position) {
        // In the all-apps grid every valid position is removable; in the folder grid built-in
        // items are not.
        return position >= 0 && position < items.size() && !(isFolder && items.get(position).isBuiltIn);
    }

    /** An item dragged out of its grid: from the all-apps grid, the app joins the folder. */
    public void onDragOut(int position, float rawY, boolean removeEnabled) {
        // Drags out of the folder grid, and bad positions, do nothing here.
        if (isFolder || position < 0 || position >= items.size()) {
            return;
        }
        FolderItemBean app = items.get(position);
        // isAlreadyAdded keeps one entry per app, so dragging the same app out twice adds it once.
        if (!activity.isAlreadyAdded(app)) {
            // The folder grid is then found by id and refreshed, so the new app appears there at
            // once.
            activity.folderApps.add(app);
            ((BaseAdapter) ((DragGridView) activity.findViewById(R.id.folderapp_gridview)).getAdapter()).notifyDataSetChanged();
            save();
        }
    }

    public void removeItem(int position) {
        if (position >= 0 && position < items.size()) {
            items.remove(position);
        }
        // Reset and redrawn even when the position was out of range, so the hidden cell shows
        // again either way.
        hiddenPosition = -1;
        notifyDataSetChanged();
        save();
    }

    public void restoreVisibility() {
        // No redraw happens here; the cell stays invisible until onDragEnd or another change
        // notifies the grid.
        hiddenPosition = -1;
    }

    public void onDragEnd() {
        notifyDataSetChanged();
    }

    private void save() {
        // Stores activity.folderApps, whichever grid this adapter serves.
        FolderDataStore.save(activity.folderApps, "folderdata_v2");
    }
}
