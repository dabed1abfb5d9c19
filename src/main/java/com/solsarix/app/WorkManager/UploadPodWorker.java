/*
 * Uploads a post staged in TitleDialogTempData as a background job: it creates a board document in
 * Firestore, uploads the post's media to Firebase Storage and writes the download URLs back onto
 * that document. doWork posts a progress notification with a Cancel action. onStartCommand then
 * starts at most one of three paths: new draft scenes merged into an old board through
 * update_draft, multi-scene uploads that finish by calling uploadToFirebase, or a direct call to
 * uploadToFirebase. uploadToFirebase creates the board and branches by media type into image,
 * audio or no upload. Its completion callbacks update or cancel notification 999 and, for posts
 * tied to a question set, credit points and open a completion dialog. Instance fields filled in
 * onStartCommand and static fields (parentid, isCancel, uploadTask, managerCompat) carry state
 * between these callbacks and the static cancelTask.
 */
package com.solsarix.app.WorkManager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.clickzin.tracking.ClickzinTracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.solsarix.app.Activities.Notes2Activity;
import com.solsarix.app.BroadcastRecievers.NotificationReceiver;
import com.solsarix.app.Dialogs.Upload_Complete_Dialog;
import com.solsarix.app.MemeModule.Utils.image_temp;
import com.solsarix.app.NewUI.New_Ui_Activity;
import com.solsarix.app.R;
import com.solsarix.app.Services.TitleDialogTempData;
import com.solsarix.app.Utils.Util;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Extends Worker, so doWork runs on a WorkManager background thread. The Firebase task listeners
 * registered from it have no executor, so they run later on the main thread, one at a time, after
 * doWork has already returned.
 */
public class UploadPodWorker extends Worker {
    /**
     * Counts image download URLs received in uploadImage(byte[], ...). When it reaches
     * path2.size() the batch is treated as complete, and the per-image records and the board
     * update are written.
     */
    int imagecounter = 0;

    /**
     * Id of the board document created by uploadToFirebase. It is static so that the static
     * cancelTask can delete that document. The value carries over between runs in the same process
     * until the next board is created, and starts as "" in a fresh process.
     */
    static String parentid = "";
    /**
     * Id of the group copy written to topic_database in the group branch of uploadToFirebase; that
     * branch also puts it in the notification's tap target.
     */
    static String boardid = "";
    /**
     * Set to GroupId when a question-set post in a group finishes its group step.
     */
    static String group_id = "";
    /**
     * Local media paths taken from TitleDialogTempData. For a post with several paths,
     * onStartCommand trims this list to the first path, so prepareImagesForUpload and uploadfiles
     * see one entry; the other paths go to sceneList.
     */
    ArrayList<String> path2 = new ArrayList<>();
    /**
     * Set by cancelTask and cleared at the start of doWork. Progress and completion callbacks
     * check it and cancel all notifications instead of posting an update.
     */
    static boolean isCancel;
    /**
     * Created only when onStartCommand logs a challenge completion.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * A single builder serves every update of notification 999, so settings made in one step (tap
     * target, title, added actions) carry into each later notify call.
     */
    NotificationCompat.Builder builder;
    Notification notification;
    PendingIntent pendingIntent;
    /**
     * Holds the most recent upload started by uploadImage(byte[], ...); cancelTask can cancel only
     * this one. Scene, thumbnail and audio uploads are not stored here.
     */
    public static UploadTask uploadTask;
    /**
     * Created in createChannelNotification and shared with the static cancelTask; every update or
     * removal of notification 999 goes through it, and other branches use it to clear all
     * notifications.
     */
    public static NotificationManagerCompat managerCompat;
    FirebaseStorage storage = FirebaseStorage.getInstance();
    /**
     * Group id from TitleDialogTempData, null for posts outside a group. Several completion
     * branches test GroupId == null to decide whether they or the group step handle points and the
     * dialog.
     */
    String GroupId;
    FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Download URLs in the order their getDownloadUrl calls finished, which can differ from the
     * order of path2.
     */
    List<String> uploadedImages = new ArrayList<>();
    /**
     * Media type codes, one per item, taken from the staged data. Index 0 selects the path: "5"
     * sets mediatype_5, "4" sends the first path to uploadfiles, and "1" makes the first image URL
     * the board's thumbnail.
     */
    ArrayList<String> mediatypes = new ArrayList<>();
    List<String> allHashTags = new ArrayList<>();
    /**
     * Fields for the new board document, filled from TitleDialogTempData. Keys read from it
     * include visibility, boardid, questionsetId, questionset, ownerid, ownername, timeInMills,
     * complete and thumbnail.
     */
    HashMap<String, Object> hashMap = new HashMap<>();
    Intent notificationIntent;
    public static final String CHANNEL_ID = "Podium";
    NotificationManager manager;
    /**
     * True when hashMap has a questionsetId. Such posts get points and the completion dialog, and
     * the completion callbacks that test this flag leave notification 999 in place for them.
     */
    Boolean from_Shots = false;
    /**
     * Title of the progress notification: the staged post text, or a default label when there is
     * none.
     */
    String notificationTitle = "";
    /**
     * Thumbnail path or URL. A value containing "http" is treated as already hosted and is not
     * uploaded again.
     */
    String thumbail = "";
    /**
     * Parent board id from hashMap's boardid. uploadToFirebase appends the new board to that
     * board's childboards when the post comes from the notes screen.
     */
    String boardidfromnotes = "";
    String text, mediatype;
    /**
     * Set when the first media type is "5". The media branch of uploadToFirebase then uploads
     * nothing and only runs the finishing steps.
     */
    boolean mediatype_5 = false;
    /**
     * Question set for challenge posts, cast from hashMap's questionset. adduser may replace it
     * with the copy it reads from Firestore.
     */
    TemplateModel templateModel;
    /**
     * Vote count read from the old board's Votes_Count entry. It is carried to the new board's
     * entry when an old board is posted again.
     */
    private Long injectionVotes = null;
    /**
     * Visibility read from hashMap. A value of 1 also places the vote entry in the weekly contest
     * collection.
     */
    long visibility;
    /**
     * Logged-in user id from the login preferences, "" when none is stored. It is used as the
     * Points document id.
     */
    String userid = null;
    /**
     * Set from TitleDialogTempData. Together with a present templateModel it enables linking the
     * new board into the parent board's childboards.
     */
    boolean from_NotesActivity;


    /**
     * True when more than one path was staged. The extra paths are uploaded as scenes, and their
     * URLs are appended after the main image in uploadedImages.
     */
    boolean scenes = false;
    /**
     * Scene paths for a post with several paths. For a new draft it keeps every path; otherwise
     * the first path is removed because it stays in path2 as the main media.
     */
    private ArrayList<String> sceneList = new ArrayList<>();


