/*
 * Tests the app's Application subclass. It must be the instance returned by getInstance, and
 * FirebaseApp must start with that context and the project id "solsarix-local", with nobody signed
 * in. clearApplicationData is then expected to sign the user out, clear the "login" preferences,
 * and remove files under the files directory.
 */
package com.solsarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void startsFirebaseFromTheAppsResources() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        assertSame(app, Application.getInstance());
        FirebaseApp firebase = FirebaseApp.getInstance();
        assertSame(app, firebase.getApplicationContext());
        assertEquals("solsarix-local", firebase.getOptions().getProjectId());
        // The message is shown if a user is already signed in when the app starts.
        assertNull("nobody has signed in yet", FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void clearApplicationDataSignsOutAndLeavesNoData() throws Exception {
        Application app = Application.getInstance();
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ann@example.com", "secret1");
        SharedPreferences login = app.getSharedPreferences("login", Context.MODE_PRIVATE);
        login.edit().putString("userid", FirebaseAuth.getInstance().getUid()).commit();
        File draft = new File(app.getFilesDir(), "drafts/one.png");
        // The file sits inside a subfolder, so the final check also covers nested folders; mkdirs
        // must succeed, which requires that the folder did not exist yet.
        assertTrue(draft.getParentFile().mkdirs());
        new FileOutputStream(draft).close();

        app.clearApplicationData();

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Reads from the preferences object obtained before the clear, so it checks the same store
        // the app uses.
        assertFalse(login.contains("userid"));
        assertFalse(draft.exists());
    }
}
