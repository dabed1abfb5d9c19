// Stand-in for Firestore's auth.User, used by the app only as a parameter type.
package com.google.firebase.firestore.auth;

public final class User {
}
