/*
 * Shows one RecyclerView list whose first albumsize entries are album DocumentSnapshots, drawn as
 * folder tiles, and whose remaining entries are loaded with Glide as media thumbnails.
 * getItemViewType picks the layout by comparing the position with albumsize, so the caller must
 * put all albums before all media in items. A parallel mediatype list decides whether a thumbnail
 * shows the video badge, an audio icon or the plain image. Taps and long presses go to the
 * OnItemClickListener set through setOnItemClickListener. Long presses map the list position into
 * docids by subtracting albumsize.
 */
package com.solsarix.app.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.firestore.DocumentSnapshot;
import com.solsarix.app.Activities.FoldderGalleryActivity;
import com.solsarix.app.R;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<Object> items;
    Context context;
    ArrayList<String> images;
    ArrayList<String> mediatype;
    OnItemClickListener onItemClickListener;
    private static final int VIEW_TYPE_IMAGE = 0;
    private static final int VIEW_TYPE_FOLDER = 1;
    private int albumsize;
    private ArrayList<String> docids;

    public interface OnItemClickListener {
        void onFolderClickListener(Object folder);

        void onImageClickListener(Object image, int position);

        void onImageLongClickListener(String doc);
    }

    /**
     * Keeps the caller's lists by reference, so the caller must notify the adapter itself after
     * changing them.
     */
    public ImageAdapter(FoldderGalleryActivity context, ArrayList<Object> items, ArrayList<String> mediatype, int albumsize, ArrayList<String> images, ArrayList<String> docids) {
        this.items = items;
        this.context = context;
        this.albumsize = albumsize;
        this.images = images;
        this.docids = docids;
        this.mediatype = mediatype;
    }

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Leaves mediatype and docids null, so every non-folder item binds as a plain image and long
     * presses report nothing.
     */
    public ImageAdapter(Context context, ArrayList<Object> items, int albumsize, ArrayList<String> images) {
        this.items = items;
        this.context = context;
        this.albumsize = albumsize;
        this.images = images;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        if (viewType == VIEW_TYPE_FOLDER) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.galleryadapter, viewGroup, false);
            return new FolderViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.imageadapter, viewGroup, false);
            return new ViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder.getItemViewType() == VIEW_TYPE_FOLDER) {
            FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
            DocumentSnapshot album = (DocumentSnapshot) items.get(position);
            // The album id "111111" is shown with the label "Default"; every other album shows its
            // own document id.
            if (album.getId().equals("111111")) {
                folderViewHolder.type.setText("Default");
            } else {
                folderViewHolder.type.setText(album.getId());
            }

        } else {
            ViewHolder viewHolder = (ViewHolder) holder;

            // A media type of "3" shows the video badge over the loaded item. "2" shows the audio
            // icon instead of loading the item. Any other value, a null entry or a null list falls
            // through to a plain image with the badge hidden.
            if (mediatype != null && mediatype.get(position) != null && mediatype.get(position).equals("3")) {
                viewHolder.video.setVisibility(View.VISIBLE);
                Glide.with(context).load(items.get(position)).into(viewHolder.image);

            } else if (mediatype != null && mediatype.get(position) != null && mediatype.get(position).equals("2")) {
                viewHolder.video.setVisibility(View.GONE);

                Glide.with(context).load(R.drawable.ic_audiotrack_black_24dp).into(viewHolder.image);
            } else {
                viewHolder.video.setVisibility(View.GONE);
                Glide.with(context).load(items.get(position)).into(viewHolder.image);
            }

        }
    }

    @Override
    public int getItemViewType(int position) {
        // With albumsize 2, positions 0 and 1 are folders and positions 2 onward are images.
        if (position < albumsize) {
            return VIEW_TYPE_FOLDER;
        } else {
            return VIEW_TYPE_IMAGE;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image, video;


        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            video = itemView.findViewById(R.id.video);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns NO_POSITION while the view is being removed or
                    // the layout is pending. Using it as an index would throw.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    onItemClickListener.onImageClickListener(items.get(getAdapterPosition()), getAdapterPosition());
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (docids != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // docids has one entry per media item, starting at zero after the albums.
                        // With albumsize 3, a long press at position 5 reports docids entry 2.
                        onItemClickListener.onImageLongClickListener(docids.get(getAdapterPosition() - albumsize));
                    }
                    // Returning false leaves the long press unconsumed, so the ordinary click
                    // listener can still fire when the finger lifts.
                    return false;
                }
            });
        }

    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {
        TextView type;

        public FolderViewHolder(View itemView) {
            super(itemView);
            type = itemView.findViewById(R.id.type);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    onItemClickListener.onFolderClickListener(items.get(getAdapterPosition()));
                }
            });

        }
    }

}
