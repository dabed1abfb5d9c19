/*
 * Declares one callback receiving a time, a maximum and a float scale.
 */
package com.solsarix.app.VideoModule.callback;

public interface OnProgressVideoListener {

    void updateProgress(int time, int max, float scale);

}
