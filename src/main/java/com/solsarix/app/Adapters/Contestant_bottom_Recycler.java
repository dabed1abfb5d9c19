/*
 * Binds a list of challenge templates to cards in a RecyclerView. onBindViewHolder does the work
 * for each row: it wires the click handlers that open the winners, leaders, chat, sponsor and
 * share screens, picks a countdown or a week label from the template's time fields, fetches the
 * question text, and attaches a board query that fills the nested list. Live queries are kept per
 * holder in a map, so a rebind replaces the old one and stop_listening or detaching removes them
 * all. The static context and super_user flag are shared by every instance. Each constructor
 * resets the flag and starts the moderator lookup that may set it.
 */
package com.solsarix.app.Adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.angads25.toggle.interfaces.OnToggledListener;
import com.github.angads25.toggle.model.ToggleableView;
import com.github.angads25.toggle.widget.LabeledSwitch;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.solsarix.app.Activities.ChatActivity;
import com.solsarix.app.Activities.SponsorsCarouselActivity;
import com.solsarix.app.Dialogs.YesNoDialog;
import com.solsarix.app.NewUI.Profile.Profile_New;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Fragments.CameraRecordFragment;
import com.solsarix.app.VideoModule.Models.TemplateModel;
import com.solsarix.app.Leadership.CurrentLeaderActivity;
import com.solsarix.app.Winners.ContestWinnersActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Adapter for challenge cards. Each bind starts a countdown or week label, loads the question
 * text, and attaches a live query that fills the nested list of entries. The owning screen stops
 * those queries with stop_listening when it is destroyed.
 */
public class Contestant_bottom_Recycler extends RecyclerView.Adapter<Contestant_bottom_Recycler.SimpleViewHolder> {
    /**
     * Backing list: getItemCount returns its size and every bind and click handler indexes it by
     * position. The constructor stores the reference it is given.
     */
    List<TemplateModel> templateModels;
    /**
     * Static so the static nested holder can reach it for its dialog and toasts. Each constructor
     * overwrites it, so the context of the most recently built adapter is used by all instances.
     * deleteChallenge casts it to Activity.
     */
    static Context context;
    /**
     * Shared by every adapter instance. Each new adapter clears it, and check_Moderators sets it
     * to true asynchronously. Rows bound before the lookup returns read it as false.
     */
    static boolean super_user;
    /**
     * Reassigned on every chat click from the "login" preferences file.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences prefs;
    Level_Boards_Adapter2 adapter;
    /**
     * Overwritten on each bind, so it holds the name of whichever row was bound last, not a
     * per-row value.
     */
    String space_name;
    /**
     * Recomputed on every bind and read by the chat click, so the chat screen gets the time the
     * last row was bound, not the time of the click.
     */
    private String saveCurrentDate, saveCurrentTime;
    FirebaseAuth mAuth;
    String userId;
    Boolean user = false;
    /**
     * One live board query per holder object. Rebinding a holder to another position replaces its
     * entry, so the map never holds more than one registration for a holder.
     */
    private final Map<SimpleViewHolder, ListenerRegistration> registrations = new HashMap<>();

    /**
     * Stores the list and context, clears the shared moderator flag and starts the asynchronous
     * lookup with the signed-in uid.
     */
    public Contestant_bottom_Recycler(List<TemplateModel> models, Context context) {
        this.templateModels = models;
        Contestant_bottom_Recycler.context = context;

        mAuth = FirebaseAuth.getInstance();

        super_user = false;
        // Nothing rebinds the rows when this lookup completes, so delete buttons on rows that are
        // already bound keep their current visibility until those rows are bound again.
        check_Moderators(mAuth.getUid());

    }

    /**
     * Removes every registered snapshot listener and empties the map, so later board changes no
     * longer rebuild the nested adapters. A second call loops over an empty map and does nothing.
     * Rows bound after this call register new listeners.
     */
    public void stop_listening() {
        for (ListenerRegistration registration : registrations.values()) registration.remove();
        registrations.clear();
    }

