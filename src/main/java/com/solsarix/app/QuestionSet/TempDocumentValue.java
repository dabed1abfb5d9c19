/*
 * Holds one Firestore DocumentSnapshot in a static field so any code in the process can set it and
 * read it back; each set replaces the previous value.
 */
package com.solsarix.app.QuestionSet;

import com.google.firebase.firestore.DocumentSnapshot;

public class TempDocumentValue {

    public static DocumentSnapshot documentSnapshot;

    public static DocumentSnapshot getDocumentSnapshot() {
        return documentSnapshot;
    }

    public static void setDocumentSnapshot(DocumentSnapshot documentSnapshot) {
        TempDocumentValue.documentSnapshot = documentSnapshot;
    }
}
