package com.solsarix.app.Utils;

/**
 * An adapter whose rows can be dragged to a new place.
 */
public interface ItemTouchHelperAdapter {
    void onItemMove(int fromPosition, int toPosition);
}
