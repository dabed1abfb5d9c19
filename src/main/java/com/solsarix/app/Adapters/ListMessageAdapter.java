/*
 * Shows a list of Firestore chat documents in a RecyclerView, giving each document one of eight
 * row layouts. getItemViewType compares each document's "userid" with the id passed to the
 * constructor and reads its "type" string to choose a view-type code. onCreateViewHolder inflates
 * the layout and holder for that code. onBindViewHolder then works out what to do from the
 * holder's class and fills text, times, images and file names from the document's fields. Share
 * rows also get clickable hashtags, a relative date and an image preview from showuploadedimages.
 */
package com.solsarix.app.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.firebase.firestore.DocumentSnapshot;
import com.solsarix.app.Activities.HashTagsActivity;
import com.solsarix.app.CustomViews.CircleProgressBar;
import com.solsarix.app.R;
import com.volokh.danylo.hashtaghelper.HashTagHelper;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Adapter over a caller-owned list of DocumentSnapshots. Every position-based lookup reads
 * straight from that list, so the list must not change between a notify call and the binds that
 * follow it.
 */
public class ListMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes that getItemViewType returns and onCreateViewHolder matches. RecyclerView
     * keeps a recycle pool per code, so each row kind must keep its own distinct value.
     */
    private static final int VIEW_TYPE_USER_MESSAGE = 0;
    private static final int VIEW_TYPE_USER_IMAGE = 2;
    private static final int VIEW_TYPE_USER_FILE = 3;
    private static final int VIEW_TYPE_FRIEND_MESSAGE = 4;
    private static final int VIEW_TYPE_FRIEND_IMAGE = 5;
    private static final int VIEW_TYPE_FRIEND_FILE = 6;
    private static final int VIEW_TYPE_FRIEND_SHARE= 7;

    private static final int VIEW_TYPE_USER_SHARE = 8;



    /**
     * Kept by reference rather than copied. Positions passed by RecyclerView index directly into
     * this list, and getItemCount reports its size.
     */
    private List<DocumentSnapshot> list;
    /**
     * Id of the signed-in side of the chat. getItemViewType compares it case-insensitively with
     * each document's "userid" to choose between user and friend layouts.
     */
    private final String userId;
    /**
     * Used for Glide loads, for resolving the hashtag colour, for the progress placeholder, and
     * for starting HashTagsActivity when a hashtag is clicked.
     */
    private Context context;


    public ListMessageAdapter(Context context, List<DocumentSnapshot> list, String userId) {
        this.list = list;
        this.userId = userId;
        this.context=context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_FRIEND_MESSAGE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_message_friend, parent, false);
            return new ItemMessageFriendHolder(view);
        } else if (viewType == VIEW_TYPE_USER_MESSAGE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_message_user, parent, false);
            return new ItemMessageUserHolder(view);
        } else if (viewType == VIEW_TYPE_USER_IMAGE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_image_user, parent, false);
            return new ItemPictureUserHolder(view);
        } else if (viewType == VIEW_TYPE_USER_FILE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_file_user, parent, false);
            return new ItemFileUserHolder(view);
        } else if (viewType == VIEW_TYPE_FRIEND_IMAGE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_image_friend, parent, false);
            return new ItemPictureFriendHolder(view);
        }else if (viewType == VIEW_TYPE_FRIEND_FILE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_file_friend, parent, false);
            return new ItemFileFriendHolder(view);
        }else if (viewType == VIEW_TYPE_USER_SHARE) {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_share_user,parent,false);
            return new ViewHolder(view);
        }
        else if (viewType == VIEW_TYPE_FRIEND_SHARE) {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_share_friend,parent,false);
            return new FriendViewHolder(view);
        }
        // Only a code outside the eight constants reaches this point; getItemViewType produces
        // only those eight.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemMessageFriendHolder) {
                ItemMessageFriendHolder friendMessageHolder = (ItemMessageFriendHolder) holder;
            // toString is called on the raw field, so a missing "message" or "fullname" throws a
            // NullPointerException before anything is displayed.
            friendMessageHolder.txtContent.setText(list.get(position).get("message").toString());
            String name = list.get(position).get("fullname").toString();
            friendMessageHolder.senderName.setText(name);
            friendMessageHolder.time.setText(getTime(Long.parseLong(list.get(position).get("timestamp").toString())));
        } else if (holder instanceof ItemMessageUserHolder) {
                ItemMessageUserHolder userMessageHolder = (ItemMessageUserHolder) holder;
                // User text rows show no sender name; only friend rows set senderName.
                userMessageHolder.txtContent.setText(list.get(position).getString("message"));
                userMessageHolder.time.setText(getTime(Long.parseLong(list.get(position).get("timestamp").toString())));
        } else if (holder instanceof ItemPictureFriendHolder) {
                // The "images" field must hold a URL or path string that Glide can load. The
                // request is built first and then sent into the holder's ImageView.
                RequestBuilder<Drawable> builder = Glide.with(context).load(list.get(position).getString("images"));
            ItemPictureFriendHolder friendPictureHolder = (ItemPictureFriendHolder) holder;
            builder.into(friendPictureHolder.image);
                friendPictureHolder.time.setText(getTime(Long.parseLong(list.get(position).get("timestamp").toString())));
        } else if (holder instanceof ItemPictureUserHolder) {
                RequestBuilder<Drawable> builder = Glide.with(context).load(list.get(position).getString("images"));
            ItemPictureUserHolder userPictureHolder = (ItemPictureUserHolder) holder;
            builder.into(userPictureHolder.image);
                userPictureHolder.time.setText(getTime(Long.parseLong(list.get(position).get("timestamp").toString())));
        } else if (holder instanceof ItemFileUserHolder) {
                // "filedetails" is expected to be a map with a "name" entry that is a string,
                // because that entry is cast to CharSequence for the TextView.
                HashMap map = (HashMap) list.get(position).get("filedetails");
            ItemFileUserHolder userFileHolder = (ItemFileUserHolder) holder;
            userFileHolder.filename.setText((CharSequence) map.get("name"));
                userFileHolder.time.setText(getTime(Long.parseLong(list.get(position).get("timestamp").toString())));
        } else if (holder instanceof ItemFileFriendHolder) {
                HashMap map = (HashMap) list.get(position).get("filedetails");
            ItemFileFriendHolder friendFileHolder = (ItemFileFriendHolder) holder;
            friendFileHolder.filename.setText((CharSequence) map.get("name"));
                // Friend file rows also show the sender's full name; user file rows do not.
                friendFileHolder.senderName.setText(list.get(position).get("fullname").toString());
                friendFileHolder.time.setText(getTime(Long.parseLong(list.get(position).get("timestamp").toString())));
        }
        else if (holder instanceof ViewHolder)
        {
            ViewHolder usershareviewholder=(ViewHolder)holder;
            // Comparing against the literal "" avoids a NullPointerException on a null title. A
            // null title fails this test, so the container is shown with empty text, while an
            // empty-string title hides the whole ll container.
            if ("".equals(list.get(position).getString("title"))) {
                usershareviewholder.ll.setVisibility(View.GONE);

            } else {
                usershareviewholder.textView.setText(list.get(position).getString("title"));
                usershareviewholder.ll.setVisibility(View.VISIBLE);
            }

            //sethashtagtextview
            HashTagHelper mTextHashTagHelper = HashTagHelper.Creator.create(ContextCompat.getColor(context, R.color.hashtags), new HashTagHelper.OnHashTagClickListener() {
                @Override
                public void onHashTagClicked(String hashTag) {
                    Intent intent=new Intent(context, HashTagsActivity.class);
                    intent.putExtra("hashtags",hashTag.toLowerCase());
                    context.startActivity(intent);
                }
            }, '_','$');
            // handle runs after the title text is set, so the tags in the current title are the
            // ones styled. It still runs when the container is hidden.
            mTextHashTagHelper.handle(usershareviewholder.textView);

            long value = Long.parseLong(list.get(position).get("timeInMills").toString());

            Date date = new Date(value);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            // "timeInMills" is the share timestamp in milliseconds. getFormattedDate turns it into
            // "Today, …", "Yesterday, …" or a month-name date with the time.
            usershareviewholder.timeText.setText(getFormattedDate(Long.parseLong(list.get(position).get("timeInMills").toString())));
            usershareviewholder.post_user_name.setText(list.get(position).getString("ownername"));

            // The compiler picks the ViewHolder overload because usershareviewholder has that
            // static type.
            showuploadedimages(list.get(position), usershareviewholder);
            // Only the exact text "1", ignoring case, hides the elapsed-time progress bar; any
            // other value shows it. A missing "boardtype" throws a NullPointerException on
            // toString.
            if (list.get(position).get("boardtype").toString().equalsIgnoreCase("1")) {
                usershareviewholder.elapsedtime.setVisibility(View.GONE);
            } else {
                usershareviewholder.elapsedtime.setVisibility(View.VISIBLE);
            }
        }


        else if (holder instanceof FriendViewHolder)
        {
            FriendViewHolder friendshareviewholder=(FriendViewHolder)holder;
            if ("".equals(list.get(position).getString("title"))) {
                friendshareviewholder.ll.setVisibility(View.GONE);

            } else {
                friendshareviewholder.textView.setText(list.get(position).getString("title"));
                friendshareviewholder.ll.setVisibility(View.VISIBLE);
            }


            //setting hashtagtextview
            HashTagHelper mTextHashTagHelper = HashTagHelper.Creator.create(ContextCompat.getColor(context, R.color.hashtags), new HashTagHelper.OnHashTagClickListener() {
                @Override
                public void onHashTagClicked(String hashTag) {
                    Intent intent=new Intent(context, HashTagsActivity.class);
                    intent.putExtra("hashtags",hashTag.toLowerCase());
                    context.startActivity(intent);
                }
            }, '_','$');
            mTextHashTagHelper.handle(friendshareviewholder.textView);

            long value = Long.parseLong(list.get(position).get("timeInMills").toString());

            Date date = new Date(value);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            friendshareviewholder.timeText.setText(getFormattedDate(Long.parseLong(list.get(position).get("timeInMills").toString())));
            friendshareviewholder.post_user_name.setText(list.get(position).getString("ownername"));
            // Resolves to the FriendViewHolder overload of showuploadedimages because of the
            // variable's static type.
            showuploadedimages(list.get(position), friendshareviewholder);
            if (list.get(position).get("boardtype").toString().equalsIgnoreCase("1")) {
                friendshareviewholder.elapsedtime.setVisibility(View.GONE);
            } else {
                friendshareviewholder.elapsedtime.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Passes -1 so dayDifference measures against the device's current time. Result 0 gives
     * "Today", 1 gives "Yesterday", and 2 gives the full month name, two-digit day and year in the
     * default locale. Only text-message holders carry a divider here; other holder types are left
     * unchanged.
     */
    private void showDayDivider(long messageTimeMillis, RecyclerView.ViewHolder holder) {
        int diffDays = dayDifference(messageTimeMillis, -1);

        String dateToShow;
        if (diffDays == 0){
            dateToShow = "Today";
        } else if (diffDays == 1) {
            dateToShow = "Yesterday";
        } else {
            Date date = new Date(messageTimeMillis);
            SimpleDateFormat format = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());
            dateToShow = format.format(date);
        }
        if (holder instanceof ItemMessageFriendHolder){
            ItemMessageFriendHolder friendMessageHolder = (ItemMessageFriendHolder) holder;
            friendMessageHolder.dateRel.setVisibility(View.VISIBLE);
            friendMessageHolder.date.setText(dateToShow);
        } else if (holder instanceof ItemMessageUserHolder) {
            ItemMessageUserHolder userMessageHolder = (ItemMessageUserHolder) holder;
            userMessageHolder.dateRel.setVisibility(View.VISIBLE);
            userMessageHolder.date.setText(dateToShow);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Ownership is decided first, then kind, so the same "type" value produces either the user
        // or the friend variant.
        if (list.get(position).getString("userid").equalsIgnoreCase(userId)) {
            if (list.get(position).get("type").equals("2")) {
                return VIEW_TYPE_USER_IMAGE;
            } else if (list.get(position).get("type").equals("3")){
                return VIEW_TYPE_USER_FILE;
            }
            else if (list.get(position).get("type").equals("4")){
                return VIEW_TYPE_USER_SHARE;
            }
            else {
                return VIEW_TYPE_USER_MESSAGE;
            }
        } else {
            if (list.get(position).get("type").equals("2")) {
                return VIEW_TYPE_FRIEND_IMAGE;
            } else if (list.get(position).get("type").equals("3")){
                return VIEW_TYPE_FRIEND_FILE;
            }
            else if (list.get(position).get("type").equals("4")) {
                return VIEW_TYPE_FRIEND_SHARE;

            }
            else {
                return VIEW_TYPE_FRIEND_MESSAGE;
            }
        }
    }


    /**
     * Formats in the default time zone and locale with a zero-padded 12-hour clock. Fourteen past
     * nine in the evening renders as "09:14 PM" in an English locale. A new SimpleDateFormat is
     * created per call because that class is not thread-safe to share.
     */
    private String getTime(long timestamp){
        Date date = new Date(timestamp);
        SimpleDateFormat format = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        return format.format(date);
    }

    /**
     * Returns only 0, 1 or 2, where 2 means "neither today nor yesterday". It compares calendar
     * fields in the default time zone rather than subtracting milliseconds. A message from the
     * last day of one month, checked on the first day of the next, gives 2 because the months
     * differ. A message dated later in the month than the reference day also gives 2.
     */
    private int dayDifference(long messageTimeMillis, long serverTimeMillis) {
        Calendar calendar = Calendar.getInstance();
        // -1 acts as a marker for "use the current device time" instead of a supplied server time.
        if (serverTimeMillis == -1) {
            calendar.setTime(new Date());
        }
        else {
            calendar.setTimeInMillis(serverTimeMillis);
        }
        // The reference day, month and year are read before the same Calendar is moved to the
        // message time, because setTimeInMillis overwrites them.
        int serverDay = calendar.get(Calendar.DAY_OF_MONTH);
        int serverMonth = calendar.get(Calendar.MONTH);
        int serverYear = calendar.get(Calendar.YEAR);

        calendar.setTimeInMillis(messageTimeMillis);
        int userDay = calendar.get(Calendar.DAY_OF_MONTH);
        int userMonth = calendar.get(Calendar.MONTH);
        int userYear = calendar.get(Calendar.YEAR);
        if (serverYear == userYear && userMonth == serverMonth) {
            if (userDay == serverDay) {
                return 0;
            } else if (serverDay - userDay == 1){
                return 1;
            }
            else{
                return 2;
            }
        } else {
            return 2;
        }
    }

    @Override
    public int getItemCount() {
        // Row count is simply the list size, so an empty list shows no rows.
        return list.size();
    }


    /**
     * Holder for the user's image rows. Each view is looked up once per inflated row, and each id
     * must exist in rc_item_image_user or the field stays null. time shows getTime output; date
     * and dateRel belong to the day divider.
     */
    class ItemPictureUserHolder extends RecyclerView.ViewHolder {
        private TextView time, date;
        private ImageView image;
        private View dateRel;

        public ItemPictureUserHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.time);
            image = itemView.findViewById(R.id.image);
            date = itemView.findViewById(R.id.dateText);
            dateRel = itemView.findViewById(R.id.dateRel);
        }
    }

    /**
     * Holder for the friend's image rows, inflated from rc_item_image_friend. senderName is looked
     * up here, but the image branch of onBindViewHolder sets only the picture and time.
     */
    class ItemPictureFriendHolder extends RecyclerView.ViewHolder {
        private TextView time;
        private TextView senderName, date;
        ImageView image;
        private  View dateRel;

        public ItemPictureFriendHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            senderName = itemView.findViewById(R.id.sender_name);
            time = itemView.findViewById(R.id.time);
            date = itemView.findViewById(R.id.dateText);
            dateRel = itemView.findViewById(R.id.dateRel);
        }
    }

    /**
     * Holder for the friend's text rows. showDayDivider writes into date and makes dateRel visible
     * when it is called with this holder.
     */
    class ItemMessageFriendHolder extends RecyclerView.ViewHolder {
        private TextView txtContent, senderName, date, time;
        private View dateRel;
        public ItemMessageFriendHolder(View itemView) {
            super(itemView);
            txtContent = itemView.findViewById(R.id.textContentFriend);
            senderName = itemView.findViewById(R.id.sender_name);
            time = itemView.findViewById(R.id.time);
            date = itemView.findViewById(R.id.dateText);
            dateRel = itemView.findViewById(R.id.dateRel);
        }
    }

    /**
     * Holder for the user's text rows. It has the same divider views as the friend variant but no
     * sender name.
     */
    class ItemMessageUserHolder extends RecyclerView.ViewHolder {
        private TextView txtContent, time, date;
        private View dateRel;

        public ItemMessageUserHolder(View itemView) {
            super(itemView);
            txtContent = itemView.findViewById(R.id.textContentUser);
            time = itemView.findViewById(R.id.time);
            date = itemView.findViewById(R.id.dateText);
            dateRel = itemView.findViewById(R.id.dateRel);
        }
    }

    /**
     * Holder for the friend's file rows. filename receives the "name" entry of "filedetails" and
     * senderName the document's "fullname".
     */
    class ItemFileFriendHolder extends RecyclerView.ViewHolder {
        private TextView senderName, filename, time, date;
        private View dateRel;
        public ItemFileFriendHolder(View itemView) {
            super(itemView);
            filename = itemView.findViewById(R.id.filename);
            senderName = itemView.findViewById(R.id.sender_name);
            time = itemView.findViewById(R.id.time);
            date = itemView.findViewById(R.id.dateText);
            dateRel = itemView.findViewById(R.id.dateRel);
        }
    }

    /**
     * Holder for the user's file rows. Only filename and time are bound.
     */
    class ItemFileUserHolder extends RecyclerView.ViewHolder {
        private TextView filename, time, date;
        private View dateRel;

        public ItemFileUserHolder(View itemView) {
            super(itemView);
            filename = itemView.findViewById(R.id.filename);
            time = itemView.findViewById(R.id.time);
            date = itemView.findViewById(R.id.dateText);
            dateRel = itemView.findViewById(R.id.dateRel);
        }
    }

    /**
     * Builds the share timestamp. Same day gives "Today, " plus the time, for example "Today, 9:05
     * pm". The previous day within the same month gives "Yesterday, " plus the time. Anything else
     * uses the full month name, two-digit day, " , " and the time. The "h:mm aa" pattern has no
     * leading zero on the hour. The replace calls lowercase only the literal "AM" and "PM"
     * markers, so locales with other markers are left unchanged.
     */
    private String getFormattedDate(long smsTimeInMilis) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);

        Calendar now = Calendar.getInstance();

        final String timeFormatString = "h:mm aa";
        final String TODAY = "Today, ";
        final String YESTERDAY = "Yesterday, ";

        DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
        String res[] = {"am", "pm"};
        dfs.setAmPmStrings(res);

        // day-of-month comparisons only make sense within the same month
        boolean sameMonth = now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)
                && now.get(Calendar.MONTH) == smsTime.get(Calendar.MONTH);

        if (sameMonth && now.get(Calendar.DATE) == smsTime.get(Calendar.DATE) ) {
            return TODAY + DateFormat.format(timeFormatString, smsTime).toString().replace("AM", "am").replace("PM", "pm");
        } else if (sameMonth && now.get(Calendar.DATE) - smsTime.get(Calendar.DATE) == 1) {
            return YESTERDAY + DateFormat.format(timeFormatString, smsTime).toString().replace("AM", "am").replace("PM", "pm");
        } else {
            return DateFormat.format("MMMM dd , "+timeFormatString, smsTime).toString().replace("AM", "am").replace("PM", "pm");
        }
    }

    /**
     * Fills the image preview of a user share row. With one image, the single card shows it while
     * a spinning placeholder is displayed until the load finishes. With several, the second card
     * shows the first image and a "+ N more" label; for example, three images give "+ 2 more". An
     * empty list or a missing field hides both cards and the rl1 container.
     */
    private void showuploadedimages(DocumentSnapshot documentSnapshot, ViewHolder holder) {
        if (documentSnapshot.contains("uploadedImages")) {
            CircularProgressDrawable circularProgressDrawable = null;
            ArrayList mediatypes = (ArrayList) documentSnapshot.get("mediatypes");
            List uploadedImages = (List) documentSnapshot.get("uploadedImages");


            //for circularprogressbars
            circularProgressDrawable = new CircularProgressDrawable(context);
            circularProgressDrawable.setStrokeWidth(5f);
            circularProgressDrawable.setCenterRadius(30f);
            circularProgressDrawable.start();


            // The field must hold a non-null list at this point, because isEmpty is called on it
            // directly.
            if (!(uploadedImages.isEmpty())) {
                if (uploadedImages != null && uploadedImages.size() > 0) {
                    if (uploadedImages.size() == 1) {

                        holder.card.setVisibility(View.VISIBLE);
                        holder.image.setVisibility(View.VISIBLE);
                        if (context != null) {
                            Glide.with(context).load((String) uploadedImages.get(0)).placeholder(circularProgressDrawable).into(holder.image);
                        }
                        // The single-image case hides the link header and the multi-image
                        // container so they do not show alongside the single card.
                        holder.linkheader.setVisibility(View.GONE);
                        holder.rl1.setVisibility(View.GONE);
                    } else {
                        holder.more.setVisibility(View.VISIBLE);
                        // One image is shown, so the count of hidden images is the size minus one.
                        int more = uploadedImages.size() - 1;
                        holder.more.setText("+ " + more + " more");
                        holder.card1.setVisibility(View.VISIBLE);
                        Glide.with(context).load((String) uploadedImages.get(0)).into(holder.image1);

                        // The multi-image layout shows rl1 and hides the single card, the reverse
                        // of the one-image branch.
                        holder.rl1.setVisibility(View.VISIBLE);
                        holder.card.setVisibility(View.GONE);
                    }
                } else {
                    holder.rl1.setVisibility(View.GONE);
                }

            } else {
                holder.card.setVisibility(View.GONE);
                holder.card1.setVisibility(View.GONE);
                holder.rl1.setVisibility(View.GONE);
            }

        } else {
            holder.rl1.setVisibility(View.GONE);
            holder.card.setVisibility(View.GONE);
            holder.card1.setVisibility(View.GONE);
        }

    }

    /**
     * Same preview logic applied to FriendViewHolder fields. The two holder classes share no
     * common type with these fields, so each has its own overload.
     */
    private void showuploadedimages(DocumentSnapshot documentSnapshot, FriendViewHolder holder) {
        if (documentSnapshot.contains("uploadedImages")) {
            CircularProgressDrawable circularProgressDrawable = null;
            ArrayList mediatypes = (ArrayList) documentSnapshot.get("mediatypes");
            List uploadedImages = (List) documentSnapshot.get("uploadedImages");


            //for circularprogressbars
            circularProgressDrawable = new CircularProgressDrawable(context);
            circularProgressDrawable.setStrokeWidth(5f);
            circularProgressDrawable.setCenterRadius(30f);
            circularProgressDrawable.start();
            if (!(uploadedImages.isEmpty())) {
                if (uploadedImages != null && uploadedImages.size() > 0) {
                    if (uploadedImages.size() == 1) {

                        holder.card.setVisibility(View.VISIBLE);
                        holder.image.setVisibility(View.VISIBLE);
                        if (context != null) {
                            Glide.with(context).load((String) uploadedImages.get(0)).placeholder(circularProgressDrawable).into(holder.image);
                        }
                        holder.linkheader.setVisibility(View.GONE);
                        holder.rl1.setVisibility(View.GONE);
                    } else {
                        holder.more.setVisibility(View.VISIBLE);
                        int more = uploadedImages.size() - 1;
                        // Example: five images produce the label "+ 4 more" beside the first
                        // image.
                        holder.more.setText("+ " + more + " more");
                        holder.card1.setVisibility(View.VISIBLE);
                        Glide.with(context).load((String) uploadedImages.get(0)).into(holder.image1);

                        holder.rl1.setVisibility(View.VISIBLE);
                        holder.card.setVisibility(View.GONE);
                    }
                } else {
                    holder.rl1.setVisibility(View.GONE);
                }

            } else {
                holder.card.setVisibility(View.GONE);
                holder.card1.setVisibility(View.GONE);
                holder.rl1.setVisibility(View.GONE);
            }

        } else {
            holder.rl1.setVisibility(View.GONE);
            holder.card.setVisibility(View.GONE);
            holder.card1.setVisibility(View.GONE);
        }

    }

    /**
     * Holder for the user's share rows, inflated from rc_item_share_user. The share binding in
     * this adapter reads textView, ll, timeText, post_user_name, elapsedtime, card, image, card1,
     * image1, rl1, more and linkheader. Every id looked up here must exist in that layout or its
     * field stays null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView share, whatsappshare, follow, userProfile, like, comments, feedmenu;
        CircleProgressBar elapsedtime;
        RecyclerView uploadedimagerecycler;
        CardView card, card1, pollrl3, pollrl4;
        ImageView image, image1;
        TextView textView, timeText, post_user_name,linkheader;
        TextView likescount, commentscount,option1,option2,option3,option4,percent1,percent2,percent3,percent4;
        private boolean isLikedClicked = false;
        TextView likeText, commentText, more;
        RelativeLayout rl1,pollcard;
        LinearLayout ll;

        public ViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.topic_name);
            like = view.findViewById(R.id.like);
            follow = view.findViewById(R.id.follow);
            share = view.findViewById(R.id.share);
            timeText = view.findViewById(R.id.topic_time);
            commentscount = view.findViewById(R.id.commentscount);
            post_user_name = view.findViewById(R.id.post_user_name);
            likescount = view.findViewById(R.id.likescount);
            userProfile = view.findViewById(R.id.post_user_profile_photo);
            feedmenu = view.findViewById(R.id.feedmenu);
            more = view.findViewById(R.id.more);
            // Custom progress view whose visibility onBindViewHolder sets from the document's
            // "boardtype".
            elapsedtime = view.findViewById(R.id.elapsedtime);
            //share usingwhatsapp
            whatsappshare = view.findViewById(R.id.whatsappshare);

            image = view.findViewById(R.id.image);
            linkheader=view.findViewById(R.id.linkheader);
            card = view.findViewById(R.id.card);

            //for two images
            rl1 = view.findViewById(R.id.rl1);
            pollrl3 = view.findViewById(R.id.pollrl3);
            pollrl4 = view.findViewById(R.id.pollrl4);
            card1 = view.findViewById(R.id.card1);
            image1 = view.findViewById(R.id.image1);


            //for poll ui
            pollcard = view.findViewById(R.id.pollcard);
            option1 = view.findViewById(R.id.option1);
            option2 = view.findViewById(R.id.option2);
            comments=view.findViewById(R.id.comments);
            option3 = view.findViewById(R.id.option3);
            option4 = view.findViewById(R.id.option4);
            percent4=view.findViewById(R.id.percent4);
            // ll wraps the title text and is hidden when the title is an empty string.
            ll = view.findViewById(R.id.ll);
            percent3=view.findViewById(R.id.percent3);
            percent2=view.findViewById(R.id.percent2);
            percent1=view.findViewById(R.id.percent1);

            uploadedimagerecycler=view.findViewById(R.id.uploadedimagerecycler);

        }

    }


    /**
     * Holder for the friend's share rows, inflated from rc_item_share_friend. It performs the same
     * id lookups as ViewHolder, so both share layouts must define the same ids for the two
     * showuploadedimages overloads to behave the same.
     */
    public class FriendViewHolder extends RecyclerView.ViewHolder {

        ImageView share, whatsappshare, follow, userProfile, like, comments, feedmenu;
        CircleProgressBar elapsedtime;
        RecyclerView uploadedimagerecycler;
        CardView card, card1, pollrl3, pollrl4;
        ImageView image, image1;
        TextView textView, timeText, post_user_name, linkheader;
        TextView likescount, commentscount, option1, option2, option3, option4, percent1, percent2, percent3, percent4;
        private boolean isLikedClicked = false;
        TextView likeText, commentText, more;
        RelativeLayout rl1, pollcard;
        LinearLayout ll;

        public FriendViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.topic_name);
            like = view.findViewById(R.id.like);
            follow = view.findViewById(R.id.follow);
            share = view.findViewById(R.id.share);
            timeText = view.findViewById(R.id.topic_time);
            commentscount = view.findViewById(R.id.commentscount);
            post_user_name = view.findViewById(R.id.post_user_name);
            likescount = view.findViewById(R.id.likescount);
            userProfile = view.findViewById(R.id.post_user_profile_photo);
            feedmenu = view.findViewById(R.id.feedmenu);
            more = view.findViewById(R.id.more);
            // Shown or hidden from the document's "boardtype" exactly as on the user side.
            elapsedtime = view.findViewById(R.id.elapsedtime);
            //share usingwhatsapp
            whatsappshare = view.findViewById(R.id.whatsappshare);

            image = view.findViewById(R.id.image);
            linkheader = view.findViewById(R.id.linkheader);
            card = view.findViewById(R.id.card);

            //for two images
            rl1 = view.findViewById(R.id.rl1);
            pollrl3 = view.findViewById(R.id.pollrl3);
            pollrl4 = view.findViewById(R.id.pollrl4);
            card1 = view.findViewById(R.id.card1);
            image1 = view.findViewById(R.id.image1);


            //for poll ui
            pollcard = view.findViewById(R.id.pollcard);
            option1 = view.findViewById(R.id.option1);
            option2 = view.findViewById(R.id.option2);
            comments = view.findViewById(R.id.comments);
            option3 = view.findViewById(R.id.option3);
            option4 = view.findViewById(R.id.option4);
            percent4 = view.findViewById(R.id.percent4);
            // Container of the title; hidden by onBindViewHolder when "title" is an empty string.
            ll = view.findViewById(R.id.ll);
            percent3 = view.findViewById(R.id.percent3);
            percent2 = view.findViewById(R.id.percent2);
            percent1 = view.findViewById(R.id.percent1);

            uploadedimagerecycler = view.findViewById(R.id.uploadedimagerecycler);

        }

    }




}
