/*
 * Robolectric tests of the sign-up step that follows Google sign-in. Each test signs in through
 * FirebaseAuth, opens the screen with a new user's extras, fills the name and password, and
 * presses proceed. One test checks the Firestore user document, the login preferences and the move
 * to the photo step. Another checks that bad input is refused with nothing written, and the last
 * checks that the saved FCM token receives reminders.
 */
package com.solsarix.app.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.R;
import com.solsarix.app.Utils.AlarmReceiverTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class After_Google_SignInTest {

    private String uid;

    /** Signed in, then handed on with the extras LoginActivity gives a new user. */
    private After_Google_SignIn open() {
        // The uid is kept in a field because user() and the reminder test look up the same user
        // afterwards.
        uid = FirebaseAuth.getInstance().signInWithEmailAndPassword("asha@example.com", "x").getResult().getUser().getUid();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), After_Google_SignIn.class)
                .putExtra("phone", "+919876543210").putExtra("number", "+919876543210")
                .putExtra("userid", uid).putExtra("userId", uid).putExtra("fcm", "token-1");
        return Robolectric.buildActivity(After_Google_SignIn.class, intent).setup().get();
    }

    private void fill(After_Google_SignIn activity, String name, String password) {
        ((EditText) activity.findViewById(R.id.name_sign_up)).setText(name);
        ((EditText) activity.findViewById(R.id.password_sign_up)).setText(password);
        activity.findViewById(R.id.proceed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DocumentSnapshot user() {
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand the snapshot back; idling the looper runs the success listener before the return.
        DocumentSnapshot[] doc = new DocumentSnapshot[1];
        FirebaseFirestore.getInstance().collection("users").document(uid).get().addOnSuccessListener(d -> doc[0] = d);
        shadowOf(Looper.getMainLooper()).idle();
        return doc[0];
    }

    @Test
    public void signUpWritesTheUserAndGoesOnToThePhotoStep() throws Exception {
        After_Google_SignIn activity = open();
        ((EditText) activity.findViewById(R.id.invitecode)).setText("AB12C");
        fill(activity, "asha", "secret12");

        DocumentSnapshot user = user();
        // The name typed in lower case is stored with its first letter capitalised.
        assertEquals("Asha", user.getString("name"));
        // The stored password is the SHA-1 digest of the plain text as 40 lowercase hex digits:
        // BigInteger(1, ...) keeps the value positive and %040x restores any leading zeros.
        String sha1 = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest("secret12".getBytes())));
        assertEquals(sha1, user.getString("password"));
        // The user's own invitation code is newly generated as five uppercase letters or digits,
        // while the code typed on the form goes into the preferences.
        assertTrue(user.getString("invitationCode").matches("[A-Z0-9]{5}"));
        assertEquals("+919876543210", user.getString("phone_no"));
        assertEquals("token-1", user.getString("fcm_token"));

        SharedPreferences login = activity.getSharedPreferences("login", 0);
        assertEquals(uid, login.getString("userid", null));
        assertEquals("AB12C", login.getString("invitecode", null));
        assertTrue(login.getBoolean("isFirstDevice", false));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(uid, next.getStringExtra("userId"));
    }

    @Test
    public void anEmptyNameOrABadPasswordIsRefused() {
        After_Google_SignIn activity = open();
        EditText password = activity.findViewById(R.id.password_sign_up);

        // Five characters fail the length rule, then eight digits fail the letter rule, then an
        // empty name is flagged.
        fill(activity, "asha", "abc12");
        assertEquals("Enter valid password", password.getError().toString());
        assertEquals("Too short,minimun 7 chars", ShadowToast.getTextOfLatestToast());
        fill(activity, "asha", "12345678");
        assertEquals("No alphabets present", ShadowToast.getTextOfLatestToast());
        fill(activity, "", "secret12");
        assertEquals("Please enter name", ((EditText) activity.findViewById(R.id.name_sign_up)).getError().toString());

        // None of the three attempts may write the user or move on.
        assertFalse(user().exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aReminderAssignedToTheNewUserReachesTheirToken() throws Exception {
        fill(open(), "asha", "secret12");

        // Fires a reminder for the new user through the AlarmReceiverTest helper; the push it
        // sends must be addressed to the token given at sign-up.
        AlarmReceiverTest.fireReminder(RuntimeEnvironment.getApplication(), uid, uid);

        assertEquals("token-1", AlarmReceiverTest.awaitPush().getString("to"));
    }
}
