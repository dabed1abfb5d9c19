/*
 * Hosts the drawing screen: it reads the launching intent's extras into fields, builds one
 * DrawableOnTouchView from them in setDrawing, and from then on forwards every result to that
 * view. Firestore queries fill the sticker, background, video-background and frame lists
 * asynchronously, so the lists can arrive after the canvas is already on screen. onActivityResult
 * routes picker, camera, crop and transcoder results by request code. Images usually pass through
 * CropImage first, and the crop result then becomes a sticker. Images picked for a story gather in
 * photoPick and are shown in a three-column strip until they are handed to SliderShowActivity. The
 * field assignments in onCreate must come before setDrawing, because setDrawing reads them when it
 * configures the view.
 */
package com.solsarix.app.Drawing.Main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.common.util.IOUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.solsarix.app.Dialogs.CustomDialogClass;
import com.solsarix.app.Drawing.Background;
import com.solsarix.app.Drawing.DrawableOnTouchView;
import com.solsarix.app.Drawing.Frame;
import com.solsarix.app.Drawing.Sticker;
import com.solsarix.app.Drawing.TempURI_Class;
import com.solsarix.app.Drawing.TextAttr;
import com.solsarix.app.FeedExtraUtilsKotlin;
import com.solsarix.app.NewUI.Adapter.Selected_Images_Adapter;
import com.solsarix.app.NewUI.New_Ui_Activity;
import com.solsarix.app.R;
import com.solsarix.app.SlideShow.SliderShowActivity;
import com.solsarix.app.VideoModule.Models.TemplateModel;
import com.solsarix.app.VideoModule.utils.FileUtils;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HandleDrawingActivity extends AppCompatActivity {
    /**
     * Request code used when a picked non-image file is sent to TranscoderActivity2 to become a
     * video sticker; its result's "filePath" goes to set_Sticker_Path_Video.
     */
    private static final int VIDEO_EDIT_CODE = 208;
    /**
     * Request code used when a picked background file is neither a GIF nor an image; the
     * transcoded "filePath" becomes the canvas background video.
     */
    private static final int BACKGROUND_VIDEO_EDIT_CODE = 209;
    /**
     * Created only in setDrawing; stays null until then, and also if the constructor throws inside
     * setDrawing's try block.
     */
    private DrawableOnTouchView drawableOnTouchView;
    /**
     * Storage permissions that checkPermissions verifies; any that are missing are requested
     * together with request code 200.
     */
    String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    /**
     * Read from the "glowing" extra (default false) and passed to the view together with
     * questionSet and url_ref.
     */
    boolean glowing = false;
    private boolean camera_uri;
    /**
     * Local copy of the scene being added to a draft, stored under the app's external files
     * directory in "Pods" and named after the storage object's metadata name.
     */
    private File file_path;
    SharedPreferences start;
    /**
     * Overwritten for each sticker document while the Stickers query result is read; it holds only
     * the last document's value afterwards.
     */
    private String name;
    private String url;
    private String userId;
    /**
     * Filled in query order from the Background collection, then handed whole to the view each
     * time that query completes.
     */
    private List<Background> backgrounds_list = new ArrayList<>();
    /**
     * Starts with one empty Background added in onCreate before the query, so the Firestore
     * entries begin at index 1 of this list.
     */
    List<Background> videoBackgroundList = new ArrayList<>();
    /**
     * Filled from the frames collection in ascending "order"; only documents that exist and map to
     * a non-null Frame are added.
     */
    List<Frame> frames = new ArrayList<>();
    boolean challenge = false;
    boolean check = false;
    private String bgImageUrl;
    private String oldBoardId;
    private String oldTitle;
    /**
     * Stays NOT_A_DRAWING unless the intent carries "drawingStatus"; setDrawing calls
     * allowOrientationChange for any other value and calls setBgImageUrl only for NOT_A_DRAWING.
     */
    private Long drawingStatus = CustomDialogClass.NOT_A_DRAWING;
    /**
     * Holds the "orientation" extra, or -1 when it is absent; 1 selects sensor landscape and every
     * other value, -1 included, selects portrait.
     */
    private long isPortrait;
    public Boolean Reached = false;
    TemplateModel questionSet;
    String questionSetId;
    private String url_ref = "";
    /**
     * Handed to putStickers inside the Stickers callback before that same callback appends the
     * fetched stickers to it.
     */
    private List<Sticker> stickersArray = new ArrayList<>();
    private boolean custum_draw = false;
    private boolean draft_new = false;
    GridLayoutManager gridLayoutManager;
    private boolean word = false;
    /**
     * File paths of images picked for a story; startSlideShowActivity empties it once it launches
     * the slideshow.
     */
    private List<String> photoPick = new ArrayList<>();
    public static int REQUEST_TAKE_GALLERY_VIDEO = 108;
    SharedPreferences sharedPreferences;
    Dialog firstTimeDialog;
    AlertDialog.Builder alertDialog;
    VideoView exoplayer; //videoView
    /**
     * An odd count means the next tap on the volume button mutes; it starts at 1, so the first tap
     * mutes and raises it to 2, and the next tap restores volume.
     */
    int volumeToggleCount=1;
    /**
     * Captured in onPrepared, so it is null until the intro video is ready; the volume and close
     * handlers check for that.
     */
    MediaPlayer mPlayer;
    private ArrayList<String> video_paths = new ArrayList<>();
    private ArrayList<String> video_paths2 = new ArrayList<>();
    LinearLayout selected_images_linear;
    RecyclerView story_recycler;
/**
 * Set when a request-code-1 pick returns; from then on every successful crop also appends the
 * cropped file to photoPick and refreshes the strip.
 */
boolean tag=false;
    TextView ok_story;

    boolean is_gallery = false;
    /**
     * Marks that the next crop result comes from a camera or camera-URI flow; the crop handler
     * resets it to false.
     */
    boolean camera_open = false;
    /**
     * Builds and shows the intro video dialog. The window uses a transparent background and a 0.90
     * dim, and the dialog closes on back, on the close button, or when the video finishes.
     */
    private void Show_Intro_Dialog() {

        View exo_layout = View.inflate(this, R.layout.intro_layout, null);

        firstTimeDialog = new AlertDialog.Builder(this).setView(exo_layout).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acts only on the release of an uncancelled back press, so one press dismisses
                // once; any other key returns false and keeps the dialog's default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    firstTimeDialog.dismiss();
                    return true;
                }
                return false;
            }
        }).create();

        // A window feature has to be requested before the dialog is shown, which is why this comes
        // before show().
        firstTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        firstTimeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        firstTimeDialog.getWindow().setDimAmount(0.90f);
        firstTimeDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        firstTimeDialog.getWindow().setGravity(Gravity.CENTER);
        firstTimeDialog.show();

        exoplayer = (VideoView) exo_layout.findViewById(R.id.exoplayer);
        ImageView volume_btn = (ImageView) exo_layout.findViewById(R.id.volume_btn);
        ImageView crossButton = (ImageView) exo_layout.findViewById(R.id.cross_btn);
        // Plays a raw resource of this package through the android.resource scheme, addressed by
        // its numeric resource id.
        Uri video = Uri.parse("android.resource://" + getPackageName() + "/2131820547");
        exoplayer.setVideoURI(video);

        // Playback starts only once the player is prepared; the MediaPlayer is saved then so the
        // volume button can change its volume later.
        exoplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                exoplayer.start();
                mPlayer = mediaPlayer;
            }
        });

        exoplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                firstTimeDialog.dismiss();
            }
        });

        volume_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // With an odd count, the volume drops to 0 and "sound" is stored as false; with an
                // even count, the volume is set to 0.75 on both channels and "sound" is stored as
                // true. The count rises after every tap.
                if (volumeToggleCount % 2 != 0) {

                    if (mPlayer != null) {
                        mPlayer.setVolume(0, 0);
                    }
                    New_Ui_Activity.setDefaults("sound", false, getApplicationContext());
                    Log.d("muteg","volume_btn new ui volume disabled");
                    volume_btn.setImageDrawable(ContextCompat.getDrawable(HandleDrawingActivity.this, R.drawable.volume_off));
                    volumeToggleCount++;

                } else {

                    if (mPlayer != null) {
                        mPlayer.setVolume(0.75F, 0.75F);
                    }
                    New_Ui_Activity.setDefaults("sound", true, getApplicationContext());
                    Log.d("muteg","volume_btn new ui volume enabled");
                    volume_btn.setImageDrawable(ContextCompat.getDrawable(HandleDrawingActivity.this, R.drawable.volume_on));
                    volumeToggleCount++;

                }

            }
        });

        // Pauses the view, then stops and releases the player if one was prepared, and finally
        // closes the dialog.
        crossButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                exoplayer.pause();
                if (mPlayer != null) {
                    mPlayer.stop();
                    mPlayer.release();
                }
                firstTimeDialog.dismiss();

            }
        });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handle_drawing);

        // checkPermissions also sends the permission request; its result is kept until later in
        // onCreate, where it decides whether the intro dialog appears.
        boolean result = checkPermissions();

        selected_images_linear = findViewById(R.id.selected_images_linear);
        story_recycler = findViewById(R.id.story_recycler);
        // Shows the picked story images in three columns, scrolling vertically.
        gridLayoutManager = new GridLayoutManager(getApplicationContext(), 3, RecyclerView.VERTICAL, false);
        story_recycler.setLayoutManager(gridLayoutManager);
        ok_story = findViewById(R.id.ok_story);
        ok_story.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the strip and calls startSlideShowActivity in okstory mode; that method
                // starts the slideshow only when at least one path was picked.
                if (photoPick != null) {
                    selected_images_linear.setVisibility(View.GONE);
                    startSlideShowActivity(photoPick, true);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Choose Image!", Toast.LENGTH_LONG).show();
                }
            }
        });

        selected_images_linear.setVisibility(View.GONE);
        sharedPreferences = getSharedPreferences("login",MODE_PRIVATE);
        // The user id comes from the "login" preferences and is null if it was never stored; only
        // the 10003 result flow forwards it.
        userId = sharedPreferences.getString("userid", null);

        start=PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Sound is switched back on each time this screen is created, whatever the intro's volume
        // button stored last time.
        New_Ui_Activity.setDefaults("sound", true, getApplicationContext());

        // All configuration below depends on the intent having extras; with none, onCreate goes
        // straight to onBackPressed, which shows the discard dialog.
        if (getIntent().getExtras()!=null) {
            // Hands an "edit" request to TranscoderActivity with the file path, the user id and
            // edit=1L. finish() only marks this activity to close, so the rest of onCreate still
            // runs.
            if (getIntent().hasExtra("edit")) {

                Intent mainIntent = new Intent(this, TranscoderActivity.class);
                mainIntent.putExtra("filePath", getIntent().getStringExtra("filePath"));
                mainIntent.putExtra("edit", 1L);
                mainIntent.putExtra("userId", getIntent().getStringExtra("userId"));
                startActivity(mainIntent);
                finish();
            }

            if(getIntent().hasExtra("custum_draw")){
                custum_draw = getIntent().getBooleanExtra("custum_draw",false);
            }

            if(getIntent().hasExtra("draft_new")){
                draft_new = getIntent().getBooleanExtra("draft_new",false);
            }

            // A drawing status extra also brings the background URL and the orientation. Example:
            // orientation 1 sets SCREEN_ORIENTATION_SENSOR_LANDSCAPE, and a missing extra gives -1
            // and so portrait.
            if (getIntent().getSerializableExtra("drawingStatus") != null) {
                this.drawingStatus = (Long) getIntent().getSerializableExtra("drawingStatus");
                this.bgImageUrl = getIntent().getStringExtra("url");
                isPortrait = getIntent().getLongExtra("orientation", -1);
                if (isPortrait == 1) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }

            // Challenge
            if (getIntent().hasExtra("questionset")) {
                // The question set is deserialized from the intent; every later use of questionSet
                // in this activity reads this value or null.
                questionSet = (TemplateModel) getIntent().getSerializableExtra("questionset");
            }else{
                questionSet = null;
            }


            if (getIntent().hasExtra("url")) {
                // The "url" extra replaces bgImageUrl only for question-set subtypes d10 and d11;
                // other subtypes keep whatever the drawingStatus block set.
                if (questionSet.getSubtype().equals("d10") || questionSet.getSubtype().equals("d11")) {
                    this.bgImageUrl = getIntent().getStringExtra("url");
                }
            }

            if (getIntent().hasExtra("questionSetId")) {
                questionSetId = getIntent().getStringExtra("questionSetId");
            }else{
                questionSetId = null;
            }

            if(getIntent().hasExtra("url_ref")){
                url_ref = getIntent().getStringExtra("url_ref");
            }

            // Both values feed the DrawableOnTouchView constructor in setDrawing, so they must be
            // read before that call.
            this.oldBoardId = getIntent().getStringExtra("boardid");
            this.oldTitle = getIntent().getStringExtra("oldTitle");
            this.glowing = getIntent().getBooleanExtra("glowing", false);
            // The mere presence of "adding" forces draft mode, whatever boolean value it carries.
            if(getIntent().hasExtra("adding")){
                draft_new = true;
            }
            // Runs after every field that setDrawing reads has been set, and before any code below
            // touches drawableOnTouchView.
            setDrawing();

            if (getIntent().hasExtra("video_paths")) {
                video_paths = getIntent().getStringArrayListExtra("video_paths");
                // The view is given the same list object, so the intent's video paths go with the
                // scene.
                drawableOnTouchView.video_paths = video_paths;
            }

            if (getIntent().hasExtra("video_paths2")) {
                video_paths2 = getIntent().getStringArrayListExtra("video_paths2");
                video_paths2.size();
            }

            if (getIntent().hasExtra("adding")) {
                // Marks the view as adding to a draft and as downloading; the download flag stays
                // set until addSceneDraft is called below.
                drawableOnTouchView.adding = true;
                drawableOnTouchView.fingerPaintView.adding = true;
                drawableOnTouchView.downloading = true;
                if (getIntent().getBooleanExtra("adding", false)) {
                    // Only a true "adding" value triggers the fetch, and bgImageUrl must then be a
                    // Firebase Storage URL, because getReferenceFromUrl resolves it.
                    StorageReference storageRef = FirebaseStorage.getInstance().getReferenceFromUrl(bgImageUrl);

                    storageRef.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                        @Override
                        public void onSuccess(StorageMetadata storageMetadata) {
                            // The metadata name is the cache key. If a file with that name already
                            // exists under Pods it is reused; otherwise it is downloaded first.
                            // Both branches clear downloading before calling addSceneDraft.
                            String dir_path = HandleDrawingActivity.this.getExternalFilesDir(null) + File.separator + "Pods";

                            file_path = new File(dir_path, storageMetadata.getName());
                            if (!file_path.isFile()) {
                                System.out.println("NEED TO DOWNLOAD");
                                storageRef.getFile(file_path).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                                    @Override
                                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                        drawableOnTouchView.downloading = false;
                                        drawableOnTouchView.addSceneDraft(file_path.getAbsolutePath(), video_paths);
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        // A failed download closes the screen after a short toast,
                                        // because the draft cannot be built without the scene
                                        // file.
                                        Toast.makeText(HandleDrawingActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                });
                            } else {
                                System.out.println("DID NOT NEED TO DOWNLOAD");
                                drawableOnTouchView.downloading = false;
                                drawableOnTouchView.addSceneDraft(file_path.getAbsolutePath(), video_paths);
                            }

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Toast.makeText(HandleDrawingActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
            }

            // Loads every sticker document. The result is read only when the task succeeded and
            // returned a snapshot.
            FirebaseFirestore.getInstance().collection("Stickers").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    if (task.isSuccessful()) {
                        if (task.getResult() != null) {
                            drawableOnTouchView.putStickers(stickersArray);
                            List<DocumentSnapshot> documents = task.getResult().getDocuments();
                            // Documents without a "name" field are skipped; those with one add a
                            // Sticker made from that name and the document's "url".
                            for (DocumentSnapshot documentSnapshot : documents) {
                                name = documentSnapshot.getString("name");
                                if (name != null) {
                                    url = documentSnapshot.getString("url");
                                    stickersArray.add(new Sticker(name, url));
                                }
                            }
                        }
                    }
                }
            });

            // Backgrounds are read in ascending "Order". A failed query or a null result leaves
            // the list unchanged, and the view receives the list only if it exists.
            FirebaseFirestore.getInstance().collection("Background").orderBy("Order", Query.Direction.ASCENDING).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    List<DocumentSnapshot> documents = task.isSuccessful() && task.getResult() != null ? task.getResult().getDocuments() : null;
                    if (documents != null) {
                        for (DocumentSnapshot documentSnapshot : documents) {
                            Background background = documentSnapshot.toObject(Background.class);
                            backgrounds_list.add(background);
                        }

                        if (drawableOnTouchView != null) {
                            drawableOnTouchView.Add_Background_Lists(backgrounds_list);
                        }
                    }
                }
            });

            // This placeholder is added before the query starts, so it is always the first element
            // the view sees, even when the query returns nothing.
            videoBackgroundList.add(new Background());

            FirebaseFirestore.getInstance().collection("VideoBackground").orderBy("Order", Query.Direction.ASCENDING).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    List<DocumentSnapshot> documents = task.isSuccessful() && task.getResult() != null ? task.getResult().getDocuments() : null;
                    if (documents != null) {
                        for (DocumentSnapshot documentSnapshot : documents) {
                            Background background = documentSnapshot.toObject(Background.class);
                            videoBackgroundList.add(background);
                        }

                        if (drawableOnTouchView != null) {
                            drawableOnTouchView.Add_Video_Background_Lists(videoBackgroundList);
                        }
                    }
                }
            });

            // Only the success case is handled; a failed frames query simply leaves the list
            // empty.
            FirebaseFirestore.getInstance().collection("frames").orderBy("order").get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                @Override
                public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                    if (!queryDocumentSnapshots.isEmpty()) {
                        for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                            if (documentSnapshot != null && documentSnapshot.exists()) {
                                Frame frame = documentSnapshot.toObject(Frame.class);
                                if (frame != null) {
                                    frames.add(frame);
                                }
                            }
                        }
                    }
                }
            });

        // In words mode the view is told through setWord; words mode also decides the menu hiding
        // below.
        if (getIntent().hasExtra("words")) {
            word = getIntent().getBooleanExtra("words", false);
            drawableOnTouchView.setWord(word);
        }

        if (getIntent().hasExtra("challenge")) {
            challenge = getIntent().getBooleanExtra("challenge", false);

            if (challenge) {
                // Challenge setup takes its text and details from questionSet. "FirstTime" and
                // "edit_" both default to false when absent.
                String text = questionSet.getDescription();
                drawableOnTouchView.setChellengeText(text, getIntent().getBooleanExtra("FirstTime", false));
                drawableOnTouchView.setQuestionSetId(questionSetId);
                boolean boolean_edit = false;
                if (getIntent().hasExtra("edit_")) {
                    boolean_edit = getIntent().getBooleanExtra("edit_", false);
                }
                drawableOnTouchView.setChallenge(challenge);
                drawableOnTouchView.setDetails(questionSet.getDetails(), questionSet.getDescription(), boolean_edit);

                questionSet.getMediatypes();
                drawableOnTouchView.setChellengeTemplete(null);


            }
        }
        // In words mode the menus are hidden according to both the words and challenge flags, and
        // any "text_add" text is preset on the canvas.
        if (word) {
            drawableOnTouchView.hide_menus(word, challenge);
            if (getIntent().hasExtra("text_add")) {
                drawableOnTouchView.set_add_text(getIntent().getStringExtra("text_add"));
            }

        }
        } else {
            onBackPressed();
        }
        if (getIntent().hasExtra("mediaItems")) {
            Handler handler = new Handler();
            // The media items are read from the intent and applied half a second later on this
            // thread's looper, not during onCreate itself.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawableOnTouchView.setMediaItems(getIntent().getParcelableArrayListExtra("mediaItems"));
                }
            }, 500);
        }

        // The intro appears only if a permission was missing and the "second" key has never been
        // written; the key is written before the dialog is shown, so its presence, not its false
        // value, keeps the dialog from appearing again.
        if(!result && !start.contains("second")) {
            SharedPreferences.Editor editor = start.edit();

            editor.putBoolean("second", false);
            editor.apply();
            Show_Intro_Dialog();
        }
        if (getIntent().hasExtra("attr")) {
            TextAttr text = getIntent().getParcelableExtra("attr");
            drawableOnTouchView.setTextAttr(text);
        }
        // A camera image URI becomes the background: the full bitmap is decoded through the
        // content resolver and passed on together with a file path from getFilePathFromURI, which
        // writes its own copy of the image.
        if (getIntent().hasExtra("camera_pick_uri")) {

            camera_uri = getIntent().hasExtra("camera_pick_uri");

            Uri selectedUri = Uri.parse(getIntent().getStringExtra("camera_pick_uri"));
            if (null != selectedUri) {
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedUri);
                    BitmapDrawable d = new BitmapDrawable(this.getResources(), bitmap);
                    if (drawableOnTouchView != null) {

                        Log.d("xcvbnm",selectedUri+" \n"+getFilePathFromURI(this,selectedUri));
                        drawableOnTouchView.setBgImageUri(d, getFilePathFromURI(this,selectedUri));

                    } else {
                        Toast.makeText(HandleDrawingActivity.this, "Image not found", Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // The camera media URI is cropped first; camera_open tells the crop result handler which
        // branch to take.
        if (getIntent().hasExtra("camera_media_uri")) {
            Uri selectedUri = Uri.parse(getIntent().getStringExtra("camera_media_uri"));

            if (selectedUri != null) {
                camera_open = true;
                if (selectedUri != null) {
                    CropImage.activity(selectedUri).start(this);
                } else {
                    Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Collects every permission in the array that is not yet granted and requests them all in one
     * call with code 200. It returns true only when nothing was missing, for example true when
     * both storage permissions are already granted.
     */
    private boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 200);
            return false;
        }
        return true;
    }

    /**
     * Acts only on request code 100 and looks only at the first result: if that permission was
     * granted, the view's open_Intent runs; otherwise a toast explains that saving needs storage
     * permission.
     */
    @Override
    public void onRequestPermissionsResult(int reqCode, @NonNull String[] permissions, @NonNull int[] grantedResults) {

        if(reqCode == 100 && grantedResults != null){

            if(grantedResults.length > 0 && grantedResults[0] == PackageManager.PERMISSION_GRANTED)
                drawableOnTouchView.open_Intent("");
            else
                Toast.makeText(getApplicationContext(),"You Cannot Save Until you give Storage Permission!!",Toast.LENGTH_LONG).show();

            // Uses the same one-time "second" key as onCreate, so the intro is shown at most once
            // across both paths.
            if(!start.contains("second")) {
                SharedPreferences.Editor editor = start.edit();

                editor.putBoolean("second", false);
                editor.apply();
                Show_Intro_Dialog();
            }
        }
    }

    /**
     * Creates the canvas view from the fields onCreate read, wires its listeners, and fills
     * main_frame with it. Any exception is logged and its message shown as a toast instead of
     * closing the screen.
     */
    private void setDrawing() {
        final FrameLayout layout = findViewById(R.id.main_frame);
        try {
            this.drawableOnTouchView = new DrawableOnTouchView(this, oldBoardId, oldTitle);
            if (draft_new) {
                drawableOnTouchView.setDraftValue(draft_new);
            }
            this.drawableOnTouchView.set_custum_draw(custum_draw);
            if(questionSet != null){
                this.drawableOnTouchView.setQuestionSet(questionSet, glowing, url_ref);
            }
            this.drawableOnTouchView.setActivity(this);
            // A real drawing status unlocks orientation changes; otherwise the view is given
            // bgImageUrl, which may be null when no URL extra was supplied.
            if (!drawingStatus.equals(CustomDialogClass.NOT_A_DRAWING)) {
                this.drawableOnTouchView.allowOrientationChange();
            } else
                this.drawableOnTouchView.setBgImageUrl(bgImageUrl, false);
            // Recording is switched on only for question sets with subtype d31, d01, d11, d41 or
            // p1.
            if (questionSet != null && (questionSet.getSubtype().equals("d31") ||
                    questionSet.getSubtype().equals("d01") ||
                    questionSet.getSubtype().equals("d11") ||
                    questionSet.getSubtype().equals("d41") ||
                    questionSet.getSubtype().equals("p1"))
            ) {
                drawableOnTouchView.setRecording();
            }
            // Cancel makes the view unclickable; done and show toggle it through makeNonClickable
            // with false and true respectively, and killSelf does nothing.
            this.drawableOnTouchView.setActionListener(new DrawableOnTouchView.OnActionListener() {
                @Override
                public void OnCancel() {
                    drawableOnTouchView.setClickable(false);
                }

                @Override
                public void OnDone(Bitmap image) {
                    drawableOnTouchView.makeNonClickable(false);
                }

                @Override
                public void show() {
                    drawableOnTouchView.makeNonClickable(true);
                }
                @Override
                public void killSelf() {}
            });

            this.drawableOnTouchView.setColorChangedListener(new DrawableOnTouchView.OnColorChangedListener() {
                @Override
                public void onColorChanged(int newColor) {
                }

                @Override
                public void onStrokeWidthChanged(float newStrokeWidth) {
                }

                @Override
                public void onBrushChanged(int position) {
                }
            });

            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            layout.addView(drawableOnTouchView, params);

            // Called after addView, with -1 for both size arguments.
            this.drawableOnTouchView.attachCanvas(-1, -1);

        } catch (Exception e) {
            Log.e("MainActivity", e.getMessage());
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reports a file as a GIF only if it starts with the bytes G, I, F and the whole file then
     * decodes as a Movie. A file shorter than three bytes, a different header, or any IOException
     * gives false. The whole file is held in memory while this runs, and filePath must be non-null
     * for the File constructor.
     */
    public static boolean is_Gifs(String filePath) {

        File file = new File(filePath);

        try (FileInputStream fStream = new FileInputStream(file)) {
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

            byte[] header = new byte[3];
            if (fStream.read(header) != 3 || header[0] != 'G' || header[1] != 'I' || header[2] != 'F') {
                return false;
            }
            // The header bytes already read are written back so the buffer holds the complete file
            // for decoding.
            byteBuffer.write(header, 0, 3);

            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            int len = 0;
            while ((len = fStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
            fStream.close();

            byte[] gifByteArray = byteBuffer.toByteArray();
          return Movie.decodeByteArray(gifByteArray, 0, gifByteArray.length) != null;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Saves the bitmap to the shared image MediaStore with the title "Title" and returns the
     * resulting content URI, or null when the insert fails.
     */
    private Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), inImage, "Title", null);
        if (path != null) {
            return Uri.parse(path);
        } else {
            return null;
        }
    }

    /**
     * Queries the image DATA column for the URI and returns the value from the first row; the
     * cursor is closed whether or not the lookup succeeds.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Looks up the MediaStore row whose DATA equals the file's absolute path. If found, it returns
     * the external images URI with that row's _ID appended. If not, it inserts a new row for an
     * existing file, and returns null when the file does not exist.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Nothing is handled unless the result is RESULT_OK. The request-code checks are separate if
     * blocks, and part of a single else-if chain, so exactly one matching branch runs for each
     * code.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("pick", "requestCode " + requestCode + "resultCode " + resultCode);
        if (resultCode==Activity.RESULT_OK){

            if (requestCode == BACKGROUND_VIDEO_EDIT_CODE) {
                String filePath = data.getStringExtra("filePath");
                drawableOnTouchView.setBgVideoUrl(filePath, false);
            }

            if (requestCode == VIDEO_EDIT_CODE) {
                String filePath = data.getStringExtra("filePath");
                if (filePath != null) {
                    drawableOnTouchView.set_Sticker_Path_Video(filePath);
                }
            }
            // A sticker picked from the gallery is tested in this order: GIF, then image, then
            // anything else, which is sent to transcoding. The GIF test must come first, because a
            // name like "a.gif" guesses as image/gif and would otherwise be cropped as a still
            // image.
            if (requestCode == 987 && data.getData() != null) {
                Uri Uri = data.getData();

                if (Uri != null) {
                    is_gallery = true;
                    Log.d("phoimg", "requestCode " + requestCode + "resultCode " + resultCode + "uri " + Uri);

                    if (is_Gifs(getPathFromUri(this, Uri))) {
                        drawableOnTouchView.hideInsertImage();
                        drawableOnTouchView.set_Gif_Path(getPathFromUri(this, Uri));

                    } else if (isImageFile(getPathFromUri(this, Uri))) {
                        CropImage.activity(Uri).start(this);

                    } else {

                        Intent intent = new Intent(this, TranscoderActivity2.class);
                        intent.putExtra("filePath", getPathFromUri(this, Uri));
                        intent.putExtra("result", true);
                        startActivityForResult(intent, VIDEO_EDIT_CODE);
                    }
                }
            }

            if (requestCode == 786 ) {

                // The camera wrote to the URI the view prepared beforehand, so the result intent
                // is not read here.
                Uri imageUri = drawableOnTouchView.getPhotoUri();
                camera_open = true;
                Log.d("cameraIntent2", "requestCode " + requestCode + "resultCode " + resultCode + "uri " + imageUri);

                if (imageUri != null) {
                    CropImage.activity(imageUri).start(this);
                } else {
                    Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
            // This flow receives only the small bitmap under the "data" extra; it is saved to
            // MediaStore to get a URI that CropImage can open.
            if (requestCode == 572) {

                if (data != null) {
                    Bitmap photo = (Bitmap) Objects.requireNonNull(data.getExtras()).get("data");
                    Uri imageUri = getImageUri(getApplicationContext(),photo);
                    camera_open = true;
                    Log.d("cameraIntent", "requestCode " + requestCode + "resultCode " + resultCode + "uri " + imageUri);

                    if (imageUri != null) {
                        CropImage.activity(imageUri).start(this);
                    } else {
                        Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();

                }

            }
            // A picked video goes to TranscoderActivity2 as a challenge edit. The question set's
            // subtype is changed to d01 before it is attached. Because "challenge" is put twice,
            // the later value, the challenge field, is the one delivered.
            if (requestCode == 10003) {
                Uri selectedImageUri = data.getData();
                final String selectedFilePath = selectedImageUri.getPath();
                String mediPath = getPath(selectedImageUri);
                if (mediPath != null) {
                    Intent mainIntent = new Intent(this, TranscoderActivity2.class);
                    mainIntent.putExtra("filePath", mediPath);
                    mainIntent.putExtra("edit", 1L);
                    mainIntent.putExtra("userId", userId);
                    mainIntent.putExtra("questionSetId", questionSet.getId());
                    mainIntent.putExtra("direct", 1);
                    mainIntent.putExtra("challenge", true);
                    questionSet.setSubtype("d01");
                    mainIntent.putExtra("questionset", questionSet);
                    mainIntent.putExtra("custum_draw", custum_draw);
                    mainIntent.putExtra("challenge", challenge);
                    startActivity(mainIntent);

                }
            }

            if (requestCode == 1) {



                // Sets tag before branching, so even a single-image pick makes its crop result
                // join the story list.
                tag = true;

                // Here we will handle the result of our intent
                if(data.getData()!=null){

                    Uri imgUri = data.getData();

                    if (imgUri != null) {
                        CropImage.activity(imgUri).start(this);

                    }


                }else if(data.getClipData() != null){

                    // With several images, each resolvable path is appended and the strip is
                    // rebuilt after every item, so three picks rebuild it three times.
                    ClipData clipData = data.getClipData();

                    for (int i = 0; i < clipData.getItemCount(); i++) {

                        Uri imageUri = clipData.getItemAt(i).getUri();
                        if (imageUri != null) {

                            String mediPath = FileUtils.getPath(this, imageUri);
                            if (mediPath != null) {
                                photoPick.add(mediPath);
                            }

                            startSlideShowActivity(photoPick, false);
                        }
                    }
                }



            }

            // Images go to cropping, and their URI is also stored in TempURI_Class; any other file
            // becomes a video sticker directly, without transcoding.
            if (requestCode == 1003) {
                Uri Uri = data.getData();

                String uriFilePath = getPathFromUri(this, Uri);
                if (isImageFile(uriFilePath)) {
                    if (data.getData() != null) {
                        final Uri imgUri = data.getData();
                        TempURI_Class.setUrl(imgUri);
                        CropImage.activity(imgUri).start(this);
                        Log.d("pick", "request code 1003");
                    }

                } else {

                    final String mediPath = getPathFromUri(this, Uri);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }).start();

                    Log.d("pick", "else request code 1003");
                    drawableOnTouchView.set_Sticker_Path_Video(getPathFromUri(this, Uri));

                }
            }

            if (requestCode == 420) {

                // Uses the URI and file path the view recorded before launching the camera; both
                // must be non-null, or a toast is shown instead.
                Uri Uri = drawableOnTouchView.getPhotoUri();
                String path = drawableOnTouchView.path;
                Log.d("ipl",Uri+" path: "+path );

                if (Uri != null && path!=null) {
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri);
                        ExifInterface ei = new ExifInterface(path);
                        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                        // Turns the decoded bitmap upright using its EXIF tag. Example:
                        // ORIENTATION_ROTATE_90 rotates it by 90 degrees, while normal, undefined
                        // or flipped tags leave it unchanged.
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                bitmap = TransformationUtils.rotateImage(bitmap, 90);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                bitmap = TransformationUtils.rotateImage(bitmap, 270);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                bitmap = TransformationUtils.rotateImage(bitmap, 180);
                                break;
                        }


                        BitmapDrawable d = new BitmapDrawable(this.getResources(), bitmap);
                        drawableOnTouchView.setBgImageUri(d, getFilePathFromURI(this,Uri));

                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }else{
                    Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
            // The background pick uses the same GIF, then image, then video order as the sticker
            // pick. Images are decoded in full here rather than cropped, and other files go
            // through BACKGROUND_VIDEO_EDIT_CODE.
            if (requestCode == 2) {
                // Get the Uri of data
                Uri Uri = data.getData();

                if (is_Gifs(getPathFromUri(this, Uri))) {
                    drawableOnTouchView.set_Gif_Path_BG(getPathFromUri(this, Uri));

                } else if (isImageFile(getPathFromUri(this, Uri))) {
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri);
                        BitmapDrawable d = new BitmapDrawable(this.getResources(), bitmap);
                        drawableOnTouchView.setBgImageUri(d, getPathFromUri(this, Uri));

                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Intent intent = new Intent(this, TranscoderActivity2.class);
                    intent.putExtra("filePath", getPathFromUri(this, Uri));
                    intent.putExtra("result", true);
                    startActivityForResult(intent, BACKGROUND_VIDEO_EDIT_CODE);
                }

            }

            // Codes 101 and 102 both set the picked URI as the background image and differ only in
            // the boolean passed: false for 101, true for 102.
            if (requestCode == 101) {

                if (data.getData() != null) {
                    final Uri imgUri = data.getData();
                    drawableOnTouchView.setBgImageUrl(String.valueOf(imgUri), false);
                }

            } else if (requestCode == 102) {
                if (data.getData() != null) {
                    final Uri imgUri = data.getData();
                    drawableOnTouchView.setBgImageUrl(String.valueOf(imgUri), true);

                }

            } else if (requestCode == 111) {
                if (data.getData() != null) {
                    final Uri imgUri = data.getData();
                    drawableOnTouchView.setBgVideoUrl(com.solsarix.app.videoTrimmer.utils.FileUtils.getPath(this, imgUri), true);
                }
            } else if (requestCode == 103) {
                if (data.getData() != null) {
                    final Uri imgUri = data.getData();
                    TempURI_Class.setUrl(imgUri);
                    CropImage.activity(imgUri).start(this);
                }
            } else if (requestCode == 203) {
                // Crop results: the cropped URI becomes a sticker, and Glide loads it again as a
                // Bitmap for the frames list. Camera flows also clear camera_open here.
                Log.d("pick", "CROP_IMAGE_ACTIVITY_REQUEST_CODE");
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == Activity.RESULT_OK) {
                    Log.d("phoimg", "CROP_IMAGE_ACTIVITY_REQUEST_CODE RESULT_OK");
                    Uri resultUri = result.getUri();


                    drawableOnTouchView.hideInsertImage();
                    if(camera_open){

                        camera_open = false;

                        Log.d("phoimg", "CROP_IMAGE_ACTIVITY_REQUEST_CODE new RESULT_OK");
                        drawableOnTouchView.set_Sticker_Path(resultUri.toString());

                        Glide.with(this)
                                .asBitmap()
                                .load(resultUri.toString())
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {

                                        drawableOnTouchView.showFramesList(resource);

                                    }

                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {
                                    }
                                });



                    }else{

                        drawableOnTouchView.set_Sticker_Path(resultUri.toString());

                        Glide.with(this)
                                .asBitmap()
                                .load(resultUri.toString())
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {

                                        drawableOnTouchView.showFramesList(resource);

                                    }

                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {
                                    }
                                });
                    }
                    // Once tag is set, every crop is also added to the story list and the strip is
                    // rebuilt.
                    if(tag){
                        String mediPath = FileUtils.getPath(this, resultUri);
                        photoPick.add(mediPath);
                        startSlideShowActivity(photoPick, false);

                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Log.d("pick", "CROP_IMAGE_ACTIVITY_REQUEST_CODE " + result.getError());

                }
            }
            else if (requestCode == 31) {
                // A "clear" result restarts the canvas. An "add" result replaces video_paths with
                // the returned list and adds the returned file as a scene; any other value is
                // ignored.
                final String result = data.getStringExtra("result");
                if (result != null) {
                    if (result.equals("clear")) {
                        drawableOnTouchView.restartCanvas();
                    } else if (result.equals("add")) {
                        final String output = data.getStringExtra("file_path");
                        video_paths = data.getStringArrayListExtra("video_paths");

                        drawableOnTouchView.addScene(output, video_paths);

                    }
                }
            }


            // The gallery video's real path goes to TranscoderActivity as an edit, using the
            // question set's user id; nothing happens if the path cannot be resolved.
            if (requestCode == REQUEST_TAKE_GALLERY_VIDEO) {
                String mediPath = getPath(data.getData());
                if (mediPath != null) {
                    Intent mainIntent = new Intent(this, TranscoderActivity.class);
                    mainIntent.putExtra("filePath", mediPath);
                    mainIntent.putExtra("edit", 1L);
                    mainIntent.putExtra("userId", questionSet.getUserid());
                    startActivity(mainIntent);
                }
            }

        } else {
            Log.d("RESULT_CODE", "Result code is not okay");
        }
    }

    /**
     * In okstory mode it launches the slideshow with the picked paths and empties photoPick;
     * otherwise it shows the strip with the current picks. Both modes do nothing for an empty
     * list.
     */
    private void startSlideShowActivity(List<String> photoPick, boolean okstory) {

        if(okstory) {
            if (photoPick != null && photoPick.size() > 0) {

                // The paths are copied into a new list before photoPick is cleared, so the intent
                // keeps all of them while the next story starts empty.
                ArrayList<String> photoAdd = new ArrayList<>();
                photoAdd.addAll(photoPick);

                photoPick.clear();
                Intent intent = new Intent(this, SliderShowActivity.class);
                intent.putExtra("images", photoAdd);
                intent.putExtra("questionset", questionSet);
                intent.putExtra("questionSetId", questionSet.getId());
                startActivity(intent);
            }
        }else{
            if (photoPick != null && photoPick.size() > 0) {
                selected_images_linear.setVisibility(View.VISIBLE);

                ArrayList<String> photoAdd = new ArrayList<>();
                photoAdd.addAll(photoPick);
                // The adapter receives the paths followed by one null entry; for example, two
                // picks give a list of three items.
                photoAdd.add(null);

                Selected_Images_Adapter selected_images_adapter = new Selected_Images_Adapter(photoAdd,getApplicationContext(), this);

                story_recycler.setAdapter(selected_images_adapter);

                // Scrolls once the list, including the null entry, exceeds nine items. Example:
                // nine picks make ten items, so it scrolls to position 9, the null entry.
                if (photoAdd.size() > 9) {
                    gridLayoutManager.scrollToPosition(photoPick.size());
                }

            }

        }

    }

    /**
     * Decides by the file name's extension alone, never by the file's contents. Example: "a.jpg"
     * maps to image/jpeg and gives true, while "clip.mp4" gives false, and so does an unknown
     * extension or a thrown exception.
     */
    public static boolean isImageFile(String filePath) {
        boolean ret = false;
        try {
            String mimeType = URLConnection.guessContentTypeFromName(filePath);
            ret = mimeType != null && mimeType.startsWith("image");
        } catch (Exception e) {
            // Ignore ex
        }
        return ret;
    }

    public String getPathFromUri(Context activityContext, Uri contentUri) {

        // Chooses the helper by SDK level: below KitKat it uses the API 11 to 18 variant,
        // otherwise the API 19 variant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            return FeedExtraUtilsKotlin.INSTANCE.getRealPathFromURIAPI11to18(activityContext, contentUri);
        else
            return FeedExtraUtilsKotlin.INSTANCE.getRealPathFromURIAPI19(activityContext, contentUri);

    }

    /**
     * Copies the content into a file named after the current time in milliseconds with ".jpg",
     * inside a folder at the top of external storage, and returns that file's path. It returns
     * null when the URI's path has no name after its last slash, for example a path ending in "/".
     */
    public static String getFilePathFromURI(Context context, Uri contentUri) {
        if (!TextUtils.isEmpty(getFileName(contentUri))) {
            File folder = new File(Environment.getExternalStorageDirectory(), "MyApplicationDirectory");
            if (!folder.exists()) {
                // mkdir creates only this single folder, since its parent is the external storage
                // root.
                folder.mkdir();
            }
            File bitmap = null;
            try {
                bitmap = new File(folder.getAbsolutePath(), System.currentTimeMillis() + ".jpg");
                copy(context, contentUri, bitmap);
                return bitmap.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the part of the URI path after the last slash. Example: "/a/b.jpg" gives "b.jpg". A
     * null URI gives null, and so does a path without any slash.
     */
    public static String getFileName(Uri uri) {
        if (uri == null) return null;
        String fileName = null;
        String path = uri.getPath();
        int cut = path.lastIndexOf('/');
        if(cut != -1) {
            fileName = path.substring(cut + 1);
        }
        return fileName;
    }

    /**
     * Streams the source URI into the destination file. A null input stream returns before the
     * output file is opened, and an IOException deletes the destination so no partial copy
     * remains.
     */
    public static void copy(Context context, Uri srcUri, File dstFile) {
        try (InputStream inputStream = context.getContentResolver().openInputStream(srcUri)) {
            if (inputStream == null) return;
            try (OutputStream outputStream = new FileOutputStream(dstFile)) {
                IOUtils.copyStream(inputStream, outputStream);
                inputStream.close();
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            dstFile.delete();
        }
    }

    /**
     * Returns the DATA column of the first row the query returns, closing the cursor afterwards,
     * or null when the resolver returns no cursor.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            } finally {
                cursor.close();
            }
        } else
            return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("bindViews","onResume called handle drawing activity");
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("bindViews","onReStart called handle drawing activity");
    }

    /**
     * Builds the discard warning. The button with id noBtn is labelled "Yes": it opens
     * New_Ui_Activity and finishes this screen. The button with id yesBtn is labelled "No" and
     * only dismisses the dialog.
     */
    public void Create_Alert_Dialog() {
        View dialog = View.inflate(this, R.layout.yes_no_dialog,null);
        alertDialog = new AlertDialog.Builder(this).setView(dialog);
        final AlertDialog d = alertDialog.create();

        TextView message_text = dialog.findViewById(R.id.messages);
        TextView save_text = dialog.findViewById(R.id.save_text);
        Button messages_no = dialog.findViewById(R.id.noBtn);
        Button messages_yes = dialog.findViewById(R.id.yesBtn);
        messages_no.setText("Yes");
        messages_yes.setText("No");
        messages_no.setBackgroundColor(Color.parseColor("#C8C8C8"));
        messages_yes.setBackgroundColor(Color.parseColor("#d65471"));

        message_text.setText("Do you want to discard the changes?");
        save_text.setText("Warning");
        messages_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HandleDrawingActivity.this, New_Ui_Activity.class);
                startActivity(intent);
                d.dismiss();
                finish();
            }
        });
        messages_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        d.show();
    }
    /**
     * Never calls super, so the back key never closes the screen by itself; leaving happens only
     * through the dialog's discard button. In words mode it also closes the view's background
     * dialog, if the view exists.
     */
    @Override
    public void onBackPressed() {
        // Code here executes on main thread after user presses button

        Create_Alert_Dialog();
        if (word) {
            if(drawableOnTouchView!=null)
            drawableOnTouchView.dismissDialogBackground();
        }
    }
}
