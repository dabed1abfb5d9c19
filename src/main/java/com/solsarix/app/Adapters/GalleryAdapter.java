/*
 * Shows one row per Firestore document, labelled with the document's id, and shows the id "111111"
 * as "Default". Rows have no click handling, and the count is the size of the given list.
 */
package com.solsarix.app.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.solsarix.app.Models.GroupModel;
import com.solsarix.app.R;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    /**
     * Documents to list, in the caller's order and without a copy.
     */
    List<DocumentSnapshot>  items ;
    private String type;
    Context context;
    GroupModel groupModel;

    public GalleryAdapter(Context context, ArrayList<DocumentSnapshot> items, GroupModel groupModel) {
        this.items =items;
        this.context = context;
        this.groupModel = groupModel;

    }
    @NonNull
    @Override
    public GalleryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.galleryadapter, parent, false);

        return new ViewHolder(view);
    }

    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(@NonNull GalleryAdapter.ViewHolder holder, int position) {
        DocumentSnapshot documentSnapshot = items.get(position);
        // Only the exact id "111111" is relabelled; every other id is shown unchanged.
        if(documentSnapshot.getId().equals("111111")){
            holder.type.setText("Default");
        }
        else{
            holder.type.setText(documentSnapshot.getId());
        }

    }


    @Override
    public int getItemCount() {
        // One row for each document in the list.
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView type;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            type = itemView.findViewById(R.id.type);
        }
    }

}
