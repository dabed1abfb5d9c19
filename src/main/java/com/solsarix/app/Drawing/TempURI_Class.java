package com.solsarix.app.Drawing;

import android.net.Uri;

/**
 * Keeps the Uri of the picture handed to the cropper.
 */
public class TempURI_Class {
    static Uri url;

    public static void setUrl(Uri uri) {
        url = uri;
    }
}
