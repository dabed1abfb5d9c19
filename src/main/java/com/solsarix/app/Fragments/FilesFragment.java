/*
 * Shows a group's folders from Firestore in a two-column grid and lets the user create new ones.
 * onCreateView wires the views and registers a snapshot listener on the group's "files" collection
 * under "Images&Files", newest timestamp first. Each snapshot either shows the empty background or
 * builds a fresh FilesAdapter and installs it. Tapping a folder opens FoldderGalleryActivity with
 * that document's path and the group info. addFolder only writes a document, and the live listener
 * then delivers it to the grid. onDestroyView removes the listener, so snapshots arrive only while
 * the view exists.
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
import com.solsarix.app.Adapters.FilesAdapter;
import com.solsarix.app.MainActivity;
import com.solsarix.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nullable;

public class FilesFragment extends Fragment {
    RecyclerView filesrecycler;
    ArrayList<String> list;
    /**
     * Set to the host activity in onCreateView.
     */
    FragmentSelectedListener fragmentSelectedListener;
    MainActivity activity;
    FloatingActionButton addfolder;
    private RelativeLayout emptyBackground;
    String folderpath;
    /**
     * Handle for the live Firestore query. onDestroyView removes it and nulls it so no snapshot
     * touches views that are gone.
     */
    private ListenerRegistration registration;

    public FilesFragment() {
        // Required empty public constructor
        list = new ArrayList<>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_files, container, false);

        filesrecycler = view.findViewById(R.id.filesrecycler);
        addfolder = view.findViewById(R.id.addfolder);
        addfolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addFolder(view);
            }
        });


        // Starts hidden, and onResume shows it.
        addfolder.hide();
        emptyBackground = view.findViewById(R.id.background_image);
        filesrecycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));


        // Both casts require the host to be a MainActivity, or a ClassCastException is thrown
        // while the view is created.
        fragmentSelectedListener = (MainActivity) getActivity();

        activity = (MainActivity) getActivity();
        // activity.groupinfo must already hold the group before this runs, because its id names
        // the document under "Images&Files". The listener fires once with the current contents and
        // again after every change, including folders added by addFolder.
        registration = FirebaseFirestore.getInstance().collection("Images&Files")
                .document(activity.groupinfo.getGroupId())
                .collection("files")
                .orderBy("timestamp", Query.Direction.DESCENDING)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                        // The snapshot is null when the listener reports an error. The empty-state
                        // background then shows, with the error as a message.
                        if (snapshot == null) {
                            filesrecycler.setVisibility(View.GONE);
                            emptyBackground.setVisibility(View.VISIBLE);
                            if (e != null && getActivity() != null) {
                                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }
                        List<DocumentSnapshot> documentSnapshots = snapshot.getDocuments();
                        // An existing but empty collection takes the same empty-state path as an
                        // error.
                        if (documentSnapshots.size() == 0) {
                            filesrecycler.setVisibility(View.GONE);
                            emptyBackground.setVisibility(View.VISIBLE);
                        } else {
                            filesrecycler.setVisibility(View.VISIBLE);
                            emptyBackground.setVisibility(View.GONE);
                            // This local list hides the field of the same name and receives every
                            // document in query order, newest first.
                            List<DocumentSnapshot> list=new ArrayList<>();
                            ArrayList<HashMap<String,String>> filemetalist=new ArrayList<>();
                            List<String> images = new ArrayList<>();
                            for (DocumentSnapshot files : documentSnapshots) {
                                list.add(files);

                            }
                            // Copied into an ArrayList<Object> because that is the item type the
                            // adapter constructor takes.
                            ArrayList<Object> arrayList = new ArrayList<>(list);


                            // A new adapter is built and installed for every snapshot instead of
                            // updating the old one. filemetalist is passed in empty.
                            FilesAdapter adapter = new FilesAdapter(getActivity(), arrayList, list.size(),filemetalist);
                            filesrecycler.setAdapter(adapter);

                            adapter.setOnItemClickListener(new FilesAdapter.OnItemClickListener() {
                                @Override
                                public void onFolderClickListener(Object snapshot) {


                                    // Every item given to the adapter is a DocumentSnapshot, so
                                    // the cast holds.
                                    DocumentSnapshot snapshot1 = (DocumentSnapshot) snapshot;
                                    // The full document path is passed, for example
                                    // "Images&Files/g1/files/Trips" for folder "Trips" in group
                                    // "g1".
                                    String folderpath=snapshot1.getReference().getPath();
                                    Intent intent = new Intent(getActivity(), FoldderGalleryActivity.class);
                                    intent.putExtra("foldername", folderpath);
                                    intent.putExtra("from", "here");
                                    intent.putExtra("type", "4");
                                    intent.putExtra("groupinfo",activity.groupinfo);
                                    startActivity(intent);
                                }

                                @Override
                                public void onFileClickListener(Object snapshot, HashMap<String, String> path) {


                                }
                            });

                        }
                    }


                });


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (registration != null) {
            // Removing the listener here pairs it with onCreateView, so a recreated view registers
            // exactly one new listener.
            registration.remove();
            registration = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // the add button shows while this tab is the current one
        addfolder.show();
    }

    /**
     * Reuses the album dialog layout and relabels its title and hint for folders.
     */
    void addFolder(View view) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.addalbumdialog);
        dialog.setTitle("Title...");

        final EditText albumnameedit = dialog.findViewById(R.id.albumname);
        TextView textView = dialog.findViewById(R.id.text);
        textView.setText("Create Folder");
        albumnameedit.setHint("Enter folder name");

        TextView yesbtn = dialog.findViewById(R.id.dialogButtonOK);
        TextView nobtn = dialog.findViewById(R.id.dialogButtoncancel);
        // if button is clicked, close the custom dialog
        nobtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        yesbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String name = albumnameedit.getText().toString();
                // A slash inside document(name) would be read as extra path segments, so such
                // names and empty names are ignored and the dialog stays open.
                if (name.isEmpty() || name.contains("/")) {
                    return;
                }
                HashMap<String, Object> map = new HashMap<>();
                // The marker is stored as the string "true", not a boolean.
                map.put("folders", "true");

                // The millisecond timestamp is the field the listener orders by, so a new folder
                // appears first in the grid.
                map.put("timestamp", System.currentTimeMillis());
                // The folder name is the document id, and set replaces any existing document.
                // Creating "Trips" twice therefore keeps one folder and only refreshes its
                // timestamp.
                FirebaseFirestore.getInstance().collection("Images&Files")
                        .document(activity.groupinfo.getGroupId())
                        .collection("files")
                        .document(name)
                        .set(map);
                // Dismissed without waiting for the write. The snapshot listener shows the result
                // once it lands.
                dialog.dismiss();


            }
        });

        dialog.show();

    }
}
