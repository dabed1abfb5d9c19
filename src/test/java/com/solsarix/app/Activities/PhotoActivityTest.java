/*
 * Drives the photo picker end to end under Robolectric. It seeds a user document, writes a file to
 * the cache directory, clicks a button that must open a chooser, and fakes an OK result carrying
 * that file's URI. Once the main looper drains, the user document's user_photo value is resolved
 * through StoredObjects.file, and the bytes found there must equal the picked file's.
 */
package com.solsarix.app.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.StoredObjects;
import com.solsarix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {

    @Test
    public void aPickedPhotoBecomesTheUsersProfilePhoto() throws Exception {
        FirebaseFirestore.getInstance().collection("users").document("u1").set(Collections.singletonMap("name", "Asha"));
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
        // These exact bytes are what the final assertion compares, so the stored copy must match
        // them byte for byte.
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        Files.write(picked.toPath(), bytes);
        // as After_Google_SignIn hands on
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class).putExtra("userId", "u1");
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();

        photo.findViewById(R.id.choose_photo).performClick();
        Intent chooser = shadowOf(photo).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The result goes back against the same chooser intent the click started; RESULT_OK with
        // its data set to a file URI is the success case.
        shadowOf(photo).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(Looper.getMainLooper()).idle();

        // A one-element array lets the success listener hand the snapshot out of the lambda; it
        // stays null until the main looper is idled.
        DocumentSnapshot[] user = new DocumentSnapshot[1];
        FirebaseFirestore.getInstance().document("users/u1").get().addOnSuccessListener(d -> user[0] = d);
        shadowOf(Looper.getMainLooper()).idle();
        // The user_photo value is whatever the activity wrote after the picked result;
        // StoredObjects.file turns it into the file whose bytes are read back.
        File stored = StoredObjects.file(user[0].getString("user_photo"));
        assertArrayEquals(bytes, Files.readAllBytes(stored.toPath()));
    }
}
