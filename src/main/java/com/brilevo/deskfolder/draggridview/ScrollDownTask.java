/*
 * Scrolls the grid down one row, the first visible child's height, over 300 ms. A run after the
 * drag ends, or on an empty grid, does nothing.
 */
package com.brilevo.deskfolder.draggridview;

/** While an item is dragged at the grid's edge, the grid scrolls one row down. */
final class ScrollDownTask implements Runnable {
    private final DragGridView grid;

    ScrollDownTask(DragGridView grid) {
        this.grid = grid;
    }

    @Override
    public void run() {
        if (grid.dragging && grid.getChildCount() > 0) {
            grid.smoothScrollBy(grid.getChildAt(0).getHeight(), 300);
        }
    }
}
