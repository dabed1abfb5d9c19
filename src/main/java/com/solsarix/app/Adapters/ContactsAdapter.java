/*
 * Adds a tap callback to FriendssAdapter's contact rows and otherwise keeps its binding. Each bind
 * sets a click listener that reports the contact at the row's current position to the listener
 * given through setOnContactClickListener. When no listener is set, taps do nothing here.
 */
package com.solsarix.app.Adapters;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solsarix.app.Models.ContactModel;

import java.util.ArrayList;

/**
 * My contacts who use the app: the searchable contact list of FriendssAdapter. A screen that picks
 * members is told which contact was tapped.
 */
public class ContactsAdapter extends FriendssAdapter {

    public interface OnContactClickListener {
        void onContactClick(ContactModel contact);
    }

    OnContactClickListener onContactClickListener;

    public ContactsAdapter(Activity activity, ArrayList<ContactModel> contacts) {
        super(activity, contacts);
    }

    public void setOnContactClickListener(OnContactClickListener onContactClickListener) {
        this.onContactClickListener = onContactClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder viewholder, int position) {
        super.onBindViewHolder(viewholder, position);
        // The position is read at tap time, not bind time, so a row that has moved since binding
        // still reports the right contact; NO_POSITION means the row is being removed, and the tap
        // is dropped.
        viewholder.itemView.setOnClickListener(v -> {
            if (onContactClickListener != null && viewholder.getAdapterPosition() != RecyclerView.NO_POSITION)
                onContactClickListener.onContactClick(contactModels.get(viewholder.getAdapterPosition()));
        });
    }
}
