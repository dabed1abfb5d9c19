/*
 * The sync runs as a ListenableWorker. Each result is set on the completer from a callback, so the
 * work ends only when the Firestore batch commit finishes or an early check or the request fails.
 * The steps run in order. Contacts are read and stored on the worker's background executor, the
 * comma-joined numbers are posted with Volley, and the response is turned into one Firestore batch
 * of follow documents. A request error or a failed commit gives retry, while a missing user,
 * missing contact access or an unreadable response gives failure.
 */
package com.solsarix.app.WorkManager;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.content.ContextCompat;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.solsarix.app.Models.ContactModel;
import com.solsarix.app.Utils.MyVolley;
import com.solsarix.app.database.DAO;
import com.solsarix.app.database.PodsDBTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * The periodic (24 h, tag "ContactSyncJob") contact sync, as ContactActivity does it on screen:
 * the phone's contacts go into the local database, their numbers to the contact-sync server, and
 * every number that belongs to a user is marked followed locally and followed both ways in
 * Firestore. Without contact access or a signed-in user there is nothing to sync.
 */
public class ContactSyncListenableWorker extends ListenableWorker {

    private static final String TAG = "ContactSyncWorker";

    public ContactSyncListenableWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        // The value returned at the end of this lambda serves only as the future's debug label.
        return CallbackToFutureAdapter.getFuture(completer -> {
            getBackgroundExecutor().execute(() -> {
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("login", Context.MODE_PRIVATE);
            String userId = prefs.getString("userid", "");
            // These cases return failure rather than retry, since a later run cannot succeed until
            // the user signs in or grants access.
            if (userId.isEmpty() || ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                completer.set(Result.failure());
                return;
            }
            String numbers = storeContacts(prefs.getString("phone", ""));
            // The response is handled on the background executor again, because followUsers writes
            // to the local database.
            StringRequest request = new StringRequest(Request.Method.POST, "https://app-backend.example/contactsync/" + userId, response -> getBackgroundExecutor().execute(() -> {
                try {
                    followUsers(new JSONArray(response), prefs).commit().addOnCompleteListener(task -> {
                        // The flag is set once the commit finishes, whether or not it succeeded.
                        // The result still asks for a retry on failure.
                        prefs.edit().putBoolean("contactsync", true).apply();
                        completer.set(task.isSuccessful() ? Result.success() : Result.retry());
                    });
                } catch (JSONException e) {
                    Log.e(TAG, "bad response", e);
                    completer.set(Result.failure());
                }
            }), error -> {
                Log.i(TAG, "onErrorResponse: " + error);
                completer.set(Result.retry());
            }) {
                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("phoneNumber", numbers);
                    return params;
                }
            };
            // Each attempt waits 10 s, with one retry and a backoff multiplier of 1, so the
            // timeout stays the same.
            request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1f));
            MyVolley.getInstance().getRequestQueue().add(request);
            // If WorkManager cancels the work, the pending request is dropped as well.
            completer.addCancellationListener(request::cancel, Runnable::run);
            });
            return TAG;
        });
    }

    /** Stores the contacts (numbers normalised as ContactActivity does) and returns their numbers, comma-ended. */
    private String storeContacts(String ownPhone) {
        DAO dao = PodsDBTools.getDatabase(getApplicationContext()).feedDao();
        LinkedHashSet<String> numbers = new LinkedHashSet<>();
        Cursor cursor = getApplicationContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME},
                ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER, null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        while (cursor != null && cursor.moveToNext()) {
            String number = cursor.getString(0).replaceAll(" ", "");
            String name = cursor.getString(1);
            // Spaces are removed, and a leading 0 is replaced by the +91 prefix. Any other number
            // without a leading + also gets that prefix, so "098 765" and "98765" both become
            // "+9198765".
            if (number.startsWith("0")) {
                number = "+91" + number.substring(1);
            }
            if (number.length() > 0 && !number.startsWith("+")) {
                number = "+91" + number;
            }
            // The set keeps the first occurrence in name order, so a number saved under two names
            // is stored under the name that sorts first. The user's own number and contacts named
            // "SPAM" are skipped.
            if (!numbers.contains(number) && !ownPhone.equals(number) && !"SPAM".equals(name)) {
                numbers.add(number);
                ContactModel contactModel = new ContactModel();
                contactModel.setNumber(number);
                contactModel.setName(name);
                contactModel.setUserId("");
                dao.addContact(contactModel);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        StringBuilder list = new StringBuilder();
        for (String number : numbers) {
            list.append(number).append(",");
        }
        // For example "+911,+912,". No contacts give an empty string.
        return list.toString();
    }

    /** Marks each matched contact followed and queues followers/{me}/followed/{them} and followers/{them}/followed_by/{me}. */
    private WriteBatch followUsers(JSONArray users, SharedPreferences prefs) throws JSONException {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        WriteBatch batch = db.batch();
        String self = prefs.getString("userid", "");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            String phone = user.getString("phoneNumber");
            String id = user.getString("id");
            // A missing or empty platform_name or profile_pic is sent as the literal text "null".
            String name = user.optString("platform_name").isEmpty() ? "null" : user.getString("platform_name");
            String profile_pic = user.optString("profile_pic").isEmpty() ? "null" : user.getString("profile_pic");
            PodsDBTools.getDatabase(getApplicationContext()).feedDao().updateContact(profile_pic, id, "1", phone);

            Map<String, String> followed = new HashMap<>();
            followed.put("name", name);
            followed.put("phone", phone);
            // set replaces any existing document, so running this again rewrites the same two
            // follow documents per user. Nothing is written until the caller commits the batch.
            batch.set(db.collection("followers").document(self).collection("followed").document(id), followed);
            Map<String, String> followedBy = new HashMap<>();
            followedBy.put("name", prefs.getString("fullname", ""));
            followedBy.put("phone", prefs.getString("phone", ""));
            batch.set(db.collection("followers").document(id).collection("followed_by").document(self), followedBy);
        }
        return batch;
    }
}
