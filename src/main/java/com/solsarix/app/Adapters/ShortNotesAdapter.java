/*
 * Lists boards from Firestore documents. Position 0 is an add-board cell that opens
 * PodiumsListDialog; the other cells are boards with a ring showing how much of 24 hours has
 * passed since the board's timeInMills. A trailing More.. cell is added while four or more boards
 * are listed and it has not been clicked. Clicking it switches list to the full document list and
 * drops that cell. Board cells open NotesActivity with the board id, group id and admin flag.
 */
package com.solsarix.app.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.solsarix.app.Activities.NotesActivity;
import com.solsarix.app.CustomViews.CircleProgressBar;
import com.solsarix.app.Dialogs.PodiumsListDialog;
import com.solsarix.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ShortNotesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Documents currently shown; the More.. cell swaps this for fullist.
     */
    ArrayList<DocumentSnapshot>list;
    ArrayList<DocumentSnapshot>fullist;
    private Context context;
    private Boolean moreClicked = false;
    SharedPreferences prefs;
    Boolean isAdmin;

    public ShortNotesAdapter(Context context, ArrayList<DocumentSnapshot> list, List<DocumentSnapshot> documents,Boolean isAdmin) {
        this.context = context;
        this.list = list;
        // The cast throws at runtime unless documents is an ArrayList.
        this.fullist = (ArrayList<DocumentSnapshot>) documents;
        prefs=  context.getSharedPreferences(
                "login", Context.MODE_PRIVATE);
        this.isAdmin = isAdmin;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());

        // View types: 0 board, 1 add cell, 2 More.. cell.
        if (viewType == 0) {


            View view = layoutInflater.inflate(R.layout.shortnotesadapter, viewGroup, false);
            return new Viewholder(view);
        } else if (viewType == 1){

            View view = layoutInflater.inflate(R.layout.notesadapteradd, viewGroup, false);
            return new AddViewholder(view);

        }else {
            View view = layoutInflater.inflate(R.layout.notesadapter, viewGroup, false);
            return new MoreViewholder(view);

        }



    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int i) {


        if(holder.getItemViewType()==0) {
            // timeInMills must be present; its string form is parsed as epoch milliseconds, and
            // difference is the board's age in milliseconds.
            Long tsLong = Long.parseLong(list.get(i).get("timeInMills").toString());

            final Date date = new Date(tsLong);
            Long difference = new Date().getTime() - date.getTime();


            // groupdata must be a map that holds groupName, which is read below.
            HashMap<String,String> podiumdatamap = (HashMap<String, String>) list.get(i).get("groupdata");

            final ShortNotesAdapter.Viewholder viewholder = (ShortNotesAdapter.Viewholder) holder;
            // Percent of a day elapsed: a board 6 hours old gives 21,600,000 / 86,400,000 × 100 =
            // 25.
            viewholder.elapsedtime.setProgress((int)((difference/86400000.0)*100));
            // A recycled holder may still run the timer of the board it showed before; cancelling
            // it keeps that timer from driving this ring.
            if (viewholder.timer != null) {
                viewholder.timer.cancel();
            }
            // Counts down the rest of the day in 5-second ticks. Since l is the time left,
            // 86400000 - l is the elapsed time, so 18 hours left shows 25. A board older than a
            // day gives a non-positive duration, so the timer finishes at once and the ring shows
            // 100.
            viewholder.timer = new CountDownTimer(86400000-difference,5000){
                @Override
                public void onTick(long l) {
                    viewholder.elapsedtime.setProgress((int)(((86400000-l)/86400000.0)*100));

                }

                @Override
                public void onFinish() {

                    viewholder.elapsedtime.setProgress(100);

                }
            }.start();


            viewholder.boardname.setText(list.get(i).getString("title"));
            viewholder.podiumname.setText( podiumdatamap.get("groupName").toString());
        }else if(holder.getItemViewType()==1){
            AddViewholder holder1 = (AddViewholder) holder;
            holder1.boardname.setText("Add Board");
            holder1.startletter.setText("+");

        }else {
            MoreViewholder moreViewholder= (MoreViewholder) holder;
            moreViewholder.boardname.setText("More..");

        }
    }

    @Override
    public int getItemCount() {
        // The More.. cell is counted only before expansion and only when there are 4 or more
        // documents.
        if(moreClicked){
            return list.size();
        }else if(list.size()<4){
            return list.size();
        }else {
            return list.size()+1;
        }

    }


    @Override
    public int getItemViewType(int i) {
        // With 5 documents not yet expanded, there are 6 cells: 0 is add, 1 to 4 are boards and 5
        // is More...
        if(moreClicked){
            if ( i== 0) {
                return 1;
            }else {
                return 0;
            }

        }else if(list.size()<4){

            if (  i== 0) {
                return 1;
            }else {
                return 0;
            }
        }else {

            if (i == list.size()) {
                return 2;
            }else if(i == 0) {
                return 1;
            }else {
                return 0;
            }
        }


    }   public class Viewholder extends RecyclerView.ViewHolder
    {
        CircleProgressBar elapsedtime;
        CountDownTimer timer;
        TextView boardname,podiumname;


        public Viewholder(@NonNull View itemView) {
            super(itemView);

            boardname       = (TextView) itemView.findViewById(R.id.boardname);
            elapsedtime     = (CircleProgressBar) itemView.findViewById(R.id.elapsedtime);
            podiumname = (TextView) itemView.findViewById(R.id.podiumname);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Ignores clicks that arrive while the holder has no adapter position, such as
                    // during a data change.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    Intent intent  = new Intent(context, NotesActivity.class);
                    intent.putExtra("boardid", list.get(getAdapterPosition()).getId());
                    intent.putExtra("groupid", list.get(getAdapterPosition()).getString("groupId"));
                    intent.putExtra("isAdmin", isAdmin);
                    context.startActivity(intent);

                }
            });

        }
    }

    public class AddViewholder extends RecyclerView.ViewHolder
    {

        TextView boardname,startletter;
        CircleImageView profile_image;



        public AddViewholder(@NonNull View itemView) {
            super(itemView);

            boardname= (TextView) itemView.findViewById(R.id.boardname);
            startletter = (TextView) itemView.findViewById(R.id.startletter);
            profile_image = (CircleImageView) itemView.findViewById(R.id.profile_image);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    PodiumsListDialog podiumsListDialog = new PodiumsListDialog(context);
                    podiumsListDialog.show();
                }
            });

        }
    }
    public class MoreViewholder extends RecyclerView.ViewHolder
    {
        TextView boardname;


        public MoreViewholder(@NonNull View itemView) {
            super(itemView);
            boardname = (TextView) itemView.findViewById(R.id.boardname);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The relayout that notifyDataSetChanged requests runs after this handler
                    // returns, so it already sees moreClicked set.
                    list = fullist;
                    notifyDataSetChanged();
                    moreClicked = true;
                }
            });
        }
    }



}
