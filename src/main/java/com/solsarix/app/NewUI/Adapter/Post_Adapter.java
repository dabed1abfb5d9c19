/*
 * Renders a feed of Firestore "board" documents as full-width post rows. Each row shows the owner,
 * a title with clickable hashtags, media (image, related-video list, audio player or rich text), a
 * vote control and moderation actions. The constructors start asynchronous reads of the moderator
 * and admin id lists and of the signed-in user's followed list. Their callbacks set the
 * adapter-level admin_user, super_user and follower_List fields that every row reads when bound,
 * and the followed list calls notifyDataSetChanged so rows rebind with follow labels.
 * onBindViewHolder wires per-position handlers and hands the chosen snapshot to
 * SimpleViewHolder.setData, which branches on the first media type and starts the likes, votes and
 * related-post listeners. Liking writes a like document, then changes the weekly contest vote
 * count and the owner's score in the Points collection.
 */
package com.solsarix.app.NewUI.Adapter;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.chinalwb.are.render.AreTextView;
import com.facebook.FacebookSdk;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.solsarix.app.Activities.ChallengeActivity;
import com.solsarix.app.Activities.HashTagActivity;
import com.solsarix.app.Activities.Single_SetView;
import com.solsarix.app.Adapters.KanbanFeedsAdapter;
import com.solsarix.app.Adapters.NotesActivity_Sisters_Adapter;
import com.solsarix.app.CustomViews.ExoPlayerRecyclerView;
import com.solsarix.app.Dialogs.YesNoDialog;
import com.solsarix.app.Drawing.BlurVideo;
import com.solsarix.app.Drawing.OnBlurVideoListener;
import com.solsarix.app.FirebaseServices.FcmNotifier;
import com.solsarix.app.Models.GroupModel;
import com.solsarix.app.NewUI.Comment.Comment_feeds_Activity;
import com.solsarix.app.NewUI.MySpannable;
import com.solsarix.app.NewUI.Profile.Profile_New;
import com.solsarix.app.R;
import com.solsarix.app.Utils.PersistentTopSheetBehavior;
import com.solsarix.app.VideoModule.Fragments.CameraRecordFragment;
import com.solsarix.app.VideoModule.Models.TemplateModel;
import com.solsarix.app.VideoModule.RecordActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.annotation.Nullable;

/**
 * The adapter keeps the caller's list object, not a copy, so items the caller adds or removes
 * appear once the caller notifies the adapter. Adapter-level fields hold the viewer's identity and
 * the asynchronously loaded role and follow data that every SimpleViewHolder reads through the
 * enclosing instance.
 */
public class Post_Adapter extends RecyclerView.Adapter<Post_Adapter.SimpleViewHolder> {
    String url;

    /**
     * Callback for the link icon. It is null when the five-argument constructor is used, and
     * setData then keeps the link icon hidden for every row.
     */
    OnUrlClick onUrlClick;

    Activity activity;

    /**
     * Documents from followers/{userId}/followed. The field is null until getFollowersList
     * completes, and setData checks for null before scanning it.
     */
    List<DocumentSnapshot> follower_List;
    /**
     * Replaced by the constructor argument. getItemCount, onBindViewHolder and the follow actions
     * index into this list by adapter position.
     */
    List<DocumentSnapshot> documentSnapshot = new ArrayList<>();
    Context mContext;

    String userId;
    String username;

    /**
     * The "login" preferences. "fullname" is read when posting comments and writing likes, and the
     * share code reads "userid", "fullname" and "phone". The field is assigned after the Firestore
     * calls start, and their callbacks run later on the main thread, so it is set by then.
     */
    SharedPreferences prefs;

    /**
     * Both flags stay false until check_Admins and check_Moderators finish. Neither callback
     * notifies the adapter, so a row bound earlier keeps the visibility worked out from the old
     * values until something else rebinds it, such as the notifyDataSetChanged in
     * getFollowersList.
     */
    boolean admin_user;
    boolean super_user;

    AlertDialog.Builder alertDialog;

    /**
     * Starts the four loads before anything is bound. The role and follow data arrive later
     * through Firestore callbacks on the main thread, so the first binds see the default values:
     * both flags false and a null follower list.
     */
    public Post_Adapter( Context context ,List<DocumentSnapshot> snapshots , Activity activity , String userId , String username)
    {
        mContext=context;
        this.documentSnapshot=snapshots;
        this.activity=activity;
        this.userId=userId;
        this.username=username;


        getChallengeList();
        check_Moderators();
        check_Admins();
        getFollowersList(userId);


        prefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    /**
     * Same start-up as the other constructor, plus a URL callback. With that callback set, setData
     * shows the link icon for posts that carry a non-empty "urls" array.
     */
    public Post_Adapter( Context context ,List<DocumentSnapshot> snapshots , Activity activity , String userId , String username ,OnUrlClick onUrlClickListener)
    {
        mContext=context;
        this.documentSnapshot=snapshots;
        this.activity=activity;
        this.userId=userId;
        this.username=username;
        this.onUrlClick=onUrlClickListener;


        getChallengeList();
        check_Moderators();
        check_Admins();
        getFollowersList(userId);


        prefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);
    }


    /**
     * Adapter-level Firestore handle, assigned only inside get_Bottom_data. Each SimpleViewHolder
     * has its own db field, which the row methods use instead.
     */
    FirebaseFirestore db;
    /**
     * Active challenge templates shared by every row. setChallengeData passes this same list
     * object to a new Challenge_Adapter each time, so entries added later by the snapshot listener
     * sit in the list those adapters were given.
     */
    List<TemplateModel> templateModels = new ArrayList<>();

