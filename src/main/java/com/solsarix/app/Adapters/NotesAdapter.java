/*
 * Shows a group's boards as a list of tiles: an "Add Board" tile at position 0, board tiles after
 * it, and a trailing "More.." tile once there are four or more boards. getItemCount and
 * getItemViewType work out the layout from the list size and the moreClicked flag.
 * onCreateViewHolder then picks a holder class for each view type, and each holder handles its own
 * taps. Board tiles open NotesActivity for that board. The add tile opens NotesActivity with
 * new-board extras after membership and permission checks. The more tile swaps in the full list
 * and drops itself.
 */
package com.solsarix.app.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.solsarix.app.Activities.NotesActivity;
import com.solsarix.app.Models.GroupModel;
import com.solsarix.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class NotesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Private "login" preferences, read only to get the current "userid" when checking who may add
     * a board.
     */
    SharedPreferences prefs;

    /**
     * list is what the tiles are drawn from; fullist replaces it when the more tile is tapped.
     */
    ArrayList<DocumentSnapshot> list, fullist;

    /**
     * Once true, getItemCount and getItemViewType stop reserving a slot for the more tile.
     */
    private Boolean moreClicked=false;
    Boolean isAdmin;
    /**
     * Passed to NotesActivity on every launch, and its users list and open flag are checked before
     * a board may be added.
     */
    private final GroupModel groupinfo;



    public NotesAdapter(Context context, ArrayList<DocumentSnapshot> list, GroupModel groupModel, List<DocumentSnapshot> list1, Boolean isAdmin) {

        this.context = context;
        this.list = list;
        this.groupinfo = groupModel;
        this.fullist= (ArrayList<DocumentSnapshot>) list1;
        prefs = context.getSharedPreferences(
                "login", Context.MODE_PRIVATE);
        this.isAdmin = isAdmin;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // View types: 0 is a board tile, 1 the add tile and 2 the more tile; any other value also
        // gets a MoreViewholder.
        if (viewType == 0) {
            View view = layoutInflater.inflate(R.layout.notesadapter, parent, false);
            return new Viewholder(view);
        } else if (viewType == 1) {
            View view = layoutInflater.inflate(R.layout.notesadapteradd, parent, false);
            return new AddViewholder(view);
        } else {
            // The more tile reuses the board layout; only its boardname text is set in
            // onBindViewHolder.
            View view = layoutInflater.inflate(R.layout.notesadapter, parent, false);
            return new MoreViewholder(view);
        }


    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if(holder.getItemViewType()==0){

            Long timestamp = Long.parseLong(list.get(position).get("timeInMills").toString());
            java.util.Date time = new java.util.Date(timestamp);

            long timeDiff = new Date().getTime() - time.getTime();

            long seconds = TimeUnit.MILLISECONDS.toSeconds(timeDiff);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(timeDiff);
            long hours = TimeUnit.MILLISECONDS.toHours(timeDiff);
            long days = TimeUnit.MILLISECONDS.toDays(timeDiff);


            Viewholder viewholder=(Viewholder)holder;
            viewholder.boardname.setText(list.get(position).getString("title"));
            String title = list.get(position).getString("title");
            // Shows the first two characters of the title as the tile's initials; Math.min keeps
            // short titles in range, so "A" gives "A" and "Notes" gives "No".
            viewholder.startletter.setText(title.substring(0, Math.min(2, title.length())));

        }else  if(holder.getItemViewType()==1){

            AddViewholder addViewholder=(AddViewholder) holder;
            addViewholder.boardname.setText("Add Board");
            addViewholder.startletter.setText("+");
        }else{
            MoreViewholder moreViewholder=(MoreViewholder)holder;
            moreViewholder.boardname.setText("More..");
        }


    }

    @Override
    public int getItemCount() {
        // While expanded there is no more tile, so the count is list.size(); with fewer than four
        // boards there is none either; otherwise one extra slot holds it, so five boards give six
        // items.
        if(moreClicked){
            return list.size();
        }if(list.size()<4){
            return list.size();
        }
        else {
            return list.size()+1;
        }
    }

    @Override
    public int getItemViewType(int position) {

        // After expanding, only position 0 is special: it is the add tile.
        if(moreClicked){
            if(position==0){
                return 1;
            }else
                return 0;

        }

        if(list.size()<4){
            if(position==0){
                return 1;
            }else {
                return 0;
            }

        }else {
            // Checked before position 0 so that the last slot of a list with four or more boards
            // is the more tile; with five boards, position 5 is type 2, position 0 is type 1 and
            // positions 1 to 4 are type 0.
            if (position == list.size()) {
                return 2;
            }else if(position==0){
                return 1;
            }
            else
                return 0;
        }

    }

    public class Viewholder extends RecyclerView.ViewHolder{
        TextView boardname,startletter;

        public Viewholder(@NonNull View itemView) {
            super(itemView);
            boardname=itemView.findViewById(R.id.boardname);
            startletter=itemView.findViewById(R.id.startletter);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Ignores taps that arrive while the holder has no adapter position, since the
                    // index into list would not be valid.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    Intent i = new Intent(context, NotesActivity.class);
                    // The board's document id tells NotesActivity which board to open; the group
                    // and admin flag go with it.
                    i.putExtra("boardid", list.get(getAdapterPosition()).getId());
                    i.putExtra("groupinfo", groupinfo);
                    i.putExtra("isAdmin", isAdmin);
                    context.startActivity(i);
                }
            });


        }
    }

    public class AddViewholder extends RecyclerView.ViewHolder{
        TextView boardname,startletter;
        CircleImageView profile_image;

        public AddViewholder(@NonNull View itemView) {
            super(itemView);
            boardname=itemView.findViewById(R.id.boardname);
            startletter=itemView.findViewById(R.id.startletter);
            profile_image=itemView.findViewById(R.id.profile_image);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // First gate: when the group has a users list, the current user id from the
                    // "login" preferences must be in it, or the tap only shows a toast.
                    if (groupinfo.getUsers()!= null && !
                            groupinfo.getUsers().contains(prefs.getString("userid", ""))) {

                        Toast.makeText(context, "You are not allowed to add board to this podium", Toast.LENGTH_LONG).show();
                        return;

                    }
                    // Second gate: a group with a users list and open equal to 0 lets only admins
                    // add boards; a group without a users list passes both gates.
                    if (groupinfo.getUsers() != null && groupinfo.getOpen() == 0 && !isAdmin ) {

                        Toast.makeText(context, "You are not allowed to add board to this podium", Toast.LENGTH_LONG).show();


                    } else {
                        Intent i = new Intent(context, NotesActivity.class);
                        // Unlike board taps, this launch sends no boardid, only "new" set to true,
                        // "type" 4 and the group.
                        i.putExtra("new", true);
                        i.putExtra("type", 4).putExtra("groupinfo", groupinfo);
                        context.startActivity(i);
                    }

                }
            });

        }
    }

    public class MoreViewholder extends RecyclerView.ViewHolder{
        TextView boardname;

        public MoreViewholder(@NonNull View itemView) {
            super(itemView);
            boardname=itemView.findViewById(R.id.boardname);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    
                    // Swaps the shown list for the full one and sets the flag, so the next layout
                    // counts fullist.size() items and places no more tile.
                    list=fullist;
                    notifyDataSetChanged();
                    moreClicked=true;
                    

                }
            });
        }
    }

}
