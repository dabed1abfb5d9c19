package com.solsarix.app;

import com.solsarix.app.Utils.MyVolley;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.io.IOException;

import example.appbackend.ContactSyncServer;
import example.fcm.PushServer;

/**
 * The setting that points the hosts the code names at this machine: one contact-sync server for
 * the test run, answering from the running test's Firestore stand-in, and one push server.
 */
public class LocalBackend implements TestEnvironmentLifecyclePlugin {

    private static ContactSyncServer contactSync;
    private static PushServer push;

    /** The FCM send endpoint's stand-in, with the messages sent to it. */
    public static PushServer push() {
        return push;
    }

    @Override
    public void onSetupApplicationState() {
        try {
            if (contactSync == null) contactSync = ContactSyncServer.start();
            if (push == null) push = PushServer.start();
            push.clear();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // ContactActivity's host and FriendsFragment's: the same contact-sync service
        MyVolley.setUrlRewriter(url -> url.replace("https://app-backend.example", contactSync.url())
                .replace("https://sync.example", contactSync.url())
                .replace("https://fcm.googleapis.com", push.url()));
    }
}
