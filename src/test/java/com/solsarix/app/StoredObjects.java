package com.solsarix.app;

import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The Storage stand-in's file behind one of its download URLs (https://firebasestorage.googleapis.com/v0/b/{bucket}/o/{path}). */
public final class StoredObjects {

    private StoredObjects() {
    }

    public static File file(String downloadUrl) {
        return new File(new File(RuntimeEnvironment.getApplication().getFilesDir(), "firebase-storage"), Uri.parse(downloadUrl).getLastPathSegment());
    }
}
