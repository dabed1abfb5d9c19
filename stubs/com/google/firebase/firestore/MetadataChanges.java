// Stand-in for Firestore's MetadataChanges (FirebaseUI passes EXCLUDE; the store has no pending metadata).
package com.google.firebase.firestore;

public enum MetadataChanges {
    EXCLUDE,
    INCLUDE
}
