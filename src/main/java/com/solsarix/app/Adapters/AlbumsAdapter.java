/*
 * Shows Firestore album documents as a list of names and reports the tapped album to a listener.
 * Each row shows the document id, except that the id "111111" is shown as "Default". A tap sends
 * the document's reference path to itemClick, not the text on screen.
 */
package com.solsarix.app.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.solsarix.app.Dialogs.AlbumDialogClass;
import com.solsarix.app.Fragments.TopicFormFragment;
import com.solsarix.app.R;

import java.util.List;

public class AlbumsAdapter extends RecyclerView.Adapter<AlbumsAdapter.ViewHolder> {
    Context context;
    List<DocumentSnapshot> list;
    /**
     * Gets the path of the tapped album. Both constructors set it, so it is never null unless a
     * caller passes null.
     */
    AlbumDialogClass.ItemClick itemClick;

    /**
     * The fragment is stored as an AlbumDialogClass.ItemClick, which compiles only because
     * TopicFormFragment is that type. From then on it acts the same as the other constructor.
     */
    public AlbumsAdapter(List<DocumentSnapshot> list, Context context, TopicFormFragment itemClick) {
        this.list = list;
        this.context = context;
        this.itemClick = itemClick;
    }

    public AlbumsAdapter(List<DocumentSnapshot> list, Context context, AlbumDialogClass.ItemClick itemClick) {
        this.list = list;
        this.context = context;
        this.itemClick = itemClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.albumsadapter, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumsAdapter.ViewHolder holder, int position) {
        // The album with id "111111" is the default album
        if (list.get(position).getId().equals("111111")){
            holder.albumname.setText("Default");
        }else{
            holder.albumname.setText(list.get(position).getId());
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView albumname;

        public ViewHolder(View view) {
            super(view);
            albumname = view.findViewById(R.id.albumname);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives NO_POSITION while a row is being removed or is not
                    // yet laid out. Returning here keeps list.get from being called with -1.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Sends the document's full reference path, so the listener gets the
                    // collection as well as the id.
                    itemClick.albumname(list.get(getAdapterPosition()).getReference().getPath());
                }
            });
        }
    }
}
