package com.solsarix.app.Drawing;

/**
 * Progress of a BlurVideo job, reported on the main thread.
 */
public interface OnBlurVideoListener {
    void onComplete();

    void onProgressListener(int progress);

    void onErrorListener(String error);
}
