/*
 * Shows a list of chosen contacts as removable rows with initials and the first word of each name.
 * add rejects entries already in the list and appends with an insert notification. The cross
 * button removes the row at its current adapter position through removeAt. When the last entry is
 * removed and a GroupsFormFragment was given, its allcleared(true) is called. The list passed in
 * is used directly and is the one getList returns.
 */
package com.solsarix.app.Adapters;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solsarix.app.Fragments.GroupsFormFragment;
import com.solsarix.app.Models.ContactModel;
import com.solsarix.app.R;

import java.util.List;

public class ContactRecyclerViewAdapter extends RecyclerView.Adapter<ContactRecyclerViewAdapter.ContactHolder> {

    private List<ContactModel> list;

    GroupsFormFragment groupsFormFragment;

    public interface ItemClearedListener
    {
        public void allcleared(Boolean cleared);
    }
    public ContactRecyclerViewAdapter(List<ContactModel> list)
    {
        this.list = list;
    }
    /**
     * Only this constructor sets the fragment; with the other one, emptying the list notifies
     * nobody.
     */
    public ContactRecyclerViewAdapter(List<ContactModel> list, GroupsFormFragment groupsFormFragment)
    {
        this.list = list;
        this.groupsFormFragment = groupsFormFragment;
    }

    @NonNull
    @Override
    public ContactHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_recyclerview_layout,parent,false);
        return new ContactHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ContactHolder holder, final int position) {

        holder.Cross_Button.bringToFront();
        // The click looks up the holder's current adapter position. removeAt rebinds the following
        // rows as well.
        holder.Cross_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int current = holder.getAdapterPosition();
                if (current != RecyclerView.NO_POSITION && current < list.size())
                    removeAt(current);
            }
        });

        // Initials come from the first two space-separated words, so "Ann Lee" gives "AL". An
        // empty name gives no initials.
        String[] Full_Name = list.get(position).getName().trim().split("\\s+");
        if(Full_Name.length>1)
        holder.Initials.setText(Full_Name[0].substring(0,1)+Full_Name[1].substring(0,1));
        else
            holder.Initials.setText(Full_Name[0].isEmpty() ? "" : Full_Name[0].substring(0,1));
        // The Number view gets the first word of the name, for example "Ann" for "Ann Lee".
        holder.Number.setText(Full_Name[0]);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Duplicates are judged by list.contains, that is, by ContactModel's equals; a rejected entry
     * sends no notification.
     */
    public boolean add(ContactModel ob)
    {
        if(list.contains(ob))
        {
            return false;
        }
        list.add(ob);
        notifyItemInserted(list.size()-1);
        return true;
    }

    public void removeAt(int index)
    {
        list.remove(index);
        notifyItemRemoved(index);
        // Rows from index on are rebound so they show the entries that moved up.
        notifyItemRangeChanged(index,list.size());
        Log.d("safwdfad","herererere"+list.size());
        if(list.size()==0 && groupsFormFragment!=null)
        {
            Log.d("safwdfad","herererere");
            groupsFormFragment.allcleared(true);
        }

    }

    /**
     * Compares names with TextUtils.equals, which also treats two nulls as equal.
     */
    public Boolean CheckItem(String s)
    {
        for(int i=0;i< list.size();i++)
            if(TextUtils.equals(list.get(i).getName(),s))
                return true;
        return false;
    }

    /**
     * The live list is returned; changes made through it send no notifications.
     */
    public List<ContactModel> getList(){
        return list;
    }

    public class ContactHolder extends RecyclerView.ViewHolder{
        TextView Initials;
        TextView Number;
        ImageButton Cross_Button;
        public ContactHolder(@NonNull View itemView) {
            super(itemView);

            Cross_Button = itemView.findViewById(R.id.Cross_Button);
            Cross_Button.bringToFront();

            Initials = itemView.findViewById(R.id.Contact_RecyclerView_Initials);
            Number = itemView.findViewById(R.id.Contact_RecyclerView_Number);

        }
    }

}
