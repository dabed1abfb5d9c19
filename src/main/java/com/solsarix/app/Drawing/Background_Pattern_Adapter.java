/*
 * Fills a RecyclerView of image backgrounds from a list of Background entries and reports taps
 * through OnBackgroundClickedListener with type 1. Position 0 is the add cell: a tap on it
 * notifies the listener and then opens the system chooser for an image, whose result goes back to
 * the given Activity under request code 102. Every other position shows its entry's path loaded by
 * Glide, and a tap there only notifies the listener.
 */
package com.solsarix.app.Drawing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solsarix.app.R;

import java.util.List;

public class Background_Pattern_Adapter extends RecyclerView.Adapter<Background_Pattern_Adapter.SimpleViewHolder> {

    private OnBackgroundClickedListener obc;
    Activity activity;
    List<Background> backgrounds;
    Context context;

    public Background_Pattern_Adapter(List<Background> backgrounds, Context context,OnBackgroundClickedListener obc, Activity activity) {
        this.backgrounds = backgrounds;
        this.context = context;
        this.obc = obc;
        this.activity =activity;
    }

    @Override
    public Background_Pattern_Adapter.SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.background_layout_adapter, parent, false);
        return new Background_Pattern_Adapter.SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final Background_Pattern_Adapter.SimpleViewHolder holder, final int position) {

        // The entry at index 0 is never displayed: its slot becomes the add button, yet
        // getItemCount still counts it, so real backgrounds start at index 1.
        if (position==0){
            holder.back_pattern.setVisibility(View.GONE);
            holder.add.setVisibility(View.VISIBLE);
holder.add.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        // The listener hears of the tap before the chooser starts; the picked image itself arrives
        // later, in the Activity's onActivityResult for code 102.
        obc.OnBackgroundClickedListener(position, 1);
        Intent intent  = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(
                intent, "Select Picture"), 102);
    }
});
        }
        else {
            holder.add.setVisibility(View.GONE);
            holder.back_pattern.setVisibility(View.VISIBLE);
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.isMemoryCacheable();
            // A null path cancels any Glide load and clears the image left from the recycled
            // holder, so a reused cell does not keep showing another entry's picture.
            if (backgrounds.get(position).getPath()!=null) {
                Glide.with(context).setDefaultRequestOptions(requestOptions).load(backgrounds.get(position).getPath()).into(holder.back_pattern);
            } else {
                Glide.with(context).clear(holder.back_pattern);
                holder.back_pattern.setImageDrawable(null);
            }
            holder.back_pattern.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("dragu","pattern clicked line 105 BPA");
                    obc.OnBackgroundClickedListener(position, 1);
                }
            });
        }
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public ImageView add;
        public ImageView back_pattern;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            add = (ImageView) itemView .findViewById(R.id.add);
            back_pattern = (ImageView) itemView.findViewById(R.id.back_pattern);
        }
    }

    @Override
    public int getItemCount() {
        return backgrounds != null ? backgrounds.size() : 0;
    }

    /**
     * Callback shared with Background_Video_Adapter; type is 1 for these image cells and 2 for
     * video cells.
     */
    public interface OnBackgroundClickedListener {void OnBackgroundClickedListener(int position,int type); }
}
