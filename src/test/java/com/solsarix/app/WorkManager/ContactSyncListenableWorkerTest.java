/*
 * Runs the contact-sync worker end to end against a fake address book and a seeded users
 * collection, then checks what it stored locally and what it wrote to Firestore. The worker is
 * enqueued as periodic work. The test polls until the worker sets the contactsync flag in the
 * login preferences, idling the main looper meanwhile so callbacks posted there run. Afterwards it
 * reads the Room contacts table and two follow documents.
 */
package com.solsarix.app.WorkManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.Models.ContactModel;
import com.solsarix.app.database.PodsDBTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ContactSyncListenableWorkerTest {

    /** The phone's address book: name, number. */
    public static class Contacts extends ContentProvider {
        /**
         * The query below serves all four rows for any URI and selection; the test expects only
         * two of them to be stored.
         */
        static final String[][] ROWS = {{"Ravi", "98765 43210"}, {"Meera", "+14155550100"}, {"Me", "09000000001"}, {"SPAM", "+917777777777"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : ROWS) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Each requested column is filled from the row by name: the phone number, the
                    // display name, or 1 for any other column.
                    values[i] = projection[i].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? row[1]
                            : projection[i].equals(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME) ? row[0] : 1;
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }


    private DocumentSnapshot doc(String path) {
        // A one-element array holds the result because the lambda may only capture effectively
        // final locals; it stays null if the read had not succeeded by the end of the idle.
        DocumentSnapshot[] doc = new DocumentSnapshot[1];
        FirebaseFirestore.getInstance().document(path).get().addOnSuccessListener(d -> doc[0] = d);
        shadowOf(Looper.getMainLooper()).idle();
        return doc[0];
    }

    @Test
    public void theDailySyncStoresContactsAndFollowsTheUsersAmongThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registering under ContactsContract.AUTHORITY routes the worker's contact queries to
        // Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        SharedPreferences login = app.getSharedPreferences("login", Context.MODE_PRIVATE);
        // commit writes synchronously, so the worker sees the user's id, name and phone from its
        // first run.
        login.edit().putString("userid", "me").putString("fullname", "Asha").putString("phone", "+919000000001").commit();
        Map<String, Object> ravi = new HashMap<>();
        ravi.put("name", "Ravi");
        // This is the first address-book row's number in normalized form, so the test expects that
        // contact to be matched to the user document ravi.
        ravi.put("phone_no", "+919876543210");
        ravi.put("user_photo", "file:///ravi.jpg");
        FirebaseFirestore.getInstance().collection("users").document("ravi").set(ravi);
        shadowOf(Looper.getMainLooper()).idle();

        // as the start-up screens enqueue it
        WorkManager.getInstance(app).enqueue(new PeriodicWorkRequest.Builder(ContactSyncListenableWorker.class, 24, TimeUnit.HOURS)
                .addTag("ContactSyncJob").build());
        // The worker runs off the main thread; the loop gives it up to 30 s, idling the main
        // looper every 20 ms, and stops as soon as contactsync is true.
        for (long end = System.currentTimeMillis() + 30000; !login.getBoolean("contactsync", false) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertTrue(login.getBoolean("contactsync", false));
        List<ContactModel> contacts = PodsDBTools.getDatabase(app).feedDao().getAllContacts();
        assertEquals(2, contacts.size());
        for (ContactModel contact : contacts) {
            boolean user = contact.getNumber().equals("+919876543210");
            // A matched contact carries the user's id and followed status "1"; an unmatched one
            // keeps an empty id and a null status.
            assertEquals(user ? "ravi" : "", contact.getUserId());
            assertEquals(user ? "1" : null, contact.getFollowedstatus());
        }
        // The follow is written on both sides: under the current user's followed collection with
        // the other user's name, and under the other user's followed_by with the current user's
        // phone.
        assertEquals("Ravi", doc("followers/me/followed/ravi").getString("name"));
        assertEquals("+919000000001", doc("followers/ravi/followed_by/me").getString("phone"));
    }
}
