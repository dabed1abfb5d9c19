/*
 * Keeps a bitmap, a path string and a Firestore document in static fields, so one screen can store
 * them and another read them later in the same process.
 */
package com.solsarix.app.MemeModule.Utils;

import android.graphics.Bitmap;

import com.google.firebase.firestore.DocumentSnapshot;

public class image_temp {
    public static Bitmap PHOTO;
    public static String recordPath;
    public static DocumentSnapshot documentSnapshot;

    public static String getRecordPath() {
        return recordPath;
    }

    public static void setRecordPath(String recordPath) {
        image_temp.recordPath = recordPath;
    }

    public static Bitmap getPHOTO() {
        return PHOTO;
    }

    public static void setPHOTO(Bitmap PHOTO) {
        image_temp.PHOTO = PHOTO;
    }

    /**
     * There is no matching getter, so readers use the public field.
     */
    public static void setDoc(DocumentSnapshot documentSnapshot) {
        image_temp.documentSnapshot = documentSnapshot;
    }
}
