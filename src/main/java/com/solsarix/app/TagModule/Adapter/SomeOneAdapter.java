package com.solsarix.app.TagModule.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solsarix.app.Models.ContactModel;
import com.solsarix.app.R;
import com.solsarix.app.TagModule.interfaces.SomeOneClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Contacts to tag on a photo. A tap on a name tags that one person at once; the check boxes pick
 * several, which the host reads with getSelected. People already tagged (in selected) show checked.
 */
public class SomeOneAdapter extends RecyclerView.Adapter<SomeOneAdapter.SomeOneViewHolder> {
    List<ContactModel> contacts;
    Context context;
    SomeOneClickListener listener;
    List<ContactModel> selected;
    private final List<ContactModel> checked = new ArrayList<>();

    public SomeOneAdapter(List<ContactModel> contacts, Context context, SomeOneClickListener listener, List<ContactModel> selected) {
        this.contacts = contacts;
        this.context = context;
        this.listener = listener;
        this.selected = selected;
    }

    /**
     * The contacts checked since they were last taken, leaving out those already tagged.
     */
    public List<ContactModel> getSelected() {
        List<ContactModel> newlySelected = new ArrayList<>();
        for (ContactModel contactModel : checked) {
            if (!selected.contains(contactModel)) {
                newlySelected.add(contactModel);
            }
        }
        return newlySelected;
    }

    @NonNull
    @Override
    public SomeOneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.some_one_item, parent, false);
        return new SomeOneViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SomeOneViewHolder holder, int position) {
        ContactModel contactModel = contacts.get(position);
        holder.name.setText(contactModel.getName());
        holder.number.setText(contactModel.getNumber());
        boolean tagged = selected.contains(contactModel);
        holder.check.setChecked(tagged || checked.contains(contactModel));
        holder.check.setEnabled(!tagged);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public class SomeOneViewHolder extends RecyclerView.ViewHolder {
        TextView name, number;
        CheckBox check;

        public SomeOneViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.some_one_name);
            number = itemView.findViewById(R.id.some_one_number);
            check = itemView.findViewById(R.id.some_one_check);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onSomeOneClicked(contacts.get(position), position);
                    }
                }
            });
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    ContactModel contactModel = contacts.get(getAdapterPosition());
                    if (check.isChecked()) {
                        checked.add(contactModel);
                    } else {
                        checked.remove(contactModel);
                    }
                }
            });
        }
    }
}
