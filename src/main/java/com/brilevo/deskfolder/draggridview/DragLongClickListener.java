/*
 * Starts a drag on a long press. The pressed cell is copied into a bitmap, and that image is added
 * as a window over the cell. The drag state is then handed to DragGridView through its dragView,
 * layoutParams, lastPosition and dragging fields, which the grid and the scroll tasks read.
 */
package com.brilevo.deskfolder.draggridview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

/** A long press starts dragging the item: its image follows the finger, its cell is hidden. */
final class DragLongClickListener implements AdapterView.OnItemLongClickListener {
    private final DragGridView grid;

    DragLongClickListener(DragGridView grid) {
        this.grid = grid;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // createBitmap rejects zero sizes, so a cell that has no size yet is not copied and the
        // drag view keeps its last image.
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            Bitmap image = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(image));
            grid.dragView.setImageBitmap(image);
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        WindowManager.LayoutParams params = grid.layoutParams;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.TOP | Gravity.START;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable or touchable, so touches pass through to the grid beneath, which keeps
        // receiving the finger's moves.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        // With TOP|START gravity these screen coordinates place the image over the cell it was
        // copied from.
        params.x = location[0];
        params.y = location[1];
        grid.windowManager.addView(grid.dragView, params);
        grid.dragView.setTag(1);
        ((DragAdapter) grid.getAdapter()).hide(position);
        grid.lastPosition = position;
        grid.dragging = true;
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
