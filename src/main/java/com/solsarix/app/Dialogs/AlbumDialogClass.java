/*
 * A Firestore-backed picker dialog that shows a group's albums or folders as a live list and lets
 * the user create a new one. Each entry sits under "Images&Files/<groupId>", in the "files"
 * subcollection flagged "folders" when type is 4 or 22, and in "images" flagged "album" for any
 * other type. A constructor fixes which ItemClick receives results. onCreate builds the views,
 * wires the create button and attaches a snapshot listener that rebuilds the RecyclerView adapter.
 * onStop detaches that listener and onStart reattaches it from the stored query and listener.
 */
package com.solsarix.app.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Activities.FoldderGalleryActivity;
import com.solsarix.app.Adapters.AlbumsAdapter;
import com.solsarix.app.Fragments.TopicFormFragment;
import com.solsarix.app.Models.GroupModel;
import com.solsarix.app.R;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class AlbumDialogClass extends Dialog {

    /**
     * Hosting activity, used as the Context for views and dialogs and checked with instanceof to
     * choose the adapter's callback target.
     */
    public Activity c;
    public Dialog d;
    RecyclerView rv;
    AlbumsAdapter albumsAdapter;
    GroupModel groupModel;
    /**
     * Receives the Firestore path of a newly created entry; with the first constructor it is the
     * same object as formFragment.
     */
    ItemClick itemClick;
    TopicFormFragment formFragment;
/**
 * Only 4 and 22 are tested; every other value selects image albums.
 */
int type;
    /**
     * The query and listener are kept in fields so onStart can re-register after onStop has
     * removed the registration.
     */
    Query query;
    EventListener<QuerySnapshot> snapshotListener;
    ListenerRegistration registration;

    /**
     * The fragment must be a TopicFormFragment that implements ItemClick, or the cast throws
     * ClassCastException.
     */
    public AlbumDialogClass(GroupModel groupModel,final Activity c, Fragment fragment,int type) {
        super(c);
        this.c = c;
        this.groupModel=groupModel;
        formFragment=(TopicFormFragment)fragment;
        this.itemClick=formFragment;
        this.type=type;
    }
    /**
     * The activity must be a FoldderGalleryActivity or the cast throws ClassCastException;
     * formFragment stays null with this constructor.
     */
    public AlbumDialogClass(GroupModel groupModel,final Activity c,int type) {
        super(c);
        this.c = c;
        this.groupModel=groupModel;
        itemClick=(FoldderGalleryActivity)c;
        this.type=type;
    }

    FoldderGalleryActivity activity;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.availablealbumsdialog);
        rv = (RecyclerView) findViewById(R.id.rv);
        TextView create= findViewById(R.id.create);
        TextView title= findViewById(R.id.title);
        // types 4 and 22 work with file folders instead of image albums
        if (type ==4 ||  type ==22){
            title.setText("Select Folder");
            create.setText("Add new folder");
        }
        LinearLayout createalbum = (LinearLayout) findViewById(R.id.createalbum);
        createalbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second, separate dialog collects the new name; the picker stays open beneath
                // it.
                final Dialog dialog = new Dialog(c);
                dialog.setContentView(R.layout.addalbumdialog);
                dialog.setTitle("Title...");
                final EditText editText = dialog.findViewById(R.id.albumname);
                TextView text = dialog.findViewById(R.id.text);
                if (type ==4 ||  type ==22){
                    text.setText("Create Folder");
                    editText.setHint("Enter folder name");
                }
                // set the custom dialog buttons
                TextView dialogButton = (TextView) dialog.findViewById(R.id.dialogButtonOK);
                TextView cancel = (TextView) dialog.findViewById(R.id.dialogButtoncancel);

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (type ==4 ||  type ==22){
                            // The typed name becomes the document id, so set() replaces any
                            // existing document with that name instead of adding a duplicate.
                            Map<String,Object> m=new HashMap<>();
                            m.put("folders","true");
                            m.put("timestamp", System.currentTimeMillis());
                            FirebaseFirestore.getInstance().collection("Images&Files").document(groupModel.getGroupId()).collection("files").document(editText.getText().toString()).set(m).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        // The path is built from the same segments as the write,
                                        // e.g. group "g1" and name "Docs" give
                                        // "Images&Files/g1/files/Docs".
                                        itemClick.albumname("Images&Files/"+ groupModel.getGroupId() + "/files/" + editText.getText().toString());
                                    }
                                    // Closes the picker itself, on success and on failure alike;
                                    // the callback fires only when the write succeeded.
                                    dismiss();
                                }
                            });
                            // The name dialog closes at once, before the write completes; the
                            // listener still reads editText because it keeps a reference to the
                            // view.
                            dialog.dismiss();
                        }
                        else {
                        Map<String, Object> m = new HashMap<>();
                        m.put("album", "true");
                        m.put("timestamp", System.currentTimeMillis());
                        FirebaseFirestore.getInstance().collection("Images&Files").document(groupModel.getGroupId()).collection("images").document(editText.getText().toString()).set(m).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (task.isSuccessful()) {
                                    itemClick.albumname("Images&Files/" + groupModel.getGroupId() + "/images/" + editText.getText().toString());
                                }
                                dismiss();
                            }
                        });
                        dialog.dismiss();
                    }
                }
                });


                dialog.show();


            }
        });
        rv.setLayoutManager(new LinearLayoutManager(this.c));
        if (type ==4 ||  type ==22) {
            // The snapshot listener stays attached while the dialog is shown and fires again on
            // every change, so a newly created folder appears without an explicit reload.
            registration = (query = FirebaseFirestore.getInstance().collection("Images&Files").document(groupModel.getGroupId()).collection("files").whereEqualTo("folders", "true")).addSnapshotListener(snapshotListener = new EventListener<QuerySnapshot>() {
                @Override
                public void onEvent(@javax.annotation.Nullable QuerySnapshot queryDocumentSnapshots, @javax.annotation.Nullable FirebaseFirestoreException e) {
                    // A null snapshot comes with an error in e; an empty result leaves whatever
                    // adapter is already set unchanged.
                    if (queryDocumentSnapshots != null && !queryDocumentSnapshots.isEmpty()) {
                        queryDocumentSnapshots.getDocuments();

                        // A FoldderGalleryActivity host gets itemClick as the adapter callback;
                        // any other host gets formFragment.
                        if (c instanceof FoldderGalleryActivity) {
                            // Each snapshot builds a fresh adapter over the full document list and
                            // replaces the previous one.
                            albumsAdapter = new AlbumsAdapter(queryDocumentSnapshots.getDocuments(), c, itemClick);
                            rv.setAdapter(albumsAdapter);
                            albumsAdapter.notifyDataSetChanged();
                        } else {
                            albumsAdapter = new AlbumsAdapter(queryDocumentSnapshots.getDocuments(), c, formFragment);
                            rv.setAdapter(albumsAdapter);
                            albumsAdapter.notifyDataSetChanged();

                        }


                    }


                }
            });
        }
        else{registration = (query = FirebaseFirestore.getInstance().collection("Images&Files").document(groupModel.getGroupId()).collection("images").whereEqualTo("album", "true")).addSnapshotListener(snapshotListener = new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@javax.annotation.Nullable QuerySnapshot queryDocumentSnapshots, @javax.annotation.Nullable FirebaseFirestoreException e) {
                if (queryDocumentSnapshots != null && !queryDocumentSnapshots.isEmpty()) {
                    queryDocumentSnapshots.getDocuments();

                    if (c instanceof FoldderGalleryActivity) {
                        albumsAdapter = new AlbumsAdapter(queryDocumentSnapshots.getDocuments(), c, itemClick);
                        rv.setAdapter(albumsAdapter);
                        albumsAdapter.notifyDataSetChanged();
                    } else {
                        albumsAdapter = new AlbumsAdapter(queryDocumentSnapshots.getDocuments(), c, formFragment);
                        rv.setAdapter(albumsAdapter);
                        albumsAdapter.notifyDataSetChanged();

                    }


                }


            }
        });}
    }

    @Override
    protected void onStart() {
        super.onStart();
        // show() runs onCreate before onStart, so the first onStart finds a registration and adds
        // nothing; only a later restart after onStop re-adds the listener.
        if (registration == null && query != null) {
            registration = query.addSnapshotListener(snapshotListener);
        }
    }

    @Override
    protected void onStop() {
        if (registration != null) {
            // Removing the registration stops updates while the dialog is not visible; clearing
            // the field lets onStart tell it must register again.
            registration.remove();
            registration = null;
        }
        super.onStop();
    }

    /**
     * Callback for a created album or folder, passed its full Firestore document path.
     */
    public interface ItemClick {
        void albumname(String s);
    }
}
