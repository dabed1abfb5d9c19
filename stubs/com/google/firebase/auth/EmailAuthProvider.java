// Stand-in for Firebase Auth's email and password provider (see FirebaseAuth).
package com.google.firebase.auth;

public class EmailAuthProvider {

    private EmailAuthProvider() {
    }

    /** The password is not kept: the stand-in checks none. */
    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential(email);
    }
}
