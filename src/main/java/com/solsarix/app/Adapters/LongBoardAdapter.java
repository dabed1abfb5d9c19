/*
 * Shows Firestore documents as board rows, each with a title, a relative timestamp and an author
 * name, and opens NotesActivity when a row is tapped. A document that has a "group_name" field is
 * shown as a group board with its "created_by" name, and tapping it sends "group" as true. Any
 * other document shows "title" and "ownername", and tapping it sends "isAdmin" as true. Both kinds
 * read "timeInMills" through getFormattedDate and pass the snapshot id as "boardid". The adapter
 * keeps the caller's list reference, so the caller must follow any change to that list with a
 * matching notify call.
 */
package com.solsarix.app.Adapters;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.solsarix.app.Activities.NotesActivity;
import com.solsarix.app.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LongBoardAdapter extends RecyclerView.Adapter<LongBoardAdapter.ViewHolder> {
    /**
     * Used only by the row click listener to build and start the NotesActivity intent.
     */
    private Context context;
    /**
     * Shared with ViewHolder's click listener, which reads it by adapter position at click time.
     */
    private List<DocumentSnapshot> list;

    public LongBoardAdapter(Context context, List<DocumentSnapshot> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.podiumadapterlong, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holderMain, final int position) {

        // The presence of "group_name" alone decides the branch; a document with both "group_name"
        // and "title" is shown as a group.
        if (list.get(position).contains("group_name")) {
            holderMain.textView.setText(list.get(position).getString("group_name"));
            // The value goes through toString before parsing, so a stored number and a numeric
            // string both work. A missing field throws NullPointerException, and non-numeric text
            // throws NumberFormatException.
            long timeInMillis = Long.parseLong(list.get(position).get("timeInMills").toString());
            Date messageTime = new Date(timeInMillis);
            Calendar specificTimeCal = Calendar.getInstance();
            specificTimeCal.setTime(messageTime);
            // The label is relative to the device clock at bind time, so a row bound before
            // midnight keeps saying "Today" until it is rebound.
            holderMain.timeText.setText(getFormattedDate(Long.parseLong(list.get(position).get("timeInMills").toString())));
            holderMain.post_user_name.setText(list.get(position).getString("created_by"));
        } else {
            // Non-group boards take the author from "ownername" rather than "created_by".
            holderMain.textView.setText(list.get(position).getString("title"));
            long timeInMillis = Long.parseLong(list.get(position).get("timeInMills").toString());
            Date messageTime = new Date(timeInMillis);
            Calendar specificTimeCal = Calendar.getInstance();
            specificTimeCal.setTime(messageTime);
            holderMain.timeText.setText(getFormattedDate(Long.parseLong(list.get(position).get("timeInMills").toString())));
            holderMain.post_user_name.setText(list.get(position).getString("ownername"));

        }
    }

    @Override
    public int getItemCount() {
        return list.size();

    }

    /**
     * Picks one of three labels by comparing calendar days in the default time zone. The same day
     * as now gives "Today, " plus the time, the previous day gives "Yesterday, " plus the time,
     * and anything else, including future times, gives the month name, a zero-padded day, " , "
     * and then the time. For example, 09:05 today yields "Today, 9:05 am".
     */
    String getFormattedDate(long smsTimeInMilis) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);

        Calendar now = Calendar.getInstance();
        // Clones now so that shifting back a day leaves now unchanged. The add carries across
        // month and year boundaries, so on the first day of a year it lands on the last day of the
        // previous year, which is why isSameDay also checks YEAR.
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DATE, -1);

        final DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        symbols.setAmPmStrings(new String[]{"am", "pm"});

        String timeFormatString = "h:mm aa";
        String dateTimeFormatString = "MMMM dd , h:mm aa";
        if (isSameDay(now, smsTime)) {
            // DateFormat prints the marker as "AM" or "PM", and these replaces lower-case it. The
            // 'h' pattern gives a 12-hour clock without a leading zero, so 21:07 becomes "9:07
            // pm".
            return "Today, " + DateFormat.format(timeFormatString, smsTime).toString().replace("AM", "am").replace("PM", "pm");
        } else if (isSameDay(yesterday, smsTime)) {
            return "Yesterday, " + DateFormat.format(timeFormatString, smsTime).toString().replace("AM", "am").replace("PM", "pm");
        } else {
            // "MMMM" spells out the full month name in the default locale, and "dd" keeps two
            // digits, so the 5th shows as "05".
            return DateFormat.format(dateTimeFormatString, smsTime).toString().replace("AM", "am").replace("PM", "pm");
        }
    }

    // Compares calendar day including year, not only the day of month
    private static boolean isSameDay(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Non-static so the click listener can reach the adapter's list and context.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private boolean isLikedClicked = false;

        TextView more;

        TextView commentText;
        TextView likeText;
        TextView textView;
        TextView timeText;
        TextView post_user_name;
        ImageView userProfile;
        RelativeLayout rl1;

        CardView card;
        ImageView image;
        TextView linkheader;
        RelativeLayout pollcard;
        TextView option1, option2, option3, option4, percent1, percent2, percent3, percent4;
        ImageView image1;
        CardView card1;
        RecyclerView uploadedimagerecycler;
        CardView pollrl3, pollrl4;
        ImageView feedmenu;

        public ViewHolder(View itemView) {
            super(itemView);


            textView = itemView.findViewById(R.id.topic_name);
            timeText = itemView.findViewById(R.id.topic_time);
            post_user_name = itemView.findViewById(R.id.post_user_name);
            userProfile = itemView.findViewById(R.id.post_user_profile_photo);
            feedmenu = itemView.findViewById(R.id.feedmenu);
            more = itemView.findViewById(R.id.more);
            image = itemView.findViewById(R.id.image);
            linkheader = itemView.findViewById(R.id.linkheader);
            card = itemView.findViewById(R.id.card);
            rl1 = itemView.findViewById(R.id.rl1);
            pollrl3 = itemView.findViewById(R.id.pollrl3);
            pollrl4 = itemView.findViewById(R.id.pollrl4);
            card1 = itemView.findViewById(R.id.card1);
            image1 = itemView.findViewById(R.id.image1);
            pollcard = itemView.findViewById(R.id.pollcard);
            option1 = itemView.findViewById(R.id.option1);
            option2 = itemView.findViewById(R.id.option2);
            option3 = itemView.findViewById(R.id.option3);
            option4 = itemView.findViewById(R.id.option4);
            percent4 = itemView.findViewById(R.id.percent4);
            percent3 = itemView.findViewById(R.id.percent3);
            percent2 = itemView.findViewById(R.id.percent2);
            percent1 = itemView.findViewById(R.id.percent1);
            uploadedimagerecycler = itemView.findViewById(R.id.uploadedimagerecycler);

            // Set once per holder, not per bind; it reads the current adapter position when
            // clicked, so it follows whatever row the holder is showing at that moment.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION is returned while the row is being removed or before layout, and
                    // indexing the list with it would throw.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Repeats the "group_name" test from onBindViewHolder, so a tap opens the same
                    // kind of board the row displays.
                    if (list.get(getAdapterPosition()).contains("group_name")) {
                        Intent intent = new Intent(context, NotesActivity.class);
                        intent.putExtra("boardid", list.get(getAdapterPosition()).getId());
                        intent.putExtra("group", true);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, NotesActivity.class);
                        intent.putExtra("boardid", list.get(getAdapterPosition()).getId());
                        intent.putExtra("isAdmin", true);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }


}
