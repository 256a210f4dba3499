package com.fenvilia.FLSSync.tabs.training.physical.dragDrop;

/**
 * Implemented by adapters whose rows can be moved (or dismissed) through
 * SimpleItemTouchHelperCallback.
 */
public interface ItemTouchHelperAdapter {

    /**
     * Called each time a dragged row passes over another row. The adapter moves its data and
     * notifies the move.
     *
     * @param fromPosition The start position of the moved item.
     * @param toPosition   The resolved position of the moved item.
     */
    void onItemMove(int fromPosition, int toPosition);

    /**
     * Called when a row is swiped away.
     *
     * @param position The position of the dismissed item.
     */
    void onItemDismiss(int position);
}
