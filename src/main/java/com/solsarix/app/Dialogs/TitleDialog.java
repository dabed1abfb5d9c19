/*
 * Full-screen DialogFragment in which the user titles a post, tags it, picks privacy, duration and
 * media, and then submits it. onCreateView reads the arguments bundle, fills the spinners and
 * wires the listeners. It also subscribes to the app event bus and starts async Firestore reads
 * for challenge tags, an edited board's media, the user's followers and the admin list. Typed text
 * passes through a TextWatcher that collects #tags, drives live tag suggestions and can swap
 * letters for emoji. Save appends challenge tags to the title and routes to Direct_upload_Draft or
 * saveData. saveData either renames an existing board or builds a post map, stores it with the
 * parallel path2/mediatypes lists in TitleDialogTempData and enqueues UploadPodWorker.
 */
package com.solsarix.app.Dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;
import com.solsarix.app.Activities.AddMembersActivity;
import com.solsarix.app.Activities.ContestsCarouselActivity;
import com.solsarix.app.Activities.DurationActivity;
import com.solsarix.app.Adapters.ImageSliderAdapter;
import com.solsarix.app.Application;
import com.solsarix.app.AudioModule.app.main.mediaActivity;
import com.solsarix.app.Drawing.Main.DisplayImageActivity;
import com.solsarix.app.Drawing.Main.PlayerActivity;
import com.solsarix.app.Drawing.Main.TranscoderActivity;
import com.solsarix.app.Drawing.Main.TranscoderActivity2;
import com.solsarix.app.DrawingByNumber.DrawingByNumber;
import com.solsarix.app.Fragments.TopicFormFragment;
import com.solsarix.app.MemeModule.EditingLibrary.EditImageActivity;
import com.solsarix.app.Models.ContactModel;
import com.solsarix.app.Models.FileModel;
import com.solsarix.app.Models.GroupModel;
import com.solsarix.app.Models.HashTag;
import com.solsarix.app.Models.Reminder;
import com.solsarix.app.Models.TopicModel;
import com.solsarix.app.NewUI.Profile.Profile_New;
import com.solsarix.app.R;
import com.solsarix.app.Services.TitleDialogTempData;
import com.solsarix.app.Services.TitleDialogTempData2;
import com.solsarix.app.Services.UplaodPodService2;
import com.solsarix.app.Shapes.PaintActivity;
import com.solsarix.app.Utils.Util;
import com.solsarix.app.Utils.downloadFileFromDrive;
import com.solsarix.app.VideoModule.Models.TemplateModel;
import com.solsarix.app.VideoModule.RecordActivity;
import com.solsarix.app.VideoRecording.VideoPreviewActivity;
import com.solsarix.app.WorkManager.UploadPodWorker;
import com.solsarix.app.WriteUpModule.WriteUpReviewActivity;
import com.volokh.danylo.hashtaghelper.HashTagHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Implements the slider adapter's two callbacks: open() lets the media strip ask for another
 * image, and deleted(pos) removes an item. Most state lives in instance fields that are filled in
 * onCreateView, changed by listeners and bus events, and read once by saveData.
 */
public class TitleDialog extends DialogFragment implements ImageSliderAdapter.OpenImagePicker,ImageSliderAdapter.ItemChanged{

    /**
     * Request code passed by select_Image and matched in onActivityResult; CHOOSING_IMAGE_REQUEST
     * (1) and SELECT_VIDEO (2) are the other two codes handled there.
     */
    public static final int PICK_IMAGE = 101;
    public TextView save;
    private TextView category;
   private View fragmentView;
    private String _fileName;
    /**
     * path2 and mediatypes are parallel lists: entry i of mediatypes is the media type code of the
     * file at path2 entry i. Every add, clear and remove must keep them aligned, because
     * ImageSliderAdapter receives both lists by reference and deleted() removes the same index
     * from each.
     */
    ArrayList<String>  path2=new ArrayList<>();
    ArrayList<String> mediatypes=new ArrayList<>();
    private RecyclerView uploadedimagerecycler;
    private Switch boardtype;
    Spinner privacy, duration;
    Button btnEventDateTime;
    ImageView emoji;

    private EditText mTitleText;
    private EditText mTitleUrl;
    private EditText desc;
    private TitleChange titleChange;
    private Reminder reminder;
    private View cross;
    TextView selecteddate;
    /**
     * Holds each drive download task started from onActivityResult or setUpDocumentPost.
     */
    private List<downloadFileFromDrive> taskList = new ArrayList<downloadFileFromDrive>();
    /**
     * Board type written to the post as "boardtype". It starts from the "boardtype" argument (0
     * when the key is absent, since getInt defaults to 0). A user pick of "Always" sets it to 1,
     * and saveData sets layouttype to 0 when it is 0.
     */
    private int type = 1;
    FirebaseStorage storage = FirebaseStorage.getInstance();
    /**
     * Text length captured in beforeTextChanged. onTextChanged compares it with the new length so
     * deletions skip emoji conversion.
     */
    private int lastLength;
    View contentView;
    ProgressDialog progressDialog;SharedPreferences prefs;
    private Context context;
    private int imagecounter=0;
    /**
     * Request code for results that carry a "selectedImages" extra and optionally a "from" extra
     * ("drive" or "camera"); see onActivityResult.
     */
    private int CHOOSING_IMAGE_REQUEST = 1;
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * privacySet and privacySet2 are set by the privacy spinner. privacySet 1 makes saveData
     * restrict the audience to the current user. For ordinary posts the stored "visibility" ends
     * up equal to privacySet2. durationSet is 2 only after "Custom" is picked.
     */
    private int privacySet = 0, privacySet2 = 1,durationSet=1;
    /**
     * Stays false until the duration spinner's first callback, which lets that listener tell the
     * layout-time report apart from a real pick.
     */
    private boolean durationPicked = false;
    /**
     * Audience ids written as "users". Index 0 is the current user's id from the "login" prefs,
     * and Check_Admin reads that index. Followers are appended asynchronously, bus events add
     * picked contacts, and the privacy spinner and saveData clear the list and re-add the owner.
     */
    private ArrayList<String> userids;
    /**
     * Label order matters: the duration listener's switch treats position 0 as Always, 1 as one
     * day and 2 as Custom.
     */
    String[] durationtype={"Always","1 Day", "Custom"};
    String[] privacytype={"Public","Private"};
    /**
     * Post lifetime in milliseconds, stored as "durationtime". The default is 1 × 60 × 60 × 1000 =
     * 3,600,000 (one hour). It becomes 86,400,000 on "1 Day", or takes a Float or Date value from
     * the bus.
     */
    private float durationtime= (1 * (60 * 60 * 1000));
    /**
     * Host callback, assigned only when no "boardid" argument is passed and the activity
     * implements it. uploadImage calls onTitleChange after all images are stored; saveData calls
     * onDismiss after handing the post to the worker.
     */
    public interface TitleChange {
        void onTitleChange(String title, Reminder reminder,String boardid,int layouttype);
        void onDismiss();
    }
    private Boolean spinnerTouched = false;
    private GroupModel groupmodel;

    RelativeLayout root,bottomrl;
    /**
     * When true, the TextWatcher replaces each typed character with an emoji from map. The emoji
     * button toggles it, and the first open after the "isFirstDevice" pref is set turns it on.
     */
    private boolean emojiConverter = false;
    /**
     * Interest names chosen in the chips dialog; saveData stores them as "Interests" after the
     * language reduction shown there.
     */
    ArrayList<String> chips = new ArrayList<>();
    int layouttype=1;
    Chip temp_chip;
    ChipGroup chipGroup,selected_chipGroup;
    /**
     * Thumbnail for a video post (mediatype "3"), filled in saveData from the "thumbnail" argument
     * or from a generated MediaStore image.
     */
    String thumbnail_path="";
    boolean from_NotesActivity=false;
 ImageSliderAdapter imageSliderAdapter;
    HashTagHelper mTextHashTagHelper;

    Uri custum_video_uri;
    private static final int SELECT_VIDEO = 2;
    String selectedVideoPath;
    boolean cutum_Video=false;
    String Custume_Video_thumbnail_path;

    ImageView addmedia;

    private String writeUp = "";
    /**
     * Column projections for the two static MediaStore lookups, getThumbnailPathForLocalFile and
     * getFileId.
     */
    public static String[] thumbColumns = {MediaStore.Video.Thumbnails.DATA};
    public static String[] mediaColumns = {MediaStore.Video.Media._ID};

