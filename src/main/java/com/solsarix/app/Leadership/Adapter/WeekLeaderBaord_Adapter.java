/*
 * Binds a list of Firestore documents to leaderboard rows, one row per document in list order.
 * Each row shows a two-digit rank taken from its position, the owner name, the vote count and,
 * when the document has a board title, its set name. The list is kept by reference, and both
 * leaderboard screens build a new adapter on each snapshot.
 */
package com.solsarix.app.Leadership.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.solsarix.app.R;

import java.util.ArrayList;
import java.util.List;

public  class WeekLeaderBaord_Adapter extends RecyclerView.Adapter<WeekLeaderBaord_Adapter.SimpleViewHolder> {

    Context mContext;
    List<DocumentSnapshot> list = new ArrayList<>();
    public WeekLeaderBaord_Adapter(Context context, List<DocumentSnapshot> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.leader_board_adapter_item, parent, false);

        return new SimpleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, int position) {
        // Rank is 1-based from the adapter position: position 0 shows "01" and position 9 shows
        // "10".
        String rank = String.valueOf(position+1);
        String paddedRank = "";
        // Only one-digit ranks get a leading zero: 7 becomes "07", while 12 and 100 are shown as
        // they are.
        if (rank.length() == 1) {
            paddedRank = "0"+rank;
        } else {
            paddedRank = rank;
        }
        holder.rank_text.setText(paddedRank);
        // set_name is filled from "setname" only when "boardtitle" exists. Otherwise it is
        // cleared.
        if (list.get(position).getString("boardtitle")!=null){
            holder.set_name.setText(list.get(position).getString("setname"));
        } else {
            holder.set_name.setText("");
        }
        holder.user_name.setText(list.get(position).getString("ownername"));
        // The vote field is read as an Object and stringified, so a stored number 12 shows "12".
        // When the field is absent, the votes text is left as it was from the row's last binding.
        if (list.get(position).get("vote")!=null){
            String vote_count = String.valueOf(list.get(position).get("vote"));
            holder.votes.setText(vote_count);
        }




    }
    @Override
    public int getItemCount() {
        // Every document given is shown; any top-N limit is applied by the caller before
        // construction.
        return list.size();
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public TextView rank_text ,user_name, set_name, date, votes;

        /**
         * Looks up each row view once when the holder is created, so binding does not search the
         * view tree again.
         */
        public SimpleViewHolder(View itemView) {
            super(itemView);
            rank_text = itemView.findViewById(R.id.rank_Text);
            user_name = itemView.findViewById(R.id.user_name);
            set_name = itemView.findViewById(R.id.qusetion_set_name);
            date = itemView.findViewById(R.id.pod_date);
            votes = itemView.findViewById(R.id.votes_count);

        }
    }
}
