/*
 * Covers two SettingsActivity flows. Logout must empty the login preferences, sign out of
 * Firebase, start LoginActivity and finish the settings page. Contact sync is tapped without
 * contacts access, so it must first open ContactsPermissionPage; on return, with the permission
 * granted, it starts ContactActivity flagged nonStartUp. The test then polls until the contactsync
 * preference flips and checks that the matching contact's user was written under
 * followers/me/followed.
 */
package com.solsarix.app.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.ContactsContract;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.PrivacyPage.ContactsPermissionPage;
import com.solsarix.app.R;
import com.solsarix.app.WorkManager.ContactSyncListenableWorkerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void logoutForgetsTheUserAndReturnsToSignIn() {
        // Starting from a signed-in state gives the null check after logout something to prove.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("asha@example.com", "x");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SharedPreferences login = settings.getSharedPreferences("login", 0);
        // The preferences are written after setup, so it is the logout click, not startup, that
        // has to clear them.
        login.edit().putString("userid", "me").putString("fullname", "Asha").commit();

        settings.findViewById(R.id.logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(login.getAll().isEmpty());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void contactsRefusedAtSignUpSyncOnceAccessIsAllowed() throws Exception {
        // Registers the test's contacts provider under ContactsContract.AUTHORITY so contact
        // queries made during the sync reach it.
        Robolectric.setupContentProvider(ContactSyncListenableWorkerTest.Contacts.class, ContactsContract.AUTHORITY);
        Map<String, Object> ravi = new HashMap<>();
        ravi.put("name", "Ravi");
        // Ravi's phone_no is the value a device contact has to match for him to be followed; his
        // name is what the followed document must carry at the end.
        ravi.put("phone_no", "+919876543210");
        FirebaseFirestore.getInstance().collection("users").document("ravi").set(ravi);
        SharedPreferences login = RuntimeEnvironment.getApplication().getSharedPreferences("login", 0);
        login.edit().putString("userid", "me").putString("fullname", "Asha").putString("phone", "+919000000001").commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        settings.findViewById(R.id.sync_contacts).performClick();
        Intent ask = shadowOf(settings).getNextStartedActivity();
        assertEquals(ContactsPermissionPage.class.getName(), ask.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The permission is granted before the result arrives and the result code is
        // RESULT_CANCELED, yet the sync page must still open, so the next step hinges on the
        // permission state rather than the result code.
        shadowOf(settings).receiveResult(ask, Activity.RESULT_CANCELED, null);
        Intent sync = shadowOf(settings).getNextStartedActivity();
        assertEquals(ContactActivity.class.getName(), sync.getComponent().getClassName());
        // nonStartUp marks a sync started from settings rather than from sign-up.
        assertEquals("nonStartUp", sync.getStringExtra("INTENT_FROM"));

        Robolectric.buildActivity(ContactActivity.class, sync).setup();
        // Polls for up to 30 seconds, draining the main looper and sleeping 20 ms each round,
        // until the contactsync flag is true; if the deadline passes, the loop just ends and the
        // follow check below fails.
        for (long end = System.currentTimeMillis() + 30000; !login.getBoolean("contactsync", false) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        DocumentSnapshot[] followed = new DocumentSnapshot[1];
        // The path reads as followers, then the current user me, then the followed subcollection,
        // then ravi's id.
        FirebaseFirestore.getInstance().document("followers/me/followed/ravi").get().addOnSuccessListener(d -> followed[0] = d);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ravi", followed[0].getString("name"));
    }
}
