/*
 * Shows which phone contacts are registered users and lets the user share an invite link. A local
 * contact cache from PodsDBTools is the source for the list: onResume reloads it and shows only
 * entries with a non-empty user id. The sync chain runs askContactPermission, then getContactList,
 * then checkContacts. It reads the phone's contacts, normalizes and stores new numbers, and posts
 * them to a sync endpoint. Each registered user in the reply is updated in the cache and queued as
 * two follow documents in one shared WriteBatch, which is committed once at the end. The invite
 * button reads the user's invitation code, builds a short Firebase Dynamic Link and opens a share
 * chooser.
 */
package com.solsarix.app.Fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.solsarix.app.Adapters.ContactsAdapter;
import com.solsarix.app.Models.ContactModel;
import com.solsarix.app.R;
import com.solsarix.app.Utils.MyVolley;
import com.solsarix.app.database.PodsDBTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsFragment extends Fragment {

    /**
     * Collects cached numbers, each followed by a comma, as onResume walks the cache. It is not
     * cleared between calls.
     */
    StringBuilder commasepecontacts=new StringBuilder();
    private Context context;
    RecyclerView rv;
    /**
     * The list the adapter displays. It is cleared and refilled in place so the adapter keeps the
     * same reference.
     */
    private ArrayList<ContactModel> contacts = new ArrayList<>();
    /**
     * Every cached contact, registered or not, as loaded from the database.
     */
    private ArrayList<ContactModel> Allcontacts = new ArrayList<>();
    long start, end;
    SharedPreferences sharedPreferences;
    ContactsAdapter adapter;

    FirebaseFirestore db;
    private ProgressDialog loader;
    /**
     * Created once per view. followUser adds writes to it, and checkContacts commits it after the
     * whole sync response is processed.
     */
    WriteBatch writeBatch;
    private String invitecode = "";

    /**
     * Gathers a model for each registered user returned by the sync endpoint.
     */
    ArrayList<ContactModel> registered_users = new ArrayList<>();

    public FriendsFragment() {
        // Required empty public constructor

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_follow, container, false);
        rv = view.findViewById(R.id.rv);

        context = getActivity();
        db = FirebaseFirestore.getInstance();
        adapter = new ContactsAdapter(getActivity(), contacts);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));

        Button inviteforfnf = view.findViewById(R.id.invite);
        rv.setAdapter(adapter);
        writeBatch = db.batch();
        // The cast requires the DAO to return an ArrayList at runtime.
        Allcontacts = (ArrayList<ContactModel>) PodsDBTools.getDatabase(getActivity()).feedDao().getAllContacts();
        // The "login" preferences supply the user id, name and phone used for the invite link, the
        // sync request and the follow documents.
        sharedPreferences = getActivity().getSharedPreferences("login",
                Context.MODE_PRIVATE);
        Allcontacts.size();


        // Each value falls back to an empty string when the preference is missing.
        String userId = sharedPreferences.getString("userid", "");
        String userName = sharedPreferences.getString("fullname", "");
        String userPhone = sharedPreferences.getString("phone", "");

        inviteforfnf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The invitation code is read fresh from the user's document on every tap. Nothing
                // is shared if that read fails or the fragment was removed meanwhile.
                db.collection("users").document(userId)
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                if (task.isSuccessful() && isAdded()) {

                                    invitecode = task.getResult().getString("invitationCode");
                                    // Uri.Builder percent-encodes each value, so a name such as "A
                                    // B" is carried in the link intact. A missing invitationCode
                                    // field gives a null code here.
                                    Uri longLink = Uri.parse("https://share.example/")
                                            .buildUpon()
                                            .appendQueryParameter("invitecode", invitecode)
                                            .appendQueryParameter("id", userId)
                                            .appendQueryParameter("name", userName)
                                            .appendQueryParameter("userPhone", userPhone)
                                            .build();

                                    Log.i("", "onComplete: "+invitecode);

                                    // The short link opens the app package with minimum version 1
                                    // and carries a social preview title and description. Building
                                    // it is asynchronous, and sharing happens in the completion
                                    // callback.
                                    FirebaseDynamicLinks.getInstance().createDynamicLink()
                                            .setLink(longLink)
                                            .setDomainUriPrefix("https://links.example")
                                            .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.solsarix.app")
                                                    .setMinimumVersion(1)
                                                    .build())
                                            .setSocialMetaTagParameters(
                                                    new DynamicLink.SocialMetaTagParameters.Builder()
                                                            .setDescription(getString(R.string.appdesc))
                                                            .setTitle("Pods App").build())
                                            .buildShortDynamicLink()
                                            .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                                                @Override
                                                public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                                                    if (task.isSuccessful()) {
                                                        Uri shortLink = task.getResult().getShortLink();

                                                        // Sharing is skipped if the fragment was removed or
                                                        // detached while the link was being built.
                                                        if (isAdded())
                                                            shareLink(shortLink.toString(), invitecode);

                                                    }
                                                }
                                            });

                                }
                            }
                        });


            }
        });
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Sends a plain-text message holding the short link and the invitation code through a system
     * chooser.
     */
    private void shareLink(String link, String invitecode) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        String shareBody = "Hi, join me on Pods\n\n " + link+"\n\n Use Referral Code :  "+invitecode;
        Log.i("", "shareLink: "+shareBody);
        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
        getActivity().startActivity(Intent.createChooser(intent, "Share with"));
    }

    /**
     * Request code 11 must match the case handled in onRequestPermissionsResult. If permission is
     * already granted the sync starts at once.
     */
    void askContactPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{
                    Manifest.permission.READ_CONTACTS}, 11);
        } else {
            getContactList();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {

            case 11:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    getContactList();


                }else{
                    // On denial the user can retry, which calls askContactPermission again.
                    // Declining closes the progress dialog if one exists.
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(R.mipmap.ic_launcher).setTitle("Info")
                                    .setMessage("Permissions not granted, app may behave unusual.\nDo you want to retry?")
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            askContactPermission();
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            if (loader != null) {
                                                loader.dismiss();
                                            }
                                        }
                                    });
                    builder.show();
                }
                break;

        }
    }

    /**
     * The loader is only created while attached. A tap outside cannot close it, so the sync
     * callbacks dismiss it.
     */
    public void showDialog() {
        if (getActivity() != null) {
            loader = new ProgressDialog(getActivity());
            loader.setCanceledOnTouchOutside(false);
            loader.setTitle("Syncing Contacts");
            loader.show();
        }


    }

    /**
     * Runs on the calling thread. It reads every phone row, normalizes and de-duplicates the
     * numbers, and skips the user's own number. Each new number is inserted into the cache with an
     * empty user id. The numbers are then joined with commas and handed to checkContacts.
     */
    private void getContactList() {
        showDialog();
        long startTime = SystemClock.uptimeMillis();
        ArrayList<String> num = new ArrayList<>();
        Set<String> numbers = new HashSet<>();

        StringBuilder builder = new StringBuilder();
        final String[] PROJECTION = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID,
                ContactsContract.CommonDataKinds.Phone._ID};

        Context mContext = getActivity();
        ContentResolver contentResolver = mContext.getContentResolver();
        Uri uriPhone = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        // The selection is the bare column name, so only rows whose HAS_PHONE_NUMBER is non-zero
        // are returned. Rows come sorted by display name.
        Cursor cursor = contentResolver.query(uriPhone, PROJECTION, ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");


        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int PhoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int NameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int PhoneContactIdIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
            int ContactIdIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);

            // All spaces are removed, so "098 765 4321" becomes "0987654321". Other separators
            // such as dashes stay.
            String number = cursor.getString(PhoneIndex).replaceAll(" ", "").replace("  ", "").replace("   ", "");
            String name = cursor.getString(NameIndex);
            int ContactIdValue = cursor.getInt(ContactIdIndex);
            int idwithoutcontact = cursor.getInt(PhoneContactIdIndex);


            Log.d("con ", number + "name " + name + "  PhoeContactID " + idwithoutcontact + "  ContactID " + ContactIdValue);

            // Numbers without a country code are taken as +91
            if (number.toCharArray().length > 0) {
                // "09876543210" becomes "+919876543210". That result now starts with '+', so the
                // next check leaves it alone.
                if (number.toCharArray()[0] == '0') {
                    number = "+91" + number.substring(1);
                }
                // A number such as "9876543210" also becomes "+919876543210", while "+44..." is
                // kept as is.
                if (number.toCharArray()[0] != '+') {
                    number = "+91" + number;

                }
            }
            // Duplicates are dropped within one run. Rows come in name order, so a number saved
            // under two names keeps the alphabetically first name.
            if (!(numbers.contains(number))) {
                // The check against the user's own number happens after normalization, so it only
                // matches when the stored phone is in the same "+..." form.
                if(!(sharedPreferences.getString("phone","").equals(number))){
                    numbers.add(number);
                    ContactModel model = new ContactModel();
                    model.setNumber(number);
                    model.setName(name);
                    // An empty user id marks the contact as unregistered, and onResume filters
                    // such contacts out.
                    model.setUserId("");

                    num.add(number);
                    long rowId = PodsDBTools.getDatabase(getActivity()).feedDao().addContact(model);
                    System.out.println("Inserted at : " + rowId);
                }

            }

            cursor.moveToNext();
        }
        cursor.close();
        long endTime = SystemClock.uptimeMillis();
        long TimeForContacts = (endTime - startTime);
        Log.d("END", "TimeForContacts " + TimeForContacts + " ms");


        // Each number is followed by a comma, so two numbers give "n1,n2,". With no new numbers an
        // empty string is still posted.
        for (int i = 0; i < num.size(); i++) {
            builder.append(num.get(i));
            builder.append(",");
        }

        checkContacts(builder.toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the shown list from the cache on every resume, which also picks up updates that
        // checkContacts wrote to the cache.
        Allcontacts.clear();
        contacts.clear();
        Allcontacts = (ArrayList<ContactModel>) PodsDBTools.getDatabase(getActivity()).feedDao().getAllContacts();

        if (Allcontacts.size()>0){
            for(ContactModel model:Allcontacts ){
                // Only contacts with a non-null, non-empty user id are shown.
                if (model.getUserId()!=null){
                    if (!model.getUserId().equals("")){
                        contacts.add(model);
                    }
                }
                commasepecontacts.append(model.getNumber()+",");
            }



            int d=contacts.size();
            // The strings are compared in reverse order, so "1" sorts before "0". Every shown
            // contact must have a non-null followed status, or compareTo throws.
            Collections.sort(contacts, new Comparator<ContactModel>() {
                @Override
                public int compare(ContactModel first, ContactModel second) {
                    return second.getFollowedstatus().compareTo(first.getFollowedstatus());

                }
            });


            // Only reached when the cache holds at least one contact.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts the comma-joined numbers as the form field phoneNumber to a URL ending in the user's
     * id. The reply is read as a JSON array of objects with phoneNumber, id and optional
     * platform_name and profile_pic.
     */
    private void checkContacts(String builder) {
        Log.i("", "checkContacts: "+builder);
        StringRequest request=new StringRequest(Request.Method.POST, "https://sync.example/contactsync/" + sharedPreferences.getString("userid", ""),
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray=new JSONArray(response);
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject model=(JSONObject) jsonArray.get(i);
                        String phone=model.getString("phoneNumber");
                        String userId=model.getString("id");
                        String platform_name;
                        String profile_pic;
                        // A missing or empty platform_name becomes the literal string "null", and
                        // profile_pic below is handled the same way. For example
                        // {"phoneNumber":"+91...","id":"u2"} yields "null" for both.
                        if (model.has("platform_name")){
                            if (!model.getString("platform_name").equals("")){
                                platform_name=model.getString("platform_name");
                            }
                            else{
                                platform_name="null";
                            }
                        }
                        else{
                            platform_name="null";
                        }
                        if (model.has("profile_pic")){
                            if (!model.getString("profile_pic").equals("")){
                                profile_pic=model.getString("profile_pic");
                            }
                            else{
                                profile_pic="null";
                            }
                        }
                        else{
                            profile_pic="null";
                        }
                        ContactModel model1=new ContactModel();
                        model1.setProfile_pic(profile_pic);
                        model1.setUserId(userId);
                        model1.setNumber(phone);
                        model1.setFollowedstatus("1");
                        registered_users.add(model1);
                        HashMap<String, String> mapUserData = new HashMap<>();
                        mapUserData.put("self_user_id", sharedPreferences.getString("userid", ""));
                        mapUserData.put("follow_user_id", userId);
                        mapUserData.put("follow_user_name", platform_name);
                        mapUserData.put("follow_user_phone", phone);
                        mapUserData.put("self_user_name", sharedPreferences.getString("fullname", ""));
                        mapUserData.put("self_user_phone", sharedPreferences.getString("phone", ""));
                        mapUserData.put("Value", "1");
                        mapUserData.put("Date-time", System.currentTimeMillis() + "");

                       // Passes the returned picture, id, status "1" and phone to the cache's
                       // updateContact.
                       PodsDBTools.getDatabase(getActivity()).feedDao().updateContact(profile_pic,userId,"1",phone);
                        // Only queues writes in the shared batch. Nothing reaches Firestore until
                        // the commit below.
                        followUser(mapUserData);


                    }

                    // One commit covers two writes per returned user. The completion listener also
                    // runs when the commit fails, so the progress dialog closes and contactsync is
                    // set either way. On failure the toast is shown as well.
                    writeBatch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (loader.isShowing()) {
                                loader.dismiss();
                            }
                            SharedPreferences.Editor editor1=sharedPreferences.edit();
                            editor1.putBoolean("contactsync",true);
                            editor1.apply();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Toast.makeText(getActivity(), "Try Again", Toast.LENGTH_LONG).show();
                            if (loader.isShowing()) {
                                loader.dismiss();
                            }
                        }
                    });



                    // The flag is also written right after the commit starts, without waiting for
                    // its result.
                    SharedPreferences.Editor editor1=sharedPreferences.edit();
                    editor1.putBoolean("contactsync",true);
                    editor1.apply();

                }catch (JSONException e){
                    e.printStackTrace();
                }



            }
        },new Response.ErrorListener() {
            // A network or HTTP error only closes the progress dialog. Nothing is written to the
            // cache or to Firestore.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("", "onErrorResponse: ");
                if (loader.isShowing()) {
                    loader.dismiss();
                }

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("phoneNumber",builder);
                return params;
            }
        };
        // Initial timeout is 5000 ms with one retry. Volley grows the timeout by the multiplier,
        // so the retry waits 5000 + 5000 × 1.0 = 10000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000,1,1.0f));
        // Sent through the app-wide MyVolley request queue.
        MyVolley.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Queues a pair of documents in writeBatch. For self "u1" following "u2" it queues
     * followers/u1/followed/u2, holding u2's name and phone. It also queues
     * followers/u2/followed_by/u1, holding u1's name and phone. The name can be the string "null"
     * when the server gave no platform_name.
     */
    private void followUser(HashMap<String, String> mapUserData) {
        HashMap<String, String> mapData = new HashMap<>();
        mapData.put("name", mapUserData.get("follow_user_name"));
        mapData.put("phone", mapUserData.get("follow_user_phone"));

        DocumentReference refFollower = db.collection("followers").document(mapUserData.get("self_user_id")).collection("followed").document(mapUserData.get("follow_user_id"));
        writeBatch.set(refFollower, mapData);


        // mapData is reused: after the first set call, its name and phone are overwritten for the
        // second document.
        mapData.put("name", mapUserData.get("self_user_name"));
        mapData.put("phone", mapUserData.get("self_user_phone"));

        DocumentReference refFollowedby = db.collection("followers").document(mapUserData.get("follow_user_id")).collection("followed_by").document(mapUserData.get("self_user_id"));
        writeBatch.set(refFollowedby, mapData);

    }
}
