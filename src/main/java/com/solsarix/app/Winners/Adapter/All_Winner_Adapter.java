/*
 * Binds a ranked list of Firestore documents into rows that show the rank, the owner name, an
 * optional prize label and a round image. The image is not stored in the row's own document: each
 * bind starts a separate fetch of the document with the same id in the "board" collection. A tag
 * on the image view stops a recycled row from taking a stale result. Tapping a row opens
 * Notes2Activity with values read from the row's document, and the winners flag fixed at
 * construction decides whether prize text appears.
 */
package com.solsarix.app.Winners.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.Activities.Notes2Activity;
import com.solsarix.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class All_Winner_Adapter extends RecyclerView.Adapter<All_Winner_Adapter.ViewHolder>  {

    Context context;
    List<DocumentSnapshot> list;
    /**
     * When false, the prize text view is hidden on every row.
     */
    boolean winners = false;

    public All_Winner_Adapter(Context context, List<DocumentSnapshot> list, boolean winners) {

        this.context = context;
        this.list = list;
        this.winners = winners;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_winner_item, parent, false);

        return new ViewHolder(view);
    }




    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Ranks are 1-based, and concatenating with "" turns the int into text.
        holder.sno.setText(""+(position+1));
        holder.name.setText(list.get(position).getString("ownername"));

        // INVISIBLE rather than GONE keeps the view's space in the row layout.
        if(!winners){
            holder.vote.setVisibility(View.INVISIBLE);
        }else {
            // The prize depends only on list position, so the list must already be in rank order:
            // index 0 gets ₹40000, 1 gets ₹32500, 2 gets ₹25000, and every row from index 3 on
            // gets ₹500.
            if(position == 0){
                holder.vote.setText("Won ₹40000");
            }else if(position == 1){
            holder.vote.setText("Won ₹32500");
            }else if(position == 2){
                holder.vote.setText("Won ₹25000");
            }else {
                holder.vote.setText("Won ₹500");
            }
        }

        final String boardId = list.get(position).getId();
        // Tagging the view with the board id it is now waiting for lets the callback check whether
        // the row was rebound to another item in the meantime.
        holder.img_view.setTag(R.id.img_view, boardId);
        // Cancels any Glide load still going into this view and blanks it, so a recycled row does
        // not show the previous item's picture while the fetch runs.
        Glide.with(context).clear(holder.img_view);
        holder.img_view.setImageDrawable(null);
        FirebaseFirestore.getInstance()
                .collection("board")
                .document(boardId)
                .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {

                // Drops the result when the fetch failed or the tag has changed. For example, a
                // row is bound for board A, then scrolled and rebound to board B before A's fetch
                // returns; the tag now reads B, so A's image is not loaded.
                if (!task.isSuccessful() || !boardId.equals(holder.img_view.getTag(R.id.img_view))) {
                    return;
                }
                DocumentSnapshot documentSnapshot = task.getResult();
                // Null when the field is missing; each use below checks for null first.
                ArrayList<String> images = (ArrayList<String>) documentSnapshot.get("uploadedImages");

               // prefer the thumbnail, fall back to the first uploaded image
               if(documentSnapshot.getString("thumbnail") != null){
                   // A thumbnail that is present but empty falls back the same way as a missing
                   // one, to the first uploaded image.
                   if(!documentSnapshot.getString("thumbnail").isEmpty()){
                       Glide.with(context).load(documentSnapshot.getString("thumbnail")).into(holder.img_view);
                   }else {
                       if (images != null && images.size() > 0) {
                           // This load skips both the memory and disk caches, so every bind
                           // downloads the image again. Both listener methods return false, which
                           // leaves Glide to set the drawable or handle the error itself.
                           Glide.with(context).load(images.get(0))
                                   .apply(RequestOptions.skipMemoryCacheOf(true))
                                   .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                   .listener(new RequestListener<Drawable>() {
                                       @Override
                                       public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                           return false;
                                       }

                                       @Override
                                       public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                           return false;
                                       }
                                   }).into(holder.img_view);
                       }
                   }
               }else {

                   // With no thumbnail field and no images, the view stays blank as it was cleared
                   // above.
                   if (images != null && images.size() > 0) {
                       Glide.with(context).load(images.get(0))
                               .apply(RequestOptions.skipMemoryCacheOf(true))
                               .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                               .listener(new RequestListener<Drawable>() {
                                   @Override
                                   public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                       return false;
                                   }

                                   @Override
                                   public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                       return false;
                                   }
                               }).into(holder.img_view);
                   }
               }


            }
        });

        holder.main_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent  intent = new Intent(context, Notes2Activity.class);
                // Reads the document at click time, using the position captured when the row was
                // bound.
                intent.putExtra("boardid",list.get(position).getId());
                intent.putExtra("groupid",list.get(position).getString("groupId"));

                // The vote is stored as a number and passed as a truncated int, so 12.7 becomes
                // 12.
                double vote_getter = list.get(position).getDouble("vote");
                long week_Getter = list.get(position).getLong("week");

                intent.putExtra("vote",(int)vote_getter);
                intent.putExtra("isAdmin",true);
                intent.putExtra("week",week_Getter);

                // The orientation extra is 1 only when the stored value is exactly 1; a missing
                // field or any other value gives 0.
                if(list.get(position).contains("orientation")){
                    if(list.get(position).getLong("orientation") == 1){
                        intent.putExtra("orientation",1);
                    }else {
                        intent.putExtra("orientation",0);
                    }
                }else{
                    intent.putExtra("orientation",0);
                }

                // The portfolio flag reflects only whether the field exists, not what it holds.
                if(list.get(position).contains("portfolio")){
                    intent.putExtra("portfolio",1);
                }else {
                    intent.putExtra("portfolio",0);
                }

                // NEW_TASK lets startActivity work when the context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {

        // A null list counts as empty.
        if(list != null){
            return list.size();
        }
        return 0;
    }

    /**
     * Looks up the row's views once, so binding does not have to search the layout again.
     */
    public  class ViewHolder extends RecyclerView.ViewHolder{

        TextView sno,vote,name,title;
        CircleImageView img_view;
        LinearLayout main_linear;

        public ViewHolder(View itemView) {
            super(itemView);


            sno = itemView.findViewById(R.id.sno);
            main_linear = itemView.findViewById(R.id.main_linear);
            img_view = itemView.findViewById(R.id.img_view);
            name = itemView.findViewById(R.id.name);
            vote = itemView.findViewById(R.id.votes);
            title = itemView.findViewById(R.id.title);

        }
    }
}
