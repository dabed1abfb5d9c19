// Stand-in for Firebase Auth's credential type (see FirebaseAuth).
package com.google.firebase.auth;

public class AuthCredential {

    final String email;

    AuthCredential(String email) {
        this.email = email;
    }
}
