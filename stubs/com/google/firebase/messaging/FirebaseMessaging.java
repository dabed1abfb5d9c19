// Stand-in for Firebase Cloud Messaging (a push service, not rebuilt): subscribing to a topic succeeds at once; the registration token is made here.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final String token = UUID.randomUUID().toString().replace("-", "");

    private FirebaseMessaging() {
    }

    /** This app instance's registration token: made once, kept while the process lives. */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        return Tasks.forResult(null);
    }
}
