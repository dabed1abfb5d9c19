/*
 * Shows one post, with its link previews, images and files, above a live list of its comments,
 * newest first, under a collapsing app bar; the user can comment, edit a comment, or edit and
 * delete the post. bindActivity reads the post's identifiers from the launching intent, which can
 * use several layouts of extras. It then chooses the Firestore source from type: a Kanbanboard tab
 * item for "10", a board item for "20" to "23", and a topic_database document otherwise;
 * deletepost routes deletes the same way. As the reply box changes, its URLs are extracted and a
 * background FetchWebsiteData task collects page titles and og:image URLs into shared lists, which
 * the send button copies into the CommentModel and then clears. Comments come from snapshot
 * listeners: bindActivity may register one that onDestroy removes, and onResume adds another that
 * onPause removes.
 */
package com.solsarix.app.Activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Adapters.CommentDataAdapter;
import com.solsarix.app.Adapters.FileDisplayAdapter;
import com.solsarix.app.Adapters.ImageSliderAdapter;
import com.solsarix.app.Dialogs.CommentDialog;
import com.solsarix.app.Dialogs.FilesDialog;
import com.solsarix.app.Dialogs.ImageSliderDialog;
import com.solsarix.app.Dialogs.MoreTextDialog;
import com.solsarix.app.MainActivity;
import com.solsarix.app.Models.CommentModel;
import com.solsarix.app.Models.GroupModel;
import com.solsarix.app.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Implements AppBarLayout.OnOffsetChangedListener so collapse progress drives the title fades.
 * Implements CommentDataAdapter.notifyCommented so the comment list can hand a comment back
 * through editedComment for editing in the reply box.
 */
public class CollapsingActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener, CommentDataAdapter.notifyCommented {

    /**
     * Length in milliseconds of every title and header fade started from the offset handlers.
     */
    private static final int ALPHA_ANIMATIONS_DURATION = 200;
    /**
     * Fraction of the app bar's scroll range at which the expanded title container fades out. With
     * a 400 px range, that is 120 px of collapse.
     */
    private static final float PERCENTAGE_TO_HIDE_TITLE_DETAILS = 0.3f;
    /**
     * Fraction of collapse at which the toolbar title fades in. Between 0.3 and 0.6 neither the
     * title container nor the toolbar title is shown.
     */
    private static final float PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR = 0.6f;
    private AppBarLayout mAppBarLayout;
    private Toolbar mToolbar;
    RecyclerView uploadedimagerecycler;
    private LinearLayout mTitleContainer;
    private RecyclerView recyclerView;
    private TextView mTitle;
    /**
     * Records the last fade applied to mTitle, so a fade starts only when the percentage crosses
     * the threshold and not again on every offset callback.
     */
    private boolean mIsTheTitleVisible = false;
    /**
     * Same role as mIsTheTitleVisible, but for mTitleContainer. It starts true because the header
     * is expanded when the screen opens.
     */
    private boolean mIsTheTitleContainerVisible = true;
    private EditText replyText;
    private ImageView replySendButton;
    private TextView userNameText;
    private TextView postText;
    private TextView postDate;
    /**
     * Firestore handle used for all reads, listeners, writes and deletes in this activity.
     */
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Snapshot listener shared by each bindActivity path that registers the comment query, so all
     * of those paths render comments the same way.
     */
    private EventListener<QuerySnapshot> eventListener;
    /**
     * Id of the shown post. It is the key for the comment query, for the post document fetch and
     * delete, and it is stored on each new comment.
     */
    public String postId;
    /**
     * Id of the post's author. The user-document callbacks overwrite it with the id of the fetched
     * document.
     */
    public String postersid;
    /**
     * Messaging token read from the author's user document. In this class it is only logged.
     */
    public String fcm = "";
    /**
     * Set by editedComment and cleared by the next send. It decides whether sending overwrites the
     * comment in commentId or adds a new one.
     */
    public Boolean edit = false;
    /**
     * Id of the comment being edited. It is also passed to CommentDialog when the reply box is
     * tapped.
     */
    public String commentId = "";
    public String posters_name = "", privacy, userId = "";
    private ImageView editpost, sharepost;
    /**
     * Separate from commentId. Only a non-empty value here makes eventListener scroll the list to
     * the top.
     */
    private String commentid = "";
    private TextView more2;
    String groupid;
    private FloatingActionButton share;
    public String timestamp = "";
    CardView card;
    private TextView textLimit;
    private boolean showTextLimit = false;
    String posters_phone = "";
    List<DocumentSnapshot> list;
    public String name = "";
    public String boardid, tabid;
    public GroupModel groupinfo;
    public String postedtime;
    public Long commenttime;
    private ImageView linkimage;
    /**
     * The "0" default holds only on the identify path. The other path overwrites type from the
     * intent, where it may be null.
     */
    public String topic, type = "0";
    String time = "";
    /**
     * Link-preview image URLs stored on the post. Only the first one is displayed.
     */
    List<String> metaImageUrls = new ArrayList();
    /**
     * Link-preview titles stored on the post. Only the first one is shown, in websiteTitle.
     */
    List<String> websiteTitles = new ArrayList();
    private TextView header;

    SharedPreferences prefs;

    private RelativeLayout expired;
    ImageView expiredimage;


    /**
     * Preview image URLs for the comment being typed. FetchWebsiteData adds to it on a background
     * thread and the UI thread copies and clears it, so those steps synchronize on the list object
     * itself.
     */
    List<String> imageurlsComment = new ArrayList<>();
    /**
     * URLs found in the reply box. The text watcher replaces this list with a new one on each
     * change, and FetchWebsiteData iterates over it.
     */
    List<String> urlsComment = new ArrayList<>();
    /**
     * Page titles for the comment being typed. It uses the same locking as imageurlsComment.
     */
    List<String> websiteTitlesComment = new ArrayList<>();
    private TextView websiteTitle, option1, option2, option3, option4, percent1, percent2, percent3, percent4;
    /**
     * User-agent header sent with each Jsoup page request in FetchWebsiteData.
     */
    String UserAgent = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.106 Safari/537.36";
    private ImageView selected1, selected2, selected3, selected4;
    FrameLayout frameLayout;
    RelativeLayout pollcard, pollrl1, pollrl2, pollrl3, pollrl4, rl1;
    /**
     * Registration of the comment listener made in bindActivity. onDestroy removes it.
     */
    ListenerRegistration listenerRegistration;
    /**
     * Registration made in getCommentData on each onResume. onPause removes it and resets it to
     * null, so a later resume starts a fresh one.
     */
    private ListenerRegistration commentDataRegistration;
    /**
     * Replaced with a new adapter over the full snapshot each time either comment listener fires.
     */
    private CommentDataAdapter commentDataAdapter;

    List<DocumentSnapshot> possibletaggedusers = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before bindActivity looks up its views.
        super.onCreate(savedInstanceState);

