// Stand-in for Firebase Auth's signed-in user (see FirebaseAuth).
package com.google.firebase.auth;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final String uid;
    private String email;

    FirebaseUser(String uid, @Nullable String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    /** An email sign-in brings no profile photo. */
    @Nullable
    public Uri getPhotoUrl() {
        return null;
    }

    /** Adds the credential's sign-in to this user; an email credential gives a user without one its email. */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        if (email == null) email = credential.email;
        return Tasks.forResult(new AuthResult(this));
    }
}
