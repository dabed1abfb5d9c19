/*
 * Binds a list of Firestore documents to rows that each show one circular image and open
 * Notes2Activity when that image is tapped. Each bind picks the image source, loads it through
 * Glide with centre crop, placeholder and error drawables, and fills the intent from the same
 * document. The last position also shows temp_img, while every other row hides it and adds a
 * "from" extra of "celebs". The list and context are kept by reference, so callers must notify the
 * adapter after changing the list.
 */
package com.solsarix.app.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.firestore.DocumentSnapshot;
import com.solsarix.app.Activities.Notes2Activity;
import com.solsarix.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class Celebrity_Adapter extends RecyclerView.Adapter<Celebrity_Adapter.SimpleViewHolder>{

    /**
     * Stored as passed in, not copied; getItemCount and every bind read this same list.
     */
    List<DocumentSnapshot> list;
    Context mContext;

    public Celebrity_Adapter(List<DocumentSnapshot> list, Context mContext) {
        this.list=list;
        this.mContext=mContext;
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        CircleImageView circleImageView;
        ImageView temp_img;
        public SimpleViewHolder(View view) {
            super(view);
            circleImageView=view.findViewById(R.id.circle_image);
            temp_img=view.findViewById(R.id.temp_img);
        }
    }

    @NonNull
    @Override
    public Celebrity_Adapter.SimpleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.celebrity_main_item,parent,false);

        return new SimpleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull Celebrity_Adapter.SimpleViewHolder holder, int position) {

        // Only the final row takes this branch. With five documents, position 4 shows temp_img and
        // positions 0 to 3 hide it at the GONE call below, which recycled holders need.
        if(position==list.size()-1){
            holder.temp_img.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions();
            options.centerCrop();
            options.placeholder(R.drawable.ic_image_not_found);
            options.error(R.drawable.load);
            options.isMemoryCacheable();

            // Unchecked cast of a raw field; the result is null when the document has no
            // uploadedImages.
            List<String> uploadedImages= (List<String>) list.get(position).get("uploadedImages");

            // A "thumbnail" field takes priority over uploadedImages. If that field exists but is
            // null, nothing is loaded, and the cleared view shows no image.
            Glide.with(mContext).clear(holder.circleImageView);
            if(list.get(position).contains("thumbnail")){
                if(list.get(position).getString("thumbnail")!=null){
                    Glide.with(mContext)
                            .setDefaultRequestOptions(options)

                            .load(list.get(position).getString("thumbnail"))

                            .into(holder.circleImageView);
                }
            }else {
                // A present uploadedImages list must hold at least one entry, because its first
                // element is read here and again when the intent is built.
                if(uploadedImages!=null){
                    Glide.with(mContext)
                            .setDefaultRequestOptions(options)

                            .load(uploadedImages.get(0))

                            .into(holder.circleImageView);
                }
            }

            holder.circleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, Notes2Activity.class);
                    // The url extra is the first uploaded image even when the thumbnail was shown,
                    // and it is null when the field is absent.
                    intent.putExtra("url",uploadedImages!=null ? uploadedImages.get(0) : null);
                    // position is the value captured at bind time, so the listener reads whatever
                    // document is at that index when the tap happens.
                    intent.putExtra("boardid",list.get(position).getId());
                    intent.putExtra("groupid",list.get(position).getString("groupId"));
                    intent.putExtra("isAdmin", false);
                    mContext.startActivity(intent);


                }
            });
        }else{
            RequestOptions options = new RequestOptions();
            options.centerCrop();
            options.placeholder(R.drawable.ic_image_not_found);
            options.error(R.drawable.load);
            options.isMemoryCacheable();
            List<String> uploadedImages= (List<String>) list.get(position).get("uploadedImages");
            // Clearing first cancels any load still pending from the document this recycled holder
            // showed before.
            Glide.with(mContext).clear(holder.circleImageView);
            if(list.get(position).contains("thumbnail")){
                if(list.get(position).getString("thumbnail")!=null){
                    Glide.with(mContext)
                            .setDefaultRequestOptions(options)

                            .load(list.get(position).getString("thumbnail"))

                            .into(holder.circleImageView);
                }
            }else {
                if(uploadedImages!=null){
                    Glide.with(mContext)
                            .setDefaultRequestOptions(options)

                            .load(uploadedImages.get(0))

                            .into(holder.circleImageView);
                }
            }

            // This reset is needed because a holder last bound to the final row may be reused here
            // with temp_img still visible.
            holder.temp_img.setVisibility(View.GONE);
            holder.circleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, Notes2Activity.class);
                    intent.putExtra("url",uploadedImages!=null ? uploadedImages.get(0) : null);
                    intent.putExtra("boardid",list.get(position).getId());
                    // Only rows before the last add this extra; the final row's intent leaves it
                    // out.
                    intent.putExtra("from","celebs");
                    intent.putExtra("groupid",list.get(position).getString("groupId"));
                    intent.putExtra("isAdmin", false);
                    mContext.startActivity(intent);


                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // Equals the list size, so the last-row check in onBindViewHolder points at the final
        // document.
        return list.size();
    }
}
