/*
 * Shows each TransferItem as a row with its full name and a two-letter badge, and keeps one row
 * highlighted as the current choice. The selection is tracked in two ways. selectedPosition lets
 * rebinding repaint the right row. prev_holder lets a click repaint the old row directly, without
 * asking the RecyclerView to rebind. Each click paints the new row, clears the previous one, and
 * passes the tapped item to the OnItemClickedListner.
 */
package com.solsarix.app.SlideShow;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.solsarix.app.R;

import java.util.List;

public class AdapterHelper extends RecyclerView.Adapter<AdapterHelper.HelperViewHolder> {
    List<TransferItem> list;
    /**
     * Receives the TransferItem of every tapped row; onBindViewHolder calls it without a null
     * check, so it must be non-null.
     */
    OnItemClickedListner onCallBack;
    int first = -1;
    Context context;

    public AdapterHelper(List<TransferItem> list, OnItemClickedListner onCallBack, Context context) {
        this.list = list;
        this.onCallBack = onCallBack;
        this.context = context;
    }

    /**
     * The holder whose views currently show the highlight, or null once that holder has been
     * rebound to an unselected row.
     */
    HelperViewHolder prev_holder = null;
    /**
     * Starts at 0, so the first item in the list appears selected before any tap.
     */
    private int selectedPosition = 0;

    @NonNull
    @Override
    public HelperViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_layout_2, parent, false);
        return new HelperViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HelperViewHolder holder, int position) {

        holder.tvName.setText(list.get(position).name);
        // The badge is the first two characters of the name, so each name must have at least two
        // characters or substring throws; for example, "Window" gives "Wi".
        holder.tvImage.setText(list.get(position).name.substring(0, 2));
        // The selected row (row 0 at first) is highlighted and becomes prev_holder, which the click
        // handler needs in order to clear the old highlight.
        if (position == selectedPosition) {
            holder.relativeLayout.setBackground(context.getDrawable(R.drawable.bg_drawbale));
            holder.tvName.setTextColor(Color.WHITE);
            holder.tvImage.setTextColor(Color.WHITE);
            holder.cardView.setBackground(context.getDrawable(R.drawable.bg_drawbale));
            prev_holder = holder;
        } else {
            holder.relativeLayout.setBackground(null);
            holder.tvName.setTextColor(Color.BLACK);
            holder.tvImage.setTextColor(Color.BLACK);
            holder.cardView.setBackground(null);
            // Holders are recycled, so this one may still be prev_holder from an earlier bind.
            // Dropping the reference stops a later click from clearing a row that now shows a
            // different item.
            if (prev_holder == holder) {
                prev_holder = null;
            }
        }


        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("TAG", "op");
                holder.relativeLayout.setBackground(context.getDrawable(R.drawable.bg_drawbale));
                holder.tvName.setTextColor(Color.WHITE);
                holder.tvImage.setTextColor(Color.WHITE);
                holder.cardView.setBackground(context.getDrawable(R.drawable.bg_drawbale));
                // Tapping the already highlighted row skips the clearing step, so the row stays
                // white-on-drawable.
                if (prev_holder != null && prev_holder != holder) {
                    prev_holder.relativeLayout.setBackground(null);
                    prev_holder.tvName.setTextColor(Color.BLACK);
                    prev_holder.tvImage.setTextColor(Color.BLACK);
                    prev_holder.cardView.setBackground(null);
                }
                prev_holder = holder;
                // The click handler captures the position from bind time; it is stored so that
                // later rebinds keep this row highlighted after it scrolls out of view and back.
                selectedPosition = position;
                onCallBack.onTransferSelect(list.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class HelperViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName, tvImage;
        public RelativeLayout relativeLayout;
        public CardView cardView;

        public HelperViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvImage = itemView.findViewById(R.id.tv_image);
            relativeLayout = itemView.findViewById(R.id.relativeLayout);
            cardView = itemView.findViewById(R.id.card_view);
        }
    }
}
