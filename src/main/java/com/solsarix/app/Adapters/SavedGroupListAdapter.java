/*
 * Shows Firestore group documents in a RecyclerView whose first row is a "create group" tile, and
 * handles taps differently depending on the `from` mode string given at construction. Each group
 * row shows the group name, an image or coloured initial, a formatted time, and a last-message
 * preview fed by a live Firestore snapshot listener that the view holder keeps and swaps on every
 * rebind. In "dialog" mode a tap copies the stored post into the group's Discussion items as type
 * "4", closes the dialog and opens DiscussionActivity. In "membersActivity" mode it converts the
 * group's members to ContactModel objects, sends them over the application bus and finishes
 * AddMembersActivity; any other mode opens the group's chat.
 */
package com.solsarix.app.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.solsarix.app.Activities.AddMembersActivity;
import com.solsarix.app.Activities.DiscussionActivity;
import com.solsarix.app.Application;
import com.solsarix.app.Models.ContactModel;
import com.solsarix.app.Models.GroupModel;
import com.solsarix.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Two row types share one adapter: position 0 always gets VIEW_TYPE_ADD, and every other position
 * gets a group row bound from list at that same index.
 */
public class SavedGroupListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Group documents from Firestore. Index 0 sits under the add tile, so list.get(0) is never
     * bound as a group row, yet it still counts toward getItemCount.
     */
    List<DocumentSnapshot> list;
    /**
     * Mode that selects tap behaviour ("dialog", "membersActivity", "list" or anything else). It
     * is compared with equals, so it must not be null.
     */
    private final String from;
    /**
     * Post to reshare in "dialog" mode. Only the four-argument constructor sets it, so dialog mode
     * needs that constructor.
     */
    private DocumentSnapshot documentsnapshot;
    Context context;
    FirebaseFirestore db = FirebaseFirestore.getInstance();
    private final static int VIEW_TYPE_CELL = 0;
    private final static int VIEW_TYPE_ADD = 1;
    /**
     * Optional callback; it may stay null, and each caller checks for that before calling close().
     */
    DialogStatus dialogStatus;
    /**
     * The "login" preferences, which hold the current user's "userid" and "fullname" for reshared
     * items and for the empty-chat preview.
     */
    SharedPreferences prefs;

    public void setOnDismissListener(DialogStatus dialogStatus)
    {
        this.dialogStatus = dialogStatus;
    }

    public SavedGroupListAdapter(Context context, List<DocumentSnapshot> list, String from)
    {
        this.from = from;
        this.context = context;
        this.list = list;
        this.prefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    public SavedGroupListAdapter(Context context, List<DocumentSnapshot> list, String from, DocumentSnapshot documentsnapshot)
    {
        this.from = from;
        this.context = context;
        this.list = list;
        this.documentsnapshot = documentsnapshot;
        this.prefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // viewType comes from getItemViewType, so only position 0 inflates the add-group layout.
        if (viewType == VIEW_TYPE_CELL) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grouplistadapter, parent, false);

            return new GroupViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.addgrouplist, parent, false);

            return new AddGroupViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof GroupViewHolder) {

            GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
            // Concatenating with an empty string turns a missing group_name into the text "null"
            // instead of a null reference.
            String s = "" + list.get(position).getString("group_name");

            groupViewHolder.groupname.setText(s);
            // The timeInMills field must be present, and its string form must parse as a long
            // (epoch milliseconds) before it is formatted.
            groupViewHolder.edit.setText(getFormattedDate(Long.parseLong(list.get(position).get("timeInMills").toString())));
            // The upper-cased first character serves as a placeholder avatar when the group has no
            // image.
            groupViewHolder.group_name_text.setText(s.substring(0,1).toUpperCase());

            // With an image, the letter is hidden and Glide loads the URL into the circular view.
            if(list.get(position).contains("group_image"))
            {
                groupViewHolder.group_name_text.setVisibility(View.GONE);
                Glide.with(context).load(list.get(position).getString("group_image")).into(groupViewHolder.imageView);
            }
            else
            {
                groupViewHolder.group_name_text.setVisibility(View.VISIBLE);
                // Clearing the recycled ImageView stops a previous group's image from showing
                // under this group's letter.
                Glide.with(context).clear(groupViewHolder.imageView);
                // A fresh random pastel colour is picked on every bind, so the same group can
                // change colour as it scrolls back into view.
                groupViewHolder.group_name_text.setTextColor(groupViewHolder.generateRandomColor());
            }

            // Dialog mode hides the date/edit text, which also removes its edit click target.
            if (from.equals("dialog")) {
                groupViewHolder.edit.setVisibility(View.GONE);
            } else {
                groupViewHolder.edit.setVisibility(View.VISIBLE);

            }

            // A recycled holder still carries the listener of the group it showed before. Removing
            // it stops that old discussion from overwriting this row's preview.
            if (groupViewHolder.lastMessageListener != null)
                groupViewHolder.lastMessageListener.remove();
            // Sorting items by timestamp descending makes document 0 of each snapshot the newest
            // message.
            groupViewHolder.lastMessageListener = FirebaseFirestore.getInstance()
                    .collection("Discussion")
                    .document(list.get(position).getId())
                    .collection("items")
                    .orderBy("timestamp", Query.Direction.DESCENDING)
                    .addSnapshotListener(new EventListener<QuerySnapshot>() {
                        @Override
                        public void onEvent(@Nullable QuerySnapshot value,
                                            @Nullable FirebaseFirestoreException e) {

                            // value is null when the listener reports an error
                            if (value == null) {
                                return;
                            }

                            // Preview by the newest item's type: "1" shows its message text, "2"
                            // shows "Image", and anything else, including the type "4" reshares
                            // written below, shows "Reshared Post".
                            if(!value.getDocuments().isEmpty())
                            {
                                if(value.getDocuments().get(0).getString("type").equals("1"))
                                {
                                    groupViewHolder.last_message.setText(value.getDocuments().get(0).getString("message"));
                                }
                                else if(value.getDocuments().get(0).getString("type").equals("2"))
                                {
                                    groupViewHolder.last_message.setText("Image");
                                }
                                else {
                                    groupViewHolder.last_message.setText("Reshared Post");
                                }
                            }
                            else
                            {
                                // With no items yet, the preview compares the group's creator
                                // userId with the logged-in user. A match gives "You created group
                                // <name>"; otherwise it shows "<userName> added you".
                                if(prefs.getString("userid", "").equals(list.get(position).getString("userId")))
                                    groupViewHolder.last_message.setText("You created group "+ list.get(position).getString("group_name"));
                                else
                                    groupViewHolder.last_message.setText(list.get(position).getString("userName") + " added you");
                            }

                        }
                    });

            // Opens AddMembersActivity in edit mode with the group id and the raw members list of
            // maps as the "contacts" extra.
            groupViewHolder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ArrayList<HashMap<String, Object>> contacts = new ArrayList<>();
                    // `position` is the value captured when this row was bound, not one re-read at
                    // click time.
                    contacts = (ArrayList<HashMap<String, Object>>) list.get(position).get("members");
                    Intent intent = new Intent(context, AddMembersActivity.class);
                    intent.putExtra("type", "edit");
                    intent.putExtra("id", list.get(position).getId());
                    intent.putExtra("contacts", contacts);
                    context.startActivity(intent);

                }
            });

            groupViewHolder.linear_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (from.equals("dialog")) {

                        // Reshare the given post into the chosen group
                        HashMap<String, Object> map = new HashMap<>();
                        // Every field of the shared post is copied, then author, time and type are
                        // overwritten, so the new item is credited to the current user at the
                        // current time.
                        for (Map.Entry<String, Object> entry : documentsnapshot.getData().entrySet()) {
                            map.put(entry.getKey(), entry.getValue());
                        }
                        map.put("userid", prefs.getString("userid", ""));
                        map.put("fullname", prefs.getString("fullname", ""));
                        map.put("timestamp", System.currentTimeMillis());
                        map.put("type", "4");

                        // add() runs without a completion listener, so the chat opens without
                        // waiting for the write to finish.
                        FirebaseFirestore.getInstance().collection("Discussion").document(list.get(position).getId()).collection("items")
                                .add(map);

                        Intent intent = new Intent(context, DiscussionActivity.class);
                        intent.putExtra("id", list.get(position).getId());
                        intent.putExtra("name", list.get(position).getString("group_name"));
                        // The dialog is closed before the chat activity starts.
                        if (dialogStatus != null)
                            dialogStatus.close();
                        intent.putExtra("from", "SavedGroupListAdapter");
                        context.startActivity(intent);

                    } else if (from.equals("membersActivity")) {

                        ArrayList<ContactModel> arraylist = new ArrayList<>();
                        ArrayList<HashMap<String, Object>> contacts = (ArrayList<HashMap<String, Object>>) list.get(position).get("members");

                        // Each member map goes through a Gson JSON tree into ContactModel. Keys
                        // therefore have to match ContactModel's field names for values to carry
                        // over.
                        for (HashMap<String, Object> map : contacts) {

                            Gson gson = new Gson();
                            JsonElement jsonElement = gson.toJsonTree(map);
                            ContactModel contactModel = gson.fromJson(jsonElement, ContactModel.class);
                            arraylist.add(contactModel);

                        }

                        // The context is cast to AddMembersActivity here, so this mode requires
                        // the adapter to be hosted by that activity.
                        if (!from.equals("list")) {
                            ((Application) context.getApplicationContext()).bus().send(arraylist);
                            ((AddMembersActivity) context).finish();
                        }

                    } else {
                        // Default mode opens the group chat. getString returns null for an absent
                        // field such as group_image, and that null is passed on as the extra.
                        Intent intent = new Intent(context, DiscussionActivity.class);
                        intent.putExtra("id", list.get(position).getId());
                        intent.putExtra("name", list.get(position).getString("group_name"));
                        intent.putExtra("userid", list.get(position).getString("userId"));
                        intent.putExtra("username", list.get(position).getString("userName"));
                        intent.putExtra("group_image", list.get(position).getString("group_image"));
                        // The group's chat starts the group's discussions (DiscussionDialog).
                        intent.putExtra("groupinfo", new GroupModel(list.get(position)));
                        context.startActivity(intent);

                    }

                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // The count includes the add tile at position 0.
        return list.size();
    }

    /**
     * Holds one group row's views plus its live last-message listener and its own random
     * generator.
     */
    class GroupViewHolder extends RecyclerView.ViewHolder {

        TextView groupname, edit, last_message;
        LinearLayout linear_main;
        CircleImageView imageView;
        TextView group_name_text;
        /**
         * Seeded with the time the holder is created, so each holder draws its own sequence of
         * colours.
         */
        final Random mRandom = new Random(System.currentTimeMillis());
        /**
         * Registration for the listener of the group currently bound; onBindViewHolder removes and
         * replaces it.
         */
        ListenerRegistration lastMessageListener;

        public GroupViewHolder(@NonNull View itemView) {
            super(itemView);

            groupname = itemView.findViewById(R.id.groupname);
            last_message = itemView.findViewById(R.id.last_message);
            edit = itemView.findViewById(R.id.edit);
            linear_main = itemView.findViewById(R.id.linear_main);
            imageView = itemView.findViewById(R.id.group_pic);
            group_name_text= itemView.findViewById(R.id.group_name_text);

            // A second listener, on the whole item view, repeats the dialog and members handling.
            // It reads the holder's current adapter position rather than a captured one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION means the holder is no longer tied to an item (for example
                    // during removal), so the tap is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;

                    if (from.equals("dialog")) {

                        HashMap<String, Object> map = new HashMap<>();
                        for (Map.Entry<String, Object> entry : documentsnapshot.getData().entrySet()) {
                            map.put(entry.getKey(), entry.getValue());
                        }
                        map.put("userid", prefs.getString("userid", ""));
                        map.put("fullname", prefs.getString("fullname", ""));
                        map.put("timestamp", System.currentTimeMillis());
                        map.put("type", "4");

                        FirebaseFirestore.getInstance().collection("Discussion").document(list.get(getAdapterPosition()).getId()).collection("items")
                                .add(map);

                        Intent intent = new Intent(context, DiscussionActivity.class);
                        intent.putExtra("id", list.get(getAdapterPosition()).getId());
                        intent.putExtra("name", list.get(getAdapterPosition()).getString("group_name"));
                        if (dialogStatus != null)
                            dialogStatus.close();
                        // Unlike the row listener, this path starts DiscussionActivity without the
                        // "from" extra.
                        context.startActivity(intent);

                    } else {

                        // Every non-dialog mode lands here, including "list". In "list" mode the
                        // contacts are converted but never sent, and nothing is finished.
                        ArrayList<ContactModel> arraylist = new ArrayList<>();
                        ArrayList<HashMap<String, Object>> contacts = (ArrayList<HashMap<String, Object>>) list.get(getAdapterPosition()).get("members");

                        for (HashMap<String, Object> map : contacts) {

                            Gson gson = new Gson();
                            JsonElement jsonElement = gson.toJsonTree(map);
                            ContactModel contactModel = gson.fromJson(jsonElement, ContactModel.class);
                            arraylist.add(contactModel);

                        }

                        if (!from.equals("list")) {
                            ((Application) context.getApplicationContext()).bus().send(arraylist);
                            ((AddMembersActivity) context).finish();
                        }

                    }

                }
            });
        }

        // method to generate a random pastel color by mixing with white:
        public int generateRandomColor() {
            // White, so each channel starts at 255.
            int mix = Color.WHITE;

            // mix the color
            int red = Color.red(mix);
            int green = Color.green(mix);
            int blue = Color.blue(mix);

            // Averaging 255 with a random value from 0 to 255 keeps each channel between 127 and
            // 255. For example, a draw of 100 gives (255 + 100) / 2 = 177, a light tone.
            red = (red + mRandom.nextInt(256)) / 2;
            green = (green + mRandom.nextInt(256)) / 2;
            blue = (blue + mRandom.nextInt(256)) / 2;

            return Color.rgb(red, green, blue);
        }
    }

    /**
     * Formats epoch milliseconds relative to the device's current date and time zone.
     */
    private String getFormattedDate(long tempTime) {

        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(tempTime);

        Calendar now = Calendar.getInstance();

        DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(Locale.getDefault());
        String[] strings = {"am", "pm"};
        dateFormatSymbols.setAmPmStrings(strings);

        String result = "";

        // Whole calendar days are compared. For example, a time on the previous calendar day gives
        // "Yesterday, ...", even across a month or year boundary.
        Calendar yesterday = (Calendar) now.clone();
        // A calendar date matches only when both YEAR and DAY_OF_YEAR agree, so a date from the
        // same day in another year is not "Today".
        yesterday.add(Calendar.DATE, -1);
        if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            // For example, 15:05 on the current day becomes "Today, 3:05 PM", which the
            // replacements below turn into "Today, 3:05 pm".
            result = "Today, " + DateFormat.format("h:mm aa", smsTime).toString();

        } else if (yesterday.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            result = "Yesterday, " + DateFormat.format("h:mm aa", smsTime).toString();

        } else {
            // Older times show the full month name, for example "March 04 , 3:05 PM" before
            // lower-casing.
            result = DateFormat.format("MMMM dd , h:mm aa", smsTime).toString();

        }

        // Lower-cases the marker wherever the locale's format outputs "AM" or "PM".
        if (result.contains("AM")) {
            result = result.replace("AM", "am");
        }

        if (result.contains("PM")) {
            result = result.replace("PM", "pm");
        }

        return result;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the add tile; all later positions are group cells.
        return (position == 0)
                ? VIEW_TYPE_ADD
                : VIEW_TYPE_CELL;
    }

    /**
     * The "create group" tile at position 0. Tapping it opens AddMembersActivity in create mode.
     */
    class AddGroupViewHolder extends RecyclerView.ViewHolder {

        public AddGroupViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Outside "list" mode, the new screen gets from="list", so the adapter it
                    // shows runs in list mode. In both branches the current screen is finished
                    // when it is an AddMembersActivity.
                    if (!from.equals("list")) {
                        context.startActivity(new Intent(context, AddMembersActivity.class)
                                .putExtra("creategroup", true).putExtra("from", "list"));
                        if (context instanceof AddMembersActivity) {
                            ((AddMembersActivity) context).finish();
                        }

                    } else {
                        context.startActivity(new Intent(context, AddMembersActivity.class)
                                .putExtra("creategroup", true));
                        if (context instanceof AddMembersActivity) {
                            ((AddMembersActivity) context).finish();
                        }

                    }

                }
            });
        }
    }

    /**
     * Implemented by the host dialog, so the adapter can dismiss it before navigating to a chat.
     */
    interface DialogStatus {
        void close();
    }

}
