/*
 * Drives a vertical list whose first row shows the sponsor of the first template and whose later
 * rows each show one challenge template, shifted by one place. Binding a challenge row fetches
 * that template's ordered questions once from Firestore and attaches a live listener on the
 * "board" collection; the filtered snapshots fill a nested list in the row. Each holder keeps the
 * bound template id and the listener registration, so a recycled row drops its old listener and
 * ignores late question results meant for another template. Buttons on challenge rows open the
 * winners, leaderboard and sponsor screens, and the share icon builds a short dynamic link and
 * sends it as text.
 */
package com.solsarix.app.Adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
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
import com.solsarix.app.Activities.SponsorsCarouselActivity;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Fragments.CameraRecordFragment;
import com.solsarix.app.VideoModule.Models.TemplateModel;
import com.solsarix.app.Leadership.LeaderActivity;
import com.solsarix.app.Winners.WinnersActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Row i (i > 0) shows templateModels.get(i - 1), and row 0 reads templateModels.get(0), so the
 * list must hold at least one template while the adapter is displayed.
 */
public class Sponsors_bottom_Recycler extends RecyclerView.Adapter<Sponsors_bottom_Recycler.SimpleViewHolder> {

    Context context;
    SharedPreferences prefs;
    /**
     * The constructor stores this reference, so later changes to the caller's list show up here
     * once the adapter is notified.
     */
    List<TemplateModel> templateModels;

    public Sponsors_bottom_Recycler(List<TemplateModel> templateModels, Context context) {

        this.templateModels = templateModels;
        this.context = context;
    }

