/*
 * Holds one Firestore document snapshot in a static field shared by every caller, so one piece of
 * code can set it and another read it; it reads null until set.
 */
package com.solsarix.app.TagModule.utilities;

import com.google.firebase.firestore.DocumentSnapshot;

public class DataSnapTemp {


    public static DocumentSnapshot documentSnapshot;

    public DataSnapTemp() {
    }

    public static DocumentSnapshot getDocumentSnapshot() {
        return documentSnapshot;
    }

    public static void setDocumentSnapshot(DocumentSnapshot documentSnapshot) {
        DataSnapTemp.documentSnapshot = documentSnapshot;
    }
}
