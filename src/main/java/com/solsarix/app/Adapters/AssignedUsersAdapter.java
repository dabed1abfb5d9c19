/*
 * Lists assigned people from Firestore documents. Each row has a name and a cross icon that
 * reports its position so the row can be removed. The from tag picks the name field: "reminder"
 * reads name, and any other value reads user_name. Only the two-argument constructor wires the
 * delete callback, taken from the hosting AssignMemberActivity. With the other constructor
 * itemChanged stays null, so taps on the cross are ignored.
 */
package com.solsarix.app.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.solsarix.app.Activities.AssignMemberActivity;
import com.solsarix.app.R;

import java.util.List;

public class AssignedUsersAdapter extends RecyclerView.Adapter<AssignedUsersAdapter.ViewHolder> {


    List<DocumentSnapshot> list;
    Context context;
    AssignMemberActivity activity;
    ItemChanged itemChanged;
    /**
     * Starts empty so the equals check in onBindViewHolder does not meet null when the
     * two-argument constructor is used.
     */
    String from = "";

    /**
     * The context must be an AssignMemberActivity that also implements ItemChanged. If not, one of
     * the two casts throws ClassCastException.
     */
    public AssignedUsersAdapter(Context context, List<DocumentSnapshot> list) {
        this.activity = (AssignMemberActivity) context;
        this.context = context;
        this.list = list;
        this.itemChanged = (ItemChanged) context;
    }


    public AssignedUsersAdapter(Context context, List<DocumentSnapshot> list, String from) {
        this.from = from;
        this.context = context;
        this.list = list;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.assignedmembersadapter, parent, false);

        return new ViewHolder(v);

    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Raises the cross above overlapping siblings in its parent, so it is drawn on top and
        // gets the tap.
        holder.cross.bringToFront();

        if (from.equals("reminder")) {
            holder.name.setText(list.get(position).getString("name"));

        } else {
            holder.name.setText(list.get(position).getString("user_name"));

        }
        holder.cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (itemChanged != null) {
                    // Reports the position this row had when it was bound, not a fresh adapter
                    // position read at tap time.
                    itemChanged.deleted(position);
                }
            }
        });

    }

    /**
     * The host implements this to learn which row's cross was tapped.
     */
    public interface ItemChanged {
        void deleted(int i);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {


        ImageView cross;
        TextView name;
        TextView shortname;

        public ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.groupname);
            cross = v.findViewById(R.id.cross);

        }


    }
}
