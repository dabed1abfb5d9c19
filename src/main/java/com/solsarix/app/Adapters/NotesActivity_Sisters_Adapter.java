/*
 * Shows each Firestore document as a thumbnail image and hands the tapped document to whoever
 * registered a VideoViewCallback. Binding uses the thumbnail field when present, else the first
 * uploadedImages URL, and loads it with Glide.
 */
package com.solsarix.app.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.firestore.DocumentSnapshot;
import com.solsarix.app.R;

import java.util.List;

public class NotesActivity_Sisters_Adapter extends RecyclerView.Adapter<NotesActivity_Sisters_Adapter.ViewHolder> {

    private List<DocumentSnapshot> list;
    private Context mContext;

    /**
     * Must be set before any thumbnail is tapped; the click handler calls it without a null check.
     */
    private VideoViewCallback videoViewCallback;

    public void setOnVideoViewCallbackListener(VideoViewCallback videoViewCallback) {
        this.videoViewCallback = videoViewCallback;
    }

    public NotesActivity_Sisters_Adapter(Context context, List<DocumentSnapshot> list) {
        // Kept by reference, so the caller must notify the adapter after changing the list.
        this.list=list;
        this.mContext=context;
    }

    @NonNull
    @Override
    public NotesActivity_Sisters_Adapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(this.mContext).inflate(R.layout.video_thumbnail_show_item, parent, false);
        return new NotesActivity_Sisters_Adapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull NotesActivity_Sisters_Adapter.ViewHolder holder, final int position) {

        final DocumentSnapshot documentSnapshot=list.get(position);
        RequestOptions requestOptions=new RequestOptions();
        requestOptions.isMemoryCacheable();

           // Cancels any load still running for the recycled view and blanks it, so the previous
           // row's picture cannot appear on this row.
           Glide.with(mContext).clear(holder.imageViewInCard);
           holder.imageViewInCard.setImageDrawable(null);

           // A thumbnail field that exists but is null loads nothing, leaving the image view
           // empty.
           if(documentSnapshot.contains("thumbnail")){
               if(documentSnapshot.getString("thumbnail")!=null)
               Glide.with(mContext).setDefaultRequestOptions(requestOptions).load(documentSnapshot.getString("thumbnail")).into(holder.imageViewInCard);
           } else {
               // No thumbnail: fall back to the first uploaded image
               List<String> urls= (List<String>) documentSnapshot.get("uploadedImages");
               if(urls!=null)
               Glide.with(mContext).setDefaultRequestOptions(requestOptions).load(urls.get(0)).into(holder.imageViewInCard);


           }


        holder.imageViewInCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole document to the host, not just a URL.
                videoViewCallback.setVideoInNotes2Activity(documentSnapshot);
            }
        });



    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageViewInCard;
         public ViewHolder(View itemView) {
            super(itemView);

            imageViewInCard=itemView.findViewById(R.id.imageViewInCard);

        }
    }


    /**
     * Implemented by the host screen to receive the tapped document.
     */
    public interface VideoViewCallback {
        public void setVideoInNotes2Activity(DocumentSnapshot document);
    }




}
