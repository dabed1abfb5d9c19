/*
 * Video counterpart of Background_Pattern_Adapter: lists Background entries as thumbnails and
 * reports taps through the same OnBackgroundClickedListener with type 2. Position 0 is the add
 * cell, which notifies the listener and then opens a video chooser whose result goes to the
 * hosting Activity under request code 111. Other cells show the entry's thumbnail through Picasso
 * and only notify the listener. The static retriveVideoFrameVideo helper pulls one frame from a
 * video path and shrinks it to 120 by 180 pixels.
 */
package com.solsarix.app.Drawing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.solsarix.app.R;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class Background_Video_Adapter extends RecyclerView.Adapter<Background_Video_Adapter.BackgroundVideoViewHolder> {
    List<Background> list;
    Context context;
    private Background_Pattern_Adapter.OnBackgroundClickedListener obc;

    @Override
    public BackgroundVideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.background_layout_adapter, parent, false);
        return new BackgroundVideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BackgroundVideoViewHolder holder, final int position) {

        if (position == 0) {
            holder.back_pattern.setVisibility(View.GONE);
            holder.add.setVisibility(View.VISIBLE);
            holder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    obc.OnBackgroundClickedListener(position, 2);
                    // The chooser below is started by casting the context to Activity, so this
                    // adapter must be built with an Activity context or the tap throws
                    // ClassCastException.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("video/*");
                    ((Activity) context).startActivityForResult(Intent.createChooser(
                            intent, "Select video"), 111);
                }

            });
        } else {
            holder.add.setVisibility(View.GONE);
            holder.back_pattern.setVisibility(View.VISIBLE);
            // The cell shows getThumbnail rather than getPath.
            Picasso.with(context).load(list.get(position).getThumbnail()).into(holder.back_pattern);
            holder.back_pattern.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    obc.OnBackgroundClickedListener(position, 2);
                }
            });
        }
    }

    public class BackgroundVideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView add;
        public ImageView back_pattern;

        public BackgroundVideoViewHolder(View itemView) {
            super(itemView);
            add = (ImageView) itemView.findViewById(R.id.add);
            back_pattern = (ImageView) itemView.findViewById(R.id.back_pattern);
        }
    }

    @Override
    public int getItemCount() {
        // The list must not be null; it is sized without a check.
        return list.size();
    }

    public Background_Video_Adapter(List<Background> list, Context context,Background_Pattern_Adapter.OnBackgroundClickedListener obc) {
        this.list = list;
        this.context = context;
        this.obc = obc;
    }

    /**
     * Opens the video at videoPath, takes a representative frame through getFrameAtTime with no
     * time argument and returns it scaled, or null if opening or decoding fails. The retriever is
     * released in finally whatever happens, and errors during release are only printed.
     */
    public static Bitmap retriveVideoFrameVideo(String videoPath)
    {
        Bitmap b = null;
        MediaMetadataRetriever retriever = null;
        try
        {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath, new HashMap<String, String>());
            b = retriever.getFrameAtTime();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.d("TAG",e.getMessage()+"exphhhhhhhh");
        }
        finally {
            if (retriever != null) {
                try { retriever.release(); } catch (Exception e) { e.printStackTrace(); }
            }
        }
        return scaledBitmap(b);
    }

    private static Bitmap scaledBitmap(Bitmap b) {
        // Stretches to exactly 120 wide by 180 tall without filtering and without keeping aspect
        // ratio, so a 1920 by 1080 frame also becomes 120 by 180 and looks squeezed; a null bitmap
        // passes through unchanged.
        if (b != null)
            return Bitmap.createScaledBitmap(b, 120, 180, false);
        else
            return b;
    }

}
