/*
 * Shows a list of TemplateModel items as cards, each with its name and the first image of its
 * templates list. Tapping the image opens HashTagActivity. Tapping the name opens
 * HandleDrawingActivity when the signed-in user is not in the item's users list, and otherwise
 * opens Notes2Activity. The constructor starts a Firestore snapshot listener on the user's "board"
 * documents, and that listener keeps refilling the boards field. The Notes2Activity click reads
 * boards to choose its orientation and portfolio extras, so what it sends depends on how far the
 * listener has got.
 */
package com.solsarix.app.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Activities.HashTagActivity;
import com.solsarix.app.Activities.Notes2Activity;
import com.solsarix.app.AudioModule.app.main.MainAudioActivity;
import com.solsarix.app.Drawing.Main.HandleDrawingActivity;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;
import com.solsarix.app.VideoModule.RecordActivity;

import java.util.ArrayList;
import java.util.List;

public class Challenge_Adapter2 extends   RecyclerView.Adapter<Challenge_Adapter2.SimpleViewHolder>  {
        Context mContext;
        List<TemplateModel>list=new ArrayList<>();
        List<String> users=new ArrayList<>();
        public static class SimpleViewHolder extends RecyclerView.ViewHolder {
                public TextView textView;
            public ImageView  imageView;
                public SimpleViewHolder(View itemView) {
                        super(itemView);
                         imageView=itemView.findViewById(R.id.imageViewInCard);
                        textView = itemView.findViewById(R.id.text_View);

                }
        }
    /**
     * Read only by get_TemplateModel, for the "userid" entry of the "login" preferences file.
     */
    SharedPreferences prefs;
    FirebaseFirestore db;
    FirebaseAuth mAuth;
    String groupid;
    /**
     * list becomes the caller's own List object, so the clear and addAll in update_list also
     * change the caller's list.
     */
    public Challenge_Adapter2(Context context, List<TemplateModel> my_Acc_list) {
        this.mContext = context;
         this.list = my_Acc_list;
       prefs=mContext.getSharedPreferences("login",Context.MODE_PRIVATE);
         db= FirebaseFirestore.getInstance();
          mAuth=FirebaseAuth.getInstance();
          // Starts listening as soon as the adapter exists, keyed by the current FirebaseAuth uid;
          // boards stays empty until the first non-empty snapshot arrives.
          Fetch_Data_For_Users(mAuth.getUid());
    }
    /**
     * Copies the new items into the existing list object and then redraws every row, because
     * notifyDataSetChanged gives no per-item changes.
     */
    public void update_list(List<TemplateModel> my_Acc_list1) {
        list.clear();
        list.addAll(my_Acc_list1);
        notifyDataSetChanged();
    }
    public void from_group(String groupid) {

        this.groupid = groupid;
    }
        @NonNull
        @Override
        public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View layoutView= LayoutInflater.from(mContext).inflate(R.layout.new_challenges_layout,parent,false);
            return new SimpleViewHolder(layoutView);
        }
    /**
     * Builds a drawing-type TemplateModel with fixed field values and the user id from
     * preferences, which is "" when the key is absent.
     */
    private TemplateModel get_TemplateModel() {
        TemplateModel model=new TemplateModel();
        model.setId("abc");
        model.setWeek(22L);
        model.setMonth(7L);
        model.setName("");
        model.setPrivacy(0L);
        model.setSubtype("d01");
        model.setUrl(null);
        model.setIntrourl(null);
        model.setDescription(null);
        model.setTime(0L);
        model.setOrder(12L);
        model.setUserid(prefs.getString("userid",""));
        model.setChallenge(1L);
        model.setUsers(null);
        model.setCategory("Drawing");
        model.setLastmodified(0L);
        model.setType("drawing");
        model.setTime(0L);
        model.setEndtime(0L);
        model.setPoints(0L);
        model.setSponsorimage(null);
        model.setSponsordescription(null);
        model.setSponsorname(null);
        model.setTemplates(null);
        return  model;
    }
    @Override
        public void onBindViewHolder(@NonNull SimpleViewHolder holder, int position) {
           TemplateModel templateModel = list.get(position);
           String title=templateModel.getName();
           if(title!=null)
        holder.textView.setText(title);

           // Click listeners are attached only when the model is non-null; the title is set above
           // only when the name is non-null.
           if(templateModel!=null)
           {
                    // Only the first template URL is loaded, and only when the list is non-empty
                    // and that entry is non-null.
                    if(templateModel.getTemplates()!=null&&templateModel.getTemplates().size()>0)
                    {
                        RequestOptions options = new RequestOptions();
                        // isMemoryCacheable only reads a flag and returns a boolean, so options
                        // keeps Glide's default settings.
                        options.isMemoryCacheable();
                        List<String>urls=templateModel.getTemplates();
                        if(urls.get(0)!=null)
                        Glide.with(mContext).setDefaultRequestOptions(options).load(urls.get(0)).into( holder.imageView);
                    }

               holder.imageView.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       Intent intent=new Intent(mContext, HashTagActivity.class);
                       // The extra carries the fixed string "name", not the template's name.
                       intent.putExtra("name","name");
                       mContext.startActivity(intent);
                   }
               });
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user counts as done when their uid appears in the model's users list; a
                    // null list counts as not done.
                    boolean isDone=checkIsDone(templateModel.getId(),templateModel.getUsers());
                    if(isDone==false)
                    {
                        String id=templateModel.getId();
                        {
                            Intent intent = new Intent(mContext, HandleDrawingActivity.class);
                            // This sets the subtype on the list's own model object before it is
                            // passed to the activity, so the change stays on that list item.
                            templateModel.setSubtype("d01");
                            intent.putExtra("questionset", templateModel);
                            intent.putExtra("questionsetId", templateModel.getId());
                            intent.putExtra("words", true);
                            intent.putExtra("custum_draw", true);
                            intent.putExtra("challenge", true);
                            // NEW_TASK is needed because mContext may not be an Activity, and
                            // starting an activity from a non-Activity context requires it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }
                    }
                    else
                    {
                        // The done path opens the notes screen as admin and sends "questionSetId",
                        // with a capital S, unlike the "questionsetId" key used on the drawing
                        // path.
                        Intent intent = new Intent(mContext, Notes2Activity.class);
                        intent.putExtra("questionSetId", templateModel.getId());
                        intent.putExtra("isAdmin", true);
                        // boards.get(0) is the newest kept board of the user, because the query
                        // orders by timeInMills descending. It is not tied to this template. Until
                        // the listener has delivered a kept board, orientation and portfolio are 0.
                        if(!boards.isEmpty() && (boards.get(0)).contains("orientation")) {
                            long orientation = boards.get(0).getLong("orientation");
                            if(orientation==1)
                                intent.putExtra("orientation", 1);
                            else
                                intent.putExtra("orientation", 0);
                        }
                        else
                            intent.putExtra("orientation", 0);
                        // The portfolio extra is 1 whenever the first kept board has a portfolio
                        // field at all, whatever its value.
                        if(!boards.isEmpty() && (boards.get(0)).contains("portfolio")) {
                            intent.putExtra("portfolio", 1);
                        }
                        else
                           intent.putExtra("portfolio", 0);
                        intent.putExtra("custum_draw", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                }
            });
           }
        }
    /**
     * Keeps boards in step with the user's boards, newest first. Each document is checked in turn.
     * One with "complete" is kept only when complete is not 0. Without "complete", one with
     * "portfolio" is kept only when portfolio is not 1. A document with neither field is always
     * kept. Example: [A{complete:0}, B{portfolio:1}, C{portfolio:0}, D{}] gives boards [C, D].
     * boards.get(0) is C, so the notes intent gets portfolio 1.
     */
    private void Fetch_Data_For_Users(String userid) {
         FirebaseFirestore db= FirebaseFirestore.getInstance();
        db.collection("board").whereEqualTo("ownerid",userid)
                    .orderBy("timeInMills", Query.Direction.DESCENDING)
                    .addSnapshotListener(new EventListener<QuerySnapshot>() {
                        @Override
                        public void onEvent(QuerySnapshot query, FirebaseFirestoreException e) {
                            // the snapshot is null when the listener reports an error
                            if (query == null) {
                                return;
                            }
                            List<DocumentSnapshot> board = query.getDocuments();
                            // An empty result returns before boards is replaced, so boards keeps
                            // the entries from the previous snapshot.
                            if (board.size() == 0) {
                                return;
                            }
                            // A new list is assigned rather than the old one being cleared, so a
                            // click never sees a half-built list from earlier.
                            boards=new ArrayList<>();
                            for (int i = 0 ; i < board.size(); i++) {
                                DocumentSnapshot snapshot=board.get(i);
                                if(snapshot.contains("complete"))
                                {
                                    if(snapshot.getLong("complete")==0)
                                        continue;
                                    else {
                                        boards.add(snapshot);
                                        continue;
                                    }
                                }
                                if(snapshot.contains("portfolio"))
                                {
                                    if(snapshot.getLong("portfolio")==1)
                                        continue;
                                    else {
                                        boards.add(snapshot);
                                        continue;
                                    }
                                }
                                boards.add(snapshot);
                            }
                        }
                    });

    }
    private ArrayList<DocumentSnapshot> boards=new ArrayList<>();
    /**
     * Returns true as soon as an entry equals the current uid. Comparing st.equals means a null
     * entry in users would throw.
     */
    private boolean checkIsDone(String id, List<String> users) {
        boolean ispresent=false;
        if (users == null)
            return ispresent;
        for(String st:users)
        {
            if(st.equals(mAuth.getUid()))
                return true;
        }
        return  ispresent;
    }

    /**
     * Shows a dialog with audio and video choices. Each choice starts its activity with the model,
     * its id and "from"="NewQuestionSet", then dismisses the dialog; the close icon only dismisses
     * it.
     */
    private void open_Dialog_Chooser(TemplateModel templateModel) {
            View layout = View.inflate(mContext, R.layout.dialog_audio_video, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setView(layout);
            // show() returns the created dialog, which the listeners below capture so they can
            // dismiss it.
            AlertDialog dialog = builder.show();
            TextView video_text = layout.findViewById(R.id.video_text);
            ImageView close = layout.findViewById(R.id.cancel);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            TextView audio_text = layout.findViewById(R.id.audio_text);
            audio_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MainAudioActivity.class);
                    intent.putExtra("questionset", templateModel);
                    intent.putExtra("questionsetId", templateModel.getId());
                    intent.putExtra("from", "NewQuestionSet");
                    mContext.startActivity(intent);
                    dialog.dismiss();
                }
            });
            video_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent videoIntent = new Intent(mContext, RecordActivity.class);
                    videoIntent.putExtra("questionset", templateModel);
                    videoIntent.putExtra("questionsetId", templateModel.getId());
                    videoIntent.putExtra("from", "NewQuestionSet");
                    mContext.startActivity(videoIntent);
                    dialog.dismiss();

                }
            });

    }

    /**
     * Item ids are plain positions, so they are not stable across changes to the list.
     */
    @Override
        public long getItemId(int position) {
                return position;
        }
        @Override
        public int getItemViewType(int position) {
                // Each position is its own view type, so RecyclerView reuses a holder only for the
                // same position.
                return position;
        }
        @Override
        public int getItemCount() {
                return list.size();
        }
}
