/*
 * Exercises the friends fragment against a fake address book, a local contact-sync server,
 * Firestore and the app's local database. The sync test seeds users whose phone numbers match
 * contacts and lets the fragment read the contacts and post them to the server through Volley,
 * with request URLs rewritten to that server. It then checks the follow documents written on both
 * sides and the contacts stored locally. Other tests check that leaving while the invite link is
 * built starts no activity, and that the follow button toggles between follow and unfollow. The
 * after-hook clears shared state so each test starts fresh.
 */
package com.solsarix.app.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.Models.ContactModel;
import com.solsarix.app.R;
import com.solsarix.app.Utils.MyVolley;
import com.solsarix.app.database.PodsDBTools;

import example.appbackend.ContactSyncServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FriendsFragmentTest {

    /** The phone's address book: three numbers, two of them the same contact written two ways. */
    public static class ContactsProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Uri, projection, selection and sort order are ignored, so every query returns these
            // same three rows with number, name and id columns.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID});
            // These two rows are Ravi's number written with a space and with a leading 0. The sync
            // test expects both to end up as the single contact +919876543210.
            cursor.addRow(new Object[]{"98765 43210", "Ravi", 1});
            cursor.addRow(new Object[]{"09876543210", "Ravi (work)", 2});
            cursor.addRow(new Object[]{"+447700900123", "Tom", 3});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Only the sync test starts a server, so it stays null in the others.
     */
    private ContactSyncServer server;

    @After
    public void stopServerAndCloseDatabase() throws Exception {
        // Clears the URL rewriter so later tests' requests are not sent to a stopped server.
        MyVolley.setUrlRewriter(null);
        if (server != null)
            server.stop();
        // The database is a process-wide singleton: the next test starts from an empty one.
        PodsDBTools.getDatabase(RuntimeEnvironment.getApplication()).close();
        // Setting the private static INSTANCE to null through reflection makes the next
        // getDatabase call build a fresh database.
        Field instance = PodsDBTools.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static Map<String, Object> document(String path) {
        Task<DocumentSnapshot> read = FirebaseFirestore.getInstance().document(path).get();
        shadowOf(Looper.getMainLooper()).idle();
        // The looper is drained so the read task completes first. getData returns null for a
        // document that does not exist, which the unfollow check relies on.
        return read.getResult().getData();
    }

    @Test
    public void syncSendsTheNormalisedNumbersAndFollowsTheRegisteredOnes() throws Exception {
        // Two of the contacts are users; the sync server on this machine stands in for the app's host.
        HashMap<String, Object> ravi = new HashMap<>();
        // Ravi's user record holds the +91 form of his contact number, while Tom's matches his
        // contact exactly.
        ravi.put("phone_no", "+919876543210");
        ravi.put("name", "Ravi K");
        FirebaseFirestore.getInstance().collection("users").document("u2").set(ravi);
        HashMap<String, Object> tom = new HashMap<>();
        tom.put("phone_no", "+447700900123");
        tom.put("name", "Tom B");
        FirebaseFirestore.getInstance().collection("users").document("u3").set(tom);
        shadowOf(Looper.getMainLooper()).idle();
        server = ContactSyncServer.start();
        // Request URLs keep their path; only the host part is replaced with the local server's
        // URL.
        MyVolley.setUrlRewriter(url -> url.replace("https://sync.example", server.url()));

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("userid", "u1").putString("fullname", "Asha").putString("phone", "+919999999999").commit();
        // Registering the provider under the contacts authority routes the fragment's contact
        // queries to it. Granting the permission means no request dialog is shown.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        FriendsFragment friends = new FriendsFragment();
        // commitNow creates the fragment's view synchronously, so its methods and views can be
        // used right away.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, friends).commitNow();

        friends.askContactPermission();
        // The request runs on Volley's threads; its answer comes back through the main looper.
        for (int i = 0; i < 500 && !host.getSharedPreferences("login", Context.MODE_PRIVATE).getBoolean("contactsync", false); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more drain runs any Firestore writes posted after the flag was set.
        shadowOf(Looper.getMainLooper()).idle();

        // Following is recorded on both sides. Under u1's followed list is Ravi's name and phone
        // from his user record; under u2's followed_by list are Asha's values from the login
        // preferences.
        Map<String, Object> followed = document("followers/u1/followed/u2");
        assertEquals("Ravi K", followed.get("name"));
        assertEquals("+919876543210", followed.get("phone"));
        Map<String, Object> followedBy = document("followers/u2/followed_by/u1");
        assertEquals("Asha", followedBy.get("name"));
        assertEquals("+919999999999", followedBy.get("phone"));
        assertEquals("Tom B", document("followers/u1/followed/u3").get("name"));
        // The two ways of writing Ravi's number are one contact.
        List<ContactModel> contacts = PodsDBTools.getDatabase(host).feedDao().getAllContacts();
        // Two stored contacts, Ravi once and Tom, both marked as followed.
        assertEquals(2, contacts.size());
        for (ContactModel contact : contacts)
            assertEquals("1", contact.getFollowedstatus());
    }

    @Test
    public void leavingWhileTheInviteLinkIsBuiltSharesNothing() {
        FirebaseFirestore.getInstance().collection("users").document("u1").set(Collections.singletonMap("invitationCode", "ASHA1"));
        shadowOf(Looper.getMainLooper()).idle();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("userid", "u1").putString("fullname", "Asha").putString("phone", "+919999999999").commit();
        FriendsFragment friends = new FriendsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, friends).commitNow();

        friends.getView().findViewById(R.id.invite).performClick();
        // the invite code has come back and the link is being built when the user leaves
        for (int i = 0; i < 50 && !"ASHA1".equals(ReflectionHelpers.getField(friends, "invitecode")); i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("ASHA1", ReflectionHelpers.getField(friends, "invitecode"));
        // The fragment is removed at that point; with nothing started afterwards, no share screen
        // was launched.
        host.getSupportFragmentManager().beginTransaction().remove(friends).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void followFollowsAFriendAndASecondTapUnfollows() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("userid", "u1").putString("fullname", "Asha").putString("phone", "+919999999999").commit();
        // A contact the sync found to be a user, not followed yet.
        ContactModel ravi = new ContactModel();
        ravi.setNumber("+919876543210");
        ravi.setName("Ravi");
        ravi.setUserId("u2");
        ravi.setProfile_pic("null");
        ravi.setFollowedstatus("0");
        PodsDBTools.getDatabase(host).feedDao().addContact(ravi);
        FriendsFragment friends = new FriendsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, friends).commitNow();
        RecyclerView list = friends.getView().findViewById(R.id.rv);
        // Laying out the list creates the first row, so its follow button can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        Button follow = list.getChildAt(0).findViewById(R.id.follow);

        // The first tap writes the followed document from the contact's name and number, relabels
        // the button and stores status "1" locally.
        follow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ravi", document("followers/u1/followed/u2").get("name"));
        assertEquals("+919876543210", document("followers/u1/followed/u2").get("phone"));
        assertEquals("Following", follow.getText().toString());
        assertEquals("1", PodsDBTools.getDatabase(host).feedDao().getAllContacts().get(0).getFollowedstatus());

        // The second tap deletes that document, restores the button's label and stores status "0".
        follow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(document("followers/u1/followed/u2"));
        assertEquals("FOLLOW", follow.getText().toString());
        assertEquals("0", PodsDBTools.getDatabase(host).feedDao().getAllContacts().get(0).getFollowedstatus());
    }
}
