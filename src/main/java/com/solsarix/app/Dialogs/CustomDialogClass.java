/*
 * Shows a dialog for one board document in Firestore whose question set is a challenge
 * (getChallenge() equals 1), loaded either by board id or by owner and question set id. onCreate
 * stores the document and its parsed TemplateModel in fields, then calls set_Data and
 * get_Votes_Count, which fill the views and wire button listeners that read those fields. Drawing
 * entries also get edit, recreate and delete buttons, the last of which deletes records in three
 * chained Firestore steps. Sharing builds a Firebase short dynamic link: WhatsApp gets the link as
 * text after a fixed delay, while Instagram and Facebook attach the first uploaded file once
 * DownloadManager has saved it as PodShot.mp4 in the public Pictures folder. WhatsApp sharing also
 * increments the board's Whatsapp_count field.
 */
package com.solsarix.app.Dialogs;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.gson.Gson;
import com.solsarix.app.Activities.Notes2Activity;
import com.solsarix.app.Drawing.Main.HandleDrawingActivity;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loaded data lives in fields rather than being passed along, because the listeners that set_Data
 * and onCreate wire run later and read the fields when clicked. The download receivers are
 * registered on mContext, not on the dialog, so they can outlive it.
 */
public class CustomDialogClass extends Dialog {


    /**
     * Values of the board document's complete field. set_Data compares the status only with
     * DRAWING_INCOMPLETE: 0 opens HandleDrawingActivity, while 1, -1 or any other value opens
     * Notes2Activity. NOT_A_DRAWING is the default when the document has no complete field.
     */
    public static Long DRAWING_INCOMPLETE = 0l;
    public static Long DRAWING_COMPLETE = 1l;
    public static Long NOT_A_DRAWING = -1l;
    /**
     * Vote label written by get_Votes_Count from bonus_vote.
     */
    TextView textViewVotes;
    /**
     * Board document loaded in onCreate. It is assigned before set_Data runs, and set_Data is the
     * only place the copy, WhatsApp and share listeners are wired, so those listeners always find
     * it set.
     */
    DocumentSnapshot documentSnapshott;
    /**
     * Context given at construction; used to start activities, show the share menu and progress
     * dialog, look up DownloadManager and register the download receivers.
     */
    public Context mContext;
    ImageView copy_img, whatsapp_img, share_img, close;
    protected CardView cardViewVideo;
    private String text = "Shot";
    private String boardid;
    /**
     * Not reassigned anywhere in this class after its null start, so the copy button passes null
     * to shareImageAndLink.
     */
    Uri contentUri = null;
    /**
     * Set by the copy button and read in shareImageAndLink's callback to choose the clipboard
     * branch; cleared after copying and by the share button.
     */
    boolean copy = false;
    /**
     * Bonus vote count from the caller. -1 is treated as having no count: the label shows 'Votes -
     * 0' and init_Views shows the plain share prompt.
     */
    private Integer bonus_vote = 0;
    /**
     * URL of the first uploaded file. download parses it, so it has to be set before any download
     * call; the share button, the WhatsApp button and set_Data fill it.
     */
    String file_url;
    /**
     * Single progress dialog reused by every share path. shareImageAndLink2 dismisses it when the
     * link request finishes, and the Instagram and Facebook callbacks dismiss it after starting
     * their share.
     */
    ProgressDialog pd ;
    /**
     * Current user's id from the login preferences, or null when absent. The delete chain removes
     * it from the question set's users array.
     */
    private String user_Id;
    private TextView tv_vote;
    /**
     * Question set parsed from the loaded board document, with its id taken from questionsetId;
     * passed as the questionset extra to HandleDrawingActivity.
     */
    TemplateModel templateModel;
    /**
     * Question set id given as qid. The owner query filters on it, the drawing intents carry it,
     * and the delete chain uses it as a document id.
     */
    private String Challenge_Id;
    /**
     * Drawing action buttons; their click listeners are set only once a Drawing entry has loaded.
     */
    ImageView imageViewEdit,imageViewRecreate,imageViewDelete;
    /**
     * Row holding the edit, recreate and delete buttons; shown for Drawing entries and hidden for
     * other categories.
     */
    private LinearLayout editDelLinLay;
    /**
     * Sent as the sweek parameter in links built by shareImageAndLink2.
     */
    private long week;
    /**
     * The login preferences; read for the user id in onCreate and again for the owner query and
     * link building.
     */
    SharedPreferences prefs ;