    /**
     * WorkManager builds the worker through this constructor. The field initializers fetch the
     * FirebaseStorage and FirebaseFirestore instances here, and the rest of the setup waits for
     * doWork.
     */
    public UploadPodWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

    }

    /**
     * Returns success once the notification is posted and onStartCommand has started the first
     * Firebase requests. Uploads, document writes and the final notification change all happen
     * later in task listeners, so WorkManager records success before the post is stored.
     */
    @NonNull
    @Override
    public Result doWork() {
        // The title must be set before createChannelNotification, which builds the notification
        // from notificationTitle. A null text falls back to a default label.
        text = TitleDialogTempData.getText();
        if (TitleDialogTempData.getText() != null)
            notificationTitle = text;
        else
            notificationTitle = "Uploading your pod";
        // Clears a cancel flag left from an earlier run, since the field is static and outlives
        // the previous worker.
        isCancel = false;
        // The attribution library is configured for production with the token from resources
        // before onStartCommand tracks any event.
        String adjustToken = getApplicationContext().getResources().getString(R.string.adjust_token);
        AdjustConfig config = new AdjustConfig(getApplicationContext(), adjustToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
        Adjust.onCreate(config);
        createChannelNotification();
        // Runs after the notification exists because the upload callbacks started here update it
        // through builder and managerCompat.
        onStartCommand();
        Log.i("SERVICE", "Created Service");
        return Result.success();
    }


    /**
     * Copies the staged post from TitleDialogTempData into fields and logs challenge completion
     * for question-set posts. It then starts at most one upload path. A new draft without an old
     * board id starts none.
     */
    public void onStartCommand() {

        mediatypes.clear();
        // Replaces the field with the staged list. The upload callbacks read mediatypes from here,
        // while uploadToFirebase reads TitleDialogTempData.getMediatypes() directly.
        mediatypes = TitleDialogTempData.getMediatypes();
        allHashTags.clear();
        allHashTags = TitleDialogTempData.getAllHashTags();
        text = TitleDialogTempData.getText();
        thumbail = TitleDialogTempData.getThumbnail();
        Log.d("THUMBNAIL_PATH", "118" + thumbail);
        from_NotesActivity = TitleDialogTempData.isFrom_NotesActivity();
        if (TitleDialogTempData.getText() != null)
            notificationTitle = text;
        else
            notificationTitle = "Uploading your pod";
        hashMap.clear();
        hashMap = TitleDialogTempData.getHashMap();
        userid = getApplicationContext().getSharedPreferences("login", Context.MODE_PRIVATE).getString("userid", "");
        // A non-null list must have at least one entry here, because get(0) is read without a size
        // check. Type "5" lists are also stored in hashMap, so the board document carries them.
        if (mediatypes != null && mediatypes.get(0).equals("5")) {
            hashMap.put("mediatypes", mediatypes);
            mediatype_5 = true;
        }
        if (hashMap.containsKey("questionsetId")) {
            from_Shots = true;
        }
        if (hashMap.containsKey("boardid"))
            boardidfromnotes = (String) hashMap.get("boardid");

        // hashMap must contain a numeric visibility. Going through Number accepts Integer or Long
        // values, and a missing key throws here before any upload starts.
        visibility = ((Number) hashMap.get("visibility")).longValue();

        if (TitleDialogTempData.getGroupId() != null) {
            GroupId = TitleDialogTempData.getGroupId();
        }
        path2.clear();
        // path2 must be non-null here because its size is read next.
        path2 = TitleDialogTempData.getPath2();

        // Example: paths [a, b, c] for a new post give sceneList [b, c] and path2 [a]. For a new
        // draft, sceneList keeps [a, b, c] while path2 still becomes [a].
        if (path2.size() > 1) {
            scenes = true;

            sceneList.addAll(path2);
            // A new draft keeps its first path in sceneList as well, because the positions
            // recorded in new_scenes_index are taken from this full list.
            if(!TitleDialogTempData.getDraft_new())
               sceneList.remove(0);

            String temp = path2.get(0);
            path2.clear();
            path2.add(temp);
        }

        // Only challenge values 0 and 1 log a completion event and register the owner with the
        // set; other values skip this block.
        if (from_Shots && hashMap.containsKey("questionset")) {
            templateModel = (TemplateModel) hashMap.get("questionset");
            if (templateModel != null) {
                if (templateModel.getChallenge() == 0 || templateModel.getChallenge() == 1) {
                    // tagMap carries the set id and type to the second tracker. A missing type is
                    // reported as video in both the tag map and the analytics bundle.
                    HashMap<String, String> tagMap = new HashMap<>();
                    tagMap.put("QuestionsSetID", hashMap.get("questionsetId").toString());
                    if (templateModel.getType() != null) {
                        tagMap.put("Type", templateModel.getType());

                    } else {
                        tagMap.put("Type", "video");
                    }
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                    Bundle bundle = new Bundle();
                    bundle.putString("Name", templateModel.getName());
                    if (templateModel.getType() != null) {
                        bundle.putString("Content_Type", templateModel.getType());

                    } else {
                        bundle.putString("Content_Type", "video");
                    }
                    mFirebaseAnalytics.logEvent("challenge_complete", bundle);
                    final AdjustEvent event = new AdjustEvent("y1ztww");  // pass the event token as a parameter
                    Adjust.trackEvent(event);
                    Log.d("Motto", event.toString());
                    // Reports the same completion to a second tracker along with the tag map.
                    ClickzinTracker.getInstance().trackEvents(getApplicationContext(), "Challenge Complete", tagMap);
                    // ownerid and questionsetId are passed as Objects and cast to String inside
                    // adduser. The read there is asynchronous and may replace templateModel.
                    adduser(hashMap.get("ownerid"), hashMap.get("questionsetId"));

                }
            }
        }

        // handling scenes only image or video
       if(TitleDialogTempData.getDraft_new()) {
           // A new draft uploads only the scenes that are still local paths and merges them into
           // the existing board through update_draft. Without an old board id nothing is uploaded.
           if(TitleDialogTempData.getOldBoardId() != null) {
           new_scenes = new ArrayList<>();
           String scene = "";
           for (int i = 0; i < sceneList.size(); i++) {
               scene = sceneList.get(i);
               if (!scene.contains("https://")) {
                   new_scenes.add(scene);
                   // indexOf returns the first match, so a path listed twice records the first
                   // position for both copies.
                   new_scenes_index.add(sceneList.indexOf(scene));
               } else {
                   uploaded_scenelist.add(scene);
               }
           }

           Log.d("SCENELIST" , sceneList.toString());

           // State 1 makes uploadVideoScenes collect URLs for update_draft instead of creating a
           // new board.
           uploadSceneFirebase(1, new_scenes);
           }
       }
       else if (scenes && sceneList.size() > 0) {
            // A set thumbnail is kept. A null or blank one is replaced by the map's "thumbnail"
            // entry; an image post has none, so its thumbnail stays null.
            if (thumbail != null) {
                if (thumbail.trim().isEmpty()) {
                    thumbail = hashMap.get("thumbnail").toString();
                }
            } else {
                thumbail = (String) hashMap.get("thumbnail");
            }

            // State 0 uploads every scene first. The callback that fills the last slot calls
            // uploadToFirebase, so the board document is created only after all scene URLs exist.
            uploadSceneFirebase(0,sceneList);
        } else {

            // Posts with zero or one path create the board document right away.
            uploadToFirebase();

        }

    }

    /**
     * Holds one slot per scene being uploaded, filled by index as each download URL arrives; an
     * empty string marks a slot still pending. The slots let uploads finish in any order while
     * keeping the scene order.
     */
    ArrayList<String> uploadedSceneVideos;

    /**
     * Reads each file fully into memory and starts its upload at once, so the uploads run in
     * parallel. The sceneList parameter hides the field of the same name. In state 0 the caller
     * passes the field, and in state 1 it passes new_scenes.
     */
    private void uploadSceneFirebase(int state , ArrayList<String> sceneList) {

        // An empty list leaves no slots and starts no upload, so neither uploadToFirebase nor
        // update_draft is reached. In state 1 this happens when every draft scene is already
        // hosted.
        uploadedSceneVideos = new ArrayList<>();
        for (String scene : sceneList) {
            uploadedSceneVideos.add("");
        }
        // Index i ties the file to slot i in uploadedSceneVideos and to the path that
        // uploadVideoScenes looks up.
        for (int i = 0; i < sceneList.size(); i++) {
            File file = new File(sceneList.get(i));
            // The cast to int limits this to files under 2 GiB. A file that cannot be read stops
            // the batch and shows an error instead of being uploaded.
            int size = (int) file.length();
            byte[] bytes = new byte[size];


            try {
                BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
                buf.read(bytes, 0, bytes.length);
                buf.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                showSceneUploadError();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                showSceneUploadError();
                return;
            }

            // Starts the upload without waiting. If a later file fails to read, the uploads
            // already started keep running.
            uploadVideoScenes(bytes, i , state);
        }
    }

    /**
     * Reads the question set document under a fixed parent and takes the stored TemplateModel if
     * there is one. It adds the user id to the set's users array when the id is not already
     * listed. arrayUnion also leaves an existing entry unchanged, so the contains check only saves
     * a write.
     */
    private void adduser(Object userid, Object questionsetid) {


        db.collection("Video_Input").document("8SS5s6C0RaSEAnpgzwHP").collection("Sets").document((String) questionsetid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                DocumentSnapshot documentSnapshot = task.getResult();
                // A successful read replaces the shared templateModel, so later steps that run
                // after this callback use the stored set, including its points and week.
                if (documentSnapshot.toObject(TemplateModel.class) != null) {
                    templateModel = documentSnapshot.toObject(TemplateModel.class);
                }
                // Without a model or a users list the set is treated as having no users, so the
                // add below runs.
                List<String> users = new ArrayList<>();
                if (templateModel != null) {
                    if (templateModel.getUsers() != null)
                        users = templateModel.getUsers();
                }
                if (!users.contains(userid))
                    db.collection("Video_Input").document("8SS5s6C0RaSEAnpgzwHP").collection("Sets").document((String) questionsetid).update("users", FieldValue.arrayUnion((String) userid));


            }
        });
    }

    /**
     * Posts the first version of notification 999 with an indeterminate bar, a tap target and a
     * Cancel action. Channels exist only from Android O; below O the builder's channel id is
     * ignored and manager stays null. Later code picks manager or managerCompat by the same
     * version check.
     */
    private void createChannelNotification() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = CHANNEL_ID;
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Creating a channel with an id that already exists does not make a second channel, so
            // repeated runs reuse the Podium channel.
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            manager = getApplicationContext().getSystemService(NotificationManager.class);

            manager.createNotificationChannel(mChannel);
        }

        notificationIntent = new Intent(getApplicationContext(), Notes2Activity.class);
        notificationIntent.putExtra("isAdmin", true);
        // parentid still holds the previous run's board id, or "" in a fresh process. The
        // completion branches replace this extra once the new board id is known.
        notificationIntent.putExtra("boardid", parentid);
        // With request code 0 and FLAG_UPDATE_CURRENT, later getActivity calls for an equal intent
        // update this PendingIntent's extras instead of creating a new one.
        pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The Cancel action sends a broadcast to NotificationReceiver with cancel=true.
        Intent intent = new Intent(getApplicationContext(), NotificationReceiver.class);
        intent.putExtra("cancel", true);
        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // setProgress(100, 0, true) shows an indeterminate bar until the first byte-level progress
        // arrives.
        builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                .setContentTitle(notificationTitle)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .addAction(R.drawable.icon, "Cancel", pendingIntent2)
                .setProgress(100, 0, true);

        // Kept in a static field so that cancelTask can remove notifications.
        managerCompat = NotificationManagerCompat.from(getApplicationContext());
        managerCompat.notify(999
                , builder.build());

    }



    /**
     * Creates the board document from hashMap. Its completion listener then runs the follow-up
     * steps: carrying votes over from an old board, counting the post, linking it to a parent
     * board, copying it into a group, and choosing the media upload.
     */
    private void uploadToFirebase() {
        Log.d("TAG", "aa upload to firebase");

        // FirebaseFirestore.getInstance() returns the same default instance as db, so this write
        // and the ones made through db go to one database.
        FirebaseFirestore.getInstance().collection("board").add(hashMap).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
            @Override
            public void onComplete(@NonNull Task<DocumentReference> task) {
                // An unsuccessful add stops here. The failure listener below only logs, so
                // notification 999 keeps its progress state.
                if (!task.isSuccessful())
                    return;
                // The returned id becomes the static parentid, which cancelTask, the notification
                // intent and the storage paths all depend on.
                parentid = task.getResult().getId();

                Log.d("TAG", "pp" + parentid);
                // When an old board is posted again with a question set, the old board's vote
                // count is copied into the new board's Votes_Count entry and the old board
                // document is deleted. complete == 1 or a missing complete key allows the delete.
                if (TitleDialogTempData.getOldBoardId() != null && templateModel != null) {
                        // The lookup uses the set id from templateModel and the old board id as
                        // document keys.
                        FirebaseFirestore.getInstance().collection("Votes_Count").document(templateModel.getId()).collection("board").document(TitleDialogTempData.getOldBoardId()).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                Log.e("TAG" , "last_upload");
                                // getLong returns null when the field is absent, and
                                // Entery_In_Votes_Count then writes 0.
                                injectionVotes = documentSnapshot.getLong("vote");
                                if (templateModel != null)
                                    Entery_In_Votes_Count(parentid, injectionVotes);
                                if (hashMap.containsKey("complete")) {
                                    // The cast requires complete to be stored as an Integer.
                                    if ((int) hashMap.get("complete") == 1) {
                                        FirebaseFirestore.getInstance().collection("board").document(TitleDialogTempData.getOldBoardId()).delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                Log.d("DOC_DELETED", "board/" + TitleDialogTempData.getOldBoardId() + " deleted successfully");
                                                TitleDialogTempData.setOldBoardId(null);
                                            }
                                        });
                                    }
                                } else {
                                    FirebaseFirestore.getInstance().collection("board").document(TitleDialogTempData.getOldBoardId()).delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            Log.d("DOC_DELETED", "board/" + TitleDialogTempData.getOldBoardId() + " deleted successfully");
                                            TitleDialogTempData.setOldBoardId(null);
                                        }
                                    });
                                }
                                // Removes notification 999 once the vote lookup ends, separately
                                // from the rest of uploadToFirebase, which may post it again.
                                stopSelf();
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                stopSelf();
                            }
                        });
                    }
                    // Runs for every created board, not only for old boards posted again.
                    // FieldValue.increment adds 1 on the server, so concurrent posts do not
                    // overwrite each other's count.
                    FirebaseFirestore.getInstance().collection("users").document(getApplicationContext().getSharedPreferences("login", Context.MODE_PRIVATE).getString("userid", "")).update("user_post_count", FieldValue.increment(1));
                // This key is added after the board document was written, so the board itself
                // lacks it. It reaches the copy written to topic_database below, which is built
                // from hashMap.
                hashMap.put("boarddid", parentid);
                // Appends the new id to the parent board's childboards by reading the list and
                // writing it back. Example: childboards [c1] becomes [c1, newId], and a missing or
                // null field becomes [newId].
                if (from_NotesActivity) {
                    if (templateModel != null) {
                        db.collection("board").document(boardidfromnotes).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                if (task.isSuccessful()) {
                                    DocumentSnapshot documentSnapshot = task.getResult();
                                    if (documentSnapshot.contains("childboards")) {
                                        ArrayList<String> childboards = (ArrayList<String>) documentSnapshot.get("childboards");
                                        if (childboards != null) {
                                            HashMap<String, Object> hashMap = new HashMap<>();
                                            childboards.add(parentid);
                                            hashMap.put("childboards", childboards);
                                            db.collection("board").document(boardidfromnotes).update(hashMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {

                                                }
                                            });
                                        } else {
                                            HashMap<String, Object> hashMap = new HashMap<>();
                                            List<String> idss = new ArrayList<>();
                                            idss.add(parentid);
                                            hashMap.put("childboards", idss);
                                            db.collection("board").document(boardidfromnotes).update(hashMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {

                                                }
                                            });
                                        }
                                    } else {
                                        HashMap<String, Object> hashMap = new HashMap<>();
                                        List<String> idss = new ArrayList<>();
                                        idss.add(parentid);
                                        hashMap.put("childboards", idss);
                                        db.collection("board").document(boardidfromnotes).update(hashMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {

                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }
                }

                Map<String, Object> map = new HashMap<>();
                map.put("title", "Tab 1");
                map.put("createdon", Util.parseDateToStore(new Date()));
                map.put("timestamp", System.currentTimeMillis());
                map.put("userid", getApplicationContext().getSharedPreferences("login", Context.MODE_PRIVATE).getString("userid", ""));
                // A group post gets a copy of hashMap in topic_database, and the group's
                // last_message_added is stamped. Album and folder markers named after the post
                // text are set under the group's Images&Files entry.
                if (GroupId != null) {
                    FirebaseFirestore.getInstance().collection("topic_database").add(hashMap).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentReference> task) {
                            FirebaseFirestore.getInstance().collection("groups_data").document(GroupId).update("last_message_added", System.currentTimeMillis());
                            // This listener also runs when the add fails, and getResult then
                            // throws.
                            boardid = task.getResult().getId();
                            Log.d("TAG_SERVICE", boardid);
                            // For shots, the two version branches differ only in title text. For
                            // other posts, O and later use manager and older versions use
                            // managerCompat, because manager is set only on O and later.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                if (from_Shots) {
                                    group_id = GroupId;
                                    boardid = task.getResult().getId();
                                    // Here the tap target carries the topic_database id, while the
                                    // dialog below receives parentid.
                                    notificationIntent.putExtra("boardid", boardid);
                                    pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    builder.setContentIntent(pendingIntent);
                                    builder.setProgress(100, 0, true);
                                    builder.setContentTitle("Uploading finished! from on complete ");
                                    builder.setAutoCancel(true);
                                    // If the user cancelled, all notifications are removed instead
                                    // of showing the finished state.
                                    if (!isCancel) {
                                        managerCompat.notify(999, builder.build());
                                    } else
                                        managerCompat.cancelAll();
                                    // Points are credited in the user's Points document: an
                                    // existing document has its score incremented by the set's
                                    // points, and a missing one is created with that score. Either
                                    // way, a challenge value of 0 or more then opens
                                    // Upload_Complete_Dialog. It needs FLAG_ACTIVITY_NEW_TASK
                                    // because it is started from the application context.
                                    FirebaseFirestore.getInstance().collection("Points").document(userid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                        @Override
                                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                            // Example: a stored score of 40 and set points of 10
                                            // give 50; with no document the score is set to 10.
                                            if (task.getResult().exists())
                                                FirebaseFirestore.getInstance().collection("Points").document(userid).update("score", FieldValue.increment(templateModel.getPoints())).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if (templateModel.getChallenge() >= 0) {
                                                            Intent intent = new Intent(getApplicationContext(), Upload_Complete_Dialog.class);
                                                            intent.putExtra("boardid", parentid);
                                                            intent.putExtra("template_id", templateModel.getId());
                                                            intent.putExtra("template_name", templateModel.getName());
                                                            intent.putExtra("template_challenge", templateModel.getChallenge());
                                                            intent.putExtra("week", templateModel.getWeek());
                                                            intent.putExtra("visibility", visibility);
                                                            Log.d("TAG", "v" + visibility + " " + templateModel.getWeek());
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            getApplicationContext().startActivity(intent);
                                                        }
                                                    }
                                                });
                                            else {
                                                Map<String, Object> map = new HashMap<>();
                                                map.put("score", templateModel.getPoints());
                                                FirebaseFirestore.getInstance().collection("Points").document(userid).set(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if (templateModel.getChallenge() >= 0) {
                                                            Intent intent = new Intent(getApplicationContext(), Upload_Complete_Dialog.class);
                                                            intent.putExtra("boardid", parentid);
                                                            Log.d("TAG", "v" + visibility + " " + templateModel.getWeek());
                                                            intent.putExtra("template_id", templateModel.getId());
                                                            intent.putExtra("template_name", templateModel.getName());
                                                            intent.putExtra("template_challenge", templateModel.getChallenge());
                                                            intent.putExtra("week", templateModel.getWeek());
                                                            intent.putExtra("visibility", visibility);
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            getApplicationContext().startActivity(intent);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });

                                } else {
                                    manager.cancelAll();
                                }
                            } else {
                                // Below O, manager is null, so this branch uses managerCompat
                                // throughout.
                                if (from_Shots) {
                                    group_id = GroupId;
                                    boardid = task.getResult().getId();
                                    notificationIntent.putExtra("boardid", boardid);
                                    pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    builder.setContentIntent(pendingIntent);
                                    builder.setProgress(100, 0, true);
                                    builder.setContentTitle("Uploading finished! 4");
                                    builder.setAutoCancel(true);
                                    if (!isCancel) {
                                        managerCompat.notify(999, builder.build());
                                    } else
                                        managerCompat.cancelAll();
                                    FirebaseFirestore.getInstance().collection("Points").document(userid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                        @Override
                                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                            if (task.getResult().exists())
                                                FirebaseFirestore.getInstance().collection("Points").document(userid).update("score", FieldValue.increment(templateModel.getPoints())).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if (templateModel.getChallenge() >= 0) {
                                                            Intent intent = new Intent(getApplicationContext(), Upload_Complete_Dialog.class);
                                                            intent.putExtra("boardid", parentid);
                                                            Log.d("TAG", "v" + visibility + " " + templateModel.getWeek());
                                                            intent.putExtra("template_id", templateModel.getId());
                                                            intent.putExtra("template_name", templateModel.getName());
                                                            intent.putExtra("template_challenge", templateModel.getChallenge());
                                                            intent.putExtra("week", templateModel.getWeek());
                                                            intent.putExtra("visibility", visibility);
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            getApplicationContext().startActivity(intent);
                                                        }
                                                    }
                                                });
                                            else {
                                                Map<String, Object> map = new HashMap<>();
                                                map.put("score", templateModel.getPoints());
                                                FirebaseFirestore.getInstance().collection("Points").document(userid).set(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if (templateModel.getChallenge() >= 0) {
                                                            Intent intent = new Intent(getApplicationContext(), Upload_Complete_Dialog.class);
                                                            intent.putExtra("boardid", parentid);
                                                            Log.d("TAG", "v" + visibility + " " + templateModel.getWeek());
                                                            intent.putExtra("template_id", templateModel.getId());
                                                            intent.putExtra("template_name", templateModel.getName());
                                                            intent.putExtra("template_challenge", templateModel.getChallenge());
                                                            intent.putExtra("week", templateModel.getWeek());
                                                            intent.putExtra("visibility", visibility);
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            getApplicationContext().startActivity(intent);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });

                                } else {
                                    managerCompat.cancelAll();
                                }
                            }

                            // Shot posts keep notification 999 so the finished state stays
                            // visible; other posts have it removed.
                            if (!from_Shots)
                                stopSelf();

                        }
                    });

                    // These writes use text as the document id, so the post text must be non-null
                    // and contain no slash.
                    Map<String, Object> map1 = new HashMap<>();
                    map1.put("album", "true");
                    map1.put("timestamp", System.currentTimeMillis());
                    FirebaseFirestore.getInstance().collection("Images&Files").document(GroupId).collection("images").document(text).set(map1);
                    Map<String, Object> map2 = new HashMap<>();
                    map2.put("folders", "true");
                    map2.put("timestamp", System.currentTimeMillis());
                    FirebaseFirestore.getInstance().collection("Images&Files").document(GroupId).collection("files").document(text).set(map2);
                }
                // Group posts with media take the steps below as well; those without end in the
                // group step above. A group shot is already scored and shown its dialog there, so
                // the steps below do that for other posts only.
                if (path2 != null && !TitleDialogTempData.getMediatypes().isEmpty()) {

                    // A first-time post with a template starts its vote entry at zero. Old boards
                    // posted again got theirs from the old board's count above.
                    if (TitleDialogTempData.getOldBoardId() == null && templateModel != null) {
                        Entery_In_Votes_Count(parentid, null);
                    }
                    // Type 5 posts upload no files here; only the finishing steps run.
                    if (mediatype_5) {
                        // Group shots get their points and dialog in the group step, so this block
                        // handles shots outside a group; every other post just has its
                        // notifications cleared.
                        if (from_Shots && GroupId == null) {
                            notificationIntent.putExtra("boardid", parentid);
                            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            builder.setContentIntent(pendingIntent);
                            builder.setProgress(100, 0, true);
                            builder.setContentTitle(notificationTitle);
                            builder.setAutoCancel(true);
                            if (!isCancel) {
                                managerCompat.notify(999, builder.build());
                            } else
                                managerCompat.cancelAll();
                            // Points and the dialog need the question set, so a type 5 shot
                            // without one gets only the finished notification.
                            if (templateModel != null) {
                                FirebaseFirestore.getInstance().collection("Points").document(userid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                    @Override
                                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                        if (task.getResult().exists())
                                            FirebaseFirestore.getInstance().collection("Points").document(userid).update("score", FieldValue.increment(templateModel.getPoints())).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    if (templateModel.getChallenge() >= 0) {
                                                        Intent intent = new Intent(getApplicationContext(), Upload_Complete_Dialog.class);
                                                        intent.putExtra("boardid", parentid);
                                                        Log.d("TAG", "v" + visibility + " " + templateModel.getWeek());
                                                        intent.putExtra("template_id", templateModel.getId());
                                                        intent.putExtra("template_name", templateModel.getName());
                                                        intent.putExtra("template_challenge", templateModel.getChallenge());
                                                        intent.putExtra("week", templateModel.getWeek());
                                                        intent.putExtra("visibility", visibility);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        getApplicationContext().startActivity(intent);
                                                    }
                                                }
                                            });
                                        else {
                                            Map<String, Object> map = new HashMap<>();
                                            map.put("score", templateModel.getPoints());
                                            FirebaseFirestore.getInstance().collection("Points").document(userid).set(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    if (templateModel.getChallenge() >= 0) {
                                                        Intent intent = new Intent(getApplicationContext(), Upload_Complete_Dialog.class);
                                                        intent.putExtra("boardid", parentid);
                                                        Log.d("TAG", "v" + visibility + " " + templateModel.getWeek());
                                                        intent.putExtra("template_id", templateModel.getId());
                                                        intent.putExtra("template_name", templateModel.getName());
                                                        intent.putExtra("template_challenge", templateModel.getChallenge());
                                                        intent.putExtra("week", templateModel.getWeek());
                                                        intent.putExtra("visibility", visibility);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        getApplicationContext().startActivity(intent);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        } else {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                manager.cancelAll();
                            } else
                                managerCompat.cancelAll();
                        }
                        if (!from_Shots)
                            stopSelf();

                    }

                    else if (TitleDialogTempData.getMediatypes().get(0).equals("4")) {
                        // Type 4 uploads path2's first entry as a recorded audio file.
                        uploadfiles(path2.get(0), parentid);
                    }

                    else {
                        // A local thumbnail is uploaded separately from the media; a value
                        // containing http is already hosted and is kept as is.
                        if (thumbail != null && !thumbail.contains("http"))
                            uploadImage(Uri.parse(thumbail), parentid);
                        // Uploads every path2 entry. The board is updated once all their URLs are
                        // in.
                        prepareImagesForUpload(parentid, text);
                    }

                } else if (GroupId == null) {
                    // Posts with no media outside a group finish here. On O and later, a shot only
                    // gets the finished notification; below O it is also credited points and shown
                    // the dialog.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        if (from_Shots) {
                            notificationIntent.putExtra("boardid", parentid);
                            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            builder.setContentIntent(pendingIntent);
                            builder.setProgress(100, 0, true);
                            builder.setContentTitle(notificationTitle);
                            builder.setAutoCancel(true);
                            if (!isCancel) {
                                managerCompat.notify(999, builder.build());
                            } else
                                managerCompat.cancelAll();

                        } else {
                            manager.cancelAll();
                        }
                    } else {
                        if (from_Shots) {
                            boardid = task.getResult().getId();
                            notificationIntent.putExtra("boardid", parentid);
                            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            builder.setContentIntent(pendingIntent);
                            builder.setProgress(100, 0, true);
                            builder.setContentTitle(notificationTitle);
                            builder.setAutoCancel(true);
                            if (!isCancel) {
                                managerCompat.notify(999, builder.build());
                            } else
                                managerCompat.cancelAll();
                            FirebaseFirestore.getInstance().collection("Points").document(userid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                    if (task.getResult().exists())
                                        FirebaseFirestore.getInstance().collection("Points").document(userid).update("score", FieldValue.increment(templateModel.getPoints())).addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (templateModel.getChallenge() >= 0) {
                                                    Intent intent = new Intent(getApplicationContext(), Upload_Complete_Dialog.class);
                                                    intent.putExtra("boardid", parentid);
                                                    Log.d("TAG", "v" + visibility + " " + templateModel.getWeek());
                                                    intent.putExtra("template_id", templateModel.getId());
                                                    intent.putExtra("template_name", templateModel.getName());
                                                    intent.putExtra("template_challenge", templateModel.getChallenge());
                                                    intent.putExtra("week", templateModel.getWeek());
                                                    intent.putExtra("visibility", visibility);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    getApplicationContext().startActivity(intent);
                                                }
                                            }
                                        });
                                    else {
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("score", templateModel.getPoints());
                                        FirebaseFirestore.getInstance().collection("Points").document(userid).set(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (templateModel.getChallenge() >= 0) {
                                                    Intent intent = new Intent(getApplicationContext(), Upload_Complete_Dialog.class);
                                                    intent.putExtra("boardid", parentid);
                                                    Log.d("TAG", "v" + visibility + " " + templateModel.getWeek());
                                                    intent.putExtra("template_id", templateModel.getId());
                                                    intent.putExtra("template_name", templateModel.getName());
                                                    intent.putExtra("template_challenge", templateModel.getChallenge());
                                                    intent.putExtra("week", templateModel.getWeek());
                                                    intent.putExtra("visibility", visibility);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    getApplicationContext().startActivity(intent);
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            managerCompat.cancelAll();
                        }
                    }
                    if (!from_Shots)
                        stopSelf();

                }


            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d("Something", "Went WRong!!");
            }
        });
    }

    /**
     * Removes notification 999. It does not stop the worker, which has already returned from
     * doWork, and it needs managerCompat, which createChannelNotification sets.
     */
    final void stopSelf() {
        managerCompat.cancel(999);
    }

    /**
     * Writes the board's vote entry to Votes_Count/<set id>/board/<boardId>, and also to
     * week_contest when visibility is 1. The vote is the carried-over count, or 0 when injection
     * is null. Callers check templateModel first, because the lines from the log onward read it
     * without a check.
     */
    private void Entery_In_Votes_Count(String boardId, Long injection) {
        Calendar cal = Calendar.getInstance(Locale.US);
        // hashMap must hold timeInMills as a Long. A missing value or another type fails here,
        // before anything is written.
        cal.setTimeInMillis((Long) hashMap.get("timeInMills"));
        Map<String, Object> map = new HashMap<>();
        map.put("boardid", boardId);
        map.put("boardtitle", "");
        if (templateModel != null) {
        map.put("questionsetId", templateModel.getId());
        map.put("setname", templateModel.getName());
        map.put("setdescription", templateModel.getDescription());
        map.put("privacy",templateModel.getPrivacy());
        }
        map.put("visibility", visibility);
        map.put("ownername", hashMap.get("ownername"));
        map.put("userid", hashMap.get("ownerid"));
        if(injection == null)
        map.put("vote" , 0);
        else
            map.put("vote", injection);
        // week is stored only when it is non-zero, but the weekly path below still uses the value,
        // so week 0 writes to week_0 without a week field.
        if (templateModel != null) {
            if (templateModel.getWeek() != 0)
                map.put("week", templateModel.getWeek());
        }

        Log.d("TAG", "id" + templateModel.getId() + " lal " + boardId);
        // set replaces any entry already stored for this board, so a carried vote count overwrites
        // the old entry instead of merging with it.
        FirebaseFirestore.getInstance().collection("Votes_Count").document(templateModel.getId()).collection("board").document(boardId).set(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.d("TAG", "id" + templateModel.getId() + " lal " + "success");
                }
            }
        });
        // Example: week 3 gives the document id week_3.
        String week = "week_" + templateModel.getWeek();
        Log.d("TAG", "week" + week + " " + boardId);
        // Only visibility 1 enters the weekly contest; other values write the Votes_Count entry
        // alone.
        if (visibility == 1)
            FirebaseFirestore.getInstance().collection("week_contest").document(week).collection("board").document(boardId).set(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                }
            });
    }


    /**
     * Reads each path2 file into a byte array and passes it to uploadImage with its index; last is
     * 1 for the final index and 0 otherwise. A file that cannot be read is logged, and its array
     * is still uploaded as it stands, zero-filled past whatever was read.
     */
    private void prepareImagesForUpload(String parentid, String text) {

        for (int i = 0; i < path2.size(); i++) {

            File file = new File(path2.get(i));
            // The cast to int limits files to under 2 GiB. A missing file has length 0 and gives
            // an empty array.
            int size = (int) file.length();
            byte[] bytes = new byte[size];


            try {
                BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
                buf.read(bytes, 0, bytes.length);
                buf.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


            if (i == path2.size() - 1)
                uploadImage(bytes, 1, i, parentid, text);
            else
                uploadImage(bytes, 0, i, parentid, text);
        }
    }


    /**
     * Static, so it can be called without the worker instance. It acts only while the stored image
     * upload is still running: it cancels that upload, deletes the board document named by
     * parentid and sets isCancel. Later progress and completion callbacks then clear notifications
     * instead of updating them. A finished or absent upload leaves everything unchanged.
     */
    public static void cancelTask() {
        if (uploadTask != null) {
            if (!uploadTask.isComplete()) {
                uploadTask.cancel();
                // parentid is already set here, because in this worker's flow uploadTask is
                // assigned only after the board document has been created.
                FirebaseFirestore.getInstance().collection("board").document(parentid).delete();
                isCancel = true;
                managerCompat.cancelAll();
            }
        }
    }

    /**
     * Does nothing. The Retry action added on an upload failure opens New_Ui_Activity with
     * retry=true instead.
     */
    public static void retryTask() {

    }


    public void uploadImage(byte[] imgData, int last, int i, String parentid, String text) {
        // Example: /storage/emulated/0/DCIM/pic.jpg gives imageName pic.jpg. A path without a
        // slash is used whole, since lastIndexOf returns -1 and the substring starts at 0.
        int linde = path2.get(i).lastIndexOf("/");
        String imageName = path2.get(i).substring(linde + 1, path2.get(i).length());
        // Stored in the static field so that cancelTask can cancel this upload.
        uploadTask = storage.getReference().child(parentid + "/images/").child(imageName).putBytes(imgData);
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // On failure a Retry action is added and the bar becomes determinate at 0. Each
                // failure adds another action to the shared builder.
                Intent retry = new Intent(getApplicationContext(), New_Ui_Activity.class);
                retry.putExtra("retry", true);
                PendingIntent retryPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, retry, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.addAction(R.drawable.icon, "Retry", retryPendingIntent);
                builder.setProgress(100, 0, false);
                managerCompat.notify(999, builder.build());
            }
        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull UploadTask.TaskSnapshot snapshot) {
                // Example: 512 of 2048 bytes transferred gives 25.0, shown as 25 percent.
                double progress = snapshot.getBytesTransferred() * 100.0 / snapshot.getTotalByteCount();
                builder.setProgress(100, (int) progress, false);
                if (!isCancel)
                    managerCompat.notify(999, builder.build());
                else
                    managerCompat.cancelAll();
            }
        })
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                        File lalala = new File(imageName);
                        lalala.delete();

                        // The URL is read from the same storage path the bytes were sent to.
                        storage.getReference().child(parentid + "/images/").child(imageName).getDownloadUrl()
                                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                                    @Override
                                    public void onSuccess(Uri uri) {
                                        // URLs are appended in the order their lookups finish, not
                                        // in path order.
                                        uploadedImages.add(uri.toString());
                                        imagecounter++;
                                        HashMap<String, Object> hashMap = new HashMap<>();
                                        hashMap.put("images", uploadedImages);
                                        hashMap.put("timestamp", System.currentTimeMillis());
                                        // Completion is detected by equality with path2.size(), so
                                        // if any lookup fails the records and the board update are
                                        // not written.
                                        if (imagecounter == path2.size()) {
                                            for (int ii = 0; ii < uploadedImages.size(); ii++) {
                                                Map<String, Object> map = new HashMap<>();
                                                map.put("images", uploadedImages.get(ii));
                                                map.put("timestamp", System.currentTimeMillis());
                                                // mediatypes needs at least as many entries as
                                                // uploadedImages; the ii-th URL gets the ii-th type.
                                                map.put("mediatype",mediatypes.get(ii));
                                                final int counter = ii;

                                                // Each record goes under a fixed document id nested
                                                // in the user's Images&Files entry, and the adds run
                                                // concurrently.
                                                db.collection("Images&Files").document(getApplicationContext().getSharedPreferences("login", Context.MODE_PRIVATE).getString("userid", "")).collection("images").document("111111").collection("images").add(map)
                                                        .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<DocumentReference> task) {
                                                                // Fires when the record for the final index
                                                                // finishes, which need not be the last add to
                                                                // complete. The board update does not wait for the
                                                                // others.
                                                                if (counter == uploadedImages.size() - 1) {
                                                                    Map<String, Object> map1 = new HashMap<>();
                                                                    Log.wtf("PODS_SERVICE", "uploadImage");
                                                                    // Scene URLs from uploadSceneFirebase follow the
                                                                    // images, so for a post with several paths the
                                                                    // board's list is the main image followed by the
                                                                    // scenes in their original order.
                                                                    if(scenes)
                                                                        uploadedImages.addAll(uploadedSceneVideos);
                                                                    map1.put("uploadedImages", uploadedImages);
                                                                    map1.put("mediatypes", mediatypes);
                                                                    // For type 1 the first collected URL becomes the
                                                                    // thumbnail. This can overwrite the value set by the
                                                                    // separate thumbnail upload; whichever write lands
                                                                    // later wins.
                                                                    if (mediatypes.get(0).equals("1"))
                                                                        map1.put("thumbnail", uploadedImages.get(0));
                                                                    // update fails if the board document no longer
                                                                    // exists; the listener below runs either way.
                                                                    db.collection("board").document(parentid).update(map1).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                        @Override
                                                                        public void onComplete(@NonNull Task<Void> task) {
                                                                            // This is the same finish as in uploadToFirebase:
                                                                            // shots outside a group get the finished
                                                                            // notification, points and dialog, and other posts
                                                                            // have their notifications cleared.
                                                                            if (from_Shots && GroupId == null) {

                                                                                notificationIntent.putExtra("boardid", parentid);
                                                                                pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                                                                builder.setContentIntent(pendingIntent);
                                                                                builder.setProgress(100, 0, true);
                                                                                builder.setContentTitle(notificationTitle);
                                                                                builder.setAutoCancel(true);
                                                                                if (!isCancel) {
                                                                                    managerCompat.notify(999, builder.build());
                                                                                } else
                                                                                    managerCompat.cancelAll();
                                                                                FirebaseFirestore.getInstance().collection("Points").document(userid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                                                                    @Override
                                                                                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                                                                        if (task.getResult().exists())
                                                                                            FirebaseFirestore.getInstance().collection("Points").document(userid).update("score", FieldValue.increment(templateModel.getPoints())).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                                                @Override
                                                                                                public void onComplete(@NonNull Task<Void> task) {
                                                                                                    if (templateModel.getChallenge() >= 0) {
                                                                                                        Intent intent = new Intent(getApplicationContext(), Upload_Complete_Dialog.class);
                                                                                                        intent.putExtra("boardid", parentid);
                                                                                                        Log.d("TAG", "v" + visibility + " " + templateModel.getWeek());
                                                                                                        intent.putExtra("week", templateModel.getWeek());
                                                                                                        intent.putExtra("visibility", visibility);
                                                                                                        intent.putExtra("template_id", templateModel.getId());
                                                                                                        intent.putExtra("template_name", templateModel.getName());
                                                                                                        intent.putExtra("template_challenge", templateModel.getChallenge());
                                                                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                                                        getApplicationContext().startActivity(intent);
                                                                                                    }
                                                                                                }
                                                                                            });
                                                                                        else {
                                                                                            Map<String, Object> map = new HashMap<>();
                                                                                            map.put("score", templateModel.getPoints());
                                                                                            FirebaseFirestore.getInstance().collection("Points").document(userid).set(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                                                @Override
                                                                                                public void onComplete(@NonNull Task<Void> task) {
                                                                                                    if (templateModel.getChallenge() >= 0) {
                                                                                                        Intent intent = new Intent(getApplicationContext(), Upload_Complete_Dialog.class);
                                                                                                        intent.putExtra("boardid", parentid);
                                                                                                        Log.d("TAG", "v" + visibility + " " + templateModel.getWeek());
                                                                                                        intent.putExtra("week", templateModel.getWeek());
                                                                                                        intent.putExtra("visibility", visibility);
                                                                                                        intent.putExtra("template_id", templateModel.getId());
                                                                                                        intent.putExtra("template_name", templateModel.getName());
                                                                                                        intent.putExtra("template_challenge", templateModel.getChallenge());
                                                                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                                                        getApplicationContext().startActivity(intent);
                                                                                                    }
                                                                                                }
                                                                                            });
                                                                                        }
                                                                                    }
                                                                                });
                                                                            } else {
                                                                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                                                                                    manager.cancelAll();
                                                                                } else
                                                                                    managerCompat.cancelAll();

                                                                            }
                                                                            if (!from_Shots)
                                                                                stopSelf();
                                                                        }
                                                                    });
                                                                }
                                                            }
                                                        });
                                            }
                                        }
                                    }
                                });
                    }
                });
    }



