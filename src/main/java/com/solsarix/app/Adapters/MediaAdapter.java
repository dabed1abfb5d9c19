/*
 * Shows a mixed list of media URLs and picks a row layout for each position from the parallel
 * mediatypes list. A type of "1" is an image, and every other value goes to the audio/video
 * layout, bound by PlayerViewHolder.onBind with the shared RequestManager. Image rows load the URL
 * with Glide, hide the cross control, and open ImageSliderDialog when tapped. getItemCount counts
 * list but getItemViewType indexes mediatypes, so the two lists must have the same length and
 * order.
 */
package com.solsarix.app.Adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.solsarix.app.Activities.NotesActivity;
import com.solsarix.app.Dialogs.ImageSliderDialog;
import com.solsarix.app.R;

import java.util.ArrayList;

public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Returned by getItemViewType and tested in onCreateViewHolder to choose between the two
     * layouts.
     */
    private static final int VIEW_TYPE_AUDIO_VIDEO = 0, VIEW_TYPE_IMAGE = 1;
    Context context;
    ArrayList<String> list;
    ArrayList<String> mediatypes;
    private RequestManager requestManager;


    public MediaAdapter(Context context, ArrayList<String> list, ArrayList<String> mediatypes, RequestManager requestManager) {
        this.mediatypes = mediatypes;
        this.context = context;
        this.list = list;
        this.requestManager = requestManager;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so only a "1" entry reaches the image slider
        // layout.
        if (viewType == VIEW_TYPE_IMAGE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.imageslideradapter, parent, false);
            return new MediaAdapter.SliderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item, parent, false);
            return new PlayerViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Dispatches on the holder's class instead of the view type; this matches because each
        // view type creates exactly one holder class.
        if (holder instanceof PlayerViewHolder) {
            ((PlayerViewHolder) holder).onBind(list.get(position), requestManager);

        } else {
            SliderViewHolder vh = (SliderViewHolder) holder;
            // The slider layout's cross control is hidden here, since these rows are only for
            // viewing.
            vh.cross.setVisibility(View.GONE);
            Glide.with(context).load(list.get(position)).into(vh.image);

            vh.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context must be a NotesActivity, because the cast is the only way to
                    // reach a fragment manager here; any other context throws ClassCastException
                    // on tap.
                    FragmentManager fm = ((NotesActivity) context).getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    // Removing an existing "dialog" fragment in the same transaction keeps only
                    // one such dialog shown at a time.
                    Fragment prev = ((NotesActivity) context).getSupportFragmentManager().findFragmentByTag("dialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }

                    // Adding to the back stack lets the back button close the dialog and undo the
                    // transaction.
                    ft.addToBackStack(null);
                    // The dialog receives the whole list and types with start index 0, not only
                    // the tapped item.
                    ImageSliderDialog dialogFragment = new ImageSliderDialog(list, 0, mediatypes, false, null, null);

                    dialogFragment.show(ft, "dialog");
                }
            });

        }


    }

    @Override
    public int getItemViewType(int position) {
        // A null entry in mediatypes throws NullPointerException here, since equals is called on
        // the entry.
        if (mediatypes.get(position).equals("1"))
            return VIEW_TYPE_IMAGE;
        else
            return VIEW_TYPE_AUDIO_VIDEO;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class SliderViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        TextView audioname;
        ImageView cross;
        CardView cardView;
        ImageView video;

        public SliderViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image);
            video = view.findViewById(R.id.video);
            audioname = view.findViewById(R.id.audioname);
            cardView = view.findViewById(R.id.card);
            // setClipToOutline exists only from API 21, so older devices skip the call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cardView.setClipToOutline(false);
            }
            cross = view.findViewById(R.id.cross);

        }

    }

}
