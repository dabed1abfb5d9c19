/*
 * Shows Firestore documents as image tiles, loading each document's Path field through Glide and
 * showing its Name field. A failed image load removes that document from the shared list and
 * refreshes the whole adapter. Tapping a tile loads the same image as a bitmap and stores it with
 * its document in image_temp. Depending on getAddextra of the hosting CameraActivity, it then
 * either opens EditImageActivity or returns RESULT_OK; in both cases that activity finishes.
 */
package com.solsarix.app.VideoModule.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.firestore.DocumentSnapshot;
import com.solsarix.app.MemeModule.CameraActivity;
import com.solsarix.app.MemeModule.EditingLibrary.EditImageActivity;
import com.solsarix.app.MemeModule.Utils.image_temp;
import com.solsarix.app.R;

import java.util.List;

public class TrendingAdapter extends RecyclerView.Adapter<TrendingAdapter.Viewholder> {
    Context context;
    /**
     * The caller's list. onLoadFailed removes entries from it, and click handlers index into it at
     * tap time.
     */
    List<DocumentSnapshot> list;

    public TrendingAdapter(Context context, List<DocumentSnapshot> list) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View mview = inflater.inflate(R.layout.trendingadapter, parent, false);
        return new Viewholder(mview);
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder holder, int position) {
        // The document is captured instead of the position so that the failure callback, which may
        // arrive after rows have shifted, can find the entry again with indexOf.
        final DocumentSnapshot doc = list.get(position);
        Glide.with(context).load(doc.get("Path"))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Drop entries whose image cannot be loaded
                        int current = list.indexOf(doc);
                        // current is -1 when the entry is already gone. The check also skips the
                        // last index: in a list of four, a failure at index 3 keeps that entry,
                        // while a failure at index 1 removes it and rebinds every row through
                        // notifyDataSetChanged.
                        if (current >= 0 && current < list.size() - 1) {
                            list.remove(current);
                            notifyDataSetChanged();
                        }
                        // Returning false lets Glide continue its normal failure handling on the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide place the loaded drawable into the ImageView
                        // itself.
                        return false;
                    }
                }).into(holder.image);
        holder.name.setText(list.get(position).getString("Name"));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        public Viewholder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
            // Attached once per holder, so the document is looked up by the current adapter
            // position when the tile is tapped.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    final DocumentSnapshot doc = list.get(getAdapterPosition());
                    Glide.with(context).asBitmap()
                            .load(doc.get("Path"))
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    // context is cast to CameraActivity here, so this adapter has
                                    // to be created with that activity; any other Context throws
                                    // ClassCastException on tap.
                                    if (((CameraActivity) context).getAddextra()) {
                                        // The bitmap and the document are passed through
                                        // image_temp's setters; only the document id and the
                                        // addextra flag go in the intent.
                                        image_temp.setPHOTO(resource);
                                        image_temp.setDoc(doc);
                                        Intent intent = new Intent(context, EditImageActivity.class);
                                        intent.putExtra("docid", doc.getId());
                                        intent.putExtra("addextra", true);
                                        context.startActivity(intent);
                                        ((CameraActivity) context).finish();
                                    } else {
                                        image_temp.setPHOTO(resource);
                                        image_temp.setDoc(doc);
                                        // The result intent carries one fixed extra, and the
                                        // picked image itself is left in image_temp.
                                        Intent data = new Intent();
                                        data.putExtra("sdsd", "Adasd");
                                        ((CameraActivity) context).setResult(Activity.RESULT_OK, data);
                                        ((CameraActivity) context).finish();
                                    }
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                }
                            });
                }
            });
        }
    }
}
