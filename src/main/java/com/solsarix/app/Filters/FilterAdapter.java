/*
 * Shows the filter list as a RecyclerView of thumbnails, each made by running that entry's image
 * filter over one shared bitmap. Binding reads each Filter's name and selected flag. A tap moves
 * the selected flag from the last tapped index to the new one, swaps the highlight views and hands
 * the index to the OnFilterLisnter callback, so the caller can apply the matching video filter.
 * Position 0 is treated as the unfiltered entry and shows the bitmap as it is.
 */
package com.solsarix.app.Filters;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solsarix.app.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
    private ArrayList<Filter> filters;
    private Bitmap bitmap;
    private OnFilterLisnter mCallBack;
    /**
     * Holder whose highlight was last shown by a tap, kept so the next tap can hide it; null until
     * the first tap.
     */
    private FilterViewHolder prevClicked = null;
    /**
     * Holder last bound at position 0. It is kept so a tap on any other row can hide the first
     * row's highlight, which is shown from its initial selected flag and not by a tap.
     */
    private FilterViewHolder startViewHolder = null;
    private boolean tag = true;
    /**
     * Index whose selected flag is cleared on the next tap. It starts at 0 to match a list whose
     * first entry starts selected.
     */
    private int prevPostion = 0;
    public FilterAdapter(ArrayList<Filter> filters, Bitmap bitmap, OnFilterLisnter mCallback){
        this.filters = filters;
        this.bitmap = bitmap;
        this.mCallBack = mCallback;
    }


    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_layout, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, final int position) {
        if (position ==0){
            startViewHolder = holder;
        }
        holder.tvFilterName.setText(filters.get(position).getName());

        // On rebinding, the flag decides the highlight, not the tap handler, so a recycled holder
        // shows the state of the entry it now displays.
        if (filters.get(position).isSelected())
            holder.backgroundView.setVisibility(View.VISIBLE);
        else
            holder.backgroundView.setVisibility(View.GONE);

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.backgroundView.setVisibility(View.VISIBLE);
                if (prevClicked != null){
                    prevClicked.backgroundView.setVisibility(View.GONE);
                }
                prevClicked = holder;
                Log.d("TAG","clicked");
                // Moves the flag from one entry to another. For example, with 0 selected, tapping
                // row 5 clears 0 and sets 5, and 5 becomes the index cleared by the next tap.
                filters.get(prevPostion).setSelected(false);
                filters.get(position).setSelected(true);
                prevPostion = position;
                holder.backgroundView.setVisibility(View.VISIBLE);
                // The callback gets the adapter position, which is the index into the same list,
                // so the receiver can find the Filter at that index.
                mCallBack.setFilterOnVideo(position);
                if (position != 0)
                    startViewHolder.backgroundView.setVisibility(View.GONE);
            }
        });

        // Each row after the first builds a one-item filter list and lets GPUImage render the
        // shared bitmap through it. The result arrives in the listener and is set only when it is
        // not null. Row 0 has a null image filter, so it shows the bitmap directly.
        if (position != 0) {
            List<GPUImageFilter> gpuImageFilters = new ArrayList<>();
            gpuImageFilters.add(filters.get(position).getImageFilter());
            GPUImage.getBitmapForMultipleFilters(bitmap, gpuImageFilters, new GPUImage.ResponseListener<Bitmap>() {
                @Override
                public void response(Bitmap item) {
                    Log.d("TAG", "yes");
                    if (item != null)
                        holder.imageView.setImageBitmap(item);
                }
            });
        }
        else
            holder.imageView.setImageBitmap(bitmap);
    }

    private void setGPUImageView(GPUImageView imageView, GPUImageFilter filter) {
        Log.d("TAG", "kakaka");
        if (tag) {
            imageView.setImage(bitmap);
            Log.e("TAG", "eee");
            tag = false;
        }
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder{
        public ImageView imageView;
        public TextView tvFilterName;
        public View backgroundView;
        public View itemView;
        public RelativeLayout layout;
        public FilterViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.gpuimageview);
            tvFilterName = (TextView) itemView.findViewById(R.id.tv_filter_name);
            backgroundView = itemView.findViewById(R.id.bck_view);
            this.itemView = itemView;
            layout = itemView.findViewById(R.id.layout);
        }
    }

}
