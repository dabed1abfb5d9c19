/*
 * Shows a fixed list of board documents, or a number of placeholder cells, in a gallery grid. In
 * one mode it also adds a tile that starts an image picker. The size-only constructor builds a
 * demo adapter with progress-bar cells and no list. The list constructor takes a mode that sets
 * one flag, which changes the first cell and the extras sent to Notes2Activity. onBindViewHolder
 * picks each cell's look from the first mediatypes entry and wires three views to open the board.
 * updateData refills the shared list and the size field that getItemCount reports.
 */
package com.solsarix.app.Adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.firestore.DocumentSnapshot;
import com.solsarix.app.Activities.Notes2Activity;
import com.solsarix.app.Profile_Section.Profile_activity;
import com.solsarix.app.R;
import com.solsarix.app.Utils.RoundedCornersTransformation;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class Level_Boards_Adapter_3 extends RecyclerView.Adapter<Level_Boards_Adapter_3.SimpleViewHolder> {

    Context context;
    /**
     * size is the count that getItemCount reports. In demo mode it is the number of placeholders;
     * otherwise it follows boards only through the constructor and updateData.
     */
    int no = 0, size;
    List<DocumentSnapshot> boards;
    /**
     * The list constructor sets exactly one of custum_draw, learning, add_portfolio or normal. The
     * demo constructor leaves all four false.
     */
    boolean demo, custum_draw = false, learning = false, normal = false, add_portfolio = false;
    /**
     * Stays null until setActivity is called. The picker and the permission request both go
     * through it.
     */
    Activity activity;

    /**
     * Holds the gallery cell's views, looked up once per inflated cell.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        CircleImageView profile;
        ImageView thumbnail, overlay_img, add_portfolio_img;
        TextView usr_name;
        LottieAnimationView lottie;
        ProgressBar progrss;

        public SimpleViewHolder(View view) {
            super(view);

            profile = view.findViewById(R.id.user_picture);
            usr_name = view.findViewById(R.id.usr_name);
            thumbnail = view.findViewById(R.id.thumbnail);
            progrss = view.findViewById(R.id.progrss);
            overlay_img = view.findViewById(R.id.overlay_img);
            add_portfolio_img = view.findViewById(R.id.add_portfolio_img);
            lottie = view.findViewById(R.id.lottie);
            // The animation starts hidden; only the type "4" branch shows it.
            lottie.setVisibility(View.GONE);
        }
    }

    /**
     * Must be called before the add-portfolio tile is tapped, because open_create_Portfolio calls
     * methods on this activity.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Demo constructor: boards stays null. Binding never reads it, because the demo branch skips
     * all list access.
     */
    public Level_Boards_Adapter_3(int size, Context context) {
        this.size = size;

        this.context = context;
        demo = true;
    }

    /**
     * Mode 1 is custom drawing, 2 is learning and 3 adds the portfolio tile. Any other value, such
     * as 0, selects normal.
     */
    public Level_Boards_Adapter_3(List<DocumentSnapshot> boards, Context context, int mode) {
        this.boards = boards;
        this.context = context;
        if (mode == 1) {
            this.custum_draw = true;
        } else if (mode == 2) {
            this.learning = true;
        } else if (mode == 3) {
            this.add_portfolio = true;
        } else {
            this.normal = true;
        }
        // getItemCount reports this field rather than boards.size(), so later changes to the list
        // show up only through updateData.
        this.size = boards.size();
        demo = false;
    }

    /**
     * This replaces the contents of the list passed to the constructor, not the reference, so the
     * caller's list changes too. newBoards is copied first, so it may be boards itself.
     */
    public void updateData(List<DocumentSnapshot> newBoards) {

        // boards must be non-null here, which only the list constructor guarantees.
        // notifyDataSetChanged then rebinds every cell.
        List<DocumentSnapshot> copy = new ArrayList<>(newBoards);
        boards.clear();
        boards.addAll(copy);
        size = boards.size();
        notifyDataSetChanged();
    }


    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the view itself.
        final View view = LayoutInflater.from(context)
                .inflate(R.layout.show_level_videos_gallery, parent, false);

        return new SimpleViewHolder(view);
    }

    /**
     * In add-portfolio mode, position 0 is always the add tile, so boards.get(0) is never
     * displayed. The click listeners read boards.get(position) when tapped, so they see the list
     * as it is at click time.
     */
    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {


        if (add_portfolio && position == 0) {
            holder.thumbnail.setImageDrawable(context.getResources().getDrawable(R.drawable.adddd));
            // The padding of 150 on each side shrinks the add icon. The other branch resets the
            // padding to 0.
            holder.thumbnail.setPadding(150, 150, 150, 150);
            holder.overlay_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open_create_Portfolio();
                }
            });
            holder.add_portfolio_img.setVisibility(View.VISIBLE);

        } else {

            holder.thumbnail.setPadding(0, 0, 0, 0);
            holder.add_portfolio_img.setVisibility(View.GONE);

            List<String> links = new ArrayList<>();
            // demo is checked first because boards is null in demo mode.
            final List<String> mediatypes = demo ? null : (List<String>) boards.get(position).get("mediatypes");

            if (context instanceof Profile_activity) {
                holder.profile.setVisibility(View.GONE);
            }
            if (demo) {
                holder.profile.setVisibility(View.GONE);
                holder.progrss.setVisibility(View.VISIBLE);
            } else {

                holder.progrss.setVisibility(View.GONE);

                // A null or empty mediatypes list leaves both images as they are, but listeners
                // are still attached below.
                if (mediatypes != null && !mediatypes.isEmpty()) {
                    if (mediatypes.get(0) != null) {
                        holder.lottie.setVisibility(View.GONE);
                        holder.thumbnail.setVisibility(View.VISIBLE);
                        holder.usr_name.setText("");
                        // Type "5" hides both images and shows only the owner's first character.
                        if (mediatypes.get(0).equals("5")) {
                            holder.lottie.setVisibility(View.GONE);
                            holder.thumbnail.setVisibility(View.GONE);
                            String name = boards.get(position).getString("ownername");
                            if (name != null && !name.isEmpty()) {
                                // Only the first character is kept, so "Sketch" becomes "S".
                                name = name.substring(0, 1);
                                holder.usr_name.setText(name);
                                holder.usr_name.setVisibility(View.VISIBLE);
                            }
                        } else if (mediatypes.get(0).equals("4")) {
                            holder.lottie.setVisibility(View.VISIBLE);
                            holder.thumbnail.setVisibility(View.VISIBLE);
                        } else if (mediatypes.get(0).equals("1")) {
                            RequestOptions requestOptions = new RequestOptions();
                            requestOptions.isMemoryCacheable();
                            if (boards.get(position).contains("uploadedImages")) {

                                links = (List<String>) boards.get(position).get("uploadedImages");

                                if (links != null && !links.isEmpty() && links.get(0) != null) {
                                    Glide.with(context).setDefaultRequestOptions(requestOptions).load(links.get(0))
                                            .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(context,
                                                    16, 2))).into(holder.thumbnail);
                                }
                            }
                        } else {
                            // Any other type loads the URL in the thumbnail field, if the field is
                            // present.
                            if (boards.get(position).contains("thumbnail")) {
                                RequestOptions requestOptions = new RequestOptions();
                                requestOptions.isMemoryCacheable();
                                Glide.with(context).setDefaultRequestOptions(requestOptions).load(boards.get(position).getString("thumbnail")).
                                        apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(context, 16, 2))).into(holder.thumbnail);
                            }
                        }
                    }
                }
                // This checks for a null element in the list; the list itself is known to be
                // non-null here.
                if (boards.get(position) != null) {
                    holder.usr_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, Notes2Activity.class);
                            // The value is null when the document has no questionsetId.
                            intent.putExtra("questionsetId", boards.get(position).getString("questionsetId"));
                            intent.putExtra("boardid", boards.get(position).getId());
                            intent.putExtra("groupid", boards.get(position).getString("groupId"));
                            intent.putExtra("isAdmin", true);
                            if (boards.get(position).contains("orientation")) {
                                // Only a stored 1 maps to 1; any other value, or a missing field,
                                // sends 0.
                                if (boards.get(position).getLong("orientation") == 1l) {
                                    intent.putExtra("orientation", 1);
                                } else {
                                    intent.putExtra("orientation", 0);
                                }
                            } else {
                                intent.putExtra("orientation", 0);
                            }

                            // Only the presence of the key matters: a stored portfolio value of
                            // false still sends 1.
                            if (boards.get(position).contains("portfolio")) {
                                intent.putExtra("portfolio", 1);
                            } else {
                                intent.putExtra("portfolio", 0);
                            }

                            // At most one of these flags is true. In normal and add-portfolio
                            // modes, neither extra is added.
                            if (custum_draw) {
                                intent.putExtra("custum_draw", true);
                            } else if (learning) {
                                intent.putExtra("learning", true);
                            }

                            // Required when starting an activity from a Context that is not an
                            // Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });

                    // Builds the same intent as the usr_name listener, for taps on the overlay.
                    holder.overlay_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, Notes2Activity.class);
                            intent.putExtra("questionsetId", boards.get(position).getString("questionsetId"));
                            intent.putExtra("boardid", boards.get(position).getId());
                            intent.putExtra("groupid", boards.get(position).getString("groupId"));
                            intent.putExtra("isAdmin", true);
                            if (boards.get(position).contains("orientation")) {
                                if (boards.get(position).getLong("orientation") == 1l) {
                                    intent.putExtra("orientation", 1);
                                } else {
                                    intent.putExtra("orientation", 0);
                                }
                            } else {
                                intent.putExtra("orientation", 0);
                            }

                            if (boards.get(position).contains("portfolio")) {
                                intent.putExtra("portfolio", 1);
                            } else {
                                intent.putExtra("portfolio", 0);
                            }

                            if (custum_draw) {
                                intent.putExtra("custum_draw", true);
                            } else if (learning) {
                                intent.putExtra("learning", true);
                            }

                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });

                    // Builds the same intent again, for taps on the animation.
                    holder.lottie.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, Notes2Activity.class);
                            intent.putExtra("questionsetId", boards.get(position).getString("questionsetId"));
                            intent.putExtra("boardid", boards.get(position).getId());
                            intent.putExtra("groupid", boards.get(position).getString("groupId"));
                            intent.putExtra("isAdmin", true);
                            if (boards.get(position).contains("orientation")) {
                                if (boards.get(position).getLong("orientation") == 1l) {
                                    intent.putExtra("orientation", 1);
                                } else {
                                    intent.putExtra("orientation", 0);
                                }
                            } else {
                                intent.putExtra("orientation", 0);
                            }

                            if (boards.get(position).contains("portfolio")) {
                                intent.putExtra("portfolio", 1);
                            } else {
                                intent.putExtra("portfolio", 0);
                            }

                            if (custum_draw) {
                                intent.putExtra("custum_draw", true);
                            } else if (learning) {
                                intent.putExtra("learning", true);
                            }

                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });
                }

            }
        }
    }

    private void open_create_Portfolio() {

        // The request is made only when neither permission is granted. If either one is held, the
        // picker opens directly. The permission result, request code 11, arrives at the activity's
        // callback.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
        } else {
            // Picks from external media. The choice is returned to the activity's onActivityResult
            // with request code 1.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/* video/*");
            activity.startActivityForResult(intent, 1);
        }
    }

    @Override
    public int getItemCount() {
        // Returns the stored count, which in demo mode is the placeholder number passed to the
        // constructor.
        return size;
    }

    @Override
    public long getItemId(int position) {
        // Each item's id is simply its position.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type. As a result, the recycled-view pool only hands back
        // a holder created for that same position.
        return position;
    }
}
