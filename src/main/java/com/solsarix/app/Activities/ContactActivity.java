/*
 * Reads the device's phone contacts, normalises and stores them locally, then posts the numbers to
 * a backend that replies with which of them are registered users, and records a two-way follow in
 * Firestore for each match. onCreate builds the shared WriteBatch and the progress dialog around a
 * permission check. With READ_CONTACTS granted, getAllContacts runs at once and hands a
 * comma-joined number list to checkContacts; without it, a separate permission page is opened.
 * checkContacts queues two document writes per matched user into the one shared batch through
 * followUser and commits it, and the sync button commits that same batch. Every exit path sets the
 * "contactsync" flag and either goes back (when INTENT_FROM is "nonStartUp") or opens
 * ContestsCarouselActivity.
 */
package com.solsarix.app.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.solsarix.app.Models.ContactModel;
import com.solsarix.app.PrivacyPage.ContactsPermissionPage;
import com.solsarix.app.R;
import com.solsarix.app.Utils.MyVolley;
import com.solsarix.app.database.PodsDBTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactActivity extends AppCompatActivity {
    
    Activity activity;
    /**
     * Launch extras; every exit path reads INTENT_FROM from here to choose between going back and
     * opening the carousel.
     */
    private Bundle bundle;
    /**
     * Shown from onCreate until a batch commit finishes or the user backs out.
     */
    ProgressDialog progressDialog;
    Button sync;
    RelativeLayout syncagain;
    /**
     * One batch for the activity's whole life: followUser adds writes to it, and both
     * checkContacts and the sync button commit it.
     */
    WriteBatch writeBatch;
    /**
     * Collects one ContactModel per number the backend reports as registered; it is only appended
     * to in this class.
     */
    ArrayList<ContactModel> registered_users = new ArrayList<>();
    FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * The "login" preferences file, read for userid, fullname and phone and written with the
     * contactsync flag.
     */
    SharedPreferences sharedPreferences;
    
    /**
     * Held so that onDestroy can cancel the pending backend call, so its response is not delivered
     * to a destroyed activity.
     */
    private StringRequest stringRequest;
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (stringRequest != null)
            stringRequest.cancel();
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Dismissed after super so the dialog does not outlive the activity window; the sync paths
        // leave through onBackPressed and rely on this.
        progressDialog.dismiss();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        syncagain = findViewById(R.id.syncagain);
        sync = findViewById(R.id.sync);
        // Created once here; every follow write queued later goes into this batch.
        writeBatch = db.batch();
        sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
        
        // Runs before progressDialog and bundle are assigned below. This works because
        // getAllContacts only reaches them through network and Firestore callbacks, which are
        // delivered after onCreate returns.
        askPermissions();
        
        progressDialog = new ProgressDialog(this);
        bundle = getIntent().getExtras();
        activity = this;
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle("Syncing Contacts");
        progressDialog.show();
        
        // Commits whatever writes are queued in the shared batch, then marks the sync as done and
        // leaves the same way checkContacts does.
        sync.setOnClickListener(view -> {
            writeBatch.commit().addOnCompleteListener(task -> {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("contactsync", true);
                editor.apply();
                // The activity expects an INTENT_FROM extra: "nonStartUp" returns to the caller,
                // and any other value goes on to ContestsCarouselActivity.
                if (bundle.getString("INTENT_FROM").equals("nonStartUp")) {
                    Log.d("INTENTTTTTT1", "ENTERED_FINISH");
                    onBackPressed();
                } else {
                    Log.d("INTENT_MSG", bundle.getString("INTENT_FROM"));
                    startActivity(new Intent(ContactActivity.this, ContestsCarouselActivity.class));
                }
            }).addOnFailureListener(e -> {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                Log.i("", "onFailure: " + e.toString());
                Toast.makeText(ContactActivity.this, "Try Again", Toast.LENGTH_LONG).show();
            });
        });
    }

    /**
     * Walks every phone row of the contacts provider in name order and normalises each number. It
     * drops duplicates, the user's own number and rows named "SPAM", saves each kept contact to
     * the local database, then sends all kept numbers to checkContacts as one string.
     */
    void getAllContacts() {
        long startTime = SystemClock.uptimeMillis();
        ArrayList<ContactModel> list = new ArrayList<>();
        // Numbers are compared after normalisation, so "0123" and "+91123" count as the same
        // number.
        HashSet<String> seenNumbers = new HashSet<>();
        StringBuilder numbers = new StringBuilder();
        
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.Contacts._ID,
                ContactsContract.CommonDataKinds.Phone._ID};
        
        // The HAS_PHONE_NUMBER column itself is the selection, so only rows where it is nonzero
        // are returned.
        String selection = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER;
        String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC";
        
        Cursor cursor = getContentResolver().query(uri, projection, selection, null, sortOrder);
        // The moveToFirst and isAfterLast loop also copes with an empty cursor: isAfterLast is
        // true at once and no row is read.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // All single spaces are stripped first, e.g. "012 345" becomes "012345".
            String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll(" ", "");
            number = number.replace("  ", "");
            number = number.replace("   ", "");
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            Log.d("con ", number + "name " + name + "  PhoeContactID " + cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)) + "  ContactID " + cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)));
            // A leading 0 is swapped for +91, e.g. "012345" becomes "+9112345"; the length check
            // keeps an empty number from being indexed.
            if (number.toCharArray().length > 0) {
                if (number.toCharArray()[0] == '0') {
                    number = "+91" + number.substring(1);
                }
            }
            // Any number that still lacks a leading + gets +91 in front, e.g. "12345" becomes
            // "+9112345". After this step every non-empty number starts with +.
            if (number.toCharArray().length > 0) {
                if (number.toCharArray()[0] != '+') {
                    number = "+91" + number;
                }
            }
            // The user's own number comes from the "phone" key of the login preferences and is
            // read for each row; it is skipped only when stored in exactly this normalised form.
            if (!seenNumbers.contains(number) && !getSharedPreferences("login", MODE_PRIVATE).getString("phone", "").equals(number) && !name.equals("SPAM")) {
                seenNumbers.add(number);
                ContactModel contactModel = new ContactModel();
                contactModel.setNumber(number);
                contactModel.setName(name);
                // The id starts empty; numbers matched later are passed to updateContact along
                // with their backend id in checkContacts.
                contactModel.setUserId("");
                list.add(contactModel);
                
                // Insert the contacts into local database.
                Long row = PodsDBTools.getDatabase(this).feedDao().addContact(contactModel);
                System.out.println("Inserted at : " + row);
            }
            cursor.moveToNext();
        }
        
        cursor.close();
        Log.d("END", "TimeForContacts " + (SystemClock.uptimeMillis() - startTime) + " ms");
        
        // Every number is followed by a comma, so the string ends with one, e.g. "+91123,+91456,".
        // With no kept contacts it is empty and is still sent.
        for (int i = 0; i < list.size(); i++) {
            numbers.append(list.get(i).getNumber());
            numbers.append(",");
        }
        
        checkContacts(numbers.toString());
        
    }
    
    /**
     * Without READ_CONTACTS this opens ContactsPermissionPage instead of requesting the permission
     * here; with it, contacts are read at once. The retry button of the denial dialog calls this
     * again.
     */
    private void askPermissions() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            
            startActivity(new Intent(getApplicationContext(), ContactsPermissionPage.class));
            
        } else {
            getAllContacts();
        }
    }
    
    /**
     * Handles only request code 11. An empty result array means the request was interrupted, so
     * nothing is done for it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        
        // Result When Permission is Asked
        if (requestCode == 11) {
            // When Permission Gives Result Success
            if (grantResults.length == 0) return;
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getAllContacts();
            } else {
                // When Permission Denied
                new AlertDialog.Builder(this)
                        .setIcon(R.mipmap.ic_launcher)
                        .setTitle("Info")
                        .setMessage("Permissions not granted, app may behave unusual.\nDo you want to retry?")
                        .setPositiveButton("Yes", (dialog, which) -> {
                            dialog.dismiss();
                            askPermissions();
                        })
                        .setNegativeButton("No", (dialog, which) -> {
                            dialog.dismiss();
                            if (bundle.getString("INTENT_FROM").equals("nonStartUp")) {
                                Log.d("INTENTTTTTT2", "ENTERED_FINISH");
                                onBackPressed();
                            } else {
                                Log.d("INTENT_MSG", bundle.getString("INTENT_FROM"));
                                startActivity(new Intent(ContactActivity.this, ContestsCarouselActivity.class));
                            }
                            if (progressDialog != null) {
                                if (progressDialog.isShowing())
                                    progressDialog.dismiss();
                            }
                            // The contactsync flag is only stored once apply runs at the end,
                            // after the navigation calls.
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("contactsync", true);
                            if (bundle.getString("INTENT_FROM").equals("nonStartUp")) {
                                Log.d("INTENTTTTTT3", "ENTERED_FINISH");
                                finish();
                            } else {
                                Log.d("INTENT_MSG", bundle.getString("INTENT_FROM"));
                                startActivity(new Intent(ContactActivity.this, ContestsCarouselActivity.class));
                            }
                            editor.apply();
                        })
                        .show();
            }
        }
    }
    
    /**
     * POSTs the comma-joined numbers as phoneNumber to the backend path for the current userid.
     * The reply is parsed as a JSON array of objects with phoneNumber and id, plus optional
     * platform_name and profile_pic. Each entry is added to registered_users, updated in the local
     * database with followed status "1", and queued as follow writes. The batch is committed only
     * after the loop, so all follows are sent together.
     */
    private void checkContacts(String phoneNumbers) {
        Log.i("", "checkContacts: " + phoneNumbers);
        stringRequest = new StringRequest(Request.Method.POST, "https://app-backend.example/contactsync/" + sharedPreferences.getString("userid", ""), response -> {
            try {
                JSONArray followsdata = new JSONArray(response);
                for (int i = 0; i < followsdata.length(); i++) {
                    JSONObject contact_info = (JSONObject) followsdata.get(i);
                    String phone_number = contact_info.getString("phoneNumber");
                    String user_id = contact_info.getString("id");
                    // A missing or empty platform_name or profile_pic is stored as the literal
                    // string "null", not a Java null.
                    String platform_name = "null";
                    if (contact_info.has("platform_name") && !contact_info.getString("platform_name").equals(""))
                        platform_name = contact_info.getString("platform_name");
                    String profile_pic = "null";
                    if (contact_info.has("profile_pic") && !contact_info.getString("profile_pic").equals(""))
                        profile_pic = contact_info.getString("profile_pic");
                    ContactModel contactModel = new ContactModel();
                    contactModel.setProfile_pic(profile_pic);
                    contactModel.setUserId(user_id);
                    contactModel.setNumber(phone_number);
                    contactModel.setFollowedstatus("1");
                    registered_users.add(contactModel);
                    
                    HashMap<String, String> following_obj = new HashMap<>();
                    following_obj.put("self_user_id", sharedPreferences.getString("userid", ""));
                    following_obj.put("follow_user_id", user_id);
                    following_obj.put("follow_user_name", platform_name);
                    following_obj.put("follow_user_phone", phone_number);
                    following_obj.put("self_user_name", sharedPreferences.getString("fullname", ""));
                    following_obj.put("self_user_phone", sharedPreferences.getString("phone", ""));
                    following_obj.put("Value", "1");
                    // Milliseconds since the epoch, as a string.
                    following_obj.put("Date-time", System.currentTimeMillis() + "");
                    PodsDBTools.getDatabase(this).feedDao().updateContact(profile_pic, user_id, "1", phone_number);
                    followUser(following_obj);
                    
                }
                // Commits every follow queued in the loop; with an empty array the batch is
                // committed with no new writes.
                writeBatch.commit().addOnCompleteListener(task -> {
                    // The window and decor view checks make sure the dialog is only dismissed
                    // while the activity's window is still attached.
                    Window window = getWindow();
                    if (window == null)
                        return;
                    View view = window.getDecorView();
                    if (view != null) {
                        if (view.getParent() != null) {
                            if (progressDialog != null) {
                                if (progressDialog.isShowing())
                                    progressDialog.dismiss();
                            }
                        }
                    }
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("contactsync", true);
                    if (bundle.getString("INTENT_FROM").equals("nonStartUp")) {
                        Log.d("INTENTTTTTT4", "ENTERED_FINISH");
                        onBackPressed();
                    } else {
                        Log.d("INTENT_MSG", bundle.getString("INTENT_FROM"));
                        startActivity(new Intent(ContactActivity.this, ContestsCarouselActivity.class));
                    }
                    editor.apply();
                }).addOnFailureListener(e -> {
                    Toast.makeText(ContactActivity.this, "Try Again", Toast.LENGTH_LONG).show();
                    if (progressDialog != null) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("contactsync", true);
                    if (bundle.getString("INTENT_FROM").equals("nonStartUp")) {
                        Log.d("INTENTTTTTT5", "ENTERED_FINISH");
                        onBackPressed();
                    } else {
                        Log.d("INTENT_MSG", bundle.getString("INTENT_FROM"));
                        startActivity(new Intent(ContactActivity.this, ContestsCarouselActivity.class));
                    }
                    editor.apply();
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }, error -> {
            Log.i("", "onErrorResponse: " + error);
            syncagain.setVisibility(View.VISIBLE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("contactsync", true);
            if (bundle.getString("INTENT_FROM", "def").equals("nonStartUp")) {
                Log.d("INTENTTTTTT6", "ENTERED_FINISH");
                onBackPressed();
            } else {
                startActivity(new Intent(ContactActivity.this, ContestsCarouselActivity.class));
            }
            editor.apply();
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("phoneNumber", phoneNumbers);
                return params;
            }
        };
        MyVolley.getInstance().getRequestQueue().add(stringRequest);
        // 10-second timeout and one retry. Volley adds timeout × multiplier before retrying, so
        // the retry waits up to 20 seconds (10 + 10 × 1).
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1f));
    }
    
    /**
     * Queues two mirrored writes into the shared batch but does not commit them. Under
     * followers/{self}/followed/{other} it stores the other user's name and phone, and under
     * followers/{other}/followed_by/{self} the current user's name and phone. set replaces any
     * document already at either path.
     */
    private void followUser(HashMap<String, String> following_obj) {
        HashMap<String, String> followers_obj = new HashMap<>();
        followers_obj.put("name", following_obj.get("follow_user_name"));
        followers_obj.put("phone", following_obj.get("follow_user_phone"));
        DocumentReference followed_doc_ref = db.collection("followers").document(following_obj.get("self_user_id")).collection("followed").document(following_obj.get("follow_user_id"));
        writeBatch.set(followed_doc_ref, followers_obj);
        
        followers_obj.put("name", following_obj.get("self_user_name"));
        followers_obj.put("phone", following_obj.get("self_user_phone"));
        DocumentReference followed_by_doc_ref = db.collection("followers").document(following_obj.get("follow_user_id")).collection("followed_by").document(following_obj.get("self_user_id"));
        writeBatch.set(followed_by_doc_ref, followers_obj);
    }
}
