/*
 * Declares four callbacks: start, a Uri result, cancellation and an error message.
 */
package com.solsarix.app.VideoModule.callback;

import android.net.Uri;

public interface OnTrimVideoListener {

    void onTrimStarted();

    void getResult(Uri uri);


    void cancelAction();

    void onError(String message);

}
