/*
 * Shows picked image paths as circular thumbnails in a RecyclerView, one row per entry of the list
 * the caller passes in. A non-null entry is loaded with Glide. A null entry is an empty slot;
 * tapping it opens the system gallery picker, which allows choosing more than one image.
 */
package com.solsarix.app.NewUI.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solsarix.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class Selected_Images_Adapter extends RecyclerView.Adapter<Selected_Images_Adapter.SimpleViewHolder> {
    /**
     * The constructor replaces this list with the caller's own list, so later changes the caller
     * makes to it show here after a notify call.
     */
    ArrayList<String> photoPick =new ArrayList<>();
    Activity activity;
    Context context;

    public Selected_Images_Adapter(ArrayList<String> photoPick, Context context, Activity activity) {
        this.photoPick = photoPick;
        this.context=context;
        this.activity=activity;
    }
    @Override
    public Selected_Images_Adapter.SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.select_images_adapter, parent, false);

        return new Selected_Images_Adapter.SimpleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(Selected_Images_Adapter.SimpleViewHolder holder, int position) {
        if(photoPick.get(position)!=null) {
            Glide.with(context).load(photoPick.get(position)).into(holder.canvas_blank);
            // Holders are recycled, so the listener is removed here; otherwise a view reused from
            // a null slot would still open the picker.
            holder.canvas_blank.setOnClickListener(null);

        }else {
            // Clearing stops a recycled view from showing the image of the row it last held.
            Glide.with(context).clear(holder.canvas_blank);
            holder.canvas_blank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent pickIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    pickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    pickIntent.setType("image/*");
                    // The hosting activity receives the chosen images under request code 1.
                    activity.startActivityForResult(pickIntent, 1);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return photoPick.size();
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView canvas_blank;

        public SimpleViewHolder(View v) {
            super(v);
            canvas_blank = v.findViewById(R.id.img);

        }
    }
}
