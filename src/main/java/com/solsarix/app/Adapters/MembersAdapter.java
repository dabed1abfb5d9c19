/*
 * Lists group members from Firestore snapshots and lets an admin remove any member except
 * themselves. Removal waits for a confirmation dialog and then writes to three places: the "users"
 * array on the groups_data document, the member's document in that group's "users" subcollection,
 * and the "members" field, which is rewritten from the remaining rows as ContactModel objects. The
 * local row is removed right away, before any write completes. Group_id must name an existing
 * groups_data document.
 */
package com.solsarix.app.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.Models.ContactModel;
import com.solsarix.app.R;

import java.util.ArrayList;
import java.util.List;

public class MembersAdapter extends RecyclerView.Adapter<MembersAdapter.MemberViewHolder> {
    Context context;
    List<DocumentSnapshot> list;
    SharedPreferences prefs;
    Boolean isAdmin;
    String Group_id;
    public MembersAdapter(Context context, List<DocumentSnapshot> list,Boolean isAdmin,String id) {
        this.context = context;
        this.list = list;
        // Read later to find the logged-in user id under "userid".
        prefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        this.isAdmin=isAdmin;
        Group_id=id;

    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.memberadapter, parent, false);
        return new MemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MemberViewHolder holder, final int position) {
        holder.name.setText(list.get(position).getString("name"));
        // isAdmin is a Boolean and is unboxed here, so a null value throws NullPointerException.
        if(isAdmin) {
            holder.delete.setVisibility(View.VISIBLE);
            // The logged-in id from "login" prefs is compared with the member document id, not
            // with its "id" field.
            String logged_user_id =prefs.getString("userid","");
            String member_id =list.get(position).getId();
            if(logged_user_id.equals( member_id)) {
                holder.delete.setVisibility(View.GONE);
            }
        else
                holder.delete.setVisibility(View.VISIBLE);

        }
        else holder.delete.setVisibility(View.GONE);

        // A new listener is set on every bind, replacing the one from the holder's previous row.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Current position, since earlier removals shift the rows
                int currentPosition = holder.getAdapterPosition();
                if (currentPosition != RecyclerView.NO_POSITION) {
                    delete(currentPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Receives the position that was current at click time and uses it inside the dialog's
     * positive callback.
     */
    private void delete(int position) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle("Remove user")
                .setMessage("Are you sure you want to remove this user?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        // Holds the rebuilt members array, filled from the list after the removed
                        // row is gone.
                        final List<ContactModel> list1 = new ArrayList<>();
                        // Two ids are used for each row. The "users" array holds the "id" field
                        // value (as every join writes it), while the subcollection document is
                        // keyed by the snapshot id.
                        String userId =  list.get(position).getString("id");

                        // arrayRemove drops every occurrence of userId from "users" and leaves the
                        // field unchanged if the id is absent.
                        FirebaseFirestore.getInstance()
                                .collection("groups_data")
                                .document(Group_id)
                                .update("users", FieldValue.arrayRemove(userId));

                        // The subcollection document is addressed by the snapshot id, which is not
                        // always the same value as the "id" field used above.
                        FirebaseFirestore.getInstance()
                                .collection("groups_data")
                                .document(Group_id).collection("users")
                                .document( list.get(position).getId())
                                .delete()
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    // The dialog is closed only after the Firestore delete
                                    // completes, whether it succeeds or fails.
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                   dialog.dismiss();
                                    }
                                });
                        // Removing the row before notifying shifts later rows down. For example,
                        // members A, B and C with B removed at position 1 become A and C at
                        // positions 0 and 1.
                        list.remove(position);
                        notifyItemRemoved(position);
                        // Each remaining snapshot becomes a ContactModel with fixed defaults: id
                        // 0, follow status "0" and not selected. Only name, number, user id and
                        // profile picture come from the document.
                        for(DocumentSnapshot doc:list){
                            ContactModel user=new ContactModel();
                            user.setName(doc.getString("name"));
                            user.setNumber(doc.getString("number"));
                            user.setUserId(doc.getString("id"));
                            user.setId(0L);
                            user.setFollowedstatus("0");
                            user.setProfile_pic(doc.getString("profile_pic"));
                            user.setSelected(false);
                            list1.add(user);
                        }

                        // Firestore serialises the ContactModel objects to maps and replaces the
                        // whole "members" field. In the A, B, C example it is written with the two
                        // entries for A and C.
                        FirebaseFirestore.getInstance().collection("groups_data").document(Group_id)
                                .update("members", list1);


                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    public class MemberViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView delete;
        public MemberViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            delete = itemView.findViewById(R.id.delete);
        }
    }
}