    /**
     * Registers a live listener on the Sets subcollection of the fixed Video_Input document,
     * filtered to challenge == 1 and newest starttime first. Every event walks the whole result
     * again. A model is added only when it is not already in templateModels (by
     * TemplateModel.equals) and its endtime is not in the past. For example, with the clock at
     * 2000, a set ending at 1500 is skipped and one ending at 2500 is kept. An entry that expires
     * later stays in the list.
     */
    private void get_Bottom_data() {

        long now = System.currentTimeMillis();
        db = FirebaseFirestore.getInstance();
        // Get the CollectionReference for the "templates" collection
        CollectionReference templatesRef = db.collection("Video_Input").document("8SS5s6C0RaSEAnpgzwHP").collection("Sets");


        // Create a query against the templates collection
        Query templatesQuery = templatesRef.whereEqualTo("challenge",1).orderBy("starttime", Query.Direction.DESCENDING);

        templatesQuery.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot queryDocumentSnapshots, FirebaseFirestoreException e) {
                // On a listener error Firestore passes a null snapshot, and this event then
                // changes nothing.
                if (queryDocumentSnapshots != null) {
                    if (queryDocumentSnapshots.size() > 0) {
                        for (DocumentSnapshot snapshot : queryDocumentSnapshots) {

                            TemplateModel model = null;
                            try {
                                // A document that cannot be mapped onto TemplateModel is logged
                                // and skipped, and the loop goes on with the next one.
                                model = snapshot.toObject(TemplateModel.class);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            if (model != null) {
                                if (!templateModels.contains(model)) {
                                    if (model.getEndtime() >= System.currentTimeMillis()) {
                                        templateModels.add(model);
                                    }
                                }
                            }

                        }
                    }
                }
            }
        });
    }


    /**
     * Reads the followed list once, keyed by the userId field, which the constructors set to the
     * same value they pass in. The result replaces follower_List, and notifyDataSetChanged rebinds
     * every row so each follow label can be hidden for owners the viewer already follows.
     */
    private void getFollowersList(String userId) {


        FirebaseFirestore.getInstance().collection("followers")
                .document(this.userId).collection("followed")
                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {

                List<DocumentSnapshot> documentSnapshots = task.getResult().getDocuments();


                follower_List= documentSnapshots;
                notifyDataSetChanged();

            }
        });
    }


    /**
     * Reads the "Ids" array of Moderators/Users. super_user becomes true only when the read
     * succeeds, the array exists and it contains the viewer's userId. A failed read, a missing
     * document or a missing field all give false. In set_PopUp_Options this flag shows the
     * download icon to non-admin moderators.
     */
    public void check_Moderators()
    {
        FirebaseFirestore.getInstance().collection("Moderators").document("Users").get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                DocumentSnapshot snapshot = task.isSuccessful() ? task.getResult() : null;
                List<String> Ids= snapshot != null ? (List<String>) snapshot.get("Ids") : null;

                if(Ids != null && Ids.contains(userId))
                {
                    super_user=true;
                }
                else
                {
                    super_user=false;
                }

            }
        });


    }


    /**
     * Same lookup against Moderators/Admin, driving admin_user. An admin sees the options menu,
     * the download icon and the delete icon on every row, whatever the owner.
     */
    public void check_Admins()
    {
        FirebaseFirestore.getInstance().collection("Moderators").document("Admin").get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                DocumentSnapshot snapshot = task.isSuccessful() ? task.getResult() : null;
                List<String> Ids= snapshot != null ? (List<String>) snapshot.get("Ids") : null;

                if(Ids != null && Ids.contains(userId))
                {
                    admin_user=true;
                }
                else
                {
                    admin_user=false;
                }

            }
        });


    }


    @Override
    public SimpleViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.posts_item, parent, false);

        return new SimpleViewHolder(view);
    }



    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, final int position) {


        ArrayList<String> mediatypes = (ArrayList<String>) documentSnapshot.get(position).get("mediatypes");
        List<String> uploadedimages = (List<String>) documentSnapshot.get(position).get("uploadedImages");
        String questionSetId = (String) documentSnapshot.get(position).get("questionsetId");


        // Opens the set screen for the post's question set. Posts without a set id, or with the
        // placeholder id "abc", get a toast instead.
        holder.add_space.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(questionSetId==null || questionSetId.equals("abc"))
                {
                    Toast.makeText(mContext, "It's not open for all", Toast.LENGTH_LONG).show();
                }
                else {
                    FirebaseFirestore.getInstance()
                            .collection("Video_Input").document("8SS5s6C0RaSEAnpgzwHP")
                            .collection("Sets")
                            .document(questionSetId)
                            .get()
                            .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                                    TemplateModel model = task.getResult().toObject(TemplateModel.class);
                                    List<String> users = model.getUsers();
                                    String title = model.getName();
                                    // The set is blocked only when both hold: the current Firebase
                                    // user is in the set's users array and the style is 1. A user
                                    // listed in a style-2 set, or an unlisted user in a style-1
                                    // set, goes through to Single_SetView with the set id, owner
                                    // id and title.
                                    if (users.contains(FirebaseAuth.getInstance().getUid()) && model.getStyle()==1L) {
                                        Toast.makeText(mContext, "You have already added pods in this space", Toast.LENGTH_LONG).show();
                                    } else {
                                        Intent Single_Set_Activity = new Intent(mContext, Single_SetView.class);
                                        Single_Set_Activity.putExtra("SetId", questionSetId);
                                        Single_Set_Activity.putExtra("u_id", model.getUserid());
                                        Single_Set_Activity.putExtra("From_notification", false);
                                        Single_Set_Activity.putExtra("title", title);
                                        mContext.startActivity(Single_Set_Activity);
                                    }

                                }
                            });
                }
            }
        });


        List<String> tags = (List<String>) documentSnapshot.get(position).get("hashtags");


      int new_position=position;

        // A one-shot redirect. When is_share is 1, this bind shows the document at position_res
        // instead of position and resets is_share to -1. Otherwise the current position is
        // remembered. Example: with position_res 4 and is_share 1, binding position 7 shows item
        // 4, and the next bind goes back to normal.
        if (is_share==1)
        {
            new_position=position_res;
            is_share=-1;

        }
        else{
            position_res=position;

        }


        // For the first row the challenge strip is filled one second later through a Handler on
        // the main thread. Other rows fill it at once. setChallengeData reads templateModels when
        // it runs, so the delayed call sees anything added during that second.
        if(new_position==0)
        {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    holder.setChallengeData();
                }
            },1000);
        }
        else{
            holder.setChallengeData();
        }

        // followUser and unfollowUser read the owner from the adapter list at this stored
        // position. It has to be set before setData runs, so the follow handler points at the same
        // document the row shows.
        holder.position = new_position;
        holder.setData(documentSnapshot.get(new_position));
        // Stores Glide's request manager and tags the root view with the holder.
        holder.onBind(Glide.with(mContext));

        // Check_Permission only asks for storage access when it is missing and returns false, so
        // the first tap after a denied or pending request downloads nothing. The start toast shows
        // only when the row has a file URL. Otherwise download shows its own "no file" toast.
        holder.download_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Check_Permission()) {
                    holder.download(false);
                    if (holder.file_url != null && !holder.file_url.isEmpty())
                        Toast.makeText(FacebookSdk.getApplicationContext(), "Video Download Has Started", Toast.LENGTH_SHORT).show();
                }


            }
        });


        // A copy of new_position, so the anonymous click listener below can capture it.
        final int finalPosition = new_position;

        holder.buttonPullComment.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {


                                                            // Opens the comment screen with the board id as
                                                            // "parentid" and the title when the document has
                                                            // one. FLAG_ACTIVITY_NEW_TASK lets startActivity
                                                            // work even when mContext is not an Activity.
                                                            Intent intent = new Intent(mContext, Comment_feeds_Activity.class);
                                                            intent.putExtra("parentid", documentSnapshot.get(finalPosition).getId());
                                                            String  title =documentSnapshot.get(finalPosition).getString("title");

                                                            if(title != null)
                                                            {
                                                                intent.putExtra("title",title);
                                                            }

                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            mContext.startActivity(intent);




                                                        }
                                                    });


    }




    @Override
    public void onViewAttachedToWindow(SimpleViewHolder holder) {
        super.onViewAttachedToWindow(holder);

    }

    /**
     * Request code passed to requestPermissions, so the permission result can be matched to this
     * request.
     */
    private static Integer MY_PERMISSIONS_REQUEST_READ_STORAGE = 111;

    /**
     * Checks only WRITE_EXTERNAL_STORAGE but requests read and write together. It returns false
     * right after asking, because the system dialog answers asynchronously, and callers act only
     * on a true result.
     */
    private boolean Check_Permission() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_STORAGE);
            return false;
        }
        return true;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return documentSnapshot.size();
    }


    /**
     * Background download of one URL into the app's external files directory. It shows a progress
     * notification with id 0, then runs BlurVideo from the downloaded file into outputFilePath and
     * asks the media scanner to index the downloaded file. downloadOther starts it with a
     * timestamped .mp4 path under Pods_Videos.
     */
    public class DownloadTask extends AsyncTask<String, Integer, String> {

        ProgressDialog dialog;

        String outputFilePath;
        File filename;

        NotificationCompat.Builder mBuilder;
        NotificationManager mNotificationManager;
        private Context context;


        public DownloadTask(Context context, String outputFilePath) {

            this.outputFilePath = outputFilePath;

            this.context = context;

        }


        @Override
        protected String doInBackground(String... URL) {

            int count;
            HttpURLConnection urlConnection = null;
            InputStream inputStream = null;
            FileOutputStream fos = null;
            try

            {

                URL url = new URL(URL[0].trim());


                urlConnection = (HttpURLConnection) url.openConnection();


                urlConnection.connect();
                // A non-200 answer such as 404 ends the task with a message like "Server returned
                // HTTP 404 Not Found", and no file is created.
                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
                {


                    return "Server returned HTTP " + urlConnection.getResponseCode() + " " + urlConnection.getResponseMessage();

                }


                // getContentLength returns -1 when the server sends no length. Progress is then
                // never published, and the bar stays at 0 until the download finishes.
                int fileLength = urlConnection.getContentLength();

                inputStream = urlConnection.getInputStream();


                // The file name is the fixed prefix plus the first 10 characters of a random UUID
                // and ".mp4", so repeated downloads do not overwrite each other.
                String imageName = "FbDownloader_" + UUID.randomUUID().toString().substring(0, 10) + ".mp4";


                // getExternalFilesDir(null) can return null when shared storage is not available.
                // The resulting exception is caught below and reported as the error string.
                filename = new File(context.getExternalFilesDir(null).getAbsolutePath(), imageName);


                fos = new FileOutputStream(filename);


                byte data[] = new byte[4096];


                long total = 0;

                while ((count = inputStream.read(data)) != -1) {
                    // Checked once per chunk. On cancel the task returns null, and AsyncTask then
                    // calls onCancelled instead of onPostExecute, so no blur runs.
                    if (isCancelled()) {
                        inputStream.close();
                        return null;
                    }
                    total += count;

                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));

                    fos.write(data, 0, count);
                }
            } catch (Exception e) {
                return e.toString();
            } finally {
                // Streams are closed and the connection dropped on every exit path, including
                // early returns and exceptions. Errors while closing are ignored so they cannot
                // replace the result.
                try {

                    if (fos != null)
                        fos.close();
                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException ioe) {
                }
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            return null;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(this.context);
            dialog.setMessage("Downloading...");
            dialog.setMax(100);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setProgress(0);

            mBuilder = new NotificationCompat.Builder(FacebookSdk.getApplicationContext(), "notify_001");
            mBuilder.setSmallIcon(R.drawable.pods_logo);
            mBuilder.setContentTitle(context.getString(R.string.app_name));
            mBuilder.setContentText("Video Downloading...");
            mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            mBuilder.setOngoing(true);
            mBuilder.setProgress(100, 0, false);
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Android O and later the notification must belong to a channel. setChannelId
                // replaces the id given to the builder with the channel created here.
                NotificationChannel notificationChannel = new NotificationChannel("Ylll", "Channel human readable title", NotificationManager.IMPORTANCE_HIGH);
                mNotificationManager.createNotificationChannel(notificationChannel);
                mBuilder.setChannelId("Ylll");
            }
            mNotificationManager.notify(0, mBuilder.build());
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            dialog.setProgress(progress[0]);

            mBuilder.setProgress(100, progress[0], false);

            mNotificationManager.notify(0, mBuilder.build());
        }


        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();

            if (result != null)
                Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
            else {
                // Blur progress reuses the download notification's bar from 0 to 100. onComplete
                // removes the notification, and an error only shows a toast.
                new BlurVideo(mContext, filename.getAbsolutePath(), outputFilePath, new OnBlurVideoListener() {
                    @Override
                    public void onComplete() {
                        mNotificationManager.cancel(0);
                    }

                    @Override
                    public void onProgressListener(int progress) {
                        mBuilder.setProgress(100, progress, false);
                        mNotificationManager.notify(0, mBuilder.build());
                    }

                    @Override
                    public void onErrorListener(String error) {

                        Toast.makeText(mContext, "Somthing went wrong", Toast.LENGTH_LONG).show();
                    }
                });

                MediaScannerConnection.scanFile(context, new String[]{filename.getAbsolutePath()},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });
            }

        }
    }


    /**
     * Holds every view of one row plus the per-row state that setData fills: the parsed template,
     * file URL, comment target id, follow flag, audio player and Firestore listener registrations.
     * Because each holder stays with one position, this state survives rebinds of that position.
     */
    public class SimpleViewHolder extends RecyclerView.ViewHolder {


        public GroupModel groupModel;
        public DocumentSnapshot menu_document_Snapshot;
        public ImageView buttonPullComment;
        public LottieAnimationView blob;
        public ImageView download_img;
        public ImageView delete_img;

        public LottieAnimationView clock_loader;

        public int position;
        /**
         * With learning, this picks which query showVideos uses for the related-post list.
         * custum_draw takes priority, then learning, then the board's question set.
         */
        public boolean custum_draw = false;
        public NotesActivity_Sisters_Adapter adapter_short;
        public boolean learning = false;
        /**
         * Filled from the post's "boardid" field. When it is set, showVideos fetches that board
         * and appends it to the related list.
         */
        public String tempidd = null;
        public boolean board_id_present = false;
        /**
         * Empty until setData picks the first uploaded URL for the media type 3 branch or the
         * final else branch. download, setUp and downloadOther read it.
         */
        public String file_url = "";
        public List<DocumentSnapshot> noteslist = new ArrayList<>();
        public List<DocumentSnapshot> commentslist = new ArrayList<>();
        public Handler seekbarHandler;
        public Runnable updateseekbar;
        /**
         * Live query behind the related-post list. showVideos removes the previous registration
         * first, so a row keeps at most one such listener.
         */
        ListenerRegistration videosRegistration;
        /**
         * -1 until download enqueues a request. runWhenDownloaded polls this id, and a lookup that
         * finds no row is treated as a failure.
         */
        private long downloadId = -1;
        long current_postion = 0;
        /**
         * Whether the viewer follows this row's owner. setData resets it from follower_List on
         * each bind, and the follow label's click handler reads it to choose follow or unfollow.
         */
        boolean following = false;

        public NestedScrollView bottomSheet;
        private ExoPlayerRecyclerView.VolumeState volumeState;
        public FirebaseFirestore db = FirebaseFirestore.getInstance();
        public Uri contentUri = null;
        public KanbanFeedsAdapter adapter;
        public String post_Comment_ID = "";
        public String board_title_text = "";
        public RecyclerView comment_recycler;
        /**
         * Copied from the document's "visibility" number. add_Shots passes it to RecordActivity as
         * a string.
         */
        public long visibility = 0;
        public List<String> SuperUsers = new ArrayList<>();
        public TextView follow_text;

        public TextView tv_more_no_use;
        public ImageView img_urls;
        public RecyclerView challenge_recyler;
        TextView tvTag;

        public MediaPlayer mediaPlayer = null;
        public boolean isPlaying = false;
        public boolean isPaused = false;
        public ImageView whatsappshares;

        public View parent;

        public AspectRatioFrameLayout mediaContainer;
        public RelativeLayout frame;
        public TextView user_name;
        public ImageView options;
        public ImageView like;
        public ImageView linkimage;
        public String cameraview;

        public ProgressBar spinnerVideoDetails;

        public TextView title;
        public TextView likescount;
        public TextView set_name;

        public TextView recreate;
        public NotificationManager notificationManager;
        public ProgressDialog progressDialog;
        public TextView delete_board;
        public TextView edit;
        public ImageView buttonPlayPause2;
        public ProgressBar progress_next;

        public TextView votes_text;

        RecyclerView urls_rv;

        public LinearLayout bottom_linear;


        public ImageView isMuteBtn;
        public AreTextView writeUpTextView;
        public String writeUpText = "";
        public LinearLayout music_linear;
        public ImageView play_image_view;
        public SeekBar player_seekbar;
        /**
         * When true, the image branch of setData skips showVideos after the image load finishes or
         * fails.
         */
        public Boolean is_my_board = false;

        public String music_s;

        public LinearLayout line_delet_recreate;

        public RequestManager requestManager;
        public TemplateModel templateModel;
        public String parentid;
        ArrayList<String> mediatypes;


        public NestedScrollView topSheet;



        public TextView add_Shots;

        public ImageView buttonPlayPause;
        public LinearLayout linearLayoutAddComment;
        public PersistentTopSheetBehavior topSheetBehavior;
        public ProgressBar spinner_post_comment;
        public ImageView imageViewArrow;
        public EditText editTextAddComment;
        public ImageView imageViewSend;
        public BottomSheetBehavior bottomSheetBehavior;

        public String current_votes = null;

        LinearLayout likesLayout;
        public boolean current = false;


        ImageView add_space;
        ProgressDialog pd;


        /**
         * Looks up views and attaches handlers once per holder. Handlers that read fields such as
         * templateModel, parentid or following see whatever the latest setData stored.
         */
        public SimpleViewHolder(View itemView) {
            super(itemView);

            parent = itemView;

            // One progress dialog per row, tied to the activity. The link and share flows show it,
            // and GenerateLink, the share-link callbacks, the share runnables or
            // runWhenDownloaded's failure path dismiss it.
            pd = new ProgressDialog(activity);



            urls_rv=  itemView.findViewById(R.id.urls_rv);
            img_urls=  itemView.findViewById(R.id.img_urls);

            urls_rv.setLayoutManager(new LinearLayoutManager(FacebookSdk.getApplicationContext()));

            tvTag = itemView.findViewById(R.id.tv_tag);

            tv_more_no_use=  itemView.findViewById(R.id.tv_more_no_use);

            // Opens the challenge list screen without extras.
            tv_more_no_use.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {



                    Intent intent = new Intent(mContext, ChallengeActivity.class);


                    mContext.startActivity(intent);

                }
            });


            challenge_recyler = itemView.findViewById(R.id.challenge_recycler);

            // The challenge strip scrolls horizontally. setChallengeData sets its adapter.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false);
            challenge_recyler.setLayoutManager(linearLayoutManager);


            mediaContainer = (AspectRatioFrameLayout) itemView.findViewById(R.id.mediaContainer);
            frame = (RelativeLayout) itemView.findViewById(R.id.frame);
            clock_loader = (LottieAnimationView)  itemView.findViewById(R.id.clock_loader);
            options = (ImageView) itemView.findViewById(R.id.options);


            spinnerVideoDetails = (ProgressBar) itemView.findViewById(R.id.spinnerVideoDetails);
            user_name = (TextView) itemView.findViewById(R.id.user_name);
            add_space =  itemView.findViewById(R.id.add_space);

            follow_text = (TextView) itemView.findViewById(R.id.follow_text);

            // Chooses the action from the current following flag. The flag changes only in the
            // completion callback of the second Firestore write, so a second tap before that write
            // finishes repeats the same action.
            follow_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(following)
                    {
                        unfollowUser();
                    }
                    else{
                        followUser();
                    }
                }
            });

            linkimage = (ImageView) itemView.findViewById(R.id.linkimage);
            likescount = (TextView) itemView.findViewById(R.id.likescount);
            likesLayout = (LinearLayout) itemView.findViewById(R.id.vote_layout);
            line_delet_recreate = (LinearLayout) itemView.findViewById(R.id.line_delet_recreate);
            set_name = (TextView) itemView.findViewById(R.id.set_name);
            recreate = (TextView) itemView.findViewById(R.id.recreate);
            delete_board = (TextView) itemView.findViewById(R.id.delete_board);
            edit = (TextView) itemView.findViewById(R.id.edit);
            buttonPlayPause2 = (ImageView) itemView.findViewById(R.id.buttonPlayPause2);
            buttonPlayPause2.setVisibility(View.GONE);

            progress_next = (ProgressBar) itemView.findViewById(R.id.progress_next);

            votes_text = (TextView) itemView.findViewById(R.id.votes_text);
            writeUpTextView = (AreTextView) itemView.findViewById(R.id.writeUpTextView);
            music_linear = (LinearLayout) itemView.findViewById(R.id.music_linear);
            play_image_view = (ImageView) itemView.findViewById(R.id.play_image_view);
            player_seekbar = (SeekBar) itemView.findViewById(R.id.player_seekbar);
            blob = (LottieAnimationView) itemView.findViewById(R.id.blob);
            user_name = itemView.findViewById(R.id.user_name);


            bottomSheet = (NestedScrollView) itemView.findViewById(R.id.nestedScrollView);
            add_Shots = (TextView) itemView.findViewById(R.id.add_Shots);
            buttonPlayPause = (ImageView) itemView.findViewById(R.id.buttonPlayPause);


            // Touching the comments sheet while it is collapsed raises its peek height to 108 dp
            // with animation. Returning false lets the scroll view and its children still handle
            // the touch. bottomSheetBehavior is assigned later in this constructor, and touches
            // can only arrive after the constructor returns.
            bottomSheet.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {


                    if(bottomSheetBehavior.getState()==BottomSheetBehavior.STATE_COLLAPSED)
                    {
                        bottomSheetBehavior.setPeekHeight(CameraRecordFragment.convertDpToPixel(108),true);
                    }
                    return false;
                }
            });
            // Starts recording for the row's current template, passing its id, the post's
            // visibility and parentid as the board id. Until setData has stored a template, the
            // tap only shows a retry toast.
            add_Shots.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (templateModel!= null) {

                        Intent intent = new Intent(mContext, RecordActivity.class);
                        intent.putExtra("questionset", templateModel);
                        intent.putExtra("questionsetId", templateModel.getId());
                        intent.putExtra("visibility", String.valueOf(visibility));
                        intent.putExtra("from", "NotesActivity");
                        intent.putExtra("boardid", parentid);
                        mContext.startActivity(intent);
                    }
                    else{
                        Toast.makeText(mContext, "Please Try after sometime", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            bottom_linear = (LinearLayout) itemView.findViewById(R.id.bottom_linear);
            topSheet = (NestedScrollView) itemView.findViewById(R.id.topSheet);
            spinner_post_comment = (ProgressBar) itemView.findViewById(R.id.spinner_post_comment);
            imageViewSend = (ImageView) itemView.findViewById(R.id.imageViewSend);
            imageViewSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    post_Comment();


                }
            });
            comment_recycler = (RecyclerView) itemView.findViewById(R.id.comment_recycler);
            imageViewArrow = (ImageView) itemView.findViewById(R.id.imageViewArrow);
            linearLayoutAddComment = (LinearLayout) itemView.findViewById(R.id.linearLayoutAddComment);
            buttonPullComment = (ImageView) itemView.findViewById(R.id.buttonPullComment);
            editTextAddComment = (EditText) itemView.findViewById(R.id.editTextAddComment);


            // Scrolling to the bottom is posted so it runs after the sheet's first layout, when
            // the content height is known.
            topSheetBehavior = PersistentTopSheetBehavior.from(topSheet);
            topSheet.post(new Runnable() {
                @Override
                public void run() {
                    topSheet.fullScroll(View.FOCUS_DOWN);
                }
            });
            // When the top sheet collapses, it is scrolled back to the bottom, the pull button and
            // bottom bar come back, and the bottom sheet is collapsed too, so both sheets return
            // to the resting state together.
            topSheetBehavior.setTopSheetCallback(new PersistentTopSheetBehavior.TopSheetCallback() {
                @Override
                public void onStateChanged(View v, int newState) {
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        topSheet.post(new Runnable() {
                            @Override
                            public void run() {
                                topSheet.fullScroll(View.FOCUS_DOWN);
                            }
                        });

                        buttonPullComment.setVisibility(View.VISIBLE);
                        bottom_linear.setVisibility(View.VISIBLE);

                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                    }
                }

                @Override
                public void onSlide(View v, float slideOffset, Boolean isOpening) {

                    Log.d("OFFSET", String.valueOf(slideOffset));




                }
            });

            // Stops the top sheet's scroll view from stealing touch moves while the user types in
            // the comment box. Returning false keeps the EditText's normal touch handling.
            editTextAddComment.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    topSheet.requestDisallowInterceptTouchEvent(true);

                    return false;
                }
            });



            imageViewArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // collapse the top sheet
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_COLLAPSED);

                }
            });





            title = (TextView) itemView.findViewById(R.id.title);
            likescount = (TextView) itemView.findViewById(R.id.likescount);
            like = (ImageView) itemView.findViewById(R.id.like);
            download_img = (ImageView) itemView.findViewById(R.id.download_img);
            delete_img = (ImageView) itemView.findViewById(R.id.delete);
            isMuteBtn = (ImageView) itemView.findViewById(R.id.volume_mute_btn);

            // When expanded, the peek height becomes 148 dp. The touch handler above sets it back
            // to 108 dp on the next touch while collapsed. For example, expand then collapse
            // leaves a 148 dp peek until the sheet is touched.
            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {

                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        bottomSheetBehavior.setPeekHeight(CameraRecordFragment.convertDpToPixel(148));
                    }


                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            });

            linkimage = (ImageView) itemView.findViewById(R.id.linkimage);
            frame = (RelativeLayout) itemView.findViewById(R.id.frame);
            spinnerVideoDetails = (ProgressBar) itemView.findViewById(R.id.spinnerVideoDetails);
            whatsappshares = (ImageView) itemView.findViewById(R.id.whatsappshare);
            // The share icon is always visible. setData gives it a click handler that opens
            // Show_Dialog for the bound document.
            whatsappshares.setVisibility(View.VISIBLE);

        }


        /**
         * Keeps Glide's request manager on the holder. Tagging the root view with the holder lets
         * code that only has the row view get its holder back through getTag.
         */
        public void onBind(RequestManager requestManager) {
            this.requestManager = requestManager;
            parent.setTag(this);

        }



        /**
         * Sets the visibility of the moderation icons and the options menu. Admins get download,
         * options and delete. Other users lose options, and get download only when they are
         * moderators. The delete icon is left unchanged for non-admins, and setData later shows it
         * for the post's owner.
         */
        private void set_PopUp_Options(DocumentSnapshot documentSnapshot, TemplateModel templateModel1) {
            if (admin_user) {
                download_img.setVisibility(View.VISIBLE);
                options.setVisibility(View.VISIBLE);
                delete_img.setVisibility(View.VISIBLE);
            } else {
                options.setVisibility(View.GONE);
                if (super_user) {
                    download_img.setVisibility(View.VISIBLE);
                } else {
                    download_img.setVisibility(View.GONE);
                }
            }


            options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // The menu is anchored to the tapped options icon and uses the activity for
                    // theming. Each item works on the snapshot and template captured when the
                    // options were set up.
                    PopupMenu popup = new PopupMenu(activity, v);

                    popup.getMenuInflater().inflate(R.menu.postmenu, popup.getMenu());


                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.delete:
                                    deletepostDialog(documentSnapshot, templateModel1);
                                    break;

                                case R.id.download:
                                    // A menu download needs the same storage permission as the
                                    // row's download icon. Without it, the permission request is
                                    // made and nothing is queued.
                                    if (Check_Permission()) {
                                        download(false);
                                    }
                                    break;

                                case R.id.visiblity:

                                    visibility_of_pod(documentSnapshot);

                                    break;

                                case R.id.board_id:

                                    copy_board_id(documentSnapshot);
                                    break;

                                case R.id.edit:
                                    showVotesEditDialog(documentSnapshot);
                                    break;




                            }
                            // Returning true marks every item, including ones with no case, as
                            // handled, so the click goes no further.
                            return true;
                        }
                    });

                    popup.show();
                }
            });
        }


        /**
         * Copies the board's document id to the clipboard as plain text and confirms with a toast.
         */
        public void copy_board_id(DocumentSnapshot snapshot) {
            String text = snapshot.getId();
            if (text != null) {
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", text);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(FacebookSdk.getApplicationContext(), "Board Id is Copied", Toast.LENGTH_LONG).show();
            }
            else
            {
                Log.e("Copy_ID","DocumentSnapshot is null ");
            }
        }

        /**
         * Asks for confirmation first. Yes runs remove_board with the snapshot and template
         * captured here and then closes the dialog. No just closes it.
         */
        public void deletepostDialog(DocumentSnapshot documentSnapshot, TemplateModel templateModell) {

            YesNoDialog yesNoDialog = new YesNoDialog(activity, true);

            yesNoDialog.setOnButtonsClickListener(new YesNoDialog.OnButtonsClick() {
                @Override
                public void OnYesClick() {
                    remove_board(documentSnapshot, templateModell);
                    yesNoDialog.dismiss();
                }

                @Override
                public void OnNoClick() {
                    yesNoDialog.dismiss();
                }
            });
            yesNoDialog.show();

        }

        /**
         * Runs two independent chains. One deletes the Votes_Count entry, then the board document,
         * then removes the owner from the set's users array, with each step running only when the
         * previous one succeeded. The other deletes the weekly contest entry, for example
         * "week_12" for week 12. The success toast reflects only that weekly delete. The model
         * must not be null, because its id and week are read at once.
         */
        private void remove_board(DocumentSnapshot snapshot, TemplateModel model) {

        String quesId=model.getId();
        String boardId = snapshot.getId();
        String weekly = "week_" + model.getWeek();
        String userid = snapshot.getString("ownerid");
        FirebaseFirestore.getInstance().collection("Votes_Count").document(quesId).collection("board").document(boardId).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

                if (task.isSuccessful()) {
                    FirebaseFirestore.getInstance().collection("board").document(boardId).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {


                                FirebaseFirestore.getInstance().collection("Video_Input")
                                        .document("8SS5s6C0RaSEAnpgzwHP").collection("Sets")
                                        .document(quesId).update("users", FieldValue.arrayRemove(userid))
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {


                                                if (task.isSuccessful()) {

                                                }

                                            }
                                        });
                            }
                        }
                    });

                }

            }
        });

        FirebaseFirestore.getInstance().collection("week_contest").document(weekly).collection("board").document(snapshot.getId()).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Toast.makeText(FacebookSdk.getApplicationContext(), "Successfully Deleted", Toast.LENGTH_SHORT).show();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                Toast.makeText(FacebookSdk.getApplicationContext(), "Could not delete this board", Toast.LENGTH_SHORT).show();

            }
        });

    }


        /**
         * Sets the board's visibility to 2. After that succeeds, if the post has a set id, the
         * matching Votes_Count entry's visibility is set to 0, and only then does a toast appear.
         * The set-based related-post query filters on visibility 1, so this board drops out of
         * those lists.
         */
        private void visibility_of_pod(DocumentSnapshot documentSnapshot) {




        db.collection("board")
                .document(documentSnapshot.getId())
                .update("visibility", 2)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {

                            String setId;
                            setId = documentSnapshot.getString("questionsetId");

                            if (setId != null) {
                                db.collection("Votes_Count")
                                        .document(setId).collection("board").document(documentSnapshot.getId()).update("visibility", 0).addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {

                                                if(task.isSuccessful())
                                                {
                                                    Toast.makeText(FacebookSdk.getApplicationContext(), "Successfully change the Visibility of this board!", Toast.LENGTH_SHORT).show();

                                                }

                                            }
                                        });
                            }


                        }
                    }
                });

    }


        /**
         * Lets the menu user overwrite the vote number stored in Votes_Count for this board. The
         * document must carry "questionsetId", which names the Votes_Count document. On success
         * the row's count label shows the typed text and the dialog closes. Empty input only marks
         * the field with an error.
         */
        private void showVotesEditDialog(DocumentSnapshot documentSnapshot) {
        View view1 = View.inflate(mContext, R.layout.votes_update, null);
        AlertDialog alertDialog = new AlertDialog.Builder(activity).setView(view1).show();
        TextView update_button = view1.findViewById(R.id.update_votes_btn);
        EditText editText = view1.findViewById(R.id.votes_edit);
        ImageView cancel = view1.findViewById(R.id.cancel_dialog);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
            }
        });
        update_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String vo = editText.getText().toString().trim();

                if (!(vo == null || vo.isEmpty())) {
                    // The input is trimmed first, so " 42 " is stored as 42.
                    long val = Long.valueOf(vo);
                    FirebaseFirestore.getInstance().collection("Votes_Count").document(documentSnapshot.getString("questionsetId")).collection("board")
                            .document(documentSnapshot.getId()).update("vote", val).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {

                            if (task.isSuccessful()) {


                        likescount.setText(vo);
                        votes_text.setVisibility(View.VISIBLE);
                        likesLayout.setVisibility(View.VISIBLE);
                        Toast.makeText(FacebookSdk.getApplicationContext(), "Successfully Updated Votes", Toast.LENGTH_SHORT).show();
                        alertDialog.dismiss();
                            }


                        }
                    });
                } else {
                    editText.setError("Please Enter Votes");
                    editText.setFocusable(true);
                }
            }
        });

    }



        /**
         * Shows the share sheet with copy-link, messaging, photo-app and generic share options.
         * Each option that shares the video starts download(true) and then waits for it through
         * runWhenDownloaded before building its intent.
         */
        private void Show_Dialog(DocumentSnapshot documentSnapshot) {

        View view = View.inflate(mContext, R.layout.share_layout, null);
        AlertDialog alertDialog = new AlertDialog.Builder(activity).setView(view).show();

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        LinearLayout whatsapp_share = view.findViewById(R.id.whatsapp_share);
        LinearLayout insta_share = view.findViewById(R.id.instagram_share);
        LinearLayout copy_link = view.findViewById(R.id.copylink);
        LinearLayout facebook_share = view.findViewById(R.id.facebook_share);


        // Shows the progress dialog and starts link creation. GenerateLink dismisses the dialog
        // when the link request finishes.
        copy_link.setOnClickListener(v -> {
            pd.setMessage("Generating Link...");
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            GenerateLink(documentSnapshot.getId());
            alertDialog.dismiss();
        });


        whatsapp_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The download starts only when the captured snapshot is non-null, but polling
                // starts either way. With nothing queued, downloadId stays -1 (or from an older
                // download) and the poll reports failure or reuses that result.
                if (documentSnapshot != null) {
                    download(true);
                }

                runWhenDownloaded(new Runnable() {
                    @Override
                    public void run() {
                        Uri uri;
                        // The path matches download's share destinations. Above Android P (API 28)
                        // it is Pictures/PodShot.mp4. On P and below it is
                        // Pods_Videos/PodShot.mp4, so API 28 reads from Pods_Videos.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                            String root = Environment.getExternalStorageDirectory().toString();
                            File myDir = new File(root + File.separator + "Pictures");
                            File file = new File(myDir, "PodShot" + ".mp4");
                            uri = Uri.fromFile(file.getAbsoluteFile());
                        } else {
                            String root = Environment.getExternalStorageDirectory().toString();
                            File myDir = new File(root + File.separator +"Pods_Videos");
                            File file = new File(myDir, "PodShot" + ".mp4");
                            uri = Uri.fromFile(file.getAbsoluteFile());
                        }

                        String str = "Check out my amazing shots:";

                        // The short link carries the board id, the template's week and an
                        // open_cert flag. shareImageAndLink2 dismisses the progress dialog when
                        // the link request completes.
                        shareImageAndLink2(uri, true, documentSnapshot.getId(), documentSnapshot, str);

                    }
                });
                pd.setMessage("Generating Link...");
                pd.setCanceledOnTouchOutside(false);
                pd.show();
                alertDialog.dismiss();


            }

        });

        insta_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                download(true);

                pd.setMessage("Generating Link...");
                pd.setCanceledOnTouchOutside(false);
                pd.show();
                runWhenDownloaded(new Runnable() {
                    @Override
                    public void run() {
                        String photopath = Environment.DIRECTORY_PICTURES + File.separator + "PodShot" + ".mp4";
                        Uri uri = Uri.parse(photopath);
                        String root = Environment.getExternalStorageDirectory().toString();
                        File myDir = new File(root + File.separator + "Pictures");
                        File file = new File(myDir, "PodShot" + ".mp4");
                        uri = Uri.fromFile(file.getAbsoluteFile());

                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("video/*");
                        share.setAction(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        share.putExtra(Intent.EXTRA_TEXT, "Vote on my ‘Challenge Shot’ on Pods app.");
                        share.setPackage("com.instagram.android");
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            activity.startActivity(
                                    Intent.createChooser(
                                            share,
                                            "Share Pod..."
                                    )
                            );
                            pd.dismiss();
                        } catch (ActivityNotFoundException exception) {
                            Toast.makeText(mContext, "Please Install Instagram", Toast.LENGTH_LONG).show();
                            pd.dismiss();

                        }

                    }
                });




                alertDialog.dismiss();

            }
        });
        // Same as the photo-app option but without a target package, so the chooser lists every
        // app that accepts a video ACTION_SEND.
        facebook_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                download(true);

                pd.setMessage("Generating Link...");
                pd.setCanceledOnTouchOutside(false);
                pd.show();

                runWhenDownloaded(new Runnable() {
                    @Override
                    public void run() {
                        String root = Environment.getExternalStorageDirectory().toString();
                        File myDir = new File(root + File.separator + "Pictures");
                        File file = new File(myDir, "PodShot" + ".mp4");
                        Uri uri = Uri.fromFile(file.getAbsoluteFile());

                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("video/*");
                        share.setAction(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        share.putExtra(Intent.EXTRA_TEXT, "Vote on my ‘Challenge Shot’ on Pods app.");
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            activity.startActivity(
                                    Intent.createChooser(
                                            share,
                                            "Share Pod..."
                                    )
                            );
                            pd.dismiss();
                        } catch (ActivityNotFoundException exception) {
                            Toast.makeText(FacebookSdk.getApplicationContext(), "Please Install Facebook Messenger", Toast.LENGTH_LONG).show();
                            pd.dismiss();

                        }
                    }
                });


                alertDialog.dismiss();

            }
        });
    }



        /**
         * Builds a long link with the board id as a query parameter and asks Firebase Dynamic
         * Links for a short link on the app's link domain, with Android parameters (minimum
         * version 1) and social preview title and description. A successful short link is copied
         * to the clipboard. The progress dialog is dismissed whether or not link creation
         * succeeds.
         */
        private void GenerateLink(String id) {


        Uri longlink = Uri.parse("https://podium.fyi/").buildUpon()
                .appendQueryParameter("boardid", id).build();

        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(longlink)
                .setDomainUriPrefix("https://mypodium.page.link")
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder("com.solsarix.app")
                                .setMinimumVersion(1)
                                .build())
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder().setDescription(mContext.getString(R.string.appdesc)).setTitle("Pods").build())

                .buildShortDynamicLink()
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        pd.dismiss();
                        if (task.isSuccessful()) {

                            Uri shortLink = task.getResult().getShortLink();
                            String link = shortLink.toString();
                            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("text", link);
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(FacebookSdk.getApplicationContext(), "Link is Copied", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }


        /**
         * Builds a short link with open_cert, sweek (the template's week) and the board id, so
         * templateModel must be set. On success it bumps the board's Whatsapp_count and starts a
         * share. With whatsappshare, a plain-text intent goes to the com.whatsapp package, and the
         * video uri is not attached. Otherwise a chooser sends the text, plus the uri as
         * image/jpeg when one is given.
         */
        private void shareImageAndLink2(Uri imageuri, boolean whatsappshare, String id, DocumentSnapshot snapshot, String msg) {
        String userId = prefs.getString("userid", "");
        String username = prefs.getString("fullname", "");
        String userphone = prefs.getString("phone", "");

        Uri longlink = Uri.parse("https://podium.fyi/").buildUpon()
                .appendQueryParameter("open_cert", "open")
                .appendQueryParameter("sweek", String.valueOf(templateModel.getWeek()))
                .appendQueryParameter("boardid", id).build();

        FirebaseDynamicLinks dynamicLinks = FirebaseDynamicLinks.getInstance();
        dynamicLinks.createDynamicLink()
                .setLink(longlink)
                .setDomainUriPrefix("https://mypodium.page.link")
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder("com.solsarix.app")
                                .setMinimumVersion(1)
                                .build())
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder().setDescription(activity.getString(R.string.appdesc)).setTitle("Pods").build())

                .buildShortDynamicLink()
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        pd.dismiss();

                        if (task.isSuccessful()) {

                            Uri shortLink = task.getResult().getShortLink();
                            String message;
                            if (imageuri != null)
                                message = msg + "\n\n " + shortLink.toString() + "\n\n  Express yourself better and make videos on Pods App.";
                            else
                                message = msg + "\n\n " + shortLink.toString() + "\n\n  Express yourself better and make videos on Pods App.";
                            if (whatsappshare) {
                                // Whether the field exists is judged from the snapshot held by the
                                // row. An absent field is written as 1 with a merge, so other
                                // fields stay. An existing one is raised atomically on the server
                                // with FieldValue.increment.
                                if (!snapshot.contains("Whatsapp_count")) {
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("Whatsapp_count", 1);
                                    db.collection("board").document(snapshot.getId()).set(map, SetOptions.merge());
                                } else {
                                    db.collection("board").document(snapshot.getId()).update("Whatsapp_count", FieldValue.increment(1));
                                }
                                try {
                                    Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                                    whatsappIntent.putExtra(Intent.EXTRA_TEXT, message);
                                    whatsappIntent.setType("text/plain");
                                    whatsappIntent.setPackage("com.whatsapp");
                                    activity.startActivity(whatsappIntent);
                                } catch (ActivityNotFoundException ex) {

                                    Toast.makeText(FacebookSdk.getApplicationContext(), "Whatsapp not installed", Toast.LENGTH_SHORT).show();
                                }
                            } else {

                                if (!snapshot.contains("Whatsapp_count")) {
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("Whatsapp_count", 1);
                                    db.collection("board").document(snapshot.getId()).set(map, SetOptions.merge());
                                } else {
                                    db.collection("board").document(snapshot.getId()).update("Whatsapp_count", FieldValue.increment(1));
                                }

                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_TEXT, message);
                                if (imageuri != null) {
                                    intent.putExtra(Intent.EXTRA_STREAM, imageuri);
                                    intent.setType("image/jpeg");
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }
                                activity.startActivity(Intent.createChooser(intent, "send"));

                            }
                        }
                    }
                });

    }


        /**
         * Same flow as shareImageAndLink2 with a link that carries only the board id, so it does
         * not need templateModel. The targeted text intent also adds the read-grant flag.
         */
        private void shareImageAndLink(Uri imageuri, boolean whatsappshare, String id, DocumentSnapshot snapshot, String msg) {
        String username = prefs.getString("fullname", "");
        String userphone = prefs.getString("phone", "");

        Uri longlink = Uri.parse("https://podium.fyi/").buildUpon()
                .appendQueryParameter("boardid", id).build();

        FirebaseDynamicLinks dynamicLinks = FirebaseDynamicLinks.getInstance();
        dynamicLinks.createDynamicLink()
                .setLink(longlink)
                .setDomainUriPrefix("https://mypodium.page.link")
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder("com.solsarix.app")
                                .setMinimumVersion(1)
                                .build())
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder().setDescription(mContext.getString(R.string.appdesc)).setTitle("Pods").build())

                .buildShortDynamicLink()
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        pd.dismiss();
                        if (task.isSuccessful()) {

                            Uri shortLink = task.getResult().getShortLink();
                            String message;
                            if (imageuri != null)
                                message = msg + "\n\n " + shortLink.toString() + "\n\n  Express yourself better and make videos on Pods App.";
                            else
                                message = msg + "\n\n " + shortLink.toString() + "\n\n  Express yourself better and make videos on Pods App.";
                            if (whatsappshare) {
                                if (!snapshot.contains("Whatsapp_count")) {
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("Whatsapp_count", 1);
                                    db.collection("board").document(snapshot.getId()).set(map, SetOptions.merge());
                                } else {
                                    db.collection("board").document(snapshot.getId()).update("Whatsapp_count", FieldValue.increment(1));
                                }
                                try {
                                    Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                                    whatsappIntent.putExtra(Intent.EXTRA_TEXT, message);
                                    whatsappIntent.setType("text/plain");
                                    whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    whatsappIntent.setPackage("com.whatsapp");
                                    activity.startActivity(whatsappIntent);
                                } catch (ActivityNotFoundException ex) {

                                    Toast.makeText(FacebookSdk.getApplicationContext(), "Whatsapp not installed", Toast.LENGTH_SHORT).show();
                                }
                            } else {

                                if (!snapshot.contains("Whatsapp_count")) {
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("Whatsapp_count", 1);
                                    db.collection("board").document(snapshot.getId()).set(map, SetOptions.merge());
                                } else {
                                    db.collection("board").document(snapshot.getId()).update("Whatsapp_count", FieldValue.increment(1));
                                }

                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_TEXT, message);
                                if (imageuri != null) {
                                    intent.putExtra(Intent.EXTRA_STREAM, imageuri);
                                    intent.setType("image/jpeg");
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }
                                activity.startActivity(Intent.createChooser(intent, "send"));

                            }
                        }
                    }
                });

    }


        /**
         * Adds a comment as a new item document under board/{post_Comment_ID}/items, with empty
         * attachment lists, author fields and a formatted date and time. The send icon is swapped
         * for a spinner while writing. Only success restores the icon and clears the text, so
         * after a failed write the spinner stays visible.
         */
        private void post_Comment() {

        String commetText = editTextAddComment.getText().toString().trim();
        if (commetText != null) {

            if (!commetText.isEmpty() && commetText.length() > 0) {
                imageViewSend.setVisibility(View.GONE);
                spinner_post_comment.setVisibility(View.VISIBLE);

                ArrayList<String> alarmdata = new ArrayList<>();
                ArrayList<String> assignedusers = new ArrayList<>();
                ArrayList<String> checklistmodels = new ArrayList<>();
                ArrayList<String> filedetails = new ArrayList<>();
                ArrayList<String> mediatypes = new ArrayList<>();
                ArrayList<String> metaImageURls = new ArrayList<>();
                ArrayList<String> uploadedFiles = new ArrayList<>();
                ArrayList<String> uploadedImages = new ArrayList<>();
                ArrayList<String> urls = new ArrayList<>();
                ArrayList<String> websiteTitles = new ArrayList<>();

                HashMap<String, Object> postMap = new HashMap<>();
                postMap.put("title", commetText);
                postMap.put("alarmdata", alarmdata);
                postMap.put("assignedUsers", assignedusers);
                postMap.put("boardid", post_Comment_ID);
                postMap.put("boardname", board_title_text);
                postMap.put("checklistmodels", checklistmodels);
                // The stored date uses two-digit day, short month name and four-digit year. The
                // month name comes from the default locale, because df2 is built without one.
                Date d = Calendar.getInstance(Locale.US).getTime();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                String currentDateandTime = simpleDateFormat.format(new Date().getTime());
                System.out.println("Current time => " + d);
                SimpleDateFormat df2 = new SimpleDateFormat("dd-MMM-yyyy");
                String formattedDate = df2.format(d);
                postMap.put("date", formattedDate);
                postMap.put("desc", "");
                postMap.put("filedetails", filedetails);
                postMap.put("groupId", null);


                try {
                    // If generatePin throws, the item is written without an "id" field.
                    postMap.put("id", generatePin());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                postMap.put("mediatypes", mediatypes);
                postMap.put("memberes", "All");
                postMap.put("metaImageURls", metaImageURls);
                postMap.put("postId", null);
                postMap.put("privacy", 1);
                postMap.put("tabid", null);
                // Calendar.HOUR runs from 0 to 11, so 0 is shown as 12. Example: 13:05 gives HOUR
                // 1 and AM_PM 1, stored as "1:05 pm". 00:07 gives "12:07 am".
                Calendar c = Calendar.getInstance(Locale.US);
                int ampm = c.get(Calendar.AM_PM);
                int hours = c.get(Calendar.HOUR);
                int minutes = c.get(Calendar.MINUTE);
                if (hours == 0)
                    hours = 12;
                String time_string = null;
                if (ampm == 0)
                    time_string = hours + ":" + String.format("%02d", minutes) + " am";
                else
                    time_string = hours + ":" + String.format("%02d", minutes) + " pm";
                postMap.put("time", time_string);
                postMap.put("timeInMills", System.currentTimeMillis());
                postMap.put("type", "20");
                postMap.put("uploadedFiles", uploadedFiles);
                postMap.put("uploadedImages", uploadedImages);
                postMap.put("urls", urls);
                postMap.put("userId", Post_Adapter.this.userId);
                postMap.put("userName", prefs.getString("fullname", ""));
                postMap.put("websiteTitles", websiteTitles);
                // The author picture comes from the current Firebase user's photo URL. It is
                // stored as null when there is no user or no photo.
                if (FirebaseAuth.getInstance().getCurrentUser() != null && FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl() != null) {
                    postMap.put("userPic", FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl().toString());
                } else {
                    postMap.put("userPic", null);
                }


                db.collection("board").document(post_Comment_ID).collection("items").add(postMap).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentReference> task) {

                        if (task.isSuccessful()) {
                            imageViewSend.setVisibility(View.VISIBLE);
                            spinner_post_comment.setVisibility(View.GONE);
                            editTextAddComment.getText().clear();


                        }

                    }
                });
            } else {

                editTextAddComment.setError("Please enter text");

            }

        }
    }


        /**
         * nextInt(9999) returns 0 to 9998, so the pin falls between 9999 and 19997. Only a draw of
         * 0 gives a value below 10000. That case is retried once, and the method throws if the
         * retry also draws 0. Example: a draw of 5 gives 10004. Seeding from the current
         * millisecond makes two calls in the same millisecond return the same pin.
         */
        public int generatePin() throws Exception {
        Random rand = new Random();
        rand.setSeed(System.currentTimeMillis());
        int pin = rand.nextInt(9999) + 9999;
        if (pin < 10000 || pin > 99999) {
            pin = rand.nextInt(9999) + 9999;
            if (pin < 10000 || pin > 99999)
                throw new Exception("Unable to generate PIN at this time..");
        }
        return pin;
    }


        /**
         * Queues file_url with DownloadManager under the fixed name PodShot.mp4 and stores the
         * returned id for runWhenDownloaded. For a share, an old Pictures/PodShot.mp4 is deleted
         * first, so the file the share code later opens comes from this download.
         */
        private void download(boolean share) {
        // Only picture and video posts set file_url, and the download request takes http(s) links
        // alone.
        if (file_url == null || file_url.isEmpty()) {
            Toast.makeText(FacebookSdk.getApplicationContext(), "This post has no file to download", Toast.LENGTH_SHORT).show();
            return;
        }

        if (share) {
            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root + File.separator + "Pictures");
            File file = new File(myDir, "PodShot" + ".mp4");
            if (file.exists())
                file.delete();

        }

        // Makes sure the Pods_Videos folder under the storage root exists. On Android P and below
        // it is the download destination.
        String directory_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pods_Videos";

        File file = new File(directory_path);
        if (!file.exists()) {
            file.mkdirs();
        }

        DownloadManager mgr = (DownloadManager) FacebookSdk.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(file_url.trim());
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        // Share downloads run without a visible notification. Plain downloads show one that stays
        // after completion.
        if (share) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        } else
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // Destination by case. Above P with share: Pictures/PodShot.mp4. Above P without share:
        // Download/PodShot.mp4. P and below: Pods_Videos/PodShot.mp4. The share runnables in
        // Show_Dialog expect these paths.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            if (share) {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "PodShot" + ".mp4");
            } else
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "PodShot" + ".mp4");
        } else
            request.setDestinationInExternalPublicDir("/Pods_Videos", "PodShot" + ".mp4");

        // Each enqueue replaces the stored id, so runWhenDownloaded always follows the most recent
        // request from this row.
        downloadId = mgr.enqueue(request);
    }

        /**
         * Checks the download's status every 500 ms on the main thread. Success runs onDone. A
         * failed download, or an id with no row (status left at -1), dismisses the progress dialog
         * and shows a toast. Pending, running or paused downloads schedule another check, with no
         * limit on retries. Example: running at the first check and successful at the second means
         * onDone runs after about one second.
         */
        private void runWhenDownloaded(Runnable onDone) {
            new Handler().postDelayed(() -> {
                DownloadManager mgr = (DownloadManager) FacebookSdk.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
                Cursor cursor = mgr.query(new DownloadManager.Query().setFilterById(downloadId));
                int status = -1;
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    }
                    cursor.close();
                }
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    onDone.run();
                } else if (status == DownloadManager.STATUS_FAILED || status == -1) {
                    pd.dismiss();
                    Toast.makeText(FacebookSdk.getApplicationContext(), "Download failed", Toast.LENGTH_SHORT).show();
                } else {
                    runWhenDownloaded(onDone);
                }
            }, 500);
        }


        /**
         * Live listener on the likes of the board the row shows. updateLikes replaces it on each
         * call.
         */
        ListenerRegistration likesRegistration;

        /**
         * Keeps the vote icon in step with whether the viewer's like document exists. For set
         * posts it also loads the weekly vote count and installs the vote click handler. isLiked
         * is a one-element array, so the listener and the click handler, both anonymous classes,
         * can share and change the same flag.
         */
        void updateLikes(String id, final DocumentSnapshot documentSnapshot) {

        final Boolean[] isLiked = {false};

        // A recycled row stops listening to the likes of the board it showed before.
        if (likesRegistration != null) {
            likesRegistration.remove();
        }
        likesRegistration = FirebaseFirestore.getInstance()
                .collection("board")
                .document(id)
                .collection("likes").addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
                if (queryDocumentSnapshots == null) {
                    return;
                }

                // The icon ends dark only when a like document's id equals the viewer's id.
                // Non-matching documents before it set it light. Example: likes [a, me] go light,
                // then dark, and the loop stops. Likes [a, b] end light.
                if (!queryDocumentSnapshots.isEmpty()) {

                    for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                        String userId2 = documentSnapshot.getId();

                        if (userId2.equals(userId)) {
                            isLiked[0] = true;
                            like.setImageDrawable(mContext.getResources().getDrawable(R.drawable.vote_dark));
                            break;
                        }
                        isLiked[0] = false;
                        like.setImageDrawable(mContext.getResources().getDrawable(R.drawable.vote_light));
                    }


                } else {
                    isLiked[0] = false;
                    like.setImageDrawable(mContext.getResources().getDrawable(R.drawable.vote_light));
                }
            }
        });

        // Only posts with a set id get the weekly count and the click handler. This path reads
        // templateModel's week, so setData must already have parsed the post's "questionset".
        if (documentSnapshot.contains("questionsetId")) {


            String weekly = "week_" + templateModel.getWeek();
            Log.e("TAG", "week" + weekly);


            FirebaseFirestore.getInstance().collection("week_contest").document(weekly).collection("board").document(documentSnapshot.getId()).get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                            if (task.isSuccessful()) {

                                if (task.getResult().exists()) {

                                    String votes = String.valueOf(task.getResult().getLong("vote"));

                                    if (votes != null) {
                                        current_votes = votes;
                                        // A stored count of 0 hides the count label, the same way
                                        // a missing contest entry does.
                                        if (!(votes == null || votes.equals("0"))) {
                                            likescount.setText(votes);
                                            votes_text.setVisibility(View.VISIBLE);
                                            likesLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            likescount.setText("");
                                            votes_text.setVisibility(View.GONE);
                                            likesLayout.setVisibility(View.GONE);
                                        }
                                    } else {
                                        likescount.setText("");
                                        votes_text.setVisibility(View.GONE);
                                        likesLayout.setVisibility(View.GONE);

                                    }
                                } else {
                                    likescount.setText("");
                                    votes_text.setVisibility(View.GONE);
                                    likesLayout.setVisibility(View.GONE);
                                }
                            } else {
                                Log.e("ERROR", "Error", task.getException());
                            }
                        }
                    });


            // Updates the count at once from the label text, counting an unparsable label as 0.
            // Example: label "3" and not yet liked shows 4. The like document is then written or
            // deleted, and only after that succeeds do voting and increment_CQ update the weekly
            // count and the owner's score. The snapshot listener sets the final icon.
            like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("like", "like button called");

                    int likesListSize = 0;

                    try {
                        likesListSize = Integer.parseInt(likescount.getText().toString());
                        votes_text.setVisibility(View.VISIBLE);
                        likesLayout.setVisibility(View.VISIBLE);
                    } catch (NumberFormatException exx) {
                        likesListSize = 0;
                    }


                    if (!isLiked[0]) {

                        likesListSize++;
                        likescount.setText(String.valueOf(likesListSize));
                        likesLayout.setVisibility(View.VISIBLE);
                        likescount.setVisibility(View.VISIBLE);
                        votes_text.setVisibility(View.VISIBLE);


                        HashMap<String, Object> mapForDb = new HashMap<>();
                        mapForDb.put("timeInMills", System.currentTimeMillis());
                        mapForDb.put("name", prefs.getString("fullname", ""));
                        mapForDb.put("userid", userId);
                        like.setImageDrawable(ContextCompat.getDrawable(FacebookSdk.getApplicationContext(), R.drawable.vote_light));
                        FirebaseFirestore.getInstance().collection("board").

                                document(id)
                                .collection("likes")

                                .document(userId)
                                .set(mapForDb)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {

                                        if (task.isSuccessful()) {
                                            voting(1, documentSnapshot);
                                            increment_CQ(1, documentSnapshot);
                                            Log.e("like", "unlike success");
                                        }

                                    }
                                });
                    } else {


                        likesListSize -= 1;

                        // Reaching 0 hides the whole vote area instead of showing "0".
                        if (likesListSize == 0) {
                            likesLayout.setVisibility(View.GONE);
                            likescount.setVisibility(View.GONE);
                            votes_text.setVisibility(View.GONE);
                        } else {
                            likescount.setText(String.valueOf(likesListSize));
                            votes_text.setVisibility(View.VISIBLE);
                            likesLayout.setVisibility(View.VISIBLE);
                        }

                        like.setImageDrawable(ContextCompat.getDrawable(FacebookSdk.getApplicationContext(), R.drawable.vote_dark));

                        FirebaseFirestore.getInstance()
                                .collection("board")
                                .document(id).collection("likes")
                                .document(userId)
                                .delete()
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {

                                        if (task.isSuccessful()) {
                                            voting(0, documentSnapshot);
                                            increment_CQ(0, documentSnapshot);
                                            Log.e("like", "unlike success");
                                        }

                                    }
                                });


                    }
                }
            });
        }
    }


        /**
         * Rebuilds the related-post list from one of three live queries: the viewer's own boards
         * (custum_draw), learning boards, or visible boards of the same set. A set id of "abc"
         * registers no query. Each event clears noteslist, adds every result except the board
         * being shown (parentid), and builds a new NotesActivity_Sisters_Adapter. Choosing an
         * entry shows that board in this row through setData.
         */
        private void showVideos() {
        if (videosRegistration != null) {
            videosRegistration.remove();
            videosRegistration = null;
        }
        if (custum_draw) {
            videosRegistration = FirebaseFirestore.getInstance().collection("board").whereEqualTo("ownerid", userId).orderBy("timeInMills", Query.Direction.DESCENDING).addSnapshotListener(new EventListener<QuerySnapshot>() {
                @Override
                public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
                    if (queryDocumentSnapshots == null) {
                        return;
                    }

                    noteslist.clear();

                    // The referenced board is fetched separately and appended when it arrives.
                    // That callback runs after this event handler returns, so adapter_short is
                    // already the adapter built below for this event.
                    if (board_id_present && tempidd != null && !tempidd.trim().isEmpty()) {

                        FirebaseFirestore.getInstance().collection("board").document(tempidd).get()
                                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                    @Override
                                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                        if (task.isSuccessful()) {


                                            noteslist.add(task.getResult());
                                            adapter_short.notifyDataSetChanged();

                                        }
                                    }
                                });
                    }


                    Log.d("LISTT", queryDocumentSnapshots.getDocuments().toString());
                    for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots.getDocuments()) {
                        // Skips the board the row is showing. Example: results [A, B, C] with
                        // parentid B leave [A, C].
                        if (!documentSnapshot.getId().equals(parentid)) {
                            noteslist.add(documentSnapshot);
                        }
                    }

                    adapter_short = new NotesActivity_Sisters_Adapter(mContext, noteslist);
                    if (noteslist.size() > 0)
                    {
                        // The selection callback is attached only when the list has entries.
                        // Choosing one collapses the comments sheet and rebinds the row, which
                        // starts showVideos again for the new board.
                        adapter_short.setOnVideoViewCallbackListener(new NotesActivity_Sisters_Adapter.VideoViewCallback() {
                            @Override
                            public void setVideoInNotes2Activity(DocumentSnapshot documentSnapshot) {
                                parentid = documentSnapshot.getId();
                                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                setData(documentSnapshot);
                            }
                        });
                    }

                }


            });
        } else if (learning) {
            videosRegistration = FirebaseFirestore.getInstance().collection("board").whereEqualTo("learning", 1).orderBy("timeInMills", Query.Direction.DESCENDING).addSnapshotListener(new EventListener<QuerySnapshot>() {
                @Override
                public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
                    if (queryDocumentSnapshots == null) {
                        return;
                    }

                    noteslist.clear();

                    if (board_id_present && tempidd != null && !tempidd.trim().isEmpty()) {

                        FirebaseFirestore.getInstance().collection("board").document(tempidd).get()
                                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                    @Override
                                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                        if (task.isSuccessful()) {


                                            noteslist.add(task.getResult());
                                            adapter_short.notifyDataSetChanged();
                                        }
                                    }
                                });
                    }

                    Log.d("LISTT", queryDocumentSnapshots.getDocuments().toString());
                    for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots.getDocuments()) {
                        if (!documentSnapshot.getId().equals(parentid)) {
                            noteslist.add(documentSnapshot);
                        }
                    }

                    adapter_short = new NotesActivity_Sisters_Adapter(mContext, noteslist);

                    if (noteslist.size() > 0)
                        adapter_short.setOnVideoViewCallbackListener(new NotesActivity_Sisters_Adapter.VideoViewCallback() {
                            @Override
                            public void setVideoInNotes2Activity(DocumentSnapshot documentSnapshot) {

                                parentid = documentSnapshot.getId();
                                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                setData(documentSnapshot);

                            }
                        });

                }


            });
        } else {
            // The set branch needs a template whose id is set. The query also requires visibility
            // 1, so boards changed by visibility_of_pod are left out.
            if (templateModel != null && !templateModel.getId().equals("abc")) {

                videosRegistration = FirebaseFirestore.getInstance().collection("board")
                        .whereEqualTo("questionsetId", templateModel.getId())
                        .whereEqualTo("visibility",1)
                        .orderBy("timeInMills",Query.Direction.DESCENDING)
                        .addSnapshotListener(new EventListener<QuerySnapshot>() {
                            @Override
                            public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
                                    if (queryDocumentSnapshots == null) {
                                        return;
                                    }
                                    noteslist.clear();

                                    if (board_id_present && tempidd != null && !tempidd.trim().isEmpty()) {

                                        FirebaseFirestore.getInstance().collection("board").document(tempidd).get()
                                                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                                        if (task.isSuccessful()) {


                                                            noteslist.add(task.getResult());
                                                            adapter_short.notifyDataSetChanged();
                                                        }
                                                    }
                                                });
                                    }

                                    Log.d("LISTT", queryDocumentSnapshots.getDocuments().toString());
                                    for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots.getDocuments()) {
                                        if (!documentSnapshot.getId().equals(parentid)) {
                                            noteslist.add(documentSnapshot);
                                        }
                                    }

                                    adapter_short = new NotesActivity_Sisters_Adapter(mContext, noteslist);


                                    if (noteslist.size() > 0)
                                        adapter_short.setOnVideoViewCallbackListener(new NotesActivity_Sisters_Adapter.VideoViewCallback() {
                                            @Override
                                            public void setVideoInNotes2Activity(DocumentSnapshot documentSnapshot) {
                                                parentid = documentSnapshot.getId();
                                                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                                setData(documentSnapshot);

                                            }
                                        });

                            }


                        });
            }



        }
    }





        /**
         * Starts playback of the given audio URL. If audio is already playing, it is stopped
         * first. The play button stays hidden until the player is prepared. The button then
         * toggles pause and resume. Dragging the seek bar pauses playback and, on release, seeks
         * to the chosen millisecond, since the bar's max is the track duration, and resumes.
         */
        private void setMusicData(final String s) {
        music_linear.setVisibility(View.VISIBLE);
        if (isPlaying) {
            stopAudio();
            playAudio(s);
        } else {
            playAudio(s);
            isPlaying = true;
        }

        play_image_view.setVisibility(View.GONE);
        play_image_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying) {
                    pauseAudio();
                } else {
                    if (s != null) {
                        resumeAudio();
                    }


                }
            }
        });


        player_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                pauseAudio();

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                int progress = seekBar.getProgress();

                mediaPlayer.seekTo(progress);
                resumeAudio();
            }
        });
    }


        /**
         * Keeps the weekly contest entry for this board. An existing entry is moved up or down by
         * one with FieldValue.increment, and the label shows the read value plus or minus one.
         * Example: a stored 7 shows 8 on like and 6 on unlike, and a stored 1 on unlike hides the
         * label. With no entry, the map below is written with vote 1 and the label shows "1". The
         * week comes from the row's templateModel.
         */
        public void voting(int like, DocumentSnapshot documentSnapshot) {
        long time = Long.parseLong(documentSnapshot.get("timeInMills").toString());
        Calendar calendar_item = Calendar.getInstance(Locale.US);
        calendar_item.setTimeInMillis(time);

        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("boardid", documentSnapshot.getId());
        stringObjectMap.put("boardtitle", documentSnapshot.get("title"));



        if (documentSnapshot.contains("questionsetId")) {
            TemplateModel templateModel;
            templateModel = new TemplateModel();
            Gson gson = new Gson();
            // Converts the stored "questionset" map into a TemplateModel by going through a Gson
            // JSON tree. The id is set from "questionsetId", since the map is not relied on to
            // carry it.
            JsonElement json = gson.toJsonTree(documentSnapshot.get("questionset"));
            templateModel = gson.fromJson(json, TemplateModel.class);
            templateModel.setId(documentSnapshot.getString("questionsetId"));


            stringObjectMap.put("questionsetId", documentSnapshot.get("questionsetId"));
            stringObjectMap.put("setname", templateModel.getName());
            stringObjectMap.put("setdescription", templateModel.getDescription());
            stringObjectMap.put("privacy", templateModel.getPrivacy());
        }


        stringObjectMap.put("ownername", documentSnapshot.get("ownername"));
        stringObjectMap.put("userid", documentSnapshot.get("ownerid"));
        if (!(documentSnapshot.getString("title") == null || documentSnapshot.getString("title").isEmpty())) {
            stringObjectMap.put("title", documentSnapshot.getString("title"));
        }
        stringObjectMap.put("vote", 1);

        int week_number = calendar_item.get(Calendar.WEEK_OF_YEAR);
        stringObjectMap.put("week", this.templateModel.getWeek());
        String curr_week = "week_" + this.templateModel.getWeek();


        FirebaseFirestore.getInstance().collection("week_contest")
                .document(curr_week).collection("board")
                .document(documentSnapshot.getId()).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {


                        if (task.isSuccessful()) {
                            if (task.getResult().exists()) {
                                if (like == 1) {
                                    String votes = String.valueOf(task.getResult().getLong("vote") + 1);

                                    if (votes != null && !(votes.equals("0"))) {
                                        likescount.setText(votes);
                                        likesLayout.setVisibility(View.VISIBLE);
                                        votes_text.setVisibility(View.VISIBLE);

                                    } else {
                                        likescount.setText("");
                                        likesLayout.setVisibility(View.GONE);
                                        votes_text.setVisibility(View.GONE);
                                    }

                                    FirebaseFirestore.getInstance().collection("week_contest")
                                            .document(curr_week).collection("board")
                                            .document(documentSnapshot.getId()).update("vote", FieldValue.increment(1)).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {

                                            }

                                        }
                                    });

                                } else {
                                    String votes = String.valueOf(task.getResult().getLong("vote") - 1);
                                    if (votes != null && !(votes.equals("0"))) {
                                        likescount.setText(votes);
                                        likesLayout.setVisibility(View.VISIBLE);
                                        votes_text.setVisibility(View.VISIBLE);

                                    } else {
                                        likescount.setText("");
                                        likesLayout.setVisibility(View.GONE);
                                        votes_text.setVisibility(View.GONE);
                                    }

                                    FirebaseFirestore.getInstance().collection("week_contest")
                                            .document(curr_week).collection("board")
                                            .document(documentSnapshot.getId()).update("vote", FieldValue.increment(-1)).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {
                                            }
                                        }
                                    });
                                }
                            } else {
                                FirebaseFirestore.getInstance().collection("week_contest")
                                        .document(curr_week).collection("board")
                                        .document(documentSnapshot.getId()).set(stringObjectMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            likescount.setText("1");
                                            votes_text.setVisibility(View.VISIBLE);
                                            likesLayout.setVisibility(View.VISIBLE);
                                        }

                                    }
                                });
                            }

                        }
                    }
                });


    }


        private void send_certificate_notification(DocumentSnapshot documentSnapshot) {

        if (documentSnapshot.contains("fcm_token")) {
            Log.d("FCM_TOKEN", "Running");
            String token = documentSnapshot.getString("fcm_token");
            FcmNotifier fcmNotifier = new FcmNotifier();
        }
    }


        /**
         * Changes the owner's Points score. On a like, a missing document is created with the
         * template's points value instead of being raised by one, and an existing one is raised by
         * 1. Example: no document and points 10 give score 10. A failed read also writes the
         * points value. On an unlike, an existing score goes down by 1, and a missing document is
         * created with -1.
         */
        private void increment_CQ(int liked, DocumentSnapshot documentSnapshot) {

        String owner_id = documentSnapshot.getString("ownerid");

        if (liked == 1) {
            FirebaseFirestore.getInstance().collection("Points").document(owner_id).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {

                    if (!documentSnapshot.exists()) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("score", templateModel.getPoints());
                        FirebaseFirestore.getInstance().collection("Points").document(owner_id).set(map);
                        return;
                    }

                    FirebaseFirestore.getInstance().collection("Points").document(owner_id).update(
                            "score", FieldValue.increment(1)).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {


                            }
                        }
                    });

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                    Map<String, Object> map = new HashMap<>();
                    map.put("score", templateModel.getPoints());
                    FirebaseFirestore.getInstance().collection("Points").document(owner_id).set(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {

                        }
                    });

                }
            });


        } else {


            FirebaseFirestore.getInstance().collection("Points").document(owner_id).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.getResult().exists()) {
                        FirebaseFirestore.getInstance().collection("Points").document(owner_id)
                                .update("score", FieldValue.increment(-1))
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {

                                        }
                                    }
                                });
                    } else {
                        Map<String, Object> map = new HashMap<>();
                        map.put("score", -1);
                        FirebaseFirestore.getInstance().collection("Points").document(owner_id)
                                .set(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                            }
                        });
                    }

                }
            });

        }
    }

        /**
         * Main binder for one row. It sets the follow label from follower_List and the owner name,
         * title and share handlers. When the post carries a template, it sets moderation options
         * and challenge voting. Then it shows icons for the owner, branches on the first media
         * type, and shows the link icon. Example: the owner of a non-challenge post who is not an
         * admin gets options hidden, but download and delete shown.
         */
        public void setData(final DocumentSnapshot documentSnapshot) {
            if(documentSnapshot!=null){
        String owner_name= documentSnapshot.getString("ownername");
        String ownerid= documentSnapshot.getString("ownerid");
        // Reset on every bind because the holder is reused for new data. A match in follower_List
        // then hides the follow label and marks the owner as followed.
        following=false;
        follow_text.setVisibility(View.VISIBLE);
        if(follower_List!=null && follower_List.size()>0)
        {
            for (DocumentSnapshot followed : follower_List)
            {
                if(followed.getId().equals(ownerid))
                {
                    following=true;
                    follow_text.setVisibility(View.GONE);
                }
            }
        }
        if(owner_name!=null){
            user_name.setText(owner_name);
        }
        whatsappshares.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Show_Dialog(documentSnapshot);

            }
        });


        user_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, Profile_New.class);
                if(documentSnapshot.getString("ownerid")!=null)
                {
                    intent.putExtra("userId",documentSnapshot.getString("ownerid"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
                else{
                    Toast.makeText(mContext, "Something is wrong with this user.", Toast.LENGTH_SHORT).show();
                }


            }
        });


        menu_document_Snapshot=documentSnapshot;
        post_Comment_ID = documentSnapshot.getId();
        commentslist.clear();
        // Cast to Long and unboxed into a long field, so a bound board must carry a numeric
        // "visibility" field.
        visibility = (Long) documentSnapshot.get("visibility");
        mediatypes = (ArrayList<String>) documentSnapshot.get("mediatypes");
        ArrayList<String> uploadedimages = (ArrayList<String>) documentSnapshot.get("uploadedImages");
        if (documentSnapshot.get("title") != null) {


            if (!(documentSnapshot.getString("title").isEmpty())) {
                board_title_text = documentSnapshot.getString("title").trim();
                title.setText(board_title_text);
                title.setVisibility(View.VISIBLE);
                // Collapses the title to two lines with a tappable "..See More". Hashtags in it
                // open HashTagActivity.
                makeTextViewResizable(title, 2, "..See More", true);
            } else
                title.setVisibility(View.GONE);
        } else {
            // A null title is also stored as the "boardname" of comments posted from this row.
            board_title_text = null;
            title.setVisibility(View.GONE);
        }


            if (documentSnapshot.contains("questionset")) {
                TemplateModel templateModels2;
                templateModels2 = new TemplateModel();
                Gson gson = new Gson();
                JsonElement json = gson.toJsonTree(documentSnapshot.get("questionset"));
                templateModels2 = gson.fromJson(json, TemplateModel.class);

                templateModels2.setId(documentSnapshot.getString("questionsetId"));

                // Stored for add_Shots, voting, the set-based related list and the share link's
                // week. Rows for posts without "questionset" keep the template from their last
                // bind.
                this.templateModel = templateModels2;

                if (templateModels2 != null) {
                    set_PopUp_Options(documentSnapshot, templateModels2);
                    delete_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            deletepostDialog(documentSnapshot, templateModel);
                        }
                    });


                } else {

                    set_PopUp_Options(documentSnapshot, templateModels2);
                }


                // Challenge sets (challenge == 1) show the vote control and start the likes
                // listener. Other sets hide voting here, although the media branches below can
                // show it again.
                if (templateModel.getChallenge() == 1) {

                    add_Shots.setVisibility(View.GONE);
                    like.setVisibility(View.VISIBLE);
                    likesLayout.setVisibility(View.VISIBLE);
                    likescount.setVisibility(View.VISIBLE);
                    set_name.setText(templateModel.getName());
                    updateLikes(documentSnapshot.getId(), documentSnapshot);
                    long time_milli = Long.parseLong(documentSnapshot.get("timeInMills").toString());
                    Calendar calendar_item = Calendar.getInstance(Locale.US);
                    calendar_item.setTimeInMillis(time_milli);

                    like.setVisibility(View.VISIBLE);

                } else {

                    like.setVisibility(View.GONE);
                    likesLayout.setVisibility(View.GONE);
                    likescount.setVisibility(View.GONE);

                }


                // A subtype "f" set shows the download icon to everyone, on top of the role-based
                // rule.
                if (templateModel.getSubtype().equals("f")) {
                    download_img.setVisibility(View.VISIBLE);
                }

            }




            // The owner sees download and delete on their own posts. ownerid must be present in
            // the document, or this check throws.
            if (ownerid.equals(userId)) {
                download_img.setVisibility(View.VISIBLE);
                delete_img.setVisibility(View.VISIBLE);
            }


        if (mediatypes != null) {
            // The branch depends on the first entry, so mediatypes must not be empty. Type "3"
            // shows a thumbnail and the related-post list, "4" plays audio, "5" renders stored
            // HTML text, and any other type loads the first upload as an image.
            if (mediatypes.get(0).equals("3")) {


                if (documentSnapshot.contains("cameraview")) {
                    cameraview = documentSnapshot.getString("cameraview");
                }
                // A non-blank thumbnail URL becomes the media container's background. A blank one
                // puts the placeholder into linkimage. With no thumbnail field, the clock loader
                // is also shown.
                if (documentSnapshot.contains("thumbnail")) {
                    clock_loader.setVisibility(View.GONE);

                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions.isMemoryCacheable();

                    String thumbnail_link = documentSnapshot.getString("thumbnail");
                    if (thumbnail_link != null && thumbnail_link.trim().length() > 0) {
                        Glide.with(mContext).setDefaultRequestOptions(requestOptions).load(documentSnapshot.getString("thumbnail")).into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    mediaContainer.setBackground(drawable);

                                }
                            }
                        });

                    }
                    else
                    {
                        Glide.with(FacebookSdk.getApplicationContext()).setDefaultRequestOptions(requestOptions).load(R.drawable.temp_thumbnail).into(linkimage);
                    }
                } else {
                    clock_loader.setVisibility(View.VISIBLE);
                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions.isMemoryCacheable();
                    Glide.with(FacebookSdk.getApplicationContext()).setDefaultRequestOptions(requestOptions).load(R.drawable.temp_thumbnail).into(linkimage);

                }


                if (documentSnapshot.contains("boardid")) {
                    tempidd = documentSnapshot.getString("boardid");
                    board_id_present = true;
                }
                // The first upload becomes the download and share source for this type.
                if (uploadedimages != null && uploadedimages.size() > 0) {
                    file_url = uploadedimages.get(0);
                }


                showVideos();

            } else if (mediatypes.get(0).equals("4")) {

                frame.setVisibility(View.GONE);
                clock_loader.setVisibility(View.GONE);
                spinnerVideoDetails.setVisibility(View.GONE);
                linkimage.setVisibility(View.GONE);
                updateLikes(documentSnapshot.getId(), documentSnapshot);
                likescount.setVisibility(View.VISIBLE);
                likesLayout.setVisibility(View.VISIBLE);
                like.setVisibility(View.VISIBLE);

                // The first upload is treated as an audio URL, so the list must have at least one
                // entry.
                setMusicData(uploadedimages.get(0));
            } else if (mediatypes.get(0).equals("5")) {

                frame.setVisibility(View.GONE);
                clock_loader.setVisibility(View.GONE);
                spinnerVideoDetails.setVisibility(View.GONE);
                linkimage.setVisibility(View.GONE);
                updateLikes(documentSnapshot.getId(), documentSnapshot);
                likescount.setVisibility(View.VISIBLE);
                likesLayout.setVisibility(View.VISIBLE);
                like.setVisibility(View.VISIBLE);

                writeUpTextView.setVisibility(View.VISIBLE);
                writeUpText = documentSnapshot.getString("writeUpText");
                // The stored "writeUpText" HTML is rendered by the rich text view.
                writeUpTextView.fromHtml(writeUpText);

            } else {
                frame.setVisibility(View.GONE);
                clock_loader.setVisibility(View.GONE);
                likescount.setVisibility(View.VISIBLE);
                linkimage.setVisibility(View.VISIBLE);
                likesLayout.setVisibility(View.VISIBLE);
                like.setVisibility(View.VISIBLE);
                // The image is loaded with no memory or disk cache, so every bind fetches it
                // again. Whether the load succeeds or fails, the related list is started unless
                // is_my_board is set. Only success also prepares the share image.
                file_url = uploadedimages.get(0);
                Glide.with(FacebookSdk.getApplicationContext()).load(uploadedimages.get(0))
                        .apply(RequestOptions.skipMemoryCacheOf(true))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                        .listener(new RequestListener<Drawable>() {

                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {


                                spinnerVideoDetails.setVisibility(View.GONE);


                                if (documentSnapshot.contains("boardid")) {
                                    tempidd = documentSnapshot.getString("boardid");
                                    board_id_present = true;
                                }
                                if (!is_my_board)
                                    showVideos();

                                return false;


                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {



                                spinnerVideoDetails.setVisibility(View.GONE);
                                if (documentSnapshot.contains("boardid")) {
                                    tempidd = documentSnapshot.getString("boardid");
                                    board_id_present = true;
                                }

                                if (!is_my_board)
                                    showVideos();
                                setContent_Uri(uploadedimages, mediatypes);

                                return false;
                            }
                        }).into(linkimage);

                updateLikes(documentSnapshot.getId(), documentSnapshot);
            }


        }
                ArrayList<String> urls= new ArrayList<>();

                // The link icon appears only when the post has at least one URL and a callback was
                // given. The icon passes the first URL to it.
                final List<String>finalUrls= (ArrayList<String>) documentSnapshot.get("urls");
                if(finalUrls!=null && finalUrls.size()>0 && onUrlClick!=null)
                {
                    img_urls.setVisibility(View.VISIBLE);
                    img_urls.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            onUrlClick.onUrlClick(finalUrls.get(0));
                        }
                    });

                }
                else{
                    img_urls.setVisibility(View.GONE);
                }

        }}


        /**
         * Row holder for one URL text.
         */
        private class UrlViewHolder extends RecyclerView.ViewHolder
        {

            public TextView tvUrls;

            public UrlViewHolder(View itemView) {
                super(itemView);

                tvUrls=itemView.findViewById(R.id.tv_urls);


            }
        }

        /**
         * Lists URL strings. Each row shows at most 50 characters and passes the full URL to the
         * callback.
         */
        private class UrlAdapter extends RecyclerView.Adapter<UrlViewHolder>
        {

            Context context;

            List<String> urls= new ArrayList<>();
            OnUrlClick onUrlClick;

            public UrlAdapter(Context context ,List<String> urls,OnUrlClick onUrlClick)
            {
                this.context=context;
                this.urls=urls;
                this.onUrlClick=onUrlClick;

            }

            @NonNull
            @Override
            public UrlViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


                View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.url_layout,parent,false);


                return new UrlViewHolder(view);

            }

            @Override
            public void onBindViewHolder(@NonNull UrlViewHolder holder, int position) {

                // Example: an 80-character URL shows its first 50 characters, and a 30-character
                // URL shows all 30.
                int limit=50;
                if(urls.get(position).length()<limit)
                {
                    limit=urls.get(position).length();
                }

                holder.tvUrls.setText(urls.get(position).substring(0,limit));

                holder.tvUrls.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // Uses the position captured at bind time. This matches the row as long as
                        // the list does not change after binding.
                        onUrlClick.onUrlClick(urls.get(position));


                    }
                });

            }

            @Override
            public int getItemCount() {
                return urls.size();
            }
        }


        /**
         * Does nothing when file_url is null. Otherwise it parses the URL and builds an ExoPlayer
         * media source for it.
         */
        public void setUp() {

            if(file_url==null)
                return;

            Uri videoURI = Uri.parse(file_url);

            buildMediaSource(videoURI);
        }




        /**
         * The data source factory uses a user agent built from the app name and a bandwidth meter.
         * The extractor factory then creates a progressive media source for the URI.
         */
        private void buildMediaSource(Uri mUri) {


            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            DefaultDataSourceFactory dataSourceFactory =
                    new DefaultDataSourceFactory(mContext, Util.getUserAgent(mContext, mContext.getString(R.string.app_name)), bandwidthMeter);
            ExtractorMediaSource.Factory extractorMediaSourceFactory = new ExtractorMediaSource.Factory(dataSourceFactory);
            extractorMediaSourceFactory.createMediaSource(mUri);


        }



        /**
         * Needs a prepared player and the seek bar handler, which onPrepared creates. The ticker
         * is removed so the seek bar stops while paused.
         */
        private void pauseAudio() {



            mediaPlayer.pause();
            isPlaying = false;
            play_image_view.setImageDrawable(mContext.getResources().getDrawable(R.drawable.player_play_btn));
            seekbarHandler.removeCallbacks(updateseekbar);
            blob.pauseAnimation();
            seekbarHandler.removeCallbacks(updateseekbar);
        }

        /**
         * Restarts playback and the animation, then posts a new ticker immediately. pauseAudio
         * removed the old ticker, so only one runs.
         */
        private void resumeAudio() {




            mediaPlayer.start();
            blob.playAnimation();
            isPlaying = true;
            play_image_view.setImageDrawable(mContext.getResources().getDrawable(R.drawable.player_pause_btn));
            updateRunnable();
            seekbarHandler.postDelayed(updateseekbar, 0);
            int i = mediaPlayer.getAudioSessionId();


        }

        /**
         * Stops the player, the animation and the ticker. On O and later it also cancels all of
         * the app's notifications through notificationManager when that field is set.
         */
        private void stopAudio() {




            isPlaying = false;
            play_image_view.setImageDrawable(mContext.getResources().getDrawable(R.drawable.player_play_btn));
            if (mediaPlayer != null) {
                blob.cancelAnimation();
                mediaPlayer.stop();

                seekbarHandler.removeCallbacks(updateseekbar);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    if(notificationManager!=null)
                    {
                        notificationManager.cancelAll();
                    }
                }

            }
        }
        /**
         * Creates a runnable that copies the playback position in milliseconds to the seek bar and
         * re-posts itself every 500 ms until its callbacks are removed.
         */
        private void updateRunnable() {
            updateseekbar = new Runnable() {
                @Override
                public void run() {
                    player_seekbar.setProgress(mediaPlayer.getCurrentPosition());


                    seekbarHandler.postDelayed(this, 500);
                }
            };
        }

        /**
         * Releases any previous player before making a new one, so a row holds at most one. Media
         * attributes are used on Lollipop and later, and the legacy stream type before that.
         * prepareAsync keeps loading off the main thread. onPrepared then shows the button, starts
         * playback, sets the seek bar max to the duration and starts the ticker. A bad data source
         * is only logged.
         */
        private void playAudio(String s) {
            this.music_s=s;
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mediaPlayer = new MediaPlayer();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setLegacyStreamType(AudioManager.STREAM_MUSIC)
                        .build());
            } else {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }


            try {

                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        play_image_view.setVisibility(View.VISIBLE);
                        mp.start();

                        Log.d("Music", "Line 1214");

                        int i = mp.getAudioSessionId();

                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {

                                // At the end of the track, the state and icon go back to play. The
                                // seek bar ticker is not removed here.
                                isPlaying = false;
                                blob.cancelAnimation();

                                play_image_view.setImageDrawable(mContext.getResources().getDrawable(R.drawable.player_play_btn));

                            }
                        });
                        play_image_view.setImageDrawable(mContext.getResources().getDrawable(R.drawable.player_pause_btn));
                        player_seekbar.setMax(mp.getDuration());
                        seekbarHandler = new Handler();
                        updateRunnable();
                        seekbarHandler.postDelayed(updateseekbar, 0);
                    }
                });
                mediaPlayer.setDataSource(s);

                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("Music", e.getMessage());
            }
        }

        /**
         * Prepares a shareable copy of the first image. This happens only when the list is not
         * empty and the first media type is "1". Otherwise a "Cannot share image" toast shows.
         * Example: types ["2"] give the toast.
         */
        private void setContent_Uri(ArrayList<String> gs, ArrayList<String> s) {



            if (gs != null) {

                if (!gs.isEmpty() && s.get(0).equals("1")) {

                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View v1 = inflater.inflate(R.layout.sharelayout, null);
                    ImageView image = v1.findViewById(R.id.image);

                    if (gs != null && gs.size() > 0 && FacebookSdk.getApplicationContext() != null) {
                        Glide.with(mContext)
                                .asBitmap()
                                .load(gs.get(0))
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        image.setImageBitmap(resource);
                                        // The share layout is rendered off-screen into a bitmap
                                        // and written as PNG to cache/images/image.png. Each call
                                        // overwrites that one file, and contentUri points at it
                                        // through the app's FileProvider authority.
                                        Bitmap bitmap = createBitmapFromView(v1);
                                        try {
                                            File cachePath = new File(mContext.getCacheDir(),
                                                    "images");
                                            cachePath.mkdirs(); // don't forget to make the directory
                                            FileOutputStream stream = new FileOutputStream(
                                                    cachePath + "/image.png"); // overwrites this
                                            // image every time
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                            stream.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        File cachePath = new File(mContext.getCacheDir(),
                                                "images");
                                        File newFile = new File(cachePath, "image.png");

                                        contentUri = FileProvider.getUriForFile(FacebookSdk.getApplicationContext(),
                                                "com.solsarix.app.provider", newFile);
                                    }

                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {

                                    }
                                });
                    }
                } else {
                    Toast.makeText(FacebookSdk.getApplicationContext(), "Cannot share image", Toast.LENGTH_LONG).show();
                }

            }
        }
        /**
         * Makes each hashtag clickable, spanning from '#' through the next space. Example: "hi
         * #cats now" gives the span "#cats ", and the tap opens HashTagActivity with the name
         * "cats ". The search then continues after that space.
         */
        private SpannableStringBuilder addClickablePart(String str) {

            int idx1 = str.indexOf("#");

            int idx2 = idx1 + 1;


            SpannableStringBuilder ssb = new SpannableStringBuilder(str);

            idx1 = str.indexOf("#");
            idx2 = idx1 + 1;

            while (idx1 != -1) {
                idx2 = str.indexOf(" ", idx1) + 1;


                final String clickString = str.substring(idx1, idx2);
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Toast.makeText(FacebookSdk.getApplicationContext(), clickString, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(mContext, HashTagActivity.class);
                        intent.putExtra("name", clickString.substring(1));
                        mContext.startActivity(intent);
                    }
                }, idx1, idx2, 0);


                idx1 = str.indexOf("#", idx2);
            }

            return ssb;
        }

        public void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final boolean viewMore)
        {
            if (tv.getTag() == null)
            {
                tv.setTag(tv.getText());
            }
            ViewTreeObserver vto = tv.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout()
                {

                    final ViewTreeObserver obs=tv.getViewTreeObserver();

                    {
                        obs.removeGlobalOnLayoutListener(this);
                        if (tv.getLineCount() == 1)
                        {
                            int lineEndIndex = tv.getLayout().getLineEnd(0);
                            String text = tv.getText().toString();
                            tv.setText(text);
                            tv.setMovementMethod(LinkMovementMethod.getInstance());
                            tv.setText(
                                    addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText,
                                            viewMore), TextView.BufferType.SPANNABLE);
                        }
                        else if (maxLine == 0)
                        {
                            // maxLine 0 keeps only the first line, shortened to leave room for the
                            // label.
                            int lineEndIndex = tv.getLayout().getLineEnd(0);
                            String text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                            tv.setText(text);
                            tv.setMovementMethod(LinkMovementMethod.getInstance());
                            tv.setText(
                                    addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText,
                                            viewMore), TextView.BufferType.SPANNABLE);
                        }
                        else if (maxLine > 0 && tv.getLineCount() >= maxLine)
                        {
                            int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                            String text = tv.getText().subSequence(0, Math.max(0, lineEndIndex - expandText.length() + 1)) + " " + expandText;
                            tv.setText(text);
                            tv.setMovementMethod(LinkMovementMethod.getInstance());
                            tv.setText(
                                    addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText,
                                            viewMore), TextView.BufferType.SPANNABLE);
                        }
                        else
                        {
                            int lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                            String text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;
                            tv.setText(text);
                            tv.setMovementMethod(LinkMovementMethod.getInstance());
                            tv.setText(
                                    addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, lineEndIndex, expandText,
                                            viewMore), TextView.BufferType.SPANNABLE);
                        }
                    }
                }
            });
        }

        /**
         * Makes the expand or collapse label tappable when the text contains it and spans more
         * than one line. "See more" restores the tagged full text and re-runs with -1 and "See
         * Less". "See less" re-runs with 2 and ".. See More". It then scans for hashtags: '#'
         * opens a tag and a space closes it, so "a #x #y" gives "#x" over [2,4) and "#y" over
         * [5,7). The last tag runs to the end of the text.
         */
        private SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final TextView tv, final int maxLine, final String spanableText, final boolean viewMore)
        {
            String str = strSpanned.toString();
            SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

            if (str.contains(spanableText) && tv.getLineCount() > 1)
            {
                ssb.setSpan(new MySpannable(false)
                {
                    @Override
                    public void onClick(View widget) {
                        if (viewMore) {
                            tv.setLayoutParams(tv.getLayoutParams());
                            tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                            tv.invalidate();
                            makeTextViewResizable(tv, -1, "See Less", false);

                        } else {
                            tv.setLayoutParams(tv.getLayoutParams());
                            tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                            tv.invalidate();
                            makeTextViewResizable(tv, 2, ".. See More", true);

                        }
                    }
                }, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length(), 0);

            }

            final List<String> tag_list = new ArrayList<>();
            List<Integer> positions_start = new ArrayList<>();
            List<Integer> positions_end = new ArrayList<>();

            int idx1 = -1;

            for (int i = 0; i < str.length(); i++) {

                if (str.charAt(i) == ' ' && idx1 != -1) {
                    positions_start.add(idx1);
                    positions_end.add(i);
                    tag_list.add(str.substring(idx1, i));
                    idx1 = -1;
                }
                if (str.charAt(i) == '#') {
                    idx1 = i;
                }
            }
            // A hashtag with no space after it runs to the end of the text.
            if (idx1 != -1) {
                positions_start.add(idx1);
                positions_end.add(str.length());
                tag_list.add(str.substring(idx1));
            }


            List<ClickableSpan> spans = new ArrayList<>();
            for (int i = 0; i < tag_list.size(); i += 1) {

                final  int finalI = i;
                spans.add(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        String tag = tag_list.get(finalI);
                        Intent intent = new Intent(mContext, HashTagActivity.class);
                        intent.putExtra("name", tag.substring(1));
                        mContext.startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Tags are drawn white without underline, and a tap opens HashTagActivity
                        // with the tag minus its '#'.
                        super.updateDrawState(ds);
                        ds.setColor(Color.WHITE);
                        ds.setUnderlineText(false);
                    }
                });
            }

            for (int i = 0; i < tag_list.size(); i += 1) {
                ssb.setSpan(spans.get(i),  positions_start.get(i), positions_end.get(i), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }




        return ssb;

    }


        /**
         * Measures the view with UNSPECIFIED specs so it takes its natural size, lays it out at
         * the origin, and draws it into an ARGB_8888 bitmap of that size. The measured width and
         * height must be above zero, because Bitmap.createBitmap rejects zero sizes.
         */
        public Bitmap createBitmapFromView(View view)
    {
        view.setLayoutParams(
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec,heightSpec);

        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap   bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(c);
        return bitmap;


    }

        /**
         * Changes the label at once. It then deletes both sides of the relation: the owner from
         * the viewer's followed list, and the viewer from the owner's followed_by list. The owner
         * comes from the adapter list at the row's stored position. following turns false only
         * when the second delete completes.
         */
        private void unfollowUser() {

            FirebaseFirestore instance = FirebaseFirestore.getInstance();

            follow_text.setText("Follow");
            String followedUserID = Post_Adapter.this.documentSnapshot.get(position).getString("ownerid");

            instance.collection("followers").document(Post_Adapter.this.userId).collection("followed")
                    .document(followedUserID).delete();


            instance.collection("followers").document(followedUserID).collection("followed_by")
                    .document(Post_Adapter.this.userId).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {

                    following=false;

                }
            });

        }

        /**
         * Writes the mirror records: {name, id} of the owner under the viewer's followed list, and
         * {name, id} of the viewer under the owner's followed_by list. following turns true once
         * the second write completes.
         */
        private void followUser() {

            FirebaseFirestore instance = FirebaseFirestore.getInstance();

            String followedUserID = Post_Adapter.this.documentSnapshot.get(position).getString("ownerid");
            String followedUserName = Post_Adapter.this.documentSnapshot.get(position).getString("ownername");


            HashMap<String,Object> user = new HashMap<>();
            user.put("name", followedUserName);
            user.put("id", followedUserID);

            follow_text.setText("Following");


            instance.collection("followers").document(Post_Adapter.this.userId).collection("followed")
                    .document(followedUserID).set(user);


            HashMap<String,Object> follower = new HashMap<>();
            follower.put("name", Post_Adapter.this.username);
            follower.put("id", Post_Adapter.this.userId);


            instance.collection("followers").document(followedUserID).collection("followed_by")
                    .document(Post_Adapter.this.userId).set(follower).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {

                    following=true;

                }
            });


        }

        /**
         * Downloads through DownloadTask instead of DownloadManager. The target is
         * Pods_Videos/MP4_<current millis>.mp4, so each call gets a new name. With share, the old
         * Pictures/PodShot.mp4 is deleted first.
         */
        private void downloadOther(boolean share) {
            if (share) {
                String root = Environment.getExternalStorageDirectory().toString();
                File myDir = new File(root + File.separator + "Pictures");
                File file = new File(myDir, "PodShot" + ".mp4");
                if (file.exists())
                    file.delete();
            }

            String directory_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pods_Videos";

            File file = new File(directory_path);

            if (!file.exists()) {

                if (file.mkdirs()) {
                    Log.d("Tag", "Directory  Created");
                }
            }

            String path = file.getAbsolutePath() + File.separator + "MP4_" + System.currentTimeMillis() + ".mp4";


            File file1 = new File(path);
            new DownloadTask(mContext, file1.getAbsolutePath()).execute(file_url);


        }


        /**
         * Shows a small download dialog sized to its content. Tapping "Original" starts
         * download(false) and closes the dialog, and the cancel button just closes it.
         */
        private void showOptionDialog() {

            View view = View.inflate(mContext, R.layout.details_dialog_second, null);
            alertDialog = new AlertDialog.Builder(mContext).setView(view);
            AlertDialog alertDialogs = alertDialog.create();

            FloatingActionButton btn_cancel = view.findViewById(R.id.btn_cancel);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialogs.dismiss();
                }
            });

            TextView textView = view.findViewById(R.id.textView39);
            TextView duration = view.findViewById(R.id.tv_details);
            textView.setText("Download");
            duration.setText("Original");

            duration.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    download(false);
                    alertDialogs.dismiss();
                }
            });

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(alertDialogs.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            alertDialogs.getWindow().setAttributes(lp);
            alertDialogs.show();


        }


        /**
         * Gives the challenge strip a new Challenge_Adapter backed by the shared templateModels
         * list, with whatever entries that list holds at this moment.
         */
        public void setChallengeData() {

            Log.d("TAG","size"+templateModels.size());

            Challenge_Adapter adapter = new Challenge_Adapter(mContext,templateModels);

            challenge_recyler.setAdapter(adapter);

        }


        /* Volume Control */
        private void toggleVolume() {



        }

        private void setVolumeControl(ExoPlayerRecyclerView.VolumeState state) {

        }



    }

    long seek_value = 0;

    private Handler mainHandler = new Handler();

    /**
     * Together these drive the redirect in onBindViewHolder. is_share -1 means normal binding. 1
     * means the next bind shows position_res and then resets is_share.
     */
    int position_res=0;
    int is_share=-1;


    private void getChallengeList() {



    }

    /**
     * Receives a URL string, either the first URL from a row's link icon or the URL of a tapped
     * UrlAdapter row.
     */
    public interface OnUrlClick{


        void onUrlClick(String url);

    }




}