    /**
     * Filled by the phone lookup in fetch_Users_dialog. When userid_from_dialog is non-null,
     * saveData posts with this user as owner instead of the logged-in user.
     */
    public String userid_from_dialog = null;
    public String username_from_dialog = null;
LinearLayout privacy_duration;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }



    RecyclerView tag_recycler_view;
    LinearLayout tagLayout;
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
   TextView tvChallengeTags;

  /**
   * Emoji lookup keyed by upper-case character; each value lists code points, and one is picked at
   * random per keystroke. createEmojiMap fills it in onCreateView.
   */
  Map<Character,List<Integer>> map=new HashMap<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_title, container, false);
        contentView = view;
        context = getActivity();
        prefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        fragmentView = view;
        progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        tvChallengeTags = view.findViewById(R.id.tv_challenge_tags);

        if (getArguments() != null) {
            // Null when the key is absent; saveData stores the value as "writeUpText".
            writeUp = getArguments().getString("writeUpText");

        }

        upload_video = view.findViewById(R.id.upload_video);
        // Attaches the popup menu to upload_video. The layout decides its initial visibility, and
        // only Check_Admin, after finding the user in the admin list, makes it visible.
        show_menu_For_uploading();
        if (getArguments().containsKey("from") && getArguments().getString("from").equals("videomodule")) {
            TemplateModel videoQuestionSet = (TemplateModel) getArguments().getSerializable("questionset");
        }

        tag_recycler_view = view.findViewById(R.id.tag_recycler_view);
        tag_recycler_view.setLayoutManager(new LinearLayoutManager(getContext()));
        tagLayout = view.findViewById(R.id.tagLayout);

        privacy_duration = view.findViewById(R.id.privacy_duration);
        mTitleText = (EditText) view.findViewById(R.id.title);
        mTitleUrl = (EditText) view.findViewById(R.id.title_url);
        privacy = view.findViewById(R.id.privacy);
        duration = view.findViewById(R.id.duration);
        boardtype = (Switch) view.findViewById(R.id.boardtype);
        addmedia=view.findViewById(R.id.addmedia);
        emoji = (ImageView) view.findViewById(R.id.emoji);
        root = view.findViewById(R.id.root);

        bottomrl = view.findViewById(R.id.bottomrl);
        save = (TextView) view.findViewById(R.id.save);
        cross = view.findViewById(R.id.cross);
        category = view.findViewById(R.id.category);
        // The helper colours #words in the title and supplies getAllHashTags(), which the save
        // paths read.
        mTextHashTagHelper = HashTagHelper.Creator.create(ContextCompat.getColor(context, R.color.hashtags), null);
        mTextHashTagHelper.handle(mTitleText);

        selected_chipGroup = view.findViewById(R.id.selected_chipGroup);
        selected_chipGroup.setVisibility(View.GONE);

        if (getArguments().getString("oldTitle") != null) {
            mTitleText.setText(getArguments().getString("oldTitle"));
        }
  // Portfolio value 1 hides the privacy and duration row; getImageUri also returns null for it, so
  // no video thumbnail is written to MediaStore.
  if (getArguments().containsKey("portfolio")){
      if (getArguments().getLong("portfolio")==1){
          privacy_duration.setVisibility(View.GONE);
      }
  }

       // A question set tied to a group hides the privacy and duration row. Challenge type 2 hides
       // the duration spinner as well.
       TemplateModel templateModel= (TemplateModel) getArguments().getSerializable("questionset");
        if (templateModel!=null){
            if (templateModel.getGroupid()!=null){
                privacy_duration.setVisibility(View.GONE);
            }
            if (templateModel.getChallenge()==2){
                privacy_duration.setVisibility(View.GONE);
                duration.setVisibility(View.GONE);
            }
String question_id=templateModel.getId();



// Only a real set id triggers the fetch; null or the literal "abc" skips it. The set document sits
// under a fixed parent document in Video_Input.
if (question_id!=null&&!question_id.equals("abc")){
    // The tag text is set inside runOnUiThread, so the view update happens on the UI thread
    // whatever thread the success listener runs on.
    new Thread(new Runnable() {
        @Override
        public void run() {
            db.collection("Video_Input")
                    .document("8SS5s6C0RaSEAnpgzwHP")
                    .collection("Sets")
                    .document(question_id)
                    .get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            if (documentSnapshot.exists()){
                                TemplateModel templateModel1=documentSnapshot.toObject(TemplateModel.class);
                                List<String> tags=templateModel1.getHashtags();

                                if (tags!=null){
                                    if (tags.size()>0){
                                        // Save appends each of these tags to the title unless it
                                        // is already present, and saveData merges them into
                                        // tags_list.
                                        challenge_tags=tags;
                                       ((Activity)context).runOnUiThread(new Runnable() {
                                           @Override
                                           public void run() {
                                               tvChallengeTags.setVisibility(View.VISIBLE);
                                               // Builds "#tag " per entry; for tags [run, city] the
                                               // text becomes "#run #city ".
                                               String challer_tags="";
                                               for (String tag:tags){
                                                   challer_tags=challer_tags+"#";
                                                   challer_tags=challer_tags+tag;
                                                   challer_tags=challer_tags+" ";
                                               }
                                               tvChallengeTags.setText(challer_tags);

                                           }
                                       });


                                    }

                                }
                            }
                        }
                    });
        }
    }).start();
}

        }







        // Starts in emoji mode once and clears the flag, so later openings start with emoji mode
        // off.
        if (prefs.getBoolean("isFirstDevice", false)) {
            emojiConverter = true;
            emoji.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_good_mood_emoticon));
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isFirstDevice",false);
            editor.apply();
        }
        // A "boardid" argument puts the dialog in edit mode: the title is preloaded, the board's
        // media are fetched, and titleChange stays unset. In this mode saveData only renames the
        // board.
        if (getArguments()!=null&&getArguments().containsKey("boardid")){
            String boardid=getArguments().getString("boardid");
            String title=getArguments().getString("title");
        if (userids!=null){
            userids.clear();
        }
            mTitleText.setText(title);


            FirebaseFirestore.getInstance().collection("board").document(boardid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()){
                 // The board document stores media URLs under "uploadedImages" and their type
                 // codes under "mediatypes", in the same order.
                 ArrayList<String> uploadeimages= (ArrayList<String>) task.getResult().get("uploadedImages");
                    ArrayList<String> mediatypes= (ArrayList<String>) task.getResult().get("mediatypes");
                        FragmentActivity c= getActivity();
                        LinearLayoutManager layoutManager2 = new LinearLayoutManager(c, LinearLayoutManager.HORIZONTAL, false);
                        uploadedimagerecycler.setLayoutManager(layoutManager2);
                        // The adapter is given the fields path2 and TitleDialog.this.mediatypes,
                        // not the locals, because the local mediatypes shadows the field. The
                        // addAll calls below must also target the fields so the adapter sees the
                        // loaded items. This callback runs after onCreateView has assigned
                        // uploadedimagerecycler.
                        imageSliderAdapter = new ImageSliderAdapter(path2,TitleDialog.this.mediatypes,getActivity(),null,"titledialog",TitleDialog.this);
                        uploadedimagerecycler.setAdapter(imageSliderAdapter);
                        if (uploadeimages!=null){
                            path2.addAll(uploadeimages);
                            TitleDialog.this.mediatypes.addAll(mediatypes);

                        }

                        uploadedimagerecycler.setVisibility(View.VISIBLE);
                        imageSliderAdapter.notifyDataSetChanged();
                    }
                }
            });


        }
        else {
            if (getActivity() instanceof TitleChange)
                titleChange = (TitleChange) getActivity();
        }
        // Posting defers focus and the keyboard request until the view is attached; requesting
        // them during inflation has no window to attach to.
        mTitleText.post(new Runnable() {
            @Override
            public void run() {
                mTitleText.requestFocus();
                InputMethodManager imm  = (InputMethodManager) mTitleText
                        .getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                if(imm != null) {
                    //shows the keyboard
                    imm.showSoftInput(mTitleText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
        // Toggles emoji mode and swaps the icon to match; the TextWatcher reads emojiConverter on
        // every change.
        emoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             if (emojiConverter){
                 emojiConverter = false;
                 emoji.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_mood_black_24dp));
             } else  {
                 emojiConverter = true;
                 emoji.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_good_mood_emoticon));
             }
            }
        });

        createEmojiMap();
        uploadedimagerecycler=view.findViewById(R.id.uploadedmediaecycler);
        desc=view.findViewById(R.id.desc);
        mTitleText.setHint("Share anything");

        selecteddate = view.findViewById(R.id.selecteddate);




        // The first spinner report after layout is position 0 ("Always").
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                R.layout.spinner_item,durationtype);


        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        duration.setAdapter(adapter);
        // Default adapter in "form" mode; it is not attached to the recycler here. A "path"
        // argument or a later media result replaces it with one that is attached.
        imageSliderAdapter=
                new ImageSliderAdapter(path2,mediatypes,context,
                        null,"form",TitleDialog.this);

        TemplateModel qs21 = (TemplateModel) getArguments().getSerializable("questionset");
        ArrayAdapter<String> privacyadapter;

        // For challenge type 0 the labels are reversed, but the privacy listener maps positions to
        // values the same way, so position 0 still yields privacySet 1.
        if (qs21!=null&&qs21.getChallenge()==0){
             String[] privacy2 = { "Private","Public",};
            privacyadapter = new ArrayAdapter<String>(context,
                    R.layout.spinner_item,privacy2);
        }

        else{
            privacyadapter = new ArrayAdapter<String>(context,
                    R.layout.spinner_item,privacytype);
        }

        privacyadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        privacy.setAdapter(privacyadapter);



        // Index 0 is the current user's id, or "" when the prefs hold none; the follower fetch,
        // Check_Admin and the privacy handling all rely on that slot.
        userids = new ArrayList<>();
        userids.add(prefs.getString("userid", ""));
        if (getArguments() != null) {
            // A "path" argument seeds the media strip with one item and its type code. Both lists
            // get one entry each, keeping them aligned.
            type = getArguments().getInt("boardtype");
            String path = getArguments().getString("path", "");
            String mediatype = getArguments().getString("mediatype", "");
            if (!path.equalsIgnoreCase("")) {
                path2.add(path);
                mediatypes.add(mediatype);

                LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                uploadedimagerecycler.setLayoutManager(layoutManager2);
             imageSliderAdapter=  new ImageSliderAdapter(path2,mediatypes,getActivity(),
                         null,"titledialog",TitleDialog.this);
                uploadedimagerecycler.setAdapter(imageSliderAdapter);
                uploadedimagerecycler.setVisibility(View.VISIBLE);
                imageSliderAdapter.notifyDataSetChanged();

            }
        }
        // Each follower document id under followers/<userid>/followed_by is appended to userids.
        // The fetch is asynchronous, so a save before it completes posts a shorter list, and a
        // privacy reset that runs before completion is followed by these additions.
        if (!"".equals(prefs.getString("userid", ""))) {
            FirebaseFirestore.getInstance().collection("followers")
                    .document(prefs.getString("userid", ""))
                    .collection("followed_by").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    if (task.isSuccessful()) {
                        for (DocumentSnapshot snapshot : task.getResult().getDocuments()) {
                            userids.add(snapshot.getId());
                            Log.i("----->", "onComplete: " + snapshot.getId());
                        }
                    }
                }
            });
        }
        addmedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askPermissions();
            }
        });
        // The button is disabled at once so repeated taps cannot start two uploads. saveData
        // enables it again only when it rejects the input.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save.setEnabled(false);
                String mtitle = mTitleText.getText().toString();

                String mtitle2 = mtitle.toLowerCase();



                // Appends each challenge tag the title lacks, lower-cased, to the text sent
                // onward; the EditText itself is not changed. For example, title "Hello #Sport"
                // with tags [sport, Art] becomes "Hello #Sport #art". The check uses mtitle2, the
                // lower-cased original title.
                for (String ch_tag:challenge_tags
                     ) {
                    String lowerTag=  ch_tag.toLowerCase();
                    String n1="";
                    if (!mtitle2.contains("#"+lowerTag.toLowerCase())){
                        n1=mtitle+" #";
                        n1=n1+ch_tag.toLowerCase();
                    }
                    else {
                        n1=mtitle;
                    }
                    mtitle=n1;

                }


                // A "from_Player" argument of true sends the media at "path" through
                // Direct_upload_Draft for board "oldBoardId"; any other case goes to saveData.
                if (getArguments().containsKey("from_Player")) {
                    boolean from_player=getArguments().getBoolean("from_Player");

                    if (from_player){
                        String oldboardid=getArguments().getString("oldBoardId");
String path=  getArguments().getString("path");


                        Direct_upload_Draft(path,oldboardid,mtitle);
                    }
else{
                        saveData(mtitle);
                    }

                }
            else{
                        saveData(mtitle);
                    }

            }
        });

        // Type 1 starts on privacy position 0 with duration shown; posts from NotesActivity hide
        // both spinners. Other types keep the board switch hidden but checked.
        if (type == 1) {
            privacy.setSelection(0);
            boardtype.setVisibility(View.GONE);
            duration.setVisibility(View.VISIBLE);
            if (getArguments() != null && getArguments().getString("fromm") != null && getArguments().getString("fromm").equals("NotesActivity")) {
                privacy.setVisibility(View.GONE);
                duration.setVisibility(View.GONE);
            }
        } else {
            boardtype.setVisibility(View.GONE);
            duration.setVisibility(View.VISIBLE);
            boardtype.setChecked(true);
        }
        // Subtypes "e" and "f" hide privacy and duration; saveData then sets the audience to empty
        // for "e" and to the owner alone for "f".
        subtypes = getArguments().getString("subtype");
        if (subtypes != null)

        {
            if (subtypes.equals("e") || subtypes.equals("f")) {
                privacy.setVisibility(View.GONE);
                duration.setVisibility(View.GONE);
            }

        }
        privacy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Both label arrays have two entries, so this branch handles positions 0 and 1.
                // Position 0 sets both privacy fields to 1 and resets userids to the current user
                // alone, dropping followers loaded earlier. Position 1 sets both fields to 0 and
                // leaves the list as is. The spinner also reports its initial position once after
                // layout, so position 0's effects apply without a user pick.
                if (privacyadapter.getCount()==2){
                    if (position==0){
                        privacySet=1;
                        privacySet2=1;
                                   userids.clear();
                        userids.add(prefs.getString("userid", ""));
                    }
                   else if (position==1){
                        privacySet=0;
                        privacySet2=0;
                    }
                   else {
                        privacySet=0;
                        privacySet2=0;

                        userids.clear();
                        Intent intent=new Intent(context, AddMembersActivity.class);
                        intent.putExtra("privacy","privacy");
                        context.startActivity(intent);
                        userids.add(prefs.getString("userid", ""));
                    }
                }
               else {
                    if (position==0){
                        privacySet=0;
                        privacySet2=0;
                    }
                    else{
                        privacySet=0;
                        privacySet2=0;

                        userids.clear();
                        context.startActivity(new Intent(context, AddMembersActivity.class));
                        userids.add(prefs.getString("userid", ""));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Position 0 keeps the current durationtime and, after a real pick, sets type to 1.
        // Position 1 sets a one-day lifetime. Position 2 opens DurationActivity and marks
        // durationSet 2; the chosen value comes back through the bus as a Float or a Date.
        duration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

 switch (position) {
                 case 0:
                     durationSet = 1;
                     // The spinner reports position 0 once when it is first laid out; only a pick of
                     // "Always" by the user makes the board type 1.
                     if (durationPicked)
                         type=1;
                     break;
                 case 1:
                     durationSet = 1;
                     // 1 × 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
                     durationtime = (1 * (24 * 60 * 60 * 1000));
                     break;
                 case 2:
                     durationSet = 2;
                     context.startActivity(new Intent(context, DurationActivity.class));

                     break;
             }
             durationPicked = true;

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // The IME "Go" action triggers the same path as tapping save. Returning false lets the
        // editor go on with its default handling.
        mTitleText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionid, KeyEvent keyEvent) {

                if (actionid == EditorInfo.IME_ACTION_GO) {
                    save.performClick();

                }
                return false;
            }

        });
        cross.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                TitleDialog.this.dismiss();
            }
        });

        // Registered after the preset titles are set, so text placed there is not scanned for tags
        // or turned into emoji; only later edits pass through the watcher.
        mTitleText.addTextChangedListener(watcher);

        ((Application) context.getApplicationContext())
                .bus()
                .toObservable()
                .subscribe(eventType -> {
                    // Handles app-bus events by runtime type: an ArrayList of ContactModel adds
                    // user ids to the audience; a Float replaces durationtime; a Date shows an
                    // editable label and sets durationtime from it; a String adds a media path
                    // typed "1". TopicModel events only log.
                    Log.d("Event Type One Received", "ssdsd");
                    if (eventType instanceof TopicModel) {
                        Log.d("Event Type One Received", "ssdsd");
                    } else if (eventType instanceof ArrayList) {
                        ArrayList<ContactModel> objects = (ArrayList<ContactModel>) eventType;
                        for (ContactModel model : objects) {
                            userids.add(model.getUserId());
                        }
                    } else if (eventType instanceof Float) {
                        durationtime = (float) eventType;
                    } else if (eventType instanceof Date) {

                        // The formatted text is the label shown before " Edit".
                        SimpleDateFormat sdf = new SimpleDateFormat("E, dd MMM , HH:mm z");
                        selecteddate.setVisibility(View.VISIBLE);

                        Date dateset=(Date)eventType;
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                context.startActivity(new Intent(context, DurationActivity.class).putExtra("date",dateset.getTime()));

                            }
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                            }
                        };
                        // With n as the length of the formatted date, indices n to n+4 hold the
                        // five spaces and n+5 to n+8 hold "Edit", which is why the span runs from
                        // n+5 to the exclusive end n+9.
                        Spannable spanText =  new SpannableString(sdf.format((Date) eventType)+ "     Edit");
                        // Only the "Edit" word after the date is clickable
                        spanText.setSpan(clickableSpan, sdf.format((Date)eventType).length()+5, sdf.format((Date)eventType).length()+9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        selecteddate.setText(spanText);
                        selecteddate.setMovementMethod(LinkMovementMethod.getInstance());

                        // The lifetime is the distance from now to the picked instant; for
                        // example, a date two hours ahead gives 7,200,000 ms. A date in the past
                        // gives a negative value.
                        durationtime=((Date) eventType).getTime() - System.currentTimeMillis();

                    }
                    else if (eventType instanceof  String){
                        // The new path and its type code are added together so the two lists stay
                        // aligned before the adapter is refreshed.
                        path2.add(eventType.toString());
                        mediatypes.add("1");
                        imageSliderAdapter.notifyDataSetChanged();
                            }
                });
        // userids.get(0) is still the current user's id here, because it was added at creation and
        // the spinner callbacks that clear the list fire only after layout.
        Check_Admin(userids.get(0));
        return view;
    }

    private void getAllGlobalHashTags() {
        db.collection("hashTags").get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {

            }
        });
    }

    /**
     * Publishes media at path as an update of board oldboardid. It does not call saveData: it
     * builds a smaller map (time, media types, complete 1, visibility, title, lower-cased
     * hashtags), puts it and the arguments into TitleDialogTempData2, starts UplaodPodService2 in
     * the foreground, then opens the carousel and finishes the host.
     */
    private void Direct_upload_Draft(String path, String oldboardid, String text) {
        HashMap<String,Object> map_final=new HashMap<>();
        map_final.put("timeInMills", System.currentTimeMillis());
        map_final.put("mediatypes",mediatypes);
        map_final.put("complete",1);
        map_final.put("visibility", privacySet);
        map_final.put("title",text);

        // Each tag is lower-cased in place through ListIterator.set before the list from
        // getAllHashTags() is stored; the key is left out when there are no tags.
        if(!mTextHashTagHelper.getAllHashTags().isEmpty()){
            ListIterator<String> iterator=mTextHashTagHelper.getAllHashTags().listIterator();
            while (iterator.hasNext()){
                iterator.set(iterator.next().toLowerCase());
            }
        map_final.put("hashtags", mTextHashTagHelper.getAllHashTags());

        }


        // The values are set before the service is started.
        TitleDialogTempData2.setHashMap(map_final);
        TitleDialogTempData2.setPath(path);
        TitleDialogTempData2.setOldboardid(oldboardid);
        TitleDialogTempData2.setText(text);
        Intent intent=new Intent(context, UplaodPodService2.class);
        ContextCompat.startForegroundService(getContext(), intent);

        if (contentView != null)
            ((InputMethodManager) context.getSystemService(
                    Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentView.getWindowToken(), 0);
        // CLEAR_TOP with NEW_TASK brings the carousel forward, dropping activities stacked above
        // it, and finishing the host removes the creation screen.
        Intent intent2 = new Intent(getContext(), ContestsCarouselActivity.class);
        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent2);
        getActivity().finish();
    }

    /**
     * Reads the whole file at path into memory and uploads it through uploadIma. The buffer size
     * comes from file.length() cast to int, and one read call fills it. A missing or unreadable
     * file only logs its stack trace, and the buffer of zeros is still uploaded.
     */
    private void prepareImagesFor(String fid, String path, String text) {



        File file = new File(path);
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



                    uploadIma(bytes, 0, fid,path,text);




    }

    public void uploadIma(byte[] bytes, int isLast, String fid,String path,String text) {
        // The file name is whatever follows the last '/', e.g. "/x/y/clip.mp4" gives "clip.mp4"; a
        // path with no '/' gives lastDash -1, so the whole path is used.
        int lastDash = path.lastIndexOf("/");
        String imageFile;
            imageFile = path.substring(lastDash + 1, path.length());



        final String finalImageFile = imageFile;
        FirebaseStorage.getInstance().getReference().child(fid + "/images/").child(finalImageFile).putBytes(bytes).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                File imgFile = new File(finalImageFile);
                imgFile.delete();
                FirebaseStorage.getInstance().getReference().child(fid + "/images/").child(finalImageFile).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        List<String> uploadedImages=new ArrayList<>();
                        uploadedImages.add(uri.toString());


                        List<String> mediatyps=new ArrayList<>();

                                mediatyps.add("3");



                        HashMap<String,Object> map_final=new HashMap<>();
                        map_final.put("uploadedImages",uploadedImages);
                        map_final.put("timeInMills", System.currentTimeMillis());
                        map_final.put("mediatypes",mediatyps);
                        map_final.put("complete",1);
                        map_final.put("visibility", privacySet);
                        map_final.put("title",text);
                        if(!mTextHashTagHelper.getAllHashTags().isEmpty()){
                            ListIterator<String> iterator=mTextHashTagHelper.getAllHashTags().listIterator();
                            while (iterator.hasNext()){
                                iterator.set(iterator.next().toLowerCase());
                            }
                            map_final.put("hashtags", mTextHashTagHelper.getAllHashTags());

                        }

                        FirebaseFirestore.getInstance().collection("board").document(fid).update(map_final).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                progressDialog.dismiss();
                                Intent intent = new Intent(context, ContestsCarouselActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        });

                    }
                });
            }
        });
    }
    ImageView upload_video;

    /**
     * Shows the admin popup with icons forced visible: "upload_img" starts the image picker and
     * "update_user" opens the phone lookup that can change the post owner.
     */
    private void show_menu_For_uploading() {
        upload_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MenuBuilder menuBuilder = new MenuBuilder(getContext());
                MenuInflater menuInflater = new MenuInflater(getContext());
                menuInflater.inflate(R.menu.title_dialog_menu, menuBuilder);
                MenuPopupHelper optionsMenu = new MenuPopupHelper(getContext(), menuBuilder, view);
                optionsMenu.setForceShowIcon(true);

                // Set Item Click Listener
                menuBuilder.setCallback(new MenuBuilder.Callback() {
                    @Override
                    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.upload_img: {

                           select_Image();

                                return true;
                            }
                            case R.id.update_user: {
                                fetch_Users_dialog();
                                return true;
                            }

                            default:
                                return false;
                        }
                    }

                    @Override
                    public void onMenuModeChange(MenuBuilder menu) {
                    }
                });


                optionsMenu.show();
            }
        });
    }

    /**
     * Lets an admin post on behalf of another user. The typed number is trimmed and must be
     * exactly 10 characters; a 9-character entry gets the "Enter Valid number" error. A valid
     * entry queries users whose phone_no equals "+91" plus the digits. The first match's user_id
     * and name go into the owner fields that saveData reads.
     */
    private void fetch_Users_dialog() {
        View view = View.inflate(context, R.layout.find_user, null);

        final AlertDialog alertDialog = new AlertDialog.Builder(context).setView(view).show();


        TextView user_id_textView = view.findViewById(R.id.user_id_textView);
        TextView find_user_btn = view.findViewById(R.id.find_user_btn);
        TextView done_btn = view.findViewById(R.id.done_btn);
        ProgressBar progressBar_dailog = view.findViewById(R.id.progress_dialog);
        EditText phone = view.findViewById(R.id.phone);

        ImageView cross = view.findViewById(R.id.cancel_dialog);
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        find_user_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneno = phone.getText().toString().trim();
                if (phoneno != null) {
                    if (phoneno.length() == 10) {
                        progressBar_dailog.setVisibility(View.VISIBLE);
                        // Only the first matching document is used; further matches are ignored.
                        FirebaseFirestore.getInstance().collection("users").whereEqualTo("phone_no", "+91" + phoneno).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                if (task.getResult().getDocuments().size() > 0) {

                                    String userid = task.getResult().getDocuments().get(0).getString("user_id");
                                    if (userid != null) {
                                        // userid_from_dialog stays set after the lookup dialog
                                        // closes, and saveData uses it as "ownerid" in place of
                                        // the logged-in user.
                                        userid_from_dialog = userid;
                                        progressBar_dailog.setVisibility(View.GONE);
                                    }

                                    String user_name = task.getResult().getDocuments().get(0).getString("name");
                                    if (user_name != null) {

                                        username_from_dialog = user_name;
                                        user_id_textView.setText("User Name : " + user_name);
                                    }
                                } else {
                                    user_id_textView.setText("No user Found!!");
                                    progressBar_dailog.setVisibility(View.GONE);

                                }
                            }
                        });


                    } else {
                        phone.setError("Enter Valid number");
                        phone.setFocusable(true);
                    }
                } else {
                    phone.setError("Enter Phone number");
                    phone.setFocusable(true);
                }
            }
        });
        // Done closes the lookup dialog only after a user id has been found; until then the tap
        // does nothing.
        done_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (userid_from_dialog != null) {
                    Toast.makeText(view.getContext(), "Successfully Set New User Id", Toast.LENGTH_SHORT).show();
                    alertDialog.dismiss();
                }
            }
        });
    }

    /**
     * Reads the "Ids" list from Moderators/Admin. A failed read, a missing list or an id not in
     * the list leaves the upload_video icon as it is.
     */
    private void Check_Admin(String userId) {

        FirebaseFirestore.getInstance().collection("Moderators").document("Admin").get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                List<String> ids = task.isSuccessful() ? (List<String>) task.getResult().get("Ids") : null;
                if (ids != null && CheckContain(userId, ids)) {
                    upload_video.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Linear scan with String.equals; a null element in ids would throw, since equals is called on
     * each element.
     */
    private boolean CheckContain(String id, List<String> ids) {
        for (String s : ids) {
            if (s.equals(id)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Starts the gallery video picker with request code 2, which equals SELECT_VIDEO, the value
     * onActivityResult matches.
     */
    private void selectVideo() {

        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 2);

    }


    private void select_Image() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 101);


    }


    /**
     * Empty until the question-set fetch in onCreateView succeeds; while it is empty, the save
     * click and saveData add no challenge tags.
     */
    List<String> challenge_tags = new ArrayList<>();

    /**
     * Row holder for the hashtag suggestion list; tvTag shows "#" plus the tag and takes the click
     * that completes the typed tag.
     */
    public class HashTagViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTag;

        public HashTagViewHolder(View itemView) {
            super(itemView);
            tvTag = (TextView) itemView.findViewById(R.id.tv_tag);
        }
    }

    /**
     * Index of the '#' the user is currently typing after, or -1; it controls whether the
     * suggestion panel shows and which prefix setHasTags queries.
     */
    int has_index = -1;
    /**
     * Rebuilt on each text change with the lower-cased word after every '#'. saveData stores it as
     * "hashtags" when it is not empty, and setHashTags updates the global counts from it.
     */
    List<String> tags_list = new ArrayList<>();

    /**
     * One watcher holds three jobs in order: collect tags, run the suggestion state, then
     * optionally rewrite the last character as an emoji.
     */
    TextWatcher watcher = new TextWatcher() {


        // Records the pre-edit length so onTextChanged can tell typing from deleting.
        public void beforeTextChanged(CharSequence s, int st, int c, int af) {
            lastLength = s.length();
        }

        // Tags are scanned from the whole text on each change. For "hi #Foo bar #baz": the '#' at
        // 3 starts a tag, the space at 7 adds "foo", the '#' at 12 starts another, and the end
        // adds "baz", giving [foo, baz]. A second '#' before a space restarts the tag, so "##a"
        // yields "a".
        public void onTextChanged(CharSequence s, int st, int b, int c) {

            // This loop collect all tags and put into tags_list and use cases where we delete tags and type again tag.



            if (s != null && s.length() > 0) {
                String dataEntered = s.toString();
                tags_list = new ArrayList<>();
                int has_start_point = -1;
                for (int i = 0; i < dataEntered.length(); i++) {

                    if (dataEntered.charAt(i) == ' ' && has_start_point != -1) {
                        if (has_start_point < i)
                            tags_list.add(dataEntered.substring(has_start_point+1, i).toLowerCase());
                        has_start_point = -1;
                    }

                    if (dataEntered.charAt(i) == '#') {
                        has_start_point = i;

                    }
                }
                // A '#' as the last character adds nothing, since the tag needs at least one
                // character after it.
                if (has_start_point != -1 && has_start_point < dataEntered.length() - 1)
                    tags_list.add(dataEntered.substring(has_start_point+1).toLowerCase());



            } else {
                tagLayout.setVisibility(View.GONE);
                has_index = -1;
            }


            // Visibility is decided from has_index before this change updates it. When "#" is
            // typed, the panel stays hidden and has_index is set; on the next character the panel
            // shows and the query runs.
            if (s != null && s.length() > 0) {
                String dataEntered = s.toString();
                if (has_index != -1) {
                    tagLayout.setVisibility(View.VISIBLE);
                } else {
                    tagLayout.setVisibility(View.GONE);
                }


                    // Queries suggestions for everything after the active '#'. For "hi #fo" with
                    // has_index 3, that is "fo". If text was deleted back to or past the '#',
                    // has_index resets instead.
                    if (has_index != -1) {
                        if (has_index < dataEntered.length()) {
                            String hashtag = dataEntered.substring(has_index + 1, dataEntered.length());
                            setHasTags(hashtag.toLowerCase());
                        } else {
                            has_index = -1;
                        }
                    }
                    // A trailing space finishes the tag being typed, so suggestions stop and the
                    // panel hides.
                    if (has_index != -1) {
                        if (dataEntered.charAt(dataEntered.length() - 1) == ' ') {
                            if (has_index < dataEntered.length()) {
                                String hashtag = dataEntered.substring(has_index, dataEntered.length() - 1);
                                has_index = -1;
                                tagLayout.setVisibility(View.GONE);
                            } else {
                                has_index = -1;
                            }
                        }
                    }

                    // The last character being '#' makes it the active tag start for the next
                    // change.
                    if (dataEntered.charAt(dataEntered.length() - 1) == '#') {
                        has_index = dataEntered.length() - 1;
                    }

            }



            // Emoji conversion runs only in emoji mode and only when the text did not shrink, so
            // deleting never triggers a rewrite.
            if (!emojiConverter || lastLength > s.length()) return;
            // The rewrite below calls setText and append, which would fire this watcher again;
            // detaching it first prevents that recursion, and it is re-attached at the end.
            mTitleText.removeTextChangedListener(this);
            // The final character is used whatever the cursor position, so the conversion assumes
            // typing at the end. Upper-casing makes 'a' and 'A' share one map entry.
            char interpolationChar = Character.toUpperCase(s.charAt(s.length() - 1));
            String newString = "";
            if (s.length() > 1) {
                newString = s.subSequence(0, s.length() - 1).toString();
            }

            // A typed space becomes three spaces after the text before it. Any other character is
            // put after a single space, as its emoji when map has one, otherwise as the
            // upper-cased character. Typing "a" into an empty field gives " " followed by one of
            // the two code points listed for 'A'.
            if (interpolationChar == ' ') {
                mTitleText.setText("");
                mTitleText.append(newString + "   ");
            } else {
                String interpolated = "" + interpolationChar;
                if (map.containsKey(interpolationChar)) {

                    // The random index lies in 0 to size − 1, so keys with several code points
                    // vary from keystroke to keystroke.
                    int uCode = map.get(interpolationChar).get(new Random().nextInt(map.get(interpolationChar).size()));
                    interpolated = getEmojiByUnicode(uCode);
                }

                mTitleText.setText("");
                mTitleText.append(newString + " " + interpolated);
            }

            mTitleText.addTextChangedListener(this);
        }

        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Shows Firestore hashtags ordered by "hashtag", starting at the typed prefix. startAt sets no
     * upper bound, so after the entries matching the prefix the list goes on with every later
     * value in sort order. A fresh adapter is built and starts listening on each call.
     */
    private void setHasTags(String hashtag) {

        Query query = db.collection("hashtags").orderBy("hashtag").startAt(hashtag);
        FirestoreRecyclerOptions<HashTag> options = new FirestoreRecyclerOptions.Builder<HashTag>().setQuery(query, HashTag.class).build();
        FirestoreRecyclerAdapter<HashTag, HashTagViewHolder>
                adapter = new FirestoreRecyclerAdapter<HashTag, HashTagViewHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull HashTagViewHolder holder, int position, @NonNull HashTag model) {

                holder.tvTag.setText("#" + model.getHashtag());
                holder.tvTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Replaces everything from the active '#' to the end with "#tag ". For "hi
                        // #fo" with has_index 3 and a pick of "foo", the text becomes "hi #foo ".
                        // The trailing space makes the watcher close the panel on the resulting
                        // change.
                        String data = mTitleText.getText().toString();
                        String data_2 = "";

                        if (has_index < data.length()) {

                            data_2 = data.substring(0, has_index);
                        } else {
                            data_2 = data;
                        }


                        mTitleText.setText(data_2 + "#" + model.getHashtag() + " ");
                        mTitleText.setSelection(mTitleText.length());


                    }
                });

            }


            @NonNull
            @Override
            public HashTagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View v = inflater.inflate(R.layout.hastag_layout, parent, false);
                return new HashTagViewHolder(v);
            }


        };
        tag_recycler_view.setAdapter(adapter);
        adapter.startListening();
        adapter.notifyDataSetChanged();
    }

    /**
     * Uploads the file at path2[pos] to "<fid>/images/<name>" and adds its download URL to
     * uploadedImages in the order the uploads finish. When imagecounter reaches path2.size(), one
     * document per URL is added to the user's image collection under the fixed "111111" document.
     * The last of those writes then updates the board and notifies the host.
     */
    public void uploadImage(byte[] bytes, int isLast, int pos, String fid, String text) {
        // The file name is taken after the last '/' of the path, as in uploadIma.
        int lastDash = path2.get(pos).lastIndexOf("/");
        String imageFile = path2.get(pos).substring(lastDash + 1, path2.get(pos).length());

        storage.getReference().child(fid + "/images/").child(imageFile).putBytes(bytes).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {


            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                        storage.getReference().child(fid + "/images/").child(imageFile).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {

                                uploadedImages.add(uri.toString());
                                imagecounter++;

                                HashMap<String, Object> postData = new HashMap<>();
                                postData.put("images", uploadedImages);
                                postData.put("timestamp", System.currentTimeMillis());


                                // imagecounter counts finished URL fetches across calls and is not
                                // reset here, so the batch step runs when the total equals the
                                // current number of paths.
                                if (imagecounter == path2.size()) {
                                    for(int i=0;i<uploadedImages.size();i++) {
                                        HashMap<String, Object> postImagesData = new HashMap<>();
                                        postImagesData.put("images", uploadedImages.get(i));
                                        postImagesData.put("timestamp", System.currentTimeMillis());
                                        postImagesData.put("mediatype",mediatypes.get(i));
                                        int finalI = i;
                                        db.collection("Images&Files").document(prefs.getString("userid", "")).collection("images").document("111111").collection("images").add(postImagesData).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                                            @Override
                                            public void onComplete(@NonNull Task<DocumentReference> task) {
                                                // Only the callback of the write for the final index
                                                // updates the board with all URLs and types, calls
                                                // titleChange and closes the dialog; the other
                                                // writes' callbacks do nothing.
                                                if(finalI ==uploadedImages.size()-1){
                                                HashMap<String, Object> postData= new HashMap<>();
                                                postData.put("uploadedImages", uploadedImages);
                                                postData.put("mediatypes",mediatypes);
                                                db.collection("board").document(fid).
                                                        update(postData);
                                                titleChange.onTitleChange(text, reminder,fid,layouttype);
                                                progressDialog.dismiss();
                                                if(isVisible())
                                                    dismiss();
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
     * Accumulates download URLs across uploadImage calls for the lifetime of the dialog.
     */
    private List<String> uploadedImages = new ArrayList<>();
    String subtypes = "";

    /**
     * Two modes. With a "boardid" argument, it renames that board with the current EditText text,
     * rejecting an empty title. Without it, it validates media, builds the post map from the UI
     * fields and arguments, stages everything in TitleDialogTempData, and starts UploadPodWorker.
     * For some media types it first stamps "lastmodified" on the question set and group.
     */
    private void saveData(String text) {
        Bundle args =  null;

        args = getArguments();


        // The edit path reads the title straight from the field, so challenge tags appended into
        // text are not saved here.
        if ( args!=null&&getArguments().containsKey("boardid")){
        String boardid=       getArguments().getString("boardid");
       String title= mTitleText.getText().toString();
       if (title.isEmpty()){
           Toast.makeText(context, "Enter a title", Toast.LENGTH_SHORT).show();
           save.setEnabled(true);
           return;
       }

        // Dismisses only when the update finishes, whether it succeeded or not.
        FirebaseFirestore.getInstance().collection("board").document(boardid).update("title",title).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                progressDialog.dismiss();
                dismiss();
            }
        });

        }


        else {

            ArrayList<String> us = new ArrayList<>();
            // When a "fromm" argument is present, a post with no media is rejected unless it comes
            // from WriteUpReviewActivity, and the save button is enabled again so the user can
            // retry.
            if (getArguments().getString("fromm") != null && path2.isEmpty() && !getArguments().getString("fromm").equals("WriteUpReviewActivity")) {
                Toast.makeText(getActivity(), "Add a Shot first", Toast.LENGTH_LONG).show();
                save.setEnabled(true);
                return;
            }
            progressDialog.setTitle("Uploading, please wait");
            progressDialog.show();
            us.add("Tab 1");
            // Board type 0 also uses layout 0; other types keep layouttype's current value, 1
            // unless changed elsewhere.
            if (type == 0) {
                type = 0;
                layouttype = 0;
            }


            HashMap<String, Object> postData = new HashMap<>();
            postData.put("title", text);
            postData.put("desc", desc.getText().toString());
            postData.put("writeUpText", writeUp);
            // Portfolio value is copied from the arguments, 0 when absent.
            if (getArguments().containsKey("portfolio")){
                postData.put("portfolio", getArguments().getLong("portfolio"));
            }
            else {
                postData.put("portfolio", 0);
            }


            if (args != null && getArguments().containsKey("orientation")) {
                postData.put("orientation", getArguments().getLong("orientation"));
            }

            // The owner is the user found by the admin phone lookup when there is one, otherwise
            // the logged-in user from the "login" prefs.
            if (userid_from_dialog != null) {
                postData.put("ownerid", userid_from_dialog);
                postData.put("ownername", username_from_dialog);
            } else {
                postData.put("ownerid", context.getSharedPreferences("login", Context.MODE_PRIVATE).getString("userid", ""));
                postData.put("ownername", context.getSharedPreferences("login", Context.MODE_PRIVATE).getString("fullname", ""));
            }
            postData.put("date", Util.getDate(new Date()));
            postData.put("createdon", System.currentTimeMillis());
            postData.put("time", Util.getTime(new Date()));
            postData.put("type", "15");
            postData.put("boardtype", type);
            postData.put("layouttype", layouttype);

            if (getArguments().containsKey("cameraview")) {
                postData.put("cameraview", getArguments().getString("cameraview"));
            }
            else {
                postData.put("cameraview", "1");
            }
            Bitmap bmThumbnail=null;
            // The "mediatype" argument is required on this path: it is read with equals() without
            // a null check, here and again below.
            if (getArguments().getString("mediatype").equals("3")) {

                String path=getArguments().getString("path");
              // Thumbnail kind 1 is MediaStore's MINI_KIND.
              bmThumbnail=  ThumbnailUtils.createVideoThumbnail(path, 1);
                Log.wtf("PATH_BADDD_825",path);

                // An explicit "thumbnail" argument wins; otherwise the generated bitmap is
                // inserted into MediaStore and its content URI string is used. When getImageUri
                // returns null (no bitmap, or portfolio 1), thumbnail_path keeps its earlier
                // value.
                if (getArguments().getString("thumbnail")!=null){
                    thumbnail_path = getArguments().getString("thumbnail");
                    Log.d("THUMBNAIL_PATH",thumbnail_path);

                }
                else{
                    Uri uri;
                uri=    getImageUri(context,bmThumbnail);
                if (uri!=null){
                    thumbnail_path=uri.toString();
                }

                }



            // The map keeps an empty "thumbnail" entry; the thumbnail reaches the upload through
            // TitleDialogTempData.setThumbnail below.
            postData.put("thumbnail", "");
            }
            // Subtype "e" empties the audience and "f" reduces it to the owner; the
            // CameraRecordFragment rule below can put the owner back for "e".
            if (subtypes != null)
                if (subtypes.equals("e")) {
                    userids.clear();
                }
            if (subtypes != null)
                if (subtypes.equals("f")) {
                    userids.clear();
                    userids.add(prefs.getString("userid", ""));
                }
            // From NotesActivity, the "visibility" argument overrides the spinner; for example, a
            // visibility of 1 makes the next step limit the audience to the owner.
            if (args != null && getArguments().getString("fromm") != null) {
                if (getArguments().getString("fromm").equals("NotesActivity")) {

                    privacySet = Integer.parseInt(getArguments().get("visibility").toString());
                }
                if (getArguments().getString("fromm").equals("CameraRecordFragment") &&
                        subtypes.equals("e")) {
                    userids.clear();
                    userids.add(prefs.getString("userid", ""));
                }
            }
            // Owner-only privacy replaces the whole audience with the current user's id.
            if (privacySet == 1) {
                userids.clear();
                userids.add(prefs.getString("userid", ""));

            }
            // Lower-cases the helper's tags in place and stores them; the merge below replaces
            // this entry whenever the watcher collected tags.
            if(!mTextHashTagHelper.getAllHashTags().isEmpty()){
                ListIterator<String> iterator=mTextHashTagHelper.getAllHashTags().listIterator();
                while (iterator.hasNext()){
                    iterator.set(iterator.next().toLowerCase());
                }
                postData.put("hashtags", mTextHashTagHelper.getAllHashTags());

            }


            // Adds each challenge tag the user did not type, matching without case, and keeps its
            // original spelling. For example, tags_list [run] with challenge tags [Sport, Run]
            // becomes [run, Sport]. When no tag was typed this block is skipped, and the challenge
            // tags appear only inside the title text.
            if (tags_list.size()>0){



                for (String ch_tag:challenge_tags
                ) {
                    boolean has=false;
                    for (String up_tag:tags_list
                    ) {
                        if (up_tag.toLowerCase().equals(ch_tag.toLowerCase())){
                            has=true;
                            break;

                        }
                    }
                    if (!has){
                        tags_list.add(ch_tag);
                    }


                }
                postData.put("hashtags",tags_list);



                // Runs setHashTags off the UI thread; the Firestore calls inside are asynchronous.
                Thread sampleThread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setHashTags();
                    }
                });
                sampleThread.start();

            }

            // Only board type 0 records durationSet; every post records durationtime below.
            if (type == 0)

            {
                postData.put("duration", durationSet);
            }
            // Each line of the URL field becomes one entry. "a\nb" gives [a, b]. Only the text as
            // a whole is trimmed, so an empty line in the middle stays as "".
            String alldescs = mTitleUrl.getText().toString().trim();
            if (!TextUtils.isEmpty(alldescs)) {
                List<String> strList = new ArrayList<>();
                String[] arrSplit = alldescs.split("\n");
                for (int i = 0; i < arrSplit.length; i++) {
                    strList.add(arrSplit[i]);
                }
                postData.put("urls", strList);
            }
            String id = null;
            String group_idd = null;
            // Posts from the video or audio module require a "questionset" argument. A group set
            // posts to the set's users plus the current user with visibility 2, and adds the owner
            // to the model's own users list. Challenge 0 maps privacySet2 1 to visibility 2 and 0
            // to 1. Challenge 2 uses visibility 0. Any other challenge type stores privacySet2
            // unchanged.
            if (getArguments().containsKey("from") && (getArguments().getString("from").equals("videomodule") || getArguments().getString("from").equals("audiomodule"))) {
                TemplateModel qs2 = (TemplateModel) getArguments().getSerializable("questionset");
                postData.put("questionset", qs2);
                postData.put("questionsetId", qs2.getId());


                // For group sets the group id is kept so the upload path can stamp the group's
                // "lastmodified" before the worker starts.
                if (qs2.getGroupid() != null) {
                    group_idd = qs2.getGroupid();
                    postData.put("groupid", qs2.getGroupid());
                    List<String> users = qs2.getUsers();
                    if (users != null) {
                        users.add(prefs.getString("userid", null));
                    }
                    postData.put("users", users);
                    postData.put("visibility", 2);

                } else {
                    if (qs2.getChallenge() == 0) {

                        postData.put("users", userids);
                        if (privacySet2 == 1)
                            postData.put("visibility", 2);
                        else if (privacySet2 == 0)
                            postData.put("visibility", 1);

                    } else if (qs2.getChallenge() == 2) {
                        postData.put("users", userids);
                        postData.put("visibility", 0);

                    } else {
                        postData.put("users", userids);
                        postData.put("visibility", privacySet2);

                    }
                }

                id = qs2.getId();
            } else {
                // Either branch stores privacySet2's value, since the first branch runs only when
                // the two fields are equal.
                postData.put("users", userids);
                if (privacySet == privacySet2)
                    postData.put("visibility", privacySet);
                else postData.put("visibility", privacySet2);
            }
            if (getArguments() != null && getArguments().getString("parentboardid") != null) {
                postData.put("boardid", getArguments().getString("parentboardid"));
            }
            // Stored as a float of milliseconds: one hour by default, or the value set by the
            // duration spinner or the bus.
            postData.put("durationtime", durationtime);
            if (groupmodel != null) {
                postData.put("groupId", groupmodel.getGroupId());
                postData.put("groupdata", groupmodel);

            }
            postData.put("special", 0);

            long timeInMillis = System.currentTimeMillis();
            postData.put("timeInMills", timeInMillis);
            String fcm_token = prefs.getString("fcm_token", "");
            postData.put("fcm_token", fcm_token);

            // Any selection that contains Tamil or Telugu becomes that single language, and the
            // other interests are dropped. With both present the one listed first is kept: [Music,
            // Telugu, Tamil] gives [Telugu], while [Art, Tamil] gives [Tamil]. Selections with
            // neither are stored as they are.
            if (chips.size() > 0) {
                if (chips.contains("Tamil") && chips.contains("Telugu")) {
                    if (chips.indexOf("Tamil") > chips.indexOf("Telugu")) {
                        chips.clear();
                        chips.add("Telugu");

                    } else {
                        chips.clear();
                        chips.add("Tamil");

                    }
                }
                if (chips.contains("Tamil")) {
                    chips.clear();
                    chips.add("Tamil");

                } else if (chips.contains("Telugu")) {
                    chips.clear();
                    chips.add("Telugu");

                }


                postData.put("Interests", chips);
            }


            if (groupmodel != null) {
                TitleDialogTempData.setGroupId(groupmodel.getGroupId());
            }
            // Nothing is passed through the work request; TitleDialogTempData is the handoff, so
            // every setter here must run before the worker is enqueued.
            TitleDialogTempData.setHashMap(postData);
            // Media type "5" replaces the media type list with the single code "5".
            if (getArguments().getString("mediatype").equals("5")) {
                mediatypes.clear();
                mediatypes.add("5");
            }
            // A draft extended earlier in this session is no part of this post.
            TitleDialogTempData.setDraft_new(false);
            // The old board id is reset first so a value from an earlier post cannot carry over.
            // An empty "oldBoardId" is stored as null.
            TitleDialogTempData.setOldBoardId(null);
            if (getArguments().containsKey("oldBoardId")) {
                if (getArguments().getString("oldBoardId") != null)

                    TitleDialogTempData.setOldBoardId(getArguments().getString("oldBoardId").isEmpty() ? null : getArguments().getString("oldBoardId"));
            }


            TitleDialogTempData.setMediatypes(mediatypes);
            Log.d("MediaTypes","Line 941"+mediatypes.toString());
            TitleDialogTempData.setPath2(path2);
            // Thumbnail choice: for video, the custom-video thumbnail when a video was picked in
            // this dialog, otherwise thumbnail_path; for other types, null. A "custum_thumb"
            // argument overrides all of these.
            if (getArguments().getString("mediatype").equals("3")) {
                if (cutum_Video) {
                    Log.d("THUMBNAIL_PATH", "1257" + Custume_Video_thumbnail_path);

                    TitleDialogTempData.setThumbnail(Custume_Video_thumbnail_path);
                }
                else {
                    Log.d("THUMBNAIL_PATH", "1260" + thumbnail_path);

                    TitleDialogTempData.setThumbnail(thumbnail_path);
                }
            } else {

                TitleDialogTempData.setThumbnail(null);
            }
            if (getArguments().getString("custum_thumb") != null) {
                TitleDialogTempData.setThumbnail(getArguments().getString("custum_thumb"));
                Log.d("THUMBNAIL_PATH", "1269" + getArguments().getString("custum_thumb"));
            }

            TitleDialogTempData.setText(text);
            TitleDialogTempData.setFrom_NotesActivity(from_NotesActivity);
            TitleDialogTempData.setAllHashTags(mTextHashTagHelper.getAllHashTags());
            // Media types other than 1, 3, 4 and 5 start the worker at once, close the dialog and
            // leave the host. Types 1, 3, 4 and 5 go to the else branch, which first stamps
            // "lastmodified" when the post belongs to a question set.
            if (!(getArguments().getString("mediatype").equals("3") ||
                    getArguments().getString("mediatype").equals("4") ||
                    getArguments().getString("mediatype").equals("5") ||
                    getArguments().getString("mediatype").equals("1"))) {
                OneTimeWorkRequest uploadWorkRequest = new OneTimeWorkRequest.Builder(UploadPodWorker.class).build();
                WorkManager.getInstance().enqueue(uploadWorkRequest);



                // The observer only logs success; the dialog does not wait for the upload.
                WorkManager.getInstance()
                        .getWorkInfoByIdLiveData(uploadWorkRequest.getId())
                        .observe(getActivity(), new Observer<WorkInfo>() {
                            @Override
                            public void onChanged(@Nullable WorkInfo workInfo) {
                                if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                                    Log.d("TAG", "uploded finished");


                                }
                            }
                        });

                if (titleChange != null)
                    titleChange.onDismiss();
                dismiss();

                // Creation hosts are left differently: the transcoder screens open the carousel on
                // a cleared top, and the profile, record and image-edit screens only finish.
                if (getActivity() instanceof TranscoderActivity2) {
                    {
                        if (contentView != null)
                            ((InputMethodManager) context.getSystemService(
                                    Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentView.getWindowToken(), 0);
                        Intent intent = new Intent(getContext(), ContestsCarouselActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        getActivity().finish();
                    }
                }
                if (getActivity() instanceof TranscoderActivity) {
                    {
                        if (contentView != null)
                            ((InputMethodManager) context.getSystemService(
                                    Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentView.getWindowToken(), 0);
                        Intent intent = new Intent(getContext(), ContestsCarouselActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        getActivity().finish();
                    }
                }
                if (getActivity() instanceof Profile_New) {
                    if (contentView != null)
                        ((InputMethodManager) context.getSystemService(
                                Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentView.getWindowToken(), 0);
                    getActivity().finish();
                }

                if (getActivity() instanceof RecordActivity) {
                    getActivity().finish();

                }
                if (getActivity() instanceof EditImageActivity) {
                    getActivity().finish();

                }
            }
            else {




// With a question-set id, the set's "lastmodified" is stamped first. When that write completes
// (success or failure), the group is stamped if there is one, and then the worker starts and the
// host hands over to the carousel.
if (id!=null){
    String finalGroup_idd = group_idd;
    FirebaseFirestore.getInstance().collection("Video_Input").document("8SS5s6C0RaSEAnpgzwHP").collection("Sets").document(id)
            .update("lastmodified",timeInMillis).addOnCompleteListener(new OnCompleteListener<Void>() {
        @Override
        public void onComplete(@NonNull Task<Void> task1) {


            // Group posts stamp groups_data/<group id> as well, and the worker starts only inside
            // that write's completion.
            if (finalGroup_idd != null) {
                String finalGroup_idd1 = finalGroup_idd;

                FirebaseFirestore.getInstance().collection("groups_data").document(finalGroup_idd1).update("lastmodified", System.currentTimeMillis()).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task3) {
                        progressDialog.dismiss();

                        // Enqueued only after the stamps complete, so the worker runs with the
                        // staged data already in TitleDialogTempData.
                        OneTimeWorkRequest uploadWorkRequest = new OneTimeWorkRequest.Builder(UploadPodWorker.class).build();
                        WorkManager.getInstance().enqueue(uploadWorkRequest);


                        WorkManager.getInstance()
                                .getWorkInfoByIdLiveData(uploadWorkRequest.getId())
                                .observe(getActivity(), new Observer<WorkInfo>() {
                                    @Override
                                    public void onChanged(@Nullable WorkInfo workInfo) {
                                        if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                                            Log.d("TAG", "uploded finished");

                                        }
                                    }
                                });

                        if (titleChange != null) {
                            titleChange.onDismiss();

                        }
                        if (getActivity() instanceof TranscoderActivity) {
                            if (contentView != null)
                                ((InputMethodManager) context.getSystemService(
                                        Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentView.getWindowToken(), 0);
                            Intent intent = new Intent(getContext(), ContestsCarouselActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            getActivity().finish();
                        }
                        if (getActivity() instanceof Profile_New) {
                            if (contentView != null)
                                ((InputMethodManager) context.getSystemService(
                                        Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentView.getWindowToken(), 0);
                            Intent intent = new Intent(getContext(), ContestsCarouselActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            getActivity().finish();
                        }
                        if (getActivity() instanceof RecordActivity) {
                            if (contentView != null)
                                ((InputMethodManager) context.getSystemService(
                                        Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentView.getWindowToken(), 0);
                            Intent intent = new Intent(getContext(), ContestsCarouselActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            getActivity().finish();
                        }

                        if (getActivity() instanceof PlayerActivity) {
                            if (contentView != null)
                                ((InputMethodManager) context.getSystemService(
                                        Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentView.getWindowToken(), 0);
                            Intent intent = new Intent(getContext(), ContestsCarouselActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            getActivity().finish();
                        }
                        if (getActivity() instanceof DrawingByNumber) {
                            if (contentView != null)
                                ((InputMethodManager) context.getSystemService(
                                        Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentView.getWindowToken(), 0);
                            Intent intent = new Intent(getContext(), ContestsCarouselActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            getActivity().finish();
                        }
                        if (getActivity() instanceof PaintActivity) {
                            if (contentView != null)
                                ((InputMethodManager) context.getSystemService(
                                        Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentView.getWindowToken(), 0);
                            Intent intent = new Intent(getContext(), ContestsCarouselActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            getActivity().finish();
                        }
                        if (getActivity() instanceof DisplayImageActivity) {
                            if (contentView != null)
                                ((InputMethodManager) context.getSystemService(
                                        Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentView.getWindowToken(), 0);
                            Intent intent = new Intent(getContext(), ContestsCarouselActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            getActivity().finish();
                        }
                        if (getActivity() instanceof WriteUpReviewActivity) {
                            Log.wtf("TITLE_DIALOG", "mediaActivity");

                            if (contentView != null)
                                ((InputMethodManager) context.getSystemService(
                                        Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentView.getWindowToken(), 0);
                            Intent intent = new Intent(getContext(), ContestsCarouselActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            getActivity().finish();
                        }
                        if (getActivity() instanceof mediaActivity) {
                            if (contentView != null)
                                ((InputMethodManager) context.getSystemService(
                                        Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentView.getWindowToken(), 0);
                            Intent intent = new Intent(getContext(), ContestsCarouselActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            getActivity().finish();
                        }

                        if (getActivity() instanceof VideoPreviewActivity) {
                            if (contentView != null)
                                ((InputMethodManager) context.getSystemService(
                                        Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentView.getWindowToken(), 0);
                            Intent intent = new Intent(getContext(), ContestsCarouselActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            getActivity().finish();
                        }

                        if (getActivity() instanceof EditImageActivity) {
                            if (contentView != null)
                                ((InputMethodManager) context.getSystemService(
                                        Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentView.getWindowToken(), 0);
                            Intent intent = new Intent(getContext(), ContestsCarouselActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }
                });
            } else {
                        // A set without a group skips the second stamp and starts the worker
                        // directly inside the set update's completion.
                        progressDialog.dismiss();

                        OneTimeWorkRequest uploadWorkRequest = new OneTimeWorkRequest.Builder(UploadPodWorker.class).build();
                        WorkManager.getInstance().enqueue(uploadWorkRequest);


                        if (titleChange != null)
                            titleChange.onDismiss();
                        // Each listed creation host is finished after the carousel is opened with
                        // CLEAR_TOP | NEW_TASK, with the keyboard hidden first.
                        if (getActivity() instanceof TranscoderActivity2) {
                            if (contentView != null)
                                ((InputMethodManager) context.getSystemService(
                                        Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentView.getWindowToken(), 0);
                            Intent intent = new Intent(getContext(), ContestsCarouselActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            getActivity().finish();
                        }
                        if (getActivity() instanceof TranscoderActivity) {
                            if (contentView != null)
                                ((InputMethodManager) context.getSystemService(
                                        Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentView.getWindowToken(), 0);
                            Intent intent = new Intent(getContext(), ContestsCarouselActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            getActivity().finish();
                        }
                        if (getActivity() instanceof Profile_New) {
                            if (contentView != null)
                                ((InputMethodManager) context.getSystemService(
                                        Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentView.getWindowToken(), 0);
                            Intent intent = new Intent(getContext(), ContestsCarouselActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            getActivity().finish();
                        }


                        if (getActivity() instanceof PlayerActivity) {
                            if (contentView != null)
                                ((InputMethodManager) context.getSystemService(
                                        Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentView.getWindowToken(), 0);
                            Intent intent = new Intent(getContext(), ContestsCarouselActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            getActivity().finish();
                        }

                        if (getActivity() instanceof RecordActivity) {
                            if (contentView != null)
                                ((InputMethodManager) context.getSystemService(
                                        Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentView.getWindowToken(), 0);
                            Intent intent = new Intent(getContext(), ContestsCarouselActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            getActivity().finish();
                        }
                        if (getActivity() instanceof DrawingByNumber) {
                            if (contentView != null)
                                ((InputMethodManager) context.getSystemService(
                                        Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentView.getWindowToken(), 0);
                            Intent intent = new Intent(getContext(), ContestsCarouselActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            getActivity().finish();
                        }
                        if (getActivity() instanceof PaintActivity) {
                            if (contentView != null)
                                ((InputMethodManager) context.getSystemService(
                                        Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentView.getWindowToken(), 0);
                            Intent intent = new Intent(getContext(), ContestsCarouselActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            getActivity().finish();
                        }
                        if (getActivity() instanceof DisplayImageActivity) {
                            if (contentView != null)
                                ((InputMethodManager) context.getSystemService(
                                        Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentView.getWindowToken(), 0);
                            Intent intent = new Intent(getContext(), ContestsCarouselActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            getActivity().finish();
                        }
                        if (getActivity() instanceof WriteUpReviewActivity) {
                            Log.wtf("TITLE_DIALOG", "mediaActivity");

                            if (contentView != null)
                                ((InputMethodManager) context.getSystemService(
                                        Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentView.getWindowToken(), 0);
                            Intent intent = new Intent(getContext(), ContestsCarouselActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            getActivity().finish();
                        }
                        if (getActivity() instanceof mediaActivity) {
                            if (contentView != null)
                                ((InputMethodManager) context.getSystemService(
                                        Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentView.getWindowToken(), 0);
                            Intent intent = new Intent(getContext(), ContestsCarouselActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            getActivity().finish();
                        }

                        if (getActivity() instanceof VideoPreviewActivity) {
                            if (contentView != null)
                                ((InputMethodManager) context.getSystemService(
                                        Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentView.getWindowToken(), 0);
                            Intent intent = new Intent(getContext(), ContestsCarouselActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            getActivity().finish();
                        }

                        if (getActivity() instanceof EditImageActivity) {
                            if (contentView != null)
                                ((InputMethodManager) context.getSystemService(
                                        Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentView.getWindowToken(), 0);
                            Intent intent = new Intent(getContext(), ContestsCarouselActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            getActivity().finish();
                        }
            }
        }
    });

}

        }








    }
    }

    /**
     * For each collected tag, looks up its hashtags document. A missing tag gets a new document
     * with total_count and count set to 1 and a timestamp. An existing tag has total_count raised
     * by 1 with FieldValue.increment on its first match, so concurrent posts do not overwrite each
     * other's counts.
     */
    private void setHashTags() {


        for (int i=0;i<tags_list.size();i++){

            int finalI = i;
            // finalI captures the index because the callback runs later and reads tags_list at
            // that index.
            db.collection("hashtags").whereEqualTo("hashtag", tags_list.get(i)).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                @Override
                public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                    if (queryDocumentSnapshots.isEmpty()) {
                        HashMap<String, Object> map = new HashMap();
                        map.put("hashtag", tags_list.get(finalI));
                        map.put("total_count", 1);
                        map.put("count", 1);
                        map.put("timeInMills", System.currentTimeMillis());
                        db.collection("hashtags").add(map);
                    } else {
                        DocumentSnapshot documentSnapshot = null;
                        Iterator<QueryDocumentSnapshot> iterator = queryDocumentSnapshots.iterator();
                        if (iterator.hasNext())
                            documentSnapshot = iterator.next();
                        if (documentSnapshot != null) {
                            HashTag hashTag = documentSnapshot.toObject(HashTag.class);
                            HashMap<String, Object> map = new HashMap();
                            map.put("total_count", FieldValue.increment(1L));
                            db.collection("hashtags").document(documentSnapshot.getId()).update(map);

                        }
                    }



                }
            });

        }
    }

    /**
     * Reads each file in path2 fully into memory, as in prepareImagesFor, and uploads it at its
     * index. For three paths isLast is 0, 0 and 1; uploadImage detects the end through
     * imagecounter.
     */
    private void prepareImagesForUpload(String id, String text) {
        progressDialog.setTitle("Uploading,Please Wait");
        for (int i = 0; i < path2.size(); i++) {
            File file = new File(path2.get(i));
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
            int isLast = 0;
            if (i == path2.size() - 1) {
                isLast = 1;
            }

                uploadImage(bytes, isLast, i, id,text);

        }

    }

    /**
     * Slider adapter callback: opens the image editor the same way the add-media button does,
     * without the permission check.
     */
    @Override
    public void open() {
        showChoosingImageFile();
    }

    /**
     * Started with startActivity rather than for a result, so onActivityResult does not receive
     * what the editor produces.
     */
    public void showChoosingImageFile() {
       Intent intent=new Intent(getActivity(), EditImageActivity.class);
       intent.putExtra("addextra",true);
       startActivity(intent);

    }

    /**
     * Removes index pos from both lists, keeping them aligned; an index outside the lists throws.
     */
    @Override
    public void deleted(int pos) {
     path2.remove(pos);
     mediatypes.remove(pos);
     imageSliderAdapter.notifyDataSetChanged();

    }

    /**
     * Calls made while the host is finishing or detached are ignored; the dialog then closes along
     * with the activity.
     */
    @Override
    public void dismiss() {

        if (getActivity() != null && !getActivity().isFinishing()) {
            super.dismiss();
        }
    }

    /**
     * Cancelling (back press) removes the MediaStore rows for every attached path. The finally
     * block finishes the host even if a deletion throws.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        try {
            if (path2.size() != 0) {
                for (int i = 0; i < path2.size(); i++) {
                    deletePath(getActivity(), path2.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            getActivity().finish();
        }

    }

    /**
     * Three request codes are handled: CHOOSING_IMAGE_REQUEST (1) adds picked or captured media,
     * SELECT_VIDEO (2) sets a custom video, and PICK_IMAGE (101) replaces the media with one image
     * or starts a drive download. Only code 1 checks RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with a "from" extra are drive paths or a camera bitmap. Results without one
        // carry a list of local paths whose types are worked out from their MIME types.
        if (requestCode == CHOOSING_IMAGE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) { //IF media image is selected
                if (data.hasExtra("from")) {
                    // Each non-empty drive path is handed to setUpDocumentPost.
                    if (data.getStringExtra("from").equals("drive")) {
                        ArrayList<String> selectedImagesfromdrive = (ArrayList<String>) data.getSerializableExtra("selectedImages"); //get selected mages array
                        for (String path : selectedImagesfromdrive) { //loop through it
                            Uri uri=  Uri.parse(path);
                            if (!path.isEmpty()) {
                           setUpDocumentPost(uri);
                            }
                        }
                    } else if (data.getStringExtra("from").equals("camera")) {
                        // The camera bitmap is saved into MediaStore, resolved back to a file
                        // path, and added as type "1" with a fresh "form" adapter.
                        Bitmap bitmap = (Bitmap) data.getParcelableExtra("selectedImages");
                        Uri uri = getImageUri(bitmap);
                        File file = new File(getRealPathFromURI(uri));
                        path2.add(file.getAbsolutePath());
                        mediatypes.add("1");
                        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                        uploadedimagerecycler.setLayoutManager(layoutManager2);
                        imageSliderAdapter=  new ImageSliderAdapter(path2,mediatypes,getActivity(),
                                null,"form",TitleDialog.this);
                        uploadedimagerecycler.setAdapter(imageSliderAdapter);
                        uploadedimagerecycler.setVisibility(View.VISIBLE);
                        imageSliderAdapter.notifyDataSetChanged();

                    }
                } else {
                    // The "selectedImages" list must be non-empty, since the single-item branch
                    // reads get(0). MIME types map to codes: video gives "3", audio gives "2",
                    // anything else or unknown gives "1". For example, "/m/clip.mp4" gives
                    // "video/mp4", which becomes "3".
                    ArrayList<String> selectedImages = (ArrayList<String>) data.getSerializableExtra("selectedImages"); //get selected mages array
                    if (selectedImages.size() > 1) {
                        for (String path : selectedImages) { //loop through it
                            File f = new File(path);
                            path2.add(path);
                            // Each path and its type code are added together, one per iteration,
                            // to keep the lists aligned.
                            String mimeType = getMimeType(Uri.fromFile(f));

                            if (mimeType == null) {

                                mediatypes.add("1");
                            } else if (mimeType.contains("video")) {

                                mediatypes.add("3");
                            } else if (mimeType.contains("audio")) {
                                mediatypes.add("2");
                            } else {
                                mediatypes.add("1");
                            }
                            if (f.exists()) {
                                Bitmap myBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                            }

                        }


                    } else {
                        // With one item, addAll adds that single path, and one type code follows
                        // it.
                        File file = new File(selectedImages.get(0));
                        path2.addAll(selectedImages);

                        String mimeType = getMimeType(Uri.fromFile(file));

                        if (mimeType == null) {

                            mediatypes.add("1");
                        } else if (mimeType.contains("video")) {

                            mediatypes.add("3");
                        } else if (mimeType.contains("audio")) {
                            mediatypes.add("2");
                        } else {
                            mediatypes.add("1");
                        }
                        if (file.exists()) {
                            Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        }
                    }


                    LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                    uploadedimagerecycler.setLayoutManager(layoutManager2);
                    imageSliderAdapter=  new ImageSliderAdapter(path2,mediatypes,getActivity(),
                            null,"form",TitleDialog.this);
                    uploadedimagerecycler.setAdapter(imageSliderAdapter);
                    uploadedimagerecycler.setVisibility(View.VISIBLE);
                    imageSliderAdapter.notifyDataSetChanged();
                }

            }
        }
        else
        if (requestCode == SELECT_VIDEO)
        {


        // Picking a video marks cutum_Video so saveData sends Custume_Video_thumbnail_path as the
        // thumbnail.
        selectedVideoPath = getPath(data.getData());

            if (data.getData() != null) {
          custum_video_uri = data.getData();
                setUpDocumentPostt(custum_video_uri);
                  cutum_Video=true;
            }

    } else {
     // A result with no data or no URI leaves the media unchanged.
     if (requestCode == PICK_IMAGE) {
        Uri selectedImageUri = data != null ? data.getData() : null;
         if (selectedImageUri != null) {
             // Drive documents are downloaded into the sent-docs folder under their display name.
             if (TopicFormFragment.isGoogleDriveDocument(selectedImageUri)
                     || TopicFormFragment.isGoogleDriveSharedDocument(selectedImageUri)) {
                 // For google drive documents
                 String[] metadata = getDriveDocumentMetadata(context, selectedImageUri);
                 _fileName = metadata[0];
                 progressDialog.setTitle("Fetching from drive");
                 downloadFileFromDrive downloadFileTask = new downloadFileFromDrive(getActivity(), this, progressDialog);
                 // Params: target folder, file name, file name, drive uri
                 downloadFileTask.execute(getSentDocsFilePath(context, ""), _fileName, _fileName, selectedImageUri.toString());
                 taskList.add(downloadFileTask);
             } else {
                 // A local pick replaces all media with this one image typed "1", and its path
                 // also becomes the custom-video thumbnail that saveData uses when a video was
                 // picked.
                 File file = new File(TopicFormFragment.getPathFromUri(context, selectedImageUri));
                 Custume_Video_thumbnail_path=file.getAbsolutePath();
                 path2.clear();
                 path2.add(file.getAbsolutePath());
                 mediatypes.clear();
                 mediatypes.add("1");
                 imageSliderAdapter = new ImageSliderAdapter(path2, mediatypes, getActivity(), null, "titledialog",TitleDialog.this);
                 uploadedimagerecycler.setAdapter(imageSliderAdapter);
             }
         }
     }
        }


    }
    int nooffilesfromdrive = 0;

    /**
     * Returns null for URIs that are not drive documents. Otherwise it returns [display name,
     * size]; the size is "0" when the column is null. Both entries stay null when the query finds
     * no row.
     */
    @Nullable
    public static String[] getDriveDocumentMetadata(Context context, Uri _uri) {
        // If the document is a google drive document
        if ( !TopicFormFragment.isGoogleDriveDocument(_uri)
                && !TopicFormFragment.isGoogleDriveSharedDocument(_uri))
            return null;

        // To store metadata - filename, filesize
        String[] metadata = new String[2];

        // JELLY_BEAN is API level 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Cursor _cursor = context.getContentResolver()
                    .query(_uri, null, null, null, null, null);
            try {
                if (_cursor != null && _cursor.moveToFirst()) {

                    metadata[0] = _cursor.getString(
                            _cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));

                    // OpenableColumns.SIZE is read as a string, e.g. "2048" for a 2 KB file.
                    metadata[1] = !_cursor.isNull(_cursor.getColumnIndex(OpenableColumns.SIZE)) ?
                            _cursor.getString(
                                    _cursor.getColumnIndex(OpenableColumns.SIZE)
                            ) : "0";
                }
            } finally {
                if (_cursor != null) {
                    _cursor.close();
                }
            }
        }

        return metadata;
    }




    /**
     * Appends "/podium/sent/" and the name to the storage root; with "" it yields the folder path
     * ending in "/", which callers join to a file name.
     */
    public static String getSentDocsFilePath(Context context, String filename) {
        return getRootDirectory(context) + "/podium/sent/" + filename;
    }

    /**
     * Prefers the app's external files directory, then its internal files directory, then the
     * external storage root; it returns null only if all three are null.
     */
    public static File getRootDirectory(@NonNull Context context) {
        File file = null;
        if (context.getExternalFilesDir(null) != null) {
            file = context.getExternalFilesDir(null);
        }
        else if (context.getFilesDir() != null) {
            file = context.getFilesDir();
        }
        else if (Environment.getExternalStorageDirectory() != null) {
            file = Environment.getExternalStorageDirectory();
        }
        return file;
    }
    /**
     * Returns the file path of the micro thumbnail for a video URI, or null when MediaStore has
     * none.
     */
    public static String getThumbnailPathForLocalFile(Activity context, Uri fileUri) {

        long fileId = getFileId(context, fileUri);

        // The returned bitmap is discarded; the call makes MediaStore create the thumbnail, so its
        // row exists when the query below looks it up.
        MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
                fileId, MediaStore.Video.Thumbnails.MICRO_KIND, null);

        Cursor thumbCursor = context.managedQuery(
                MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns,
                MediaStore.Video.Thumbnails.VIDEO_ID + " = " + fileId, null, null);

        if (thumbCursor.moveToFirst()) {
            String thumbPath = thumbCursor.getString(thumbCursor
                    .getColumnIndex(MediaStore.Video.Thumbnails.DATA));

            return thumbPath;
        }

        return null;
    }

    /**
     * Returns the _ID of the first row for fileUri, or 0 when there is none. managedQuery hands
     * the cursor to the activity to manage, so it is not closed here.
     */
    public static long getFileId(Activity context, Uri fileUri) {
        Cursor cursor = context.managedQuery(fileUri, mediaColumns, null, null, null);

        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            int id = cursor.getInt(columnIndex);

            return id;
        }

        return 0;
    }

 /**
  * Replaces path2 with the picked video's file path and generates a thumbnail. The thumbnail is
  * inserted into MediaStore and its content URI is kept as Custume_Video_thumbnail_path. Any
  * failure only logs the exception.
  */
 private  void setUpDocumentPostt(Uri uri) {
    try {

        File file_to_check = new File(TopicFormFragment.getPathFromUri(context, uri));
        path2.clear();
  // Thumbnail kind 1 is MINI_KIND; a null bitmap makes getImageUri return null and leaves the
  // previous thumbnail path in place.
  Bitmap bmThumbnail2=  ThumbnailUtils.createVideoThumbnail(file_to_check.getPath(), 1);
        Uri  uri2=   getImageUri(context,bmThumbnail2);
        if (uri2!=null){
            Custume_Video_thumbnail_path=uri2.toString();
        }

        path2.add(file_to_check.getAbsolutePath());
        imageSliderAdapter = new ImageSliderAdapter(path2, mediatypes, getActivity(), null, "titledialog",TitleDialog.this);
        uploadedimagerecycler.setAdapter(imageSliderAdapter);
    }
    catch (Exception e){
        e.printStackTrace();
    }

}

    /**
     * Resolves a content URI to MediaStore's DATA file path using the first row; it returns null
     * when the query itself returns null.
     */
    public String getPath( Uri uri )
    {
        String[] projection = { MediaStore.Video.Media.DATA };
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if( cursor != null )
        {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);

            cursor.moveToFirst();
            return cursor.getString(column_index);
        }

        return null;
    }
    /**
     * Handles one path from a drive result. Drive documents start a background download into the
     * sent-docs folder. Local files are checked for size: a zero-byte file that exists reports
     * "file size zero", and a missing one reports "file not present locally". Any exception shows
     * "file not found".
     */
    private void setUpDocumentPost(Uri _uri) {

        try {
            if (TopicFormFragment.isGoogleDriveDocument(_uri)
                    || TopicFormFragment.isGoogleDriveSharedDocument(_uri)) {
                // For google drive documents
                String[] metadata = getDriveDocumentMetadata(getActivity(), _uri);
                String fileName = metadata[0];
                String fileExtension=getFileExtensionFromUri(_uri);
                progressDialog.setTitle("Fetching from drive");
                downloadFileFromDrive downloadFileTask = new downloadFileFromDrive(getActivity(), this, progressDialog);
                // Params: target folder, file name, file name, drive uri
                downloadFileTask.execute(getSentDocsFilePath(getActivity(), ""), fileName, fileName, _uri.toString());
                taskList.add(downloadFileTask);

                File file_to_check = new File(getSentDocsFilePath(context, "") + fileName);
                String fileSize = TopicFormFragment.getFileSize(file_to_check);
                JSONObject keyValue = new JSONObject();
                keyValue.put("path", file_to_check.getAbsolutePath());
                keyValue.put("name", fileName);
                keyValue.put("size",fileSize);
                keyValue.put("extension",fileExtension);

            } else {
                // getFileSize returns the text "0 bytes" both for an empty file and for a missing
                // one, so exists() tells the two apart.
                File file_to_check = new File(TopicFormFragment.getPathFromUri(getActivity(), _uri));
                String fileSize = TopicFormFragment.getFileSize(file_to_check);
                if (fileSize.equals("0 bytes") && file_to_check.exists()) {
                    Toast.makeText(getActivity(), "file size zero", Toast.LENGTH_LONG).show();
                    return;
                }
                if (fileSize.equals("0 bytes")) {
                    Toast.makeText(getActivity(), "file not present locally", Toast.LENGTH_LONG).show();

                    return;
                }

                String filename = file_to_check.getName();
                String fileExtension=getFileExtensionFromUri(_uri);
                JSONObject keyValue = new JSONObject();
                keyValue.put("path", file_to_check.getAbsolutePath());
                keyValue.put("name", filename);
                keyValue.put("size",fileSize);
                keyValue.put("extension",fileExtension);
                FileModel fileModel = new FileModel();
                fileModel.setName(filename);
                fileModel.setSize(fileSize);
                fileModel.setType(fileExtension);



            }

        } catch (Exception e) {
            Toast.makeText(getActivity(), "file not found", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    // Get mime type of a file
    public static String getMimeType(Uri uri) {
        // Content URIs get their type from the ContentResolver; other URIs get it from the
        // lower-cased file extension, e.g. "png" gives "image/png". The URI must have a scheme,
        // since getScheme() is dereferenced.
        android.content.Context ctx = Application.getAppContext();
        String mimeType = null;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = ctx.getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri
                    .toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileExtension.toLowerCase());
        }
        return mimeType;
    }
    /**
     * Saves the bitmap into MediaStore under "Title" plus the current millis and returns its
     * content URI. A null bitmap, or portfolio value 1, returns null and writes nothing.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {

        if (inImage == null) return null;

        // A "portfolio" key with a value other than 1 takes the same path as no key at all.
        if (getArguments().containsKey("portfolio")){
           if (getArguments().getLong("portfolio",0)==1){
               return   null;
           }
           else {
               ByteArrayOutputStream bytes = new ByteArrayOutputStream();
               inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
               String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title" + System.currentTimeMillis(), null);
               return Uri.parse(path);
           }
        }
        else {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title" + System.currentTimeMillis(), null);
            return Uri.parse(path);
        }
    }

     /**
      * Reads MediaStore's DATA column from the first row; it returns "" when the activity has no
      * content resolver, and null when the query returns null.
      */
     public String getRealPathFromURI(Uri uri) {
        if (getActivity().getContentResolver() != null) {
            Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                String result = cursor.getString(idx);
                cursor.close();
                return result;
            }
        }
        return "";
    }
    /**
     * Overload used for camera results: it inserts the bitmap without the null or portfolio checks
     * of the public version.
     */
    private Uri getImageUri(Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), inImage, "Title" + System.currentTimeMillis(), null);
        return Uri.parse(path);
    }

    //For all external files
    public String getFileExtensionFromUri(Uri uri) {
        // Content URIs map their MIME type to an extension, e.g. "image/jpeg" to "jpg"; other URIs
        // take it from the path. The result is null when the type or extension is unknown.
        String mimeType = null;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            android.content.ContentResolver cr = getActivity().getContentResolver();
            mimeType = cr.getType(uri);
            mimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        } else {
            File file = new File(uri.getPath());
            mimeType = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        }
        return mimeType;
    }

    /**
     * Handles request 11 from askPermissions. An empty result array (the request was interrupted)
     * does nothing. A granted first permission opens the editor; a denial offers a dialog whose
     * "Yes" asks again.
     */
    @Override
    public void onRequestPermissionsResult(int _reqCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (_reqCode) {
            case 11: {
                // Only grantResults[0], the write permission, decides the outcome.
                if (grantResults.length == 0) return;
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showChoosingImageFile();
                } else {
                    new AlertDialog.Builder(getActivity())
                            .setIcon(R.mipmap.ic_launcher)
                            .setTitle("Info")
                            .setMessage("Permissions not granted, app may behave unusual.\nDo you want to retry?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    askPermissions();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .show();
                }
            }
        }
    }
    /**
     * Asks for both storage permissions when write access is missing; otherwise it goes straight
     * to the image editor.
     */
    private void askPermissions() {
        if (ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE    ,
                    Manifest.permission.READ_EXTERNAL_STORAGE    }, 11);
        } else {
            showChoosingImageFile();
        }
    }

    /**
     * Called with a downloaded drive file: replaces path2 with its path, counts the file in
     * nooffilesfromdrive, rebuilds the strip and closes the progress dialog.
     */
    public void AddDriveFilesInList(Uri uri, String fileId, String filename, String size, String ext) {

        File file = new File(TopicFormFragment.getPathFromUri(getActivity(), uri));
        nooffilesfromdrive=nooffilesfromdrive+1;
        JSONObject jsonObject=new JSONObject();
       path2.clear();
       path2.add(file.getAbsolutePath());

       imageSliderAdapter = new ImageSliderAdapter(path2, mediatypes, getActivity(), null, "titledialog",TitleDialog.this);
       uploadedimagerecycler.setAdapter(imageSliderAdapter);

       String mimeType=  getMimeType(Uri.fromFile(file));


        progressDialog.dismiss();


    }
    /**
     * Character.toChars turns a code point above 0xFFFF into a surrogate pair, so the returned
     * string can have length 2; an invalid code point throws IllegalArgumentException.
     */
    public String getEmojiByUnicode(int unicode){
        return new String(Character.toChars(unicode));
    }

    /**
     * Keys are upper-case letters, digits and five symbols. The watcher upper-cases each keystroke
     * before the lookup, so lower-case letters use the same entries. Keys with several code points
     * get a random one each time.
     */
    void createEmojiMap(){
        map.put('A', new ArrayList<>(Arrays.asList(0x1F34E,0x1F1E6)));
        map.put('B', new ArrayList<>(Arrays.asList(0x1F41D,0x1F1E7)));
        map.put('C', new ArrayList<>(Arrays.asList(0x1F1E8)));
        map.put('D', new ArrayList<>(Arrays.asList(0x1F31B)));
        map.put('E', new ArrayList<>(Arrays.asList(0x1F1EA)));
        map.put('F', new ArrayList<>(Arrays.asList(0x1F525)));
        map.put('G', new ArrayList<>(Arrays.asList(0x1F410)));
        map.put('H', new ArrayList<>(Arrays.asList(0x2653)));
        map.put('I', new ArrayList<>(Arrays.asList(0x1F441)));
        map.put('J', new ArrayList<>(Arrays.asList(0x2614)));
        map.put('K', new ArrayList<>(Arrays.asList(0x1F1F0)));
        map.put('L', new ArrayList<>(Arrays.asList(0x1F552)));
        map.put('M', new ArrayList<>(Arrays.asList(0x264D, 0x264F)));
        map.put('N', new ArrayList<>(Arrays.asList(0x1F4C8)));
        map.put('O', new ArrayList<>(Arrays.asList(0x1F95A, 0x2B55, 0x1F17E)));
        map.put('P', new ArrayList<>(Arrays.asList(0x1F6A9)));
        map.put('Q', new ArrayList<>(Arrays.asList(0x1F1F6)));
        map.put('R', new ArrayList<>(Arrays.asList(0x1F1F7)));
        map.put('S', new ArrayList<>(Arrays.asList(0x1F4B0, 0x26A1)));
        map.put('T', new ArrayList<>(Arrays.asList(0x271D)));
        map.put('U', new ArrayList<>(Arrays.asList(0x26CE)));
        map.put('V', new ArrayList<>(Arrays.asList(0x2648)));
        map.put('W', new ArrayList<>(Arrays.asList(0x1F1FC)));
        map.put('X', new ArrayList<>(Arrays.asList(0x274E,0x274C)));
        map.put('Y', new ArrayList<>(Arrays.asList(0x1F331)));
        map.put('Z', new ArrayList<>(Arrays.asList(0x1F4A4)));

        map.put('0', new ArrayList<>(Arrays.asList(0x24EA)));
        map.put('1', new ArrayList<>(Arrays.asList(0x2460)));
        map.put('2', new ArrayList<>(Arrays.asList(0x2461)));
        map.put('3', new ArrayList<>(Arrays.asList(0x2462)));
        map.put('4', new ArrayList<>(Arrays.asList(0x2463)));
        map.put('5', new ArrayList<>(Arrays.asList(0x2464)));
        map.put('6', new ArrayList<>(Arrays.asList(0x2465)));
        map.put('7', new ArrayList<>(Arrays.asList(0x2466)));
        map.put('8', new ArrayList<>(Arrays.asList(0x2467)));
        map.put('9', new ArrayList<>(Arrays.asList(0x2468)));

        map.put('!', new ArrayList<>(Arrays.asList(0x203C)));
        map.put('+', new ArrayList<>(Arrays.asList(0x2295)));
        map.put('#', new ArrayList<>(Arrays.asList(0xFF03)));
        map.put('*', new ArrayList<>(Arrays.asList(0x205C)));
        map.put('?', new ArrayList<>(Arrays.asList(0x2047)));

    }

    /**
     * Compares only the day-of-month fields: it returns "0" when they are equal, even across
     * months, and "1" otherwise.
     */
    String getFormattedDate(long smsTimeInMilis) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);

        Calendar now = Calendar.getInstance();

        DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
        String[] todayStrings = {"am","pm"};
        dfs.setAmPmStrings(todayStrings);

        if (now.get(Calendar.DATE) == smsTime.get(Calendar.DATE) ) {
            return "0";
        }else if(now.get(Calendar.DATE) - smsTime.get(Calendar.DATE) == 1  ){
            return "1";
        }else {
            return "1";
        }
    }

    /**
     * Shows the interests dialog; chipGroup is taken from its layout. The done handler removes the
     * current "Add more.." chip before getSelectedChips adds a new one, so only one stays in the
     * group.
     */
    public void Interests_Dialog(){


        FirebaseFirestore.getInstance().collection("Interests");

        final View content =  View.inflate(getContext(), R.layout.chips_dialog, null);
        AlertDialog alertDialog= new AlertDialog.Builder(getContext())
                .setView(content)
                .show();
        Button done =content.findViewById(R.id.done_btn);
        done.setVisibility(View.GONE);

    chipGroup=  content.findViewById(R.id.chip_group);
        ProgressBar progressBar=content.findViewById(R.id.progress);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selected_chipGroup.removeView(temp_chip);

              getSelectedChips();


                alertDialog.dismiss();
            }
        });
    }
    /**
     * type 0 builds a checkable chip for the picker, pre-checked if the name is already in chips.
     * type 1 builds a small selected chip whose close icon removes it from chips and from the
     * view. type 2 builds the text-less "Add more.." chip and keeps it in temp_chip. Padding is 10
     * dp converted to pixels, e.g. 20 px at density 2.0.
     */
    public Chip ChipMaking(String text,int type){
              int paddingDp = 10;
              int paddingPixel = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                      paddingDp, getResources().getDisplayMetrics());
    Chip chip=   new Chip(getContext());
    chip.setText(text.trim());
    chip.setChipBackgroundColorResource(R.color.yellow_color_picker);
if (type==0){
    chip.setPaddingRelative(paddingPixel,paddingPixel,paddingPixel,paddingPixel);

    chip.setCheckable(true);
    chip.setClickable(true);
    if (chips.contains(text.trim())){
        chip.setChecked(true);

    }
}
else {
    chip.setTextSize(12);
    chip.setMinimumWidth(20);
    chip.setMinimumWidth(15);
    chip.setGravity(Gravity.CENTER);
    chip.setTextEndPadding(-8);
    // type 1 chips get the close action that keeps chips and the displayed group in step.
    if (type!=2){
        Drawable grabIcon = ResourcesCompat.getDrawable(getResources(),
                R.drawable.chip_cancel, null);
        chip.setCloseIcon(grabIcon);
        chip.setCloseIconVisible(true);
        chip.setOnCloseIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chips.remove(chips.indexOf(chip.getText()));
                selected_chipGroup.removeView(chip);
            }
        });
    }
else {
        chip.setChipIcon(getResources().getDrawable(R.drawable.ic_add_chips));
        chip.setText(null);
        chip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        temp_chip=chip;



        }
    }
    return chip;
}

    /**
     * Adds every checked chip not yet in chips to both chips and the selected group, then appends
     * one "Add more.." chip at the end.
     */
    public void getSelectedChips(){
selected_chipGroup.setVisibility(View.VISIBLE);


       for (int i=0;i<chipGroup.getChildCount();i++){
           Chip chip= (Chip) chipGroup.getChildAt(i);
           if (chip.isChecked()){

               String text= (String) chip.getText();
                if(!chips.contains(text)){
                    chips.add(text);
                    selected_chipGroup.addView(ChipMaking(text,1));
                        }

               }

       }

    selected_chipGroup.addView(ChipMaking("Add more..",2));

    }

    /**
     * Deletes rows in the external MediaStore Files table whose DATA column equals mPath; the file
     * path is bound as a selection argument.
     */
    public static boolean deletePath(Context context, String mPath) {
        String where = MediaStore.Images.Media.DATA + "=?";
        String[] selectionArgs = new String[] {
                mPath
        };
        final ContentResolver contentResolver = context.getContentResolver();
        final Uri filesUri = MediaStore.Files.getContentUri("external");
        contentResolver.delete(filesUri, where, selectionArgs);
        if (mPath != null) {
            contentResolver.delete(filesUri, where, selectionArgs);
        }
       return false;
    }
}
