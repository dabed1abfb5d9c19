/*
 * Shows the signed-in user's board feed in a video-capable list driven by a live Firestore query.
 * getGroups registers a listener on board documents with visibility 0 whose users array holds the
 * stored user id, ordered by timeInMills, newest first. Each snapshot either shows a greeting
 * built from the stored full name or replaces the ShortBoardAdapter with the new list. Pull to
 * refresh calls getGroups again to replace the listener, and onDestroyView removes it. A button
 * opens RecordActivity when camera, audio and storage permissions are all granted, and otherwise
 * requests them.
 */
package com.solsarix.app.Fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Activities.GroupActivity;
import com.solsarix.app.Adapters.ShortBoardAdapter;
import com.solsarix.app.CustomViews.ShortExoPlayerRecyclerViewRelativeParams;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.RecordActivity;

import java.util.List;

import javax.annotation.Nullable;

public class GroupFeedFragment extends Fragment {

    private LinearLayout text;
    private LinearLayout ll;
    private TextView introtext;
    private TextView emptypodiumtext;
    private ShortExoPlayerRecyclerViewRelativeParams grouprecycler;
    private ImageView empty;
    ImageView loader;
    /**
     * One shared Firestore instance is taken when the field is initialised. onCreateView changes
     * its settings before the first query.
     */
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    GroupActivity activity;
    RelativeLayout emptyrl;
    private Activity mActivity;
    SharedPreferences sharedPreferences;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListenerRegistration groupsListener;
    /**
     * ActivityCompat.requestPermissions is called on the activity, so the result goes to the
     * activity's onRequestPermissionsResult with this code.
     */
    private static final int REQUEST_VIDEO_PERMISSIONS = 12;
    private static final String[] VIDEO_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public GroupFeedFragment() {
        // Required empty public constructor
    }

    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_group_feed, container, false);

        introtext = view.findViewById(R.id.introtext);
        emptypodiumtext = view.findViewById(R.id.emptypodiumtext);
        text = view.findViewById(R.id.text);
        ll = view.findViewById(R.id.ll);
        grouprecycler = view.findViewById(R.id.grouprecycler);
        empty = view.findViewById(R.id.empty);
        loader = view.findViewById(R.id.loader);
        swipeRefreshLayout = view.findViewById(R.id.simpleSwipeRefreshLayout);
        // The "login" preferences supply userid for the query and fullname for the greeting.
        sharedPreferences = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);

        // The animated loader stays visible until the first snapshot or error hides it.
        Glide.with(getContext()).asGif().load(R.drawable.loader).into(loader);

        Button button = view.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // check if all the permissions are granted
                if (!hasPermissionsGranted(VIDEO_PERMISSIONS)) {
                    // if permissions are not provided we request for permissions
                    requestVideoPermissions();
                } else {

                    // if the permissions are already granted we start recording activity
                    Intent intent = new Intent(getContext(), RecordActivity.class);
                    startActivity(intent);
                }

            }
        });
        grouprecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        emptyrl = view.findViewById(R.id.emptyrl);
        // The cast needs a GroupActivity host. It is used for permission checks and the adapter,
        // and a null value skips building the adapter.
        activity = (GroupActivity) getActivity();
        // Firestore accepts settings only before the instance is first used, so this must stay
        // ahead of getGroups.
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(true)
                .build();
        db.setFirestoreSettings(settings);
        getGroups();
        // The spinner is cleared at once because the snapshot listener drives the updates. Each
        // refresh replaces the listener through getGroups.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // pull down to refresh implementation.
                swipeRefreshLayout.setRefreshing(false);
                getGroups();
            }
        });
        ViewCompat.setNestedScrollingEnabled(grouprecycler, true);


        return view;
    }


    /**
     * Returns false at the first permission not granted and true only when all are granted; an
     * empty array gives true.
     */
    private boolean hasPermissionsGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    private void requestVideoPermissions() {
        ActivityCompat.requestPermissions(activity, VIDEO_PERMISSIONS, REQUEST_VIDEO_PERMISSIONS);
    }


    /**
     * Any dialog already shown under the "dialog" tag is removed in the same transaction. The back
     * stack entry lets Back undo the transaction, and show commits it.
     */
    public void openGroupActivity(View v) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        GroupsFormFragment newFragment = new GroupsFormFragment();
        newFragment.show(ft, "dialog");


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }

    }

    @Override
    public void onDestroyView() {
        if (groupsListener != null) {
            groupsListener.remove();
            groupsListener = null;
        }
        super.onDestroyView();
    }

    private void getGroups() {
        // The old listener is removed before a new one is made, so a refresh never leaves two
        // listeners updating the same views.
        if (groupsListener != null) {
            groupsListener.remove();
        }

        // Firestore needs a composite index to combine the equality, array-contains and orderBy on
        // another field. Without one the query fails and the error is shown as a Toast.
        groupsListener = db.collection("board").whereEqualTo("visibility", 0).whereArrayContains("users", sharedPreferences.getString("userid", "")).orderBy("timeInMills", Query.Direction.DESCENDING)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {

                        // no snapshot is delivered when the query fails
                        if (queryDocumentSnapshots == null) {
                            if (e != null && getActivity() != null) {
                                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            loader.setVisibility(View.GONE);
                            return;
                        }
                        List<DocumentSnapshot> list = queryDocumentSnapshots.getDocuments();


                        // An empty feed hides the list and shows the intro layout with the
                        // greeting.
                        if (list.size() == 0) {
                            emptyrl.setVisibility(View.VISIBLE);
                            ll.setVisibility(View.VISIBLE);
                            text.setVisibility(View.VISIBLE);
                            grouprecycler.setVisibility(View.GONE);
                            // htmlEncode escapes the stored name, so a name such as "Ann <b>"
                            // shows as literal text and is not parsed by Html.fromHtml.
                            String str = "Hi " + TextUtils.htmlEncode(sharedPreferences.getString("fullname", "")) + ",  <br><br>" + "Welcome to Pods. In this tab you will see all the updates from your friends and people you follow.";

                            introtext.setText(Html.fromHtml(str));
                        } else {
                            // activity is null when the host is not a running GroupActivity; then
                            // the old adapter stays.
                            if (activity != null) {
                                grouprecycler.setVisibility(View.VISIBLE);

                                // Each snapshot builds a new adapter over the full document list,
                                // which replaces the previous one.
                                adapter = new ShortBoardAdapter(activity, list);
                                grouprecycler.setAdapter(adapter);
                                ll.setVisibility(View.GONE);
                                emptyrl.setVisibility(View.GONE);
                            }
                        }
                        // The loader is hidden for both empty and non-empty results; a failed
                        // query hides it before returning early.
                        loader.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Holds the adapter from the latest non-empty snapshot.
     */
    ShortBoardAdapter adapter;
}
