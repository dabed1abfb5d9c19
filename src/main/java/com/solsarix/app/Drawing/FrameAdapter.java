/*
 * Fills a RecyclerView with frame choices: the row at position 0 is a plain "no frame" item and
 * every later row previews the user's image combined with one frame. Each frame row loads its
 * frame image with Glide, scales image_bitmap to that frame's size, passes both with Color.WHITE
 * to DrawableOnTouchView.makeTransparent and shows the result. Taps on either kind of row report
 * the frame's url to OnFrameClick, with -1 as the position for the first row.
 */
package com.solsarix.app.Drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.solsarix.app.R;

import java.util.List;

public class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<Frame> frames;
    FrameAdapter.OnFrameClick back;
    /**
     * The user's picture that every frame preview is built from.
     */
    Bitmap image_bitmap;
    String image_path;

    /**
     * frames must hold an entry at index 0 as well, since the "no frame" row reads its url.
     */
    public FrameAdapter(Context context, List<Frame> frames, FrameAdapter.OnFrameClick back, Bitmap image_bitmap) {
        this.context = context;
        this.frames = frames;
        this.back = back;
        this.image_bitmap = image_bitmap;
        Log.d("TAG", "a 0" + image_bitmap);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 marks the "no frame" row; getItemViewType assigns it only to position 0.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.no_frame_layout, parent, false);
            return new NoFrameViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frame_layout, parent, false);
        return new FrameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Log.d("TAG", "postion " + frames.size());
        if (holder.getItemViewType() == 0) {
            // Wraps itemView in a fresh holder instead of casting, so the ImageView is looked up
            // again on each bind.
            NoFrameViewHolder noFrameViewHolder = new NoFrameViewHolder(holder.itemView);

            noFrameViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first row reports frames.get(0)'s url with position -1 so the receiver
                    // can tell it apart from real frames.
                    back.onFrameClick(frames.get(position).getUrl(), -1);
                }
            });
        } else {
            FrameViewHolder frameViewHolder = new FrameViewHolder(holder.itemView);
            // A recycled row may still have a load pending from its earlier frame; clearing the
            // stored target stops that result from overwriting this row's image.
            Object previousTarget = frameViewHolder.itemView.getTag();
            if (previousTarget instanceof CustomTarget) {
                Glide.with(context).clear((CustomTarget<?>) previousTarget);
            }
            CustomTarget<Bitmap> target = Glide.with(context)
                    .asBitmap()
                    .load(frames.get(position).getUrl())
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // The scaled copy is kept local, so each bind scales from the
                            // original image.
                            Bitmap scaled = Bitmap.createScaledBitmap(image_bitmap, resource.getWidth(), resource.getHeight(), true);
                            Bitmap bmp = DrawableOnTouchView.makeTransparent(resource, scaled, Color.WHITE);
                            frameViewHolder.imageView.setImageBitmap(bmp);

                            Log.d("TAG", "set");
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });
            // Stored so the next bind of this row can cancel the load.
            frameViewHolder.itemView.setTag(target);
            frameViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured when the row is bound, not read at tap time.
                    back.onFrameClick(frames.get(position).getUrl(), position);
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        // The "no frame" row occupies index 0 of frames, so it is counted here, and an empty list
        // shows no rows.
        return frames.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 0;
        return 1;
    }

    public static class FrameViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public FrameViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_view);
        }
    }

    public static class NoFrameViewHolder extends RecyclerView.ViewHolder {
        public NoFrameViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * pos is the adapter position of the tapped frame, or -1 for the "no frame" row.
     */
    public interface OnFrameClick {
        void onFrameClick(String url, int pos);
    }

}
