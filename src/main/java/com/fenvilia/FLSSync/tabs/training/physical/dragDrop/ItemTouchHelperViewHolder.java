package com.fenvilia.FLSSync.tabs.training.physical.dragDrop;

/**
 * Implemented by view holders that show when they are being dragged.
 */
public interface ItemTouchHelperViewHolder {

    /**
     * Called when the row is picked up for a drag.
     */
    void onItemSelected();

    /**
     * Called when the drag has ended and the row is released.
     */
    void onItemClear();
}
