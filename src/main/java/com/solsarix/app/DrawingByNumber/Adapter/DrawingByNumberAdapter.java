/*
 * Shows template image URLs as a grid of rounded thumbnails and opens a drawing screen when one is
 * tapped. The constructor stores the model, the URL list and two flags. onBindViewHolder loads
 * each URL with Glide and attaches a click listener. from_Handle_Drawing_Activity picks the target
 * screen: with it set, HandleDrawingActivity receives the model, its id, the URL under both "url"
 * and "url_ref", and glowing; otherwise DrawingByNumber receives the model and the URL under
 * "img".
 */
package com.solsarix.app.DrawingByNumber.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solsarix.app.Drawing.Main.HandleDrawingActivity;
import com.solsarix.app.DrawingByNumber.DrawingByNumber;
import com.solsarix.app.R;
import com.solsarix.app.Utils.RoundedCornersTransformation;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import java.util.List;

public class DrawingByNumberAdapter extends RecyclerView.Adapter<DrawingByNumberAdapter.SimpleViewHolder> {
    List<String> urls;
    Context context;
    TemplateModel templateModel;

    public DrawingByNumberAdapter(TemplateModel templateModel, List<String> urls, Context context,boolean from_Handle_Drawing_Activity,boolean glowing) {
        this.urls = urls;
        this.context = context;
        this.templateModel = templateModel;
        this.from_Handle_Drawing_Activity = from_Handle_Drawing_Activity;
        this.glowing=glowing;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(context).inflate(R.layout.drawing_select_image, parent, false);
        return new SimpleViewHolder(v);
    }

    /**
     * Although this is declared after the constructor, Java runs field initializers before the
     * constructor body, so the values passed to the constructor are the ones that stay.
     */
    boolean from_Handle_Drawing_Activity =false,glowing=false;

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, final int position) {

        // A null entry still takes a grid cell, but it gets no image request and no click
        // listener.
        if (urls.get(position) != null) {

            RequestOptions options = new RequestOptions();
            options.isMemoryCacheable();


            // Each bind starts a new Glide request into the same ImageView, which replaces any
            // earlier request made for a recycled holder.
            Glide.with(context).setDefaultRequestOptions(options).load(urls.get(position)).apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(context, 16, 2))).into(holder.img);

            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the HandleDrawingActivity path forwards glowing; the DrawingByNumber
                    // intent never carries it.
                    if(from_Handle_Drawing_Activity){
                        Intent i = new Intent(context, HandleDrawingActivity.class);
                        i.putExtra("questionset", templateModel);
                        i.putExtra("questionsetId", templateModel.getId());
                        i.putExtra("url", urls.get(position));
                        i.putExtra("url_ref",urls.get(position));
                        i.putExtra("glowing",glowing);
                        context.startActivity(i);

                    } else {
                        Intent i = new Intent(context, DrawingByNumber.class);
                        i.putExtra("questionset", templateModel);
                        i.putExtra("img", urls.get(position));
                        context.startActivity(i);
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // return the number of the items in the list
        return urls.size();
    }

    // The ViewHolder class keeps the related references for an item
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        ImageView img;

        public SimpleViewHolder(View v) {
            super(v);
            img = v.findViewById(R.id.img);
        }

    }

    /**
     * Ids equal positions, so an item keeps its id only while the list is not reordered or edited.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }


}
