/*
 * Shows Firestore board documents as cards whose background is a rounded image, taken from the
 * "thumbnail" field or else the first "uploadedImages" URL. Each bind first resets the card to its
 * original background and cancels the holder's earlier Glide load, so a recycled card never shows
 * another board's image. Tapping the card or its play button opens Notes2Activity as a non-admin
 * with the board's id, group id and image URLs.
 */
package com.solsarix.app.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.firestore.DocumentSnapshot;
import com.solsarix.app.Activities.Notes2Activity;
import com.solsarix.app.R;

import java.util.List;

public class ChildCelebsAdapter extends RecyclerView.Adapter<ChildCelebsAdapter.ViewHolder>{

    Context context;
    List<DocumentSnapshot>list;
    public ChildCelebsAdapter(List<DocumentSnapshot> list, Context context) {
        this.list=list;
        this.context=context;
    }

    @NonNull
    @Override
    public ChildCelebsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.celebs_recycler_item, parent, false);
 
        return new ChildCelebsAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ChildCelebsAdapter.ViewHolder holder, int position) {

        RequestOptions options=new RequestOptions();
        options.isMemoryCacheable();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Restores the background saved when the holder was built, which covers documents with
            // no image and the time before a load finishes.
            holder.main_card.setBackground(holder.defaultBackground);
        }
        // Cancels the previous load on this holder so a late result cannot paint over a card that
        // now shows another document.
        Glide.with(context).clear(holder.target);
        holder.target = null;
        // Firestore returns null for a missing field, so urls is null for boards without
        // "uploadedImages".
        List<String>urls=(List<String>)list.get(position).get("uploadedImages");
        // thumbnail takes priority; uploadedImages is used only when there is no thumbnail field
        // and the list is non-empty.
        if(list.get(position).contains("thumbnail"))
        {
            // The image goes into a SimpleTarget so it can become the card background rather than
            // an ImageView's content. RoundedCorners rounds it with a 14-pixel radius.
            holder.target = Glide.with(context).setDefaultRequestOptions(options).load(list.get(position).getString("thumbnail"))
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(14)))
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                holder.main_card.setBackground(resource);
                            }
                        }
                    });
        }
        else if(urls!=null&&urls.size()>0)
        holder.target = Glide.with(context).setDefaultRequestOptions(options).load(urls.get(0))
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(14)))
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            holder.main_card.setBackground(resource);
                        }
                    }
                });
        // Extras are added only for fields that exist, so Notes2Activity may receive neither "url"
        // nor "thumbnail". The group id is read from the "groupId" field and is null when that
        // field is absent.
        holder.main_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Notes2Activity.class);
                if(urls!=null&&urls.size()>0)
                    intent.putExtra("url", urls.get(0));
                if(list.get(position).contains("thumbnail"))
                    intent.putExtra("thumbnail", list.get(position).getString("thumbnail"));
                intent.putExtra("boardid", list.get(position).getId());
                intent.putExtra("groupid", list.get(position).getString("groupId"));
                intent.putExtra("isAdmin", false);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        // Builds the same intent as the card tap, so both controls open the same board.
        holder.play_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Notes2Activity.class);
                if(urls!=null&&urls.size()>0)
                    intent.putExtra("url", urls.get(0));
                if(list.get(position).contains("thumbnail"))
                    intent.putExtra("thumbnail", list.get(position).getString("thumbnail"));
                intent.putExtra("boardid", list.get(position).getId());
                intent.putExtra("groupid", list.get(position).getString("groupId"));
                intent.putExtra("isAdmin", false);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private CardView main_card;
        private ImageView play_btn;
        private ImageView thumbnail;
        /**
         * The card's background from the inflated layout, used to reset the card on every bind.
         */
        private Drawable defaultBackground;
        /**
         * The load now in flight for this holder. It is kept so the next bind can clear it, and it
         * stays null when the document has no image.
         */
        private SimpleTarget<Drawable> target;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            main_card=itemView.findViewById(R.id.main_card);
            defaultBackground=main_card.getBackground();
            play_btn=itemView.findViewById(R.id.play_circle_btn);
        }
    }

}
