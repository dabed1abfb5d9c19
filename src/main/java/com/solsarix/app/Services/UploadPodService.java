/*
 * Publishes one post from a started foreground service. onStartCommand reads the board fields,
 * media paths, media types, title and group from the static TitleDialogTempData holder and resets
 * the per-run lists. It then takes one of three paths: a new draft with an old board id uploads
 * only its local scene videos and rewrites that board; a multi-scene post uploads every scene
 * first and then creates the board; any other post creates the board at once. Once the board
 * document exists, uploadToFirebase may link it to a notes board, a group topic and the vote-count
 * collections, then uploads images, audio or nothing. The finishing callback of each path updates
 * the board, scores a question-set shot, updates or clears the notification and calls stopSelf.
 * Task listeners run on the main thread and share the instance fields, so those fields hold the
 * state of the run in progress.
 */
package com.solsarix.app.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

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
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.solsarix.app.Activities.Notes2Activity;
import com.solsarix.app.Dialogs.Upload_Complete_Dialog;
import com.solsarix.app.MemeModule.Utils.image_temp;
import com.solsarix.app.R;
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

public class UploadPodService extends Service {

    /**
     * Static, so the values outlive this instance and are shared by every instance of the class.
     * boardid is written when a group topic entry is created or when a no-media shot finishes;
     * group_id is written when a group shot finishes.
     */
    static String boardid = "";
    static String group_id = "";

    /**
     * Id of the channel created on API 26 and up and passed to the builder, so both uses must keep
     * the same string.
     */
    public static final String CHANNEL_ID = "Podium";
    /**
     * Posts and clears the progress notification under id 999; each notify with that id replaces
     * the shown content instead of adding a second notification.
     */
    NotificationManagerCompat managerCompat;
    /**
     * The single builder for the whole run. Finishing callbacks change its title, progress and
     * content intent in place before posting it again, so a change made on one path stays for the
     * next post.
     */
    NotificationCompat.Builder builder;
    PendingIntent pendingIntent;
    Notification notification;
    NotificationManager manager;
    /**
     * Target of the notification tap. Its boardid extra is overwritten as ids become known, and
     * each later getActivity call with FLAG_UPDATE_CURRENT pushes the new extras into the existing
     * pending intent.
     */
    Intent notificationIntent;
    /**
     * Number of path2 files whose download URL has come back in the current run. It is reset in
     * onStartCommand and compared with path2.size() to detect the last image.
     */
    int imagecounter = 0;
    /**
     * Local media paths of the run. In scene mode it is cut down to its first entry, so only that
     * file goes through the image upload.
     */
    ArrayList<String> path2 = new ArrayList<>();
    FirebaseStorage storage = FirebaseStorage.getInstance();
    FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Download URLs in the order their lookups finished. For scene posts the scene URLs are
     * appended after the images just before the board is updated.
     */
    List<String> uploadedImages = new ArrayList<>();
    /**
     * Media type codes from TitleDialogTempData, read by index next to uploadedImages. The code at
     * index 0 picks the ending: "5" uploads nothing, "4" uploads audio, "1" also makes the first
     * image the thumbnail.
     */
    ArrayList<String> mediatypes = new ArrayList<>();
    List<String> allHashTags = new ArrayList<>();
    /**
     * Fields of the new board document, replaced by the caller's map on each start.
     * uploadToFirebase writes it as the board, and group posts write it again to topic_database
     * with the boarddid key added.
     */
    HashMap<String, Object> hashMap = new HashMap<>();
    /**
     * True when the board map carries a questionsetId. Only such posts are scored in the Points
     * collection and shown the completion dialog.
     */
    Boolean from_Shots = false;
    private FirebaseAnalytics mFirebaseAnalytics;

    String text;
    /**
     * One slot per scene being uploaded, pre-filled with an empty string. A slot is replaced by
     * its download URL, so an empty string marks a scene still in flight.
     */
    ArrayList<String> uploadedSceneVideos;
    /**
     * Question set of a shot. It is first taken from the board map, then replaced by the stored
     * set document when the read in adduser completes. Scoring, the completion dialog and the vote
     * entries read it.
     */
    TemplateModel templateModel;
    /**
     * Board visibility from the board map. A value of 1 also places the vote entry in the weekly
     * contest collection.
     */
    long visibility;
    /**
     * Group of the post. It is only assigned when TitleDialogTempData has a group, so a value from
     * an earlier start on the same instance stays. Non-null adds a topic_database entry and album
     * and folder markers.
     */
    String GroupId;
    /**
     * Id of the board document created in this run. It is the empty string until the add
     * completes, so the notification built in onCreate carries an empty boardid extra.
     */
    String parentid = "";
    String notificationTitle = "";
    /**
     * Local path or URL of the post's thumbnail. Only a value without "http" is uploaded as a
     * file.
     */
    String thumbail = "";
    /**
     * Id of the notes board that gets the new board appended to its childboards. It is taken from
     * the board map's boardid key.
     */
    String boardidfromnotes = "";
    /**
     * Set when the first media type is "5". Such a post needs no upload and ends right after its
     * board is created.
     */
    boolean mediatype_5 = false;

    /**
     * Vote count read from the old board's Votes_Count entry and carried over to the new board.
     * getLong gives null when the entry has no vote field, and Entery_In_Votes_Count then writes
     * 0.
     */
    private Long injectionVotes = null;

    /**
     * Login user id read from the "login" preferences on each start; it keys the Points document.
     * It is the empty string when no id is stored.
     */
    String userid = null;

    /**
     * Set by the caller when the post comes from a notes board. Together with a non-null
     * templateModel it triggers the childboards update.
     */
    boolean from_NotesActivity;
    /**
     * True when path2 held more than one path. Scene videos are then uploaded and their URLs
     * appended to the board's media list.
     */
    boolean scenes = false;

