/*
 * Shows the image backgrounds as a pick-one list inside an AlertDialog, with no add cell. A tap on
 * an entry records its path, dismisses the dialog, hides the placeholder view and loads that image
 * into the circular preview. Callers read the recorded path with getImageUri once the dialog has
 * closed; it stays null until a tap.
 */
package com.solsarix.app.Drawing;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solsarix.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class Background_Pattern_Adapter_Second extends RecyclerView.Adapter<Background_Pattern_Adapter_Second.SimpleViewHolder> {


    List<Background> backgrounds;
    Context context;
    AlertDialog dialog;
    ImageView placeholder;
    /**
     * Each tap overwrites this with the tapped entry's path.
     */
    String uri=null;
    CircleImageView image;
    public Background_Pattern_Adapter_Second(List<Background> backgrounds, Context context, AlertDialog dialog, ImageView placeholder, CircleImageView image) {
        this.backgrounds = backgrounds;
        this.context = context;
        this.dialog = dialog;
        this.placeholder = placeholder;
        this.image = image;
    }
    @Override
    public Background_Pattern_Adapter_Second.SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.background_layout_adapter, parent, false);
        return new Background_Pattern_Adapter_Second.SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, final int position) {

        holder.back_pattern.setVisibility(View.VISIBLE);
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.isMemoryCacheable();
        // A null path only cancels a pending Glide load into the recycled view.
        if (backgrounds.get(position).getPath() != null) {
            Glide.with(context).setDefaultRequestOptions(requestOptions).load(backgrounds.get(position).getPath()).into(holder.back_pattern);
        } else {
            Glide.with(context).clear(holder.back_pattern);
        }
        holder. back_pattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The path is read from the list at tap time using the position captured at bind
                // time, so the list should not change while the dialog is showing.
                uri=backgrounds.get(position).getPath();
                dialog.dismiss();
                placeholder.setVisibility(View.GONE);
                Glide.with(context).setDefaultRequestOptions(requestOptions).load(backgrounds.get(position).getPath()).into(image);
            }
        });
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        /**
         * add is never assigned in this holder and stays null.
         */
        public ImageView add;
        public ImageView back_pattern;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            back_pattern = (ImageView) itemView.findViewById(R.id.back_pattern);
        }
    }

    @Override
    public int getItemCount() {
        return backgrounds != null ? backgrounds.size() : 0;
    }
    public String  getImageUri(){return uri;}

}
