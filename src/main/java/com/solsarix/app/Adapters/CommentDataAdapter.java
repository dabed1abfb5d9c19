/*
 * Binds Firestore comment documents to recycled card rows. Each row shows the user name, the
 * comment text (with shortened clickable links, or a gray topic prefix), an optional preview
 * image, link title and uploaded images, a relative timestamp, an edit button on the current
 * user's own comments, and a like toggle. Each bind resets the views it touches, because holders
 * are reused for other comments. Like state is fetched per row from the comment_database
 * collection and written back with server-side increments and array updates. Texts over 300
 * characters start collapsed, with a tappable toggle built by setString and MyClickableSpan, which
 * call each other to switch between the collapsed and expanded text.
 */
package com.solsarix.app.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.Activities.CollapsingActivity;
import com.solsarix.app.Activities.ReminderActivity;
import com.solsarix.app.Activities.WebViewActivity;
import com.solsarix.app.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CommentDataAdapter extends RecyclerView.Adapter<CommentDataAdapter.ViewHolder> {
    private Context context;
    /**
     * Backing list, read by position on every bind; the adapter never changes it, so whoever edits
     * it must send the matching notifications.
     */
    private List<DocumentSnapshot> commentModelList;
    private LayoutInflater layoutInflater;
    /**
     * Opened from the "login" preferences file; its "userid" entry identifies the current user for
     * the edit button and for likes.
     */
    private SharedPreferences prefs;
    /**
     * When not empty, it is shown in gray before every comment, and link detection is skipped for
     * all rows.
     */
    private String topic = "";

    public  CommentDataAdapter(List<DocumentSnapshot> commentModelList, String gtopic, Context context) {
        this.commentModelList = commentModelList;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        // The context must be a CollapsingActivity or a ReminderActivity; any other type fails the
        // cast. Only one of activity and reminderActivity is set.
        if(context instanceof CollapsingActivity)
        activity = (CollapsingActivity) context;
        else
            reminderActivity = (ReminderActivity) context;
        prefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        topic = gtopic;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.layout_demo_test, parent, false);
        return new ViewHolder(view);
    }

    CollapsingActivity activity;
    ReminderActivity reminderActivity;
    String UserAgent = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.106 Safari/537.36";

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.commentUserName.setText(commentModelList.get(position).getString("userName"));
        // The click listener and card visibility are reset first, because a recycled holder may
        // still carry a listener and a shown card from the comment bound before; cardVisibility is
        // the card's state as inflated.
        holder.card.setOnClickListener(null);
        holder.card.setVisibility(holder.cardVisibility);
        // With a topic, the text is the topic, a space and the comment, and only the topic
        // characters are gray; for example, topic "News" colours characters 0 to 3.
        if (!topic.equals("")) {
            SpannableString spannableString = new SpannableString(topic + " " + commentModelList.get(position).getString("comment"));
            spannableString.setSpan(new ForegroundColorSpan(Color.GRAY), 0, topic.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.commentText.setText(spannableString, TextView.BufferType.SPANNABLE);
        } else {
            Spannable spannable = new SpannableString(commentModelList.get(position).getString("comment"));
            // Linkify marks web URLs in place; the text is then rebuilt from v, whose indices
            // match spannable because both hold the same characters.
            Linkify.addLinks(spannable, Linkify.WEB_URLS);
            String v = commentModelList.get(position).getString("comment");


            URLSpan[] urls = spannable.getSpans(0, spannable.length(), URLSpan.class);
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder("");

            if (urls.length > 0) {
                int x = 0;
                int last = 0;
                // Copies the plain text between URLs, then each URL as a clickable, underlined
                // label. Labels longer than 20 characters are cut: a 35-character URL becomes its
                // first 20 characters plus "...", 23 in all. A tap still opens the full URL taken
                // from the span.
                for (final URLSpan span : urls) {
                    int start = spannable.getSpanStart(span);
                    int end = spannable.getSpanEnd(span);
                    int flages = spannable.getSpanFlags(span);

                    stringBuilder.append(v.substring(last, start));
                    Spannable spannable2;
                    if (end - start > 20)
                        spannable2 = new SpannableString(v.substring(start, start + 20) + "...");
                    else
                        spannable2 = new SpannableString(v.substring(start, end));
                    ClickableSpan click = new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View view) {
                            context.startActivity(new Intent(context, WebViewActivity.class).putExtra("url", span.getURL()));
                        }
                    };
                    // The clickable span reuses the flags of the Linkify span it replaces.
                    spannable2.setSpan(click, 0, spannable2.toString().length(), flages);
                    spannable2.setSpan(new UnderlineSpan(), 0, spannable2.toString().length(), 0);

                    stringBuilder.append(spannable2);
                    // last marks where the next stretch of plain text starts.
                    last = end;
                    x++;
                    // After the last URL, the rest of the comment is appended once.
                    if (x == urls.length)
                        stringBuilder.append(v.substring(end));
                    // The card listener is replaced on each pass, so tapping the card opens the
                    // last URL in the comment.
                    holder.card.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v1) {
                            context.startActivity(new Intent(context, WebViewActivity.class).putExtra("url", span.getURL()));
                        }
                    });
                }
                // LinkMovementMethod is what lets the ClickableSpans receive taps.
                holder.commentText.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                // Without URLs the preview image is hidden here; the metaImageURls check below can
                // show it again.
                holder.image.setVisibility(View.GONE);
                stringBuilder.append(v);
            }

            // The text is hidden when nothing was built, for example an empty comment.
            if (stringBuilder.length() > 0)
                holder.commentText.setVisibility(View.VISIBLE);
            else
                holder.commentText.setVisibility(View.GONE);


            SpannableStringBuilder spanb = stringBuilder;
            // Over 300 characters the text starts collapsed, and setString needs at least 300
            // characters to cut. The string passed as originalcomment is the built text with
            // shortened links, not the stored comment.
            if (spanb.length() > 300) {
                holder.commentText.setMovementMethod(LinkMovementMethod.getInstance());
                setString(holder.commentText,false, spanb, spanb.toString());
            } else {
                holder.commentText.setText(spanb, TextView.BufferType.SPANNABLE);
            }
        }

        // Only the first preview image is loaded; it also makes the card visible even if the card
        // was hidden as inflated.
        if (commentModelList.get(position).contains("metaImageURls")) {
            List<String> metaImages = (List<String>) commentModelList.get(position).get("metaImageURls");
            if (metaImages != null && metaImages.size() > 0) {
                holder.image.setVisibility(View.VISIBLE);
                Glide.with(context).load(metaImages.get(0)).into(holder.image);
                holder.card.setVisibility(View.VISIBLE);
            } else
                holder.image.setVisibility(View.GONE);
            Log.i("11111111", "onBindViewHolder:there is an image " + commentModelList.get(position).get("metaImageURls"));
        } else {
            holder.image.setVisibility(View.GONE);
        }

        // Only the first title is shown, as the link header.
        if (commentModelList.get(position).contains("websiteTitles")) {
            List<String> websiteTitles = (List<String>) commentModelList.get(position).get("websiteTitles");
            if (websiteTitles != null && websiteTitles.size() > 0) {
                holder.linkheader.setVisibility(View.VISIBLE);
                holder.linkheader.setText(websiteTitles.get(0));
            } else
                holder.linkheader.setVisibility(View.GONE);
            Log.i("11111111", "onBindViewHolder:there is an image " + commentModelList.get(position).get("websiteTitles"));
        } else {
            holder.linkheader.setVisibility(View.GONE);
        }

        // One uploaded image goes into card1. Two or more go into a horizontal list with its own
        // ImageSliderAdapter, and the link preview card is then hidden.
        if (commentModelList.get(position).contains("uploadedImages")) {
            List<String> uploadedImages = (List<String>) commentModelList.get(position).get("uploadedImages");
            if (uploadedImages != null && uploadedImages.size() > 0) {
                if (uploadedImages.size() == 1) {
                    holder.card1.setVisibility(View.VISIBLE);
                    Glide.with(context).load(uploadedImages.get(0)).into(holder.image1);
                    holder.rl1.setVisibility(View.GONE);
                } else {
                    holder.card1.setVisibility(View.GONE);
                    holder.rl1.setVisibility(View.VISIBLE);
                    holder.card.setVisibility(View.GONE);

                    ImageSliderAdapter adapter = new ImageSliderAdapter((ArrayList<String>) uploadedImages, null, context, null, null);
                    holder.uploadedimagerecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                    holder.uploadedimagerecycler.setAdapter(adapter);
                }
            } else {
                holder.card1.setVisibility(View.GONE);
                holder.rl1.setVisibility(View.GONE);
            }
            Log.i("11111111", "onBindViewHolder:there is an image " + commentModelList.get(position).get("metaImageURls"));
        } else {
            holder.card1.setVisibility(View.GONE);
            holder.rl1.setVisibility(View.GONE);
        }

        // timeInMills is read through toString and parsed, so it works whether it is stored as a
        // number or as a numeric string; any other value throws NumberFormatException.
        holder.commentTime.setText(getFormattedDate(Long.parseLong(commentModelList.get(position).get("timeInMills").toString())));
        // Edit appears only when the comment's userId equals the stored userid; a missing stored
        // id is compared as the empty string.
        if (commentModelList.get(position).getString("userId").equals(prefs.getString("userid", "")))
            holder.editcomment.setVisibility(View.VISIBLE);
        else
            holder.editcomment.setVisibility(View.GONE);
        holder.editcomment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both activity types serve as notifyCommented; the listener receives the comment
                // text, its document id and its time in milliseconds.
                notifyCommented commentedListener =
                        context instanceof CollapsingActivity ? (CollapsingActivity) context : (ReminderActivity) context;
                commentedListener.editedComment(commentModelList.get(position).getString("comment"),
                        commentModelList.get(position).getId(), Long.parseLong(commentModelList.get(position).get("timeInMills").toString()));
            }
        });
        // One-element arrays let the Firestore callback and this bind's click listener share and
        // change the count and the liked state.
        final long[] total_likes = {0};
        final Boolean[] alreadyLiked = {false};
        final boolean[] likeStateLoaded = {false};
        final String commentId = commentModelList.get(position).getId();
        // The tag records which comment the like view belongs to, so a late result for an earlier
        // bind can be recognised.
        holder.like.setTag(commentId);
        // Like state is read asynchronously from comment_database under the same document id.
        // Until it arrives, clicks on like are ignored.
        FirebaseFirestore.getInstance().collection("comment_database").document(commentModelList.get(position).getId()).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                // A holder rebound to another comment has a different tag, so this stale result is
                // dropped and the earlier listener stays inactive.
                if (!commentId.equals(holder.like.getTag()))
                    return;
                likeStateLoaded[0] = true;
                if (documentSnapshot.get("liked_by") != null) {
                    String x = documentSnapshot.get("liked_by").toString();
                    Log.i("------", "onSuccess: " + x);
                    // liked_by is compared as its string form: the comment counts as liked when
                    // that text contains the stored user id.
                    if (x.contains((prefs.getString("userid", "")))) {
                        Log.i("-----", "onSuccess: yessss");
                        alreadyLiked[0] = true;
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
                            holder.like.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ic_like_filled));
                        else
                            holder.like.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_like_filled));
                    } else {
                        Log.i("-----", "onSuccess: yessss");
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
                            holder.like.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ic_like_light));
                        else
                            holder.like.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_like_light));
                    }
                } else
                    holder.like.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_like_light));

                    // total_likes is cast to long, as Firestore returns integer fields as Long;
                    // without the field the count stays 0 and its view is hidden.
                    if (documentSnapshot.get("total_likes") != null) {
                        holder.likescount.setVisibility(View.VISIBLE);
                        holder.likescount.setText(documentSnapshot.get("total_likes") + "");
                        total_likes[0] = (long) documentSnapshot.get("total_likes");
                    }
                    else
                        holder.likescount.setVisibility(View.GONE);
                }
        });
        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!likeStateLoaded[0])
                    return;
                // The screen is updated at once from the local state; then two separate writes
                // adjust the stored count and the liked_by array.
                if (alreadyLiked[0] == true) {
                    alreadyLiked[0] = false;
                    total_likes[0] = total_likes[0] - 1;
                    // The stored count is changed by one on the server, keeping other users'
                    // changes.
                    FirebaseFirestore.getInstance().collection("comment_database").document(commentModelList.get(position).getId()).update("total_likes", FieldValue.increment(-1));
                    holder.likescount.setText(""+total_likes[0]);
                    FirebaseFirestore.getInstance().collection("comment_database").document(commentModelList.get(position).getId()).update("liked_by", FieldValue.arrayRemove(prefs.getString("userid", "")));
                    holder.like.setBackground(ContextCompat.getDrawable(context,R.drawable.ic_like_light) );

                } else {
                    alreadyLiked[0] = true;
                    total_likes[0] = total_likes[0] + 1;
                    holder.likescount.setText(total_likes[0] + "");
                    FirebaseFirestore.getInstance().collection("comment_database").document(commentModelList.get(position).getId()).update("total_likes", FieldValue.increment(1));
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
                        holder.like.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ic_like_filled));
                    else
                        holder.like.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_like_filled));
                    // arrayUnion adds the id only if it is absent, and arrayRemove in the other
                    // branch removes every copy of it.
                    FirebaseFirestore.getInstance().collection("comment_database").document(commentModelList.get(position).getId()).update("liked_by", FieldValue.arrayUnion(prefs.getString("userid", "")));
                }
            }
        });
    }

    /**
     * b false shows the collapsed form and b true the expanded form; each label's MyClickableSpan
     * calls back with the other value.
     */
    private void setString(TextView tv, boolean b, SpannableStringBuilder maintitle, String originalcomment) {
        Log.i("000", "setString: "+originalcomment);
        if (!b) {
            SpannableStringBuilder txt = new SpannableStringBuilder(maintitle);

            ClickableSpan viewless = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    setString(tv, true, maintitle, originalcomment);
                }
            };

            String lastword = " Read more";
            Spannable span = new SpannableString(lastword);
            // The toggle label is drawn at 75 % of the text size.
            span.setSpan(new RelativeSizeSpan(0.75f), 0, span.toString().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ClickableSpan viewmore = new MyClickableSpan(tv, true, maintitle, originalcomment);
            span.setSpan(viewmore, 0, span.toString().length(), Spannable.SPAN_INTERMEDIATE);
            span.setSpan(new ForegroundColorSpan(Color.GRAY), 0, span.toString().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            // Keeps characters 0 to 299 with their spans, so a 450-character text shows 300
            // characters plus " Read more". maintitle must be at least 300 characters long here.
            SpannableString trimmed = new SpannableString((txt.subSequence(0, 300)));
            txt.clear();
            txt.append(trimmed);
            txt.append(span);

            tv.setText(txt, TextView.BufferType.SPANNABLE);
        } else {
            SpannableStringBuilder txt = new SpannableStringBuilder(maintitle);

            ClickableSpan viewless = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    setString(tv, false, maintitle, originalcomment);
                }
            };
            String view_more = " View Less";
            Spannable span = new SpannableString(view_more);
            span.setSpan(new RelativeSizeSpan(0.75f), 0, span.toString().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            span.setSpan(new ForegroundColorSpan(Color.GRAY), 0, span.toString().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ClickableSpan viewmore = new MyClickableSpan(tv, false, maintitle, originalcomment);
            span.setSpan(viewmore, 0, span.toString().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // The expanded text is rebuilt from originalcomment, a plain String, and " View Less"
            // is added after it.
            txt.clear();
            txt.append(originalcomment);
            txt.append(span);
            tv.setText(txt, TextView.BufferType.SPANNABLE);
        }


    }

    @Override
    public int getItemCount() {
        return commentModelList.size();
    }

    /**
     * The calendar day is compared. A time today gives "Today, 3:05 pm", a time on the previous
     * day gives "Yesterday, …", and anything else gives "March 13 , 3:05 pm". AM and PM are
     * lowercased.
     */
    String getFormattedDate(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);

        Calendar now = Calendar.getInstance();

        Calendar yesterday = Calendar.getInstance();
        // Subtracting one DATE rolls across month and year boundaries, so on January 1 a time on
        // December 31 of the previous year still counts as yesterday.
        yesterday.add(Calendar.DATE, -1);

        if (now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
            return "Today, " + DateFormat.format("h:mm aa", calendar).toString().replace("AM", "am").replace("PM", "pm");
        } else if (yesterday.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
            return "Yesterday, " + DateFormat.format("h:mm aa", calendar).toString().replace("AM", "am").replace("PM", "pm");
        } else {
            return DateFormat.format("MMMM dd , h:mm aa", calendar).toString().replace("AM", "am").replace("PM", "pm");
        }
    }

    private static void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final boolean viewMore) {

        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                ViewTreeObserver obs = tv.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);
                int lineEndIndex;
                if (maxLine == 0) {
                    lineEndIndex = tv.getLayout().getLineEnd(0);
                    String text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                    tv.setText(text);
                } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                    lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                    String text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                    tv.setText(text);

                } else {
                    lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                    String text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;
                    tv.setText(text);
                }
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                tv.setText(
                        addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, lineEndIndex, expandText,
                                viewMore), TextView.BufferType.SPANNABLE);
            }
        });

    }

    private static SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final TextView tv,
                                                                            final int maxLine, final String spanableText, final boolean viewMore) {
        String str = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        if (str.contains(spanableText)) {


            ssb.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    tv.setLayoutParams(tv.getLayoutParams());
                    tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                    tv.invalidate();
                    if (viewMore) {
                        makeTextViewResizable(tv, -1, "View Less", false);
                    } else {
                        makeTextViewResizable(tv, 10, "View More", true);
                    }

                }
            }, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length(), 0);

        }
        return ssb;

    }

    /**
     * Span for the toggle label: with clicked true it expands the text and with false it collapses
     * it, by calling setString with that flag.
     */
    class MyClickableSpan extends ClickableSpan {
        Boolean clicked;
        TextView commentText;
        SpannableStringBuilder maintitle;
        String originalcomment;

        public MyClickableSpan(TextView commentText, boolean clicked, SpannableStringBuilder maintitle, String originalcomment) {
            this.clicked = clicked;
            this.commentText = commentText;
            this.maintitle = maintitle;
            this.originalcomment = originalcomment;
        }

        @Override
        public void onClick(@NonNull View widget) {
            if (!clicked)
                setString(commentText, false, maintitle, originalcomment);
            else
                setString(commentText, true, maintitle, originalcomment);
        }

        /**
         * Not calling super keeps the default link colour and underline off, so the label shows in
         * the gray from its ForegroundColorSpan.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    /**
     * Implemented by the hosting activities; it receives the text, document id and time of the
     * comment chosen for editing.
     */
    public interface notifyCommented {
        boolean editedComment(String comment, String id, long timeInMills);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView commentText, commentUserName, commentTime, linkheader, likescount;
        private ImageView image, image1, editcomment, like;
        private CardView card, card1;
        /**
         * The card's visibility as inflated, restored on each bind before the row's own content
         * decides it.
         */
        private int cardVisibility;
        private RecyclerView uploadedimagerecycler;
        private RelativeLayout rl1;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            card1 = (CardView) itemView.findViewById(R.id.card1);
            image1 = itemView.findViewById(R.id.image1);
            commentText = itemView.findViewById(R.id.comment_text);
            commentUserName = itemView.findViewById(R.id.comment_user_name);
            commentTime = itemView.findViewById(R.id.comment_time);
            editcomment = itemView.findViewById(R.id.editcomment);
            like = itemView.findViewById(R.id.like);
            likescount = itemView.findViewById(R.id.likescount);
            image = itemView.findViewById(R.id.image);
            linkheader = itemView.findViewById(R.id.linkheader);
            card = itemView.findViewById(R.id.card);
            cardVisibility = card.getVisibility();
            uploadedimagerecycler = itemView.findViewById(R.id.uploadedimagerecycler);
            rl1 = itemView.findViewById(R.id.rl1);
        }
    }
}
