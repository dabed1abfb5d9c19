/*
 * Shows the drawing or recorded scene the caller passed in and lets the user discard it, add
 * another scene, save it as a draft or publish it. For the video subtypes d31, d01, d11 and d41
 * the file at file_path plays through an ExoPlayer preview; any other subtype decodes it as a
 * bitmap. Publishing opens TitleDialog for a new post, or goes straight to saveData for drafts and
 * custom drawings. saveData builds a Firestore board map, hands it with the paths and media types
 * to TitleDialogTempData, starts UploadPodService and jumps to ContestsCarouselActivity. Discard
 * and add-scene instead return a "result" extra of "clear" or "add" to the caller. Every handler
 * relies on fields that onCreate fills from intent extras.
 */
package com.solsarix.app.Drawing.Main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;
import com.solsarix.app.Activities.ContestsCarouselActivity;
import com.solsarix.app.Dialogs.TitleDialog;
import com.solsarix.app.Dialogs.YesNoDialog;
import com.solsarix.app.Models.GroupModel;
import com.solsarix.app.R;
import com.solsarix.app.Services.TitleDialogTempData;
import com.solsarix.app.Services.UploadPodService;
import com.solsarix.app.Utils.Util;
import com.solsarix.app.VideoModule.Models.TemplateModel;
import com.volokh.danylo.hashtaghelper.HashTagHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class DisplayImageActivity extends AppCompatActivity {

    /**
     * Board id and title from the caller's extras, passed unchanged into the bundles and into
     * TitleDialogTempData.
     */
    private String oldBoardId;
    private String oldTitle;
    private ImageView finalImageView;
    private PlayerView playerView;
    private SimpleExoPlayer player;
    private GroupModel groupmodel;
    /**
     * Read from the "orientation" extra. A value of 1 locks sensor landscape and any other value
     * locks portrait. The raw long is also written into every bundle and into the board map.
     */
    private long isPortrait;
    /**
     * Always this activity; used as the Context for dialogs, preferences, MediaStore inserts and
     * starting the upload service.
     */
    private Activity mActivity;
    private AlertDialog.Builder alertDialogBuilder;
    SharedPreferences prefs;
    ProgressDialog progressDialog;
    /**
     * Earlier scene files from the caller. saveData appends them after the current file in path2,
     * and discard and add-scene send them back to the caller.
     */
    private ArrayList<String> video_paths = new ArrayList<>();
    private HashTagHelper mTextHashTagHelper;
    /**
     * thumbnail_path is filled only in saveData, with the MediaStore URI of a generated video
     * frame, and only when no thumb extra came in.
     */
    private String thumbnail, thumbnail_path = "";
    /**
     * 0 leaves the users list as the subtype rules set it; 1 narrows it to the signed-in user.
     * Written to the board as "visibility".
     */
    private int privacySet = 0;
    /**
     * Constant 3.6E06F (3,600,000) written to the board map as "durationtime"; nothing here
     * changes it.
     */
    private float durationtime = 3.6E06F;
    /**
     * Overwritten from the bundle's "boardtype" in saveData. Every bundle built here puts 1, so
     * layouttype keeps its initial 1.
     */
    private int type = 1;
    /**
     * Upload list built in saveData: the current file goes in at index 0, followed by video_paths,
     * then it is handed to TitleDialogTempData.
     */
    ArrayList<String> path2 = new ArrayList<>();
    int layouttype = 1;
    TemplateModel questionSet;
    /**
     * The "thumbnail" extra, read only for video subtypes. A non-null value marks a video preview
     * and is sent on as the board's thumbnail.
     */
    String thumb;

    /**
     * Stored on the board only when it is non-empty and the post is not a custom drawing.
     */
    private String url_ref = "";
    /**
     * Read only when a "url_ref" extra is present. When true, onCreate saves at once through
     * saveDrawingg.
     */
    private boolean custum_draw = false;
    /**
     * Path of the previous scene's file, or "" when there is none; editDrawing branches on this.
     */
    private String pathPrev = "";
    private boolean addScene = true;
    private ArrayList<String> video_paths2 = new ArrayList<>();
    private boolean draft_new = false;
    private boolean from_Player = false;

    /**
     * Collects download URLs from upload_image, one per finished upload.
     */
    private ArrayList<String> url_videos = new ArrayList<>();
    Button editVideo;
    /**
     * Request code 111 is the value onActivityResult matches to pick up the transcoded file.
     */
    public void startTranscodeDialog() {
        Intent intent = new Intent(this, TranscoderActivity.class);
        intent.putExtra("filePath",file_path);
        startActivityForResult(intent, 111);
    }

    /**
     * Setting player to null is how onResume knows it must build a new player.
     */
    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Only pauses, so the player and its loaded media survive until onStop releases them.
     */
    @Override
    protected void onPause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        releasePlayer();
        super.onStop();
    }

    @Override
    protected void onResume() {
        // onStop released the player, so it is rebuilt here when missing, for video previews only.
        // file_path must be set by now, because new File(null) throws NullPointerException.
        if (player == null && thumb != null) {
            initializePlayer(String.valueOf(Uri.fromFile(new File(file_path))));
        }

        super.onResume();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is fixed before setContentView so the layout inflates in the locked
        // orientation.
        isPortrait = getIntent().getLongExtra("orientation", 0);
        isPortrait = getIntent().getLongExtra("orientation", 0);

        if (isPortrait == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_display_image);
        mActivity = this;

        alertDialogBuilder = new AlertDialog.Builder(mActivity);
        prefs = mActivity.getSharedPreferences("login", Context.MODE_PRIVATE);

        if (getIntent().hasExtra("draft_new"))
            draft_new = getIntent().getBooleanExtra("draft_new", false);
        if (getIntent().hasExtra("from_Player"))
            from_Player = getIntent().getBooleanExtra("from_Player", false);

        // Whether or not this block runs, the line after it reads questionset again. The extra
        // must be present, because getSubtype is called on the result right after.
        if (getIntent().hasExtra("questionset")) {
            questionSet = (TemplateModel) getIntent().getSerializableExtra("questionset");
            oldBoardId = getIntent().getStringExtra("oldBoardId");
            oldTitle = getIntent().getStringExtra("oldTitle");
            if (getIntent().hasExtra("url_ref")) {
                url_ref = getIntent().getStringExtra("url_ref");
            }

        }
        questionSet = (TemplateModel) getIntent().getSerializableExtra("questionset");

        // For video subtypes the edit button becomes Discard, the draft button shows only when the
        // screen was not opened from the player, and editVideo stays hidden until the first Save
        // press shows it (see saveDrawing).
        if(questionSet.getSubtype().equals("d31") || questionSet.getSubtype().equals("d01") || questionSet.getSubtype().equals("d11") || questionSet.getSubtype().equals("d41")){
            TextView t1 = ((TextView)findViewById(R.id.editButton));
            t1.setText("Discard");
            if(!from_Player) {
                findViewById(R.id.draftButton).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.draftButton).setVisibility(View.GONE);
            }
            findViewById(R.id.continueButton).setVisibility(View.VISIBLE);
            findViewById(R.id.saveButton).setVisibility(View.GONE);
            findViewById(R.id.addScene).setVisibility(View.VISIBLE);
            editVideo = (Button)findViewById(R.id.editVideo);
            editVideo.setVisibility(View.GONE);
            editVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startTranscodeDialog();
                }
            });
        }
        // Read again outside the questionset block, so these two fields come from the extras in
        // every case.
        oldBoardId = getIntent().getStringExtra("oldBoardId");
        oldTitle = getIntent().getStringExtra("oldTitle");

        // custum_draw is honoured only together with url_ref; without url_ref it stays false.
        if (getIntent().hasExtra("url_ref")) {
            url_ref = getIntent().getStringExtra("url_ref");
            if (getIntent().hasExtra("custum_draw")) {
                custum_draw = getIntent().getBooleanExtra("custum_draw", false);
            }
        }
        if (getIntent().hasExtra("pathPrev")) {
            pathPrev = getIntent().getStringExtra("pathPrev");
        }
        // file_path must be set before saveDrawingg runs, because Save_custum_draw passes it on as
        // the upload path.
        file_path = getIntent().getStringExtra("image");

        // A custom drawing skips the preview: saveData starts the upload and finishes the activity
        // while onCreate is still running.
        if(custum_draw){
            saveDrawingg();
        }






        finalImageView = findViewById(R.id.finalImageView);
        playerView = findViewById(R.id.finalVideoView);

        if (getIntent().hasExtra("video_paths")) {
            video_paths = getIntent().getStringArrayListExtra("video_paths");
        }
        if (getIntent().hasExtra("video_paths2")) {
            video_paths2 = getIntent().getStringArrayListExtra("video_paths2");
        }


        // A video preview starts only when a thumbnail extra came in. Without one, no media is
        // loaded into either view.
        if(questionSet.getSubtype().equals("d31") || questionSet.getSubtype().equals("d01") || questionSet.getSubtype().equals("d11") || questionSet.getSubtype().equals("d41")){
            thumb = getIntent().getStringExtra("thumbnail");
            if(thumb != null) {
                finalImageView.setVisibility(View.GONE);
                playerView.setVisibility(View.VISIBLE);
                initializePlayer(String.valueOf(Uri.fromFile(new File(file_path))));
            }

        }
        else {
            if (file_path != null) {
                // decodeFile returns null for a file it cannot decode, and setImageBitmap(null)
                // then leaves the view empty.
                Bitmap myBitmap = BitmapFactory.decodeFile(file_path);
                finalImageView.setImageBitmap(myBitmap);
            }
        }

    }


    /**
     * Discard handler. With no previous scene, the current file is deleted and video subtypes get
     * "clear" so the caller can reset. Otherwise the current file is deleted and the caller gets
     * "add" with pathPrev and video_paths, which brings back the scene before it. Other subtypes
     * get RESULT_OK with no result extra.
     */
    public void editDrawing(View view) {
        if (pathPrev.equals("")) {
            Intent intent = new Intent();
            File fdelete = new File(file_path);
            if (fdelete.isFile())
                fdelete.delete();
            File fdelete2 = new File(pathPrev);
            if (fdelete2.isFile())
                fdelete2.delete();
            if(questionSet.getSubtype().equals("d31") || questionSet.getSubtype().equals("d01") || questionSet.getSubtype().equals("d11") || questionSet.getSubtype().equals("d41"))
            intent.putExtra("result", "clear");
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            Intent intent = new Intent();
            File fdelete = new File(file_path);
            if (fdelete.isFile())
                fdelete.delete();
            if(questionSet.getSubtype().equals("d31") || questionSet.getSubtype().equals("d01") || questionSet.getSubtype().equals("d11") || questionSet.getSubtype().equals("d41")) {
                intent.putExtra("result", "add");
                intent.putExtra("file_path",pathPrev);
                intent.putStringArrayListExtra("video_paths", video_paths);

            }
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Builds a new player on every call and starts it at once. prepare(source, true, false) starts
     * from position 0 but keeps the player's state.
     */
    private void initializePlayer(String url) {

        player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this), new DefaultTrackSelector(), new DefaultLoadControl());
        playerView.setPlayer(player);
        player.setPlayWhenReady(true);
        MediaSource mediaSource = buildMediaSource(Uri.parse(url));


        player.prepare(mediaSource, true, false);

    }

    /**
     * Extractor-based source for local file URIs; "Exoplayer-local" is only the user-agent string
     * given to the data source factory.
     */
    private MediaSource buildMediaSource(Uri uri) {


        return new ExtractorMediaSource.Factory(new DefaultDataSourceFactory(this, "Exoplayer-local")).
                createMediaSource(uri);

    }



    /**
     * Asks for confirmation first. Yes saves the draft through uploadDraft, and both buttons close
     * the dialog.
     */
    public void draftDrawing(View view) {
        final YesNoDialog yesNoDialog = new YesNoDialog(mActivity);
        yesNoDialog.setOnButtonsClickListener(new YesNoDialog.OnButtonsClick() {
            @Override
            public void OnYesClick() {
                uploadDraft();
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
     * Current output file. It starts as the "image" extra and is replaced when the transcoder
     * returns a different path.
     */
    private String file_path;

    /**
     * Used only for custom drawings. It skips the title dialog and goes through Save_custum_draw
     * to saveData.
     */
    public void saveDrawingg() {

        if (file_path != null) {
                Save_custum_draw(file_path);


        } else {
            Toast.makeText(this, "Some Thing Went Wrong!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Confirms before leaving. Yes returns "clear" to the caller for video subtypes; other
     * subtypes get RESULT_OK with no extra.
     */
    @Override
    public void onBackPressed() {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

        builder.setTitle("Warning");
        builder.setMessage("Going back will discard your current drawing. Do you wanna go back?");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent();
                if(questionSet.getSubtype().equals("d31") || questionSet.getSubtype().equals("d01") || questionSet.getSubtype().equals("d11") || questionSet.getSubtype().equals("d41"))
                intent.putExtra("result", "clear");
                setResult(Activity.RESULT_OK, intent);
                dialog.dismiss();
                finish();


            }

        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        final androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The button colours are set in onShow because AlertDialog.getButton returns null
                // until the dialog has been shown.
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.primary_dark));
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.primary_dark));
            }
        });


        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Transcoder result. If the new path differs, the old file is deleted and file_path moves
        // to the new file. onResume runs after this callback and rebuilds a released player from
        // the new file_path.
        if (requestCode == 111) {
            if(data != null) {
                String newString = data.getStringExtra("file_path");
                Log.d("TAG","new_path"+newString);
                Log.d("TAG","file"+file_path);
                if(!file_path.equals(newString)) {
                    File fdelete = new File(file_path);
                    if (fdelete.delete()) {
                        Log.d("TAG","dleted");
                    } else {
                        Log.d("TAG","not deeteeeeeee");
                    }
                    file_path = newString;
                    // A custom drawing is saved again with the transcoded file.
                    if(custum_draw){
                        saveDrawingg();
                    }
                }

            }
        }

    }

    /**
     * Builds a publish bundle with "abc" as board id, title and post title. Subtype "e" empties
     * the users list. Because custum_draw is true here, saveData leaves out the questionset even
     * though "from" is "audiomodule".
     */
    private void Save_custum_draw(String path){
        Bundle bundle = new Bundle();

        bundle.putInt("boardtype", 1);
        bundle.putString("path", path);
        bundle.putString("mediatype", "1");
        bundle.putString("oldBoardId", "abc");
        bundle.putString("oldTitle", "abc");
        bundle.putSerializable("questionset",questionSet);
        bundle.putLong("orientation", isPortrait);
        bundle.putString("subtype", "e");
            bundle.putString("from", "audiomodule");
            String title = "abc";

        saveData(title, bundle);
    }

    /**
     * Saving takes two presses. The first shows editVideo, deletes the previous scene file and
     * swaps Continue/Add Scene for Save. The second, with editVideo visible, uploads. editVideo is
     * assigned only in the video-subtype branch of onCreate; other subtypes upload on the first press.
     */
    public void saveDrawing(View view) {
        // Upload branch: taken when editVideo was never assigned (non-video subtypes) or after the
        // first press has shown it.
        if(editVideo == null || editVideo.getVisibility()==View.VISIBLE){
        if (file_path != null) {
            // The preview is released before the title dialog; onResume rebuilds it only when
            // thumb is set.
            if(player!=null){
                releasePlayer();
            }
            // Opened from the player, the post goes through Update_Document, which adds the
            // from_Player flag; otherwise it goes through UplaodFile as a new post.
            if(from_Player) {
                Update_Document(file_path, false);
            }
            else UplaodFile(file_path, false);


        } else {
            Toast.makeText(this, "Some Thing Went Wrong!", Toast.LENGTH_SHORT).show();
        }
        }
        else{
            editVideo.setVisibility(View.VISIBLE);
            // First press: the previous scene file is deleted, and Continue and Add Scene give way
            // to Save.
            File fdelete2 = new File(pathPrev);
            if (fdelete2.isFile())
                fdelete2.delete();
            findViewById(R.id.addScene).setVisibility(View.GONE);
            findViewById(R.id.continueButton).setVisibility(View.GONE);
            findViewById(R.id.saveButton).setVisibility(View.VISIBLE);

        }
    }



    /**
     * Same bundle as the non-draft path of UplaodFile plus "from_Player", shown in TitleDialog.
     * Subtypes "e" and "f" pass through and any other becomes "a"; for example d31 sends mediatype
     * "3" with subtype "a".
     */
    private void Update_Document(String path, boolean is_subpost) {
        TitleDialog titleDialog = new TitleDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("boardtype", 1);
        bundle.putString("path", path);

        if(questionSet.getSubtype().equals("d31") || questionSet.getSubtype().equals("d01") || questionSet.getSubtype().equals("d11") || questionSet.getSubtype().equals("d41")) {
            bundle.putString("mediatype", "3");
            bundle.putString("cameraview", "0");
            if(thumb!=null){
                bundle.putString("thumbnail", thumb);
            }
        }
        else {
            bundle.putString("mediatype", "1");
        }

        bundle.putString("oldBoardId", oldBoardId);
        bundle.putString("oldTitle", oldTitle);
        bundle.putSerializable("questionset",questionSet);
        bundle.putLong("orientation", isPortrait);
        if (questionSet.getSubtype().equals("e")) {
            bundle.putString("subtype", "e");
        } else if (questionSet.getSubtype().equals("f")) {
            bundle.putString("subtype", "f");
        } else {
            bundle.putString("subtype", "a");
        }
        bundle.putString("from", "audiomodule");
        bundle.putBoolean("from_Player",from_Player);
        titleDialog.setArguments(bundle);
        titleDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragmentTheme);
        titleDialog.show(getSupportFragmentManager(), "titledialog");
    }


    /**
     * Reads the whole file into a byte array sized from File.length, then uploads it as index 0
     * under the given board id.
     */
    private void prepareImagesForUpload(String id, String path) {
        File file = new File(path);
        int size = (int) file.length();
        byte[] bytes = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(
                    new FileInputStream(file));
            buf.read(bytes, 0, bytes.length);
            buf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        uploadImage(bytes, 0, id, path);
    }

    public void uploadImage(byte[] bytes, final int index, final String parentid, String path) {
        // Keeps the text after the last slash, for example "/a/b/x.png" gives "x.png"; with no
        // slash, lastIndexOf is -1 and the whole path is kept.
        final String fileUriString = path.substring(path.lastIndexOf("/") + 1, path.length());
        FirebaseStorage.getInstance().getReference().child(parentid + "/images/").child(fileUriString).putBytes(bytes).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                File file = new File(fileUriString);
                file.delete();
                FirebaseStorage.getInstance().getReference().child(parentid + "/images/").child(fileUriString).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        List<String> url_images = new ArrayList<>();
                        url_images.add(uri.toString());

                        List<String> mediatypes = new ArrayList<>();
                        // The update writes one image URL with mediatype "3" and sets visibility
                        // to 1.
                        mediatypes.add("3");

                        Map<String, Object> data = new HashMap<>();
                        data.put("uploadedImages", url_images);
                        data.put("timeInMills", System.currentTimeMillis());
                        data.put("mediatypes", mediatypes);
                        data.put("visibility", 1);

                        FirebaseFirestore.getInstance().collection("board").document(parentid).update(data).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                progressDialog.dismiss();
                                Intent intent = new Intent(getApplicationContext(), ContestsCarouselActivity.class);
                                // NEW_TASK with CLEAR_TOP brings back an existing carousel
                                // instance and clears the activities above it.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        });
                    }
                });
            }
        });
    }


    /**
     * New post (is_subpost false): the bundle goes to TitleDialog, where the title is chosen.
     * Draft (true): no dialog; oldTitle becomes the title and saveData runs at once. The draft
     * bundle carries no cameraview or thumbnail, though saveData still adds the thumb for
     * mediatype "3".
     */
    private void UplaodFile(String path, boolean is_subpost) {
        // The board id is recorded in TitleDialogTempData here only when non-null; saveData
        // records it in every case.
        if (oldBoardId != null) {
            TitleDialogTempData.setOldBoardId(oldBoardId);
        }
        if (!is_subpost) {
            TitleDialog titleDialog = new TitleDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("boardtype", 1);
            bundle.putString("path", path);

            // Video subtypes post as mediatype "3" with cameraview "0"; every other subtype posts
            // as "1".
            if(questionSet.getSubtype().equals("d31") || questionSet.getSubtype().equals("d01") || questionSet.getSubtype().equals("d11") || questionSet.getSubtype().equals("d41")) {
                bundle.putString("mediatype", "3");
                bundle.putString("cameraview", "0");
                if(thumb!=null){
                    bundle.putString("thumbnail", thumb);
                }
            }
            else {
                bundle.putString("mediatype", "1");
            }


            bundle.putString("oldBoardId", oldBoardId);
            bundle.putString("oldTitle", oldTitle);
            bundle.putSerializable("questionset",questionSet);
            bundle.putLong("orientation", isPortrait);
            // Subtype mapping: "e" and "f" pass through and everything else is sent as "a".
            if (questionSet.getSubtype().equals("e")) {
                bundle.putString("subtype", "e");
            } else if (questionSet.getSubtype().equals("f")) {
                bundle.putString("subtype", "f");
            } else {
                bundle.putString("subtype", "a");
            }
            bundle.putString("from", "audiomodule");
            titleDialog.setArguments(bundle);
            titleDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragmentTheme);
            titleDialog.show(getSupportFragmentManager(), "titledialog");
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("boardtype", 1);
            bundle.putString("path", path);

            if(questionSet.getSubtype().equals("d31") || questionSet.getSubtype().equals("d01") || questionSet.getSubtype().equals("d11") || questionSet.getSubtype().equals("d41")) {
                bundle.putString("mediatype", "3");
            }
            else {
                bundle.putString("mediatype", "1");
            }
            bundle.putString("oldBoardId", oldBoardId);
            bundle.putString("oldTitle", oldTitle);
            bundle.putSerializable("questionset",questionSet);
            bundle.putLong("orientation", isPortrait);
            if (questionSet.getSubtype().equals("e")) {
                bundle.putString("subtype", "e");
            } else if (questionSet.getSubtype().equals("f")) {
                bundle.putString("subtype", "f");
            } else {
                bundle.putString("subtype", "a");
            }
            bundle.putString("from", "audiomodule");
            String title = oldTitle;

            saveData(title, bundle);

        }

    }

    /**
     * Draft entry point from draftDrawing; the file is posted as a subpost, so no title dialog
     * appears.
     */
    private void uploadDraft() {
        if (file_path != null) {
            UplaodFile(file_path, true);
        } else {
            Toast.makeText(this, "Some Thing Went Wrong!", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Uploads under a folder named by the current millisecond time. Each download URL is appended
     * to url_videos, and the count is compared with video_paths.size().
     */
    private void upload_image(File file) {
        int size = (int) file.length();
        byte[] bytes = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(
                    new FileInputStream(file));
            buf.read(bytes, 0, bytes.length);
            buf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String path = file.getAbsolutePath();
        int length = file.getAbsolutePath().lastIndexOf("/");

        final long timestamp = System.currentTimeMillis();
        // Same file-name rule as uploadImage: the text after the last slash of the absolute path.
        final String fileUriString = path.substring(length + 1, path.length());
        FirebaseStorage.getInstance().getReference().child(timestamp + "/images/").child(fileUriString).putBytes(bytes).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(getApplicationContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                File file = new File(fileUriString);
                file.delete();
                FirebaseStorage.getInstance().getReference().child(timestamp + "/images/").child(fileUriString).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        url_videos.add(uri.toString());
                        if (url_videos.size() == video_paths.size()) {
                        }
                    }
                });
            }
        });
    }



    /**
     * Publish core. It fills TitleDialogTempData with the board map, path2 and media types, then
     * starts UploadPodService and opens the carousel. Calls before this point only collect data.
     */
    private void saveData(String title, Bundle bundle) {
        type = bundle.getInt("boardtype");
        // The TextView is never displayed; HashTagHelper needs a view to pull the hashtags out of
        // the title.
        TextView textView = new TextView(mActivity);
        textView.setText(title);
        //using hashtaghelper to collect the hashtags of the title
        mTextHashTagHelper = HashTagHelper.Creator.create(ContextCompat.getColor(mActivity, R.color.hashtags), null);
        mTextHashTagHelper.handle(textView);
        //list holds the path of the current file at position 0, followed by the video paths
        path2.add(0, bundle.getString("path"));
        path2.addAll(video_paths);
        TitleDialogTempData.setDraft_new(draft_new);
        TitleDialogTempData.setOldBoardId(oldBoardId);
        // Each save starts its own mediatypes list, so an earlier publish's types stay out.
        // Mediatype "5" below replaces the whole list with just "5".
        TitleDialogTempData.setMediatypes(new ArrayList<>());
        TitleDialogTempData.mediatypes.add(bundle.getString("mediatype"));

        // A bundle with "boardid" skips the upload and navigation entirely; none of the bundles
        // built in this class sets that key.
        if (bundle != null && bundle.containsKey("boardid")) {
            String parentboardid = bundle.getString("boardid");
        } else {
            // This local dialog shadows the field, and the completion paths below dismiss this
            // one.
            final ProgressDialog progressDialog = new ProgressDialog(mActivity);
            progressDialog.setTitle("Uploading, please wait");
            progressDialog.show();
            if (this.type == 0) {
                layouttype = 0;
            }

            HashMap<String, Object> data = new HashMap<>();
            data.put("title", title);
            data.put("desc", "");
            data.put("writeUpText", "");
            // Owner id and name come from the "login" preferences and default to "" when missing.
            data.put("ownerid", mActivity.getSharedPreferences("login", Context.MODE_PRIVATE).getString("userid", ""));
            data.put("ownername", mActivity.getSharedPreferences("login", Context.MODE_PRIVATE).getString("fullname", ""));
            data.put("orientation", isPortrait);
            data.put("date", Util.getDate(new Date()));
            data.put("createdon", System.currentTimeMillis());
            data.put("time", Util.getTime(new Date()));
            data.put("type", "15");
            data.put("boardtype", this.type);
            data.put("layouttype", layouttype);
            data.put("complete", 0);

            if (!custum_draw){
                if (!url_ref.equals("")) {
                    data.put("url_ref", url_ref);
                }
            }

            // Mediatype "3" builds a MINI_KIND frame and stores it in MediaStore only when no thumb
            // was passed in by the caller. createVideoThumbnail returns null for an unreadable
            // video, which is then skipped.
            if (bundle.getString("mediatype").equals("3")) {


                String thumpath = bundle.getString("path");
                if (thumb == null) {
                    Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(thumpath, MediaStore.Images.Thumbnails.MINI_KIND);
                    Log.wtf("PATH_BADDD_825",thumpath);
                    if (thumbnail != null) {
                        thumbnail_path = getImageUri(mActivity, thumbnail).toString();
                    }
                }



                if(thumb!=null){
                    data.put("thumbnail", thumb);
                    Log.d("Thumbnail_TEst","line 670");
                }
                else {
                    data.put("thumbnail", thumbnail_path);
                    Log.d("Thumbnail_TEst","line 673");
                }
                data.put("cameraview", "0");
            }
            // users is a field shared across calls. "e" empties it and "f" sets it to just the
            // signed-in user; later rules can override both.
            String subtype = bundle.getString("subtype");
            if (subtype != null && subtype.equals("e")) {
               userids.clear();
            }
            if (subtype != null && subtype.equals("f")) {

                userids.clear();
                userids.add(prefs.getString("userid", ""));
            }

            // "fromm" is a separate key from "from"; no bundle built in this class sets it, so
            // this block only applies to bundles that carry it.
            if (bundle != null && bundle.getString("fromm") != null) {
                if (bundle.getString("fromm").equals("NotesActivity")) {

                    privacySet = Integer.parseInt(bundle.get("visibility").toString());
                }
                if (bundle.getString("fromm").equals("CameraRecordFragment") && subtype.equals("e")) {

                    userids.clear();
                    userids.add(prefs.getString("userid", ""));
                }
            }

            // Privacy 1 always wins over the subtype rules: the list ends as only the current
            // user.
            if (privacySet == 1) {
                userids.clear();
                userids.add(prefs.getString("userid", ""));
            }


            data.put("users", userids);
            if (!mTextHashTagHelper.getAllHashTags().isEmpty()) {
                // Tags are lowercased in place before storing, so "Art" and "art" become the same
                // tag.
                ListIterator<String> itr = mTextHashTagHelper.getAllHashTags().listIterator();
                while (itr.hasNext()) {
                    String item = itr.next();
                    itr.set(item.toLowerCase());
                }
                data.put("hashtags", mTextHashTagHelper.getAllHashTags());
            }
            String setID = null;
            // Grouping is (has "from" and it is "videomodule") or "from" is "audiomodule", then
            // not custum_draw. Every bundle here uses "audiomodule", so the questionset and its id
            // are stored for any post that is not a custom drawing.
            if ((bundle.containsKey("from") && bundle.getString("from").equals("videomodule") || bundle.getString("from").equals("audiomodule")) && !custum_draw) {
                TemplateModel questionSet = (TemplateModel) bundle.getSerializable("questionset");
                data.put("questionset", questionSet);
                data.put("questionsetId", questionSet.getId());
                setID = questionSet.getId();
            }

            if (bundle != null && bundle.getString("parentboardid") != null) {
                data.put("boardid", bundle.getString("parentboardid"));
            }
            
            data.put("durationtime", durationtime);
            
            if (groupmodel != null) {
                data.put("groupId", groupmodel.getGroupId());
                data.put("groupdata", groupmodel);
            }
            
            data.put("visibility", privacySet);
            data.put("special", 0);
    
            long currentTime = System.currentTimeMillis();
            data.put("timeInMills", currentTime);
            
            if (groupmodel != null) {
                TitleDialogTempData.setGroupId(groupmodel.getGroupId());
            }
            
            // All of the board data is stored in TitleDialogTempData before UploadPodService is
            // started below.
            TitleDialogTempData.setHashMap(data);
            TitleDialogTempData.setDraw_custum_image(custum_draw);
            TitleDialogTempData.setDraft_new(draft_new);
            // Example: a "5" bundle leaves mediatypes as ["5"] whatever it held before.
            if(bundle.getString("mediatype").equals("5")){
                TitleDialogTempData.mediatypes.clear();
                TitleDialogTempData.mediatypes.add("5");
            }
            TitleDialogTempData.setMediatypes(TitleDialogTempData.mediatypes);
            Log.d("MediaTypes","Line 941"+ TitleDialogTempData.mediatypes.toString());
            TitleDialogTempData.setPath2(path2);
            // Non-video posts clear any leftover thumbnail in the shared temp data.
            if(!bundle.getString("mediatype").equals("3")){
                TitleDialogTempData.setThumbnail(null);


            }
            // Bundles built in this class carry mediatype "1" or "3", so this branch is always
            // taken from them. With a questionset id, the set's "lastmodified" is updated first
            // and the service starts on completion, whether it succeeded or failed.
            if (bundle.getString("mediatype").equals("3") || bundle.getString("mediatype").equals("4") || bundle.getString("mediatype").equals("5") || bundle.getString("mediatype").equals("1")) {
                if (setID != null) {
                    FirebaseFirestore.getInstance().collection("Video_Input").document("8SS5s6C0RaSEAnpgzwHP").collection("Sets").document(setID).update("lastmodified", currentTime).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            progressDialog.dismiss();
                            Intent intent = new Intent(mActivity, UploadPodService.class);
                            ContextCompat.startForegroundService(mActivity, intent);
                            if (mActivity instanceof DisplayImageActivity) {
                                Intent intent2 = new Intent(mActivity, ContestsCarouselActivity.class);
                                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent2);
                                mActivity.finish();
                            }
                        }
                    });
                } else {
                    Intent intent = new Intent(mActivity, UploadPodService.class);
                    progressDialog.dismiss();
                    ContextCompat.startForegroundService(mActivity, intent);
                    if (mActivity instanceof DisplayImageActivity) {
                        progressDialog.dismiss();
                        Intent intent2 = new Intent(mActivity, ContestsCarouselActivity.class);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent2);
                        mActivity.finish();
                    }

                }
            } else {
                Intent intent = new Intent(mActivity, UploadPodService.class);
                progressDialog.dismiss();
                ContextCompat.startForegroundService(mActivity, intent);
                if (mActivity instanceof DisplayImageActivity) {
                    progressDialog.dismiss();
                    Intent intent3 = new Intent(mActivity, ContestsCarouselActivity.class);
                    intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent3);
                    mActivity.finish();
                }

            }
        }
    }


    /**
     * Stores the bitmap in MediaStore under the title "Title<millis>" and returns the URI that
     * insertImage reports.
     */
    private Uri getImageUri(Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        return Uri.parse(MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), inImage, "Title" + System.currentTimeMillis(), null));

    }


    /**
     * Same MediaStore insert, but with a caller-supplied Context; saveData uses it for generated
     * video thumbnails.
     */
    public Uri getImageUri(Context context, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Log.wtf("PATH_BADDD_1440", inImage.toString());

        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        return Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), inImage, "Title" + System.currentTimeMillis(), null));
    }

    /**
     * Users list written to the board as "users"; the subtype and privacy rules in saveData fill
     * it.
     */
    ArrayList<String> userids = new ArrayList<>();

    /**
     * Video subtypes delete the previous scene file and return "add" with the current file and
     * video_paths, so the caller can record the next scene. Other subtypes return RESULT_OK with
     * no extras.
     */
    public void addScene(View view) {
        Intent intent = new Intent();
        if(questionSet.getSubtype().equals("d31") || questionSet.getSubtype().equals("d01") || questionSet.getSubtype().equals("d11") || questionSet.getSubtype().equals("d41")) {
            File fdelete2 = new File(pathPrev);
            if (fdelete2.isFile())
                fdelete2.delete();
            intent.putExtra("result", "add");
            intent.putExtra("file_path",file_path);
            intent.putStringArrayListExtra("video_paths", video_paths);



        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
