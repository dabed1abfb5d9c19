// Stand-in for the video trimmer widget's OnTrimVideoListener (not in the first commit): reports a trim's start, result, cancellation or error.
package com.solsarix.app.videoTrimmer.interfaces;

import android.net.Uri;

public interface OnTrimVideoListener {

    void onTrimStarted();

    void getResult(Uri uri, Uri passedUri);

    void cancelAction();

    void onError(String message);
}
