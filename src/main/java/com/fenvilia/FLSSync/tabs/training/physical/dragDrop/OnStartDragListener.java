package com.fenvilia.FLSSync.tabs.training.physical.dragDrop;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Implemented by the screen that owns the ItemTouchHelper; adapters call it to start a drag by
 * hand, e.g. on a touch down.
 */
public interface OnStartDragListener {

    /**
     * Called when a view is requesting a start of a drag.
     *
     * @param viewHolder The holder of the view to drag.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
