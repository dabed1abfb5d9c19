/*
 * Holds the views of a media row (container, cover image, volume icon, progress bar, layout) and,
 * when bound, loads the cover image with the caller's Glide RequestManager.
 */
package com.solsarix.app.Adapters;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.solsarix.app.R;

public class PlayerViewHolder extends RecyclerView.ViewHolder  {
    private View parent;
    public FrameLayout mediaContainer;
    public ImageView mediaCoverImage, volumeControl;
    public ProgressBar progressBar;
    public RequestManager requestManager;
    public ConstraintLayout constraintLayout;
    public PlayerViewHolder(@NonNull View itemView) {
        super(itemView);
        parent = itemView;
        mediaContainer = itemView.findViewById(R.id.mediaContainer);
        mediaCoverImage = itemView.findViewById(R.id.ivMediaCoverImage);
        progressBar = itemView.findViewById(R.id.progressBar);
        volumeControl = itemView.findViewById(R.id.ivVolumeControl);
        constraintLayout = itemView.findViewById(R.id.constarintlayout);
    }

    /**
     * Keeps the RequestManager in a public field and tags the item view with this holder, so code
     * that only has the view can get the holder back through getTag.
     */
    public void onBind(String cardMedia, RequestManager requestManager) {
        this.requestManager = requestManager;
        parent.setTag(this);

        // cardMedia is handed to Glide as a string model, so it is loaded as a URL or path into
        // the cover image.
        this.requestManager
                .load(cardMedia)
                .into(mediaCoverImage);
    }

}
