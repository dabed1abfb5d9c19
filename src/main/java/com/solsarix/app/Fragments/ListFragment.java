/*
 * Shows the groups the logged-in user belongs to and lets them share an invite. Group documents
 * stream live from Firestore into a list whose first entry is always a null placeholder, and the
 * list is refilled in place on each snapshot. The invite button reads the user's invitation code,
 * puts it into a deep link with the stored id, name and phone, shortens that link with Firebase
 * Dynamic Links and hands the text to the system share chooser. The snapshot listener is
 * registered while the view is created and removed in onDestroyView.
 */
package com.solsarix.app.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Activities.GroupActivity;
import com.solsarix.app.Adapters.SavedGroupListAdapter;
import com.solsarix.app.R;
import com.wooplr.spotlight.SpotlightView;
import com.wooplr.spotlight.utils.SpotlightListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

public class ListFragment extends Fragment {

    RecyclerView grouplistrv;
    SavedGroupListAdapter savedGroupListAdapter;

    /**
     * Passed to the adapter when it is built, then cleared and refilled in place and followed by
     * notifyDataSetChanged. Index 0 always holds null.
     */
    private List<DocumentSnapshot> savedGroupList=new ArrayList<>();
    /**
     * Overwritten by each successful user-document fetch and read again when the short link comes
     * back.
     */
    private String invitecode="";
    private FirebaseFirestore db;
    SharedPreferences sharedPreferences;
    /**
     * Set only when a non-empty user id is stored. Otherwise it stays null and there is nothing to
     * remove.
     */
    private ListenerRegistration groupListener;

