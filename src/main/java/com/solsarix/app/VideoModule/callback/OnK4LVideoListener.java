/*
 * Declares one no-argument callback, onVideoPrepared, for implementers.
 */
package com.solsarix.app.VideoModule.callback;

public interface OnK4LVideoListener {

    void onVideoPrepared();
}