/**
 * Draft scenes that are already hosted (https URLs), in list order. update_draft starts from this
 * list.
 */
private ArrayList<String> uploaded_scenelist = new ArrayList<>();
/**
 * Positions in the draft's full scene list of each path still to upload, in ascending order and
 * aligned with new_scenes.
 */
private ArrayList<Integer> new_scenes_index = new ArrayList<>();
/**
 * Draft scene paths that are still local. It stays null until onStartCommand handles a draft with
 * an old board id.
 */
private ArrayList<String> new_scenes ;
/**
 * Download URLs of the new draft scenes, in finish order. Only its size is compared with
 * new_scenes to detect completion.
 */
private ArrayList<String> uploaded_new_scenes = new ArrayList<>();
    /**
     * Uploads one scene and stores its download URL in slot i of uploadedSceneVideos. In state 0,
     * filling the last slot triggers uploadToFirebase; in state 1, the last finished upload
     * triggers update_draft.
     */
    public void uploadVideoScenes(byte[] videoData, int i   , int state) {

        // State 1 reads from new_scenes and other states from the field sceneList, matching the
        // list that uploadSceneFirebase looped over.
        String scenePath = state == 1 ? new_scenes.get(i) : sceneList.get(i);
        int linde = scenePath.lastIndexOf("/");
        String imageName = scenePath.substring(linde + 1, scenePath.length());
        // Each scene goes under its own timestamp folder, because in state 0 no board id exists
        // yet to file it under.
        long time = System.currentTimeMillis();
        storage.getReference().child(time + "/images/").child(imageName).putBytes(videoData)
                .addOnFailureListener(new OnFailureListener() {
            // A failed scene shows the error title and its slot stays empty, so neither
            // uploadToFirebase nor update_draft runs.
            @Override
            public void onFailure(@NonNull Exception e) {
                showSceneUploadError();
            }
        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull UploadTask.TaskSnapshot snapshot) {
                // All scenes share one builder, so the bar shows whichever upload reported
                // progress last.
                double progress = snapshot.getBytesTransferred() * 100.0 / snapshot.getTotalByteCount();
                builder.setProgress(100, (int) progress, false);
                if (!isCancel)
                    managerCompat.notify(999, builder.build());
                else
                    managerCompat.cancelAll();
            }
        })
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                        new File(imageName);

                        storage.getReference().child(time + "/images/").child(imageName).getDownloadUrl()
                                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                                    @Override
                                    public void onSuccess(Uri uri) {
                                        if(state != 1) {
                                            uploadedSceneVideos.set(i, uri.toString());

                                            // Scans for an empty slot. Callbacks run one at a time
                                            // on the main thread, so only the callback that fills
                                            // the final slot finds none empty and calls
                                            // uploadToFirebase.
                                            boolean isLast = true;
                                            for (String scene : uploadedSceneVideos) {
                                                if (scene.equals("")) {
                                                    isLast = false;
                                                    break;
                                                }
                                            }
                                            if (isLast) {
                                                uploadToFirebase();
                                            }
                                        }
                                        else{
                                            uploaded_new_scenes.add(uri.toString());
                                            uploadedSceneVideos.set(i, uri.toString());
                                            // Example: with two new scenes, the second URL to
                                            // arrive makes both sizes 2 and calls update_draft
                                            // once.
                                            if (new_scenes.size() == uploaded_new_scenes.size()){
                                                update_draft(uploadedSceneVideos);
                                            }
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * Builds the draft's scene list with each new upload put back at the index its local path
     * had, and the already hosted scenes filling the other positions in their order. For example,
     * hosted [h0] at index 0 and new [u1] at index 1 become [h0, u1].
     */
    private void update_draft(ArrayList<String> uploadedSceneVideos) {
        // The old board id must still be set, because the update below targets that document.
        String board_id = TitleDialogTempData.getOldBoardId();
        ArrayList<String> list =  new ArrayList<>(uploaded_scenelist) ;
        // Indexes were recorded in ascending order, so each insert lands at its original position.
        for (int k = 0; k < new_scenes_index.size(); k++)
            list.add(new_scenes_index.get(k), uploadedSceneVideos.get(k));
        Log.d("SCENELIST" , list.toString());
        // Only uploadedImages is replaced; the draft's other fields are left as they are.
        db.collection("board").document(board_id).update("uploadedImages", list).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {


                    // Points the tap target at the updated draft board rather than at parentid,
                    // which this path does not set.
                    notificationIntent.putExtra("boardid", board_id);
                    pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent);
                    builder.setProgress(100, 0, true);
                    builder.setContentTitle("Uploading finished!");
                    builder.setAutoCancel(true);
                    if (!isCancel) {

                        managerCompat.notify(999, builder.build());
                    } else
                        managerCompat.cancelAll();


                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                    manager.cancelAll();
                } else
                    managerCompat.cancelAll();
                // Runs whether or not the update succeeded, since this is a completion listener.
                stopSelf();
            }
        });
    }

    /**
     * Marks notification 999 as failed. setProgress(0, 0, false) removes the progress bar. A
     * cancelled upload posts nothing, since cancelTask has already cleared the notifications.
     */
    private void showSceneUploadError() {
        builder.setContentTitle("Upload failed");
        builder.setProgress(0, 0, false);
        if (!isCancel)
            managerCompat.notify(999, builder.build());
    }

    /**
     * Uploads a local thumbnail and writes its download URL to the board's thumbnail field.
     * Failures only log, so the board keeps whatever thumbnail it already had.
     */
    private void uploadImage(Uri filePath, String parentid) {
        if (filePath != null) {
            // A Uri with no path segments falls back to a name made of IMG_ and the current time
            // in milliseconds.
            String imageName = filePath.getLastPathSegment();
            if (imageName == null || imageName.length() == 0)
                imageName = "IMG_" + System.currentTimeMillis();

            // The storage folder uses the static parentid while the document update uses the
            // parameter; uploadToFirebase passes the same value for both.
            storage.getReference().child(UploadPodWorker.parentid + "/images/").child(imageName).putFile(filePath).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    taskSnapshot.getStorage().getDownloadUrl().addOnCompleteListener(new OnCompleteListener<Uri>() {
                        @Override
                        public void onComplete(@NonNull Task<Uri> task) {
                            if (task.isSuccessful()) {
                                HashMap<String, Object> map = new HashMap<>();
                                // String.valueOf turns the Uri into its text form for storage.
                                map.put("thumbnail", String.valueOf(task.getResult()));
                                db.collection("board").document(parentid)
                                        .update(map)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                Log.d("LISTT", "Thumbnail uploaded");
                                            }
                                        });

                            }
                        }
                    });
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    Log.d("LISTT", exception.toString());
                }
            });
        }
    }
    /**
     * Uploads the recorded audio file named audioName from image_temp's record folder to
     * <parentid>/images/Audio/ and sets the board's uploadedImages to that single URL. last is the
     * board id to update. The finishing steps that follow are the same as on the image path.
     */
    private void uploadfiles(String audioName, String last) {
        String recordPath = image_temp.getRecordPath();
        StorageReference filepatlam;
        filepatlam = storage.getReference().child(parentid + "/images/").child("Audio").child(audioName);
        // Example: record folder /files/rec and name clip.m4a read the file /files/rec/clip.m4a.
        filepatlam.putFile(Uri.fromFile(new File(recordPath + "/" + audioName))).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                filepatlam.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        List<String> lalal = new ArrayList<>();
                        lalal.add(uri.toString());
                        HashMap<String, Object> map1 = new HashMap<>();
                        Log.wtf("PODS_SERVICE", "uploadFiles");
                        map1.put("uploadedImages", lalal);
                        map1.put("mediatypes", mediatypes);
                        // Replaces uploadedImages with a one-element list, so no scene URLs are
                        // added on this path.
                        db.collection("board").document(last).update(map1).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // Shots outside a group finish here with the notification, points
                                // and dialog; group shots were given their points in the group
                                // step.
                                if (from_Shots && GroupId == null) {
                                    notificationIntent.putExtra("boardid", last);
                                    pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    builder.setContentIntent(pendingIntent);
                                    builder.setProgress(100, 0, true);
                                    builder.setContentTitle(notificationTitle);
                                    builder.setAutoCancel(true);
                                    if (!isCancel) {
                                        managerCompat.notify(999, builder.build());
                                    } else
                                        managerCompat.cancelAll();
                                    FirebaseFirestore.getInstance().collection("Points").document(userid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                        @Override
                                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                            if (task.getResult().exists())
                                                FirebaseFirestore.getInstance().collection("Points").document(userid).update("score", FieldValue.increment(templateModel.getPoints())).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if (templateModel.getChallenge() >= 0) {
                                                            Intent intent = new Intent(getApplicationContext(), Upload_Complete_Dialog.class);
                                                            intent.putExtra("boardid", parentid);
                                                            Log.d("TAG", "v" + visibility + " " + templateModel.getWeek());
                                                            intent.putExtra("template_id", templateModel.getId());
                                                            intent.putExtra("template_name", templateModel.getName());
                                                            intent.putExtra("template_challenge", templateModel.getChallenge());
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            intent.putExtra("week", templateModel.getWeek());
                                                            intent.putExtra("visibility", visibility);
                                                            getApplicationContext().startActivity(intent);
                                                        }
                                                    }
                                                });
                                            else {
                                                Map<String, Object> map = new HashMap<>();
                                                map.put("score", templateModel.getPoints());
                                                FirebaseFirestore.getInstance().collection("Points").document(userid).set(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if (templateModel.getChallenge() >= 0) {
                                                            Intent intent = new Intent(getApplicationContext(), Upload_Complete_Dialog.class);
                                                            intent.putExtra("boardid", parentid);
                                                            Log.d("TAG", "v" + visibility + " " + templateModel.getWeek());
                                                            intent.putExtra("template_id", templateModel.getId());
                                                            intent.putExtra("template_name", templateModel.getName());
                                                            intent.putExtra("template_challenge", templateModel.getChallenge());
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            intent.putExtra("week", templateModel.getWeek());
                                                            intent.putExtra("visibility", visibility);
                                                            getApplicationContext().startActivity(intent);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });
                                } else {
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                        manager.cancelAll();
                                    } else
                                        managerCompat.cancelAll();
                                }
                                if (!from_Shots)
                                    stopSelf();
                            }
                        });
                    }
                });

            }
        });
    }


}
