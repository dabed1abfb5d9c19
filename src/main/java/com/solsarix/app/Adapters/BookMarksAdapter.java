/*
 * Shows bookmarked topic documents from Firestore as cards. The title text, link preview, file
 * block and image thumbnail are shown or hidden according to the fields each document holds.
 * Binding reads the document in a fixed order: preview images, uploaded files, website title,
 * uploaded images, and finally the title. In the title, web URLs are shortened and made clickable
 * to open WebViewActivity. A tap on the title text with nothing selected sends the document's
 * fields, plus a label from getFormattedDate, to onItemClickListener. A tap on the thumbnail sends
 * every uploaded image URL to onImageClickListener.
 */
package com.solsarix.app.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.Activities.WebViewActivity;
import com.solsarix.app.Models.GroupModel;
import com.solsarix.app.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BookMarksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    GroupModel groupModel;
    Context context;
    SharedPreferences prefs;
    FirebaseFirestore db;
    /**
     * The order of this list is the display order, and adapter positions index straight into it.
     */
    private List<DocumentSnapshot> topicModelList;
    /**
     * May stay null, in which case taps on the title do nothing.
     */
    BookMarksAdapter.OnItemClickListener onItemClickListener;
    CountDownTimer countDownTimer;
    BookMarksAdapter.OnImageClickListener onImageClickListener;
    ArrayList<String> userids;
    int progress = 0;

    /**
     * Keeps the caller's list itself, so later changes to it show once the adapter is notified.
     */
    public BookMarksAdapter(Context context, ArrayList<DocumentSnapshot> topicModelList, GroupModel groupModel) {
        this.topicModelList = topicModelList;
        db = FirebaseFirestore.getInstance();
        this.context = context;
        prefs = context.getSharedPreferences(
                "login", Context.MODE_PRIVATE);
        this.groupModel = groupModel;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bookmarksadapter, parent, false);
        return new BookMarksAdapter.ViewHolder(v);
    }

    /**
     * A type of "10" or "11" gives view type 0 and anything else gives 1. Because
     * onCreateViewHolder inflates one layout for both, the value only keeps them in separate
     * recycling pools. Every document needs a type field here, since get("type") is dereferenced
     * without the "0" default that getType applies.
     */
    @Override
    public int getItemViewType(int position) {

        if (topicModelList.get(position).get("type").toString().equals("10") || topicModelList.get(position).get("type").toString().equals("11")) {
            return 0;

        } else {
            return 1;

        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates BookMarksAdapter.ViewHolder.
        BookMarksAdapter.ViewHolder viewHolder = (BookMarksAdapter.ViewHolder) holder;

        // Converting with toString and then Long.parseLong accepts timeInMills stored as a number
        // or as text. It throws NumberFormatException if the text is not a whole number.
        long millis = Long.parseLong(topicModelList.get(position).get("timeInMills").toString());
        Date date = new Date(millis);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // The preview card is shown whenever the field exists. The image inside it is shown only
        // when the list has at least one URL, and only the first URL is loaded.
        if (topicModelList.get(position).contains("metaImageURls")) {
            viewHolder.card.setVisibility(View.VISIBLE);
            List<String> list = (List<String>) topicModelList.get(position).get("metaImageURls");
            if (list != null && list.size() > 0) {
                viewHolder.image.setVisibility(View.VISIBLE);

                Glide.with(context).load(list.get(0)).into(viewHolder.image);
            } else {
                viewHolder.image.setVisibility(View.GONE);
            }

            Log.i("11111111", "onBindViewHolder:there is an image " + topicModelList.get(position).get("metaImageURls"));
        } else {
            viewHolder.image.setVisibility(View.GONE);
            viewHolder.card.setVisibility(View.GONE);
        }


        // A non-empty uploadedFiles list shows card1 with a generic file icon and hides the
        // preview card, so files win over a preview image. With 3 files, extra reads "+ 2 more".
        if (topicModelList.get(position).contains("uploadedFiles")) {
            List<String> list = (List<String>) topicModelList.get(position).get("uploadedFiles");
            if (list != null && list.size() > 0) {
                ArrayList<String> strings = (ArrayList<String>) topicModelList.get(position).get("filedetails");
                viewHolder.card1.setVisibility(View.VISIBLE);
                viewHolder.rl1.setVisibility(View.GONE);
                viewHolder.card.setVisibility(View.GONE);

                Glide.with(context).load(R.drawable.ic_file).into(viewHolder.image1);
                if (list.size() > 1) {
                    viewHolder.extra.setVisibility(View.VISIBLE);
                    viewHolder.extra.setText("+ " + (list.size() - 1) + " more");
                } else {
                    viewHolder.extra.setVisibility(View.GONE);
                }
            } else {
                viewHolder.card1.setVisibility(View.GONE);
                viewHolder.rl1.setVisibility(View.GONE);
            }

            Log.i("11111111", "onBindViewHolder:there is an image " + topicModelList.get(position).get("metaImageURls"));
        } else {
            viewHolder.card1.setVisibility(View.GONE);
            viewHolder.rl1.setVisibility(View.GONE);
        }


        // The first website title, if there is one, becomes the link header above the title.
        if (topicModelList.get(position).contains("websiteTitles")) {
            List<String> list = (List<String>) topicModelList.get(position).get("websiteTitles");
            if (list != null && list.size() > 0) {
                viewHolder.linkheader.setVisibility(View.VISIBLE);

                viewHolder.linkheader.setText(list.get(0));
            } else {
                viewHolder.linkheader.setVisibility(View.GONE);
            }

            Log.i("11111111", "onBindViewHolder:there is an image " + topicModelList.get(position).get("websiteTitles"));

        } else {
            viewHolder.linkheader.setVisibility(View.GONE);

        }


        // This block runs after the files block and loads into the same image1. When both lists
        // are non-empty, the first uploaded image replaces the file icon, and the more-count
        // counts images, not files.
        if (topicModelList.get(position).contains("uploadedImages")) {
            List<String> list = (List<String>) topicModelList.get(position).get("uploadedImages");
            if (list != null && list.size() > 0) {
                viewHolder.card1.setVisibility(View.VISIBLE);
                viewHolder.rl1.setVisibility(View.GONE);

                Glide.with(context).load(list.get(0)).into(viewHolder.image1);
                if (list.size() > 1) {
                    viewHolder.extra.setVisibility(View.VISIBLE);
                    viewHolder.extra.setText("+ " + (list.size() - 1) + " more");
                } else {
                    viewHolder.extra.setVisibility(View.GONE);
                }
                // Sends the whole image list. onImageClickListener is called without a null check,
                // so it must be set through setOnImgeClickListener before a thumbnail is tapped.
                viewHolder.card1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onImageClickListener.onImageClick((ArrayList<String>) list);

                    }
                });

            } else {
                // An empty image list falls back to the files layout. rl1 is shown whenever an
                // uploadedFiles field exists, even if that list is empty too.
                if (topicModelList.get(position).contains("uploadedFiles")) {
                    viewHolder.rl1.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.card1.setVisibility(View.GONE);
                    viewHolder.rl1.setVisibility(View.GONE);
                }

            }

            Log.i("11111111", "onBindViewHolder:there is an image " + topicModelList.get(position).get("metaImageURls"));
        } else if (!topicModelList.get(position).contains("uploadedFiles")) {
            viewHolder.card1.setVisibility(View.GONE);
            viewHolder.rl1.setVisibility(View.GONE);
        }


        // The title field must be present, because getString returns null for a missing field and
        // trim would then throw.
        String title = topicModelList.get(position).getString("title").trim();


                /* Converting the string to Spannable String in order to make it clickable and change its color */
        SpannableString linkedTitle = new SpannableString(title);
        // Linkify puts a URLSpan over each web address it finds in the title. Only those ranges
        // become links below.
        Linkify.addLinks(linkedTitle, Linkify.WEB_URLS);

        // s is the same trimmed title, so the span offsets read from linkedTitle index straight
        // into it.
        String s = topicModelList.get(position).getString("title").trim();
        URLSpan[] urls = linkedTitle.getSpans(0, linkedTitle.length(), URLSpan.class);
        // The text shown is rebuilt from scratch. Plain text between links is copied as it is, and
        // each link is replaced by a clickable, possibly shortened copy.
        SpannableStringBuilder spannable = new SpannableStringBuilder("");
        // When the title holds links, the preview image is made visible again, even if an earlier
        // block hid it.
        if (urls.length > 0) {
            viewHolder.image.setVisibility(View.VISIBLE);
            int i = 0;
            int last = 0;
            // Example: a 50-character title with one URL at 4–40 appends s[0,4), then s[4,24) plus
            // "..." as a 23-character clickable piece. Since that was the last span, it then
            // appends s[40,50).
            for (final URLSpan urlSpan : urls) {
                int start = linkedTitle.getSpanStart(urlSpan);
                int end = linkedTitle.getSpanEnd(urlSpan);
                int flags = linkedTitle.getSpanFlags(urlSpan);
                // last is where the previous link ended, so this copies the plain text before the
                // current link.
                spannable.append(s.substring(last, start));

                // Long links are shortened to their first 20 characters
                Spannable link;
                // A link of exactly 20 characters is kept whole, and 21 or more becomes 20
                // characters plus "...". A tap still opens the full URL held by urlSpan.
                if (end - start > 20) {
                    link = new SpannableString(s.substring(start, start + 20) + "...");
                } else {
                    link = new SpannableString(s.substring(start, end));
                }
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        // Opens the full, unshortened URL in WebViewActivity.
                        context.startActivity(new Intent(context, WebViewActivity.class).putExtra("url", urlSpan.getURL()));
                    }
                };


                // The clickable span covers the whole visible piece, including any "..." at its
                // end.
                link.setSpan(clickableSpan, 0, link.toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannable.append(link);
                last = end;

                i++;
                // After the last link, the rest of the title from that link's end is appended.
                // Text after the earlier links is picked up by the next pass through the loop.
                if (i == urls.length) {
                    spannable.append(s.substring(end));
                }

                // This is set again on every pass, so the preview card opens the last URL in the
                // title.
                viewHolder.card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        context.startActivity(new Intent(context, WebViewActivity.class).putExtra("url", urlSpan.getURL()));
                    }
                });
            }
            // LinkMovementMethod is what lets taps on the ClickableSpans reach their onClick.
            viewHolder.textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {

            // With no links in the title, the preview image is hidden even if the metaImageURls
            // block showed it.
            viewHolder.image.setVisibility(View.GONE);

            viewHolder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("[[[[[[", "onClick: " + viewHolder.textView.getSelectionStart() + " " + viewHolder.textView.getSelectionEnd());
                    if (viewHolder.textView.getSelectionStart() == -1 && viewHolder.textView.getSelectionEnd() == -1) {


                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClickListener(
                                    topicModelList.get(position).getString("title"),
                                    topicModelList.get(position).getString("date"),
                                    topicModelList.get(position).getId(),
                                    getFormattedDate(Long.parseLong(topicModelList.get(position).get("timeInMills").toString())),
                                    topicModelList.get(position).getString("userId"),
                                    topicModelList.get(position).getString("userName"),
                                    topicModelList.get(position).get("timeInMills").toString(),
                                    topicModelList.get(position).get("privacy").toString(),
                                    getType(topicModelList.get(position)));

                        }

                    }
                }
            });

            // Without links, the title is shown as it is.
            spannable.append(s);
        }


        // A title that is empty after trimming leaves the text view hidden.
        if (spannable.length() > 0) {
            viewHolder.textView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.textView.setVisibility(View.GONE);
        }
        // BufferType.SPANNABLE keeps the clickable spans attached to the text on screen.
        viewHolder.textView.setText(spannable, TextView.BufferType.SPANNABLE);

        // This listener is set on every row, with or without links. A TextView reports -1 for both
        // selection ends when nothing is selected, and only then is the tap passed on as an item
        // click.
        viewHolder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("[[[[[[", "onClick: " + viewHolder.textView.getSelectionStart() + " " + viewHolder.textView.getSelectionEnd());

                if (viewHolder.textView.getSelectionStart() == -1 && viewHolder.textView.getSelectionEnd() == -1) {
                    Log.i("Constraints", "onClick: " + topicModelList.get(position).get("title"));
                    if (onItemClickListener != null) {
                        // The time label comes from getFormattedDate, while timeStamp is the raw
                        // timeInMills text. privacy must be present because its toString has no
                        // default. type falls back to "0" through getType.
                        onItemClickListener.onItemClickListener(
                                topicModelList.get(position).getString("title"),
                                topicModelList.get(position).getString("date"),
                                topicModelList.get(position).getId(),
                                getFormattedDate(Long.parseLong(topicModelList.get(position).get("timeInMills").toString())),
                                topicModelList.get(position).getString("userId"),
                                topicModelList.get(position).getString("userName"),
                                topicModelList.get(position).get("timeInMills").toString(),
                                topicModelList.get(position).get("privacy").toString(),
                                getType(topicModelList.get(position)));

                    }

                }


            }
        });

    }


    @Override
    public int getItemCount() {
        return topicModelList.size();
    }

    /**
     * Sets the listener for taps on the title. Passing null turns those taps off.
     */
    public void setOnItemClickListener(BookMarksAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnImgeClickListener(OnImageClickListener onItemClickListener) {
        this.onImageClickListener = onItemClickListener;
    }


    /**
     * Gets the tapped bookmark's fields as strings, in the order onBindViewHolder passes them.
     */
    public interface OnItemClickListener {
        void onItemClickListener(String text, String reminderDate, String topicId, String timeString, String userId, String userName, String timeStamp, String privacy, String type);
    }

    public interface OnImageClickListener {
        void onImageClick(ArrayList<String> images);
    }


    /**
     * Returns the type field as text, or "0" when the document has no type field.
     */
    String getType(DocumentSnapshot documentSnapshot) {
        String type = "0";
        if (documentSnapshot.contains("type")) {
            type = documentSnapshot.get("type").toString();
        }
        return type;
    }

    /**
     * Builds a relative time label. A time on the same calendar day as now gives "Today, 3:05 pm",
     * the day before gives "Yesterday, 3:05 pm", and anything older gives month, day and time,
     * such as "March 07 , 3:05 pm".
     */
    String getFormattedDate(long smsTimeInMilis) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);

        Calendar now = Calendar.getInstance();
        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        String[] amPmStrings = {"am", "pm"};
        symbols.setAmPmStrings(amPmStrings);

        // Yesterday is found by moving a copy of now back one day. On the first day of a year, it
        // then carries the previous year and that year's last day-of-year, so the match below
        // still holds across the year change.
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DATE, -1);

        // Year and day-of-year are compared together, so the same day in another year is not taken
        // as today.
        if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            // The "aa" pattern gives the AM/PM marker, and the replace calls lower-case it when it
            // is spelled AM or PM.
            String localTime = DateFormat.format("h:mm aa", smsTime).toString().replace("AM", "am").replace("PM", "pm");
            ;
            return "Today, " + localTime;
        } else if (yesterday.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            String localTime = DateFormat.format("h:mm aa", smsTime).toString().replace("AM", "am").replace("PM", "pm");
            ;

            return "Yesterday, " + localTime;
        } else {
            return DateFormat.format("MMMM dd , h:mm aa", smsTime).toString().replace("AM", "am").replace("PM", "pm");
        }
    }

    /**
     * Looks up each view of a row once, so binding only sets visibility, text, images and
     * listeners.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView image;
        TextView linkheader;
        CardView card;
        RelativeLayout rl1;
        CardView pollrl3;
        CardView pollrl4;
        CardView card1;
        TextView extra;
        ImageView image1;
        RelativeLayout pollcard;
        TextView option1;
        TextView option2;
        TextView option3;
        TextView option4;
        TextView percent4;
        TextView percent3;
        TextView percent2;
        TextView percent1;
        RecyclerView uploadedimagerecycler;

        public ViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.topic_name);
            image = (ImageView) view.findViewById(R.id.image);
            linkheader = (TextView) view.findViewById(R.id.linkheader);
            card = (CardView) view.findViewById(R.id.card);
            rl1 = (RelativeLayout) view.findViewById(R.id.rl1);
            pollrl3 = (CardView) view.findViewById(R.id.pollrl3);
            pollrl4 = (CardView) view.findViewById(R.id.pollrl4);
            card1 = (CardView) view.findViewById(R.id.card1);
            extra = (TextView) view.findViewById(R.id.extra);
            image1 = (ImageView) view.findViewById(R.id.image1);
            pollcard = (RelativeLayout) view.findViewById(R.id.pollcard);
            option1 = (TextView) view.findViewById(R.id.option1);
            option2 = (TextView) view.findViewById(R.id.option2);
            option3 = (TextView) view.findViewById(R.id.option3);
            option4 = (TextView) view.findViewById(R.id.option4);
            percent4 = (TextView) view.findViewById(R.id.percent4);
            percent3 = (TextView) view.findViewById(R.id.percent3);
            percent2 = (TextView) view.findViewById(R.id.percent2);
            percent1 = (TextView) view.findViewById(R.id.percent1);
            uploadedimagerecycler = (RecyclerView) view.findViewById(R.id.uploadedimagerecycler);


        }
    }


}