    @NonNull
    @Override
    public SimpleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the layout params resolve.
        View view= LayoutInflater.from(context).inflate(R.layout.bottom_recycler_item_contestantss,parent,false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SimpleViewHolder holder, final int position) {


        // The first row shows the sponsor; challenge rows follow it
        final int p = position - 1;
        // Holders are recycled, so the previous template's snapshot listener must be removed
        // first; without this, it would keep replacing this row's nested adapter with boards from
        // another template.
        if (holder.boardsListener != null) holder.boardsListener.remove();
        // The sponsor row binds a null id, so any pending question callback from an earlier
        // challenge bind fails its id check and is ignored.
        holder.boundId = p < 0 ? null : templateModels.get(p).getId();
        // The callback compares this captured id with the holder's current id to learn whether the
        // row was rebound while the query was running.
        final String boundId = holder.boundId;

        if (p<0){
            holder.week_text.setVisibility(View.GONE);
            holder.set_name.setText(templateModels.get(0).getSponsorname());
            // This sets 30 in sp units, which changes the text size for later binds of this
            // holder; challenge rows restore the size saved in the holder.
            holder.set_name.setTextSize(30);
            holder.level_no.setText("");
            holder.level_text.setVisibility(View.GONE);
            holder.Ranking.setVisibility(View.GONE);
            holder.rankings.setVisibility(View.GONE);

            Glide.with(context).asBitmap().
                    load(templateModels.get(0).getSponsorimage()).into(holder.shotImage);
            holder.questions.setText(templateModels.get(0).getSponsordescription());






        }else {


            holder.week_text.setVisibility(View.VISIBLE);
            holder.level_text.setVisibility(View.VISIBLE);
            holder.Ranking.setVisibility(View.VISIBLE);
            holder.rankings.setVisibility(View.VISIBLE);
            // The saved size came from getTextSize(), which returns pixels, so it has to be
            // restored with the pixel unit.
            holder.set_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.set_name_size);
            holder.set_name.setText(templateModels.get(p).getName());
            holder.titleText.setText(templateModels.get(p).getName());

            // Listeners are reassigned on every challenge bind, so each one uses the p of the row
            // currently shown.
            holder.Ranking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, WinnersActivity.class);
                    intent.putExtra("questionSetId", templateModels.get(p).getId());
                    context.startActivity(intent);
                }
            });

            holder.rankings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, LeaderActivity.class));
                }
            });

            holder.sponsors.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SponsorsCarouselActivity.class);
                    intent.putExtra("sponsorName", templateModels.get(p).getSponsorname());
                    intent.putExtra("sponsorImg", templateModels.get(p).getSponsorimage());
                    intent.putExtra("sponsorDesc", templateModels.get(p).getSponsordescription());
                    context.startActivity(intent);
                }
            });

            holder.shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    createLink(templateModels.get(p).getId(), templateModels.get(p).getName(), v);

                }
            });


            // Equals the adapter position, for example position 3 gives p = 2 and the label "3".
            String lt = String.valueOf(p+1);
            // Both branches set the text, so a recycled row never keeps the category of its
            // previous template.
            if(templateModels.get(p).getCategory() != null){
                holder.level_text.setText(templateModels.get(p).getCategory());
            }else {
                holder.level_text.setText("");
            }
            // The image loads only when both sponsor name and image are present; otherwise this
            // bind leaves the image view as it was.
            if (templateModels.get(p).getSponsorname() != null) {

                if (templateModels.get(p).getSponsorimage() != null) {
                    Glide.with(context).asBitmap().
                            load(templateModels.get(p).getSponsorimage()).into(holder.shotImage);
                }

            }


            // Locale.US makes Sunday the first day of the week, which create_month_date relies on
            // when it moves to that week's Sunday.
            Calendar calendar = Calendar.getInstance(Locale.US);
            int currentwek = Calendar.getInstance(Locale.US).get(Calendar.WEEK_OF_YEAR);
            String weekno = String.valueOf(templateModels.get(p).getWeek());
            // Moves the calendar to the template's week number within the current year, keeping
            // today's weekday until create_month_date resets it.
            calendar.set(Calendar.WEEK_OF_YEAR, (int) templateModels.get(p).getWeek());
            String date_month = create_month_date(calendar);
            // Only an exact match with today's week counts as current; every other week number,
            // earlier or later, gets the "(Expired)" suffix.
            if (templateModels.get(p).getWeek() == currentwek) {
                holder.week_text.setText(date_month);
                // The bottom padding of 66 dp on the nested list is applied only for the current
                // week's row; other rows reset it to zero so recycled rows lose it.
                holder.show_level_videos.setPadding(0, 0, 0, CameraRecordFragment.convertDpToPixel(66));
            } else {
                date_month = date_month + " (Expired)";
                holder.week_text.setText(date_month);
                holder.show_level_videos.setPadding(0, 0, 0, 00);
            }
            holder.level_no.setText(lt);


            // One-time read of the template's questions under a fixed set document, sorted by
            // question_no so they display in order.
            FirebaseFirestore.getInstance().collection("Video_Input")
                    .document("8SS5s6C0RaSEAnpgzwHP")
                    .collection("Sets")
                    .document(templateModels.get(p).
                            getId()).
                    collection("Questions")
                    .orderBy("question_no", Query.Direction.ASCENDING)
                    .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {

                    // Drops results that arrive after the holder has been rebound to another
                    // template or to the sponsor row.
                    if (!boundId.equals(holder.boundId)) return;
                    if (task.isSuccessful()) {
                        List<String> questions = new ArrayList<>();
                        for (DocumentSnapshot ds : task.getResult()) {
                            questions.add(ds.getString("question"));
                        }
                        // A failed query leaves the questions field showing whatever text it held
                        // before.
                        holder.questions.setText(holder.set_questions(questions));

                    }
                }
            });


            Log.d("YEAR", "Week of the year is " + currentwek);
            Log.d("LISTT", "Challenge ID " + templateModels.get(p).getId());
            prefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);
            // Live query for this template's boards with visibility 1, newest first by
            // timeInMills; the registration is stored so the next bind of this holder can remove
            // it.
            holder.boardsListener = FirebaseFirestore.getInstance().collection("board").whereEqualTo("questionsetId", templateModels.get(p).getId()).whereEqualTo("visibility", 1).orderBy("timeInMills", Query.Direction.DESCENDING).addSnapshotListener(new EventListener<QuerySnapshot>() {
                @Override
                public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
                    // Firestore passes a null snapshot when the listener fails, so the nested list
                    // keeps its last adapter.
                    if (queryDocumentSnapshots == null) {
                        return;
                    }
                    List<DocumentSnapshot> list_of_boards = queryDocumentSnapshots.getDocuments();

                    List<DocumentSnapshot> result = new ArrayList<>();

                    for (DocumentSnapshot ds : list_of_boards) {

                        // Boards without an embedded "questionset" are skipped; the embedded map
                        // is converted through a Gson tree into a TemplateModel, and only boards
                        // whose challenge equals 1 are kept.
                        if (ds.contains("questionset")) {
                            Gson gson = new Gson();
                            TemplateModel tm = gson.fromJson(gson.toJsonTree(ds.get("questionset")), TemplateModel.class);
                            tm.setId(ds.getString("questionsetId"));
                            if (tm.getChallenge() == 1) {
                                result.add(ds);
                            }
                        }


                    }
                    Log.d("Donkey", result.size() + " No of final boards in " + templateModels.get(p).getName());
                    // A fresh nested adapter is built on every snapshot, and the nested list is
                    // scrolled back to its start.
                    Level_Boards_Adapter level_boards_adapter = new Level_Boards_Adapter(result, context, 0);
                    holder.show_level_videos.setAdapter(level_boards_adapter);
                    holder.show_level_videos.scrollTo(0, 0);
                }
            });
        }

    }

    // Formats the week (Sunday to Saturday) as e.g. "Jan 5 - Jan 11"
    private String create_month_date(Calendar calendar) {
        String month = "";
        int fd = 0, ld = 0;
        // Moves the calendar back to the Sunday that opens the week; adding six days then gives
        // the Saturday that ends it.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        int month1 = calendar.get(Calendar.MONTH);
        month = get_Month(month1);
        fd = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.add(Calendar.DAY_OF_MONTH, 6);
        ld = calendar.get(Calendar.DAY_OF_MONTH);
        // When the Saturday falls in the next month, that month's name is shown for the second
        // day, for example "Jan 28 - Feb 3". The % 12 makes December roll over to January.
        if (calendar.get(Calendar.MONTH) != month1) {
            month1 = (month1 + 1) % 12;
            String month2 = get_Month(month1);
            month = month + " " + String.valueOf(fd) + " - " + month2 + " " + ld + "";
        } else {


            month = month + " " + String.valueOf(fd) + " - " + month + " " + ld + "";
        }


        return month;
    }

    @Override
    public int getItemCount() {
        // One extra row for the sponsor at position 0.
        return templateModels.size() + 1;
    }

    /**
     * Builds a deep link carrying the template id as "templateid", asks Firebase Dynamic Links for
     * a short link, and on success shares a text message that contains it. A failed link request
     * shows a "Something went wrong" toast.
     */
    private void createLink(String id, String Name, View v) {
        Uri deepLink = Uri.parse("https://shots-app.example/").buildUpon()
                .appendQueryParameter("templateid", id)
                .build();

        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(deepLink)
                .setDomainUriPrefix("https://links.shots-app.example")
                // Open links with this app on Android
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder("com.solsarix.app")
                                .setMinimumVersion(1)
                                .build())
                // Open links with the iOS app
                .setIosParameters(new DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID")
                        .setAppStoreId("YOUR_APP_STORE_ID")
                        .build())
                .setSocialMetaTagParameters(
                        new DynamicLink.SocialMetaTagParameters.Builder()
                                .setDescription(v.getContext().getString(R.string.appdesc))
                                .setTitle("Pods")
                                .build())
                .buildShortDynamicLink()
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {


                        if (task.isSuccessful()) {
                            // Short link created
                            Uri shortLink = task.getResult().getShortLink();

                            String msg = "Make 'Shots' on '" + Name + "'. Check the below link: \n\n" + shortLink.toString() + "\n\nI Made Shots, Have You?";
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_TEXT, msg);
                            intent.setType("text/plain");
                            // Limits the share to one app package; if it is not installed,
                            // startActivity throws ActivityNotFoundException, which the catch
                            // below turns into a toast.
                            intent.setPackage("com.whatsapp");

                            try {
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                Log.wtf("INTENT_ER", ex.getMessage());
                                Toast.makeText(context, "Oops... No app found to share Shots", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(v.getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    /**
     * Maps a Calendar month index (0 to 11) to a short label; any other value falls through to
     * "Dec".
     */
    private String get_Month(int month) {
        if (month == 0) {
            return "Jan";
        } else if (month == 1) {
            return "Feb";
        } else if (month == 2) {
            return "Mar";
        } else if (month == 3) {
            return "April";
        } else if (month == 4) {
            return "May";
        } else if (month == 5) {
            return "June";
        } else if (month == 6) {
            return "July";
        } else if (month == 7) {
            return "Aug";
        } else if (month == 8) {
            return "Sep";
        } else if (month == 9) {
            return "Oct";
        } else if (month == 10) {
            return "Nov";
        } else {
            return "Dec";
        }
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder{
        TextView contest_Details;
        RecyclerView challenge_recycler;
        TextView week_text;
        TextView rankings;
        TextView set_name;
        TextView level_text;
        RecyclerView show_level_videos;
        TextView level_no;
        TextView duration;
        TextView duration_text;
        TextView save;
        TextView Ranking;
        TextView sponsors;
        EditText questions;
        TextView anim_text;
        TextView titleText;
        ImageView shareIcon;

        CircleImageView shotImage;
        /**
         * Text size of the layout in pixels, read right after inflation so binds can restore it
         * after the sponsor row enlarges the title.
         */
        float set_name_size;
        /**
         * Template id of the current bind, or null for the sponsor row; read by the question-query
         * callback.
         */
        String boundId;
        /**
         * Live board listener of the current bind, removed at the start of the next bind.
         */
        ListenerRegistration boardsListener;



        public  SimpleViewHolder(View view) {
            super(view);
            Ranking = view.findViewById(R.id.ranking);
            rankings = view.findViewById(R.id.rankings);
            sponsors = view.findViewById(R.id.sponsors);
            week_text = view.findViewById(R.id.week_text);
            set_name = view.findViewById(R.id.set_name);
            set_name_size = set_name.getTextSize();
            level_text = view.findViewById(R.id.level_text);
            level_no = view.findViewById(R.id.level_no);
            shotImage = view.findViewById(R.id.shotImage);
            challenge_recycler = view.findViewById(R.id.challenge_recycler);
            save = view.findViewById(R.id.save);
            questions = view.findViewById(R.id.questions);
            titleText = view.findViewById(R.id.title_text);
            shareIcon = view.findViewById(R.id.share_icon);
            show_level_videos = view.findViewById(R.id.show_level_videos);
            LinearLayoutManager manager = new LinearLayoutManager(view.getContext());
            // The nested list gets its layout manager once per holder; binds only swap its
            // adapter.
            show_level_videos.setLayoutManager(manager);

            anim_text = view.findViewById(R.id.anim_text);
            Animation view_scale_animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.view_scale_animation);
            // The animation starts when the holder is created, not on each bind.
            anim_text.startAnimation(view_scale_animation);


        }

        /**
         * Joins questions with a blank line between them; trim drops the trailing separator, so
         * ["A", "B"] gives "A\n\nB" and an empty list gives "".
         */
        private String set_questions(List<String> questions) {
            String q = "";
            for (String s : questions) {
                q = q + s + "\n\n";
            }
            return q.trim();
        }



    }


}