    /** A replaced adapter stops its rows' queries; they start again if it is set and bound again. */
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        stop_listening();
    }

    /**
     * Reads the "Ids" array of the Moderators/Users document and sets the shared flag only when it
     * contains userId. A failed read, a missing document or a missing field leaves the flag as it
     * is. The flag is never set back to false here.
     */
    public void check_Moderators(String userId) {
        FirebaseFirestore.getInstance().collection("Moderators")
                .document("Users")
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        DocumentSnapshot document = task.isSuccessful() ? task.getResult() : null;
                        // The cast assumes "Ids" is stored as an array of strings.
                        List<String> ids = document != null ? (List<String>) document.get("Ids") : null;
                        if (ids != null && ids.contains(userId))
                            Contestant_bottom_Recycler.super_user = true;
                    }
                });
    }

    /**
     * Static nested class, so it reaches adapter state only through the static context and
     * super_user fields. All view lookups happen once per inflated card and are reused on every
     * rebind.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        TextView days, hrs, secs, mins,Ranking, week_text, set_name, level_text, level_no,duration,duration_text,contest_Details,rankings,sponsors;
        EditText questions;

        CircleImageView shotImage;
        RecyclerView  show_level_videos, challenge_recycler;
        ImageView  chatIcon, shareIcon,challengeDelete;
        TextView titleText;
        TextView anim_text, save;
        LabeledSwitch privacy_toggle;
        TextView privacy_toggle_text;
        ImageView genShare;
        public SimpleViewHolder(View itemView) {
            super(itemView);

            days = itemView.findViewById(R.id.days);
            hrs = itemView.findViewById(R.id.hrs);
            secs = itemView.findViewById(R.id.secs);
            mins = itemView.findViewById(R.id.mins);
            Ranking=itemView.findViewById(R.id.ranking);
            rankings=itemView.findViewById(R.id.rankings);
            sponsors=itemView.findViewById(R.id.sponsors);
            week_text = itemView.findViewById(R.id.week_text);
            set_name = itemView.findViewById(R.id.set_name);
            level_text = itemView.findViewById(R.id.level_text);
            level_no = itemView.findViewById(R.id.level_no);
            shotImage = itemView.findViewById(R.id.shotImage);
            genShare=itemView.findViewById(R.id.genShare);
            chatIcon = itemView.findViewById(R.id.chatIcon);

            titleText = itemView.findViewById(R.id.title_text);
            shareIcon = itemView.findViewById(R.id.share_icon);

            challengeDelete=itemView.findViewById(R.id.genDelete);
            challenge_recycler=itemView.findViewById(R.id.challenge_recycler);
            save=itemView.findViewById(R.id.save);
            questions=itemView.findViewById(R.id.questions);
            show_level_videos = itemView.findViewById(R.id.show_level_videos);
            // The nested list gets its vertical layout manager once here. Each bind only swaps its
            // adapter.
            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
            show_level_videos.setLayoutManager(layoutManager);

            privacy_toggle = itemView.findViewById(R.id.privacy_toggle);
            privacy_toggle_text =  itemView.findViewById(R.id.privacy_toggle_text);
            anim_text = itemView.findViewById(R.id.anim_text);


            // Started at inflation, not at bind, so it begins once for each created holder.
            Animation anim = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.view_scale_animation);
            anim_text.startAnimation(anim);



        }

        /**
         * Joins the questions with a blank line after each, then trim drops the trailing newlines.
         * For example, ["A", "B"] builds "A\n\nB\n\n" and returns "A\n\nB". An empty list returns
         * "". A null entry is concatenated as the text "null".
         */
        private String set_questions(List<String> questions) {
            String questionSet = "";
            for (String question : questions) {
                questionSet += question + "\n\n";
            }
            return questionSet.trim();
        }


        /**
         * Shows the delete icon when the shared moderator flag is set or the row's owner id equals
         * the signed-in uid, and hides it otherwise. The else branch matters because holders are
         * reused and a previous row may have shown it. userid must be non-null unless super_user
         * is already true, because of the short-circuit.
         */
        public void check_user(String userid, String tempid){
            FirebaseAuth mAuth=FirebaseAuth.getInstance();
            if(super_user || userid.equals(mAuth.getUid())){
                challengeDelete.setVisibility(View.VISIBLE);
                challengeDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checked again at click time. super_user is read when the click happens,
                        // not when the row was bound.
                        if(super_user|| userid.equals(mAuth.getUid()))
                            deleteChallenge(tempid);

                    }
                });
            }
            else challengeDelete.setVisibility(View.GONE);

        }

        /**
         * Asks for confirmation, then deletes the template's document from the Sets collection. On
         * success it finishes the hosting activity and shows a toast, so the context must be an
         * Activity. The dialog is dismissed right after the delete starts, before the result
         * arrives. A failed delete shows nothing.
         */
        private void deleteChallenge(String tempid) {
            YesNoDialog dialog =new YesNoDialog(context,true);
            dialog.setOnButtonsClickListener(new YesNoDialog.OnButtonsClick() {
                @Override
                public void OnYesClick() {
                    FirebaseFirestore.getInstance()
                            .collection("Video_Input")
                            .document("8SS5s6C0RaSEAnpgzwHP")
                            .collection("Sets")
                            .document(tempid)
                            .delete()
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        ((Activity)context).finish();
                                        Toast.makeText(context, "Successfully Deleted", Toast.LENGTH_LONG).show();

                                    }
                                }
                            });
                    dialog.dismiss();
                }

                @Override
                public void OnNoClick() {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        /**
         * Runs two independent reads, for the Admin and the Users moderator documents. A match in
         * either one reveals the privacy toggle and its label. This method only ever makes them
         * visible and never hides them.
         */
        public void check_users() {
            String usersId = FirebaseAuth.getInstance()
                    .getUid();
            FirebaseFirestore.getInstance().collection("Moderators")
                    .document("Admin")
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            DocumentSnapshot document = task.isSuccessful() ? task.getResult() : null;
                            List<String> ids = document != null ? (List<String>) document.get("Ids") : null;
                            if (ids != null && ids.contains(usersId)){
                                privacy_toggle_text.setVisibility(View.VISIBLE);
                                privacy_toggle.setVisibility(View.VISIBLE);
                            }
                        }
                    });
            FirebaseFirestore.getInstance().collection("Moderators")
                    .document("Users")
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            DocumentSnapshot document = task.isSuccessful() ? task.getResult() : null;
                            List<String> ids = document != null ? (List<String>) document.get("Ids") : null;
                            if (ids != null && ids.contains(usersId)){
                                privacy_toggle_text.setVisibility(View.VISIBLE);
                                privacy_toggle.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }

    }

    /**
     * The view type argument is ignored. Every position inflates the same card layout from the
     * static context.
     */
    @Override
    public SimpleViewHolder onCreateViewHolder(final ViewGroup parent, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.bottom_recycler_item_contestantss, parent, false);
        return new SimpleViewHolder(itemView);
    }


    /**
     * Runs on every bind. The order is: privacy toggle setup, names and click handlers, sponsor
     * display, the countdown or week label, the question text fetch, and finally the board query
     * that replaces any earlier one for this holder.
     */
    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, final int position) {
        // Starts two moderator reads on each bind, and they can complete after the holder has been
        // rebound.
        holder.check_users();
        holder. privacy_toggle.setLabelOff("");
        holder. privacy_toggle.setLabelOn("");
        holder.privacy_toggle.setColorOff(Color.parseColor("#F0F0F0"));

        // Each switch writes immediately: on stores challenge 1 and off stores 0. In the board
        // listener below, challenge 1 keeps only entries whose visibility is 1, and 0 keeps
        // entries regardless of visibility.
        holder. privacy_toggle.setOnToggledListener(new OnToggledListener() {
            @Override
            public void onSwitched(ToggleableView toggleableView, boolean isOn) {
                if(isOn) {
                    holder.privacy_toggle_text.setText("Visibility - Public");
                    change_challenge(1,templateModels.get(position).getId());
                }

                else {
                    holder.privacy_toggle_text.setText("Visibility - Private");
                    change_challenge(0,templateModels.get(position).getId());
                }
            }
        });

        holder.set_name.setText(templateModels.get(position).getName());
        space_name=templateModels.get(position).getName();
        holder.titleText.setText(space_name);

// Getting Date
        Calendar calForDate = Calendar.getInstance();
        // Both formatters use the default locale. The strings are passed to the chat screen by the
        // chat click.
        SimpleDateFormat currentDate = new SimpleDateFormat("MMM dd, yyyy");
        saveCurrentDate = currentDate.format(calForDate.getTime());
//  Time
        SimpleDateFormat currentTime = new SimpleDateFormat("hh:mm a");
        saveCurrentTime = currentTime.format(calForDate.getTime());



        // Opens the winners screen with the template id, the whole model object and its week
        // number.
        holder.Ranking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ContestWinnersActivity.class);
                intent.putExtra("questionSetId", templateModels.get(position).getId());
                intent.putExtra("questionset", templateModels.get(position));
                intent.putExtra("challengeWeek", templateModels.get(position).getWeek());
                context.startActivity(intent);

            }
        });
        // Opens the leaders screen. Unlike the winners screen, it receives the week as a String.
        holder.rankings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CurrentLeaderActivity.class);
                intent.putExtra("template_id", templateModels.get(position).getId());
                intent.putExtra("current_week", String.valueOf(templateModels.get(position).getWeek()));
                context.startActivity(intent);
            }
        });
        // Passes the template's owner id and template id, so the delete icon is decided per row.
        holder.check_user(templateModels.get(position).getUserid(),templateModels.get(position).getId());
        // Both share icons build the same link for this template.
        holder.genShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createLink(templateModels.get(position).getId(),templateModels.get(position).getName(),v);
            }
        });

        holder.shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createLink(templateModels.get(position).getId(),templateModels.get(position).getName(),v);
            }
        });
        // Name and user id come from the "login" preferences and are null if those keys were never
        // stored. The space name is taken from this row's template.
        holder.chatIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // after click on chat icon intent move towards chat activity
                Intent intent = new Intent(context, ChatActivity.class);
                sharedPreferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
                String userName = sharedPreferences.getString("fullname", null);
                String id = sharedPreferences.getString("userid", null);
                intent.putExtra("userId", id);
                intent.putExtra("spaceName", templateModels.get(position).getName());
                intent.putExtra("currentDate", saveCurrentDate);
                intent.putExtra("currentTime", saveCurrentTime);
                intent.putExtra("userName", userName);
                context.startActivity(intent);
            }
        });

        // One-based display number, so position 0 shows "1".
        String levelNumber = String.valueOf(position + 1);




        // Clearing to "" stops a reused holder from keeping the previous row's category.
        if (templateModels.get(position).getCategory() != null) {
            holder.level_text.setText(templateModels.get(position).getCategory());
        } else holder.level_text.setText("");

        // The sponsor label is shown only when a sponsor name exists. Its click opens a profile
        // using the value from getSponsordescription as the user id, and does nothing when that
        // value is null.
        if (templateModels.get(position).getSponsorname() != null) {
            holder.sponsors.setVisibility(View.VISIBLE);
            holder.sponsors.setText(templateModels.get(position).getSponsorname());
            String userId=templateModels.get(position).getSponsordescription();

            holder.sponsors.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, Profile_New.class);
                    if (userId!=null){
                        intent.putExtra("userId",userId);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }

                }
            });

        // Nested inside the sponsor-name branch, so the image loads only when both the name and
        // the image are set. Glide skips its memory and disk caches, so the image is fetched again
        // on every bind. With a name but no image, shotImage is left untouched.
        if (templateModels.get(position).getSponsorimage() != null) {
            Glide.with(context)
                    .asBitmap()
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .load(templateModels.get(position).getSponsorimage())
                    .into(holder.shotImage);
                // Opens the sponsor carousel with the name, image and description of this row's
                // template.
                holder.shotImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SponsorsCarouselActivity.class);
                        intent.putExtra("sponsorName", templateModels.get(position).getSponsorname());
                        intent.putExtra("sponsorImg", templateModels.get(position).getSponsorimage());
                        intent.putExtra("sponsorDesc", templateModels.get(position).getSponsordescription());
                        context.startActivity(intent);

                    }
                });
            }
        } else {
            // INVISIBLE keeps the label's space in the layout. The no-op click listener replaces
            // any carousel listener left by a previous row bound to this holder.
            holder.sponsors.setVisibility(View.INVISIBLE);
            Drawable drawable = context.getResources().getDrawable(R.drawable.contests_backgroundod);
            holder.shotImage.setImageDrawable(drawable);
            holder.shotImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }



        // Both calendars use US week rules: weeks start on Sunday and week numbers follow that
        // locale. calendar1 only supplies the current week number. calendar is changed below to
        // build the week label.
        Calendar calendar = Calendar.getInstance(Locale.US);
        Calendar calendar1 = Calendar.getInstance(Locale.US);

        int format_week = calendar1.get(Calendar.WEEK_OF_YEAR);


        // A non-zero end time selects timed mode, which compares the start and end times with the
        // clock. Zero selects week mode, which compares the template's week with the current week
        // number.
        if (templateModels.get(position).getEndtime() != 0) {
            // Before the start time the card counts down to the start and is labelled "Coming
            // Soon".
            if (System.currentTimeMillis() <= templateModels.get(position).getStarttime()) {
                long startTime = templateModels.get(position).getStarttime();
                long diff = startTime - System.currentTimeMillis();
                // Ticks once per second for the remaining milliseconds. diff is at least zero
                // because of the check above.
                CountDownTimer timer = new CountDownTimer(diff, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Splits the remaining time into days, hours, minutes and seconds. Each
                        // part is then padded to two digits.
                        List<Long> get_time = get_time_left(millisUntilFinished);

                        String days = String.valueOf(get_time.get(0));
                        days = get_Formated(days);

                        String hrs = String.valueOf(get_time.get(1));
                        hrs = get_Formated(hrs);

                        String mins = String.valueOf(get_time.get(2));
                        mins = get_Formated(mins);

                        String secs = String.valueOf(get_time.get(3));
                        secs = get_Formated(secs);

                        holder.days.setText(days);
                        holder.hrs.setText(hrs);
                        holder.mins.setText(mins);
                        holder.secs.setText(secs);

                    }

                    @Override
                    public void onFinish() {
                        holder.days.setText("00");
                        holder.hrs.setText("00");
                        holder.mins.setText("00");
                        holder.secs.setText("00");


                    }
                };
                timer.start();
                holder.week_text.setText("Coming Soon");

                // 66 dp of bottom padding, converted to pixels, is applied in every timed case and
                // in the current-week case.
                holder.show_level_videos.setPadding(0, 0, 0, CameraRecordFragment.convertDpToPixel(66.0F));
            } else if (System.currentTimeMillis() <= templateModels.get(position).getEndtime()) {
                long endtime = templateModels.get(position).getEndtime();
                long diff = endtime - System.currentTimeMillis();
                CountDownTimer timer = new CountDownTimer(diff, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        List<Long> get_time = get_time_left(millisUntilFinished);

                        String days = String.valueOf(get_time.get(0));
                        days = get_Formated(days);

                        String hrs = String.valueOf(get_time.get(1));
                        hrs = get_Formated(hrs);

                        String mins = String.valueOf(get_time.get(2));
                        mins = get_Formated(mins);

                        String secs = String.valueOf(get_time.get(3));
                        secs = get_Formated(secs);

                        holder.days.setText(days);
                        holder.hrs.setText(hrs);
                        holder.mins.setText(mins);
                        holder.secs.setText(secs);

                    }

                    @Override
                    public void onFinish() {

                        holder.days.setText("00");
                        holder.hrs.setText("00");
                        holder.mins.setText("00");
                        holder.secs.setText("00");

                    }
                };
                timer.start();
                holder.week_text.setText("Live");
                holder.show_level_videos.setPadding(0, 0, 0, CameraRecordFragment.convertDpToPixel(66.0F));
            } else {

                // After the end time the clock shows zeros and no timer starts.
                holder.week_text.setText("Expired");

                holder.days.setText("00");
                holder.hrs.setText("00");
                holder.mins.setText("00");
                holder.secs.setText("00");

                holder.show_level_videos.setPadding(0, 0, 0, CameraRecordFragment.convertDpToPixel(66.0F));

            }

        } else {

            // A template for the current week gets its Sunday-to-Saturday range as the label. Any
            // other week number, earlier or later, takes the else branch and is marked
            // "(Expired)".
            if (templateModels.get(position).getWeek() == format_week) {
                holder.days.setText("00");
                holder.hrs.setText("00");
                holder.mins.setText("00");
                holder.secs.setText("00");

                String week = String.valueOf(templateModels.get(position).getWeek());
                // Moves calendar to the template's week within the current year. create_month_date
                // then changes calendar again.
                calendar.set(Calendar.WEEK_OF_YEAR, (int) templateModels.get(position).getWeek());
                String date = create_month_date(calendar);

                holder.week_text.setText(date);

                holder.show_level_videos.setPadding(0, 0, 0, CameraRecordFragment.convertDpToPixel(66.0F));

            } else {

                holder.days.setText("00");
                holder.hrs.setText("00");
                holder.mins.setText("00");
                holder.secs.setText("00");

                String week = String.valueOf(templateModels.get(position).getWeek());
                calendar.set(Calendar.WEEK_OF_YEAR, (int) templateModels.get(position).getWeek());
                String date = create_month_date(calendar);

                String expired = date + " (Expired)";
                holder.week_text.setText(expired);

                // Only the week-mode expired case removes the bottom padding.
                holder.show_level_videos.setPadding(0, 0, 0, 0);

            }

        }

        holder.level_no.setText(levelNumber);

        // A no-op listener, so clicks on the number do nothing.
        holder.level_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Fetches the template document. Its details text is used when it is non-empty. Otherwise
        // the Questions subcollection is read in question_no order and joined by set_questions.
        // Only success is handled, so a failed read or a missing document leaves the question
        // field as it was.
        FirebaseFirestore.getInstance().collection("Video_Input")
                .document("8SS5s6C0RaSEAnpgzwHP")
                .collection("Sets")
                .document(templateModels.get(position).getId())
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if (documentSnapshot.exists()) {
                            TemplateModel models = documentSnapshot.toObject(TemplateModel.class);
                            String details = models.getDetails();
                            // A null or empty details string falls back to reading the individual
                            // questions.
                            if (details != null && details.length() > 0) {
                                holder.questions.setText(details);
                            } else {
                                FirebaseFirestore.getInstance().collection("Video_Input")
                                        .document("8SS5s6C0RaSEAnpgzwHP")
                                        .collection("Sets")
                                        .document(templateModels.get(position).getId())
                                        .collection("Questions")
                                        .orderBy("question_no", Query.Direction.ASCENDING)
                                        .get()
                                        .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                            @Override
                                            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                                // If the fallback read fails, the field keeps its
                                                // previous text. Documents without a "question"
                                                // field add null to the list.
                                                if (task.isSuccessful()) {
                                                    List<String> questions = new ArrayList<>();
                                                    for (DocumentSnapshot documentSnapshot : task.getResult()) {
                                                        questions.add(documentSnapshot.getString("question"));
                                                    }
                                                    holder.questions.setText(holder.set_questions(questions));
                                                }
                                            }
                                        });
                            }
                        }
                    }
                });

        Log.d("YEAR", "Week of the year is " + format_week);
        Log.d("LISTT", "Challenge ID " + templateModels.get(position).getId());
        prefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);


        // Picks the board filter: a non-empty groupid filters by group, and otherwise the filter
        // is the template id. For example, both a null groupid and "" filter by questionsetId.
        // Every version orders newest first by timeInMills.
        Query finalQuery;
        List<DocumentSnapshot> mAllShots = new ArrayList<>();
        if (templateModels.get(position).getGroupid() != null) { //filter by groupId
            if (!templateModels.get(position).getGroupid().isEmpty()) {
                finalQuery = FirebaseFirestore.getInstance().collection("board")
                        .whereEqualTo("groupid", templateModels.get(position).getGroupid())
                        .orderBy("timeInMills", Query.Direction.DESCENDING);
            } else {
                finalQuery = FirebaseFirestore.getInstance().collection("board")
                        .whereEqualTo("questionsetId", templateModels.get(position).getId())
                        .orderBy("timeInMills", Query.Direction.DESCENDING);
            }
        } else {
            finalQuery = FirebaseFirestore.getInstance().collection("board")
                    .whereEqualTo("questionsetId", templateModels.get(position).getId())
                    .orderBy("timeInMills", Query.Direction.DESCENDING);
        }

        // This listener stays attached until the row is bound again or stop_listening is called,
        // and fires again on every change to the matching board documents. Each event builds a
        // new adapter from scratch and scrolls back to the top. A document is kept only if it has a
        // "questionset" map. When that map's challenge is 1, only documents with visibility 1 are
        // kept. When it is 0, visibility is ignored. Any other challenge value keeps nothing.
        ListenerRegistration previous = registrations.remove(holder);
        // Removing the holder's old listener first stops the previous row's query from later
        // replacing this row's nested list with that row's entries.
        if (previous != null) previous.remove();
        registrations.put(holder, finalQuery.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
                // Error events arrive with a null snapshot. Returning leaves the last list on
                // screen.
                if (queryDocumentSnapshots == null) {
                    return;
                }
                List<DocumentSnapshot> documentSnapshots = queryDocumentSnapshots.getDocuments();
                List<DocumentSnapshot> allShots = new ArrayList<>();
                for (DocumentSnapshot ds : documentSnapshots) {
                    if (ds.contains("questionset")) {
                        // The Gson round trip turns the stored map into a TemplateModel. When
                        // "visibility" is missing, the tree is JSON null and visibility becomes
                        // null, which fails the challenge-1 check.
                        Gson gson = new Gson();
                        JsonElement element = gson.toJsonTree(ds.get("questionset"));
                        JsonElement videoVisibility = gson.toJsonTree(ds.get("visibility"));
                        Long visibility = gson.fromJson(videoVisibility, Long.class);
                        TemplateModel outputquestionset = gson.fromJson(element, TemplateModel.class);
                        // The id comes from the document's own questionsetId field, not from the
                        // embedded map.
                        outputquestionset.setId(ds.getString("questionsetId"));
                        if (outputquestionset.getChallenge() == 1) {
                            if (visibility != null && visibility == 1) {
                                // The images check and the mediatype check are independent. A
                                // document that passes both is added twice, once for each check.
                                if (ds.contains("uploadedImages")) {
                                    ArrayList<String> images = (ArrayList<String>) ds.get("uploadedImages");
                                    if (images != null && images.size() > 0) {
                                        allShots.add(ds);
                                    }
                                }
                                if (ds.contains("mediatypes")) {
                                    ArrayList<String> mediatypes = (ArrayList<String>) ds.get("mediatypes");
                                    if (mediatypes != null && mediatypes.size() > 0) {
                                        String type = mediatypes.get(0);
                                        // Only the first entry of mediatypes is compared.
                                        if (type.equals("5")) {
                                            allShots.add(ds);
                                        }
                                    }
                                }
                            }
                        } else if (outputquestionset.getChallenge() == 0) {
                            if (ds.contains("uploadedImages")) {
                                ArrayList<String> images = (ArrayList<String>) ds.get("uploadedImages");
                                if (images != null && images.size() > 0) {
                                    allShots.add(ds);
                                }
                            }
                            if (ds.contains("mediatypes")) {
                                ArrayList<String> mediatypes = (ArrayList<String>) ds.get("mediatypes");
                                if (mediatypes != null && mediatypes.size() > 0) {
                                    String type = mediatypes.get(0);
                                    if (type.equals("5")) {
                                        allShots.add(ds);
                                    }
                                }
                            }
                        }
                    }
                }

                // A new nested adapter is built from the filtered list on every event, so no state
                // is carried over from the previous event's adapter.
                Level_Boards_Adapter adapter = new Level_Boards_Adapter(
                        allShots, context,  0);
                holder.show_level_videos.setAdapter(adapter);
                holder.show_level_videos.scrollTo(0, 0);
            }
        }));
    }






    /**
     * Writes 0 or 1 to the template's challenge field. The toast is shown when the task completes,
     * whether or not the update succeeded.
     */
    private void change_challenge(int i, String id) {
        FirebaseFirestore.getInstance()
                .collection("Video_Input")
                .document("8SS5s6C0RaSEAnpgzwHP")
                .collection("Sets")
                .document(id)
                .update("challenge", i)
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {
                        Toast.makeText(context,"Challenge Updated",Toast.LENGTH_LONG).show();
                    }
                });
    }



    /**
     * Builds the next page of at most 10 visible entries for one template, newest first.
     * lastDocument must be the last document of the previous page from a query with the same
     * filters and ordering, because startAfter resumes from its position.
     */
    private Query pagination_query(DocumentSnapshot lastDocument,int position) {

        Query query = FirebaseFirestore.getInstance().collection("board")
                .whereEqualTo("questionsetId", templateModels.get(position).getId())
                .whereEqualTo("visibility", 1)
                .orderBy("timeInMills", Query.Direction.DESCENDING)
                .startAfter(lastDocument)
                .limit(10);

        return query;
    }



    /**
     * The id is the position, so it changes whenever items move.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Each position gets its own view type, so RecyclerView reuses a holder only for the same
     * position it was created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return templateModels.size();
    }


    /**
     * Pads single-digit values to two digits: "7" becomes "07", while "12" and "123" are returned
     * as they are. Values from String.valueOf(long) never contain a dot. For a decimal string such
     * as "5.0", the fraction is cut off and the result is padded to "05".
     */
    private String get_Formated(String days) {
        if (days.length() == 1) {
            days = "0" + days;
        } else {
            if (days.contains(".")) {
                days = days.substring(0, days.indexOf("."));
                if (days == null) {
                    days = "00";
                } else {
                    if (days.length() == 1) {
                        days = "0" + days;
                    }
                }
            }
        }
        return days;
    }







    /**
     * Returns [days, hours, minutes, seconds] by repeated division and remainder. For example,
     * 90061000 ms gives 1 day with 3661000 left, then 1 hour with 61000 left, then 1 minute with
     * 1000 left, then 1 second, so the result is [1, 1, 1, 1]. Leftover milliseconds are dropped,
     * so 999 ms shows as 0 seconds.
     */
    private List<Long> get_time_left(long millisUntilFinished) {
        List<Long> times = new ArrayList<>();
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;
        long elapsedDays = millisUntilFinished / daysInMilli;
        times.add(elapsedDays);
        millisUntilFinished = millisUntilFinished % daysInMilli;

        long elapsedHours = millisUntilFinished / hoursInMilli;
        times.add(elapsedHours);
        millisUntilFinished = millisUntilFinished % hoursInMilli;

        long elapsedMinutes = millisUntilFinished / minutesInMilli;
        times.add(elapsedMinutes);
        millisUntilFinished = millisUntilFinished % minutesInMilli;

        long elapsedSeconds = millisUntilFinished / secondsInMilli;
        times.add(elapsedSeconds);
        return times;
    }

    /**
     * Takes a zero-based Calendar.MONTH value. Any value other than 0 to 10 returns "Dec".
     */
    private String get_Month(int i) {

        if (i == 0) {
            return "Jan";
        } else if (i == 1) {
            return "Feb";
        } else if (i == 2) {
            return "Mar";
        } else if (i == 3) {
            return "April";
        } else if (i == 4) {
            return "May";
        } else if (i == 5) {
            return "June";
        } else if (i == 6) {
            return "July";
        } else if (i == 7) {
            return "Aug";
        } else if (i == 8) {
            return "Sep";
        } else if (i == 9) {
            return "Oct";
        } else if (i == 10) {
            return "Nov";
        } else {
            return "Dec";
        }

    }

    /**
     * Changes the calendar it is given: it moves to the Sunday of its week, reads that month and
     * day, then adds six days to reach Saturday. The end month is printed again only when it
     * differs. For example, a Sunday on the 29th of a 30-day month ends on the 5th of the next
     * month, so both month names appear.
     */
    private String create_month_date(Calendar calendar) {
        // Under the US rules the calendar was created with, Sunday is the first day, so this stays
        // within the same week.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        int month = calendar.get(Calendar.MONTH);
        String startMonth = get_Month(month);

        int startDate = calendar.get(Calendar.DATE);
        calendar.add(Calendar.DAY_OF_MONTH, 6);
        int lastDate = calendar.get(Calendar.DATE);

        String endMonth;
        int end_month = calendar.get(Calendar.MONTH);
        if (end_month != month) {
            endMonth = get_Month(end_month);
        } else {
            endMonth = startMonth;
        }
        return startMonth + " " + String.valueOf(startDate) + " - " + endMonth + " " + String.valueOf(lastDate);
    }

    /**
     * Builds a short dynamic link that carries the template id, then shares a text message through
     * a send intent. Link creation failure shows "Something went wrong". A missing target app
     * shows the no-app toast.
     */
    private void createLink(String templateid, String contestName, View ivs) {

        String link = "https://app.example/";
        Uri.Builder builder = Uri.parse(link).buildUpon();
        // The template id travels as a query parameter of the deep link.
        builder.appendQueryParameter("templateid",templateid);



        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(builder.build())
                .setDomainUriPrefix("https://links.example")
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder("com.solsarix.app")
                                .setMinimumVersion(1)
                                .build())
                .setIosParameters(
                        new DynamicLink.IosParameters.Builder("com.example.ios")
                                .setAppStoreId("YOUR_APP_STORE_ID")
                                .build())
                .setSocialMetaTagParameters(
                        new DynamicLink.SocialMetaTagParameters.Builder()
                                .setDescription(ivs.getContext().getString(R.string.appdesc))
                                .setTitle("Pods")
                                .build())
                .buildShortDynamicLink()
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            // Short link created
                            Uri shortLink = task.getResult().getShortLink();
                            // The message embeds the contest name and the short link.
                            String shareMessage = "Make 'Shots' on '"+contestName +"'. Check the below link: \n\n"+shortLink.toString()+"\n\nI Made Shots, Have You?";


                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                            intent.setType("text/plain");
                            // The package restriction limits the send intent to a single app. When
                            // that app is absent, startActivity throws ActivityNotFoundException,
                            // which the catch turns into a toast.
                            intent.setPackage("com.whatsapp");

                            try {
                                // Starts through the static context, not the clicked view's
                                // context.
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                Log.wtf("INTENT_ER", ex.getMessage());

                                Toast.makeText(context, "Oops... No app found to share Shots", Toast.LENGTH_SHORT).show();

                            }
                        } else {
                            // Error
                            Toast.makeText(ivs.getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();

                        }
                    }
                });

    }

}
