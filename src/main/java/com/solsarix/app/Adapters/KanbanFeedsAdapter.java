/*
 * Binds Firestore board-item snapshots to feed cards: author name and picture, a relative
 * timestamp, a link preview image and title, uploaded images or files, and a title with shortened
 * tappable links and a Read more / View Less toggle. onBindViewHolder reads the snapshot at the
 * bound position and resets each section's visibility, because holders are reused. It also
 * installs click handlers that open activities or dialogs, or call the listeners supplied through
 * the setters. The snapshot list and the restored flag array are held by reference from the
 * constructor. removeItem and restoreItem change both and then notify the RecyclerView, while
 * deleteItem removes only the remote Firestore document. The edit listener is called without a
 * null check, so it must be set before the options icon can be tapped.
 */
package com.solsarix.app.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.Activities.Notes2Activity;
import com.solsarix.app.Activities.NotesActivity;
import com.solsarix.app.Activities.ProfileActivity;
import com.solsarix.app.Activities.WebViewActivity;
import com.solsarix.app.CustomViews.ExoPlayerRecyclerView;
import com.solsarix.app.Dialogs.ImageSliderDialog;
import com.solsarix.app.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class KanbanFeedsAdapter extends RecyclerView.Adapter<KanbanFeedsAdapter.ViewHolder> {
    /**
     * Preferences file "login"; only its "userid" entry is read, to decide whether a tapped author
     * is the signed-in user.
     */
    SharedPreferences prefs;
    Context context;
    CountDownTimer countDownTimer;
    /**
     * Same list object the caller passed in, not a copy, so removals and inserts here are visible
     * to the caller and the reverse.
     */
    private List<DocumentSnapshot> topicModelList;
    FirebaseFirestore db;
    OnItemClickListener onItemClickListener;
    OnEditItemClickListener onEditItemClickListener;
    OnImageClickListener onImageClickListener;
    ArrayList<String> userids;
    /**
     * One flag per position: removeItem sets it false and restoreItem sets it true. addSwipedState
     * replaces the array, so its length must cover every index used.
     */
    private boolean[] restored;

    /**
     * Called with eleven strings in this order: title, date, document id, formatted time, userId,
     * userName, raw timeInMills, privacy, type, boardid, tabid. It fires from a tap on the card,
     * the short title or the expanded title.
     */
    public interface OnItemClickListener {
        void onItemClickListener(String title, String userLists, String id, String formattedDate, String userId, String usedBy, String time, String privacy, String type, String boardid ,String Tabid);
    }
    /**
     * Fired only from the options icon. Arguments bind by position, so the "date" field arrives as
     * userLists, userName as usedBy and "used_by" as updatedBy.
     */
    public interface OnEditItemClickListener{
        void onEditItemClickListener(String title, String userLists, String id, String formattedDate, String userId, String usedBy, String time, String privacy, String updatedBy, String type);

    }
    public interface OnImageClickListener {
        void onImageClick(String imageUrl);
    }


    /**
     * Keeps references to the list and the flag array instead of copying them, and opens the
     * "login" preferences once for all later binds.
     */
    public KanbanFeedsAdapter(Context context, ArrayList<DocumentSnapshot> topicModelList, boolean[] restored) {
        this.topicModelList = topicModelList;
        db = FirebaseFirestore.getInstance();
        this.context = context;
        this.restored = restored;
        prefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // still passed so the layout params from the XML apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kanbanfeedsadapter, parent, false);
        return new ViewHolder(view);
    }


    int progress = 0;

    @RequiresApi(api = Build.VERSION_CODES.N)
    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {

        // Inside Notes2Activity the name, title, link header and time are drawn in white; in other
        // activities they keep the layout's colors.
        if (context instanceof Notes2Activity) {

            viewHolder.post_user_name.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.textView.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.linkheader.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.topic_time.setTextColor(context.getResources().getColor(R.color.white));
        }

        // Unboxing a Long, so every snapshot must carry "timeInMills"; a missing field throws
        // here.
        long time =  topicModelList.get(position).getLong("timeInMills");
        Log.d("TAG", "time" + time);
        Date date = new Date(time);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(date);



        // The edit listener is invoked without a null check, so setOnEditItemClickListener must
        // have been called before this icon can be tapped.
        viewHolder.openoptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timestamp is sent twice, once formatted by getFormattedDate and once as its
                // raw toString, and "privacy" must exist because its toString is called.
                onEditItemClickListener.onEditItemClickListener(topicModelList.get(position).getString("title"),
                        topicModelList.get(position).getString("date"),

                        topicModelList.get(position).getId(),
                        getFormattedDate(topicModelList.get(position)
                                .getLong("timeInMills")),
                        topicModelList.get(position).getString("userId"),
                        topicModelList.get(position).getString("userName"),

                        topicModelList.get(position).get("timeInMills").toString(),
                        topicModelList.get(position).get("privacy").toString(),
                        topicModelList.get(position).getString("used_by"), getType(topicModelList.get(position))

                );
            }
        });


        viewHolder.post_user_name.setText(topicModelList.get(position).getString("userName"));


        // The author picture is shown only when the snapshot has a non-null "userPic"; otherwise
        // it is hidden so a recycled row doesn't keep the previous author's image.
        if (topicModelList.get(position).getString("userPic") != null) {
            viewHolder.userPic.setVisibility(View.VISIBLE);
            Glide.with(context).load(topicModelList.get(position).getString("userPic")).into(viewHolder.userPic);
        } else {
            viewHolder.userPic.setVisibility(View.GONE);
        }

        Log.i("11111111", "onBindViewHolder: " + topicModelList.get(position).contains("metaImageURls"));
        // Opens the tapped author's profile and tells it whether that author is the user stored in
        // preferences.
        viewHolder.post_user_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {


                boolean ownerCheck = false;
                // ownProfile is true only when the item's userId equals the stored userid. If the
                // preference is missing, the empty default is used for the comparison.
                if (prefs.getString("userid", "").equals(topicModelList.get(position).getString("userId"))) {

                    ownerCheck = true;

                } else {
                    ownerCheck = false;
                }
                // The profile screen receives the ownership flag and the item's userId;
                // startActivity is called on the adapter's context, not the clicked view's.
                Intent profileIntent = new Intent(context, ProfileActivity.class);
                profileIntent.putExtra("ownProfile", ownerCheck);
                profileIntent.putExtra("userid", topicModelList.get(position).getString("userId"));
                context.startActivity(profileIntent);
            }


        });


        // Link preview: only the first URL in "metaImageURls" is loaded. A null or empty list
        // hides the image, the same as a missing field.
        if (topicModelList.get(position).contains("metaImageURls")) {

            List<String> images = (List<String>) topicModelList.get(position).get("metaImageURls");

            if (images != null && images.size() > 0) {
                viewHolder.image.setVisibility(View.VISIBLE);
                Glide.with(context).load(images.get(0)).into(viewHolder.image);
            } else {
                viewHolder.image.setVisibility(View.GONE);
            }

            Log.i("11111111", "onBindViewHolder:there is an image " + topicModelList.get(position).get("metaImageURls"));
        } else {
            viewHolder.image.setVisibility(View.GONE);
        }

        // Only the first entry of "websiteTitles" is shown as the link header; a missing or empty
        // list hides it.
        if (topicModelList.get(position).contains("websiteTitles")) {

            List<String> websitetitles = (List<String>) topicModelList.get(position).get("websiteTitles");

            if (websitetitles != null && websitetitles.size() > 0) {
                viewHolder.linkheader.setVisibility(View.VISIBLE);
                viewHolder.linkheader.setText(websitetitles.get(0));
            } else {
                viewHolder.linkheader.setVisibility(View.GONE);
            }

            Log.i("11111111", "onBindViewHolder:there is an image " + topicModelList.get(position).get("websiteTitles"));
        } else {
            viewHolder.linkheader.setVisibility(View.GONE);
        }




        // Reset before the media branches so a recycled row doesn't keep an old "+ N more" label;
        // the branches below show it again when needed.
        viewHolder.more.setVisibility(View.GONE);
        // Uploaded images: one image shows alone, and several show the first with a count of the
        // rest. For example, 4 images show the first and "+ 3 more".
        if (topicModelList.get(position).contains("uploadedImages")) {

            List<String> uploadedimages = (List<String>) topicModelList.get(position).get("uploadedImages");
            // Media types travel with the images into the slider dialog; this list may be null if
            // the field is absent.
            List<String> mediatypes = (List<String>) topicModelList.get(position).get("mediatypes");


            if (uploadedimages != null && uploadedimages.size() > 0) {


                // In the single-image case the file area, counter, video player and its spinner
                // are also hidden.
                if (uploadedimages.size() == 1) {
                    viewHolder.card1.setVisibility(View.VISIBLE);
                    Glide.with(context).load(uploadedimages.get(0)).into(viewHolder.image1);
                    viewHolder.rl1.setVisibility(View.GONE);
                    viewHolder.more.setVisibility(View.GONE);
                    viewHolder.videoFullScreenPlayer.setVisibility(View.GONE);
                    viewHolder.spinnerVideoDetails.setVisibility(View.GONE);
                } else {

                    viewHolder.more.setVisibility(View.VISIBLE);
                    viewHolder.more.setText("+ " + (uploadedimages.size() - 1) + " more");
                    viewHolder.card1.setVisibility(View.VISIBLE);
                    Glide.with(context).load(uploadedimages.get(0)).into(viewHolder.image1);
                    viewHolder.rl1.setVisibility(View.GONE);

                }


                // Tapping the image opens the slider dialog at index 0 over the full image list.
                viewHolder.card1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The context is cast to NotesActivity here, so this tap only works when
                        // the adapter was created with that activity.
                        FragmentTransaction ft = ((NotesActivity) context).getSupportFragmentManager()
                                .beginTransaction();
                        // An existing fragment tagged "dialog" is removed in the same transaction,
                        // so only one slider shows at a time, and the back stack entry lets Back
                        // close it.
                        Fragment prev = ((NotesActivity) context).getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            ft.remove(prev);
                        }
                        ft.addToBackStack(null);
                        final ImageSliderDialog dialog = new ImageSliderDialog((ArrayList<String>) uploadedimages, 0,
                                (ArrayList<String>) mediatypes,
                                false,
                                topicModelList.get(position),
                                null
                        );

                        dialog.show(ft, "dialog");
                    }
                });

                viewHolder.card1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FragmentTransaction ft = ((NotesActivity) context).getSupportFragmentManager()
                                .beginTransaction();
                        Fragment prev = ((NotesActivity) context).getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            ft.remove(prev);
                        }
                        ft.addToBackStack(null);
                        final ImageSliderDialog dialog = new ImageSliderDialog((ArrayList<String>) uploadedimages, 0,
                                (ArrayList<String>) mediatypes,
                                false,
                                topicModelList.get(position),
                                null
                        );

                        dialog.show(ft, "dialog");
                    }
                });


            } else {
                viewHolder.card1.setVisibility(View.GONE);
                viewHolder.rl1.setVisibility(View.GONE);
            }


            Log.i("11111111", "onBindViewHolder:there is an image " + topicModelList.get(position).get("metaImageURls"));
        } else {
            viewHolder.card1.setVisibility(View.GONE);
            viewHolder.rl1.setVisibility(View.GONE);
        }


        // Shown by default; the file branch below hides it when files are present.
        viewHolder.card.setVisibility(View.VISIBLE);

        // Uploaded files replace the image and link areas: card1 and card are hidden and rl1 hosts
        // a nested list of files.
        if (topicModelList.get(position).contains("uploadedFiles")) {

            List<String> uploadedFiles = (List<String>) topicModelList.get(position).get("uploadedFiles");

            if (uploadedFiles != null && uploadedFiles.size() > 0) {
               // "filedetails" is read as a list parallel to "uploadedFiles"; with more than three
               // files it needs at least two entries for the subList below.
               ArrayList<HashMap<String,String>> filedetails =
                       (ArrayList<HashMap<String,String>>) topicModelList.get(position).get("filedetails");
                viewHolder.card1.setVisibility(View.GONE);
                viewHolder.rl1.setVisibility(View.VISIBLE);
                viewHolder.card.setVisibility(View.GONE);

                // Three or fewer files are all listed with no counter; with 5 files only 2 are
                // listed and the label reads "+ 3 more".
                if (uploadedFiles.size()>3){
                    viewHolder.more.setVisibility(View.VISIBLE);
                    viewHolder.more.setText("+ "+(uploadedFiles.size() - 2)+" more");
                }else{
                    viewHolder.more.setVisibility(View.GONE);
                }

                // More than three files: only the first two are listed
                ArrayList<String> filteredFiles = (uploadedFiles.size() > 3) ?
                        new ArrayList<>(uploadedFiles.subList(0, 2)) :
                        (ArrayList<String>) uploadedFiles;

                ArrayList<HashMap<String, String>> filteredFileDetails = (uploadedFiles.size() > 3) ?
                        new ArrayList<>(filedetails.subList(0, 2)) :
                        filedetails;

                // The nested adapter gets both the shortened lists to display and the full lists,
                // so it can reach every file and not only the visible ones.
                FileDisplayAdapter fileDisplayAdapter = new FileDisplayAdapter(filteredFiles,
                        context,
                        topicModelList.get(position),
                        filteredFileDetails,
                        "feeds",
                        (ArrayList<String>) uploadedFiles,
                        filedetails

                );

                viewHolder.uploadedimagerecycler.setLayoutManager(new LinearLayoutManager(context));
                viewHolder.uploadedimagerecycler.setAdapter(fileDisplayAdapter);
            }


            Log.i("11111111", "onBindViewHolder:there is an image " + topicModelList.get(position).get("metaImageURls"));
        } else {
            viewHolder.card1.setVisibility(View.GONE);
            viewHolder.rl1.setVisibility(View.GONE);
        }

        // rl1's final visibility is set here from "type" alone and overrides the earlier branches:
        // only types "21" and "22" show it. "type" must exist because toString is called on it.
        if (topicModelList.get(position).get("type").toString().equals("21") ||
                topicModelList.get(position).get("type").toString().equals("22")) {
            viewHolder.rl1.setVisibility(View.VISIBLE);
        } else {
            viewHolder.rl1.setVisibility(View.GONE);
        }


        // The title must be non-null. Linkify marks web URLs in this copy, and the rebuilt text
        // goes into builder.
        Spannable spannable = new SpannableString(topicModelList.get(position).getString("title"));

        Linkify.addLinks(spannable, Linkify.WEB_URLS);
        String title = topicModelList.get(position).getString("title");
        // Each URLSpan found here is one link, in text order, and drives one loop iteration.
        URLSpan[] intermediate_spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        SpannableStringBuilder builder = new SpannableStringBuilder("");

        if (intermediate_spans.length > 0) {
            int spans_count = 0;
            int prevEnd = 0;
            // Builds the display text piece by piece: the plain text since the previous link, then
            // the possibly shortened link with its own ClickableSpan, then after the last link the
            // remaining tail.
            for (final URLSpan urlSpan : intermediate_spans) {

                int start = spannable.getSpanStart(urlSpan);
                int end = spannable.getSpanEnd(urlSpan);
                int flags = spannable.getSpanFlags(urlSpan);
                Spannable word = null;
                builder.append(title.substring(prevEnd, start));
                // Long links are shortened to 20 characters
                if (urlSpan.getURL().length() > 20) {
                    // The length test uses the URL from the span, but the cut is made on the title
                    // text, and Math.min keeps the cut inside the matched text when that text is
                    // shorter than 20 characters.
                    word = new SpannableString(title.substring(start, Math.min(start + 20, end)) + "...");
                } else {
                    word = new SpannableString(title.substring(start, end));
                }


                // A tap on a link opens its URL from the span in WebViewActivity instead of the
                // browser that Linkify's own span would use.
                ClickableSpan clickable = new ClickableSpan() {
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    @Override
                    public void onClick(View view) {
                        context.startActivity(new Intent(context, WebViewActivity.class)

                                .putExtra("url", urlSpan.getURL())
                        );

                    }

                };


                // The span covers the whole shortened word, including the "..." suffix.
                word.setSpan(clickable, 0, word.toString().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                builder.append(word);
                spans_count += 1;
                // prevEnd is an index into the original title, not into builder, because
                // shortening changes the lengths.
                prevEnd = end;
                // Only after the last link is the rest of the title appended. For example, with
                // links ending at index 40 in a 60-character title, the last 20 characters are
                // added here.
                if (spans_count == intermediate_spans.length) {
                    builder.append(title.substring(end));
                }
                // The text is set on every iteration, and the final text is set again after the
                // loop from the finished builder.
                if (builder.length() > 200) {
                    viewHolder.textView.setMovementMethod(LinkMovementMethod.getInstance());
                    setString(viewHolder.textView, false, builder, builder.toString(), position);
                } else {
                    viewHolder.textView.setText(builder, TextView.BufferType.SPANNABLE);
                }


                // Each iteration replaces the card's click listener, so tapping the card opens the
                // last link in the title.
                viewHolder.card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        context.startActivity(new Intent(context, WebViewActivity.class)

                                .putExtra("url", urlSpan.getURL())
                        );

                    }
                });
            }


            viewHolder.textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // With no web URL in the title, the preview image is hidden even when "metaImageURls"
            // loaded one above.
            viewHolder.image.setVisibility(View.GONE);
            builder.append(title);

        }




        // An empty title hides the text view entirely.
        if (builder.length() > 0) {
            viewHolder.textView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.textView.setVisibility(View.GONE);
        }
        // Titles longer than 200 characters go through setString in collapsed form; shorter ones
        // are shown whole, with a tap handler that opens the item.
        if (builder.length() > 200) {
            viewHolder.textView.setMovementMethod(LinkMovementMethod.getInstance());

            setString(viewHolder.textView, false, builder, builder.toString(), position);
        } else {
            viewHolder.textView.setText(builder, TextView.BufferType.SPANNABLE);

            viewHolder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.i("[[[[[[", "onClick: " + viewHolder.textView.getSelectionStart() + " " + viewHolder.textView.getSelectionEnd());
                    // The item callback fires only when the TextView reports no selection, with
                    // both bounds at -1.
                    if (viewHolder.textView.getSelectionStart() == -1 && viewHolder.textView.getSelectionEnd() == -1) {
                        Log.i("Constraints", "onClick: " + topicModelList.get(position).get("title"));

                        if (onItemClickListener != null) {
                            List<String> websitetitles = (List<String>) topicModelList.get(position).get("websiteTitles");
                            if ((getType(topicModelList.get(position)).equals("20")
                            ) && websitetitles != null) {
                            }
                            onItemClickListener.onItemClickListener(topicModelList.get(position).getString("title"), topicModelList.get(position).getString("date"), topicModelList.get(position).getId(), getFormattedDate(topicModelList.get(position).getLong("timeInMills")), topicModelList.get(position).getString("userId"), topicModelList.get(position).getString("userName"), topicModelList.get(position).get("timeInMills").toString(), topicModelList.get(position).get("privacy").toString(), getType(topicModelList.get(position)), topicModelList.get(position).getString("boardid"), topicModelList.get(position).getString("tabid"));
                        }
                    }
                }
            });

        }

        // Applied in every branch so the ClickableSpans in the title react to taps.
        viewHolder.textView.setMovementMethod(LinkMovementMethod.getInstance());

        viewHolder.post_user_name.setText(topicModelList.get(position).getString("userName"));
        // The time line uses the same relative format as the listener arguments, for example
        // "Today, 9:05 am".
        viewHolder.topic_time.setText(getFormattedDate(topicModelList.get(position).getLong("timeInMills")));

    }

    @Override
    public int getItemCount() {
        return topicModelList.size();
    }

    /**
     * Holds the row's views. Its own click listener reads the position at click time, while the
     * listeners set in onBindViewHolder use the position from bind time.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private boolean isLikedClicked = false;
        ImageView userPic, image, image1, openoptions;
        TextView textView, topic_time, post_user_name, linkheader;
        CardView card, pollrl3, pollrl4, card1;
        TextView percent1, percent2, percent3, percent4, more;
        TextView option1, option2, option3, option4;
        RelativeLayout rl1, pollcard;
        PlayerView videoFullScreenPlayer;
        ProgressBar  spinnerVideoDetails;
        ExoPlayerRecyclerView uploadedimagerecycler;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            userPic = itemView.findViewById(R.id.userPic);
            textView = itemView.findViewById(R.id.topic_name);
            post_user_name = itemView.findViewById(R.id.post_user_name);
            image = itemView.findViewById(R.id.image);
            linkheader = itemView.findViewById(R.id.linkheader);
            card = itemView.findViewById(R.id.card);
            rl1 = itemView.findViewById(R.id.rl1);
            pollrl3 = itemView.findViewById(R.id.pollrl3);
            pollrl4 = itemView.findViewById(R.id.pollrl4);
            topic_time = itemView.findViewById(R.id.topic_time);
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
            openoptions = itemView.findViewById(R.id.openoptions);
            // The "+ N more" label uses the id more3 in the row layout.
            more = itemView.findViewById(R.id.more3);
            post_user_name = itemView.findViewById(R.id.post_user_name);
            videoFullScreenPlayer = itemView.findViewById(R.id.videoFullScreenPlayer);
            spinnerVideoDetails = itemView.findViewById(R.id.spinnerVideoDetails3);
            uploadedimagerecycler = itemView.findViewById(R.id.uploadedimagerecycler);


            // A tap anywhere on the row reports the item through onItemClickListener when one is
            // set.
            itemView.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.M)
                @Override
                public void onClick(View view) {
                    // NO_POSITION means the holder is no longer tied to an item, for example while
                    // being removed, so the tap is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    List<String> websitetitles = (List<String>) topicModelList.get(getAdapterPosition()).get("websiteTitles");
                    if (getType(topicModelList.get(getAdapterPosition())).equals("20")
                    ) {
                        if (websitetitles != null) {
                            websitetitles.size();
                        }
                    }
                    // Same argument order as the title tap, but it reads the holder's current
                    // adapter position, so it follows rows moved by removeItem or restoreItem.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClickListener(topicModelList.get(getAdapterPosition()).getString("title"), topicModelList.get(getAdapterPosition()).getString("date"), topicModelList.get(getAdapterPosition()).getId(), getFormattedDate(topicModelList.get(getAdapterPosition()).getLong("timeInMills")), topicModelList.get(getAdapterPosition()).getString("userId"), topicModelList.get(getAdapterPosition()).getString("userName"), topicModelList.get(getAdapterPosition()).get("timeInMills").toString(), topicModelList.get(getAdapterPosition()).get("privacy").toString(), getType(topicModelList.get(getAdapterPosition())), topicModelList.get(getAdapterPosition()).getString("boardid"), topicModelList.get(getAdapterPosition()).getString("tabid"));
                    }


                }
            });


        }
    }

    /**
     * Needed for taps on the card, the short title and the expanded title; without it those taps
     * do nothing.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Must be set before binding shows the options icon, because its click handler calls this
     * listener without a null check.
     */
    public void setOnEditItemClickListener(OnEditItemClickListener listener) {
        this.onEditItemClickListener = listener;
    }

    public void setOnImgeClickListener(OnImageClickListener listener) {
        this.onImageClickListener = listener;
    }

    /**
     * Returns the "type" field as a string, so a stored 20 gives "20", and falls back to "0" when
     * the field is absent.
     */
    String getType(DocumentSnapshot documentSnapshot) {
        if (documentSnapshot.contains("type")) {
            return documentSnapshot.get("type").toString();
        }
        return "0";
    }


    /**
     * Formats a millisecond timestamp against the device clock and default time zone: "Today, h:mm
     * am/pm", "Yesterday, h:mm am/pm", or the month name, day and time.
     */
    String getFormattedDate(long smsTimeInMilis) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);

        Calendar now = Calendar.getInstance();
        // Yesterday is now minus one calendar day, so the comparison also works across a year
        // boundary, where the year changes too.
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DATE, -1);

        final String timeFormatString = "h:mm aa";
        final String dateTimeFormatString = "MMMM dd , h:mm aa";
        DateFormatSymbols dfs = new DateFormatSymbols( Locale.getDefault());
        //Setting your own am pm Strings
        dfs.setAmPmStrings(new String[]{"am", "pm"});
        // Same year and same day of year means today. For example, a timestamp from earlier today
        // at 9:05 gives "Today, 9:05 am".
        if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            return "Today" + ", " + DateFormat.format(timeFormatString, smsTime).toString().replace("AM", "am")
                    .replace("PM", "pm");

        }

        // Matches yesterday on both year and day of year; every other time, past or future, falls
        // to the full format.
        if (yesterday.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            return "Yesterday" + ", " + DateFormat.format(timeFormatString, smsTime).toString().replace("AM", "am")
                    .replace("PM", "pm");
        } else {
            // The pattern gives the full month name, a two-digit day, then " , " and the time. The
            // replace calls lowercase any "AM" or "PM" in the result.
            return DateFormat.format(dateTimeFormatString, smsTime).toString().replace("AM", "am")
                    .replace("PM", "pm");
        }
    }


    /**
     * Shows the title collapsed to 200 characters with " Read more", or in full with " View Less".
     * Each trailing label carries a MyClickableSpan that calls this method again with the other
     * state.
     */
    private void setString(final TextView commentText, final boolean viewmore, final SpannableStringBuilder s, final String originalcomment, final int position) {

        Log.i("000", "setString: " + originalcomment);
        // Collapsed mode takes subSequence(0, 200), so it expects s to be longer than 200
        // characters, as both callers check.
        int newlength = 200;
        if (viewmore == false) {

            // Working copy of s: it is cleared and refilled below, so s itself stays unchanged for
            // the next toggle.
            final SpannableStringBuilder maintitle = new SpannableStringBuilder(s);
            ClickableSpan viewmoreClicableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    setString(commentText, true, s, originalcomment, position);
                }
            };
            SpannableString viewmoreText = new SpannableString(" Read more");
            viewmoreText.setSpan(new RelativeSizeSpan(0.75f), 0, viewmoreText.toString().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // The label's span is created with true, so tapping " Read more" calls setString in
            // expanded mode.
            viewmoreText.setSpan(new MyClickableSpan(commentText, true, s, originalcomment, position), 0, viewmoreText.toString().length(), Spannable.SPAN_INTERMEDIATE);
            viewmoreText.setSpan(new ForegroundColorSpan(Color.GRAY), 0, viewmoreText.toString().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            // subSequence keeps the spans of the first 200 characters, so links inside that part
            // stay tappable.
            SpannableString titleText = new SpannableString(maintitle.subSequence(0, newlength));
            // This span draws the shortened text black without underline; its tap does nothing, so
            // only links and the label respond.
            titleText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Taps on the shortened text are not handled
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(context, R.color.Black));
                    ds.setUnderlineText(false);
                }
            }, 0, titleText.toString().length(), Spannable.SPAN_INTERMEDIATE);

            // The builder ends up as 200 title characters followed by the 10-character " Read
            // more", which is 210 characters in total.
            maintitle.clear();
            maintitle.append(titleText);
            maintitle.append(viewmoreText);
            commentText.setText(maintitle, TextView.BufferType.SPANNABLE);
        }
        else {

            final SpannableStringBuilder maintitle = new SpannableStringBuilder(s);
            ClickableSpan viewmoreClicableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    setString(commentText, false, s, originalcomment, position);
                }
            };
            SpannableString viewmoreText = new SpannableString(" View Less");

            viewmoreText.setSpan(new RelativeSizeSpan(0.75f), 0, viewmoreText.toString().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            viewmoreText.setSpan(new ForegroundColorSpan(Color.GRAY), 0, viewmoreText.toString().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // Created with false, so tapping " View Less" returns to the collapsed form.
            viewmoreText.setSpan(new MyClickableSpan(commentText, false, s, originalcomment, position), 0, viewmoreText.toString().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);


            // The full text comes from the plain string, so the link spans and shortened links of
            // the collapsed form are not carried over; the whole text becomes one tap target.
            SpannableString titleText = new SpannableString(originalcomment);
            // A tap on the expanded title opens the item through onItemClickListener, using the
            // position captured when setString was called.
            titleText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClickListener(topicModelList.get(position).getString("title"),
                                topicModelList.get(position).getString("date"),

                                topicModelList.get(position).getId(),
                                getFormattedDate(topicModelList.get(position)
                                        .getLong("timeInMills")),
                                topicModelList.get(position).getString("userId"),
                                topicModelList.get(position).getString("userName"),
                                topicModelList.get(position).get("timeInMills").toString(),
                                topicModelList.get(position).get("privacy").toString(),
                                getType(topicModelList.get(position)), topicModelList.get(position).getString("boardid"), topicModelList.get(position).getString("tabid"));
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(context, R.color.Black));
                    ds.setUnderlineText(false);
                }
            }, 0, titleText.toString().length(), Spannable.SPAN_INTERMEDIATE);


            // The builder ends up as the full original text followed by " View Less".
            maintitle.clear();
            maintitle.append(titleText);
            maintitle.append(viewmoreText);
            commentText.setText(maintitle, TextView.BufferType.SPANNABLE);


        }
    }


    /**
     * Cuts a TextView after a given line and appends a clickable expand label once the view has
     * been laid out. The full text is kept in the view's tag so it can be restored later.
     */
    private static void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final boolean viewMore) {
        // The tag is written only once, so repeated calls keep the first full text and not an
        // already shortened one.
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        ViewTreeObserver vto = tv.getViewTreeObserver();
        // Line positions exist only after layout, so the cut waits for the next global layout
        // pass.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                ViewTreeObserver obs = tv.getViewTreeObserver();
                // Removed at once so the text change below, which causes another layout, doesn't
                // run this listener again.
                obs.removeGlobalOnLayoutListener(this);
                String text;
                int lineEndIndex;
                // maxLine 0 cuts after the first line. The cut leaves room for the label: end of
                // line minus its length plus one.
                if (maxLine == 0) {
                    lineEndIndex = tv.getLayout().getLineEnd(0);
                    text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                    lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                    text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                } else {
                    // Any other case, such as maxLine -1 or fewer lines than maxLine, keeps all
                    // the text and appends the label.
                    lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                    text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;
                }

                tv.setText(text);
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                // The text is read back through Html.fromHtml, so HTML markup in it is interpreted
                // before the label becomes clickable.
                tv.setText(
                        addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()),
                                tv, lineEndIndex, expandText, viewMore), TextView.BufferType.SPANNABLE);
            }
        });

    }


    /**
     * Makes the first occurrence of the label text clickable. The click restores the full text
     * from the tag and lays it out again, either expanded with "View Less" or collapsed to 10
     * lines with "View More".
     */
    private static SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final TextView commentText, int lineEndIndex, final String spanableText, final boolean viewMore) {

        String str = strSpanned.toString();

        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);


        // indexOf finds the first match, so if the body already contains the label words, the span
        // attaches there and not to the appended label.
        if (str.contains(spanableText)) {
            ssb.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {

                    // Setting the same layout params again asks for a new layout before the text
                    // is reset and shortened again.
                    commentText.setLayoutParams(commentText.getLayoutParams());
                    commentText.setText(commentText.getTag().toString(), TextView.BufferType.SPANNABLE);
                    commentText.invalidate();
                    // viewMore true expands to all lines (maxLine -1) with a "View Less" label;
                    // false collapses to 10 lines with "View More".
                    if (viewMore) {
                        makeTextViewResizable(commentText, -1, "View Less", false);
                    } else {
                        makeTextViewResizable(commentText, 10, "View More", true);
                    }

                }
            }, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length(), 0);

        }
        return ssb;

    }


    /**
     * Span for the Read more / View Less labels: on a tap it calls setString with the state it was
     * created with, its text, the original string and the item position.
     */
    class MyClickableSpan extends ClickableSpan {

        Boolean clicked;
        TextView commentText;
        SpannableStringBuilder maintitle;
        String originalcomment;
        int position;


        public MyClickableSpan(TextView commentText, boolean viewmore, SpannableStringBuilder s, String originalcomment, int position) {

            clicked = viewmore;
            this.commentText = commentText;
            this.maintitle = s;
            this.originalcomment = originalcomment;
            this.position = position;

        }

        /**
         * Both branches pass the stored flag's value, so a tap always switches to the state chosen
         * when the span was built.
         */
        @Override
        public void onClick(@NonNull View widget) {

            if (clicked == false) {
                setString(commentText, clicked, maintitle, originalcomment, position);
            } else {
                setString(commentText, true, maintitle, originalcomment, position);
            }
        }

        /**
         * Removes only the underline and sets no color, so the label is drawn by the gray
         * ForegroundColorSpan placed on the same text.
         */
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    /**
     * Clears the restored flag at the index and removes the snapshot from the shared list.
     * notifyItemRemoved animates just that row. The position must be within both the list and the
     * flag array.
     */
    public void removeItem(int position, List<DocumentSnapshot> mimageurls) {
        restored[position] = false;
        topicModelList.remove(position);

        notifyItemRemoved(position);
    }

    /**
     * Deletes the item's Firestore document at board/{boardid}/items/{id}; the snapshot needs a
     * non-null "boardid".
     */
    public void deleteItem(DocumentSnapshot documentSnapshot) {


        // Only the remote document is targeted; the local list is not changed here, so callers use
        // removeItem for the row.
        DocumentReference itemref = FirebaseFirestore.getInstance()
                .collection("board")
                .document(documentSnapshot.getString("boardid"))
                .collection("items")
                .document(documentSnapshot.getId());
        itemref.delete();


    }

    /**
     * Puts a snapshot back at the index, marks it restored and notifies an insert. The position
     * may be at most the current list size.
     */
    public void restoreItem(DocumentSnapshot item, int position) {
        topicModelList.add(position, item);
        restored[position] = true;
        notifyItemInserted(position);
    }

    /**
     * Returns the live list, not a copy, so changes through it need a matching notify call.
     */
    public List<DocumentSnapshot> getData() {
        return topicModelList;
    }

    /**
     * Replaces the flag array with a new all-false array of the given size; size it to the list
     * before calling removeItem or restoreItem.
     */
    public void addSwipedState(int size) {
        restored = new boolean[size];
    }

    /**
     * Glide request manager for this context, with empty default request options.
     */
    private RequestManager initGlide() {
        RequestOptions options = new RequestOptions();

        return Glide.with(context).setDefaultRequestOptions(options);
    }

}
