/*
 * Lists contacts with a name, an optional second label, a profile picture and a follow toggle, and
 * filters them by name or number. A tap on the toggle builds a payload from the signed-in user's
 * "login" preferences and the contact. It then follows or unfollows through Firestore, flips the
 * contact's followedstatus and writes the new status to the local database. Firestore keeps two
 * mirror documents per relationship: followers/{self}/followed/{other} and
 * followers/{other}/followed_by/{self}. Filtering swaps contactModels for a subset of
 * allContactModels and redraws.
 */
package com.solsarix.app.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.downloader.database.DbHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.Models.ContactModel;
import com.solsarix.app.R;
import com.solsarix.app.database.PodsDBTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendssAdapter extends RecyclerView.Adapter<FriendssAdapter.Viewholder> implements Filterable {
    Context context;
    /**
     * The list shown right now; a filter run replaces it.
     */
    ArrayList<ContactModel> contactModels;
    /**
     * Full list that every filter run searches; it starts as the same list object as
     * contactModels.
     */
    ArrayList<ContactModel> allContactModels;

    DbHelper dbHelper;

    FirebaseFirestore db = FirebaseFirestore.getInstance();




    /**
     * The "login" preferences supply the signed-in user's userid, fullname and phone; missing keys
     * become empty strings.
     */
    SharedPreferences prefs;

    public FriendssAdapter(Context context,ArrayList<ContactModel> contactModels) {
        this.context = context;
        prefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        this.contactModels = contactModels;
        allContactModels=contactModels;


    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contactlist, parent, false);

        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder viewholder, int position) {


        // A name is split on commas. "Ann,ann1" shows "@ann1" as the second label and "Ann" as the
        // name. "Ann" or "a,b,c" leaves the second label empty, though the name still shows "Ann"
        // or "a".
        if(contactModels.get(position).getName().split(",").length==2){
            viewholder.Contact_Number_TextView.setText("@"+contactModels.get(position).getName().split(",")[1]);

        } else {
            viewholder.Contact_Number_TextView.setText("");
        }
        viewholder.Contact_Name_TextView.setText(contactModels.get(position).getName().split(",")[0]);

        Log.i("qqqqq", "onBindViewHolder: "+ contactModels.get(position).getProfile_pic());
        // Glide shows ic_user while the picture loads or when there is none.
        Glide.with(context).load(contactModels.get(position).getProfile_pic()).apply(new RequestOptions().placeholder(R.drawable.ic_user)).into(viewholder.imageView);

        // followedstatus "1" is a followed contact: a tap unfollows it, otherwise a tap follows it.
        boolean followed = "1".equals(contactModels.get(position).getFollowedstatus());
        viewholder.follow.setText(followed ? "Following" : "FOLLOW");
        viewholder.follow.setTextColor(followed ? Color.WHITE : ContextCompat.getColor(context, R.color.design_default_color_primary_dark));
        viewholder.follow.setBackground(ContextCompat.getDrawable(context, followed ? R.drawable.ovalshapedbuttongreen : R.drawable.ovalshapedbutton));
        // The listener reads the holder's current position at click time rather than the bound
        // position, so a rebound holder acts on the right contact.
        viewholder.follow.setOnClickListener(v -> {
            if (viewholder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            ContactModel contact = contactModels.get(viewholder.getAdapterPosition());
            // The payload carries both sides' id, name and phone under the "self_" and "follow_"
            // keys that followUser and unfollowUser read.
            HashMap<String, String> h = new HashMap<>();
            h.put("self_user_id", prefs.getString("userid", ""));
            h.put("self_user_name", prefs.getString("fullname", ""));
            h.put("self_user_phone", prefs.getString("phone", ""));
            h.put("follow_user_id", contact.getUserId());
            h.put("follow_user_name", contact.getName());
            h.put("follow_user_phone", contact.getNumber());
            if ("1".equals(contact.getFollowedstatus()))
                unfollowUser(h, viewholder);
            else
                followUser(h, viewholder);
            // The status flips only after the call is issued, and neither helper reads it; the
            // flipped value is then written to the local contact record.
            contact.setFollowedstatus("1".equals(contact.getFollowedstatus()) ? "0" : "1");
            PodsDBTools.getDatabase(context).feedDao().updateContact(contact.getProfile_pic(), contact.getUserId(), contact.getFollowedstatus(), contact.getNumber());
        });
    }

    /**
     * Updates the button and shows the toast straight away, then writes both mirror documents
     * without waiting for either to finish.
     */
    private void followUser( HashMap<String,String> h, Viewholder viewholder){
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        HashMap<String ,String> nameAndPhone = new HashMap<>();
        nameAndPhone.put("name",h.get("follow_user_name"));
        nameAndPhone.put("phone",h.get("follow_user_phone"));

                    Toast.makeText(context, "Followed Successfully", Toast.LENGTH_SHORT).show();

                    viewholder.follow.setText("Following");
                    viewholder.follow.setTextColor(Color.WHITE);
                    viewholder.follow.setBackground(ContextCompat.getDrawable(context, R.drawable.ovalshapedbuttongreen));


                    // The "followed" document under the signed-in user stores the followed
                    // contact's name and phone.
                    db.collection("followers").document(h.get("self_user_id")).collection("followed").document(h.get("follow_user_id")).set(nameAndPhone);
        // The same map is reused for the reverse document, now holding the signed-in user's own
        // name and phone.
        nameAndPhone.put("name",h.get("self_user_name"));
        nameAndPhone.put("phone",h.get("self_user_phone"));
        db.collection("followers").document(h.get("follow_user_id")).collection("followed_by").document(h.get("self_user_id")).set(nameAndPhone);
    }

    /**
     * Resets the button to its unfollowed look and shows the toast, then deletes both mirror
     * documents.
     */
    private void unfollowUser(HashMap<String,String> h, Viewholder viewholder ){
        FirebaseFirestore db  =FirebaseFirestore.getInstance();
        HashMap<String,String> number = new HashMap<>();

        number.put("followed","Sss");


                                Toast.makeText(context, "Unfollowed Successfully", Toast.LENGTH_SHORT).show();
                                viewholder.follow.setText("FOLLOW");
                                viewholder.follow.setBackground(ContextCompat.getDrawable(context, R.drawable.ovalshapedbutton));

                                viewholder.follow.setTextColor(ContextCompat.getColor(context, R.color.design_default_color_primary_dark));

                                db.collection("followers").document(h.get("self_user_id")).collection("followed").document(h.get("follow_user_id")).delete();


                                // Removes the reverse "followed_by" entry under the contact's
                                // document.
                                db.collection("followers").document(h.get("follow_user_id")).collection("followed_by").document(h.get("self_user_id")).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        HashMap<String , String > number = new HashMap<>();
                                        number.put(h.get("follow_user_phone"),"1");

                                    }
                                })
                          ;


                                        }



    @Override
    public int getItemCount() {
        return contactModels.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String searchString=constraint.toString();
                Log.i("--->", "performFiltering: "+constraint);

                List<ContactModel> filteredcontacts;
                // An empty query restores the full list.
                if(searchString.isEmpty()){
                    filteredcontacts=allContactModels;
                }
                else{
                    filteredcontacts=new ArrayList<>();
                    for(ContactModel contactModel:allContactModels){
                        // Name matching ignores case, but number matching is a plain substring
                        // test on the raw query, so "ann" matches "Ann,ann1" and "555" matches any
                        // number containing 555.
                        if(contactModel.getName().toLowerCase().contains(searchString.toLowerCase())|| contactModel.getNumber().contains(constraint)){
                            filteredcontacts.add(contactModel);

                        }
                    }
                }
                FilterResults filterResults=new FilterResults();

                filterResults.values=filteredcontacts;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Only the shown list is replaced; allContactModels stays whole, so a later,
                // broader query still finds every contact.
                contactModels= (ArrayList<ContactModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    class Viewholder extends RecyclerView.ViewHolder {
        TextView Contact_Name_TextView;
        TextView Contact_Number_TextView;

        TextView imageTextView;
        Button follow;


        ImageView imageView;


        public Viewholder(@NonNull View itemView) {
            super(itemView);

            Contact_Name_TextView = itemView.findViewById(R.id.Contact_Name_TextView);
            Contact_Number_TextView = itemView.findViewById(R.id.Contact_Number_TextView);
            imageTextView = itemView.findViewById(R.id.text_image_word);
            imageView = itemView.findViewById(R.id.profile_image);
            follow = itemView.findViewById(R.id.follow);



        }
    }
}
