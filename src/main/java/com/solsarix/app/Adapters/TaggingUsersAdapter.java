/*
 * Lists Firestore user documents by their "name" and "user_name" fields and reports a tapped row
 * back to the host screen. The constructor casts the given context to AssignMemberActivity, so the
 * adapter must be created by that activity or a ClassCastException is thrown. A click passes the
 * holder's current adapter position to the activity's notifyClick, which then resolves the
 * position against its own data.
 */
package com.solsarix.app.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.solsarix.app.Activities.AssignMemberActivity;
import com.solsarix.app.R;

import java.util.List;

public class TaggingUsersAdapter extends RecyclerView.Adapter<TaggingUsersAdapter.TaggingViewholder> {
    List<DocumentSnapshot> list;
    Context context;
    AssignMemberActivity activity;

    public TaggingUsersAdapter(Context context, List<DocumentSnapshot> list) {
        activity = (AssignMemberActivity) context;
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public TaggingViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.taggingadapterlayout, parent, false);
        return new TaggingViewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TaggingViewholder holder, int position) {

        holder.name.setText(list.get(position).getString("name"));
        holder.shortname.setText(list.get(position).getString("user_name"));

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Non-static, so the click listener can reach the adapter's activity field.
     */
    public class TaggingViewholder extends RecyclerView.ViewHolder {
        TextView name, shortname;

        public TaggingViewholder(@NonNull View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            shortname = (TextView) itemView.findViewById(R.id.shortname);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time and passed on as it is, so it can be
                    // RecyclerView.NO_POSITION (-1) while a layout change is pending.
                    activity.notifyClick(TaggingViewholder.this.getAdapterPosition());
                }
            });
        }
    }
}
