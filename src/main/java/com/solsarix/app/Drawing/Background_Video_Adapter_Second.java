/*
 * Dialog version of the video list: every position, including 0, is an ordinary thumbnail cell
 * with no add button. A tap stores the entry's path for getVideoUri, dismisses the AlertDialog,
 * loads the entry's thumbnail into the circular preview and hides the placeholder. It carries its
 * own copy of the frame-grab and 120 by 180 scaling helpers, which behave like those in
 * Background_Video_Adapter.
 */
package com.solsarix.app.Drawing;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.solsarix.app.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;

public class Background_Video_Adapter_Second extends RecyclerView.Adapter<Background_Video_Adapter_Second.BackgroundVideoViewHolder> {
    List<Background> list;
    Context context;
    AlertDialog dialog;
    ImageView placeholer;
    /**
     * Null until the first tap, then the path of the most recently tapped entry.
     */
    String uri;
    CircleImageView image;

    @Override
    public BackgroundVideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.background_layout_adapter, parent, false);
        return new BackgroundVideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BackgroundVideoViewHolder holder, final int position) {


             // The add view is hidden on every bind, since each cell here is a selectable video.
             holder.add.setVisibility(View.GONE);
            holder.back_pattern.setVisibility(View.VISIBLE);
            Picasso.with(context).load(list.get(position).getThumbnail()).into(holder.back_pattern);
            holder.back_pattern.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The stored value is the video path while the preview shows the thumbnail, so
                    // callers learn which video was chosen only through getVideoUri.
                    uri = list.get(position).getPath();
                    dialog.dismiss();
                    Picasso.with(context).load(list.get(position).getThumbnail()).into(image);
                    placeholer.setVisibility(View.GONE);
                }
            });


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

    public Background_Video_Adapter_Second(List<Background> list, Context context, AlertDialog dialog, ImageView placeholer, CircleImageView image) {
        this.list = list;
        this.context = context;
        this.dialog = dialog;
        this.placeholer = placeholer;
        this.image = image;
    }

    /**
     * Grabs a representative frame, always releases the retriever, and returns null if opening or
     * decoding fails.
     */
    public static Bitmap retriveVideoFrameVideo(String videoPath) {
        Bitmap b = null;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath, new HashMap<String, String>());
            b = retriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("TAG", e.getMessage() + "exphhhhhhhh");
        } finally {
            if (retriever != null) {
                try { retriever.release(); } catch (Exception e) { e.printStackTrace(); }
            }
        }
        return scaledBitmap(b);
    }

    private static Bitmap scaledBitmap(Bitmap b) {
        if (b != null)
            return Bitmap.createScaledBitmap(b, 120, 180, false);
        else
            return b;
    }

    public String getVideoUri() {
        return uri;
    }
}
