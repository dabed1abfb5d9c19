/*
 * Shows a list of strings as cards in a RecyclerView, one inflated row per string, with white
 * cards and black text. When the constructor flag is set, the last position is drawn with a dark
 * background and white text instead. The adapter keeps the caller's list itself, so removeItem and
 * addItem change that list and then tell the RecyclerView about the one changed position.
 */
package com.solsarix.app.VideoModule.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.solsarix.app.R;

import java.util.ArrayList;

public class BottomAdapter extends RecyclerView.Adapter<BottomAdapter.ViewHolder> {

    private ArrayList<String> list;
    private Context context;
    /**
     * Read on every bind; only the constructor sets it, so the highlight rule stays fixed for the
     * adapter's lifetime.
     */
    private boolean lastColoured=false;
    /**
     * lastColoured is unboxed into a primitive field, so passing null throws NullPointerException
     * here.
     */
    public BottomAdapter(Context context, ArrayList<String> list,Boolean lastColoured) {
        this.context = context;
        this.list = list;
        this.lastColoured=lastColoured;
    }

    @NonNull
    @Override
    public BottomAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recyclerview_design_layout,parent,false);
        return new BottomAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BottomAdapter.ViewHolder viewholder, int position) {
        // Both branches set the background, text colour and text because recycled holders keep the
        // colours of their previous position. For example, with lastColoured true and three
        // strings, only position 2 gets the dark card.
        if(position==list.size()-1 && lastColoured){
            viewholder.cardView.setBackgroundColor(Color.parseColor("#2a1745"));
            viewholder.textView.setTextColor(Color.parseColor("#ffffff"));
            viewholder.textView.setText(list.get(position));
        }else {
            viewholder.cardView.setBackgroundColor(Color.parseColor("#ffffff"));
            viewholder.textView.setTextColor(Color.parseColor("#000000"));
            viewholder.textView.setText(list.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private CardView cardView;
        private View SLineU;
        private View SLineL;
        private View ELineU;
        private View ELineL;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            SLineU = itemView.findViewById(R.id.SlineU);
            SLineL = itemView.findViewById(R.id.SlineL);
            ELineU = itemView.findViewById(R.id.ElineU);
            ELineL = itemView.findViewById(R.id.ElineL);
            cardView = (CardView) itemView.findViewById(R.id.card_id);
            textView = (TextView) itemView.findViewById(R.id.text_content_text_view);
        }
    }

    /**
     * position must be within 0..size-1, or ArrayList.remove throws IndexOutOfBoundsException. The
     * list changes first so that getItemCount already gives the new size when the RecyclerView
     * reacts to the notification.
     */
    public void removeItem(int position) {
        list.remove(position);
        notifyItemRemoved(position);
    }


    /**
     * position may range from 0 to size, and inserting at size appends. The list is updated before
     * notifying, for the same reason as in removeItem.
     */
    public void addItem(int position, String model) {
        list.add(position, model);
        notifyItemInserted(position);
    }
}
