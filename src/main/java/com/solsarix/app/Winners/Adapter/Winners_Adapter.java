/*
 * Renders ranked Firestore documents as cards showing the rank and owner name. When the winners
 * flag is set, each card also shows a prize amount, and cards below the top three are highlighted.
 * ContestWinnersActivity creates this adapter with the flag false for up to fifteen rows and true
 * for up to five. Tapping "watch video" opens Notes2Activity with the document's "boardid" field
 * and an admin flag.
 */
package com.solsarix.app.Winners.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.solsarix.app.Activities.Notes2Activity;
import com.solsarix.app.R;

import java.util.List;

public class Winners_Adapter extends RecyclerView.Adapter<Winners_Adapter.ViewHolder>  {

    Context context;
    List<DocumentSnapshot> list;
    boolean winners = false;

    public Winners_Adapter(Context context, List<DocumentSnapshot> list, boolean winners) {

        this.context = context;
        this.list = list;
        this.winners = winners;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.winner_item, parent, false);

        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Rows past the third get a blue card, and the first three restore the background saved in
        // the holder. Holders are recycled, so without the else branch a holder first used for 4th
        // place and later reused at position 0 would stay blue.
        if(winners){
            if(position > 2){
                holder.cardView.setBackground(new ColorDrawable(context.getResources().getColor(R.color.blue_2)));
            } else {
                holder.cardView.setBackground(holder.defaultBackground);
            }

            holder.no_increment.setText(String.valueOf(position+1));

            // Position 0 gets ₹10,000, 1 gets ₹5,000, 2 gets ₹2,500 and all later rows get ₹500,
            // so list order is the ranking.
            if (position == 0){
                holder.money_text.setText("₹ 10,000");
            } else if (position == 1) {
                holder.money_text.setText("₹ 5,000");
            } else if (position == 2) {
                holder.money_text.setText("₹ 2,500");
            } else{
                holder.money_text.setText("₹ 500");
            }
        }else {
            holder.no_increment.setText(String.valueOf(position+1));
            // The flag is fixed for each adapter, so every row takes the same branch and the
            // hidden prize views are never needed.
            holder.money_text.setVisibility(View.GONE);
            holder.card_money.setVisibility(View.GONE);
        }

        holder.textViewUserOne.setText(list.get(position).getString("ownername"));

        holder.watch_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, Notes2Activity.class);
                // Uses the document's "boardid" field, not its document id.
                intent.putExtra("boardid",list.get(position).getString("boardid"));
                intent.putExtra("isAdmin",true);
                context.startActivity(intent);
            }
        });

    }
    @Override
    public int getItemCount() {

        return list.size();
    }

    public  class ViewHolder extends RecyclerView.ViewHolder{

        TextView money_text, textViewUserOne,no_increment,watch_video;
        CardView cardView,card_money;
        /**
         * Captured when the holder is created, before any bind changes the card, and restored for
         * the top three rows.
         */
        private final Drawable defaultBackground;

        public ViewHolder(View itemView) {
            super(itemView);

            money_text = itemView.findViewById(R.id.money_text);
            textViewUserOne = itemView.findViewById(R.id.textViewUserOne);
            cardView = itemView.findViewById(R.id.cardOne);
            defaultBackground = cardView.getBackground();
            no_increment = itemView.findViewById(R.id.no_increment);
            watch_video = itemView.findViewById(R.id.watch_video);

            card_money = itemView.findViewById(R.id.card_money);

        }
    }
}
