/*
 * Lists template items as rows showing name, privacy, a last-change label and a user count, and
 * opens one of two screens when a row is tapped. The constructor takes the caller's list, reads
 * the login preferences and starts a Firestore listener on the signed-in user's boards.
 * update_list later swaps the rows in place, and stop_listening ends the listener. A tap checks
 * whether the signed-in user is already among the item's users: if not, it opens the drawing
 * screen with the item, otherwise the single-set view. The board listener keeps its filtered
 * snapshot in boards, separate from the rows shown.
 */
package com.solsarix.app.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Activities.Single_SetView;
import com.solsarix.app.Drawing.Main.HandleDrawingActivity;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class My_Spaces_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    SharedPreferences prefs;
    String groupid;

    List<TemplateModel> list = new ArrayList<>();
    FirebaseFirestore db;
    /**
     * Overwritten with the tapped item's id before each use.
     */
    String questionSetId = "abc";
    FirebaseAuth mAuth;
    List<String> users = new ArrayList<>();

    /**
     * The given list is kept by reference, and the board listener starts here for the signed-in
     * user's id. The owning screen stops it with stop_listening when it is destroyed.
     */
    public My_Spaces_Adapter(Context context, List<TemplateModel> list, Boolean isFirstTime) {
        this.mContext = context;
        this.list = list;
        this.prefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        db = FirebaseFirestore.getInstance();
        mAuth = FirebaseAuth.getInstance();
        this.isFirstTime = isFirstTime;
        Fetch_Data_For_Users(mAuth.getUid());
    }

    /**
     * Rebuilds the held list in place, which is the caller's object, then redraws every row. Pass
     * a different list than the one held: clear runs before addAll, so the same object would come
     * out empty.
     */
    public void update_list(List<TemplateModel> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Passed to the drawing screen as the FirstTime extra.
     */
    boolean isFirstTime = false;

    public void from_group(String grid) {
        this.groupid = grid;
    }

    public void stop_listening() {
        // Detaches the Firestore board listener set up in the constructor, after which boards no
        // longer updates.
        boardsRegistration.remove();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a row's views are only reused for the same
        // position; onCreateViewHolder ignores the type and inflates the same layout.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, so they follow the slot, not the item in it.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.my_space_adapter_single_row, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Wraps the item view again rather than casting holder, so the five views are looked up on
        // each bind.
        final SimpleViewHolder myHolder = new SimpleViewHolder(holder.itemView);
        final TemplateModel templateModel = list.get(position);
        if (templateModel.getName() != null) {

            // Names over 60 characters are cut to 58 plus the dots: a 61-character name shows its
            // first 58 characters then " .....", while names of 59 or 60 show whole.
            if (templateModel.getName().length() > 60) {
                myHolder.topic_text.setText(templateModel.getName().substring(0, 58) + " .....");
            } else {
                myHolder.topic_text.setText(templateModel.getName());
            }

        }
        // Challenge 0 reads Private and 1 Public; any other value leaves the text as the layout or
        // an earlier bind left it.
        if (templateModel.getChallenge() == 0) {
            myHolder.privacy_text.setText("Private");

        }
        if (templateModel.getChallenge() == 1) {
            myHolder.privacy_text.setText("Public");

        }


        Calendar calendar = Calendar.getInstance();
        // Both timestamps use this pattern, so the first 10 characters are the day part dd-MM-yyyy
        // and characters 3 to 10 are month and year.
        SimpleDateFormat mdformat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
        // getLastmodified is read as milliseconds since the epoch and shown in the device's time
        // zone.
        String strDate = mdformat.format(new Date(templateModel.getLastmodified()));

        Date currentDate = Calendar.getInstance().getTime();
        String serverdate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault()).format(currentDate);
        // Now minus one calendar day, used for the month-boundary case below.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        String yesterdayDate = mdformat.format(yesterday.getTime());

        // Same calendar day: show the time only
        if (strDate.substring(0, 10).equals(serverdate.substring(0, 10))) {
            SimpleDateFormat dateformat = new SimpleDateFormat("HH:mm");
            String time = dateformat.format(new Date(templateModel.getLastmodified()));
            myHolder.modified_time_text.setText(time);

        } else {
            // If the month and year match and today's day is one more than the
            // modified day, the label is "Yesterday". For example, 14-03 then 15-03.
            if (strDate.substring(3, 10).equals(serverdate.substring(3, 10)) && Integer.parseInt(serverdate.substring(0, 2)) == Integer.parseInt(strDate.substring(0, 2)) + 1) {

                Log.d("timee", Integer.parseInt(serverdate.substring(0, 2)) - Integer.parseInt(strDate.substring(0, 2)) + " ");
                myHolder.modified_time_text.setText("Yesterday");
            } else {
                // The calendar day before today also shows "Yesterday", for example modified on the
                // last day of a month with today the 1st of the next.
                if (strDate.substring(0, 10).equals(yesterdayDate.substring(0, 10))) {
                    myHolder.modified_time_text.setText("Yesterday");

                } else {
                    // Older entries show the day and a month label: modified on day 05 of month 08
                    // shows 05 Aug. The year is dropped, so the same day in another year reads the
                    // same.
                    Calendar newcalendar = Calendar.getInstance();
                    SimpleDateFormat day_mdformat = new SimpleDateFormat("dd/MM/yyyy");
                    String daytime = day_mdformat.format(new Date(templateModel.getLastmodified()));
                    myHolder.modified_time_text.setText(daytime.substring(0, 2) + " " + getMonth(Integer.parseInt(daytime.substring(3, 5))));
                }
            }
        }

        // Both branches show the size of the users list, 0 when empty; getUsers must not return
        // null.
        if (templateModel.getUsers().isEmpty()) {
            myHolder.users_text.setText(String.valueOf(templateModel.getUsers().size()));

        } else {

            myHolder.users_text.setText(String.valueOf(templateModel.getUsers().size()));

        }

        if (templateModel != null) {
            myHolder.parent_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Not yet among the users opens the drawing screen; already among them opens
                    // the set's view.
                    if (!checkIsDone(templateModel.getId(), templateModel.getUsers())) {
                        final Intent intent = new Intent(mContext, HandleDrawingActivity.class);
                        // Sets the subtype on the model held in the list before it is sent, so the
                        // change stays on that row's item: d01 without options, p1 with options.
                        if (templateModel.getOptions().isEmpty()) {
                            templateModel.setSubtype("d01");
                        } else {
                            templateModel.setSubtype("p1");
                        }
                        intent.putExtra("questionset", templateModel);
                        intent.putExtra("questionSetId", templateModel.getId());
                        intent.putExtra("words", true);
                        intent.putExtra("custum_draw", true);
                        intent.putExtra("challenge", true);
                        intent.putExtra("FirstTime", isFirstTime);
                        // Needed because mContext may not be an activity, and starting an activity
                        // from another context requires a new task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } else {


                        questionSetId = templateModel.getId();
                        Intent questionactivity = new Intent(mContext, Single_SetView.class);
                        questionactivity.putExtra("SetId", questionSetId);
                        questionactivity.putExtra("u_id", templateModel.getUserid());
                        questionactivity.putExtra("From_notification", false);

                        mContext.startActivity(questionactivity);
                    }

                }


            });
            // A view keeps one click listener, so this one replaces the listener set above and is
            // the one that runs. It sends the id under questionsetId, while the replaced one used
            // questionSetId.
            myHolder.parent_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!checkIsDone(templateModel.getId(), templateModel.getUsers())) {


                        String Que_id = templateModel.getId();
                        final Intent intent = new Intent(mContext, HandleDrawingActivity.class);
                        if (templateModel.getOptions().isEmpty()) {
                            templateModel.setSubtype("d01");
                        } else {
                            templateModel.setSubtype("p1");
                        }
                        intent.putExtra("questionset", templateModel);
                        intent.putExtra("questionsetId", templateModel.getId());
                        intent.putExtra("words", true);
                        intent.putExtra("custum_draw", true);
                        intent.putExtra("challenge", true);
                        intent.putExtra("FirstTime", isFirstTime);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } else {


                        questionSetId = templateModel.getId();
                        Intent questionactivity = new Intent(mContext, Single_SetView.class);
                        questionactivity.putExtra("SetId", questionSetId);
                        questionactivity.putExtra("u_id", templateModel.getUserid());
                        questionactivity.putExtra("From_notification", false);

                        mContext.startActivity(questionactivity);
                    }
                }
            });


        }

    }

    private ArrayList<DocumentSnapshot> boards = new ArrayList<>();
    private ListenerRegistration boardsRegistration;

    /**
     * Listens to board documents whose ownerid is the given id, newest timeInMills first;
     * Firestore calls onEvent again on every change until stop_listening.
     */
    private void Fetch_Data_For_Users(String id) {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();

        boardsRegistration = firestore.collection("board").whereEqualTo("ownerid", id)
                .orderBy("timeInMills", Query.Direction.DESCENDING)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot queryDocumentSnapshots, FirebaseFirestoreException e) {
                        // A null snapshot comes with an error; the error is dropped and boards
                        // keeps its last value.
                        if (queryDocumentSnapshots == null) {
                            return;
                        }
                        List<DocumentSnapshot> documentSnapshotList = queryDocumentSnapshots.getDocuments();
                        // An empty result also keeps the previous boards, so removing the last
                        // board does not clear it.
                        if (documentSnapshotList.size() == 0) {
                            return;
                        }
                        // A new list each event, so anything holding the old list reference does
                        // not see later changes.
                        boards = new ArrayList<>();
                        for (DocumentSnapshot documentSnapshots : documentSnapshotList) {
                            // A complete field decides first: the board is kept unless it is 0.
                            // Only without it does portfolio count, dropping the board when it is
                            // 1. Boards with neither field are kept; for example complete 1 with
                            // portfolio 1 is kept.
                            if (documentSnapshots.contains("complete")) {
                                if (documentSnapshots.getLong("complete") == 0) {
                                    continue;
                                }
                                boards.add(documentSnapshots);
                            } else if (documentSnapshots.contains("portfolio")) {
                                if (documentSnapshots.getLong("portfolio") == 1) {
                                    continue;
                                }
                                boards.add(documentSnapshots);
                            } else {
                                boards.add(documentSnapshots);
                            }
                        }

                    }
                });

    }

    ;

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        public ConstraintLayout parent_layout;
        public TextView topic_text;
        public TextView modified_time_text;
        public TextView privacy_text;

        public TextView users_text;
        /**
         * Looks up the row's five views for each wrap; onBindViewHolder builds a new wrapper on
         * each bind.
         */
        public SimpleViewHolder(View itemView) {
            super(itemView);
            parent_layout = (ConstraintLayout) itemView.findViewById(R.id.parent_layout);
            topic_text = (TextView) itemView.findViewById(R.id.topic_text);
            privacy_text = (TextView) itemView.findViewById(R.id.privacy_text);
            modified_time_text = (TextView) itemView.findViewById(R.id.modified_time_text);
            users_text = (TextView) itemView.findViewById(R.id.users_text);

        }
    }

    /**
     * True only when the signed-in user's uid appears in users; an empty list or no signed-in user
     * gives false.
     */
    private boolean checkIsDone(String id, List<String> users) {
        boolean flag = false;
        for (String answer : users) {
            if (answer.equals(mAuth.getUid())) {
                flag = true;
                break;
            } else {
                flag = false;
            }
        }
        return flag;
    }

    @Override
    public int getItemCount() {


        return list.size();
    }

    /**
     * Maps 1 to 12 to month labels, some short and some full; anything else gives null, which
     * prints as null in the row.
     */
    private String getMonth(int i) {
        if (i == 1) {
            return "Jan";
        } else if (i == 2) {
            return "Feb";
        } else if (i == 3) {
            return "Mar";
        } else if (i == 4) {
            return "April";
        } else if (i == 5) {
            return "May";
        } else if (i == 6) {
            return "June";
        } else if (i == 7) {
            return "July";
        } else if (i == 8) {
            return "Aug";
        } else if (i == 9) {
            return "Sep";
        } else if (i == 10) {
            return "Oct";
        } else if (i == 11) {
            return "Nov";
        } else if (i == 12) {
            return "Dec";
        }
        return null;
    }
}
