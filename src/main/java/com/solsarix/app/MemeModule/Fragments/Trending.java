/*
 * Loads the templates query once each time the view is created and shows the documents in a
 * two-column grid through TrendingAdapter. The adapter holds the same list instance, so the
 * success callback refills that list in place and notifies the adapter instead of building a new
 * one. templates() is the one method subclasses change; NewFragment overrides it to order by
 * upload time.
 */
package com.solsarix.app.MemeModule.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Adapters.TrendingAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The meme picker's image templates (the "Background" collection) in their set order. A tap goes
 * through TrendingAdapter to the editor or back to CameraActivity's caller.
 */
public class Trending extends Fragment {

    RecyclerView recyclerView;
    /**
     * Shared with the adapter by reference, so it must be changed in place and never reassigned.
     */
    List<DocumentSnapshot> list = new ArrayList<>();
    TrendingAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meme_templates, container, false);
        recyclerView = view.findViewById(R.id.templates_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter = new TrendingAdapter(getActivity(), list);
        recyclerView.setAdapter(adapter);
        // A single get(): later changes to the collection are not pushed, and on failure the grid
        // stays empty.
        templates().get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                // Cleared first so that a load after the view is created again does not duplicate
                // entries.
                list.clear();
                list.addAll(queryDocumentSnapshots.getDocuments());
                adapter.notifyDataSetChanged();
            }
        });
        return view;
    }

    Query templates() {
        return FirebaseFirestore.getInstance().collection("Background").orderBy("Order", Query.Direction.ASCENDING);
    }
}
