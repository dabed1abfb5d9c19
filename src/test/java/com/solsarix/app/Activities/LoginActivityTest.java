/*
 * Drives sign-up and sign-in end to end under Robolectric against the Firestore and Auth instances
 * the app itself uses. A new user opened from an invite link goes through sign-up, photo,
 * interests, the contacts permission page and contact sync to the home router. A seeded known user
 * is refused with a wrong password and let in with the right one, then posts a portfolio picture
 * whose upload is polled for. Each step acts on a view and then drains the main looper so queued
 * callbacks land before the next assertion. Each following screen is built from the intent the
 * previous one started.
 */
package com.solsarix.app.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.work.WorkManager;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.NewUI.New_Ui_Activity;
import com.solsarix.app.NewUI.Profile.Profile_New;
import com.solsarix.app.NewUI.Profile.Profile_NewTest;
import com.solsarix.app.Preferences.Preferences;
import com.solsarix.app.PrivacyPage.ContactsPermissionPage;
import com.solsarix.app.R;
import com.solsarix.app.StoredObjects;
import com.solsarix.app.WorkManager.ContactSyncListenableWorkerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * One Firestore handle, used both to seed documents before the screens open and to read back
     * what they wrote.
     */
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    /**
     * Runs the tasks queued on the paused main looper. Firestore listeners and click-triggered
     * work only deliver once this runs, so callers use it after each action.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Casts without a check, so the id must name an EditText in the activity's layout or the test
     * fails with a ClassCastException.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Builds and resumes the login screen from the given intent (null for a plain start), fills
     * email, phone and password, and taps sign in. It idles before typing so start-up work has
     * finished, and after the click so the sign-in callbacks have run before the caller looks at
     * the result.
     */
    private LoginActivity signIn(Intent launch, String email, String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        idle();
        type(login, R.id.email_login, email);
        type(login, R.id.phone_login, phone);
        type(login, R.id.password_login, password);
        login.findViewById(R.id.sign_in).performClick();
        idle();
        return login;
    }

    /**
     * Reads one document synchronously by idling after the get. The one-element array carries the
     * snapshot out of the lambda, and it stays null if the read did not succeed during that idle.
     */
    private DocumentSnapshot doc(String path) {
        DocumentSnapshot[] doc = new DocumentSnapshot[1];
        db.document(path).get().addOnSuccessListener(d -> doc[0] = d);
        idle();
        return doc[0];
    }

    /**
     * Asserts that the last activity started from `from` has the expected class, then builds that
     * class from the same intent so the extras passed along the chain reach the next screen. If
     * nothing was started, this throws a NullPointerException rather than an assertion message.
     */
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void aNewUserSignsUpPassesOnboardingAndReachesHome() throws Exception {
        // Binds the test's contacts provider to the contacts authority, so the contact sync's
        // queries go to this provider.
        Robolectric.setupContentProvider(ContactSyncListenableWorkerTest.Contacts.class, android.provider.ContactsContract.AUTHORITY);
        // Seeds exactly five interests, i0 to i4. The chip loop further down checks children 0 to
        // 4, so the two counts must match or getChildAt returns null.
        for (int i = 0; i < 5; i++) {
            db.collection("Interests").document("i" + i).set(java.util.Collections.singletonMap("Name", "Interest " + i));
        }
        Map<String, Object> ravi = new HashMap<>();
        ravi.put("name", "Ravi");
        ravi.put("phone_no", "+919876543210");
        db.collection("users").document("ravi").set(ravi);
        Map<String, Object> inviter = new HashMap<>();
        inviter.put("name", "Meera");
        inviter.put("invitationCode", "QX7P2");
        db.collection("users").document("meera").set(inviter);
        db.collection("Moderators").document("Users").set(java.util.Collections.singletonMap("Ids", java.util.Collections.emptyList()));
        idle();

        // opened from Meera's invite link
        String link = "https://links.example/?link=" + Uri.encode("https://invite.example/?invitecode=QX7P2&id=meera&name=Meera&userPhone=%2B447700900123");
        // The inner URL is encoded into the outer link's parameter. Its invitecode QX7P2 and id
        // meera match the seeded inviter document, and the referral and follow assertions at the
        // end depend on that match.
        LoginActivity login = signIn(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), "asha@example.com", "09000000001", "secret12");
        // The email has no seeded account, so after sign-in the flow goes to the sign-up screen
        // instead of home.
        After_Google_SignIn signUp = next(login, After_Google_SignIn.class);
        type(signUp, R.id.name_sign_up, "asha");
        type(signUp, R.id.password_sign_up, "secret12");
        signUp.findViewById(R.id.proceed).performClick();
        idle();

        PhotoActivity photo = next(signUp, PhotoActivity.class);
        photo.findViewById(R.id.next).performClick();
        Preferences interests = next(photo, Preferences.class);
        idle();
        ChipGroup chips = interests.findViewById(R.id.chip_group);
        for (int i = 0; i < 5; i++) ((Chip) chips.getChildAt(i)).setChecked(true);
        interests.findViewById(R.id.next).performClick();
        idle();
        // Hands the photo screen a cancelled result for its Preferences request, as if the
        // interests screen had closed. The next assertion shows that this result is what moves the
        // flow on to the permission page.
        shadowOf(photo).receiveResult(new Intent(photo, Preferences.class), Activity.RESULT_CANCELED, null);

        assertEquals(ContactsPermissionPage.class.getName(), shadowOf(photo).getNextStartedActivity().getComponent().getClassName());
        // Contacts read is granted before the permission page reports back, so the photo screen
        // goes on to the contact screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        shadowOf(photo).receiveResult(new Intent(photo, ContactsPermissionPage.class), Activity.RESULT_CANCELED, null);
        ContactActivity contacts = next(photo, ContactActivity.class);
        SharedPreferences prefs = contacts.getSharedPreferences("login", 0);
        // Polls for up to 30 seconds, idling and sleeping 20 ms per pass, until the sync sets the
        // contactsync flag; idling alone does not wait for work off the main thread. On timeout
        // the loop just ends, and the assertions below report the failure.
        for (long end = System.currentTimeMillis() + 30000; !prefs.getBoolean("contactsync", false) && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(20);
        }

        String me = prefs.getString("userid", null);
        // Expects the sync to have written a follow of the seeded user whose phone is
        // +919876543210 under the new user's id, read back from prefs.
        assertEquals("Ravi", doc("followers/" + me + "/followed/ravi").getString("name"));

        ContestsCarouselActivity router = next(contacts, ContestsCarouselActivity.class);
        idle();
        assertEquals(New_Ui_Activity.class.getName(), shadowOf(router).getNextStartedActivity().getComponent().getClassName());
        // Exactly one job tagged ContactSyncJob may be enqueued; a second enqueue anywhere in the
        // flow makes this 2.
        assertEquals(1, WorkManager.getInstance(router).getWorkInfosByTag("ContactSyncJob").get().size());
        assertEquals("Meera", doc("Referrals/" + me + "/invited_by/meera").getString("name"));
        assertEquals("Asha", doc("Referrals/meera/invited/" + me).getString("name"));
        // the link's id: Asha and Meera follow each other, and Meera's referrals count Asha once
        assertEquals("Meera", doc("followers/" + me + "/followed/meera").getString("name"));
        assertEquals("Asha", doc("followers/meera/followed/" + me).getString("name"));
        com.google.android.gms.tasks.Task<com.google.firebase.firestore.QuerySnapshot> invited = db.collection("Referrals/meera/invited").get();
        idle();
        // Counting the inviter's invited collection catches a duplicate referral document, which
        // the single-document reads above would miss.
        assertEquals(1, invited.getResult().size());
    }

    /** Ravi's account, whose password is "secret12"; returns his uid. */
    private String knownUser() throws Exception {
        // Signs in only to learn the uid for this email, then signs out so every test starts at a
        // logged-out login screen.
        String uid = FirebaseAuth.getInstance().signInWithEmailAndPassword("ravi@example.com", "x").getResult().getUser().getUid();
        FirebaseAuth.getInstance().signOut();
        Map<String, Object> user = new HashMap<>();
        user.put("name", "Ravi");
        user.put("user_name", "Ravi42");
        user.put("phone_no", "+919876543210");
        // Stores the lowercase hex SHA-1 of secret12. %040x zero-pads to 40 digits because
        // BigInteger drops leading zero nibbles, so the stored string is always 40 characters
        // long.
        user.put("password", String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest("secret12".getBytes()))));
        db.collection("users").document(uid).set(user);
        idle();
        return uid;
    }

    @Test
    public void aKnownUserGoesHomeWithTheRightPasswordOnly() throws Exception {
        String uid = knownUser();

        // The password is one character off, so the field must carry the Wrong password error and
        // no activity may start.
        LoginActivity wrong = signIn(null, "ravi@example.com", "+919876543210", "secret13");
        assertEquals("Wrong password", ((EditText) wrong.findViewById(R.id.password_login)).getError().toString());
        assertNull(shadowOf(wrong).getNextStartedActivity());

        LoginActivity login = signIn(null, "ravi@example.com", "+919876543210", "secret12");
        assertEquals(ContestsCarouselActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences prefs = login.getSharedPreferences("login", 0);
        assertEquals(uid, prefs.getString("userid", null));
        assertEquals("Ravi", prefs.getString("fullname", null));
        assertEquals("+919876543210", prefs.getString("phone", null));
        // the token under both names the code reads
        assertNotNull(prefs.getString("fcm_token", null));
        // The token in prefs must equal the fcm field written to the user's document.
        assertEquals(prefs.getString("fcm_token", null), doc("users/" + uid).getString("fcm"));
    }

    /** Nothing but the app's own start runs WorkManager here: the shot's upload still runs. */
    @Test
    public void aKnownUserPostsAShotFromTheHomeAndItIsUploaded() throws Exception {
        // Both moderator documents exist with empty Ids lists before sign-in, so the home and
        // profile screens find them when they read them.
        db.document("Moderators/Users").set(java.util.Collections.singletonMap("Ids", java.util.Collections.emptyList()));
        db.document("Moderators/Admin").set(java.util.Collections.singletonMap("Ids", java.util.Collections.emptyList()));
        String uid = knownUser();
        // Granted up front because nothing in this flow answers a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ContestsCarouselActivity router = next(signIn(null, "ravi@example.com", "+919876543210", "secret12"), ContestsCarouselActivity.class);
        idle();
        New_Ui_Activity home = next(router, New_Ui_Activity.class);
        home.findViewById(R.id.canvas_free).performClick();
        Profile_New profile = next(home, Profile_New.class);
        idle();
        ((TabLayout) profile.findViewById(R.id.tablayout)).getTabAt(2).select();
        Profile_NewTest.addPortfolioPicture(profile, "Harbour");

        QuerySnapshot[] boards = new QuerySnapshot[1];
        // Re-queries the user's boards every 20 ms for up to 30 seconds until the first one has
        // uploadedImages, since the upload is WorkManager work. On timeout boards[0] may still be
        // null and the next line throws.
        for (long end = System.currentTimeMillis() + 30000; (boards[0] == null || boards[0].isEmpty() || !boards[0].getDocuments().get(0).contains("uploadedImages")) && System.currentTimeMillis() < end; ) {
            db.collection("board").whereEqualTo("ownerid", uid).get().addOnSuccessListener(q -> boards[0] = q);
            idle();
            Thread.sleep(20);
        }
        DocumentSnapshot board = boards[0].getDocuments().get(0);
        assertEquals("Harbour", board.getString("title"));
        // Maps the first uploaded image to its stored file. Its path must end in the board id
        // followed by images/Harbour.png, and its size must equal the local copy under the app's
        // files dir.
        File stored = StoredObjects.file(((List<String>) board.get("uploadedImages")).get(0));
        assertTrue(stored.getPath().endsWith(board.getId() + "/images/Harbour.png"));
        assertEquals(new File(profile.getFilesDir(), "images/Harbour.png").length(), stored.length());
    }
}
