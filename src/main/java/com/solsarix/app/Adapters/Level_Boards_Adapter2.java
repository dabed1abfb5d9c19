/*
 * Binds pages of Firestore board documents, fetched by the FirebaseUI paging base class, to grid
 * cells that show a thumbnail, an animation or an owner initial. The base class loads each page
 * and calls onBindViewHolder with one DocumentSnapshot per cell. The first entry of that
 * document's mediatypes list decides which view the cell shows. In demo mode a cell shows only a
 * progress bar and gets no click handlers. Otherwise the initial, overlay and animation views each
 * open Notes2Activity for that board with the same extras.
 */
package com.solsarix.app.Adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.firebase.ui.firestore.paging.LoadingState;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.solsarix.app.Activities.Notes2Activity;
import com.solsarix.app.Profile_Section.Profile_activity;
import com.solsarix.app.R;
import com.solsarix.app.Utils.RoundedCornersTransformation;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class Level_Boards_Adapter2 extends FirestorePagingAdapter<DocumentSnapshot, Level_Boards_Adapter2.MyViewHolder> {

    /**
     * Used to inflate cells, load images and start activities. It is also checked against
     * Profile_activity to hide the avatar.
     */
    Context context;
    int no = 0;
    /**
     * When true, cells skip all document content and listeners and show a progress bar instead.
     */
    boolean demo = false;

    /**
     * The options carry the query and paging setup, which go straight to the base class.
     */
    public Level_Boards_Adapter2(@NonNull FirestorePagingOptions<DocumentSnapshot> options, Context context, boolean demo) {
        super(options);
        this.context = context;
        this.demo = demo;
    }

    /**
     * Runs for each loaded document; the position i is not read. usr_name text is cleared in the
     * media branch below, so a recycled cell does not keep another board's initial.
     */
    @Override
    protected void onBindViewHolder(@NonNull MyViewHolder holder, int i, @NonNull final DocumentSnapshot model) {
        List<String> links = new ArrayList<>();
        // This is null when the field is absent. The cast is unchecked, so a stored value that is
        // not a list throws ClassCastException here.
        final List<String> mediatypes = (List<String>) model.get("mediatypes");

        if (model.contains("questionset")) {
            Gson gson = new Gson();
            // Round-trips the nested questionset map through a Gson tree so its keys fill
            // TemplateModel fields by name. The id comes from the separate questionsetId field.
            JsonElement jsonElement = gson.toJsonTree(model.get("questionset"));
            TemplateModel templateModel = gson.fromJson(jsonElement, TemplateModel.class);
            templateModel.setId(model.getString("questionsetId"));
            if (templateModel.getChallenge() == 1) {
                if (model.contains("uploadedImages")) {
                    links = (ArrayList<String>) model.get("uploadedImages");
                    if (links != null && links.size() > 0) {

                    }
                }

                if (model.contains("mediatypes") && !mediatypes.isEmpty()) {
                    if (mediatypes.get(0).equals("5")) {

                    }
                }

            }

        }

        // The avatar is hidden on the profile screen, and again in demo mode below.
        if (context instanceof Profile_activity) {
            holder.profile.setVisibility(View.GONE);
        }
        if (demo) {
            holder.profile.setVisibility(View.GONE);
            // Demo cells bind nothing else, so no listeners are attached to them.
            holder.progrss.setVisibility(View.VISIBLE);
        } else {

            holder.progrss.setVisibility(View.GONE);

            if (mediatypes != null && !mediatypes.isEmpty()) {
                if (mediatypes.get(0) != null) {
                    holder.lottie.setVisibility(View.GONE);
                    holder.thumbnail.setVisibility(View.VISIBLE);
                    holder.usr_name.setText("");
                    // Type "5" hides both images and shows only the first character of ownername;
                    // for example "Ocean" becomes "O". A null or empty name leaves the text
                    // cleared.
                    if (mediatypes.get(0).equals("5")) {
                        holder.lottie.setVisibility(View.GONE);
                        holder.thumbnail.setVisibility(View.GONE);
                        String name = model.getString("ownername");
                        if (name != null && !name.isEmpty()) {
                            name = name.substring(0, 1);
                            holder.usr_name.setText(name);
                            holder.usr_name.setVisibility(View.VISIBLE);
                        }
                    } else if (mediatypes.get(0).equals("4")) {
                        holder.lottie.setVisibility(View.VISIBLE);
                        holder.thumbnail.setVisibility(View.VISIBLE);
                    } else if (mediatypes.get(0).equals("1")) {
                        // Type "1" loads the first uploadedImages URL. A missing field, an empty
                        // list or a null first entry leaves the thumbnail as it is.
                        RequestOptions requestOptions = new RequestOptions();
                        requestOptions.isMemoryCacheable();
                        if (model.contains("uploadedImages")) {

                            links = (List<String>) model.get("uploadedImages");

                            if (links != null && !links.isEmpty() && links.get(0) != null) {
                                Glide.with(context).setDefaultRequestOptions(requestOptions).load(links.get(0))
                                        .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(context,
                                                16, 2))).into(holder.thumbnail);
                            }
                        }
                    } else {
                        // Every other type, such as "2" or an unknown code, loads the URL stored
                        // in the thumbnail field, if that field exists.
                        if (model.contains("thumbnail")) {
                            RequestOptions requestOptions = new RequestOptions();
                            requestOptions.isMemoryCacheable();
                            Glide.with(context).setDefaultRequestOptions(requestOptions).load(model.getString("thumbnail")).
                                    apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(context, 16, 2))).into(holder.thumbnail);
                        }
                    }
                }
            }
            if (model != null) {
                // The three listeners build identical intents. The snapshot is captured per bind,
                // so a click opens the board the cell was last bound to.
                holder.usr_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, Notes2Activity.class);
                        intent.putExtra("boardid", model.getId());
                        intent.putExtra("groupid", model.getString("groupId"));
                        // This listener always passes true for isAdmin.
                        intent.putExtra("isAdmin", true);
                        if (model.contains("orientation")) {
                            // Only a stored value of exactly 1 maps to 1. A stored 2, for example,
                            // and a missing field both send 0. getLong returns a boxed Long, which
                            // is unboxed for this comparison.
                            if (model.getLong("orientation") == 1l) {
                                intent.putExtra("orientation", 1);
                            } else {
                                intent.putExtra("orientation", 0);
                            }
                        } else {
                            intent.putExtra("orientation", 0);
                        }
                        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called
                        // from a Context that is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });

                // Same intent as the usr_name listener, so a tap on the overlay opens the board.
                holder.overlay_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, Notes2Activity.class);
                        intent.putExtra("boardid", model.getId());
                        intent.putExtra("groupid", model.getString("groupId"));
                        intent.putExtra("isAdmin", true);
                        if (model.contains("orientation")) {
                            if (model.getLong("orientation") == 1l) {
                                intent.putExtra("orientation", 1);
                            } else {
                                intent.putExtra("orientation", 0);
                            }
                        } else {
                            intent.putExtra("orientation", 0);
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });

                // Same intent again, for taps on the animation shown by type "4".
                holder.lottie.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, Notes2Activity.class);
                        intent.putExtra("boardid", model.getId());
                        intent.putExtra("groupid", model.getString("groupId"));
                        intent.putExtra("isAdmin", true);
                        if (model.contains("orientation")) {
                            if (model.getLong("orientation") == 1l) {
                                intent.putExtra("orientation", 1);
                            } else {
                                intent.putExtra("orientation", 0);
                            }
                        } else {
                            intent.putExtra("orientation", 0);
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
            }

        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent supplies layout params. attachToRoot is false because RecyclerView adds the
        // view itself.
        final View view = LayoutInflater.from(context)
                .inflate(R.layout.show_level_videos_item, parent, false);

        return new MyViewHolder(view);
    }


    @Override
    protected void onLoadingStateChanged(@NonNull LoadingState state) {
        // Calls the base implementation first, then only logs the state under the tag "Loaded: ".
        // Nothing here reacts in the UI to an error or to the end of the data.
        super.onLoadingStateChanged(state);

        switch (state) {
            case LOADING_INITIAL:
                Log.d("Loaded: ", "LOADING_INITIAL  line 271");
                break;
            case LOADING_MORE:
                Log.d("Loaded: ", "Loading more line 268");

                break;
            case LOADED:
                Log.d("Loaded: ", "Loaded done line 259");

                break;
            case FINISHED:
                Log.d("Loaded: ", "Finished done line 265");
                break;
            case ERROR:

                Log.d("Loaded: ", "Eror done line 262");

                break;
        }
    }

    /**
     * Looks up the cell's views once so each bind can reuse them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        CircleImageView profile;
        TextView usr_name;
        ImageView thumbnail, overlay_img;
        LottieAnimationView lottie;
        ProgressBar progrss;

        public MyViewHolder(@NonNull View itemView) {

            super(itemView);
            profile = itemView.findViewById(R.id.user_picture);
            usr_name = itemView.findViewById(R.id.usr_name);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            progrss = itemView.findViewById(R.id.progrss);
            overlay_img = itemView.findViewById(R.id.overlay_img);
            lottie = itemView.findViewById(R.id.lottie);
            // The animation starts hidden; only the type "4" branch makes it visible.
            lottie.setVisibility(View.GONE);
        }
    }
}
