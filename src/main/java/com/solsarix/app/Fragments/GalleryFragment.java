/*
 * Shows the current group's albums as a two-column grid fed by a live Firestore query, and lets
 * the user create new albums. onCreateView reads the group id from the host MainActivity and
 * registers a snapshot listener on that group's images collection, newest first. Every snapshot
 * toggles between the grid and an empty background and rebuilds the adapter; tapping an album
 * opens FoldderGalleryActivity with its document path. The listener is removed in onDestroyView.
 * The add button stays hidden until onResume, and its dialog writes an album document whose id is
 * the typed name, which the listener then picks up.
 */
package com.solsarix.app.Fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Activities.FoldderGalleryActivity;
import com.solsarix.app.Adapters.ImageAdapter;
import com.solsarix.app.MainActivity;
import com.solsarix.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nullable;

public class GalleryFragment extends Fragment {
    RecyclerView galleryrecycler;
    FloatingActionButton addalbum;
    ArrayList<String> list = new ArrayList<>();
    MainActivity activity;
    FragmentSelectedListener fragmentSelectedListener;
    private RelativeLayout emptyBackground;
    private ListenerRegistration registration;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        // The cast needs a MainActivity host; its groupinfo supplies the group id for both the
        // query and album creation.
        activity = (MainActivity) getActivity();
        addalbum = view.findViewById(R.id.addalbum);
        galleryrecycler = view.findViewById(R.id.galleryrecycler);
        // The host receives this fragment through getFragment as soon as the views are found.
        fragmentSelectedListener = activity;
        fragmentSelectedListener.getFragment(this);
        addalbum.hide();
        emptyBackground = view.findViewById(R.id.background_image);

        addalbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addalbum(view);
            }
        });
        galleryrecycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        final FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
        // Reads Images&Files/{groupId}/images sorted by timestamp, newest first. Firestore's
        // orderBy leaves out documents that have no timestamp field, so albums written by addalbum
        // carry one.
        registration = firebaseFirestore.collection("Images&Files")
                .document(activity.groupinfo.getGroupId())
                .collection("images")
                .orderBy("timestamp", Query.Direction.DESCENDING)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
                        // no snapshot is delivered when the query fails
                        if (queryDocumentSnapshots == null) {
                            galleryrecycler.setVisibility(View.GONE);
                            emptyBackground.setVisibility(View.VISIBLE);
                            // A Toast needs a Context, and getActivity returns null once the
                            // fragment is detached.
                            if (e != null && getActivity() != null) {
                                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }
                        List<DocumentSnapshot> list1 = queryDocumentSnapshots.getDocuments();
                        // Zero albums shows the empty background instead of an empty grid.
                        if (list1.size() == 0) {
                            galleryrecycler.setVisibility(View.GONE);
                            emptyBackground.setVisibility(View.VISIBLE);

                        } else {
                            galleryrecycler.setVisibility(View.VISIBLE);

                            emptyBackground.setVisibility(View.GONE);
                            // Folders go in first and the list l follows; l is empty here. The
                            // count passed to the adapter marks where folders end, so three albums
                            // give a three-entry list and a count of 3.
                            ArrayList<String> l = new ArrayList<>();
                            ArrayList<Object> folders = new ArrayList<>();
                            folders.addAll(list1);
                            ArrayList<Object> folderAndImgList = new ArrayList<>();
                            folderAndImgList.addAll(folders);
                            folderAndImgList.addAll(l);
                            ImageAdapter imageAdapter = new ImageAdapter(getActivity(), folderAndImgList, folders.size(), l);
                            galleryrecycler.setAdapter(imageAdapter);
                            imageAdapter.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
                                @Override
                                public void onFolderClickListener(Object obj) {

                                    // Folder entries are the DocumentSnapshot objects from the
                                    // query, so the cast holds for them.
                                    DocumentSnapshot documentSnapshot = (DocumentSnapshot) obj;
                                    // The full path is passed, for example
                                    // Images&Files/{groupId}/images/{albumName}, rather than just
                                    // the album name.
                                    String folderName = documentSnapshot.getReference().getPath();
                                    Intent intent = new Intent(getActivity(), FoldderGalleryActivity.class);
                                    intent.putExtra("foldername", folderName);
                                    intent.putExtra("from", "here");
                                    intent.putExtra("type", "3");
                                    intent.putExtra("groupinfo", activity.groupinfo);
                                    startActivity(intent);

                                }

                                @Override
                                public void onImageClickListener(Object obj, int pos) {
                                }

                                @Override
                                public void onImageLongClickListener(String name) {

                                }
                            });

                        }
                    }
                });


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // the add button shows while this tab is the current one
        addalbum.show();
    }

    @Override
    public void onDestroyView() {
        // Stops callbacks that would touch views after they are gone; nulling makes a repeat call
        // do nothing.
        if (registration != null) {
            registration.remove();
            registration = null;
        }
        super.onDestroyView();
    }

    void addalbum(View view) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.addalbumdialog);
        dialog.setTitle("Title...");

        // set the custom dialog components - text and buttons
        final EditText albumnameedit = dialog.findViewById(R.id.albumname);
        TextView textView = dialog.findViewById(R.id.text);
        TextView dialogButton = dialog.findViewById(R.id.dialogButtonOK);
        TextView cancelbutton = dialog.findViewById(R.id.dialogButtoncancel);
        // if button is clicked, close the custom dialog
        cancelbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String albumName = albumnameedit.getText().toString();
                // The name becomes a Firestore document id, and ids cannot contain a slash, so
                // "Trip/2" is rejected. The dialog stays open and shows the error.
                if (albumName.isEmpty() || albumName.contains("/")) {
                    albumnameedit.setError("Invalid album name");
                    return;
                }
                HashMap<String, Object> hashMap = new HashMap<>();
                // "album" is stored as the string "true". The millisecond timestamp lets the new
                // album sort into the listener's query.
                hashMap.put("album", "true");
                hashMap.put("timestamp", System.currentTimeMillis());
                // set replaces any existing album with the same name. The write runs
                // asynchronously, and the snapshot listener shows the result once it lands.
                FirebaseFirestore.getInstance()
                        .collection("Images&Files")
                        .document(activity.groupinfo.getGroupId())
                        .collection("images").document(albumName).set(hashMap);
                dialog.dismiss();
            }
        });

        dialog.show();
    }


}