        // Turns on crash report collection at runtime whenever this screen opens.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        setContentView(R.layout.activity_collapsing);
        bindActivity();
        // A zero-length fade to INVISIBLE hides the toolbar title at once. fillAfter keeps it at
        // alpha 0 until the app bar collapses past 0.6.
        startAlphaAnimation(mTitle, 0, View.INVISIBLE);


    }

    /**
     * Order matters here: views are bound first, then the intent extras are read, then listeners
     * are attached. After that the post document for the chosen type is fetched asynchronously,
     * and finally the post body is formatted from topic. Firestore callbacks run later and change
     * visibility on top of that formatted state.
     */
    private void bindActivity() {
        expired = (RelativeLayout) findViewById(R.id.expired);
        mToolbar = (Toolbar) findViewById(R.id.main_toolbar);
        mTitle = (TextView) findViewById(R.id.main_textview_title);
        mTitleContainer = (LinearLayout) findViewById(R.id.main_linearlayout_title);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.main_appbar);
        userNameText = (TextView) findViewById(R.id.user_name_text);
        postText = (TextView) findViewById(R.id.user_post_text);
        postDate = (TextView) findViewById(R.id.post_date);
        replyText = (EditText) findViewById(R.id.reply_text);
        more2 = findViewById(R.id.more2);
        expiredimage = findViewById(R.id.expiredimage);
        textLimit = findViewById(R.id.text_limit);
        replySendButton = findViewById(R.id.reply_send_button);
        recyclerView = findViewById(R.id.reply_recycler);
        frameLayout = findViewById(R.id.commentbox);
        editpost = findViewById(R.id.edit);
        sharepost = findViewById(R.id.sharepost);
        linkimage = findViewById(R.id.linkimage);
        header = findViewById(R.id.header);
        websiteTitle = findViewById(R.id.websiteTitle);
        card = findViewById(R.id.card);
        option1 = findViewById(R.id.option1);
        option2 = findViewById(R.id.option2);
        option3 = findViewById(R.id.option3);
        option4 = findViewById(R.id.option4);
        pollrl3 = findViewById(R.id.pollrl3);
        pollrl4 = findViewById(R.id.pollrl4);
        pollrl1 = findViewById(R.id.pollrl1);
        pollrl2 = findViewById(R.id.pollrl2);
        selected3 = findViewById(R.id.selected3);
        selected1 = findViewById(R.id.selected1);
        selected2 = findViewById(R.id.selected2);
        selected4 = findViewById(R.id.selected4);
        percent4 = findViewById(R.id.percent4);
        percent3 = findViewById(R.id.percent3);
        percent2 = findViewById(R.id.percent2);
        percent1 = findViewById(R.id.percent1);
        rl1 = findViewById(R.id.rl1);
        uploadedimagerecycler = findViewById(R.id.uploadedimagerecycler);
        pollcard = findViewById(R.id.pollcard);


        // The "login" preferences hold the signed-in user's "userid" and "fullname", which are
        // read for ownership checks and new comments.
        prefs = getSharedPreferences("login", MODE_PRIVATE);

        // The hasExtra check comes first, so equals is only called when "identify" exists. This
        // "postadded" layout uses the keys "postid", "topic", "postedtime" and "timeInMills", not
        // the keys of the other layout.
        if (getIntent().hasExtra("identify") && getIntent().getStringExtra("identify").equals("postadded")) {
            postedtime = getIntent().getStringExtra("postedtime");
            topic = getIntent().getExtras().getString("topic");
            time = getIntent().getExtras().getString("postedtime");
            postId = getIntent().getExtras().getString("postid");
            postersid = getIntent().getStringExtra("postersid");
            name = getIntent().getStringExtra("name");
            timestamp = getIntent().getExtras().getString("timeInMills");
            userNameText.setText(name);
            tabid = getIntent().getStringExtra("tabid");
            boardid = getIntent().getStringExtra("boardid");

        } else {
            // In the default layout the keys are "postId", "post" and "time", and type, privacy,
            // groupid and groupinfo also come from the intent.
            topic = getIntent().getStringExtra("post");
            time = getIntent().getStringExtra("time");
            postId = getIntent().getStringExtra("postId");
            name = getIntent().getStringExtra("name");
            privacy = getIntent().getStringExtra("privacy");
            type = getIntent().getStringExtra("type");
            tabid = getIntent().getStringExtra("tabid");
            boardid = getIntent().getStringExtra("boardid");
            groupid = getIntent().getStringExtra("groupid");
            getIntent().getStringExtra("groupid");
            groupinfo = (GroupModel) getIntent().getSerializableExtra("groupinfo");
        }

        // A group id in the intent takes priority over any serialized groupinfo. First a
        // placeholder holding only the id is set, so groupinfo is not null while the fetch runs. A
        // progress dialog, which an outside touch cannot dismiss, stays up until the fetch
        // completes.
        if (getIntent().hasExtra("groupid")) {
            final ProgressDialog progressDialog = new ProgressDialog(CollapsingActivity.this);
            progressDialog.setTitle("Fetching Data");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            String groupId = getIntent().getStringExtra("groupid");
            GroupModel groupModel = new GroupModel();
            groupModel.setGroupId(groupId);
            groupinfo = groupModel;
            FirebaseFirestore.getInstance().collection("groups_data").document(groupId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    // Replaces the placeholder with a model built from the fetched group document.
                    groupinfo = new GroupModel(task.getResult());
                    progressDialog.dismiss();
                }
            });
        }

        // This is the same "login" file as prefs.
        SharedPreferences sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
        // Comments are laid out as a vertical list.
        recyclerView.setLayoutManager(new LinearLayoutManager(CollapsingActivity.this));
        // topic fills both the collapsed toolbar title and the body. The body text is replaced
        // later by the link-formatted version.
        mTitle.setText(topic);
        postText.setText(topic);
        postDate.setText(time);
        postDate.setText(time);


        // The watcher keeps the URL list and the background preview fetch in step with the reply
        // box contents.
        replyText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The full URL list is rebuilt from the whole current text on every change, not
                // only from the edited part.
                urlsComment = extractUrls(charSequence.toString());
                for (int i12 = 0; i12 < urlsComment.size(); i12++) {

                    int length = urlsComment.get(i12).toCharArray().length;
                }
                // Clears previews from earlier text before the fetch below gathers them again for
                // the current URLs. When the box is emptied, the lists are not cleared here.
                if (charSequence.length() > 0) {
                    clearCommentPreviews();
                }
                // Each change that still contains a URL starts a new task. For example, typing
                // five characters after a URL queues five fetches on AsyncTask's default serial
                // executor. Their results are deduplicated by the contains checks in
                // FetchWebsiteData.
                if (urlsComment.size() > 0) {
                    new FetchWebsiteData().execute();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Marks web URLs in the reply box as URLSpans so they appear as links while
                // typing.
                Linkify.addLinks(editable, Linkify.WEB_URLS);
            }
        });


        mAppBarLayout.addOnOffsetChangedListener(this);

        // Each snapshot holds every comment on the post, so the adapter is rebuilt from the whole
        // list rather than updated in place.
        eventListener = new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot querySnapshot, @Nullable FirebaseFirestoreException e) {
                try {

                    // When Firestore reports an error the snapshot is null. The resulting
                    // NullPointerException is caught below and only logged.
                    List<DocumentSnapshot> list = querySnapshot.getDocuments();
                    Log.i("", "onEvent: " + list.size());
                    // The query is ordered by timeInMills descending, so position 0 is the newest
                    // comment.
                    if (commentid.equals("")) {
                    } else {
                        recyclerView.scrollToPosition(0);
                    }

                    // The post topic goes to the adapter along with the comments.
                    commentDataAdapter = new CommentDataAdapter(list, topic, CollapsingActivity.this);
                    recyclerView.setAdapter(commentDataAdapter);


                } catch (NullPointerException e1) {
                    e1.printStackTrace();
                }
            }
        };

        // A "location" extra marks an entry from a notification or from a shared link, and each
        // uses its own set of keys.
        if (getIntent().hasExtra("location")) {
            if (getIntent().getStringExtra("location").equals("notification")) {
                // Notification extras use "userId" for the author and "post"/"time" for the text
                // and posting time.
                postId = getIntent().getStringExtra("postId");
                postersid = getIntent().getStringExtra("userId");
                topic = getIntent().getStringExtra("post");
                postText.setText(topic);
                postedtime = getIntent().getStringExtra("time");
                postDate.setText(postedtime);
                // Listens for this post's comments, newest first by timeInMills.
                listenerRegistration = db.collection("comment_database").whereEqualTo("postId", postId).orderBy("timeInMills", Query.Direction.DESCENDING).addSnapshotListener(eventListener);
                // Loads the author's user document to get the display name, phone and token. The
                // name replaces whatever name was shown before.
                db.collection("users").document(postersid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        Log.i("----->", "onComplete: " + task.getResult());
                        fcm = task.getResult().getString("fcm");
                        posters_name = task.getResult().getString("name");
                        posters_phone = task.getResult().getString("phone_no");
                        Log.i("------>", "onCreate: " + fcm + "      " + posters_name + (posters_phone));
                        postersid = task.getResult().getId();
                        userNameText.setText(posters_name);
                    }
                });
                Log.i("------>", "onCreate: " + postId + "      " + postersid + "     ");

            } else if (getIntent().getStringExtra("from").equals("share")) {
                postId = getIntent().getStringExtra("postId");
                db.collection("topic_database").document(postId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // A null or missing post document switches the screen to the expired view
                        // instead.
                        if (task.getResult() != null && task.getResult().exists()) {
                            Log.i("--->", "onComplete: here");
                            String userName = task.getResult().getString("userName");
                            userNameText.setText(userName);
                            // The post's "userId" field names the author whose user document is
                            // fetched next.
                            postersid = task.getResult().getString("userId");
                            topic = task.getResult().getString("title");
                            postText.setText(topic);
                            postedtime = task.getResult().getString("time");
                            postDate.setText(postedtime);
                            // A nested fetch runs once the author id is known from the post
                            // document.
                            db.collection("users").document(postersid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                    Log.i("----->", "onComplete: " + task.getResult());
                                    fcm = task.getResult().getString("fcm");
                                    posters_name = task.getResult().getString("name");
                                    posters_phone = task.getResult().getString("phone_no");
                                    Log.i("------>", "onCreate: " + fcm + "      " + posters_name + (posters_phone));
                                    postersid = task.getResult().getId();
                                    userNameText.setText(posters_name);
                                }
                            });
                        } else {
                            // The expired view hides the app bar, toolbar, comment list and
                            // comment box, and shows only the expired image.
                            Log.i("--->", "onComplete: here1");
                            expired.setVisibility(View.VISIBLE);
                            mAppBarLayout.setVisibility(View.GONE);
                            mToolbar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            frameLayout.setVisibility(View.GONE);
                            Glide.with(getApplicationContext())
                                    .load(R.mipmap.expired)
                                    .into(expiredimage);
                        }
                    }
                });
                // The comment listener is registered right away, without waiting for the post
                // document or checking whether it exists.
                listenerRegistration = db.collection("comment_database").whereEqualTo("postId", postId).orderBy("timeInMills", Query.Direction.DESCENDING).addSnapshotListener(eventListener);

            }
        } else {

            // Reads the same keys as the "postadded" layout. It also copies the author into
            // userId, because the user lookup below reads userId.
            if (getIntent().hasExtra("identify") && getIntent().getStringExtra("from").equals("identify")) {
                postedtime = getIntent().getStringExtra("postedtime");
                topic = getIntent().getExtras().getString("topic");
                timestamp = getIntent().getExtras().getString("timeInMills");
                postId = getIntent().getExtras().getString("postid");
                postersid = getIntent().getStringExtra("postersid");
                userId = postersid;
                name = getIntent().getStringExtra("name");
                tabid = getIntent().getStringExtra("tabid");
                boardid = getIntent().getStringExtra("boardid");

            } else {
                // Default layout, using the keys "postId", "post", "time", "userId" and
                // "timestamp".
                name = getIntent().getStringExtra("name");
                timestamp = getIntent().getStringExtra("timestamp");
                postId = getIntent().getStringExtra("postId");
                topic = getIntent().getStringExtra("post");
                userId = getIntent().getStringExtra("userId");
                postedtime = getIntent().getStringExtra("time");
                tabid = getIntent().getStringExtra("tabid");
                boardid = getIntent().getStringExtra("boardid");

            }

            userNameText.setText(name);

            postText.setText(topic);
            postDate.setText(postedtime);
            listenerRegistration = db.collection("comment_database").whereEqualTo("postId", postId).orderBy("timeInMills", Query.Direction.DESCENDING).addSnapshotListener(eventListener);

            // Loads the author's user document. Once it arrives, it decides whether the signed-in
            // user owns the post.
            db.collection("users").document(userId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    Log.i("----->", "onComplete: " + task.getResult());
                    fcm = task.getResult().getString("fcm");
                    posters_name = task.getResult().getString("name");
                    posters_phone = task.getResult().getString("phone_no");
                    String url = task.getResult().getString("user_photo");
                    Log.i("------>", "onCreate: " + fcm + "      " + posters_name + (posters_phone));
                    postersid = task.getResult().getId();

                    // Compares with the stored "userid", whose default is empty. A user who is not
                    // signed in never gets the owner controls unless the author id is empty too.
                    if (postersid.equals(prefs.getString("userid", ""))) {
                        // Setting the toolbar as action bar makes onCreateOptionsMenu add the post
                        // menu to it. The edit icon offers the same actions as a popup.
                        setSupportActionBar(mToolbar);
                        getSupportActionBar().setTitle("");
                        editpost.setVisibility(View.VISIBLE);

                    }
                }
            });

            Log.i("------>", "onCreate: " + postId + "      " + userId + "     ");

        }

        // type may be null here, and every comparison below accepts a null type.
        if (type != null && type.equals("10")) {

            // Reads the tab and board ids again from the intent, because the item path below needs
            // both.
            tabid = getIntent().getStringExtra("tabid");
            boardid = getIntent().getStringExtra("boardid");

            // Kanban items live under Kanbanboard/{boardid}/tabs/{tabid}/items/{postId}.
            db.collection("Kanbanboard").document(boardid).collection("tabs").document(tabid).collection("items").document(postId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {

                        // The stored field name is "metaImageURls", with that exact casing. The
                        // first URL is loaded into the link card.
                        if (task.getResult().contains("metaImageURls")) {
                            metaImageUrls = (List<String>) task.getResult().get("metaImageURls");
                            if (metaImageUrls != null && metaImageUrls.size() > 0) {
                                card.setVisibility(View.VISIBLE);
                                linkimage.setVisibility(View.VISIBLE);
                                Glide.with(CollapsingActivity.this).load(metaImageUrls.get(0)).into(linkimage);

                            } else
                                linkimage.setVisibility(View.GONE);

                        }


                        // Shows the first stored page title in the link card, or hides the title
                        // view when the list is null or empty.
                        if (task.getResult().contains("websiteTitles")) {
                            websiteTitles = (List<String>) task.getResult().get("websiteTitles");
                            if (websiteTitles != null && websiteTitles.size() > 0) {
                                card.setVisibility(View.VISIBLE);
                                websiteTitle.setVisibility(View.VISIBLE);
                                websiteTitle.setText(websiteTitles.get(0));

                            } else websiteTitle.setVisibility(View.GONE);

                        }
                        // One image goes into the link card and hides the page title. Two or more
                        // images fill a horizontal slider in rl1 and hide the card.
                        if (task.getResult().contains("uploadedImages")) {

                            List<String> uploaded = (List<String>) task.getResult().get("uploadedImages");

                            if (uploaded != null && uploaded.size() > 0) {

                                if (uploaded.size() == 1) {

                                    card.setVisibility(View.VISIBLE);
                                    linkimage.setVisibility(View.VISIBLE);

                                    Glide.with(CollapsingActivity.this).load(uploaded.get(0)).into(linkimage);

                                    websiteTitle.setVisibility(View.GONE);
                                } else {
                                    rl1.setVisibility(View.VISIBLE);
                                    card.setVisibility(View.GONE);

                                    // On this path the slider gets no media types, and it gets the
                                    // item snapshot and groupinfo.
                                    ImageSliderAdapter adapter = new ImageSliderAdapter((ArrayList<String>) uploaded, null, CollapsingActivity.this, task.getResult(), groupinfo);
                                    uploadedimagerecycler.setLayoutManager(new LinearLayoutManager(CollapsingActivity.this, LinearLayoutManager.HORIZONTAL, false));
                                    uploadedimagerecycler.setAdapter(adapter);
                                }

                            } else rl1.setVisibility(View.GONE);


                        } else rl1.setVisibility(View.GONE);
                        // On this path every file is listed; no "+ N more" cap is applied.
                        if (task.getResult().contains("uploadedFiles")) {

                            List<String> uploadedFiles = (List<String>) task.getResult().get("uploadedFiles");

                            if (uploadedFiles != null && uploadedFiles.size() > 0) {
                                ArrayList<HashMap<String, String>> filedetails = (ArrayList<HashMap<String, String>>) task.getResult().get("filedetails");
                                rl1.setVisibility(View.VISIBLE);
                                card.setVisibility(View.GONE);
                                FileDisplayAdapter adapter = new FileDisplayAdapter((ArrayList<String>) uploadedFiles, CollapsingActivity.this, task.getResult(), filedetails, "collapsing", (ArrayList<String>) uploadedFiles, filedetails);
                                uploadedimagerecycler.setLayoutManager(new LinearLayoutManager(CollapsingActivity.this));
                                uploadedimagerecycler.setAdapter(adapter);

                            } else rl1.setVisibility(View.GONE);


                        } else rl1.setVisibility(View.GONE);
                    }
                }
            });


        } else if ("21".equals(type) || "20".equals(type) || "22".equals(type) || "23".equals(type)) {
            // Items of types 20 to 23 are read from board/{boardid}/items/{postId}.
            db.collection("board").document(boardid).collection("items").document(postId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        if (task.getResult().contains("metaImageURls")) {
                            metaImageUrls = (List<String>) task.getResult().get("metaImageURls");
                            if (metaImageUrls != null && metaImageUrls.size() > 0) {
                                card.setVisibility(View.VISIBLE);
                                linkimage.setVisibility(View.VISIBLE);
                                Glide.with(CollapsingActivity.this).load(metaImageUrls.get(0)).into(linkimage);

                            } else
                                linkimage.setVisibility(View.GONE);
                        }
                        if (task.getResult().contains("websiteTitles")) {
                            websiteTitles = (List<String>) task.getResult().get("websiteTitles");
                            if (websiteTitles != null && websiteTitles.size() > 0) {
                                card.setVisibility(View.VISIBLE);
                                websiteTitle.setVisibility(View.VISIBLE);
                                websiteTitle.setText(websiteTitles.get(0));

                            }
                        }
                        if (task.getResult().contains("uploadedImages")) {

                            // mediatypes is read with the image list and passed to the slider and
                            // the full-screen dialog along with the URLs.
                            ArrayList<String> mediatypes = (ArrayList<String>) task.getResult().get("mediatypes");
                            List<String> uploaded = (List<String>) task.getResult().get("uploadedImages");

                            if (uploaded != null && uploaded.size() > 0) {

                                if (uploaded.size() == 1) {

                                    card.setVisibility(View.VISIBLE);
                                    linkimage.setVisibility(View.VISIBLE);

                                    // Loads the single uploaded image into the link card.
                                    if (CollapsingActivity.this != null) {
                                        Glide.with(CollapsingActivity.this).load(uploaded.get(0)).into(linkimage);
                                    }

                                    websiteTitle.setVisibility(View.GONE);


                                    // Tapping the single image opens the full-screen slider at
                                    // index 0.
                                    linkimage.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            // Any existing "dialog" fragment is removed in the
                                            // same transaction, so sliders do not stack. The
                                            // transaction is added to the back stack, so Back
                                            // closes the slider.
                                            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                            Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                                            if (prev != null) {
                                                fragmentTransaction.remove(prev);
                                            }

                                            fragmentTransaction.addToBackStack(null);

                                            ImageSliderDialog dialog = new ImageSliderDialog((ArrayList<String>) uploaded, 0, mediatypes);

                                            dialog.show(fragmentTransaction, "dialog");
                                        }
                                    });
                                } else {
                                    rl1.setVisibility(View.VISIBLE);
                                    card.setVisibility(View.GONE);
                                    ImageSliderAdapter adapter = new ImageSliderAdapter((ArrayList<String>) uploaded, mediatypes, CollapsingActivity.this, task.getResult(), groupinfo);
                                    uploadedimagerecycler.setLayoutManager(new LinearLayoutManager(CollapsingActivity.this, LinearLayoutManager.HORIZONTAL, false));
                                    uploadedimagerecycler.setAdapter(adapter);

                                }

                            } else rl1.setVisibility(View.GONE);


                        } else rl1.setVisibility(View.GONE);
                        if (task.getResult().contains("uploadedFiles")) {

                            List<String> uploadedFiles = (List<String>) task.getResult().get("uploadedFiles");

                            if (uploadedFiles != null && uploadedFiles.size() > 0) {

                                // filedetails is cut with the same bounds as uploadedFiles below,
                                // so the two lists are treated as index-aligned. It must hold at
                                // least as many entries as the part of uploadedFiles that is
                                // shown.
                                ArrayList<HashMap<String, String>> filedetails = (ArrayList<HashMap<String, String>>) task.getResult().get("filedetails");
                                List<String> upload;
                                ArrayList<HashMap<String, String>> filede;

                                // More than three files are collapsed to a short list plus a
                                // "more" label.
                                if (uploadedFiles.size() > 3) {


                                    more2.setVisibility(View.VISIBLE);
                                    // On this path two files are shown. For example, 5 files give
                                    // 2 rows and "+ 3 more", and 4 files give 2 rows and "+ 2
                                    // more".
                                    more2.setText("+ " + (uploadedFiles.size() - 2) + " more");
                                    // subList returns a view, not an ArrayList, so it is copied
                                    // into a new ArrayList. That keeps the ArrayList cast in the
                                    // adapter call valid.
                                    List<String> firstTwoElements = uploadedFiles.subList(0, 2);
                                    upload = new ArrayList<String>(firstTwoElements);

                                    List<HashMap<String, String>> firstTwoElements1 = filedetails.subList(0, 2);
                                    filede = new ArrayList<HashMap<String, String>>(firstTwoElements1);


                                } else {
                                    upload = uploadedFiles;
                                    filede = filedetails;
                                }

                                rl1.setVisibility(View.VISIBLE);
                                card.setVisibility(View.GONE);


                                // The adapter gets the shown subset and also the full lists of
                                // files and details.
                                FileDisplayAdapter adapter = new FileDisplayAdapter((ArrayList<String>) upload, CollapsingActivity.this, task.getResult(), filede, "collapsing", (ArrayList<String>) uploadedFiles, filedetails);
                                uploadedimagerecycler.setLayoutManager(new LinearLayoutManager(CollapsingActivity.this));
                                uploadedimagerecycler.setAdapter(adapter);

                                // Tapping a file downloads it into the documents folder and then
                                // opens it with an outside viewer.
                                adapter.setOnItemClickListener(new FileDisplayAdapter.OnItemClickListener() {
                                    @Override
                                    public void onFileClickListener(String downloadUrl, HashMap<String, String> files) throws IOException {

                                        // The empty name gives the documents folder itself, which
                                        // is created if missing so the download has a target
                                        // directory.
                                        File file = new File(FoldderGalleryActivity.getFilepathForDoc(CollapsingActivity.this, ""));
                                        if (!file.exists()) {
                                            file.mkdirs();
                                        }

                                        ProgressDialog progress;
                                        progress = new ProgressDialog(CollapsingActivity.this);
                                        progress.setMessage("Loading...");
                                        // The download keeps only the last path part of the stored
                                        // name. openFile strips the name the same way, so it finds
                                        // the same path.
                                        PRDownloader.download(downloadUrl, file.getAbsolutePath(), fileNameOf(files.get("name"))).build().setOnStartOrResumeListener(new OnStartOrResumeListener() {
                                            @Override
                                            public void onStartOrResume() {
                                                // The progress dialog appears only once the download
                                                // actually starts or resumes.
                                                progress.show();
                                            }
                                        }).setOnPauseListener(new OnPauseListener() {
                                            @Override
                                            public void onPause() {

                                            }
                                        }).setOnCancelListener(new com.downloader.OnCancelListener() {
                                            @Override
                                            public void onCancel() {

                                            }
                                        }).setOnProgressListener(new OnProgressListener() {
                                            @Override
                                            public void onProgress(com.downloader.Progress progress) {

                                            }
                                        }).start(new OnDownloadListener() {
                                            @Override
                                            public void onDownloadComplete() {
                                                // Dismisses only a dialog that is still showing, and
                                                // only while the activity is not finishing.
                                                if (progress != null && progress.isShowing() && !isFinishing()) {
                                                    progress.dismiss();
                                                }
                                                // Opens the saved file by its stored name. openFile
                                                // resolves it to the same folder.
                                                openFile(CollapsingActivity.this, files.get("name"));

                                            }

                                            @Override
                                            public void onError(com.downloader.Error error) {
                                                if (progress != null && progress.isShowing() && !isFinishing()) {
                                                    progress.dismiss();

                                                }
                                                Log.i("", "onError: Some error");
                                                // Only server and connection errors show a message.
                                                // Any other error is just logged.
                                                if (error.isServerError()) {
                                                    Toast.makeText(CollapsingActivity.this, "Server Error", Toast.LENGTH_LONG).show();
                                                } else if (error.isConnectionError()) {
                                                    Toast.makeText(CollapsingActivity.this, "Connection Error", Toast.LENGTH_LONG).show();

                                                }

                                            }
                                        });
                                    }
                                });
                                // The "more" label opens a dialog with the full file list and
                                // details, not the shown subset.
                                more2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        FilesDialog dialog = new FilesDialog(CollapsingActivity.this, uploadedFiles, filedetails, task.getResult());
                                        dialog.show();
                                    }
                                });


                            }


                        } else rl1.setVisibility(View.GONE);
                    }


                }
            });

        } else {

            // Any other type, including null, reads the post from topic_database/{postId}.
            db.collection("topic_database").document(postId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {

                        if (task.getResult().contains("metaImageURls")) {
                            metaImageUrls = (List<String>) task.getResult().get("metaImageURls");
                            if (metaImageUrls != null && metaImageUrls.size() > 0) {
                                card.setVisibility(View.VISIBLE);
                                linkimage.setVisibility(View.VISIBLE);
                                Glide.with(CollapsingActivity.this).load(metaImageUrls.get(0)).into(linkimage);

                            } else
                                linkimage.setVisibility(View.GONE);
                        }
                        if (task.getResult().contains("websiteTitles")) {
                            websiteTitles = (List<String>) task.getResult().get("websiteTitles");
                            if (websiteTitles != null && websiteTitles.size() > 0) {
                                card.setVisibility(View.VISIBLE);
                                websiteTitle.setVisibility(View.VISIBLE);
                                websiteTitle.setText(websiteTitles.get(0));

                            }
                        }
                        if (task.getResult().contains("uploadedImages")) {

                            ArrayList<String> mediatypes = (ArrayList<String>) task.getResult().get("mediatypes");
                            List<String> uploaded = (List<String>) task.getResult().get("uploadedImages");

                            if (uploaded != null && uploaded.size() > 0) {

                                if (uploaded.size() == 1) {

                                    card.setVisibility(View.VISIBLE);
                                    linkimage.setVisibility(View.VISIBLE);

                                    Glide.with(CollapsingActivity.this).load(uploaded.get(0)).into(linkimage);

                                    websiteTitle.setVisibility(View.GONE);


                                    linkimage.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                            Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                                            if (prev != null) {
                                                fragmentTransaction.remove(prev);
                                            }

                                            fragmentTransaction.addToBackStack(null);

                                            ImageSliderDialog dialog = new ImageSliderDialog((ArrayList<String>) uploaded, 0, mediatypes);

                                            dialog.show(fragmentTransaction, "dialog");
                                        }
                                    });
                                } else {
                                    rl1.setVisibility(View.VISIBLE);
                                    card.setVisibility(View.GONE);
                                    // Unlike the board path, the slider here gets no document
                                    // snapshot.
                                    ImageSliderAdapter adapter = new ImageSliderAdapter((ArrayList<String>) uploaded, mediatypes, CollapsingActivity.this, null, groupinfo);
                                    uploadedimagerecycler.setLayoutManager(new LinearLayoutManager(CollapsingActivity.this, LinearLayoutManager.HORIZONTAL, false));
                                    uploadedimagerecycler.setAdapter(adapter);
                                }

                            } else rl1.setVisibility(View.GONE);


                        } else rl1.setVisibility(View.GONE);
                        if (task.getResult().contains("uploadedFiles")) {

                            List<String> uploadedFiles = (List<String>) task.getResult().get("uploadedFiles");

                            if (uploadedFiles != null && uploadedFiles.size() > 0) {

                                ArrayList<HashMap<String, String>> filedetails = (ArrayList<HashMap<String, String>>) task.getResult().get("filedetails");
                                List<String> upload;
                                ArrayList<HashMap<String, String>> filede;

                                // On this path three files are shown. For example, 5 files give 3
                                // rows and "+ 2 more", and 4 files give 3 rows and "+ 1 more".
                                if (uploadedFiles.size() > 3) {


                                    more2.setVisibility(View.VISIBLE);
                                    more2.setText("+ " + (uploadedFiles.size() - 3) + " more");
                                    // Copied for the same reason as on the board path: a subList
                                    // view cannot be cast to ArrayList.
                                    List<String> firstThreeElement = uploadedFiles.subList(0, 3);
                                    upload = new ArrayList<String>(firstThreeElement);

                                    List<HashMap<String, String>> firstThreeElement1 = filedetails.subList(0, 3);
                                    filede = new ArrayList<HashMap<String, String>>(firstThreeElement1);


                                } else {
                                    upload = uploadedFiles;
                                    filede = filedetails;
                                }

                                rl1.setVisibility(View.VISIBLE);
                                card.setVisibility(View.GONE);


                                // The adapter gets the shown subset and also the full lists of
                                // files and details.
                                FileDisplayAdapter adapter = new FileDisplayAdapter((ArrayList<String>) upload, CollapsingActivity.this, task.getResult(), filede, "collapsing", (ArrayList<String>) uploadedFiles, filedetails);
                                uploadedimagerecycler.setLayoutManager(new LinearLayoutManager(CollapsingActivity.this));
                                uploadedimagerecycler.setAdapter(adapter);

                                adapter.setOnItemClickListener(new FileDisplayAdapter.OnItemClickListener() {
                                    @Override
                                    public void onFileClickListener(String downloadUrl, HashMap<String, String> files) throws IOException {

                                        // Same download flow as on the board path: ensure the
                                        // folder exists, download under the stripped name, then
                                        // open it.
                                        File file = new File(FoldderGalleryActivity.getFilepathForDoc(CollapsingActivity.this, ""));
                                        if (!file.exists()) {
                                            file.mkdirs();
                                        }

                                        ProgressDialog progress;
                                        progress = new ProgressDialog(CollapsingActivity.this);
                                        progress.setMessage("Loading...");
                                        PRDownloader.download(downloadUrl, file.getAbsolutePath(), fileNameOf(files.get("name"))).build().setOnStartOrResumeListener(new OnStartOrResumeListener() {
                                            @Override
                                            public void onStartOrResume() {
                                                if (CollapsingActivity.this != null) {
                                                    progress.show();
                                                }
                                            }
                                        }).setOnPauseListener(new OnPauseListener() {
                                            @Override
                                            public void onPause() {

                                            }
                                        }).setOnCancelListener(new com.downloader.OnCancelListener() {
                                            @Override
                                            public void onCancel() {

                                            }
                                        }).setOnProgressListener(new OnProgressListener() {
                                            @Override
                                            public void onProgress(com.downloader.Progress progress) {

                                            }
                                        }).start(new OnDownloadListener() {
                                            @Override
                                            public void onDownloadComplete() {
                                                if (CollapsingActivity.this != null) {
                                                    progress.dismiss();
                                                }
                                                // Opens the saved file by its stored name once the
                                                // download completes.
                                                openFile(CollapsingActivity.this, files.get("name"));

                                            }

                                            @Override
                                            public void onError(com.downloader.Error error) {
                                                if (CollapsingActivity.this != null) {
                                                    progress.dismiss();

                                                }
                                                Log.i("", "onError: Some error");
                                                // As above, only server and connection errors reach
                                                // the user.
                                                if (error.isServerError()) {
                                                    Toast.makeText(CollapsingActivity.this, "Server Error", Toast.LENGTH_LONG).show();
                                                } else if (error.isConnectionError()) {
                                                    Toast.makeText(CollapsingActivity.this, "Connection Error", Toast.LENGTH_LONG).show();

                                                }

                                            }
                                        });
                                    }
                                });
                                // Opens the full file list, including the files beyond the first
                                // three.
                                more2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        FilesDialog dialog = new FilesDialog(CollapsingActivity.this, uploadedFiles, filedetails, task.getResult());
                                        dialog.show();
                                    }
                                });


                            }


                        } else rl1.setVisibility(View.GONE);

                    }


                }
            });

        }

        // With no topic, the body keeps the text set earlier and none of the link or length
        // formatting runs.
        if (topic != null) {


            // Linkify runs on a copy only to find where the URLs are. The body is then rebuilt
            // piece by piece into strBuilder with shortened, clickable labels.
            Spannable text = new SpannableString(topic);

            Linkify.addLinks(text, Linkify.WEB_URLS);

            String strTitle = topic;
            URLSpan[] urls = text.getSpans(0, text.length(), URLSpan.class);
            final SpannableStringBuilder strBuilder = new SpannableStringBuilder("");


            if (urls.length > 0) {

                // lastEnd marks where the previous link ended, so the plain text between links is
                // copied exactly once.
                int counter = 0;
                int lastEnd = 0;
                for (final URLSpan urlSpan : urls) {

                    int start = text.getSpanStart(urlSpan);
                    int end = text.getSpanEnd(urlSpan);
                    int flags = text.getSpanFlags(urlSpan);
                    // Appends the plain text between the previous link and this one.
                    strBuilder.append(strTitle.substring(lastEnd, start));

                    Spannable str;
                    // Labels longer than 20 characters are shortened. A 35-character URL shows as
                    // its first 20 characters plus "...", 23 characters in all. The span still
                    // opens the full URL.
                    if (end - start > 20) {
                        str = new SpannableString((strTitle.substring(start, start + 20) + "..."));

                    } else {
                        str = new SpannableString(topic.substring(start, end));

                    }
                    // Each label opens WebViewActivity with the complete URL, not the shortened
                    // text.
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View view) {
                            Intent intent = new Intent(CollapsingActivity.this, WebViewActivity.class);
                            intent.putExtra("url", urlSpan.getURL());
                            startActivity(intent);

                        }

                    };
                    // The click span covers the whole label and reuses the flags of the original
                    // URLSpan.
                    str.setSpan(clickableSpan, 0, str.toString().length(), flags);
                    strBuilder.append(str);
                    counter++;
                    lastEnd = end;
                    // After the last link, the rest of the topic after its end is appended.
                    if (counter == urls.length) {
                        strBuilder.append(strTitle.substring(end));
                    }


                    // The link card listener is replaced on every pass, so with two links in the
                    // post the card opens the second one.
                    card.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(CollapsingActivity.this, WebViewActivity.class);
                            intent.putExtra("url", urlSpan.getURL());
                            startActivity(intent);

                        }
                    });


                }
                // LinkMovementMethod is what passes taps on the TextView to its ClickableSpans.
                // Without it, the labels would not respond.
                postText.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                // With no URL in the topic, the link image is hidden and the topic is used
                // unchanged.
                linkimage.setVisibility(View.GONE);

                strBuilder.append(strTitle);
            }

            // An empty topic hides the body view entirely.
            if (strBuilder.length() > 0) {
                postText.setVisibility(View.VISIBLE);
            } else {
                postText.setVisibility(View.GONE);

            }

            // Long posts are cut to 200 characters with a "Read more" link opening the full text
            if (strBuilder.length() > 200) {

                // A copy is made so that strBuilder keeps the full text for the dialog.
                SpannableStringBuilder postTextBuilder = new SpannableStringBuilder(strBuilder);

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        // The dialog receives the full body as a plain string. toString drops the
                        // link spans.
                        openViewMoreDialog(strBuilder.toString());
                    }
                };


                Spannable btnText = new SpannableString(" Read more");
                // The label is drawn at three quarters of the text size, in gray, and is
                // clickable.
                btnText.setSpan(new RelativeSizeSpan((float) 0.75), 0, btnText.toString().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                btnText.setSpan(clickableSpan, 0, btnText.toString().length(), Spanned.SPAN_INTERMEDIATE);
                btnText.setSpan(new ForegroundColorSpan(Color.GRAY), 0, btnText.toString().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                // SpannableString copies the spans that fall in the first 200 characters, so the
                // shortened links stay clickable.
                SpannableString s = new SpannableString(postTextBuilder.subSequence(0, 200));
                postTextBuilder.clear();
                postTextBuilder.append(s).append(" ");
                postTextBuilder.append(btnText);
                postText.setText(postTextBuilder, TextView.BufferType.SPANNABLE);
                // Needed so that the "Read more" label, and any links, receive taps.
                postText.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                postText.setText(strBuilder, TextView.BufferType.SPANNABLE);
            }

        }


        // The edit icon, shown only to the post's author, opens a popup with the same menu as the
        // options menu.
        editpost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PopupMenu popup = new PopupMenu(CollapsingActivity.this, view);
                popup.getMenuInflater().inflate(R.menu.postmenu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.edit: {
                                editpost();
                                return true;
                            }
                            case R.id.delete: {
                                deletepost();
                                return true;
                            }
                            // Other items are consumed without any action.
                            default:
                                return true;
                        }
                    }
                });

                popup.show();

            }
        });

        // Tapping the reply box moves the current draft and the id of the comment being edited
        // into CommentDialog, then empties the box.
        replyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

                Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    fragmentTransaction.remove(prev);
                }

                fragmentTransaction.addToBackStack(null);

                CommentDialog dialog = new CommentDialog();
                Bundle bundle = new Bundle();
                bundle.putString("comment", replyText.getText().toString());
                bundle.putString("commentid", commentId);

                replyText.setText("");

                dialog.setArguments(bundle);
                dialog.show(fragmentTransaction, "commentdialog");

            }
        });
        // The expired image is loaded on every path, so it is ready if the expired view is shown.
        Glide.with(getApplicationContext())
                .load(R.mipmap.expired)
                .into(expiredimage);

        // Builds a CommentModel from the reply box and the signed-in user. It then either
        // overwrites the edited comment or adds a new one.
        replySendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only an empty string is refused. Text made of spaces alone is accepted.
                if (replyText.getText().toString().isEmpty()) {
                    Toast.makeText(CollapsingActivity.this, "Comment cannot be empty", Toast.LENGTH_SHORT).show();
                } else {

                    CommentModel commentModel = new CommentModel();

                    String commentTitle = replyText.getText().toString();
                    replyText.setText("");
                    commentModel.setComment(commentTitle);
                    // Missing preferences give a name of " " and a user id of "null".
                    commentModel.setUserName(sharedPreferences.getString("fullname", " "));

                    commentModel.setUserId(sharedPreferences.getString("userid", "null"));
                    commentModel.setPostId(postId);
                    Date date = Calendar.getInstance(Locale.US).getTime();
                    Calendar calendar = Calendar.getInstance();
                    // Builds a 12-hour time. Calendar.HOUR gives 0 for noon and midnight, so 0 is
                    // shown as 12. For example, 00:05 gives "12:05 am" and 13:07 gives "1:07 pm".
                    int ampm = calendar.get(Calendar.AM_PM);
                    int hourofdaay = calendar.get(Calendar.HOUR);
                    if (hourofdaay == 0) {
                        hourofdaay = 12;
                    }
                    String time;
                    if (ampm == Calendar.AM) {
                        time = hourofdaay + ":" + String.format("%02d", calendar.get(calendar.MINUTE)) + " am";
                    } else {
                        time = hourofdaay + ":" + String.format("%02d", calendar.get(calendar.MINUTE)) + " pm";
                    }
                    commentModel.setTime(time);
                    // The date has a two-digit day, the month abbreviated in the default locale,
                    // and a four-digit year.
                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
                    String formattedDate = df.format(date);
                    commentModel.setDate(formattedDate);
                    commentModel.setTimeInMills(System.currentTimeMillis());
                    // The preview lists are copied while the background fetch is locked out. The
                    // model gets its own lists, and clearing the shared ones below does not empty
                    // it.
                    synchronized (imageurlsComment) {
                        commentModel.setMetaImageURls(new ArrayList<>(imageurlsComment));
                    }
                    commentModel.setUrls((ArrayList<String>) urlsComment);
                    synchronized (websiteTitlesComment) {
                        commentModel.setWebsiteTitles(new ArrayList<>(websiteTitlesComment));
                    }
                    // Clears the shared previews only after they are copied, so the next comment
                    // starts without them.
                    clearCommentPreviews();
                    // In edit mode, timeInMills keeps the comment's original value, so it stays in
                    // the same place in the newest-first order. The time and date text are rebuilt
                    // from that value. commenttime must already be set by editedComment.
                    if (edit) {
                        commentModel.setTimeInMills(commenttime);
                        calendar.setTimeInMillis(commenttime);
                        // Same 12-hour rule as above, applied to the original time. For example,
                        // an original time of 12:40 gives "12:40 pm".
                        hourofdaay = calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR);
                        commentModel.setTime(hourofdaay + ":" + String.format("%02d", calendar.get(Calendar.MINUTE)) + (calendar.get(Calendar.AM_PM) == Calendar.AM ? " am" : " pm"));
                        commentModel.setDate(df.format(calendar.getTime()));
                        edit = false;
                        // set replaces the whole comment document with the new model. A listener
                        // snapshot then redraws the list.
                        db.collection("comment_database").document(commentId).set(commentModel);
                    } else {
                        // A new comment gets a Firestore-generated id. Both callbacks only log,
                        // and the comment listeners show the new entry.
                        db.collection("comment_database").add(commentModel).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentReference> task) {


                                if (task.isSuccessful()) {
                                    Log.i("ddddddddddd", "onComplete: " + task.getResult().getId() + "  PostID " + sharedPreferences.getString("userid", "") + "  " + postersid + " " + fcm);
                                }


                            }
                        }).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                            @Override
                            public void onSuccess(DocumentReference documentReference) {

                                Log.i("ddddddddddd", "onSuccess: ");
                            }
                        });
                    }

                }

            }
        });

    }

    /**
     * Each list is cleared under its own lock. Those are the locks that FetchWebsiteData holds
     * when it adds entries.
     */
    private void clearCommentPreviews() {
        synchronized (imageurlsComment) {
            imageurlsComment.clear();
        }
        synchronized (websiteTitlesComment) {
            websiteTitlesComment.clear();
        }
    }

    /**
     * Shows the full post text in a dialog; used by the "Read more" span.
     */
    private void openViewMoreDialog(String strBuilder) {

        MoreTextDialog moreTextDialog = new MoreTextDialog(CollapsingActivity.this, strBuilder);
        moreTextDialog.show();
    }

    /**
     * Keeps only the last path part, so "docs/a/report.pdf" becomes "report.pdf". A null name
     * gives null.
     */
    private static String fileNameOf(String name) {
        return name == null ? null : new File(name).getName();
    }

    /**
     * Opens a downloaded document with an outside app picked by MIME type. name must not be null,
     * because the extension is read from it.
     */
    public static void openFile(Context context, String name) {

        name = fileNameOf(name);

        // The file path is rebuilt from the stripped name, matching where the download saved it.
        File file = new File(FoldderGalleryActivity.getFilepathForDoc(context.getApplicationContext(), name));

        // The extension is the text after the last dot: "report.pdf" gives "pdf". With no dot,
        // lastIndexOf gives -1, so the whole name is used.
        String extension = name.substring(name.lastIndexOf(".") + 1);
// Get the file's content type from its extension.
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        // This intent sets data, type and the new-task flag. It is used only on API levels below
        // 24.
        Intent newIntent = new Intent(Intent.ACTION_VIEW);
        String mimeType = myMime.getMimeTypeFromExtension(extension);
        newIntent.setDataAndType(Uri.fromFile(file), mimeType);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uriForFile = FileProvider.getUriForFile(
                    context, "com.solsarix.app.provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW, uriForFile);
            //add the intent flags, used to grant permissions to open the file
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No application to view the file
                Toast.makeText(context, "No compatible app present", Toast.LENGTH_LONG).show();
            }
        } else {
            // Before API 24 the plain file URI with its MIME type is started instead.
            try {
                context.startActivity(newIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "No compatible app present", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Converts the app bar offset into a collapse fraction and hands it to both fade handlers.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        int maxScroll = appBarLayout.getTotalScrollRange();
        // offset is 0 when fully expanded and minus the range when fully collapsed. With a 400 px
        // range and an offset of -180, the result is 0.45. The title container has faded out (0.45
        // ≥ 0.3), while the toolbar title is still hidden (0.45 < 0.6). A range of 0 gives 0/0,
        // which is NaN, so every >= test is false and both handlers take their expanded branch.
        float percentage = (float) Math.abs(offset) / (float) maxScroll;

        handleAlphaOnTitle(percentage);
        handleToolbarTitleVisibility(percentage);


    }

    /**
     * Fades the toolbar title in when the collapse reaches 0.6, and out below that. The state flag
     * keeps each fade to one per crossing.
     */
    private void handleToolbarTitleVisibility(float percentage) {
        if (percentage >= PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR) {

            if (!mIsTheTitleVisible) {
                mToolbar.setVisibility(View.VISIBLE);
                setMargins(recyclerView, 0, 0, 0, 0);
                startAlphaAnimation(mTitle, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsTheTitleVisible = true;
            }

        } else {
            // Below the threshold the toolbar is hidden and the margins are reset on every
            // callback, not only when crossing.
            mToolbar.setVisibility(View.GONE);
            setMargins(recyclerView, 0, 0, 0, 0);
            if (mIsTheTitleVisible) {
                startAlphaAnimation(mTitle, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsTheTitleVisible = false;
            }

        }
    }

    /**
     * Fades the expanded title container out when the collapse reaches 0.3 and back in below that.
     * The toolbar's visibility changes along with it.
     */
    private void handleAlphaOnTitle(float percentage) {
        if (percentage >= PERCENTAGE_TO_HIDE_TITLE_DETAILS) {
            if (mIsTheTitleContainerVisible) {
                mToolbar.setVisibility(View.GONE);
                startAlphaAnimation(mTitleContainer, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsTheTitleContainerVisible = false;
            }

        } else {

            if (!mIsTheTitleContainerVisible) {
                mToolbar.setVisibility(View.VISIBLE);
                startAlphaAnimation(mTitleContainer, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsTheTitleContainerVisible = true;
            }
        }
    }

    /**
     * Animates only alpha. fillAfter keeps the end alpha, but the view's visibility property does
     * not change, so a faded-out view still takes up its layout space.
     */
    public static void startAlphaAnimation(View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    /**
     * Has no effect when the view's layout params do not support margins. requestLayout applies
     * the new values.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * A fresh comment listener is added each time the screen comes to the foreground. onPause
     * removes it.
     */
    @Override
    protected void onResume() {

        super.onResume();
        getCommentData();

    }

    @Override
    protected void onDestroy() {
        // Removes the listener registered in bindActivity. commentDataRegistration is handled
        // separately in onPause.
        if (listenerRegistration != null) {
            listenerRegistration.remove();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stops the onResume listener, so no adapters are rebuilt while the screen is in the
        // background.
        super.onPause();
        if (commentDataRegistration != null) {
            commentDataRegistration.remove();
            commentDataRegistration = null;
        }
    }

    /**
     * Registers the second live comment query: the same postId filter and newest-first order as in
     * bindActivity.
     */
    private void getCommentData() {
        CollectionReference collectionReference = db.collection("comment_database");
        Query query = collectionReference.whereEqualTo("postId", postId);
        if (query == null) {
            return;
        }
        commentDataRegistration = query.orderBy("timeInMills", Query.Direction.DESCENDING).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot querySnapshot, @Nullable FirebaseFirestoreException e) {
                try {

                    list = querySnapshot.getDocuments();
                    Log.e("MY TAG", "list size" + list.size());

                    // Unlike eventListener, this adapter receives an empty topic.
                    commentDataAdapter = new CommentDataAdapter(list, "", CollapsingActivity.this);
                    recyclerView.setAdapter(commentDataAdapter);
                    // When opened for a specific comment, the list jumps to position 0, which
                    // holds the newest comment.
                    if (getIntent().getStringExtra("commentId") != null) {
                        recyclerView.scrollToPosition(0);
                    }


                } catch (NullPointerException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Only takes effect once bindActivity has set the toolbar as the action bar, which it does for
     * the post's author.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.postmenu, menu);
        return true;
    }

    /**
     * Gives the same edit and delete actions as the popup. Any other item goes to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.edit: {
                editpost();
                return true;
            }
            case R.id.delete: {
                deletepost();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Passes the post to TopicFromActivity for editing, with boardid sent as "parentid" and tabid
     * as "pos". This screen finishes, so it is not left behind the editor.
     */
    private void editpost() {
        Intent intent = new Intent(CollapsingActivity.this, TopicFromActivity.class);
        intent.putExtra("Topic", topic);
        intent.putExtra("post_id", postId);
        intent.putExtra("timestamp", timestamp);
        intent.putExtra("type", type);
        intent.putExtra("parentid", boardid);
        intent.putExtra("groupinfo", groupinfo);
        intent.putExtra("pos", tabid);
        startActivity(intent);
        finish();
    }

    /**
     * Asks for confirmation, then deletes from the collection that matches type, using the same
     * routing as the fetch in bindActivity. On success it shows a message and closes; on failure
     * it shows a message and stays.
     */
    private void deletepost() {
        new AlertDialog.Builder(CollapsingActivity.this)
                .setTitle("Delete this post")
                .setMessage("Are you sure you want to delete?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {

                        // Types 20 to 23 are board items.
                        if ("21".equals(type) || "20".equals(type) || "22".equals(type) || "23".equals(type)) {

                            db.collection("board").document(boardid).collection("items").document(postId).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (!task.isSuccessful()) {
                                        Toast.makeText(CollapsingActivity.this, "Post could not be deleted", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    Toast.makeText(CollapsingActivity.this, "Post Deleted Sucessfully",
                                            Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            });
                        } else if ("10".equals(type)) {

                            db.collection("Kanbanboard").document(boardid).collection("tabs").document(tabid).collection("items").document(postId).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (!task.isSuccessful()) {
                                        Toast.makeText(CollapsingActivity.this, "Post could not be deleted", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    Toast.makeText(CollapsingActivity.this, "Post Deleted Sucessfully",
                                            Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            });
                        } else {

                            db.collection("topic_database").document(postId).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (!task.isSuccessful()) {
                                        Toast.makeText(CollapsingActivity.this, "Post could not be deleted", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    Toast.makeText(CollapsingActivity.this, "Post Deleted Sucessfully",
                                            Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            });
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        // Cancelling the dialog leaves the post untouched.
                        dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Called by CommentDataAdapter to start editing a comment. It loads the text into the reply
     * box and saves the id and the original timestamp. The next send then overwrites that comment
     * and keeps its position.
     */
    @Override
    public boolean editedComment(String text, String commentid, long time) {

        replyText.setText(text);
        commentId = commentid;
        edit = true;
        commenttime = time;

        return false;
    }

    /**
     * Returns each match in order of appearance, or an empty list when none is found. A match
     * starts with http, https, ftp, gopher, telnet or file, followed by a colon, then one or more
     * "//" or "\\", and then a run of allowed characters. Matching ignores case, so "HTTP:" is
     * found too.
     */
    public static List<String> extractUrls(String input) {
        List<String> result = new ArrayList<String>();

        String regex = "((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)";

        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(input);
        while (m.find()) {
            result.add(input.substring(m.start(0), m.end(0)));
        }

        return result;
    }

    /**
     * Entries from "feeds" with a board, or from a notification, go to an explicit screen instead
     * of simply returning. super.onBackPressed still runs after either redirect.
     */
    @Override
    public void onBackPressed() {
        // Needs groupinfo when coming from "feeds" with a board, because its group id is passed
        // on.
        if (getIntent().getStringExtra("from") != null && getIntent().getStringExtra("from").equals("feeds") && boardid != null) {
            Intent intent = new Intent(CollapsingActivity.this, NotesActivity.class);
            intent.putExtra("groupid", groupinfo.getGroupId());
            intent.putExtra("boardid", boardid);
            startActivity(intent);
            finish();
        }
        // From a notification: go to the board when boardid is set, otherwise go to MainActivity,
        // passing groupid in both cases.
        if (getIntent().getStringExtra("location") != null && getIntent().getStringExtra("location").equals("notification")) {
            if (boardid != null) {
                Intent intent = new Intent(CollapsingActivity.this, NotesActivity.class);
                intent.putExtra("groupid", groupid);
                intent.putExtra("boardid", boardid);
                startActivity(intent);
            } else {
                Intent intent = new Intent(CollapsingActivity.this, MainActivity.class);
                intent.putExtra("groupid", groupid);
                startActivity(intent);
            }
            finish();
        }
        super.onBackPressed();
    }

    /**
     * Fetches each URL found in the reply box and records page titles and og:image URLs in the
     * shared preview lists. The send button reads those lists, not this task.
     */
    private class FetchWebsiteData extends AsyncTask<Void, Void, Void> {
        /**
         * Inside this class websiteTitle is this string field. It hides the activity's TextView of
         * the same name.
         */
        String websiteTitle;
        String websiteDescription;
        String imgurl;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            {
                // Reads urlsComment from the background thread. The list can be replaced by the
                // text watcher while this loop runs.
                for (int i = 0; i < urlsComment.size(); i++) {

                    try {


                        // Jsoup.connect(...).get() is a blocking HTTP GET that parses the page.
                        // That is why it runs in doInBackground and not on the main thread.
                        Document  document = Jsoup.connect(urlsComment.get(i)).userAgent(UserAgent).get();

                        websiteTitle = document.title();
                        websiteDescription = document.select("meta[name=description]").attr("content");
                        Elements imageElements = document.select("meta[property=og:image]");
                        // Only the first og:image tag is used. An image already in the list is not
                        // added again.
                        if (imageElements != null && imageElements.size() > 0) {
                            imgurl = imageElements.first().attr("content");
                            synchronized (imageurlsComment) {
                                if (!imageurlsComment.contains(imgurl)) {
                                    imageurlsComment.add(imgurl);
                                }
                            }
                            Log.i("0000", "doInBackground: " + imgurl);

                        }

                        // Empty titles are skipped, and a title already collected is not added
                        // twice.
                        if (websiteTitle != null  && websiteTitle.length()>0) {
                            synchronized (websiteTitlesComment) {
                                if (!websiteTitlesComment.contains(websiteTitle)) {
                                    websiteTitlesComment.add(websiteTitle);
                                }
                            }
                            Log.i("0000", "doInBackground: " + websiteTitle);
                        }

                    } catch (IOException e) {
                        // A failed fetch is logged, and the remaining URLs are still tried.
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }

        /**
         * Only logs how many entries were collected; nothing on screen is updated.
         */
        @Override
        protected void onPostExecute(Void unused) {
            Log.i("0000", "onPostExecute: fetched Successfully"+imageurlsComment.size()+" "+websiteTitlesComment.size());

        }
    }
}
