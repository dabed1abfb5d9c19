/*
 * Binds a list of Firestore board documents to RecyclerView rows, each row holding two card slots.
 * The first media type of a board picks how its row is drawn: an owner initial, an animation, an
 * uploaded image, or a thumbnail with owner name and day label. For thumbnails, the owner id
 * decides whether the first or the second card is filled. A second constructor takes no documents
 * and shows progress spinners for a fixed count. The type passed at construction picks a mode:
 * add_portfolio turns row 0 into an add tile that opens the media picker through the activity
 * given to setActivity, while custum_draw or learning adds a flag to the intent that opens
 * Notes2Activity when a board is tapped.
 */
package com.solsarix.app.Adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Level_Boards_Adapter extends RecyclerView.Adapter<Level_Boards_Adapter.SimpleViewHolder> {
    Context context;
    /**
     * Row count returned by getItemCount; it is set by each constructor and by updateData, and
     * nothing else changes it.
     */
    int size;
    /**
     * Stays null in demo mode, so every read of it in onBindViewHolder sits behind the demo check.
     */
    List<DocumentSnapshot> boards;
    /**
     * Mode flags set by the list constructor. Only custum_draw and learning reach the opened
     * screen, and only add_portfolio changes how rows are drawn.
     */
    boolean custum_draw=false;
    boolean learning=false;
    boolean normal=false;
    /**
     * True only for the count-only constructor; it makes every row a spinner placeholder with no
     * click handling.
     */
    boolean demo;
    boolean add_portfolio=false;
    /**
     * Needed by open_create_Portfolio for the permission request and the picker, so setActivity
     * must be called before the add tile can be tapped.
     */
    Activity activity;
    int no=0;



    /**
     * Demo constructor: no documents, just size placeholder rows.
     */
    public Level_Boards_Adapter(int size, Context context) {
        this.size=size;
        this.context=context;
        this.demo=true;
    }
    /**
     * type 1 sets custum_draw, 2 learning, 3 add_portfolio, anything else normal; exactly one flag
     * is set. The item count is taken from the list size here.
     */
    public Level_Boards_Adapter(List<DocumentSnapshot> boards, Context context,int type) {
        this.boards=boards;
        this.context=context;
        if(type==1){
            custum_draw=true;
        }else if(type==2){
            learning=true;
        }else if(type==3){
            add_portfolio=true;
        }else{
            normal=true;
        }
        // The count is fixed here, so items added to or removed from the list directly, without
        // updateData, leave getItemCount out of step with it.
        this.size=boards.size();
        this.demo=false;
    }

    public void setActivity(Activity activity){
        this.activity=activity;
    }
    /**
     * Clears and refills the list passed to the constructor, so the caller's list object changes
     * too. The count returned by getItemCount follows the size of the new list.
     */
    public void updateData(List<DocumentSnapshot> boards) {
        // The argument is copied first because it may be the same object as this.boards; clearing
        // that list before addAll would otherwise empty the source and leave zero rows.
        List<DocumentSnapshot> copy = new ArrayList<>(boards);
        this.boards.clear();
        this.boards.addAll(copy);
        this.size=this.boards.size();
        // Redraws every visible row, since no per-item change information is kept.
        notifyDataSetChanged();
    }

    /**
     * Holds two parallel widget sets, one per card; each field ending in 2 belongs to the second
     * card.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        CircleImageView profile;
        TextView usr_name;
        ImageView thumbnail,overlay_img;
        ImageView add_portfolio_img,add_portfolio_img2;
        ProgressBar progrss;
        LottieAnimationView lottie,lottie2;
        TextView date;
        TextView time;
        CircleImageView profile2;
        TextView usr_name2;
        ImageView thumbnail2,overlay_img2;
        ProgressBar progrss2;
        CardView cardView1,cardView2;
        TextView date2;
        TextView time2;

        /**
         * Both item layouts must define every id looked up here, because lottie and lottie2 are
         * used at once and a missing view would throw.
         */
        public SimpleViewHolder(View view) {
            super(view);
            profile = (CircleImageView) view.findViewById(R.id.user_picture);
            usr_name = (TextView) view.findViewById(R.id.usr_name);
            thumbnail= (ImageView) view.findViewById(R.id.thumbnail);
            overlay_img= (ImageView) view.findViewById(R.id.overlay_img);
            add_portfolio_img=(ImageView) view.findViewById(R.id.add_portfolio_img);
            progrss= (ProgressBar) view.findViewById(R.id.progrss);
            lottie=(LottieAnimationView)view.findViewById(R.id.lottie);
            // The animations start hidden; onBindViewHolder shows only the first one, and only for
            // media type "4".
            lottie.setVisibility(View.GONE);
            date =(TextView) view.findViewById(R.id.date);
            time =(TextView) view.findViewById(R.id.time);
            profile2 = (CircleImageView) view.findViewById(R.id.user_picture2);
            usr_name2 = (TextView) view.findViewById(R.id.usr_name2);
            thumbnail2= (ImageView) view.findViewById(R.id.thumbnail2);
            overlay_img2= (ImageView) view.findViewById(R.id.overlay_img2);
            add_portfolio_img2=(ImageView) view.findViewById(R.id.add_portfolio_img2);
            progrss2= (ProgressBar) view.findViewById(R.id.progrss2);
            lottie2=(LottieAnimationView)view.findViewById(R.id.lottie2);
            lottie2.setVisibility(View.GONE);
            cardView1=(CardView) view.findViewById(R.id.card_view1);
            cardView2=(CardView) view.findViewById(R.id.card_view2);
            date2 =(TextView) view.findViewById(R.id.date2);
            time2 =(TextView) view.findViewById(R.id.time2);
        }
    }

    /**
     * The layout is chosen from the context's string form. For an Activity with the default
     * toString this starts with its class name, so a hosting class whose name contains
     * "Single_SetView" gets the item layout and every other host gets the gallery layout.
     */
    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup paret, int arg1) {
        View itemView;

        if (context.toString().contains("Single_SetView")) {
            itemView = LayoutInflater.from(context).inflate(R.layout.show_level_videos_item, paret, false);
        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.show_level_videos_gallery, paret, false);
        }

        return new SimpleViewHolder(itemView);
    }


    /**
     * In add_portfolio mode, position 0 becomes the add tile. Otherwise, spinners are shown in
     * demo mode, or the board at this position is drawn by its first media type and click
     * listeners are attached.
     */
    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, int po) {
        // Captured by the listeners below. They read boards at this index when tapped, not when
        // bound, so after updateData a tap opens whatever document now sits at that index.
        final int position=po;

        // In add_portfolio mode, list entry 0 is never drawn as a board; both cards of the first
        // row become add tiles whose overlay opens the picker.
        if(add_portfolio && position==0){
            holder.thumbnail.setImageDrawable(context.getResources().getDrawable(R.drawable.adddd));
            holder.thumbnail.setPadding(0,0,0,0);
            holder.overlay_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    open_create_Portfolio();
                }
            });
            holder.add_portfolio_img.setVisibility(View.VISIBLE);

            holder.thumbnail2.setImageDrawable(context.getResources().getDrawable(R.drawable.adddd));
            holder.thumbnail2.setPadding(0,0,0,0);
            holder.overlay_img2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    open_create_Portfolio();
                }
            });
            holder.add_portfolio_img2.setVisibility(View.VISIBLE);

        }else {
            // Ordinary rows clear padding and hide both add markers.
            holder.thumbnail.setPadding(0,0,0,0);
            holder.add_portfolio_img.setVisibility(View.GONE);
            holder.thumbnail2.setPadding(0,0,0,0);
            holder.add_portfolio_img2.setVisibility(View.GONE);

            ArrayList<DocumentSnapshot> ar = new ArrayList<>();
            // A missing mediatypes field gives null, which skips all drawing below, though the
            // click listeners are still attached.
            List<String> mediatypes = demo ? null : (List<String>) boards.get(position).get("mediatypes");


            // On the profile screen the avatars are hidden whatever the data says.
            if (context instanceof Profile_activity) {
                holder.profile.setVisibility(View.GONE);
                holder.profile2.setVisibility(View.GONE);
            }

            // Placeholder rows show only spinners; nothing else is bound and no listener is set.
            if (demo == true) {
                holder.profile.setVisibility(View.GONE);
                holder.progrss.setVisibility(View.VISIBLE);
                holder.profile2.setVisibility(View.GONE);
                holder.progrss2.setVisibility(View.VISIBLE);

            } else {
                holder.progrss.setVisibility(View.GONE);
                holder.progrss2.setVisibility(View.GONE);
                if(mediatypes != null && !mediatypes.isEmpty()) {
                    // Only the first entry of mediatypes decides how the row is drawn. Values
                    // other than "5", "4" and "1" fall through to the thumbnail branch, which
                    // needs a "thumbnail" field.
                    if (mediatypes.get(0) != null) {
                        // Both cards are first reset to thumbnail shown, animation hidden and
                        // initial cleared, and then the branch below changes only what it needs.
                        holder.lottie.setVisibility(View.GONE);
                        holder.thumbnail.setVisibility(View.VISIBLE);
                        holder.lottie2.setVisibility(View.GONE);
                        holder.thumbnail2.setVisibility(View.VISIBLE);
                        holder.usr_name.setText("");
                        // Type "5" hides all images and shows only the owner's initial, so an
                        // owner name of "alpha" shows "a". A missing or empty name leaves the text
                        // cleared.
                        if (mediatypes.get(0).equals("5")) {
                            holder.lottie.setVisibility(View.GONE);
                            holder.thumbnail.setVisibility(View.GONE);
                            holder.lottie2.setVisibility(View.GONE);
                            holder.thumbnail2.setVisibility(View.GONE);
                            String username=boards.get(position).getString("ownername");
                            if (username != null && !username.isEmpty()) {
                                // Only its first character is shown.
                                String alphabet=username.substring(0,1);
                                holder.usr_name.setText(alphabet);
                                holder.usr_name.setVisibility(View.VISIBLE);
                            }
                        } else if (mediatypes.get(0).equals("4")) {
                            // Only this case shows the animation, and only on the first card.
                            holder.lottie.setVisibility(View.VISIBLE);
                            holder.thumbnail.setVisibility(View.VISIBLE);
                        } else if (mediatypes.get(0).equals("1")) {
                            // Type "1" loads only the first uploaded image, and only into the
                            // first card's thumbnail; the second card keeps whatever it showed.
                            RequestOptions requestOptions = new RequestOptions();
                            requestOptions.isMemoryCacheable();
                            // Loading needs the field to be present, non-empty and to start with a
                            // non-null entry; otherwise the thumbnail is left untouched.
                            if (boards.get(position).contains("uploadedImages")) {



                                List<String> uploadedImages = (List<String>) boards.get(position).get("uploadedImages");
                                if(uploadedImages != null && !uploadedImages.isEmpty() && uploadedImages.get(0) != null) {

                                    // Both values are handed to RoundedCornersTransformation
                                    // together with the context; the same pair is used for every
                                    // image this adapter loads.
                                    int radius = 16;  // corner radius, higher value = more rounded
                                    int margin = 2;

                                    Glide.with(context)
                                            .setDefaultRequestOptions(requestOptions)
                                            .load(uploadedImages.get(0))
                                            .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(
                                                    context, radius, margin)))
                                            .into(holder.thumbnail);

                                }
                            }
                        } else if (boards.get(position).contains("thumbnail")) {
                            // The thumbnail branch reads ownername, ownerid, time and date with no
                            // null checks, so each must be present, or split, equals or string
                            // concatenation fails or shows "null".
                            RequestOptions requestOptions = new RequestOptions();
                            requestOptions.isMemoryCacheable();
                            // Only the first word of the owner name is kept, plus a space: "first
                            // second third" becomes "first ".
                            String[] splited_data=boards.get(position).getString("ownername").split(" ",2);
                            String user_name=splited_data[0]+" ";
                            String user_id=boards.get(position).getString("ownerid");

                            // The stored time gets a trailing space and is shown as is; it goes
                            // into the view named date, and the day label goes into the view named
                            // time.
                            String time =boards.get(position).getString("time")+" ";
                            String date=boards.get(position).getString("date");
                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
                            Date date23;

                            // The current moment is formatted with the same pattern as the stored
                            // date, so the first ten characters of the two strings can be compared
                            // directly.
                            date23 = Calendar.getInstance().getTime();

                            sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
                            String cur_date = sdf.format(date23);

                            String date_ = date +" ";
                            // The calendar is moved back one day so its formatted string matches a
                            // board stored yesterday, including across month and year ends, which
                            // plain day arithmetic would miss.
                            Calendar yesterday = Calendar.getInstance();
                            yesterday.add(Calendar.DATE, -1);

                            String dates = "Yesterday";
                            // The first ten characters (dd-MM-yyyy) are compared, so only a
                            // stored date of today shows no label and only the calendar day
                            // before it keeps "Yesterday". Both strings must be in dd-MM-yyyy
                            // form with two-digit day and month, or substring or parseInt throws.
                            if(date_.substring(0,10).equals(cur_date.substring(0,10))){//same day
                                dates="";
                            }
                            else if(date_.substring(0,10).equals(sdf.format(yesterday.getTime()).substring(0,10))){//previous day
                                // This day difference is only logged; the label set above stays
                                // "Yesterday".
                                int x=Integer.parseInt(cur_date.substring(0,2));
                                x=x- Integer.parseInt(date_.substring(0,2));
                                Log.d("timee", x+" ");
                            }
                            else {
                                // Older dates show day and short month, so day field 07 and month
                                // field 11 give "07 Nov". A month outside 1 to 12 makes getMonth
                                // return null, and the label then ends in "null".
                                String month=getMonth(Integer.parseInt(date_.substring(3,5)));
                                dates=date_.substring(0,2)+" "+month;
                            }

                            // Boards owned by the logged-in user, as stored under "userid" in the
                            // "login" preferences, go to the second card and all others to the
                            // first. The owner id must be non-null, because it is the receiver of
                            // equals.
                            if (user_id.equals(context.getSharedPreferences("login", Context.MODE_PRIVATE).getString("userid", null))){//this is current user board
                                holder.cardView2.setVisibility(View.VISIBLE);
                                holder.usr_name2.setText(user_name);
                                holder.date2.setText(time);
                                holder.time2.setText(dates);

                                int radius = 16;  // corner radius, higher value = more rounded
                                int margin = 2;

                                // Same rounded load as elsewhere, but into the second card's
                                // thumbnail.
                                Glide.with(context)
                                        .setDefaultRequestOptions(requestOptions)
                                        .load(boards.get(position).getString("thumbnail"))
                                        .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(
                                                context, radius, margin)))
                                        .into(holder.thumbnail2);

                            }
                            else {

                                holder.cardView1.setVisibility(View.VISIBLE);
                                holder.usr_name.setText(user_name);
                                holder.date.setText(time);
                                holder.time.setText(dates);


                                int radius = 16;  // corner radius, higher value = more rounded
                                int margin = 2;

                                // Same rounded load into the first card's thumbnail.
                                Glide.with(context)
                                        .setDefaultRequestOptions(requestOptions)
                                        .load(boards.get(position).getString("thumbnail"))
                                        .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(
                                                context, radius, margin)))
                                        .into(holder.thumbnail);
                            }
                        }
                    }
                }



                // Six listeners, on the name, overlay and animation of both cards, each open
                // Notes2Activity for this board with identical extras, whatever the media type.
                if (boards.get(position) != null) {
                    holder.usr_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // The extras carry the question set id, the document id as boardid,
                            // the stored groupId under groupid, and isAdmin, which is always true.
                            Intent intent = new Intent(context, Notes2Activity.class);

                            intent.putExtra("questionsetId", boards.get(position).getString("questionsetId"));
                            intent.putExtra("boardid", boards.get(position).getId());
                            intent.putExtra("groupid",boards.get(position).getString("groupId"));
                            intent.putExtra("isAdmin",true);

                            // Orientation is 1 only when the stored number equals 1; a missing
                            // field or any other value gives 0.
                            if(boards.get(position).contains("orientation")) {
                                if (boards.get(position).getLong("orientation") == 1) {
                                    intent.putExtra("orientation", 1);
                                } else {
                                    intent.putExtra("orientation", 0);
                                }
                            }else{
                                intent.putExtra("orientation", 0);
                            }
                            // Only the presence of the portfolio field counts, not its value.
                            if(boards.get(position).contains("portfolio")) {
                                intent.putExtra("portfolio",1);
                            }
                            else{
                                intent.putExtra("portfolio",0);
                            }
                            // custum_draw is checked first. The list constructor sets only one
                            // mode, so at most one of these extras is added, and the add_portfolio
                            // and normal modes add neither.
                            if(custum_draw==true){
                                intent.putExtra("custum_draw",true);
                            }else if(learning==true){
                                intent.putExtra("learning",true);
                            }
                            // The new-task flag lets startActivity work when the context is not an
                            // Activity, which Android otherwise rejects.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });
                    // Same intent as the name listener, started from the first card's overlay.
                    holder.overlay_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(context, Notes2Activity.class);

                            intent.putExtra("questionsetId", boards.get(position).getString("questionsetId"));
                            intent.putExtra("boardid", boards.get(position).getId());
                            intent.putExtra("groupid",boards.get(position).getString("groupId"));
                            intent.putExtra("isAdmin",true);

                            if(boards.get(position).contains("orientation")) {
                                if (boards.get(position).getLong("orientation") == 1) {
                                    intent.putExtra("orientation", 1);
                                } else {
                                    intent.putExtra("orientation", 0);
                                }
                            }else{
                                intent.putExtra("orientation", 0);
                            }
                            if(boards.get(position).contains("portfolio")) {
                                intent.putExtra("portfolio",1);
                            }
                            else{
                                intent.putExtra("portfolio",0);
                            }
                            if(custum_draw==true){
                                intent.putExtra("custum_draw",true);
                            }else if(learning==true){
                                intent.putExtra("learning",true);
                            }
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });
                    // Same intent again, for a tap on the first card's animation.
                    holder.lottie.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(context, Notes2Activity.class);

                            intent.putExtra("questionsetId", boards.get(position).getString("questionsetId"));
                            intent.putExtra("boardid", boards.get(position).getId());
                            intent.putExtra("groupid", boards.get(position).getString("groupId")); //this is group id
                            intent.putExtra("isAdmin", true);

                            if (boards.get(position).contains("orientation")) {
                                if (boards.get(position).getLong("orientation") == 1) {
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
                            if (custum_draw == true) {
                                intent.putExtra("custum_draw", true);
                            } else if (learning == true) {
                                intent.putExtra("learning", true);
                            }
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });
                    // The second card's name opens the same screen with the same extras.
                    holder.usr_name2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(context, Notes2Activity.class);
                            intent.putExtra("questionsetId", boards.get(position).getString("questionsetId"));
                            intent.putExtra("boardid", boards.get(position).getId());
                            intent.putExtra("groupid",boards.get(position).getString("groupId"));
                            intent.putExtra("isAdmin",true);

                            if(boards.get(position).contains("orientation")) {
                                if (boards.get(position).getLong("orientation") == 1) {
                                    intent.putExtra("orientation", 1);
                                } else {
                                    intent.putExtra("orientation", 0);
                                }
                            }else{
                                intent.putExtra("orientation", 0);
                            }
                            if(boards.get(position).contains("portfolio")) {
                                intent.putExtra("portfolio",1);
                            }
                            else{
                                intent.putExtra("portfolio",0);
                            }
                            if(custum_draw==true){
                                intent.putExtra("custum_draw",true);
                            }else if(learning==true){
                                intent.putExtra("learning",true);
                            }
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });
                    // The second card's overlay builds the same intent.
                    holder.overlay_img2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(context, Notes2Activity.class);
                            intent.putExtra("questionsetId", boards.get(position).getString("questionsetId"));
                            intent.putExtra("boardid", boards.get(position).getId());
                            intent.putExtra("groupid",boards.get(position).getString("groupId"));
                            intent.putExtra("isAdmin",true);

                            if(boards.get(position).contains("orientation")) {
                                if (boards.get(position).getLong("orientation") == 1) {
                                    intent.putExtra("orientation", 1);
                                } else {
                                    intent.putExtra("orientation", 0);
                                }
                            }else{
                                intent.putExtra("orientation", 0);
                            }
                            if(boards.get(position).contains("portfolio")) {
                                intent.putExtra("portfolio",1);
                            }
                            else{
                                intent.putExtra("portfolio",0);
                            }
                            if(custum_draw==true){
                                intent.putExtra("custum_draw",true);
                            }else if(learning==true){
                                intent.putExtra("learning",true);
                            }
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });
                    // The second card's animation builds the same intent.
                    holder.lottie2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(context, Notes2Activity.class);
                            intent.putExtra("questionsetId", boards.get(position).getString("questionsetId"));
                            intent.putExtra("boardid", boards.get(position).getId());
                            intent.putExtra("groupid",boards.get(position).getString("groupId"));
                            intent.putExtra("isAdmin",true);

                            if(boards.get(position).contains("orientation")) {
                                if (boards.get(position).getLong("orientation") == 1) {
                                    intent.putExtra("orientation", 1);
                                } else {
                                    intent.putExtra("orientation", 0);
                                }
                            }else{
                                intent.putExtra("orientation", 0);
                            }
                            if(boards.get(position).contains("portfolio")) {
                                intent.putExtra("portfolio",1);
                            }
                            else{
                                intent.putExtra("portfolio",0);
                            }
                            if(custum_draw==true){
                                intent.putExtra("custum_draw",true);
                            }else if(learning==true){
                                intent.putExtra("learning",true);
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
     * Used only by the add tile. It asks for storage permissions or, if granted, opens the system
     * picker; the host activity gets the outcome through its permission and activity result
     * callbacks.
     */
    private void open_create_Portfolio() {
        // Permissions are requested only when both read and write are denied; if either one is
        // granted, the picker opens at once.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 11 lets the host activity recognize this answer in its permission
            // callback.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
        }
        else {
            // The picker browses the shared external image collection, and the type string lists
            // both images and videos.
            Intent setimg = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            setimg.setType("image/* video/*");
            // The result arrives in the host activity's onActivityResult with request code 1, not
            // in this adapter.
            activity.startActivityForResult(setimg, 1);
        }
    }


    /**
     * Demo mode returns the count given to its constructor; list mode returns the list size
     * recorded at construction or by the last updateData.
     */
    @Override
    public int getItemCount() {
        return size;
    }

    /**
     * Each position is its own view type, so RecyclerView only reuses a holder for the same
     * position, and leftover state from another board never shows. onCreateViewHolder ignores this
     * value.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    /**
     * Ids equal positions, so after updateData the same id may belong to a different document.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Maps the two-digit month field of a stored date, 1 to 12, to its short label; any other
     * number returns null.
     */
    private String getMonth(int month) {


        if (month == 1)
            return "Jan";
        else if(month == 2)
            return "Feb";
        else if (month == 3)
            return "Mar";
        else if (month == 4)
            return "April";
        else if (month == 5)
            return "May";
        else if (month == 6)
            return "June";
        else if (month == 7)
            return "July";
        else if (month == 8)
            return "Aug";
        else if (month == 9)
            return "Sep";
        else if (month == 10)
            return "Oct";
        else if (month == 11)
            return "Nov";
        else if (month == 12)
            return "Dec";
        else
            return null;
    }
}
