/*
 * Callbacks from the wheel dialog: the vote count it stopped on, or a cancel.
 */
package com.solsarix.app.SpinWheel;

public interface OnWheelStopListener {
    void selectedVotes(int votes);

    void onCancelDialog();
}
