/*
 * Builds a vertical list of rows, one per parent document, each with a heading and a horizontal
 * child list fed live from Firestore. Binding a row starts a snapshot listener on the "board"
 * collection. It matches documents whose "boardid" equals the parent's id, newest "timeInMills"
 * first. Each update replaces the row's ChildCelebsAdapter with the parent document followed by
 * those results. The listener registration is kept in the ViewHolder so it can be removed when the
 * row is rebound or recycled, which leaves at most one listener per holder.
 */
package com.solsarix.app.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.R;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class ParentCelebsAdapter extends RecyclerView.Adapter<ParentCelebsAdapter.ViewHolder> {



    List<DocumentSnapshot> list;
    Context context;
    public ParentCelebsAdapter(List<DocumentSnapshot> list, Context context){
        this.list = list;
        this.context = context;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View v = layoutInflater.inflate( R.layout.primary_recycler_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        String heading = list.get(position).getString("title");
        // A missing title shows as an empty heading, so a reused row never keeps its previous
        // heading.
        if(heading!=null){
            holder.heading.setText(heading);
        }
        else holder.heading.setText("");

        // Shows the animated loader until the first snapshot event hides it.
        Glide.with(context)
                .asGif()
                .load(R.drawable.loader)
                .into(holder.loadeer);

        // A rebound holder still has the listener for the document it showed before; removing it
        // first stops those results from overwriting this row.
        if(holder.registration != null){
            holder.registration.remove();
        }
        holder.registration = FirebaseFirestore.getInstance()
                .collection("board")
                .whereEqualTo("boardid", list.get(position).getId())
                .orderBy("timeInMills", Query.Direction.DESCENDING)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {

                // value is null when the query fails, with error holding the cause, and the row
                // then falls back to showing only the parent.
                List<DocumentSnapshot> childlist = value != null ? value.getDocuments() : null;

                holder.loadeer.setVisibility(View.GONE);
                holder.child_recycler.setVisibility(View.VISIBLE);


                if(childlist != null){
                    // Index 0 of the child list is the parent document itself, ahead of its
                    // boards, so a parent with three boards gives four child items.
                    childlist.add(0,list.get(position));
                    ChildCelebsAdapter adapter = new ChildCelebsAdapter(childlist,context);
                    // A new adapter and layout manager are set on every event, so each update
                    // rebuilds the child list from scratch.
                    holder.child_recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                    holder.child_recycler.setAdapter(adapter);
                }
                else {
                    List<DocumentSnapshot> lst = new ArrayList<>();
                    lst.add(list.get(position));
                    ChildCelebsAdapter adapter = new ChildCelebsAdapter(lst,context);
                    holder.child_recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                    holder.child_recycler.setAdapter(adapter);
                }

            }
        });


    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        // Detaches the listener when the row is pooled, so no updates reach an unbound holder and
        // the query stops listening.
        if(holder.registration != null){
            holder.registration.remove();
            holder.registration = null;
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView heading;
        private RecyclerView child_recycler;
        private ImageView loadeer;
        /**
         * Active snapshot listener for this row; null before the first bind and after recycling.
         */
        private ListenerRegistration registration;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            heading = itemView.findViewById(R.id.heading);
            child_recycler = itemView.findViewById(R.id.child_recycler);
            loadeer = itemView.findViewById(R.id.loadeer);


        }
    }
}
