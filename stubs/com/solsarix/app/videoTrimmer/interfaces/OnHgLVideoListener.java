// Stand-in for the video trimmer widget's OnHgLVideoListener (not in the first commit): told when the trimmer's video is ready.
package com.solsarix.app.videoTrimmer.interfaces;

public interface OnHgLVideoListener {

    void onVideoPrepared();
}
