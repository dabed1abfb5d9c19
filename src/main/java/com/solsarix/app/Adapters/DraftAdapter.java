/*
 * Shows Firestore board documents as show_level_videos_item cells and turns taps on them into
 * screens that open the board. The size-only constructor builds a demo adapter with no documents,
 * which shows progress placeholders; the list constructor stores the documents plus one mode flag
 * chosen by an int. Binding picks each cell's look from the first entry of the document's
 * mediatypes field, and each click handler reads boards at tap time to build an Intent carrying
 * the board id and mode. In add_portfolio mode, position 0 becomes an add tile that asks for
 * storage permission or opens the media picker through the Activity given to setActivity.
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
import com.solsarix.app.Dialogs.CustomDialogClass;
import com.solsarix.app.Drawing.Main.DraftViewActivity;
import com.solsarix.app.Drawing.Main.HandleDrawingActivity;
import com.solsarix.app.Profile_Section.Profile_activity;
import com.solsarix.app.R;
import com.solsarix.app.Utils.RoundedCornersTransformation;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class DraftAdapter extends RecyclerView.Adapter<DraftAdapter.SimpleViewHolder>  {
    Context context;
    List<DocumentSnapshot> boards;
    /**
     * Item count returned by getItemCount: the demo constructor's argument, or the list size taken
     * by the list constructor and by updateData.
     */
    int size;
    Activity activity;
    /**
     * True only for the size-only constructor, where boards stays null; every read of boards
     * during binding sits behind a !demo branch.
     */
    boolean demo;
    int no=0;
    /**
     * The list constructor sets exactly one of these four; the demo constructor leaves all of them
     * false. Clicks forward only custum_draw or learning, and custum_draw wins if both were set.
     */
    boolean custum_draw = false;
    boolean learning = false;
    boolean normal = false;
    boolean add_portfolio = false;

    /**
     * Demo adapter: size placeholder cells, each bound with the profile picture hidden and the
     * progress bar shown.
     */
    public DraftAdapter(int size, Context context) {
        this.size = size;
        this.context = context;
        demo = true;
    }

    /**
     * flag 1 sets custum_draw, 2 sets learning and 3 sets add_portfolio; any other value, such as
     * 0, sets normal. A null list fails at boards.size() below.
     */
    public DraftAdapter(List<DocumentSnapshot> _boards, Context context, int flag) {
        this.boards = _boards;
        this.context = context;
        if (flag == 1){
            this.custum_draw = true;
        } else if (flag == 2){
            this.learning = true;
        } else if (flag==3){
            this.add_portfolio = true;
        }else {
            this.normal = true;
        }
        // The item count is taken from the list here and again in updateData; getItemCount returns
        // this stored value.
        size = boards.size();
        demo = false;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Copies into the list held since construction instead of replacing it, so the caller's
     * original list object changes too. Passing that same list empties it, because clear runs
     * before addAll. A demo adapter has no list to clear.
     */
    public void updateData(List<DocumentSnapshot> _boards) {
        this.boards.clear();
        this.boards.addAll(_boards);
        size = boards.size();
        notifyDataSetChanged();
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is ignored here; every position gets the same layout, inflated with the
        // adapter's own context.
        View view =  LayoutInflater.from(context).inflate(R.layout.show_level_videos_item, viewGroup, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, final int position) {
        // In add_portfolio mode the add tile takes the place of whatever document sits at index 0.
        // The 150 px padding shrinks the adddd drawable inside the thumbnail.
        if(add_portfolio && position==0){
            holder.thumbnail.setImageDrawable(context.getResources().getDrawable(R.drawable.adddd));
            holder.thumbnail.setPadding(150,150,150,150);
            holder.overlay_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    open_create_Portfolio();
                }
            });
            holder.add_portfolio_img.setVisibility(View.VISIBLE);

        }
        else {
            // Undo the add tile's padding and badge for an ordinary cell.
            holder.thumbnail.setPadding(0,0,0,0);
            holder.add_portfolio_img.setVisibility(View.GONE);

            // Stays empty in demo mode. For a document without mediatypes, get returns null, which
            // the check below handles.
            List<String>mediatypes=new ArrayList<>();
            // demo mode has no boards to read from
            if (!demo) {
                mediatypes=(List<String>) boards.get(position).get("mediatypes");
            }
            // Cells inside Profile_activity never show the owner picture.
            if (context instanceof Profile_activity) {
                holder.profile.setVisibility(View.GONE);
            }

            if (demo) {
                holder.profile.setVisibility(View.GONE);
                holder.progrss.setVisibility(View.VISIBLE);

            } else {
                holder.progrss.setVisibility(View.GONE);
                holder.lottie.setVisibility(View.GONE);
                holder.thumbnail.setVisibility(View.VISIBLE);


                // Only the first mediatypes entry decides the cell. "5" hides the image and the
                // animation and shows the owner's initial; "4" shows the Lottie animation over the
                // thumbnail; "1" loads the first uploadedImages URL; any other value loads the
                // thumbnail field. For example, ["1","3"] loads uploadedImages[0], while a missing
                // or empty list, or one whose first entry is null, loads no image.
                if (mediatypes!=null&&!mediatypes.isEmpty()&&mediatypes.get(0)!=null){
                    if(mediatypes.get(0).equals("5")){
                        holder.lottie.setVisibility(View.GONE);
                        holder.thumbnail.setVisibility(View.GONE);

                        String ownerName=boards.get(position).getString("ownername");
                        // Only the first character of ownername is shown; a null or empty name
                        // leaves the label unchanged.
                        if(ownerName!=null&&!ownerName.isEmpty()){String initial=ownerName.substring(0,1);


                            holder.usr_name.setText(initial);
                            holder.usr_name.setVisibility(View.VISIBLE);}
                    }else if(mediatypes.get(0).equals("4")){
                        holder.lottie.setVisibility(View.VISIBLE);
                        holder.thumbnail.setVisibility(View.VISIBLE);

                    }else if (mediatypes.get(0).equals("1")){
                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions.isMemoryCacheable();
                        // Nothing loads when the document has no uploadedImages field or its first
                        // entry is null.
                        if(boards.get(position).contains("uploadedImages") ) {
                            List<String> imgUrls = (List<String>) boards.get(position).get("uploadedImages");

                            if(!imgUrls.isEmpty()&&imgUrls.get(0)!=null){
                                Glide.with(context).setDefaultRequestOptions(requestOptions).load(imgUrls.get(0)).apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(context, 16, 2))).into(holder.thumbnail);
                            }
                        }
                }
                    else {
                        if (boards.get(position).contains("thumbnail")) {
                            RequestOptions requestOptions = new RequestOptions();
                            requestOptions.isMemoryCacheable();
                            // The image is drawn through the app's RoundedCornersTransformation,
                            // the same as in the "1" branch.
                            Glide.with(context).setDefaultRequestOptions(requestOptions).load(boards.get(position).getString("thumbnail")).apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(context, 16, 2))).into(holder.thumbnail);

                        }
                    }
                }

                // The listeners capture this position and look up boards on each tap. A tap
                // therefore opens whatever document is at that index at tap time, which after
                // updateData, and the rebind it triggers, is the current one.
                if(boards.get(position)!=null){

                    // Tapping the name opens Notes2Activity as admin with the board id and
                    // groupId. orientation is 1 only when the field equals 1, so a value of 2 and
                    // a missing field both give 0. portfolio is 1 whenever the field exists,
                    // whatever its value.
                    holder.usr_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, Notes2Activity.class);
                            intent.putExtra("boardid", boards.get(position).getId());
                            intent.putExtra("groupid", boards.get(position).getString("groupId"));
                            intent.putExtra("isAdmin", true);
                            if (boards.get(position).contains("orientation")){
                                if (boards.get(position).getLong("orientation") == 1){
                                    intent.putExtra("orientation", 1);
                                } else {
                                    intent.putExtra("orientation", 0);
                                }
                            } else {
                                intent.putExtra("orientation", 0);
                            }
                            if (boards.get(position).contains("portfolio")){
                                intent.putExtra("portfolio", 1);
                            } else {
                                intent.putExtra("portfolio", 0);
                            }

                            // custum_draw is checked first, so it wins over learning; normal and
                            // add_portfolio boards get neither extra.
                            if (custum_draw) {
                                intent.putExtra("custum_draw", true);
                            } else if (learning){
                                intent.putExtra("learning", true);
                            }

                            // context may be a plain Context rather than an Activity, and starting
                            // an activity from outside an Activity needs this flag.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            context.startActivity(intent);
                        }
                    });


                    // The overlay re-reads mediatypes at tap time. A first entry of "3" opens
                    // DraftViewActivity with only the board id and the mode extra. Any other first
                    // entry, an empty list or a missing field opens Notes2Activity with the same
                    // extras as the name tap.
                    holder.overlay_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ArrayList<String> mediatypes=(ArrayList<String>) boards.get(position).get("mediatypes");
                            if(mediatypes!=null){
                                if(mediatypes.size()>0 && mediatypes.get(0).equals("3")) {
                                    {
                                        Intent intent = new Intent(context, DraftViewActivity.class);
                                        intent.putExtra("boardid", boards.get(position).getId());
                                        if (custum_draw) {
                                            intent.putExtra("custum_draw", true);
                                        } else if (learning){
                                            intent.putExtra("learning", true);
                                        }
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    }
                                }
                                else {
                                    Intent intent = new Intent(context, Notes2Activity.class);
                                    intent.putExtra("boardid", boards.get(position).getId());
                                    intent.putExtra("groupid", boards.get(position).getString("groupId"));
                                    intent.putExtra("isAdmin", true);
                                    if (boards.get(position).contains("orientation")){
                                        if (boards.get(position).getLong("orientation") == 1){
                                            intent.putExtra("orientation", 1);
                                        } else {
                                            intent.putExtra("orientation", 0);
                                        }
                                    } else {
                                        intent.putExtra("orientation", 0);
                                    }
                                    if (boards.get(position).contains("portfolio")){
                                        intent.putExtra("portfolio", 1);
                                    } else {
                                        intent.putExtra("portfolio", 0);
                                    }

                                    if (custum_draw) {
                                        intent.putExtra("custum_draw", true);
                                    } else if (learning){
                                        intent.putExtra("learning", true);
                                    }

                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    context.startActivity(intent);
                                }}
                            else {
                                Intent intent = new Intent(context, Notes2Activity.class);
                                intent.putExtra("boardid", boards.get(position).getId());
                                intent.putExtra("groupid", boards.get(position).getString("groupId"));
                                intent.putExtra("isAdmin", true);
                                if (boards.get(position).contains("orientation")){
                                    if (boards.get(position).getLong("orientation") == 1){
                                        intent.putExtra("orientation", 1);
                                    } else {
                                        intent.putExtra("orientation", 0);
                                    }
                                } else {
                                    intent.putExtra("orientation", 0);
                                }
                                if (boards.get(position).contains("portfolio")){
                                    intent.putExtra("portfolio", 1);
                                } else {
                                    intent.putExtra("portfolio", 0);
                                }

                                if (custum_draw) {
                                    intent.putExtra("custum_draw", true);
                                } else if (learning){
                                    intent.putExtra("learning", true);
                                }

                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                context.startActivity(intent);
                            }
                        }
                    });

                    // The animation shown for type "4" opens the board exactly as a name tap does.
                    holder.lottie.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, Notes2Activity.class);
                            intent.putExtra("boardid", boards.get(position).getId());
                            intent.putExtra("groupid", boards.get(position).getString("groupId"));
                            intent.putExtra("isAdmin", true);
                            if (boards.get(position).contains("orientation")){
                                if (boards.get(position).getLong("orientation") == 1){
                                    intent.putExtra("orientation", 1);
                                } else {
                                    intent.putExtra("orientation", 0);
                                }
                            } else {
                                intent.putExtra("orientation", 0);
                            }
                            if (boards.get(position).contains("portfolio")){
                                intent.putExtra("portfolio", 1);
                            } else {
                                intent.putExtra("portfolio", 0);
                            }

                            if (custum_draw) {
                                intent.putExtra("custum_draw", true);
                            } else if (learning){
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

    /**
     * Permission is requested only when read and write storage are both denied; if either one is
     * granted, the code goes straight to the picker. Both paths use the activity field, so
     * setActivity must have been called first. The host Activity receives the outcomes under
     * request codes 11 and 1.
     */
    private void open_create_Portfolio() {


        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 11);
        } else {
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            i.setType("image/* video/*");
            activity.startActivityForResult(i, 1);
        }
    }

    /**
     * Converts the document to a TemplateModel and opens HandleDrawingActivity as an incomplete
     * drawing, but only for the types "glowing" and "drawing"; any other type starts nothing. Both
     * branches pass url_ref, orientation, the model and its id, the first uploaded image, the
     * thumbnail and the board id. Only the drawing branch adds oldTitle, and glowing is true only
     * for the glowing type.
     */
    private void continueDrawing(DocumentSnapshot documentSnapshot) {

        TemplateModel questionSet1;
        questionSet1 = documentSnapshot.toObject(TemplateModel.class);

        // The type is compared with equals, so case matters: "Drawing" matches neither branch.
        if (questionSet1.getType().equals("glowing")) {
            Intent intent = new Intent(context, HandleDrawingActivity.class);
            intent.putExtra("drawingStatus", CustomDialogClass.DRAWING_INCOMPLETE);
            if (documentSnapshot.contains("url_ref")) {
                intent.putExtra("url_ref", documentSnapshot.getString("url_ref"));
            }

            if (documentSnapshot.contains("orientation")) {
                // When the document has orientation, its stored value is passed; otherwise the int
                // 0 is put instead.
                intent.putExtra("orientation", documentSnapshot.getLong("orientation"));
            } else
                intent.putExtra("orientation", 0);

            intent.putExtra("questionset", questionSet1);
            intent.putExtra("questionsetId", questionSet1.getId());
            intent.putExtra("glowing", true);
            // Only the first uploaded image becomes the url extra; a null or empty list adds none.
            List<String> imgLists = (List<String>) documentSnapshot.get("uploadedImages");
            if (imgLists != null) {
                if (imgLists.size() > 0)
                    intent.putExtra("url", imgLists.get(0));
            }
            if (documentSnapshot.contains("thumbnail")) {
                String thumbnail = documentSnapshot.getString("thumbnail");
                intent.putExtra("thumbnail", thumbnail);
            }
            intent.putExtra("shots", "shots");
            intent.putExtra("boardid", documentSnapshot.getId());
            context.startActivity(intent);
        }

        else if (questionSet1.getType().equals("drawing")){
            Intent intent = new Intent(context, HandleDrawingActivity.class);
            intent.putExtra("drawingStatus", CustomDialogClass.DRAWING_INCOMPLETE);
            if (documentSnapshot.contains("orientation")) {
                intent.putExtra("orientation", documentSnapshot.getLong("orientation"));
            } else
                intent.putExtra("orientation", 0);
            if (documentSnapshot.contains("url_ref")) {
                intent.putExtra("url_ref", documentSnapshot.getString("url_ref"));
            }

            intent.putExtra("questionset", questionSet1);
            intent.putExtra("oldTitle", documentSnapshot.getString("title"));
            intent.putExtra("questionsetId", questionSet1.getId());
            intent.putExtra("glowing", false);
            List<String> imgLists = (List<String>) documentSnapshot.get("uploadedImages");
            if(imgLists!=null){
                if (imgLists.size()>0)
                    intent.putExtra("url", imgLists.get(0));
            }
            if(documentSnapshot.contains("thumbnail")){
                String thumbnail = documentSnapshot.getString("thumbnail");
                intent.putExtra("thumbnail", thumbnail);
            }
            intent.putExtra("shots","shots");
            intent.putExtra("boardid", documentSnapshot.getId());
            context.startActivity(intent);
        }

    }

    @Override
    public int getItemCount() {
        // Changes made directly to the list are not counted until updateData recomputes size.
        return size;
    }

    @Override
    public long getItemId(int i) {return i;}

    @Override
    public int getItemViewType(int position) {return position;}



    /**
     * Caches the cell's views once per holder. lottie starts hidden, so only cells whose first
     * mediatypes entry is "4" show it.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder  {
        ImageView thumbnail;
        CircleImageView profile;
        ImageView overlay_img, add_portfolio_img;
        TextView usr_name;
        LottieAnimationView lottie;
        ProgressBar progrss;
        public SimpleViewHolder(final View itemView) {
            super(itemView);

            profile = itemView.findViewById(R.id.user_picture);
            usr_name = itemView.findViewById(R.id.usr_name);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            progrss = itemView.findViewById(R.id.progrss);
            overlay_img = itemView.findViewById(R.id.overlay_img);
            add_portfolio_img = itemView.findViewById(R.id.add_portfolio_img);
            lottie=itemView.findViewById(R.id.lottie);
            lottie.setVisibility(View.GONE);


        }
    }
}