    public ListFragment() {
        // Used for the invite lookup. The group query calls FirebaseFirestore.getInstance() again
        // on its own.
        db=FirebaseFirestore.getInstance();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        grouplistrv = (RecyclerView) view.findViewById(R.id.grouplistrv);
        Button button = (Button) view.findViewById(R.id.invite);

        // Values missing from the "login" preferences come back as empty strings, so the id, name
        // and phone are never null here.
        sharedPreferences=getActivity().getSharedPreferences("login",Context.MODE_PRIVATE);
        String userId=sharedPreferences.getString("userid","");
        String userName = sharedPreferences.getString("fullname","");
        String userPhone = sharedPreferences.getString("phone","");

        // Fragment fields outlive the view, so clearing first stops a recreated view from stacking
        // a second placeholder. The single null gives the adapter its leading entry before any
        // snapshot arrives.
        savedGroupList.clear();
        savedGroupList.add(null);
        savedGroupListAdapter = new SavedGroupListAdapter(getActivity(),savedGroupList,"list");
        // Must run after the adapter exists, because it attaches that adapter to the RecyclerView.
        setSavedGroupList();
        sharedPreferences.getBoolean("firsttime",false);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click starts a fresh read of the user document. Nothing is shared until
                // both this read and the link shortening have succeeded.
                db.collection("users").document(userId).get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                // A failed read ends the flow silently, with no message and no
                                // share.
                                if (task.isSuccessful()) {
                                    invitecode = task.getResult().getString("invitationCode");
                                    // The callback can arrive after the fragment is detached.
                                    // getContext() is also needed below to load the description
                                    // string.
                                    if (getContext() != null) {

                                        //Short dynamic Link

                                        Uri uri= Uri.parse("https://app.example/").buildUpon()
                                                .appendQueryParameter("invitecode",invitecode)
                                                .appendQueryParameter("id",userId)
                                                .appendQueryParameter("name",userName)
                                                .appendQueryParameter("userPhone",userPhone).build();

                                        Log.i("", "onComplete: "+invitecode);

                                        // The long URI carries four query parameters: invitecode,
                                        // id, name and userPhone. The short link is built
                                        // asynchronously, with Android parameters naming the app
                                        // package at minimum version 1.
                                        FirebaseDynamicLinks.getInstance().createDynamicLink()
                                                .setLink(uri)
                                                .setDomainUriPrefix("https://links.example")
                                                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.solsarix.app")
                                                        .setMinimumVersion(1)
                                                        .build())
                                                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                                                        .setDescription(getContext().getString(R.string.appdesc)
                                                        )
                                                        .setTitle("Pods App")
                                                        .build())
                                                .buildShortDynamicLink()
                                                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                                                        // If shortening fails, nothing is shared and no
                                                        // error is shown.
                                                        if (task.isSuccessful()) {


                                                            Uri shortLink = task.getResult().getShortLink();
                                                            // Reads the invitecode field at this moment, so it
                                                            // holds whatever the most recent user fetch stored.
                                                            shareLink(shortLink.toString(),invitecode);

                                                        }
                                                    }
                                                });

                                    }
                                }
                            }
                        });
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // The listener is removed after the view is gone so snapshot callbacks stop touching the
        // old RecyclerView. Setting it to null makes a second call harmless.
        super.onDestroyView();
        if (groupListener != null) {
            groupListener.remove();
            groupListener = null;
        }
    }


    /**
     * Builds a plain-text ACTION_SEND. For link L and code C the body reads greeting, blank line,
     * " L", blank line, " Use Referral Code :  C". It opens a chooser only while an activity is
     * attached.
     */
    private void shareLink(String shortLink, String invitecodes) {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");


        String shareBody = "Hi, join me on Pods\n\n " + shortLink + "\n\n Use Referral Code :  " + invitecodes;
        Log.i("", "shareLink: "+shareBody);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

        if (getActivity() != null) {
            getActivity().startActivity(Intent.createChooser(sendIntent, "Share with"));
        }
    }

    private void showOverlay(View view) {

        // Disable the target view while the overlay is shown
        view.setOnClickListener(null);
        view.setEnabled(false);

        SpotlightView.Builder spotlightView = new SpotlightView.Builder(getActivity())
                .introAnimationDuration(400)
                .enableRevealAnimation(true)
                .performClick(true)
                .fadeinTextDuration(400)
                .headingTvColor(Color.parseColor("#eb273f"))
                .headingTvSize(32)
                .headingTvText("Invite Others")
                .subHeadingTvColor(Color.parseColor("#ffffff"))
                .subHeadingTvSize(16)
                .subHeadingTvText(" Invite others to the app by clicking here.")
                .maskColor(Color.parseColor("#dc000000"))
                .target(view)
                .lineAnimDuration(400)
                .lineAndArcColor(Color.parseColor("#eb273f"))
                .dismissOnTouch(false)
                .dismissOnBackPress(true)
                .enableDismissAfterShown(false)
                .usageId(UUID.randomUUID().toString())
                .setListener(new SpotlightListener() {
                    @Override
                    public void onUserClicked(String usageId) {
                        Intent intent = new Intent(getActivity(),GroupActivity.class);
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("login",Context.MODE_PRIVATE).edit();
                        editor.putBoolean("firsttime",true).apply();
                        editor.commit();
                        startActivity(intent);

                        getActivity().finish();
                    }
                });
        spotlightView.show();
    }

    /**
     * The layout manager is always set. With no stored user id, no listener is registered and no
     * adapter is attached, so the list stays empty.
     */
    private void setSavedGroupList() {
        grouplistrv.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (!sharedPreferences.getString("userid", "").equals("")) {
            // Matches documents whose users array contains this id, newest first by timeInMills.
            // Firestore requires a composite index when array-contains is combined with orderBy on
            // another field.
            groupListener = FirebaseFirestore.getInstance().collection("groups_data")
                    .whereArrayContains("users", sharedPreferences.getString("userid", null))
                    .orderBy("timeInMills", Query.Direction.DESCENDING)
                    .addSnapshotListener(new EventListener<QuerySnapshot>() {
                        @Override
                        public void onEvent(@Nullable QuerySnapshot snapshot, @Nullable FirebaseFirestoreException error) {
                            // A failed snapshot leaves the current list untouched.
                            if(snapshot != null) {
                                // Each snapshot replaces the whole list. For example, three groups
                                // give four entries, with null at index 0 and the groups at
                                // indexes 1–3.
                                savedGroupList.clear();
                                List<DocumentSnapshot> savedGroupDocSnapshots = snapshot.getDocuments();
                                // add the first item as null for add group button
                                savedGroupList.add(null);
                                savedGroupList.addAll(savedGroupDocSnapshots);
                                grouplistrv.setAdapter(savedGroupListAdapter);
                                savedGroupListAdapter.notifyDataSetChanged();
                            }
                        }
                    });
            // Attached right away so the placeholder row is visible before the first snapshot
            // arrives.
            grouplistrv.setAdapter(savedGroupListAdapter);
        }
    }
}
