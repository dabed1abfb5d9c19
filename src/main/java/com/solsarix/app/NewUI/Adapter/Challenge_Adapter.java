/*
 * Shows a list of TemplateModel items as challenge tiles. Position 0 is a fixed create tile that
 * opens QuestionSet, position 11 uses the see-more layout that opens See_More_Actiivty, and every
 * other position shows its model's name and first template image and opens Single_SetView when
 * tapped. The constructor registers a Firestore snapshot listener on the signed-in user's "board"
 * documents and keeps its registration until stop_listening removes it. update_list refills the
 * list handed to the constructor, and from_group sets a group id that is passed to the create
 * screen only when set. Each holder tracks its own Glide target, so a recycled row cancels its old
 * image load before it is rebound.
 */
package com.solsarix.app.NewUI.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Activities.See_More_Actiivty;
import com.solsarix.app.Activities.Single_SetView;
import com.solsarix.app.QuestionSet.QuestionSet;
import com.solsarix.app.R;
import com.solsarix.app.Utils.RoundedCornersTransformation;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import java.util.ArrayList;
import java.util.List;

public class Challenge_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    /**
     * The constructor stores the caller's list object itself, so update_list clears and refills
     * that same object and the caller sees the change.
     */
    List<TemplateModel> list = new ArrayList<>();
    SharedPreferences prefs;
    String groupid;
    /**
     * Overwritten at each tile click with the tapped model's id just before it is sent as the
     * "SetId" extra.
     */
    String questionSetId = "abc";
    List<String> users = new ArrayList<>();
    /**
     * Replaced by a new filtered list each time the board listener receives a non-empty snapshot.
     */
    private ArrayList<DocumentSnapshot> boards = new ArrayList<>();
    /**
     * Assigned in the constructor through Fetch_Data_For_Users; stop_listening calls remove on it.
     */
    private ListenerRegistration boardsRegistration;

    FirebaseFirestore db;
    FirebaseAuth mAuth;

    /**
     * Starts the board listener for the signed-in user as soon as the adapter is created. The
     * owning screen stops it with stop_listening when it is destroyed.
     */
    public Challenge_Adapter(Context context, List<TemplateModel> list) {
        this.mContext = context;
        this.list = list;
        prefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        db = FirebaseFirestore.getInstance();
        mAuth = FirebaseAuth.getInstance();
        // The listener starts at construction time, keyed on the uid the auth instance reports at
        // that moment.
        Fetch_Data_For_Users(mAuth.getUid());
    }

    /**
     * Clears before it copies, so passing the adapter's own list leaves it empty: clear() empties
     * the source, and addAll then copies nothing.
     */
    public void update_list(List<TemplateModel> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Read only when the create tile is clicked, so it can be set after the rows are bound.
     */
    public void from_group(String groupid) {
        this.groupid = groupid;
    }

    /**
     * Detaches the listener registered in the constructor; after this call, no further snapshots
     * rebuild boards.
     */
    public void stop_listening() {
        boardsRegistration.remove();
    }

    /**
     * Used for the challenges_layout_adapter rows and also to wrap second_view rows, where views
     * that are absent from that layout come back null.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout challenge_template_img;
        public ImageView contestImage,canvas_blank,imgAdd;
        public TextView contestText;
        public TextView text_View;
        /**
         * Captured once, when the holder is created, so a row that was bound as the create tile
         * (custom background and padding) can be put back to the layout's look when it is reused
         * for a template.
         */
        Drawable defaultBackground;
        int[] defaultPadding;
        /**
         * The Glide target of this holder's latest image load; resetImage clears it before the row
         * is rebound.
         */
        CustomTarget<Drawable> imageTarget;

        public SimpleViewHolder(View view) {
            super(view);
            if (getAdapterPosition() != 11) {
                challenge_template_img = view.findViewById(R.id.challenge_template_img);
                contestImage = view.findViewById(R.id.circularChallenge);
                contestText = view.findViewById(R.id.contestText);
                canvas_blank = view.findViewById(R.id.canvas_blank);
                text_View = view.findViewById(R.id.text_View);
                imgAdd=view.findViewById(R.id.img_add);
                // second_view (the "see more" row) has no circularChallenge.
                if (contestImage != null) {
                    defaultBackground = contestImage.getBackground();
                    defaultPadding = new int[]{contestImage.getPaddingLeft(), contestImage.getPaddingTop(),
                            contestImage.getPaddingRight(), contestImage.getPaddingBottom()};
                }
            }
        }
    }

    public static class SecondViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public SecondViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.see_more);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns 0 for every position except 11.
        if (viewType == 0) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.challenges_layout_adapter, parent, false);
            return new SimpleViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.second_view, parent, false);

            return new SecondViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Read for every position, including 0 and 11, but used only in the log line below.
        List<String> mediatypes = list.get(i).getMediatypes();
        // Type 1 occurs only at position 11, so that is the only row that gets the see-more click.
        // Control then continues below, where position 11 skips all tile work.
        if (holder.getItemViewType() == 1) {
            // A fresh holder over the same itemView is used only to look up views; it keeps no
            // state between binds.
            SecondViewHolder holder1 = new SecondViewHolder(holder.itemView);
            if (i == 11) {
                holder1.textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, See_More_Actiivty.class);
                        mContext.startActivity(intent);
                    }
                });
            }
        } else if (holder.getItemViewType() != 0) {
            return;
        }
        // Used for view lookups only. Per-holder state (imageTarget and the saved defaults) is
        // read from the cast holder, because this new object's defaults would capture the view's
        // current, possibly altered background and padding.
        final SimpleViewHolder simpleViewHolder = new SimpleViewHolder(holder.itemView);
        if (i == 0) {
            // Cancels any image load left from a template row that this recycled holder showed
            // before.
            resetImage((SimpleViewHolder) holder);
            // A recycled row may still carry the template click on its text, so that listener is
            // removed for the create tile.
            simpleViewHolder.contestText.setOnClickListener(null);
            simpleViewHolder.contestImage.setBackgroundDrawable(mContext.getDrawable(R.drawable.bg_drawbale));
            simpleViewHolder.contestImage.setImageDrawable(mContext.getDrawable(R.drawable.ic_add_new));
            simpleViewHolder.contestText.setText("Create Space");
            // These pixel paddings shrink the add icon inside the tile; the else branch below
            // restores the saved padding when the row is reused.
            simpleViewHolder.contestImage.setPadding(90,110,90,110);
            simpleViewHolder.contestImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext, QuestionSet.class);
                    if (groupid != null)
                        intent.putExtra("groupid", groupid);
                    // groupid is added only when from_group has set it; otherwise QuestionSet
                    // opens without the extra.
                    mContext.startActivity(intent);

                }
            });
        }


        // Positions 0 and 11 were handled above; every other position is bound as a template tile.
        if (i == 11 || i == 0){

        }else {
            SimpleViewHolder boundHolder = (SimpleViewHolder) holder;
            // Clear the old load first, then restore the background and padding saved at creation,
            // because this holder may previously have been the create tile.
            resetImage(boundHolder);
            simpleViewHolder.contestImage.setBackground(boundHolder.defaultBackground);
            simpleViewHolder.contestImage.setPadding(boundHolder.defaultPadding[0], boundHolder.defaultPadding[1],
                    boundHolder.defaultPadding[2], boundHolder.defaultPadding[3]);
            final TemplateModel templateModel = list.get(i);
            Log.d("TAG", "type" + i + " " + mediatypes);
            final String name = templateModel.getName();
            // The text is set only when the name is non-null; the same name, which may be null,
            // becomes the "title" extra on click.
            if (name != null)
                simpleViewHolder.contestText.setText(templateModel.getName());
            if (templateModel != null) {
                if (templateModel.getTemplates() != null && templateModel.getTemplates().size() > 0) {
                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions.isMemoryCacheable();
                    List<String> templateUrls = templateModel.getTemplates();
                    // Only the first template URL is shown. A null first entry skips the load,
                    // leaving the image blank after resetImage.
                    if (templateUrls.get(0) != null) {
                        // The returned target is stored on the cast holder so the next bind, or
                        // resetImage, can cancel it. The callback writes into this row's
                        // contestImage.
                        boundHolder.imageTarget = Glide.with(mContext).setDefaultRequestOptions(requestOptions).load(templateUrls.get(0)).apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(mContext, 80, 2))).into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                simpleViewHolder.contestImage.setImageDrawable(resource);
                            }

                            // Nothing to release here; resetImage already blanks the image when
                            // the load is cleared.
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
                    }
                }
                // The image and the text launch the same Single_SetView intent with identical
                // extras, reading the model's id at click time.
                simpleViewHolder.contestImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        questionSetId = templateModel.getId();
                        Intent intent = new Intent(mContext, Single_SetView.class);
                        intent.putExtra("SetId", questionSetId);
                        intent.putExtra("u_id", templateModel.getUserid());
                        intent.putExtra("From_notification", false);
                        intent.putExtra("title", name);
                        mContext.startActivity(intent);
                    }
                });
                simpleViewHolder.contestText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        questionSetId = templateModel.getId();
                        Intent intent = new Intent(mContext, Single_SetView.class);
                        intent.putExtra("SetId", questionSetId);
                        intent.putExtra("u_id", templateModel.getUserid());
                        intent.putExtra("From_notification", false);
                        intent.putExtra("title", name);
                        mContext.startActivity(intent);

                    }
                });
            }
        }

    }

    /**
     * Cancels the holder's pending Glide request so a late result for an earlier item cannot land
     * on the recycled row, then blanks the image. It runs before both the create-tile binding and
     * the template binding.
     */
    private void resetImage(SimpleViewHolder boundHolder) {
        if (boundHolder.imageTarget != null) {
            Glide.with(mContext).clear(boundHolder.imageTarget);
            boundHolder.imageTarget = null;
        }
        boundHolder.contestImage.setImageDrawable(null);
    }

    /**
     * Builds a TemplateModel with fixed defaults. userid comes from the "login" prefs key
     * "userid", or is empty when absent.
     */
    private TemplateModel get_TemplateModel() {
        TemplateModel model = new TemplateModel();
        model.setId("abc");
        model.setWeek(22L);
        model.setMonth(7L);
        model.setName("");
        model.setPrivacy(0L);
        model.setSubtype("d01");
        model.setUrl(null);
        model.setIntrourl(null);
        model.setDescription(null);
        model.setTime(0L);
        model.setOrder(12L);
        model.setUserid(prefs.getString("userid", ""));
        model.setChallenge(1L);
        model.setUsers(null);
        model.setCategory("Drawing");
        model.setLastmodified(0L);
        model.setType("drawing");
        model.setTime(0L);
        model.setEndtime(0L);
        model.setPoints(0L);
        model.setSponsorimage(null);
        model.setSponsordescription(null);
        model.setSponsorname(null);
        model.setTemplates(null);

        return model;
    }


    private void Fetch_Data_For_Users(String Userid) {

        // Selects the "board" documents whose ownerid equals the given uid, newest timeInMills
        // first.
        Query query = FirebaseFirestore.getInstance().collection("board").whereEqualTo("ownerid", Userid).orderBy("timeInMills", Query.Direction.DESCENDING);
        boardsRegistration = query.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                // A null snapshot arrives with an error; the error is not inspected and the event
                // is dropped.
                if (value == null)
                    return;
                List<DocumentSnapshot> documents = value.getDocuments();
                // An empty result returns early, so boards keeps whatever the previous non-empty
                // snapshot produced.
                if (documents.size() == 0)
                    return;
                boards = new ArrayList<>();
                for (DocumentSnapshot snapshot : documents) {
                    // Skip incomplete boards; without a completion flag, skip portfolio boards
                    if (snapshot.contains("complete")) {

                        // Examples: complete=0 is dropped and complete=1 is kept. With no complete
                        // field, portfolio=1 is dropped and portfolio=0 is kept. A document with
                        // neither field is kept, and one with complete=1 and portfolio=1 is kept
                        // because complete is checked first.
                        if (snapshot.getLong("complete") != 0) {
                            boards.add(snapshot);
                        }

                    } else if (snapshot.contains("portfolio")) {

                        if (snapshot.getLong("portfolio") != 1) {
                            boards.add(snapshot);
                        }

                    } else {

                        boards.add(snapshot);
                    }

                }


            }
        });

    }
    private boolean checkIsDone(String questionid,List<String> users) {
        for (String s : users) {
            if (s.equals(mAuth.getUid())) {
                return true;
            }
        }
        return false;

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a list of 5 items has no see-more row. With 20 items, position 11 shows the
        // see-more row instead of item 11's tile.
        if (position == 11) {
            return 1;
        } else {
            return 0;
        }


    }


}
