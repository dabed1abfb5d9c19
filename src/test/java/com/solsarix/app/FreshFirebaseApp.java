package com.solsarix.app;

import com.google.firebase.FirebaseApp;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Each test starts the app anew, but Robolectric keeps static state between tests: forget the last
 * test's FirebaseApp, so that the Application initialises one for this test's context (and the
 * stand-ins kept per FirebaseApp start empty).
 */
public class FreshFirebaseApp implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        FirebaseApp.clearInstancesForTest();
    }
}
