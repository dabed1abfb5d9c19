/*
 * Shows the board topics of the host activity's current group. It keeps a live Firestore query on
 * "board" filtered by that group's id and rebuilds the list on every snapshot. When a snapshot is
 * empty, an empty-state background replaces the list. The fragment registers itself with the host
 * through FragmentSelectedListener, and the query listener is removed when the view is destroyed.
 */
package com.solsarix.app.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Adapters.TopicsAdapter;
import com.solsarix.app.MainActivity;
import com.solsarix.app.R;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class NotesFragment extends Fragment {


    RecyclerView topicsrecycler;
    MainActivity activity;
    /**
     * Holds the same object as activity, seen through the FragmentSelectedListener interface.
     */
    FragmentSelectedListener fragmentSelectedListener;
    private RelativeLayout emptyBackground;
    /**
     * Kept so the snapshot listener can be detached in onDestroyView.
     */
    private ListenerRegistration listenerRegistration;

    public NotesFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_notes, container, false);
        topicsrecycler = (RecyclerView) view.findViewById(R.id.topicsrecycler);
        // The host must be a MainActivity, otherwise this cast throws ClassCastException.
        activity= (MainActivity) getActivity();

        emptyBackground= (RelativeLayout) view.findViewById(R.id.background_image);

        fragmentSelectedListener=activity;

        // Gives this fragment instance to the host each time its view is created.
        fragmentSelectedListener.getFragment(this);
        topicsrecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        // No ordering is set, so topics appear in whatever order the snapshot returns them. The
        // query depends on activity.groupinfo already being set when the view is created.
        listenerRegistration = FirebaseFirestore.getInstance().collection("board")
                    .whereEqualTo("groupId", activity.groupinfo.getGroupId())
                    .addSnapshotListener(new EventListener<QuerySnapshot>() {
                        @Override
                        public void onEvent(@Nullable QuerySnapshot snapshot, @Nullable FirebaseFirestoreException error) {
                            // A null snapshot comes with an error and leaves the current views
                            // unchanged.
                            if (snapshot == null) {
                                return;
                            }
                            List<DocumentSnapshot> docsnap=snapshot.getDocuments();

                            if (docsnap.size() == 0) {
                                topicsrecycler.setVisibility(View.GONE);
                                emptyBackground.setVisibility(View.VISIBLE);
                            }
                            else{
                                topicsrecycler.setVisibility(View.VISIBLE);
                                emptyBackground.setVisibility(View.GONE);
                                // A new adapter is built for every non-empty snapshot and replaces
                                // the previous one, so the whole list redraws on any change.
                                TopicsAdapter topicsAdapter = new TopicsAdapter(getActivity(), (ArrayList<DocumentSnapshot>) docsnap, activity.groupinfo);
                                topicsrecycler.setAdapter(topicsAdapter);
                            }
                        }
                    });


        return view;
    }

    @Override
    public void onDestroyView() {
        // The listener is detached before super.onDestroyView(), so no further callback touches
        // the views being torn down.
        if (listenerRegistration != null) {
            listenerRegistration.remove();
            listenerRegistration = null;
        }
        super.onDestroyView();
    }


}
