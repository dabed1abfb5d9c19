/*
 * Lists topic documents by their "title" field. Tapping a row opens NotesActivity with that
 * document's id as "boardid" and the group model passed in at construction as "groupinfo". The
 * clicked document is looked up from the holder's adapter position at the moment of the click, so
 * the list must still match what the adapter last displayed.
 */
package com.solsarix.app.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.solsarix.app.Activities.NotesActivity;
import com.solsarix.app.Models.GroupModel;
import com.solsarix.app.R;

import java.util.ArrayList;

public class TopicsAdapter extends RecyclerView.Adapter<TopicsAdapter.ViewHolder> {
    ArrayList<DocumentSnapshot> list;
    private Context context;
    /**
     * Sent unchanged with every click as an intent extra, so it has to be a type that putExtra
     * accepts (Serializable or Parcelable).
     */
    private final GroupModel groupinfo;

    public TopicsAdapter(Context context, ArrayList<DocumentSnapshot> list, GroupModel groupinfo) {
        this.context = context;
        this.list = list;
        this.groupinfo = groupinfo;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.topicsadapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int i) {
        holder.topicname.setText(list.get(i).getString("title"));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Non-static, so the click listener can read the adapter's context, list and groupinfo.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView topicname;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            topicname = (TextView) itemView.findViewById(R.id.topicname);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The position is NO_POSITION while an update is pending, and list.get(-1)
                    // would throw.
                    if (ViewHolder.this.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    Intent intent = new Intent(context, NotesActivity.class);
                    // Looking the position up at click time keeps the id matched to the row shown
                    // after inserts or removals.
                    intent.putExtra("boardid", list.get(ViewHolder.this.getAdapterPosition()).getId());
                    intent.putExtra("groupinfo", groupinfo);
                    context.startActivity(intent);
                }
            });
        }


    }
}