    /**
     * Only stores the arguments; views and data load in onCreate. A null boardid makes onCreate
     * find the board by the current user and qid instead of reading it by id.
     */
    public CustomDialogClass(Context context, String text,String qid,String boardid,int bonus_vote, long week) {
        super(context);
        this.mContext = context;
        this.text = text;
        this.Challenge_Id = qid;
        this.bonus_vote = bonus_vote;
        this.boardid = boardid;
        this.week = week;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; requesting a window feature after the content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_contest);
        // Built here because it needs the dialog's context and is shared by every later share
        // path.
        pd = new ProgressDialog(mContext);
        // Binds every view and sets the vote prompt. It must run before set_Data, which sets
        // listeners and backgrounds on those views.
        init_Views();
        prefs = getContext().getSharedPreferences("login", Context.MODE_PRIVATE);
        // May be null when no user id is stored; the delete chain passes it to arrayRemove as is.
        user_Id  = prefs.getString("userid",null);
        // With a board id the document is read directly. Without one, the board is found by the
        // current user's id and the question set id.
        if (boardid != null){
            FirebaseFirestore.getInstance().collection("board").document(boardid).get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            // A missing document, like a failed read, closes the dialog.
                            if (documentSnapshot!=null && documentSnapshot.exists()){
                                Gson gson = new Gson();
                                // Round-trips the questionset map through a Gson JSON tree so its
                                // entries fill TemplateModel fields by name; the id is then set
                                // from the document's questionsetId field.
                                TemplateModel templateModelt = gson.fromJson(gson.toJsonTree(documentSnapshot.get("questionset")),TemplateModel.class);

                                templateModelt.setId(documentSnapshot.getString("questionsetId"));
                                // Only challenge sets are displayed; for any other value nothing
                                // below runs and the dialog keeps its bare inflated layout.
                                if(templateModelt.getChallenge()==1){
                                    // Status starts as NOT_A_DRAWING and becomes the complete
                                    // field, read as a Long, only when that field exists.
                                    Long drawingStatus = NOT_A_DRAWING;
                                    if(documentSnapshot.get("complete")!=null)
                                        drawingStatus = (Long)documentSnapshot.get("complete");

                                    // Assigned before set_Data because its listeners and the
                                    // intents below read these fields.
                                    templateModel = templateModelt;
                                    documentSnapshott = documentSnapshot;
                                    set_Data(drawingStatus);
                                    get_Votes_Count();
                                    Log.wtf("CATG: " , templateModelt.getCategory());
                                    // A null category closes the dialog through onBackPressed,
                                    // which cancels it while it is cancelable, the default.
                                    if(templateModelt.getCategory()!=null) {
                                        // The comparison is exact and case sensitive; any other
                                        // category hides the action row.
                                        if (templateModelt.getCategory().equals("Drawing")) {
                                            editDelLinLay.setVisibility(View.VISIBLE);

                                            // One intent is built here and shared by the edit and
                                            // recreate buttons. It carries the question set, the
                                            // old title, the first uploaded image when there is
                                            // one, the thumbnail, board and group ids and a
                                            // non-admin flag; NEW_TASK lets it start from a
                                            // context that is not an Activity.
                                            Intent intent = new Intent(mContext, HandleDrawingActivity.class);
                                            intent.putExtra("questionset", templateModel);
                                            intent.putExtra("questionSetId", Challenge_Id);
                                            intent.putExtra("oldTitle", documentSnapshot.getString("title"));
                                            List<String> uploadimages = (List<String>) documentSnapshott.get("uploadedImages");

                                            // The url extra is added only when uploadedImages has
                                            // at least one entry; otherwise only a log line is
                                            // written.
                                            if (uploadimages != null) {
                                                if (uploadimages.size() > 0) {
                                                    intent.putExtra("url", uploadimages.get(0));
                                                } else {
                                                    Log.d("TAG", "1");
                                                }
                                            } else {
                                                Log.d("TAG", "2pp");
                                            }

                                            if (documentSnapshott.contains("thumbnail")) {
                                                intent.putExtra("thumbnail", documentSnapshott.getString("thumbnail"));
                                            }

                                            intent.putExtra("shots", "shots");
                                            intent.putExtra("boardid", documentSnapshott.getId());
                                            intent.putExtra("groupid", documentSnapshott.getString("groupId"));
                                            intent.putExtra("isAdmin", false);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                            imageViewEdit.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Edit adds drawingStatus 0, the DRAWING_INCOMPLETE
                                                    // value, to the shared intent; recreate starts the
                                                    // same intent without that extra. Both close the
                                                    // dialog.
                                                    intent.putExtra("drawingStatus", 0l);
                                                    mContext.startActivity(intent);
                                                    dismiss();
                                                }
                                            });
                                            imageViewRecreate.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    mContext.startActivity(intent);
                                                    dismiss();
                                                }
                                            });
                                            imageViewDelete.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                    // Deletes in three steps, each started only when the
                                                    // previous one succeeded: the vote entry under
                                                    // Votes_Count, then the board document, then the
                                                    // user's id from the set's users array under
                                                    // Video_Input. A failed step stops the chain without
                                                    // any message, and the dialog stays open either way.
                                                    String quesId = Challenge_Id;
                                                    String boardId = documentSnapshott.getId();
                                                    FirebaseFirestore.getInstance().collection("Votes_Count")
                                                            .document(quesId).collection("board")
                                                            .document(boardId).delete()
                                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                @Override
                                                                public void onComplete(@NonNull Task<Void> task) {
                                                                    if (task.isSuccessful()) {
                                                                        FirebaseFirestore.getInstance()
                                                                                .collection("board").document(boardId)
                                                                                .delete()
                                                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                                    @Override
                                                                                    public void onComplete(@NonNull Task<Void> task) {
                                                                                        if (task.isSuccessful()){
                                                                                            // The parent path uses a fixed document id under
                                                                                            // Video_Input; the set document is the one named by
                                                                                            // quesId.
                                                                                            FirebaseFirestore.getInstance()
                                                                                                    .collection("Video_Input")
                                                                                                    .document("8SS5s6C0RaSEAnpgzwHP")
                                                                                                    .collection("Sets").document(quesId)
                                                                                                    .update("users", FieldValue.arrayRemove(user_Id))
                                                                                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                                                        @Override
                                                                                                        public void onComplete(@NonNull Task<Void> task) {
                                                                                                            if (task.isSuccessful()){
                                                                                                                Log.wtf("BOARD_DEL", "board: " + boardId + " deleted successfully");

                                                                                                            }
                                                                                                        }
                                                                                                    });
                                                                                        }
                                                                                    }
                                                                                });
                                                                    }
                                                                }
                                                            });
                                                }
                                            });
                                        } else {
                                            editDelLinLay.setVisibility(View.GONE);
                                        }
                                    }else{
                                        onBackPressed();
                                    }
                                }
                            }else{
                                Log.d("TAG","not exist");
                                dismiss();
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // A failed read logs the message and closes the dialog.
                            Log.d("TAG","exp"+e.getMessage());
                            dismiss();
                        }
                    });

        } else {
        // A failed query dismisses the dialog. A successful query with no match leaves it open
        // with no data; with several matches each is applied in turn, so the last document's data
        // and listeners remain.
        FirebaseFirestore.getInstance().collection("board")
                .whereEqualTo("ownerid", prefs.getString("userid", ""))
                .whereEqualTo("questionsetId", Challenge_Id).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            // Each result goes through the same steps as the by-id path: parse the
                            // question set, require a challenge, then show data and wire the
                            // drawing buttons.
                            for (DocumentSnapshot d : task.getResult()) {

                                Gson gson = new Gson();
                                TemplateModel templateModelt = gson.fromJson(gson.toJsonTree(d.get("questionset")),TemplateModel.class);

                                templateModelt.setId(d.getString("questionsetId"));
                                if(templateModelt.getChallenge()==1){
                                    Long drawingStatus = NOT_A_DRAWING;
                                    if(d.get("complete")!=null)
                                        drawingStatus = (Long)d.get("complete");

                                    templateModel = templateModelt;
                                    documentSnapshott = d;
                                    set_Data(drawingStatus);
                                    get_Votes_Count();
                                    Log.wtf("CATG: " , templateModelt.getCategory());
                                    if(templateModelt.getCategory()!=null) {
                                        if (templateModelt.getCategory().equals("Drawing")) {
                                            editDelLinLay.setVisibility(View.VISIBLE);

                                            Intent intent = new Intent(mContext, HandleDrawingActivity.class);
                                            intent.putExtra("questionset", templateModel);
                                            intent.putExtra("questionSetId", Challenge_Id);
                                            intent.putExtra("oldTitle", d.getString("title"));
                                            List<String> uploadimages = (List<String>) documentSnapshott.get("uploadedImages");

                                            if (uploadimages != null) {
                                                if (uploadimages.size() > 0) {
                                                    intent.putExtra("url", uploadimages.get(0));
                                                } else {
                                                    Log.d("TAG", "1");
                                                }
                                            } else {
                                                Log.d("TAG", "2pp");
                                            }

                                            if (documentSnapshott.contains("thumbnail")) {
                                                intent.putExtra("thumbnail", documentSnapshott.getString("thumbnail"));
                                            }

                                            intent.putExtra("shots", "shots");
                                            intent.putExtra("boardid", documentSnapshott.getId());
                                            intent.putExtra("groupid", documentSnapshott.getString("groupId"));
                                            intent.putExtra("isAdmin", false);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                            imageViewEdit.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Same as the by-id path: edit sends drawingStatus
                                                    // 0, recreate does not, and both close the dialog.
                                                    intent.putExtra("drawingStatus", 0l);
                                                    mContext.startActivity(intent);
                                                    dismiss();
                                                }
                                            });
                                            imageViewRecreate.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    mContext.startActivity(intent);
                                                    dismiss();
                                                }
                                            });
                                            imageViewDelete.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                    // Same three-step delete as the by-id path, for the
                                                    // board id of the document applied last.
                                                    String quesId = Challenge_Id;
                                                    String boardId = documentSnapshott.getId();
                                                    FirebaseFirestore.getInstance().collection("Votes_Count")
                                                            .document(quesId).collection("board")
                                                            .document(boardId).delete()
                                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                @Override
                                                                public void onComplete(@NonNull Task<Void> task) {
                                                                    if (task.isSuccessful()) {
                                                                        FirebaseFirestore.getInstance()
                                                                                .collection("board").document(boardId)
                                                                                .delete()
                                                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                                    @Override
                                                                                    public void onComplete(@NonNull Task<Void> task) {
                                                                                        if (task.isSuccessful()){
                                                                                            FirebaseFirestore.getInstance()
                                                                                                    .collection("Video_Input")
                                                                                                    .document("8SS5s6C0RaSEAnpgzwHP")
                                                                                                    .collection("Sets").document(quesId)
                                                                                                    .update("users", FieldValue.arrayRemove(user_Id))
                                                                                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                                                        @Override
                                                                                                        public void onComplete(@NonNull Task<Void> task) {
                                                                                                            if (task.isSuccessful()){
                                                                                                                Log.wtf("BOARD_DEL", "board: " + boardId + " deleted successfully");

                                                                                                            }
                                                                                                        }
                                                                                                    });
                                                                                        }
                                                                                    }
                                                                                });
                                                                    }
                                                                }
                                                            });
                                                }
                                            });
                                        } else {
                                            editDelLinLay.setVisibility(View.GONE);
                                        }
                                    }else{
                                        // A null category cancels the dialog, as in the by-id
                                        // path.
                                        onBackPressed();
                                    }
                                }
                            }

                        } else {
                            // Only a failed query closes the dialog here.
                            dismiss();
                        }
                    }
                });
        }

    }

    /**
     * The label comes from bonus_vote, not from Firestore: a value of 5 gives 'Votes - 5', and the
     * -1 marker gives 'Votes - 0'.
     */
    private void get_Votes_Count() {
        if (bonus_vote!=-1){
            textViewVotes.setText("Votes - "+bonus_vote);
        }else{
            textViewVotes.setText("Votes - 0");
        }
    }

    /**
     * Binds the views from custom_dialog_contest and sets the bonus prompt; called once from
     * onCreate before any data arrives.
     */
    private void init_Views() {
        copy_img = (ImageView)findViewById(R.id.imageViewCopy);
        whatsapp_img = (ImageView)findViewById(R.id.imageViewWhatsapp);
        share_img = (ImageView)findViewById(R.id.imageViewShare);
        close = (ImageView) findViewById(R.id.imageViewCloseButton);
        textViewVotes = (TextView)findViewById(R.id.textViewVotes);
        cardViewVideo = (CardView)findViewById(R.id.cardViewVideo);
        imageViewEdit = (ImageView)findViewById(R.id.imageViewEdit);
        imageViewRecreate = (ImageView)findViewById(R.id.imageViewRecreate);
        imageViewDelete = (ImageView)findViewById(R.id.imageViewDelete);
        editDelLinLay = (LinearLayout)findViewById(R.id.editDelLinLay);
        tv_vote = (TextView)findViewById(R.id.tv_vote);

        // Picks the prompt from bonus_vote: 3 gives 'You Got 3 Votes...', 0 gives the better-luck
        // text, and -1 gives the plain invitation to share.
        if (bonus_vote!=-1){
            if (bonus_vote!=0){
                tv_vote.setText("You Got "+bonus_vote+" Votes. Share With Others To Get More Votes.");
            }else{
                tv_vote.setText("Better Luck Next Time. Share With Others To Get Votes.");
            }
        }else {
            tv_vote.setText("Share Your Video With Friends To Get Votes:");
        }
        // Long presses only show a hint; returning false leaves the long press unconsumed.
        imageViewEdit.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Toast.makeText(mContext, "Edit your Shot", Toast.LENGTH_SHORT).show();
                return false;
            }
        });

        imageViewRecreate.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Toast.makeText(mContext, "Re Create your shot", Toast.LENGTH_SHORT).show();
                return false;
            }
        });

    }


    /**
     * Wires the card, close, copy, WhatsApp and share buttons and loads the preview image.
     * drawingStatus is captured by the card's listener and decides which activity that listener
     * opens.
     */
    private void set_Data(final Long drawingStatus) {

        // The check guards only the card listener and preview image; the button listeners below
        // are wired on every call.
        if (documentSnapshott != null) {

            cardViewVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = null;
                    // Only DRAWING_INCOMPLETE (0) opens HandleDrawingActivity with the drawing
                    // status, question set and set id; 1, -1 or any other value opens
                    // Notes2Activity, which gets only the common extras below.
                    if(drawingStatus.equals(DRAWING_INCOMPLETE)){
                        intent = new Intent(mContext, HandleDrawingActivity.class);
                        intent.putExtra("drawingStatus", drawingStatus);
                        intent.putExtra("questionset", templateModel);
                        intent.putExtra("questionSetId", Challenge_Id);
                        Log.wtf("BOARD_ID",documentSnapshott.getId());

                    } else{
                        intent = new Intent(mContext, Notes2Activity.class);
                    }

                    List<String> uploadimages = (List<String>) documentSnapshott.get("uploadedImages");

                    if (uploadimages != null) {
                        if (uploadimages.size() > 0) {
                            file_url = uploadimages.get(0);
                            intent.putExtra("url", uploadimages.get(0));
                        } else {
                            dismiss();
                        }
                    } else {
                        dismiss();
                    }

                    // Extras shared by both activities: the thumbnail when present, the shots
                    // marker, the board and group ids and a non-admin flag. The dialog closes once
                    // the activity is started.
                    if (documentSnapshott.contains("thumbnail")) {
                        intent.putExtra("thumbnail", documentSnapshott.getString("thumbnail"));
                    }

                    intent.putExtra("shots", "shots");
                    intent.putExtra("boardid", documentSnapshott.getId());
                    intent.putExtra("groupid", documentSnapshott.getString("groupId"));
                    intent.putExtra("isAdmin", false);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    dismiss();
                }
            });
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.isMemoryCacheable();

            List<String> uploadimages = (List<String>) documentSnapshott.get("uploadedImages");

            // The thumbnail field wins over uploaded images. Without it the first uploaded image
            // is shown and also stored in file_url; with neither, the card keeps its layout
            // background.
            if(documentSnapshott.contains("thumbnail")){
                // Corners are rounded with a 14 pixel radius, and the loaded drawable becomes the
                // card's background. setBackground needs API 16, hence the version check.
                Glide.with(getContext()).setDefaultRequestOptions(requestOptions).load(documentSnapshott.getString("thumbnail"))
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(14)))
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                cardViewVideo.setBackground(resource);
                            }
                        }
                    });
            }else if (uploadimages != null) {
                if (uploadimages.size() > 0) {

                    file_url = uploadimages.get(0);
                    Glide.with(getContext()).setDefaultRequestOptions(requestOptions).load(uploadimages.get(0))
                                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(14)))
                                    .into(new SimpleTarget<Drawable>() {
                                        @Override
                                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                cardViewVideo.setBackground(resource);
                                            }
                                        }
                                    });
                }

            }

        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        copy_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copy = true;
                // With whatsapp false and copy true, shareImageAndLink's callback takes the
                // clipboard branch and copies only the short link.
                shareImageAndLink(contentUri, false, documentSnapshott.getId(), documentSnapshott, "Check out my cool ‘Shots’ on Pods app.");
            }
        });
        // Downloads the first uploaded file, then after 5 s builds a short link and opens WhatsApp
        // with it. Without an entry in uploadedImages, file_url is null.
        whatsapp_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Always true here, since set_Data runs only after documentSnapshott is assigned.
                if (documentSnapshott != null) {
                    List<String> uploadimages = (List<String>)documentSnapshott.get("uploadedImages");
                    file_url = (uploadimages != null && !uploadimages.isEmpty()) ? uploadimages.get(0) : null;
                    if (file_url != null) {
                        download(true);
                    }
                    // The Handler binds to the calling thread's looper, which is the main thread
                    // for a click, so the delayed runnable can use pd and the views.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Uri uri = Uri.parse(Environment.DIRECTORY_PICTURES + File.separator + "PodShot.mp4");
                            String imagePath = Environment.getExternalStorageDirectory()
                                    .toString();

                            File myDir = new File(imagePath + File.separator + "Pictures");
                            // Builds a file Uri for the path download writes to;
                            // shareImageAndLink2 with whatsapp true sends only the link text, so
                            // the file is not attached.
                            final Uri uri1 = Uri.fromFile(new File(myDir, "PodShot.mp4").getAbsoluteFile());
                            shareImageAndLink2(uri1, true,
                                    documentSnapshott.getId(),
                                    documentSnapshott, "Check out my amazing shots:");

                        }
                    }, 5000);
                    // The progress dialog cannot be closed by touching outside; it stays up for
                    // the 5 s wait plus link creation, until shareImageAndLink2 dismisses it.
                    pd.setMessage("Generating Link...");
                    pd.setCanceledOnTouchOutside(false);
                    pd.show();
                }

            }
        });
        share_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Clears the copy flag set by the copy button.
                copy = false;


                                    List<String> uploadimages = (List<String>) documentSnapshott.get("uploadedImages");
                                    // Without an uploaded file nothing happens, since every share
                                    // option downloads file_url.
                                    if (uploadimages == null || uploadimages.isEmpty()) {
                                        return;
                                    }
                                    file_url = uploadimages.get(0);
                                    // The menu receives the same loaded document that set_Data
                                    // used.
                                    Show_Dialog(documentSnapshott);


            }
        });


    }

    /**
     * Share menu. Each option downloads the first uploaded file as PodShot.mp4. WhatsApp, which
     * sends only the link, acts after a fixed 5000 ms wait; Instagram and Facebook attach the file
     * once its download has finished.
     */
    private void Show_Dialog(DocumentSnapshot documentSnapshot) {

        // The menu's own AlertDialog; each option closes it right after starting its work.
        View view = View.inflate(mContext, R.layout.share_layout, null);
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).setView(view).show();

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        LinearLayout linearLayout_whatsapp = view.findViewById(R.id.whatsapp_share);
        LinearLayout linearLayout_instagram = view.findViewById(R.id.instagram_share);
        LinearLayout linearLayout_facebook= view.findViewById(R.id.facebook_share);

        linearLayout_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                                // file_url was set by the share button before this menu opened, so
                                // the download has a URL.
                                if (documentSnapshot != null) {
                                    download(true);
                                }
                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Uri uri = Uri.parse(Environment.DIRECTORY_PICTURES + File.separator + "PodShot.mp4");
                                        String imagePath = Environment.getExternalStorageDirectory()
                                                .toString();

                                        File myDir = new File(imagePath + File.separator + "Pictures");
                                        // Same Pictures path download writes to;
                                        // shareImageAndLink2 uses it only to choose its message
                                        // text.
                                        final Uri uri1 = Uri.fromFile(new File(myDir, "PodShot.mp4").getAbsoluteFile());
                                        shareImageAndLink2(uri1, true,
                                                documentSnapshot.getId(),
                                               documentSnapshot, "Check out my amazing shots:");

                                    }
                                }, 5000);
                                pd.setMessage("Generating Link...");
                                pd.setCanceledOnTouchOutside(false);
                                pd.show();

                            // The menu closes at once; pd carries the progress from here on.
                            alertDialog.dismiss();



            }
        });

        linearLayout_instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                                // The returned id is what whenDownloaded matches against the
                                // completion broadcast.
                                long id = download(true);
                                pd.setMessage("Generating Link...");
                                pd.setCanceledOnTouchOutside(false);
                                pd.show();

                                whenDownloaded(id, new Runnable() {
                                    @Override
                                    public void run() {
                                        Uri uri = Uri.parse(Environment.DIRECTORY_PICTURES + File.separator + "PodShot.mp4");
                                        String imagePath = Environment.getExternalStorageDirectory()
                                                .toString();

                                        File myDir = new File(imagePath + File.separator + "Pictures");
                                        final Uri uri1 = Uri.fromFile(new File(myDir, "PodShot.mp4").getAbsoluteFile());
                                        // Sends the downloaded file as a video stream with a vote
                                        // caption; read permission lets the receiving app open the
                                        // Uri.
                                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                        shareIntent.setType("video/*");
                                        shareIntent.setAction(Intent.ACTION_SEND);
                                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri1);
                                        shareIntent.putExtra(Intent.EXTRA_TEXT, "Vote on my ‘Challenge Shot’ on Pods app.");
                                        // setPackage sends the share straight to Instagram. If no
                                        // matching activity exists, a toast is shown instead. pd
                                        // is dismissed on both paths.
                                        shareIntent.setPackage("com.instagram.android");
                                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        try {
                                            mContext.startActivity(shareIntent);
                                            pd.dismiss();
                                        } catch (ActivityNotFoundException ex) {
                                            Toast.makeText(mContext, "Please Install Instagram", Toast.LENGTH_LONG).show();
                                            pd.dismiss();
                                        }
                                    }
                                });

                            alertDialog.dismiss();


            }
        });

        linearLayout_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Same download and wait as the Instagram option, but the file is offered through
                // a chooser instead of a fixed package.
                long id = download(true);
                pd.setMessage("Generating Link...");
                pd.setCanceledOnTouchOutside(false);
                pd.show();

                whenDownloaded(id, new Runnable() {
                    @Override
                    public void run() {

                        String imagePath = Environment.getExternalStorageDirectory()
                                .toString();

                        File myDir = new File(imagePath + File.separator + "Pictures");
                        final Uri uri1 = Uri.fromFile(new File(myDir, "PodShot.mp4").getAbsoluteFile());


                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("video/*");
                        shareIntent.setAction(Intent.ACTION_SEND);
                                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri1);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "Vote on my ‘Challenge Shot’ on Pods app.");

                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            mContext.startActivity(Intent.createChooser(shareIntent, "Share Pod..."));
                            pd.dismiss();
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(mContext, "Please Install Facebook Messenger", Toast.LENGTH_LONG).show();
                            pd.dismiss();

                        }
                    }
                });
                alertDialog.dismiss();

            }
        });
    }

    /**
     * Downloads file_url through DownloadManager. Every caller passes isMp4 true, which targets
     * PodShot.mp4 for sharing. The method returns the request's id as soon as it is queued, not
     * when the file is written.
     */
    private long download(boolean isMp4) {
        // Removes any earlier PodShot.mp4 from Pictures so the new download can take the fixed
        // name the share code reads.
        if (isMp4) {
            String filePath = Environment.getExternalStorageDirectory()
                    .toString();

            File myDir = new File(filePath + File.separator + "Pictures");
            if (new File(myDir, "PodShot.mp4").exists())
                new File(myDir, "PodShot.mp4").delete();

        }


        // This folder is created here; the mp4 download itself goes to Pictures.
        File direct = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pods_Videos");

        if (!direct.exists()) {
            if (direct.mkdirs()) {
                //directory is created;
                Log.d("Tag", "Directory  Created");
            }

        }


        DownloadManager mgr = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri downloadUri;
        // file_url must be non-null here; trim drops spaces around the stored URL before parsing.
        downloadUri = Uri.parse(file_url.trim());
        DownloadManager.Request request = new DownloadManager.Request(
                downloadUri);
        if (isMp4) {
            // Mp4 downloads run without a notification; other downloads notify on completion.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);


        } else {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        // Above Android 9 the file goes to the public Pictures folder, or to Downloads when it is
        // not an mp4. On Android 9 and below it goes to the public Pictures folder as well, where
        // the share code reads it.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.P) {
            if (isMp4) {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "PodShot.mp4");

            } else {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "PodShot.mp4");
            }
        } else {
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "PodShot.mp4");


        }

        // enqueue returns at once with the request id that whenDownloaded waits on.
        return mgr.enqueue(request);
    }

    /**
     * Runs share once DownloadManager reports that the download with this id has finished.
     */
    private void whenDownloaded(long id, Runnable share) {
        // The receiver captures id and share, so each call waits for its own download.
        BroadcastReceiver done = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts for other downloads return early and leave the receiver registered. A
                // match unregisters it before running share, so share runs at most once.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id)
                    return;
                mContext.unregisterReceiver(this);
                share.run();
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The broadcast comes from the download provider, another app, so from Android 13 on the
        // receiver is registered as exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            mContext.registerReceiver(done, filter, Context.RECEIVER_EXPORTED);
        else
            mContext.registerReceiver(done, filter);
    }

    /**
     * Builds a short dynamic link to the board and sends it to one of three places: WhatsApp as
     * text when whatsapp is true, the clipboard when copy is set, otherwise a plain-text chooser.
     * A failed link request does nothing, and no progress dialog is involved.
     */
    private void shareImageAndLink(Uri imageuri, boolean whatsapp, String id, DocumentSnapshot docSnapshot, String s) {

        // Read from preferences; these values are not used in the link or the share text.
        final String myid = prefs.getString("userid", "");
        final String fullname = prefs.getString("fullname", "");
        final String image_url = prefs.getString("phone", "");

        Uri link;
        // The deep link carries only boardid. The dynamic link opens the app package with minimum
        // version 1 and shows the title Pods and the appdesc string in social previews.
        link = Uri.parse("https://shots.example/").buildUpon()
                .appendQueryParameter("boardid", id).build();
        final Uri finalImageuri1 = imageuri;
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(link)
                .setDomainUriPrefix("https://shotlinks.example")
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder("com.solsarix.app")
                                .setMinimumVersion(1)
                                .build())

                .setSocialMetaTagParameters(
                        new DynamicLink.SocialMetaTagParameters.Builder()

                                .setDescription(getContext().getString(R.string.appdesc))
                                .setTitle("Pods").build())
                .buildShortDynamicLink()
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {

                        if (task.isSuccessful()) {
                            // With s 'Hi' the message is 'Hi', a blank line and a space, the short
                            // link, then a blank line and the app tagline; it is the same with or
                            // without an image Uri.
                            Uri shortLink = task.getResult().getShortLink();

                            if (whatsapp) {
                                String share;

                                if (finalImageuri1 != null) {
                                    share = s + "\n\n " + shortLink.toString() + "\n\n  Express yourself better and make videos on Pods App.";
                                } else {
                                    share = s + "\n\n " + shortLink.toString() + "\n\n  Express yourself better and make videos on Pods App.";
                                }

                                if (whatsapp) {
                                    // When the loaded snapshot lacks Whatsapp_count, the field is
                                    // created as 1 by a merge; otherwise it is incremented on the
                                    // server. The check uses the snapshot read when the dialog
                                    // opened, not the document as it is now.
                                    if (!docSnapshot.contains("Whatsapp_count")) {
                                        Map<String, Object> shared = new HashMap<>();
                                        shared.put("Whatsapp_count", 1);

                                        FirebaseFirestore.getInstance().collection("board").document(docSnapshot.getId()).set(shared, SetOptions.merge());
                                    } else {
                                        FirebaseFirestore.getInstance().collection("board").document(docSnapshot.getId())
                                                .update("Whatsapp_count", FieldValue.increment(1));
                                    }


                                    try {
                                        Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                                        whatsappIntent.putExtra(Intent.EXTRA_TEXT, share);

                                        whatsappIntent.setType("text/plain");
                                        whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


                                        // Replaces the VM policy again, as Show_Dialog does,
                                        // before the share intent is started.
                                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                        StrictMode.setVmPolicy(builder.build());

                                        // setPackage sends the text straight to WhatsApp; if no
                                        // such activity exists, the toast is shown.
                                        whatsappIntent.setPackage("com.whatsapp");
                                        getContext().startActivity(whatsappIntent);
                                    } catch (ActivityNotFoundException ex) {
                                        Toast.makeText(getContext(), "Whatsapp not installed", Toast.LENGTH_SHORT).show();
                                    }
                                } else {

                                    if (!docSnapshot.contains("Whatsapp_count")) {
                                        Map<String, Object> shared = new HashMap<>();
                                        shared.put("Whatsapp_count", 1);

                                        FirebaseFirestore.getInstance().collection("board").document(docSnapshot.getId()).set(shared, SetOptions.merge());
                                    } else {
                                        FirebaseFirestore.getInstance().collection("board").document(docSnapshot.getId())
                                                .update("Whatsapp_count", FieldValue.increment(1));
                                    }

                                    Intent shareText = new Intent();
                                    shareText.setAction(Intent.ACTION_SEND);
                                    shareText.putExtra(Intent.EXTRA_TEXT, share);
                                    if (finalImageuri1 != null) {
                                        shareText.putExtra(Intent.EXTRA_STREAM, finalImageuri1);
                                        shareText.setType("image/jpeg");
                                        shareText.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    }

                                    getContext().startActivity(Intent.createChooser(shareText, "send"));
                                }
                            } else if (copy) {
                                // Copies only the short link, labelled 'label', then clears copy
                                // so a later request takes the chooser branch.
                                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("label", shortLink.toString());
                                clipboard.setPrimaryClip(clip);
                                Toast.makeText(getContext(), "Link Copied to Clipboard.", Toast.LENGTH_SHORT).show();
                                copy = false;
                            } else {

                                // Plain share text: s, a blank line and a space, then the link,
                                // with a fixed subject line.
                                String share = s + "\n\n " + shortLink.toString();
                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                                        "My Challenge Shot");
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, share);

                                getContext().startActivity(Intent.createChooser(sharingIntent, "Share your Challenge Shot"));
                            }
                        }

                    }
                });
    }

    /**
     * Builds a short dynamic link that also asks the app to open the certificate view for the
     * given week, then shares it. Both callers in this class pass whatsapp true, so the link goes
     * to WhatsApp as text and Whatsapp_count is bumped. pd is closed when the request completes.
     */
    private void shareImageAndLink2(Uri imageuri, boolean whatsapp, String id, DocumentSnapshot docSnapshot, String s) {


        final String myid = prefs.getString("userid", "");
        final String fullname = prefs.getString("fullname", "");
        final String image_url = prefs.getString("phone", "");

        Uri link;

        // With board id 'b1' and week 12 the query string is open_cert=open&boardid=b1&sweek=12;
        // week is converted with string concatenation.
        link = Uri.parse("https://shots.example/").buildUpon()
                .appendQueryParameter("open_cert", "open")
                .appendQueryParameter("boardid", id)
                .appendQueryParameter("sweek", ""+week)
                .build();

        final Uri finalImageuri = imageuri;


        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(link)
                .setDomainUriPrefix("https://shotlinks.example")
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder("com.solsarix.app")
                                .setMinimumVersion(1)
                                .build())
                .setSocialMetaTagParameters(
                        new DynamicLink.SocialMetaTagParameters.Builder()

                                .setDescription(getContext().getString(R.string.appdesc))
                                .setTitle("Pods").build())
                .buildShortDynamicLink()
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        // pd is dismissed first, so the progress dialog closes whether or not the
                        // link was built.
                        pd.dismiss();

                        if (task.isSuccessful()) {
                            Uri shortLink = task.getResult().getShortLink();

                            String share;
                            if (finalImageuri != null) {

                                    share = s + "\n\n " + shortLink.toString() + "\n\n  Express yourself better and make videos on Pods App.";

                            } else {

                                    share = s + "\n\n " + shortLink.toString() + "\n\n  Express yourself better and make videos on Pods App.";


                            }
                            if (whatsapp) {
                                // Same count update as shareImageAndLink: created as 1 by a merge
                                // when absent from the loaded snapshot, otherwise incremented on
                                // the server.
                                if (!docSnapshot.contains("Whatsapp_count")) {
                                    Map<String, Object> shared = new HashMap<>();
                                    shared.put("Whatsapp_count", 1);

                                    FirebaseFirestore.getInstance().collection("board").document(docSnapshot.getId()).set(shared, SetOptions.merge());
                                } else {
                                    FirebaseFirestore.getInstance().collection("board").document(docSnapshot.getId())
                                            .update("Whatsapp_count", FieldValue.increment(1));
                                }


                                try {
                                    Intent whatsappIntent = new Intent(Intent.ACTION_SEND);

                                    whatsappIntent.putExtra(Intent.EXTRA_TEXT, share);

                                    whatsappIntent.setType("text/plain");
                                    // Sends only the text with the link; the file Uri is not
                                    // attached on this path.
                                    whatsappIntent.setPackage("com.whatsapp");
                                    getContext().startActivity(whatsappIntent);
                                } catch (ActivityNotFoundException ex) {
                                    // The toast uses the application context from the Facebook SDK
                                    // rather than the dialog's context.
                                    Toast.makeText(FacebookSdk.getApplicationContext(), "Whatsapp not installed", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (!docSnapshot.contains("Whatsapp_count")) {
                                    Map<String, Object> shared = new HashMap<>();
                                    shared.put("Whatsapp_count", 1);

                                    FirebaseFirestore.getInstance().collection("board").document(docSnapshot.getId()).set(shared, SetOptions.merge());
                                } else {
                                    FirebaseFirestore.getInstance().collection("board").document(docSnapshot.getId())
                                            .update("Whatsapp_count", FieldValue.increment(1));
                                }


                                Intent shareText = new Intent();
                                shareText.setAction(Intent.ACTION_SEND);
                                shareText.putExtra(Intent.EXTRA_TEXT, share);
                                if (finalImageuri != null) {
                                    shareText.putExtra(Intent.EXTRA_STREAM, finalImageuri);
                                    shareText.setType("image/jpeg");
                                    shareText.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }

                                getContext().startActivity(Intent.createChooser(shareText, "send"));
                            }


                        }


                    }
                });

    }

}
