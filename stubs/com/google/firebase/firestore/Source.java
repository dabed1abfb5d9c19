// Stand-in for Firestore's Source (FirebaseUI passes DEFAULT; every source reads the one local store).
package com.google.firebase.firestore;

public enum Source {
    DEFAULT,
    SERVER,
    CACHE
}
