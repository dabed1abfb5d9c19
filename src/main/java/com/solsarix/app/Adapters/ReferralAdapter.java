/*
 * Lists referral contacts, one row per document, showing the name and phone stored in the document
 * and two counts fetched from Firestore for each row. The document id is the key for both lookups.
 * The first is the user's "user_post_count" from users/{id}. The second is the number of documents
 * in Referrals/{id}/invited. Because these reads finish after binding, each holder records the id
 * it was bound to, and a callback writes only if that id still matches.
 */
package com.solsarix.app.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.R;

import java.util.List;

public class ReferralAdapter extends RecyclerView.Adapter<ReferralAdapter.MyViewHolder> {
    private LayoutInflater layoutInflater;
    public List<DocumentSnapshot> list;
    Context context ;

    FirebaseFirestore db = FirebaseFirestore.getInstance();

    public ReferralAdapter(Context context, List<DocumentSnapshot> list2) {
        this.context = context ;
        this.list = list2;
        this.layoutInflater = LayoutInflater.from(context);

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.referral_list_layout,parent,false) ;
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // Each row's ll is sized to the full screen width in pixels, with wrapping height.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);



        holder.ll.setLayoutParams(params);
        // Missing fields are cleared rather than skipped, since a recycled holder would otherwise
        // still show the previous contact's text.
        if (list.get(position).contains("name")) {
            holder.name.setText(list.get(position).get("name").toString());
        } else {
            holder.name.setText("");
        }

        if (list.get(position).contains("phone")) {
            holder.number.setText(list.get(position).get("phone").toString());
        } else {
            holder.number.setText("");
        }

        final String number = list.get(position).getId();
        // Remembered so the callbacks below can tell whether this holder has since been rebound; a
        // holder bound to id A and then to B ignores A's result when it arrives late.
        holder.boundNumber = number;

        db.collection("users").document(number).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if(task.isSuccessful() && number.equals(holder.boundNumber)){

                    // Shown as 0 when the user document has no post count field.
                    int each = 0;

                    if (task.getResult().contains("user_post_count")) {
                        each = Integer.parseInt(task.getResult().get("user_post_count").toString());
                    }
                    holder.id.setText(""+each);
                }
            }
        });

        db.collection("Referrals").document(number).collection("invited").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if(task.isSuccessful() && number.equals(holder.boundNumber)){
                    // Each document in the invited subcollection counts as one referral; an empty
                    // subcollection shows 0.
                    int each = task.getResult().getDocuments().size();

                        Log.i("=====", "onComplete: "+each);

                    holder.ref.setText(""+each);

                }
            }
        });



    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name,number,id,ref;
        LinearLayout ll;
        HorizontalScrollView scroll;
        /**
         * Id of the document this holder currently shows; compared in the callbacks to drop stale
         * results.
         */
        String boundNumber;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.Contact_Name_TextView);
            number = itemView.findViewById(R.id.Contact_Number_TextView);
            id = itemView.findViewById(R.id.text_image_word);
            ref = itemView.findViewById(R.id.ref);
            ll = itemView.findViewById(R.id.ll);
            scroll = itemView.findViewById(R.id.scroll);

        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
