/*
 * Shows a TemplateModel list with two fixed rows first: position 0 is a "Create Space" row that
 * opens QuestionSet, and position 1 is a "My Spaces" row that opens MySpacesActivity. Each later
 * position is a tile with the model's name and first template image, and it opens Single_SetView.
 * Because the fixed rows take positions 0 and 1, list entries 0 and 1 are never shown as tiles; a
 * list of 5 shows the two fixed rows and tiles for entries 2 to 4. The constructor starts a
 * Firestore listener on the signed-in user's boards, kept until stop_listening removes it. Each
 * tile's Glide target is stored as a view tag so rebinding cancels the previous load.
 */
package com.solsarix.app.NewUI.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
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
import com.solsarix.app.Activities.MySpacesActivity;
import com.solsarix.app.Activities.Single_SetView;
import com.solsarix.app.QuestionSet.QuestionSet;
import com.solsarix.app.R;
import com.solsarix.app.Utils.RoundedCornersTransformation;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import java.util.ArrayList;
import java.util.List;

public class See_More_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    List<TemplateModel> list = new ArrayList<>();
    SharedPreferences prefs;
    String groupid;
    /**
     * Overwritten at each tile click with the tapped model's id before it is sent as the "SetId"
     * extra.
     */
    String questionSetId = "abc";
    List<String> users = new ArrayList<>();
    FirebaseFirestore db;
    FirebaseAuth mAuth;
    boolean isFirstTime = false;
    private ArrayList<DocumentSnapshot> boards = new ArrayList<>();
    private ListenerRegistration boardsRegistration;


    /**
     * Starts the board listener for the signed-in user as soon as the adapter is created. The
     * owning screen stops it with stop_listening when it is destroyed.
     */
    public See_More_Adapter(Context context, List<TemplateModel> list, Boolean firstTime) {
        this.mContext = context;
        this.list = list;
        prefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        db = FirebaseFirestore.getInstance();
        mAuth = FirebaseAuth.getInstance();
        // firstTime is unboxed into a boolean, so passing null throws a NullPointerException.
        isFirstTime = firstTime;
        // The board listener is registered here, keyed on the uid the auth instance reports at
        // construction time.
        Fetch_Data_For_Users(mAuth.getUid());
    }

    /**
     * Refills the caller's own list object; passing that same list in leaves it empty, because
     * clear() runs before addAll.
     */
    public void update_list(List<TemplateModel> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void from_group(String groupid) {
        this.groupid = groupid;
    }

    /**
     * Detaches the listener registered in the constructor, so later snapshots no longer rebuild
     * boards.
     */
    public void stop_listening() {
        boardsRegistration.remove();
    }

    /**
     * Holds the see_more_layout_adapter views used by the template tiles.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout challenge_template_img;
        public ImageView contestImage, canvas_blank;
        public TextView contestText;
        public TextView text_View;

        public SimpleViewHolder(View view) {
            super(view);
            challenge_template_img = view.findViewById(R.id.challenge_template_img);
            contestImage = view.findViewById(R.id.circularChallenge);
            contestText = view.findViewById(R.id.contestText);
            canvas_blank = view.findViewById(R.id.canvas_blank);
            text_View = view.findViewById(R.id.text_View);
        }
    }

    public static class SecondViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public SecondViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.see_more);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 0 and 1 both inflate second_view and differ only in the text and click set while
        // binding; type 2 inflates the tile layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.second_view, parent, false);
            return new SecondViewHolder(view);
        } else if(viewType==1) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.second_view, parent, false);
            return new SecondViewHolder(view);
        }

        else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.see_more_layout_adapter, parent, false);
            return new SimpleViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The three type checks are separate ifs, but each holder has one type, so only one branch
        // runs per bind.
        if (holder.getItemViewType() == 0) {

                SecondViewHolder holder1 = new SecondViewHolder(holder.itemView);
                holder1.textView.setText("Create Space");
                // Type 0 occurs only at position 0, so this check always matches for that row.
                if (i == 0) {
                    holder1.textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, QuestionSet.class);
                            mContext.startActivity(intent);
                        }
                    });
                }

        }
        if (holder.getItemViewType() == 1) {

                SecondViewHolder holder1 = new SecondViewHolder(holder.itemView);
                // Type 1 exists only at position 1, where this row gets its text and its click to
                // MySpacesActivity.
                holder1.textView.setText("My Spaces");
                if (i == 1) {
                    holder1.textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, MySpacesActivity.class);

                            mContext.startActivity(intent);
                        }
                    });
                }

        }

        if (holder.getItemViewType() == 2) {
            final SimpleViewHolder simpleViewHolder = new SimpleViewHolder(holder.itemView);


            if (i == 0 || i == 1) {


            } else {


                // Position i maps directly to list entry i, so tiles start at entry 2.
                final TemplateModel templateModel = list.get(i);
                final String name = templateModel.getName();
                // Falls back to an empty string so a recycled tile never keeps the previous item's
                // name.
                simpleViewHolder.contestText.setText(name != null ? name : "");
                // The previous load's target is stored as a tag keyed by R.id.circularChallenge.
                // Clearing it cancels a load that could otherwise land on this recycled tile.
                Object previousTarget = simpleViewHolder.contestImage.getTag(R.id.circularChallenge);
                if (previousTarget instanceof CustomTarget)
                    Glide.with(mContext).clear((CustomTarget<?>) previousTarget);
                simpleViewHolder.contestImage.setTag(R.id.circularChallenge, null);
                simpleViewHolder.contestImage.setImageDrawable(null);
                if (templateModel != null) {
                    if (templateModel.getTemplates() != null && templateModel.getTemplates().size() > 0) {
                        RequestOptions requestOptions = new RequestOptions();
                        requestOptions.isMemoryCacheable();
                        List<String> templateUrls = templateModel.getTemplates();
                        // Only the first template URL is loaded. A null first entry leaves the
                        // image blank and the tag empty.
                        if (templateUrls.get(0) != null) {
                            // into returns the target, which is stored as the tag so the next bind
                            // can cancel it.
                            simpleViewHolder.contestImage.setTag(R.id.circularChallenge, Glide.with(mContext).setDefaultRequestOptions(requestOptions).load(templateUrls.get(0)).apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(mContext, 80, 2))).into(new CustomTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    simpleViewHolder.contestImage.setImageDrawable(resource);
                                }

                                // Nothing to release; the next bind blanks the image itself.
                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            }));
                        }
                    }
                    // The image and the text launch the same Single_SetView intent, reading the
                    // model's id and name captured at bind time.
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

        // Selects the user's "board" documents by ownerid, newest timeInMills first.
        Query query = FirebaseFirestore.getInstance().collection("board").whereEqualTo("ownerid", Userid).orderBy("timeInMills", Query.Direction.DESCENDING);
        boardsRegistration = query.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                // A null snapshot comes with an error, which is not inspected; the event is
                // ignored.
                if (value == null)
                    return;
                List<DocumentSnapshot> documents = value.getDocuments();
                // An empty result returns early and leaves the previous boards list in place.
                if (documents.size() == 0)
                    return;
                boards = new ArrayList<>();
                for (DocumentSnapshot snapshot : documents) {
                    // Skip incomplete boards; without a completion flag, skip portfolio boards
                    if (snapshot.contains("complete")) {

                        // complete=0 is dropped and complete=1 is kept. Without complete,
                        // portfolio=1 is dropped and portfolio=0 is kept. Documents with neither
                        // field are kept.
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

    private boolean checkIsDone(String questionid, List<String> users) {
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
        // For example, position 0 gives type 0, position 1 gives type 1, and positions 2 and above
        // give type 2.
        if (position == 1) {
            return 1;
        } else if(position==0){
            return 0;
        }
        else
            return 2;
    }


}
