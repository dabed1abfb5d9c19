/*
 * Lists the groups the signed-in user belongs to and opens a group's notes screen when one is
 * tapped. While the dialog is started, it keeps a live Firestore query on "groups_data". The query
 * keeps documents whose "users" array holds the current user id and orders them by newest
 * "last_message_added" first. Each non-empty result replaces the list's adapter. The listener is
 * registered in onStart and removed in onStop, so it only runs while the dialog is started.
 */
package com.solsarix.app.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Activities.NotesActivity;
import com.solsarix.app.Models.GroupModel;
import com.solsarix.app.R;

import java.util.List;

import javax.annotation.Nullable;

public class PodiumsListDialog extends Dialog {
    Context context;
    RecyclerView podiumlistrv;
    /**
     * Handle for the live query; it is non-null only between onStart and onStop.
     */
    ListenerRegistration registration;

    public PodiumsListDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.podiumlistdialog);
        podiumlistrv = (RecyclerView) findViewById(R.id.podiumlistrv);
        podiumlistrv.setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Needs a signed-in Firebase user, since the uid is read directly. Combining
        // whereArrayContains with orderBy on a different field needs a composite index in
        // Firestore.
        registration = FirebaseFirestore.getInstance().collection("groups_data")
                .whereArrayContains("users", FirebaseAuth.getInstance().getCurrentUser().getUid())
                .orderBy("last_message_added", Query.Direction.DESCENDING).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot snapshots, @Nullable FirebaseFirestoreException e) {
                // An error or an empty result leaves the previous adapter in place, so the last
                // list shown stays until a non-empty snapshot arrives.
                if (snapshots != null && !snapshots.getDocuments().isEmpty()) {
                    PodiumAdapter ma = new PodiumAdapter(context,snapshots.getDocuments());
                    podiumlistrv.setAdapter(ma);
                }

            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (registration != null) {
            registration.remove();
            // Cleared so that a later onStart registers a fresh listener and a second onStop does
            // nothing.
            registration = null;
        }
    }

    class PodiumAdapter extends RecyclerView.Adapter<PodiumAdapter.ViewHolder> {
        private Context context;
        private List<DocumentSnapshot> list;

        PodiumAdapter(Context context, List<DocumentSnapshot> list) {
            this.context = context;
            this.list = list;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.podiumadapter, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Shows each document's "group_name"; a missing field sets null text, which shows
            // nothing.
            holder.podiumname.setText(list.get(position).getString("group_name"));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView podiumname;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                podiumname = (TextView) itemView.findViewById(R.id.podiumname);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A holder can be clicked while its item is being removed or rebound;
                        // NO_POSITION means it no longer maps to a document.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                        // The GroupModel is built from the tapped snapshot and sent with fixed
                        // extras: new true, type 4 and isAdmin true.
                        GroupModel groupModel = new GroupModel(list.get(getAdapterPosition()));
                        context.startActivity(new Intent(context, NotesActivity.class)
                                .putExtra("groupinfo", groupModel)
                                .putExtra("new", true)
                                .putExtra("type",4)
                                .putExtra("isAdmin",true));
                    }
                });
            }
        }
    }
}