    /**
     * Scene paths of the run. For a new draft it keeps every path of path2; for other scene posts
     * it drops path2's first entry.
     */
    private ArrayList<String> sceneList = new ArrayList<>();
    /**
     * Already uploaded scene URLs of a draft, kept apart from local paths while sceneList is
     * split.
     */
    private ArrayList<String> uploaded_scenelist = new ArrayList<>();
    /**
     * Positions in sceneList of a draft's local scenes, in the same order as new_scenes.
     * update_draft writes each new URL back at its position.
     */
    private ArrayList<Integer> new_scenes_index = new ArrayList<>();
    /**
     * URLs of draft scenes uploaded so far. When its size reaches new_scenes.size(), the draft is
     * written.
     */
    private ArrayList<String> uploaded_new_scenes = new ArrayList<>();
    /**
     * Local draft scene paths that still need uploading, in sceneList order.
     */
    private ArrayList<String> new_scenes;

    String mediatype;

    /**
     * Reads the title once for the first notification, configures the Adjust SDK, and builds the
     * channel and builder that every later step posts through. onCreate runs once per instance,
     * before the first onStartCommand.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // The title may already be set before the first start; onStartCommand reads it again for
        // each run, so a later post gets its own title.
        text = TitleDialogTempData.getText();

        if (TitleDialogTempData.getText() != null)
            notificationTitle = text;
        else
            notificationTitle = "Uploading your pod";

        // Adjust is set up with the token from resources and the production environment, so the
        // challenge event tracked in onStartCommand is sent as a production event.
        String appToken = getResources().getString(R.string.adjust_token);

        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;

        AdjustConfig config = new AdjustConfig(this, appToken, environment);

        Adjust.onCreate(config);

        // Must run before any start: it creates builder, which startForeground and all finishing
        // callbacks use.
        createChannelNotification();

        Log.i("SERVICE", "Created service");
    }

    /**
     * Loads one run's data from TitleDialogTempData, resets the per-run state, starts the matching
     * upload path and only then promotes the service to the foreground. The uploads are
     * asynchronous, so the method returns before any of them completes.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The lists are replaced by the holder's objects, not filled from them, so the holder must
        // be populated before the service is started.
        mediatypes.clear();
        mediatypes = TitleDialogTempData.getMediatypes();
        allHashTags.clear();
        allHashTags = TitleDialogTempData.getAllHashTags();
        text = TitleDialogTempData.getText();
        thumbail = TitleDialogTempData.getThumbnail();
        Log.d("THUMBNAIL_PATH","118"+thumbail);

        from_NotesActivity = TitleDialogTempData.isFrom_NotesActivity();

        if (TitleDialogTempData.getText() != null)
            notificationTitle = text;
        else
            notificationTitle = "Uploading your pod";

        hashMap.clear();
        hashMap = TitleDialogTempData.getHashMap();

        // Read on each start so a change of login between posts is picked up. An empty string is
        // used as is when no id is stored.
        userid = getSharedPreferences("login", MODE_PRIVATE).getString("userid", "");

        // Mediatype "5" puts the mediatypes list into the board map itself, because that post type
        // uploads no files afterwards. An empty list is skipped.
        if (mediatypes != null && !mediatypes.isEmpty() && mediatypes.get(0).equals("5")) {
            hashMap.put("mediatypes", mediatypes);
            mediatype_5 = true;
        }

        if (hashMap.containsKey("questionsetId")) {
            from_Shots = true;
        }

        if (hashMap.containsKey("boardid"))
            boardidfromnotes = (String) hashMap.get("boardid");


        // The board map must hold a number under visibility: a missing key makes this unboxing
        // throw, and the start ends before any upload begins.
        visibility = ((Number) hashMap.get("visibility")).longValue();

        if (TitleDialogTempData.getGroupId() != null) {
            GroupId = TitleDialogTempData.getGroupId();
        }

        // Per-run counters and lists are cleared because one instance can receive several starts;
        // without this, URLs and counts from an earlier post would join this one.
        imagecounter = 0;
        uploadedImages.clear();
        scenes = false;
        sceneList.clear();
        uploaded_scenelist.clear();
        new_scenes_index.clear();
        uploaded_new_scenes.clear();
        path2.clear();
        path2 = TitleDialogTempData.getPath2();

        // More than one path means a multi-scene post. Example: path2 [a, b, c] on a normal post
        // gives sceneList [b, c] and path2 [a]; on a new draft sceneList stays [a, b, c] and path2
        // becomes [a].
        if (path2.size() > 1){
            scenes = true;

            sceneList.addAll(path2);
            if (!TitleDialogTempData.getDraft_new())
                sceneList.remove(0);


            // path2 keeps only its first entry, so for scene posts the image path later uploads a
            // single file.
            String uri = path2.get(0);
            path2.clear();
            path2.add(uri);
        }

        // Only shots with a question set object in the board map report completion. For challenge
        // codes 0 and 1 the event goes to Firebase Analytics, Adjust and Clickzin, and the owner
        // is added to the set's users.
        if (from_Shots && hashMap.containsKey("questionset")) {
            templateModel = (TemplateModel) hashMap.get("questionset");

            if (templateModel != null) {
                if (templateModel.getChallenge() == 0 || templateModel.getChallenge() == 1) {

                    HashMap<String, String> params = new HashMap<>();

                    params.put("QuestionsSetID", hashMap.get("questionsetId").toString());

                    // A null template type is reported as "video", both in the Clickzin params and
                    // in the Analytics bundle.
                    if (templateModel.getType() != null)
                        params.put("Type", templateModel.getType());
                    else
                        params.put("Type", "video");

                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    Bundle bundle = new Bundle();

                    bundle.putString("Name", templateModel.getName());
                    if (templateModel.getType() != null)
                        bundle.putString("Content_Type", templateModel.getType());
                    else
                        bundle.putString("Content_Type", "video");

                    mFirebaseAnalytics.logEvent("challenge_complete", bundle);

                    AdjustEvent event = new AdjustEvent("y1ztww");

                    Adjust.trackEvent(event);

                    Log.d("Motto", event.toString());

                    ClickzinTracker.getInstance().trackEvents(getApplicationContext(), "Challenge Complete", params);

                    // Runs asynchronously. Its callback replaces templateModel with the stored set
                    // document, which may happen before or after uploadToFirebase reads
                    // templateModel.
                    adduser(hashMap.get("ownerid"), hashMap.get("questionsetId"));
                }
            }
        }

        // A new draft that replaces an existing board: only the scenes still on the device are
        // uploaded, and the run ends in update_draft instead of creating a board. Without an old
        // board id, nothing is uploaded in this start.
        if (TitleDialogTempData.getDraft_new()) {
            if (TitleDialogTempData.getOldBoardId()!=null){

                new_scenes = new ArrayList<>();

                for (String item : sceneList){
                    if (!item.contains("https://")) {
                        new_scenes.add(item);
                        new_scenes_index.add(sceneList.indexOf(item));
                    } else
                        uploaded_scenelist.add(item);
                }

                Log.d("SCENELIST",sceneList.toString());

                //upload new scenes
                uploadSceneFirebase(1, new_scenes);
            }
        }else if (scenes && sceneList.size()>0){
            // The thumbnail from hashMap replaces thumbail, whether null, blank or not. The caller
            // puts this post's thumbnail into hashMap; the TitleDialogTempData one is not set for
            // it and may be blank or left from an earlier post.
            thumbail = hashMap.get("thumbnail").toString();
            // Draft flag 0: uploadVideoScenes calls uploadToFirebase once every scene has a URL,
            // so the board is created only after all scenes are in Storage.
            uploadSceneFirebase(0, sceneList);
        } else{
            // Single-media or text post: the board is created at once, and media follow from its
            // callback.
            uploadToFirebase();
        }


        // Reached before any upload callback, since those run later on the main thread. The
        // foreground notification uses id 8888 with the same builder content as the one posted
        // under 999.
        startForeground(8888, builder.build());
        // If the process is killed, the system does not restart the service with this intent, so
        // an interrupted upload is not resumed.
        return START_NOT_STICKY;

    }

    /**
     * Reads each scene file fully into memory and starts one Storage upload per scene; all of the
     * uploads run at once. Each call is passed its index and the draft flag, and those decide how
     * the URL is recorded and which step follows.
     */
    private void uploadSceneFirebase(int draft, ArrayList<String> sceneList){

        // A new list on each call, with one empty slot per scene. uploadVideoScenes fills slot i
        // with scene i's URL and treats any empty slot left as unfinished.
        uploadedSceneVideos = new ArrayList<>();

        for (String item : sceneList)
            uploadedSceneVideos.add("");

        for (int i = 0; i < sceneList.size(); i++) {

            File file = new File(sceneList.get(i));
            // The buffer is sized from the file length; a missing file has length 0 and gives an
            // empty array.
            int sizeVideo = (int) file.length();
            byte[] video = new byte[sizeVideo];


            // A read error is only logged, and the loop goes on with the buffer as it stands.
            try {
                BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
                buf.read(video, 0, video.length);
                buf.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            uploadVideoScenes(video, i, draft);
        }

    }

    /**
     * Adds userid to the users array of the question set document unless the stored list already
     * holds it. As a side effect it replaces templateModel with that stored document.
     */
    private void adduser(Object userid, Object questionSetId) {
        db.collection("Video_Input").document("8SS5s6C0RaSEAnpgzwHP").collection("Sets").document((String) questionSetId)
                .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                DocumentSnapshot result = task.getResult();
                // toObject returns null when the document does not exist, which leaves
                // templateModel null for every later step.
                templateModel = result.toObject(TemplateModel.class);

                List<String> list = new ArrayList<>();

                // With no template document, or none of its users yet, list stays empty, so the
                // update is still attempted.
                if (templateModel != null && templateModel.getUsers() != null)
                    list = templateModel.getUsers();
                // arrayUnion also skips values already present; the contains check only saves the
                // write when the user is listed.
                if (!list.contains(userid)) {
                    db.collection("Video_Input").document("8SS5s6C0RaSEAnpgzwHP").collection("Sets").document((String) questionSetId)
                            .update("users", FieldValue.arrayUnion((String) userid));
                }
            }
        });
    }


    /**
     * Creates the channel on API 26 and up, then builds the shared intent, PendingIntent and
     * builder and posts the first progress notification. It is called from onCreate, when parentid
     * is still the empty string.
     */
    private void createChannelNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Podium", NotificationManager.IMPORTANCE_DEFAULT);

            manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }


        notificationIntent = new Intent(this, Notes2Activity.class);
        notificationIntent.putExtra("isAdmin", true);
        notificationIntent.putExtra("boardid", parentid);
        // Request code 0 with FLAG_UPDATE_CURRENT: later getActivity calls with the same intent
        // reuse this PendingIntent and update its extras, which is how the boardid extra is filled
        // in once known.
        pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The progress bar is fixed at 50 of 100. Finishing callbacks call setProgress(0, 0,
        // false) to remove it.
        builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Pods")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setProgress(100, 50, false);


        managerCompat = NotificationManagerCompat.from(this);
        // Posted at once, so progress shows before startForeground runs.
        managerCompat.notify(999, builder.build());

    }


    /**
     * Creates the board document from hashMap. Once Firestore returns its id, the steps follow in
     * order: the old board's vote carry-over and delete, the post count, the notes child link, the
     * group topic, the vote entry and finally the media upload or completion. Everything after the
     * add runs in its completion callback because each step needs parentid.
     */
    private void uploadToFirebase() {


        FirebaseFirestore.getInstance().collection("board").add(hashMap).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {

            @Override
            public void onComplete(@NonNull Task<DocumentReference> task) {

                // On failure the failure listener below ends the service, and this listener just
                // returns.
                if (!task.isSuccessful()) return;

                // All later writes, Storage paths and notification targets use this id.
                parentid = task.getResult().getId();

                // A draft that replaces an older board of a set: the old board's vote count is
                // copied to the new board's entry, then the old board is deleted.
                if (TitleDialogTempData.getOldBoardId() !=null){

                    if (templateModel!=null) {

                        FirebaseFirestore.getInstance()
                                .collection("Votes_Count").document(templateModel.getId()).collection("board").document(TitleDialogTempData.getOldBoardId()).get().
                                addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                // The count may be null when the old entry has no vote field; the
                                // new entry then starts at 0.
                                injectionVotes = documentSnapshot.getLong("vote");

                                Entery_In_Votes_Count(parentid, injectionVotes);

                                // The old board is deleted when complete is absent or equal to 1;
                                // any other value keeps it. The cast needs an Integer under
                                // complete.
                                if (hashMap.containsKey("complete")){
                                    if ((int) hashMap.get("complete")==1){
                                        FirebaseFirestore.getInstance().collection("board").document(TitleDialogTempData.getOldBoardId()).delete()
                                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                    @Override
                                                    public void onSuccess(Void unused) {
                                                        Log.d("DOC_DELETED", "board/" + TitleDialogTempData.getOldBoardId() + " deleted successfully");
                                                        // Cleared only after a delete succeeds, so the old
                                                        // id stays in the holder if the delete fails or is
                                                        // skipped.
                                                        TitleDialogTempData.setOldBoardId(null);
                                                    }
                                                });
                                    }
                                }else {

                                    FirebaseFirestore.getInstance().collection("board").document(TitleDialogTempData.getOldBoardId()).delete().
                                            addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void unused) {
                                            Log.d("DOC_DELETED", "board/" + TitleDialogTempData.getOldBoardId() + " deleted successfully");
                                            TitleDialogTempData.setOldBoardId(null);
                                        }
                                    });
                                }
                            }
                        });
                    }
                }


                // Counts the post for the logged-in user, whose document id is read from the
                // preferences again here.
                db.collection("users").document(getSharedPreferences("login", MODE_PRIVATE).getString("userid", "")).update("user_post_count", FieldValue.increment(1));
                // The new key is not part of the stored board. It reaches Firestore through the
                // topic_database add below, which writes this same map.
                hashMap.put("boarddid", parentid);

                // Appends the new board to the childboards array of the notes board. A missing
                // field and a null field both start a new list with one entry.
                if (from_NotesActivity && templateModel != null) {

                    db.collection("board").document(boardidfromnotes)
                            .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {
                                DocumentSnapshot result = task.getResult();
                                if (result.contains("childboards")) {
                                    // The whole list is written back with the new id added at its
                                    // end. The local map here shadows the board map field.
                                    ArrayList list = (ArrayList) result.get("childboards");
                                    if (list != null) {
                                        HashMap<String, Object> hashMap = new HashMap<>();
                                        list.add(parentid);
                                        hashMap.put("childboards", list);
                                        db.collection("board").document(boardidfromnotes).update(hashMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {

                                            }
                                        });
                                    } else {
                                        HashMap<String, Object> hashMap = new HashMap<>();
                                        List<String> list2 = new ArrayList<>();
                                        list2.add(parentid);
                                        hashMap.put("childboards", list2);
                                        db.collection("board").document(boardidfromnotes).update(hashMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {

                                            }
                                        });
                                    }
                                } else {
                                    HashMap<String, Object> hashMap = new HashMap<>();
                                    List<String> list = new ArrayList<>();
                                    list.add(parentid);
                                    hashMap.put("childboards", list);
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
                HashMap<String, Object> map = new HashMap<>();


                map.put("title", "Tab 1");
                map.put("createdon", Util.parseDateToStore(new Date()));
                map.put("timestamp", System.currentTimeMillis());
                map.put("userid", getSharedPreferences("login", MODE_PRIVATE).getString("userid", ""));

                // Group post: the board map, now carrying boarddid, is added as a topic entry, and
                // the group's last_message_added is set when that add completes.
                if (GroupId != null) {

                    FirebaseFirestore.getInstance().collection("topic_database").add(hashMap).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentReference> task) {

                            FirebaseFirestore.getInstance().collection("groups_data").document(GroupId).update("last_message_added", System.currentTimeMillis());

                            boardid = task.getResult().getId();

                            Log.d("TAG_SERVICE", boardid);

                            // On API 26 and up a shot's notification is pointed at the topic
                            // entry, marked finished and then scored. Any other group post clears
                            // all notifications through manager.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (from_Shots) {
                                    group_id = GroupId;
                                    boardid = task.getResult().getId();

                                    notificationIntent.putExtra("boardid", boardid);
                                    pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                                    builder.setContentIntent(pendingIntent);
                                    builder.setProgress(0, 0, false);
                                    builder.setContentTitle("Uploading finished! from on complete ");
                                    builder.setAutoCancel(true);
                                    managerCompat.notify(999, builder.build());

                                    // Scoring: an existing Points document has its score raised by
                                    // the set's points, otherwise it is created with score equal
                                    // to them. Example: points 10 on score 25 gives 35; with no
                                    // document the score becomes 10. The completion dialog then
                                    // opens for any challenge code of 0 or more.
                                    FirebaseFirestore.getInstance().collection("Points").document(userid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                        @Override
                                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                            if (task.getResult().exists()) {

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
                                                            // An activity started from a service context needs
                                                            // FLAG_ACTIVITY_NEW_TASK.
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            startActivity(intent);

                                                        }

                                                    }
                                                });

                                            } else {
                                                HashMap<String, Object> hashMap = new HashMap<>();
                                                hashMap.put("score", templateModel.getPoints());

                                                FirebaseFirestore.getInstance().collection("Points").document(userid).set(hashMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {

                                                        if (templateModel.getChallenge() >= 0) {
                                                            Intent intent = new Intent(getApplicationContext(), Upload_Complete_Dialog.class);
                                                            intent.putExtra("boardid", parentid);
                                                            intent.putExtra("template_id", templateModel.getId());
                                                            intent.putExtra("template_name", templateModel.getName());
                                                            intent.putExtra("template_challenge", templateModel.getChallenge());
                                                            intent.putExtra("week", templateModel.getWeek());

                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            startActivity(intent);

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

                                // Before API 26 the same shot flow runs, and a non-shot group post
                                // clears its notifications through managerCompat.
                                if (from_Shots) {
                                    group_id = GroupId;
                                    boardid = task.getResult().getId();

                                    notificationIntent.putExtra("boardid", boardid);
                                    pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                                    builder.setContentIntent(pendingIntent);
                                    builder.setProgress(0, 0, false);
                                    builder.setContentTitle("Uploading finished! 4");
                                    builder.setAutoCancel(true);
                                    managerCompat.notify(999, builder.build());

                                    FirebaseFirestore.getInstance().collection("Points").document(userid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                        @Override
                                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                            if (task.getResult().exists()) {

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

                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            startActivity(intent);

                                                        }

                                                    }
                                                });

                                            } else {
                                                HashMap<String, Object> hashMap = new HashMap<>();
                                                hashMap.put("score", templateModel.getPoints());
                                                FirebaseFirestore.getInstance().collection("Points").document(userid).set(hashMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {

                                                        if (templateModel.getChallenge() >= 0) {
                                                            Intent intent = new Intent(getApplicationContext(), Upload_Complete_Dialog.class);
                                                            intent.putExtra("boardid", parentid);
                                                            intent.putExtra("template_id", templateModel.getId());
                                                            intent.putExtra("template_name", templateModel.getName());
                                                            intent.putExtra("template_challenge", templateModel.getChallenge());
                                                            intent.putExtra("week", templateModel.getWeek());

                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            startActivity(intent);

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


                        }

                    });

                    // Marker documents named after the post title are written under the group's
                    // images and files. text is used as a Firestore document id, so it must be
                    // non-empty and contain no slash.
                    HashMap<String, Object> hashMap2 = new HashMap<>();
                    hashMap2.put("album", "true");
                    hashMap2.put("timestamp", System.currentTimeMillis());
                    FirebaseFirestore.getInstance().collection("Images&Files").document(GroupId).collection("images").document(text).set(hashMap2);
                    HashMap<String, Object> hashMap3 = new HashMap<>();
                    hashMap3.put("folders", "true");
                    hashMap3.put("timestamp", System.currentTimeMillis());
                    FirebaseFirestore.getInstance().collection("Images&Files").document(GroupId).collection("files").document(text).set(hashMap3);


                }

                // Group posts take the steps below as well. A group shot is already scored and shown
                // its dialog by the topic step above, so the steps below do that for other posts only.
                    // With no media to upload, the post is finished as soon as the board document
                    // exists, so the service stops here.
                    if (path2 == null || TitleDialogTempData.getMediatypes().isEmpty()) {


                        // On API 26 and up, a shot's notification is pointed at the new board,
                        // marked finished with the post title and then cleared. Other posts clear
                        // everything through manager.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (from_Shots) {

                                notificationIntent.putExtra("boardid", parentid);
                                pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                                builder.setContentIntent(pendingIntent);
                                builder.setProgress(0, 0, false);
                                builder.setContentTitle(notificationTitle);
                                builder.setAutoCancel(true);
                                managerCompat.notify(999, builder.build());
                                managerCompat.cancelAll();

                            } else {

                                manager.cancelAll();
                            }
                        } else {

                            // Before API 26, a shot outside any group is also scored here and
                            // shown the completion dialog.
                            if (from_Shots && GroupId == null) {

                                boardid = task.getResult().getId();
                                notificationIntent.putExtra("boardid", parentid);
                                pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                                builder.setContentIntent(pendingIntent);
                                builder.setProgress(0, 0, false);
                                builder.setContentTitle(notificationTitle);
                                builder.setAutoCancel(true);
                                managerCompat.notify(999, builder.build());
                                managerCompat.cancelAll();

                                FirebaseFirestore.getInstance().collection("Points").document(userid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                    @Override
                                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                        if (task.getResult().exists()) {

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

                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        startActivity(intent);

                                                    }

                                                }
                                            });

                                        } else {
                                            HashMap<String, Object> hashMap = new HashMap<>();
                                            hashMap.put("score", templateModel.getPoints());
                                            FirebaseFirestore.getInstance().collection("Points").document(userid).set(hashMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {

                                                    if (templateModel.getChallenge() >= 0) {
                                                        Intent intent = new Intent(getApplicationContext(), Upload_Complete_Dialog.class);
                                                        intent.putExtra("boardid", parentid);
                                                        intent.putExtra("template_id", templateModel.getId());
                                                        intent.putExtra("template_name", templateModel.getName());
                                                        intent.putExtra("template_challenge", templateModel.getChallenge());
                                                        intent.putExtra("week", templateModel.getWeek());

                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        startActivity(intent);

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

                        // No media is left to send, so the run ends once the board exists.
                        // stopSelf only stops the service; the tasks already started above are not
                        // cancelled by it.
                        stopSelf();

                    } else {

                        // An old board id means the Votes_Count entry is written by the old-board
                        // branch above, carrying over its vote count. Only new boards of a set get an
                        // entry here, starting at 0 votes (a custom drawing has no set).
                        if (TitleDialogTempData.getOldBoardId()==null && templateModel != null)
                            Entery_In_Votes_Count(parentid, null);

                        // Mediatype 5 stored its type list in the board map, so nothing is
                        // uploaded. A shot outside any group is scored, when a set is known, and
                        // every mediatype 5 post then stops the service.
                        if (mediatype_5) {
                            if (from_Shots && GroupId == null) {
                                notificationIntent.putExtra("boardid", parentid);
                                pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                                builder.setContentIntent(pendingIntent);
                                builder.setProgress(0, 0, false);
                                builder.setContentTitle(notificationTitle);
                                builder.setAutoCancel(true);
                                managerCompat.notify(999, builder.build());

                                if (templateModel!=null) {
                                    FirebaseFirestore.getInstance().collection("Points").document(userid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                        @Override
                                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                            if (task.getResult().exists()) {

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

                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            startActivity(intent);

                                                        }

                                                    }
                                                });

                                            } else {

                                                HashMap<String, Object> hashMap = new HashMap<>();
                                                hashMap.put("score", templateModel.getPoints());


                                                FirebaseFirestore.getInstance().collection("Points").document(userid).set(hashMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {

                                                        if (templateModel.getChallenge() >= 0) {
                                                            Intent intent = new Intent(getApplicationContext(), Upload_Complete_Dialog.class);
                                                            intent.putExtra("boardid", parentid);
                                                            intent.putExtra("template_id", templateModel.getId());
                                                            intent.putExtra("template_name", templateModel.getName());
                                                            intent.putExtra("template_challenge", templateModel.getChallenge());
                                                            intent.putExtra("week", templateModel.getWeek());

                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            startActivity(intent);

                                                        }

                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    manager.cancelAll();
                                } else {
                                    managerCompat.cancelAll();
                                }
                            }
                            stopSelf();
                        } else if (TitleDialogTempData.getMediatypes().get(0).equals("4")) {
                            uploadfiles(path2.get(0), parentid);
                        } else {
                            // A local thumbnail is uploaded alongside the images; a thumbnail that
                            // is already a URL is stored as is and skipped.
                            if (thumbail != null) {
                                if (!thumbail.contains("http")) {
                                    uploadImage(Uri.parse(thumbail), parentid);
                                }
                            }
                            // Starts the image uploads; the callback for the last image finishes
                            // the run.
                            prepareImagesForUpload(parentid, text);
                        }
                    }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d("Something", "Went WRong!!");
                cancelAndStop();
            }
        });
    }

    /**
     * Writes the vote entry of board id under Votes_Count/{set id}/board, and also under
     * week_contest/week_{week}/board when visibility is 1. A null vote starts the entry at 0. Both
     * callers only call it with templateModel non-null, which the reads below need.
     */
    private void Entery_In_Votes_Count(String id, Long vote) {

        Calendar calendar = Calendar.getInstance(Locale.US);

        // hashMap must hold a Long under timeInMills; a missing value fails on unboxing here.
        calendar.setTimeInMillis((Long) hashMap.get("timeInMills"));

        HashMap<String, Object> map = new HashMap<>();

        map.put("boardid", id);
        map.put("boardtitle", "");
        if (templateModel!=null) {
            map.put("questionsetId", templateModel.getId());
            map.put("setname", templateModel.getName());
            map.put("setdescription", templateModel.getDescription());
            map.put("privacy", templateModel.getPrivacy());
        }
        map.put("visibility", visibility);
        map.put("ownername", hashMap.get("ownername"));
        // The owner id from the board map is stored as userid.
        map.put("userid", hashMap.get("ownerid"));

        if (vote ==null)
            map.put("vote", 0);
        else
            map.put("vote", vote);

        // Week 0 leaves the week field out of the entry, though the weekly path below still uses
        // the value.
        if (templateModel.getWeek() != 0)
            map.put("week", templateModel.getWeek());

        FirebaseFirestore.getInstance().collection("Votes_Count").document(templateModel.getId()).collection("board")
                .document(id).set(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                task.isSuccessful();
            }
        });

        // Example: week 3 gives the document week_3, and week 0 gives week_0.
        String week_title = "week_" + templateModel.getWeek();

        // Only visibility 1 posts enter the weekly contest, and the same map is written in both
        // places.
        if (visibility == 1)
            FirebaseFirestore.getInstance().collection("week_contest").document(week_title)
            .collection("board").document(id).set(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {

                }
            });
    }

    /**
     * Reads each path2 file into memory and hands it to uploadImage with its index. The uploads
     * run at once and may finish in any order. In scene mode path2 holds one file.
     */
    private void prepareImagesForUpload(String id, String text) {
        for (int i = 0; i < path2.size(); i++) {
            File file = new File(path2.get(i));
            int sizeVideo = (int) file.length();
            byte[] video = new byte[sizeVideo];


            try {
                BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
                buf.read(video, 0, video.length);
                buf.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (i == path2.size() - 1) {

                uploadImage(video, 1, i, id, text);
            } else {
                uploadImage(video, 0, i, id, text);
            }
        }
    }

    /**
     * Uploads one image to {board id}/images/{file name} and resolves its download URL. When the
     * URL count reaches path2.size(), it files every URL in the user's media collection and writes
     * the URL and type lists onto the board. The callback of that board update ends the run.
     */
    public void uploadImage(byte[] video, int last, int pathIndex, String id, String text) {

        // The name is the part after the last slash; with no slash lastIndexOf is -1 and the whole
        // path is kept. Example: /sdcard/Pods/a.jpg gives a.jpg. Paths ending in the same name map
        // to one Storage object.
        int index = path2.get(pathIndex).lastIndexOf("/");
        String fileName = path2.get(pathIndex).substring(index + 1, path2.get(pathIndex).length());
        StorageReference ref = storage.getReference().child(id + "/images/").child(fileName);
        ref.putBytes(video).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d("PODS_SERVICE", e.toString());
                cancelAndStop();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {


                File file = new File(fileName);
                if (file.exists()) {
                    file.delete();
                }
                StorageReference thumbnail = storage.getReference().child(id + "/images/").child(fileName);
                thumbnail.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri downloadUrl) {


                        // URLs are appended in the order their lookups resolve, which need not
                        // match path2 order.
                        uploadedImages.add(downloadUrl.toString());
                        imagecounter++;
                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("images", uploadedImages);
                        hashMap.put("timestamp", System.currentTimeMillis());
                        // imagecounter is reset on each start, so this equality holds once every
                        // path2 file of the current run has a URL.
                        if (imagecounter == path2.size()) {
                            // Each URL is stored with the type at the same index, so mediatypes
                            // needs at least as many entries as uploadedImages.
                            for (int i = 0; i < uploadedImages.size(); i++) {
                                HashMap<String, Object> hashMap1 = new HashMap<>();
                                hashMap1.put("images", uploadedImages.get(i));
                                hashMap1.put("timestamp", System.currentTimeMillis());
                                hashMap1.put("mediatype", mediatypes.get(i));
                                // Every URL is also filed in the logged-in user's Images&Files
                                // media collection, with its type and a timestamp.
                                Task<DocumentReference> documentReferenceTask = db.collection("Images&Files").document(getSharedPreferences("login", MODE_PRIVATE).getString("userid", "")).collection("images").document("111111").collection("images").add(hashMap1);

                                int finalI = i;
                                String finalId = id;
                                documentReferenceTask.addOnCompleteListener(task -> {
                                    // Keyed on the loop index, not on completion order: the board
                                    // update starts when the add for the last URL completes, even
                                    // if earlier adds are still pending.
                                    if (finalI == uploadedImages.size() - 1) {

                                        HashMap<String, Object> hashMap12 = new HashMap<>();
                                        Log.wtf("PODS_SERVICE", "uploadImage");
                                        // Scene URLs follow the images. Example: cover URL c with
                                        // scene URLs s1 and s2 gives [c, s1, s2].
                                        if (scenes)
                                            uploadedImages.addAll(uploadedSceneVideos);
                                        hashMap12.put("uploadedImages", uploadedImages);
                                        hashMap12.put("mediatypes", mediatypes);

                                        // For type 1 the first URL also becomes the board
                                        // thumbnail.
                                        if (mediatypes.get(0).equals("1"))
                                            hashMap12.put("thumbnail", uploadedImages.get(0));

                                        db.collection("board").document(finalId).update(hashMap12).addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                // A shot outside any group is scored and shown its
                                                // dialog; every other post clears its notifications.
                                                // Both ways reach stopSelf.
                                                if (from_Shots && GroupId == null) {

                                                    notificationIntent.putExtra("boardid", finalId);
                                                    pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                                                    builder.setContentIntent(pendingIntent);
                                                    builder.setProgress(0, 0, false);
                                                    builder.setContentTitle(notificationTitle);
                                                    builder.setAutoCancel(true);
                                                    managerCompat.notify(999, builder.build());
                                                    FirebaseFirestore.getInstance().collection("Points").document(userid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                                            if (task.getResult().exists()) {

                                                                FirebaseFirestore.getInstance().collection("Points").document(userid).update("score", FieldValue.increment(templateModel.getPoints())).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                    @Override
                                                                    public void onComplete(@NonNull Task<Void> task) {

                                                                        if (templateModel.getChallenge() >= 0) {
                                                                            Intent intent = new Intent(getApplicationContext(), Upload_Complete_Dialog.class);
                                                                            intent.putExtra("boardid", finalId);
                                                                            intent.putExtra("template_id", templateModel.getId());
                                                                            intent.putExtra("template_name", templateModel.getName());
                                                                            intent.putExtra("template_challenge", templateModel.getChallenge());
                                                                            intent.putExtra("week", templateModel.getWeek());

                                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                            startActivity(intent);

                                                                        }

                                                                    }
                                                                });

                                                            } else {
                                                                HashMap<String, Object> hashMap = new HashMap<>();
                                                                hashMap.put("score", templateModel.getPoints());


                                                                FirebaseFirestore.getInstance().collection("Points").document(userid).set(hashMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                    @Override
                                                                    public void onComplete(@NonNull Task<Void> task) {

                                                                        if (templateModel.getChallenge() >= 0) {
                                                                            Intent intent = new Intent(getApplicationContext(), Upload_Complete_Dialog.class);
                                                                            intent.putExtra("boardid", finalId);
                                                                            intent.putExtra("template_id", templateModel.getId());
                                                                            intent.putExtra("template_name", templateModel.getName());
                                                                            intent.putExtra("template_challenge", templateModel.getChallenge());
                                                                            intent.putExtra("week", templateModel.getWeek());

                                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                            startActivity(intent);

                                                                        }

                                                                    }
                                                                });
                                                            }
                                                        }
                                                    });
                                                } else {

                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                        manager.cancelAll();
                                                    } else {
                                                        managerCompat.cancelAll();
                                                    }
                                                }

                                                // Called as soon as the board update completes,
                                                // while the Points read above may still be pending.
                                                stopSelf();

                                            }
                                        });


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
     * Uploads one scene, takes its URL and records it in slot sceneIndex of uploadedSceneVideos.
     * The file name comes from the sceneList field at sceneIndex. With draft 1 the draft is
     * written once every new scene has a URL; with draft 0 the board is created once no slot is
     * empty.
     */
    public void uploadVideoScenes(byte[] video, int sceneIndex, int draft) {

        int index = sceneList.get(sceneIndex).lastIndexOf("/");
        String fileName = sceneList.get(sceneIndex).substring(index + 1, sceneList.get(sceneIndex).length());
        // On the draft 0 path the board does not exist yet, so the Storage folder is named by the
        // current time in milliseconds instead of a board id.
        long id = System.currentTimeMillis();


        StorageReference ref = storage.getReference().child(id + "/images/").child(fileName);
        ref.putBytes(video).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d("PODS_SERVICE", e.toString());
                cancelAndStop();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                File file = new File(fileName);
                StorageReference thumbnail = storage.getReference().child(id + "/images/").child(fileName);
                thumbnail.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri downloadUrl) {


                        if (draft == 1) {

                            uploaded_new_scenes.add(downloadUrl.toString());
                            uploadedSceneVideos.set(sceneIndex, downloadUrl.toString());

                            // Counts completions instead of checking slots: with 2 new scenes the
                            // draft is written after the second URL arrives, in either order.
                            if (new_scenes.size()==uploaded_new_scenes.size())
                                update_draft(uploadedSceneVideos);

                        }else {

                            uploadedSceneVideos.set(sceneIndex, downloadUrl.toString());
                            boolean empty = false;
                            // Example: slots [a, "", b] keep waiting, while [a, c, b] goes on to
                            // create the board.
                            for (String item : uploadedSceneVideos) {
                                if (item.equals("")) {
                                    empty = true;
                                    break;
                                }
                            }

                            if (!empty) { //every scene has its download url
                                uploadToFirebase();
                            }
                        }

                    }
                });
            }
        });
    }

    /**
     * Rebuilds the draft's full scene list with the new URLs in place and writes it to the old
     * board's uploadedImages. It then posts a finished notification, clears all notifications and
     * stops. The completion listener runs on success and on failure alike.
     */
    private void update_draft(ArrayList<String> uploadedSceneVideos) {

        String oldBoardId = TitleDialogTempData.getOldBoardId();

        // Each newly uploaded URL takes the position its local scene had in sceneList, so the
        // user's scene order is kept. Previously uploaded URLs stay where they were.
        ArrayList<String> scenes_list = new ArrayList<>(sceneList);
        for (int i = 0; i < new_scenes_index.size(); i++)
            scenes_list.set(new_scenes_index.get(i), uploadedSceneVideos.get(i)); //newly uploaded scenes

        Log.d("SCENELIST",scenes_list.toString());

        FirebaseFirestore.getInstance().collection("board").document(oldBoardId).update("uploadedImages",scenes_list).addOnCompleteListener(task -> {

            // The notification now targets the old board, which keeps its id when a draft is
            // updated.
            notificationIntent.putExtra("boardid", oldBoardId);
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setContentIntent(pendingIntent);
            builder.setProgress(0, 0, false);
            builder.setContentTitle("Uploading finished!");
            builder.setAutoCancel(true);
            managerCompat.notify(999, builder.build());


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.cancelAll();
            } else {
                managerCompat.cancelAll();
            }

            stopSelf();
        });
    }

    /**
     * Uploads the local thumbnail to {parentid}/images/{last path segment} and, once its URL
     * resolves, stores it in the board's thumbnail field. A failure is only logged and does not
     * stop the service. The only caller passes parentid as id, so both refer to the same board.
     */
    private void uploadImage(Uri file, String id) {

        if (file != null) {
            StorageReference ref = storage.getReference().child(parentid + "/images/").child(file.getLastPathSegment());
            ref.putFile(file).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    taskSnapshot.getStorage().getDownloadUrl().addOnCompleteListener(new OnCompleteListener<Uri>() {
                        @Override
                        public void onComplete(@NonNull Task<Uri> task) {
                            // Only a successful URL lookup writes the thumbnail; otherwise nothing
                            // more happens.
                            if (task.isSuccessful()) {
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("thumbnail", String.valueOf(task.getResult()));
                                db.collection("board").document(id)
                                        .update(map).addOnCompleteListener(new OnCompleteListener<Void>() {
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
                public void onFailure(@NonNull Exception e) {
                    Log.d("LISTT", e.toString());
                }
            });
        }
    }

    /**
     * Uploads one audio file to {parentid}/images/Audio/{s}, then sets the board's uploadedImages
     * to that single URL along with the type list. The callback of the board update scores a shot
     * outside any group, or clears the notifications, and stops. An upload failure ends the run
     * through cancelAndStop.
     */
    private void uploadfiles(String s, String id) {
        String recordPath = image_temp.getRecordPath();
        StorageReference sttref = storage.getReference().child(parentid + "/images/").child("Audio").child(s);
        // Here s is a file name inside the folder from image_temp, not a full path.
        Uri audiofile = Uri.fromFile(new File(recordPath + "/" + s));
        sttref.putFile(audiofile).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                sttref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        List<String> strings = new ArrayList<>();
                        strings.add(uri.toString());

                        HashMap<String, Object> hashMap = new HashMap<>();
                        Log.wtf("PODS_SERVICE", "uploadFiles");
                        hashMap.put("uploadedImages", strings);
                        hashMap.put("mediatypes", mediatypes);

                        db.collection("board").document(id).update(hashMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // Same ending as the image path: a shot outside any group is
                                // scored and shown its dialog, and other posts are cleared.
                                if (from_Shots && GroupId == null) {

                                    notificationIntent.putExtra("boardid", id);
                                    pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                                    builder.setContentIntent(pendingIntent);
                                    builder.setProgress(0, 0, false);
                                    builder.setContentTitle(notificationTitle);
                                    builder.setAutoCancel(true);
                                    managerCompat.notify(999, builder.build());
                                    FirebaseFirestore.getInstance().collection("Points").document(userid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                        @Override
                                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                            if (task.getResult().exists()) {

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

                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            startActivity(intent);

                                                        }

                                                    }
                                                });

                                            } else {
                                                HashMap<String, Object> hashMap = new HashMap<>();
                                                hashMap.put("score", templateModel.getPoints());


                                                FirebaseFirestore.getInstance().collection("Points").document(userid).set(hashMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {

                                                        if (templateModel.getChallenge() >= 0) {
                                                            Intent intent = new Intent(getApplicationContext(), Upload_Complete_Dialog.class);
                                                            intent.putExtra("boardid", parentid);
                                                            intent.putExtra("template_id", templateModel.getId());
                                                            intent.putExtra("template_name", templateModel.getName());
                                                            intent.putExtra("template_challenge", templateModel.getChallenge());
                                                            intent.putExtra("week", templateModel.getWeek());

                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            startActivity(intent);

                                                        }

                                                    }
                                                });
                                            }
                                        }
                                    });
                                } else {

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        manager.cancelAll();
                                    } else {
                                        managerCompat.cancelAll();
                                    }
                                }

                                stopSelf();


                            }
                        });

                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d("PODS_SERVICE", e.toString());
                cancelAndStop();
            }
        });
    }

    /**
     * Ends a run whose board write or media upload failed: the progress notification is cleared
     * and the service stops.
     */
    private void cancelAndStop() {
        // manager is only assigned on API 26 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.cancelAll();
        } else {
            managerCompat.cancelAll();
        }
        stopSelf();
    }


    /**
     * Started service only; returning null refuses binding.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Nothing is released here; the notification is cleared by the paths that call stopSelf or
     * cancelAndStop.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
