/*
 * Launches the routing activity under Robolectric, either with a deep link in its data or with
 * none, and checks what it leaves behind in Firestore, the local contacts database, the next
 * started activity and WorkManager. Each test first writes the moderators document and the login
 * preferences with isFirstDevice set to true. It then builds the activity and drains the main
 * looper, so queued Task callbacks and posted work finish before the asserts run.
 */
package com.solsarix.app.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import androidx.work.WorkManager;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.Models.ContactModel;
import com.solsarix.app.NewUI.New_Ui_Activity;
import com.solsarix.app.database.PodsDBTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContestsCarouselActivityTest {

    /**
     * Reads one document synchronously: the success listener stores the snapshot in a one-element
     * array, because a lambda cannot assign a local variable, and draining the main looper runs
     * that listener. If the read has not succeeded once the looper is idle, the method returns
     * null.
     */
    private DocumentSnapshot doc(String path) {
        DocumentSnapshot[] doc = new DocumentSnapshot[1];
        FirebaseFirestore.getInstance().document(path).get().addOnSuccessListener(d -> doc[0] = d);
        shadowOf(Looper.getMainLooper()).idle();
        return doc[0];
    }

    @Test
    public void anInviteLinkOnTheFirstOpenCreditsTheReferralThenGoesHome() {
        // the moderators list the router reads
        FirebaseFirestore.getInstance().collection("Moderators").document("Users").set(Collections.singletonMap("Ids", Collections.emptyList()));
        // as sign-up leaves the login preferences
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("userid", "me")
                .putString("fullname", "Asha").putString("phone", "+919000000001").putBoolean("isFirstDevice", true).commit();
        // the link Meera's invite() shares, as LoginActivity hands it on
        String link = "https://links.example/?link=" + Uri.encode("https://invite.example/?invitecode=QX7P2&id=meera&name=Meera&userPhone=%2B447700900123");
        // The invite URL is nested, encoded, inside the outer link's link parameter, so the
        // activity has to decode the outer URI before it can read invitecode, id, name and
        // userPhone. The plus sign in the phone number is already percent-encoded inside, and
        // Uri.encode encodes it a second time.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContestsCarouselActivity.class).setData(Uri.parse(link));

        // setup() runs create, start, postCreate, resume and visible in that order; the idle that
        // follows lets the Firestore writes and the navigation queued during those steps complete.
        ContestsCarouselActivity router = Robolectric.buildActivity(ContestsCarouselActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The four reads check both directions of each link. The new user's invited_by and
        // followed entries carry the inviter's name from the link. The inviter's invited and
        // followed_by entries carry the name and phone taken from the login preferences.
        assertEquals("Meera", doc("Referrals/me/invited_by/meera").getString("name"));
        assertEquals("Asha", doc("Referrals/meera/invited/me").getString("name"));
        assertEquals("Meera", doc("followers/me/followed/meera").getString("name"));
        assertEquals("+919000000001", doc("followers/meera/followed_by/me").getString("phone"));
        // Index 0 holds the inviter only if the contacts table starts empty, which it does because
        // each Robolectric test gets a fresh application.
        List<ContactModel> contacts = PodsDBTools.getDatabase(router).feedDao().getAllContacts();
        assertEquals("meera", contacts.get(0).getUserId());
        // getNextStartedActivity returns null if nothing was started, so this line also fails when
        // the router starts no screen at all.
        assertEquals(New_Ui_Activity.class.getName(), shadowOf(router).getNextStartedActivity().getComponent().getClassName());
        assertTrue(router.isFinishing());
    }

    @Test
    public void aSharedPostLinkWithoutAnIdOnTheFirstOpenStillGoesHome() {
        FirebaseFirestore.getInstance().collection("Moderators").document("Users").set(Collections.singletonMap("Ids", Collections.emptyList()));
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("userid", "me")
                .putString("fullname", "Asha").putBoolean("isFirstDevice", true).commit();
        // This share link has a postid but no id parameter, and the test asserts only that the
        // home screen still opens.
        String link = "https://links.example/?link=" + Uri.encode("https://share.example/?postshare=postshare&postid=p1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContestsCarouselActivity.class).setData(Uri.parse(link));

        ContestsCarouselActivity router = Robolectric.buildActivity(ContestsCarouselActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(New_Ui_Activity.class.getName(), shadowOf(router).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactAccessGrantedOnTheFirstOpenSchedulesTheContactSync() throws Exception {
        FirebaseFirestore.getInstance().collection("Moderators").document("Users").set(Collections.singletonMap("Ids", Collections.emptyList()));
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("login", 0).edit().putString("userid", "me").putBoolean("isFirstDevice", true).commit();

        // Without intent data no link is routed, so on the first open the only expected effect is
        // a READ_CONTACTS request.
        ContestsCarouselActivity router = Robolectric.buildActivity(ContestsCarouselActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(router).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        // the user allows contact access in the system's dialog
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Robolectric shows no permission dialog, so the test grants the permission on the shadow
        // first and then calls the callback itself; the grant comes first so that a permission
        // check inside the callback sees it.
        router.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        // get() blocks on the ListenableFuture. Exactly one job tagged ContactSyncJob is expected,
        // so enqueuing it twice would fail the test.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosByTag("ContactSyncJob").get().size());
    }
}
