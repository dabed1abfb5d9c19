/*
 * Callback through which the transition list reports the item a user tapped.
 */
package com.solsarix.app.SlideShow;

public interface OnItemClickedListner {
    void onTransferSelect(TransferItem transferItem);

}
