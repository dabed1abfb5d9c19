package com.solsarix.app.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.solsarix.app.Activities.AlarmActivity;
import com.solsarix.app.Activities.AssignMemberActivity;
import com.solsarix.app.Adapters.ChecklistAdapter;
import com.solsarix.app.Adapters.FileDisplayAdapter;
import com.solsarix.app.Adapters.FileSliderAdapter;
import com.solsarix.app.Adapters.ImageSliderAdapter;
import com.solsarix.app.Application;
import com.solsarix.app.CustomViews.NothingSelectedSpinnerAdapter;
import com.solsarix.app.Dialogs.AlbumDialogClass;
import com.solsarix.app.FeedExtraUtilsKotlin;
import com.solsarix.app.ImageAndFilePicker.AlbumGallery;
import com.solsarix.app.Models.ChecklistModel;
import com.solsarix.app.Models.FileModel;
import com.solsarix.app.Models.GroupModel;
import com.solsarix.app.Models.KanbanItem;
import com.solsarix.app.Models.TopicModel;
import com.solsarix.app.R;
import com.solsarix.app.Utils.AlarmUtil;
import com.solsarix.app.Utils.Util;
import com.solsarix.app.Utils.downloadFileFromDrive;
import com.solsarix.app.database.PodsDBTools;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Acts as the callback target for the album dialog, the checklist adapter and both slider
 * adapters. Those call back into albumname, ondelete, onEdit, open, openFilePicker and deleted, so
 * edits made in those views land in this form's lists. The fields below are shared between the
 * click handlers, the Firestore and Storage callbacks and the two save methods.
 */
public class TopicFormFragment extends DialogFragment implements AlbumDialogClass.ItemClick, ChecklistAdapter.DeleteChecklistItem, ImageSliderAdapter.OpenImagePicker, FileSliderAdapter.OpenFilePicker, ImageSliderAdapter.ItemChanged {
    /**
     * Request codes for startActivityForResult. Together with CHOOSING_IMAGE_REQUEST (1), they are
     * how onActivityResult tells the alarm, document, member and image results apart, so each must
     * stay distinct. Permission requests use the separate code 11 in onRequestPermissionsResult.
     */
    private static final int ALARM = 3;
    private static final int DOCUMENTS = 2;
    private static final int TAGGEDUSERS = 4;
    public static final String PDFFILE = "pdf";
    public static final String DOCFILE = "doc";
    public static final String DOCXFILE = "docx";
    public static final String XLSFILE = "xls";
    public static final String XLSXFILE = "xlsx";
    public static final String CSVFILE = "csv";
    public static final String TEXTFILE = "txt";
    public static final String MP3 = "mp3";
    public static final String DRIVE = "drive";
    /**
     * Content authorities compared with Uri.getAuthority() by isGoogleDriveDocument and
     * isGoogleDriveSharedDocument. A URI from either one is downloaded through a background task
     * in setUpDocumentPost instead of being read as a local file.
     */
    public static final String STORAGE_LEGACY = "com.google.android.apps.docs.storage.legacy";
    public static final String DOCS_STORAGE = "com.google.android.apps.docs.storage";
    int itemposition = 0;
    /**
     * One media code per image entry. It is index-aligned with path2 and imageBitmap for new
     * picks, or with uploadedImages when a stored post is loaded. The code is "3" when the mime
     * type contains video, "2" when it contains audio, and "1" otherwise, including an unknown
     * type. uploadImage writes mediatypes.get(j) beside each URL, so any removal must drop the
     * same index from all these lists.
     */
    ArrayList<String> mediatypes = new ArrayList<>();
    private TextView saveButton;
    private ImageView closeButton;
    private EditText titleText;
    private EditText option1;
    AlbumDialogClass add;
    private EditText option2;
    GroupModel groupinfo;
    ChecklistAdapter checklistAdapter;
    FileSliderAdapter fileSliderAdapter;
    private EditText option3;
    private String boardtitle;
    ProgressDialog progressDialog;
    /**
     * Board documents from the group query in onCreateView, in query order. The spinner shows a
     * placeholder at position 0, so position p maps to boardlist.get(p - 1); choosing position 3
     * selects boardlist.get(2).
     */
    List<DocumentSnapshot> boardlist = new ArrayList<>();
    private EditText option4;
    private CardView card;
    private ImageView linkimage;
    private TextView websitetitle;
    private FirebaseFirestore db = FirebaseFirestore.getInstance();

    private String topic = "";
    Spinner boardspinner;
    /**
     * Alarm settings passed to AlarmActivity and filled back from its result under fixed keys such
     * as date, time and repeat. They are loaded from the stored document when an Alarmdata item is
     * edited, and saved on the KanbanItem by saveKanbanData.
     */
    HashMap<String, Object> alarmdata = new HashMap<>();
    private ImageView assignto;
    FirebaseStorage storage = FirebaseStorage.getInstance();
    private EditText description;
    private RelativeLayout pollcard;
    private CardView acrd;
    private String boardid;
    TextView qtype;
    private String boardname;
    private ImageView add1;
    private TextView checklistitem;
    private ImageView add2;
    private RelativeLayout relative;
    private RelativeLayout checklist;
    /**
     * Id of the document being edited, set from the postId or the post_id argument depending on
     * type. saveKanbanData declares a local of the same name and writes this field through
     * TopicFormFragment.this only in the type 12 edit branch.
     */
    String post_id = "";
    /**
     * File details appended in setUpDocumentPost together with docsList and filepath, so all three
     * share indexes. uploadFile treats the file group as complete when filecounter reaches
     * fileModels.size().
     */
    ArrayList<FileModel> fileModels = new ArrayList<>();
    private RelativeLayout checklistrl;
    RecyclerView checklistrv;
    Boolean privacy = false;
    ArrayAdapter<String> adapter;
    private RelativeLayout rootView;
    private String pos;
    View fragmentView;
    String Albumname = "";
    String foldername = "";
    SharedPreferences prefs;
    private ImageView alarm;
    private ImageView emoji;
    private Activity context;
    /**
     * Download URLs of images, and on the next line of files, for the post. When editing, they
     * start as the stored lists; upload callbacks append new URLs after the stored ones, and the
     * whole list is then written to the gallery and to the post.
     */
    List<String> uploadedImages = new ArrayList<>();
    List<String> uploadedFiles = new ArrayList<>();
    /**
     * Preview images and page titles for links found in the title text, filled from the stored
     * document or by FetchWebsiteData; only the first entry of each is shown in the card. urls
     * holds the latest extractUrls result.
     */
    List<String> imageurls = new ArrayList<>();
    List<String> urls = new ArrayList<>();
    List<String> websiteTitles = new ArrayList<>();
    /**
     * Same list instance as the one handed to checklistAdapter, so it must be changed in place and
     * followed by a notify call. Reassigning it would leave the adapter showing the old list.
     */
    ArrayList<ChecklistModel> checklistmodels = new ArrayList<>();
    List<String> polloptions = new ArrayList<>();
    /**
     * User ids from the member screen, passed back to that screen on the next open and saved as
     * assignedUsers. A TAGGEDUSERS result or a loaded Alarmdata document replaces the whole list.
     */
    ArrayList<String> selecteduser = new ArrayList<>();
    ImageSliderAdapter imageSliderAdapter;
    private int CHOOSING_IMAGE_REQUEST = 1;
    int currentoffset = 0;
    /**
     * Bitmaps decoded from picked images. The save click and deleted() test whether this list is
     * empty to decide whether new media exist, while the upload loop itself reads path2.
     */
    ArrayList<Bitmap> imageBitmap = new ArrayList<>();
    private String questionId;
    /**
     * Highest number of URLs seen in the title so far. A fetch starts only when the count rises
     * above it, and nothing in this class lowers it.
     */
    int urlsize = 0;
    RecyclerView uploadedimagerecycler;
    /**
     * Local file paths of picked media, in pick order. An index into this list is the index passed
     * to uploadImage and the key used in imageUrlsByIndex, which is how URLs are put back in pick
     * order.
     */
    ArrayList<String> path2 = new ArrayList<>();
    RelativeLayout rl;
    ArrayList<String> filepath = new ArrayList<>();
    /**
     * Form mode. It starts at 20, is replaced from the type argument in onCreateView, and changes
     * at runtime: the spinner turns 2, 3, 4 and 12 into 20, 21, 22 and 23, setUpPollForm sets 1,
     * and the upload buttons set 21 or 22. askPermissions, the save click and both save methods
     * branch on its current value.
     */
    int type = 20;
    /**
     * Taken from the isGroup argument. In saveKanbanData it sends new board items to
     * topic_database and sets the item's groupId to boardid.
     */
    Boolean isGroup = false;
    RelativeLayout rl1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * User-Agent header sent with every Jsoup request in FetchWebsiteData.
     */
    String UserAgent = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.106 Safari/537.36";


    /**
     * Sizes the dialog window once the activity exists: the width comes from the system display
     * metrics and the height from the activity's display metrics, with the window anchored to the
     * bottom edge. getDialog() is dereferenced, so the fragment must be shown as a dialog.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        int screenwidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int screeheight = displaymetrics.heightPixels;
        getDialog().getWindow().setLayout(screenwidth, screeheight);

    }

    /**
     * Character.toChars turns one code point into one char, or into a two-char surrogate pair for
     * code points above 0xFFFF, so the returned string has length 1 or 2.
     */
    public String getEmojiByUnicode(int unicode) {
        return new String(Character.toChars(unicode));
    }

    /**
     * Builds the form in four stages that must stay in this order. It binds the views, then reads
     * the arguments and sets type and visibility per type, then registers the listeners, then
     * either loads the stored post in edit mode or loads the group's boards into the spinner. The
     * arguments bundle is required: parentid and boardtitle are read without a null check, and the
     * edit-mode dispatch reads the type string unguarded.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FirebaseFirestore.getInstance().enableNetwork();
        View rootView = inflater.inflate(R.layout.activity_topic_form, container, false);
        fragmentView = rootView;
        titleText = (EditText) rootView.findViewById(R.id.titleText);
        saveButton = (TextView) rootView.findViewById(R.id.save_text);
        closeButton = (ImageView) rootView.findViewById(R.id.close_button);
        qtype = rootView.findViewById(R.id.qtype);
        linkimage = rootView.findViewById(R.id.linkimage);
        websitetitle = rootView.findViewById(R.id.websitetitle);
        boardspinner = rootView.findViewById(R.id.boardspinner);
        assignto = rootView.findViewById(R.id.assignto);
        alarm = rootView.findViewById(R.id.alarm);
        album = rootView.findViewById(R.id.album);
        description = rootView.findViewById(R.id.description);
        acrd = rootView.findViewById(R.id.acrd);
        albumnametext = rootView.findViewById(R.id.albumnametext);
        options = rootView.findViewById(R.id.options);
        rl1 = rootView.findViewById(R.id.rl1);
        card = rootView.findViewById(R.id.card);
        uploadfile = rootView.findViewById(R.id.uploadfile);
        checklistrv = rootView.findViewById(R.id.checklistrv);
        checklistitem = rootView.findViewById(R.id.checklistitem);
        add1 = rootView.findViewById(R.id.add);
        add2 = rootView.findViewById(R.id.add2);
        relative = rootView.findViewById(R.id.relative);
        checklistrl = rootView.findViewById(R.id.checklistrl);
        checklist = rootView.findViewById(R.id.checklist);
        // One dialog is shared by the save path, the link fetch and the drive download. Each sets
        // its own title, and submitFormData and saveKanbanData dismiss it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Loading,Please Wait");
        progressDialog.setCanceledOnTouchOutside(false);
        emoji = rootView.findViewById(R.id.emoji);
        uploadedimagerecycler = rootView.findViewById(R.id.uploadedimagerecycler);
        pollcard = rootView.findViewById(R.id.pollcard);
        uploadimage = rootView.findViewById(R.id.uploadimage);
        // The card takes the full size by default. Image, file and poll modes replace this with
        // layoutParams, which leaves room below the card.
        acrd.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Switches the form to image mode (type 21) before calling askPermissions, which routes on
        // type and so opens the gallery; the file button is hidden at the same time.
        uploadimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadfile.setVisibility(View.GONE);
                type = 21;
                askPermissions();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        uploadedimagerecycler.setLayoutManager(linearLayoutManager);
        pollcard.setVisibility(View.GONE);
        context = getActivity();
        checklistAdapter = new ChecklistAdapter(getActivity(), checklistmodels, this);
        checklistrv.setLayoutManager(new LinearLayoutManager(getActivity()));
        checklistrv.setAdapter(checklistAdapter);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        // The card height is the screen height minus one eighth: on a 1920-pixel display that is
        // 1920 - 240 = 1680 pixels.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height - height / 8);

        // Edit mode means a non-empty post_id argument. In edit mode the pickers are not opened
        // automatically, and the stored document is loaded further down instead.
        Boolean isEditPost = getArguments() != null && getArguments().getString("post_id") != null && !getArguments().getString("post_id").equals("");
        layoutParams.setMargins(10, 10, 10, 10);
        this.rootView = (RelativeLayout) rootView.findViewById(R.id.rootView);
        boardid = getArguments().getString("parentid");
        boardtitle = getArguments().getString("boardtitle");
        if (getArguments() != null && getArguments().getString("type") != null) {
            // groupinfo is set three times here: first the id-only model, then the groupinfo
            // argument a few lines below (null if absent), and finally the fetched group when this
            // callback runs later. Code that reads groupinfo before the fetch completes sees the
            // argument value.
            if (getArguments().containsKey("groupid")) {
                String groupid = getArguments().getString("groupid");
                GroupModel groupModel = new GroupModel();
                groupModel.setGroupId(groupid);
                groupinfo = groupModel;
                FirebaseFirestore.getInstance().collection("groups_data").document(groupid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        GroupModel groupModel = new GroupModel(task.getResult());
                        groupinfo = groupModel;
                    }
                });

            }

            isGroup = getArguments().getBoolean("isGroup");
            // Integer.parseInt throws NumberFormatException for a non-numeric type argument, so
            // the argument must be a plain integer string such as "12".
            type = Integer.parseInt(getArguments().getString("type"));
            groupinfo = (GroupModel) getArguments().getSerializable("groupinfo");
            boardtitle = getArguments().getString("boardtitle");
            // Type 2 only resizes the card. After that, two independent chains run: the first for
            // 3, 4 and 20, and the second for 21, 22, 6, 12, 23 and 10.
            if (type == 2) {
                acrd.setLayoutParams(layoutParams);
            }
            if (type == 3) {
                titleText.setHint("Added Images");
                if (!isEditPost) {
                    askPermissions();
                }
                album.setVisibility(View.VISIBLE);
                acrd.setLayoutParams(layoutParams);
            } else if (type == 4) {
                titleText.setHint("Added Files");
                if (!isEditPost) {
                    askPermissions();
                }
                album.setVisibility(View.VISIBLE);
                albumnametext.setText("Create/add to a folder");
                acrd.setLayoutParams(layoutParams);
            } else if (type == 20) {
                boardspinner.setVisibility(View.GONE);
                boardtitle = getArguments().getString("boardtitle");
            }

            if (type == 21) {
                boardid = getArguments().getString("parentid");
                titleText.setHint("Added Images");
                if (!isEditPost) {
                    askPermissions();
                }
                acrd.setLayoutParams(layoutParams);
                boardspinner.setVisibility(View.GONE);
                boardtitle = getArguments().getString("boardtitle");
            } else if (type == 22) {

                boardid = getArguments().getString("parentid");
                titleText.setHint("Added Files");
                if (!isEditPost) {
                    askPermissions();
                }
                albumnametext.setText("Create/add to an folder");
                acrd.setLayoutParams(layoutParams);
                boardspinner.setVisibility(View.GONE);
                boardtitle = getArguments().getString("boardtitle");
            } else if (type == 6) {
                titleText.setHint("Add a title.");
                pollcard.setVisibility(View.VISIBLE);
                setUpPollForm();
                acrd.setLayoutParams(layoutParams);
            } else if (type == 12) {
                titleText.setHint("Add a title.");
                options.setVisibility(View.VISIBLE);
                alarm.setVisibility(View.VISIBLE);
                assignto.setVisibility(View.VISIBLE);
                add2.setVisibility(View.VISIBLE);
                checklistrl.setVisibility(View.VISIBLE);
            } else if (type == 23) {
                titleText.setHint("Add a title.");
                options.setVisibility(View.VISIBLE);
                alarm.setVisibility(View.VISIBLE);
                boardid = getArguments().getString("parentid");
                assignto.setVisibility(View.VISIBLE);
                boardspinner.setVisibility(View.GONE);
                add2.setVisibility(View.VISIBLE);
                checklistrl.setVisibility(View.VISIBLE);
                boardtitle = getArguments().getString("boardtitle");
            } else if (type == 10) {
                titleText.setHint("Add a title.");
                boardid = getArguments().getString("parentid");
                pos = getArguments().getString("pos");
                post_id = getArguments().getString("postId");
                options.setVisibility(View.VISIBLE);
                alarm.setVisibility(View.VISIBLE);
                assignto.setVisibility(View.VISIBLE);
                uploadimage.setVisibility(View.VISIBLE);
                uploadfile.setVisibility(View.VISIBLE);
            }

        }
        // Board titles, index-aligned with boardlist. They are filled only by the group board
        // query below, which completes after this listener is registered, so positions are
        // resolved at selection time.
        ArrayList<String> boardnames = new ArrayList<>();

        // Position 0 is the placeholder row and changes nothing. Any other row picks the board at
        // position - 1 and moves type from 2, 3, 4 or 12 to its board form 20, 21, 22 or 23. It
        // also sets spinneritemselected, so saveKanbanData additionally posts a feed entry through
        // saveFinal.
        boardspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextSize(18);
                if (position == 0) {
                    Log.i("------>", "onItemSelected: default");

                } else if (position > 0) {
                    boardid = boardlist.get(position - 1).getId();
                    boardname = boardnames.get(position - 1);
                    if (type == 2) {
                        type = 20;
                    } else if (type == 3) {
                        type = 21;
                    } else if (type == 4) {
                        type = 22;
                    } else if (type == 12) {
                        type = 23;
                    }
                    spinneritemselected = true;
                    privacy = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Reveals the checklist input and focuses it. SHOW_IMPLICIT asks for the keyboard without
        // forcing it.
        add2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checklist.setVisibility(View.VISIBLE);
                checklistitem.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(checklistitem, InputMethodManager.SHOW_IMPLICIT);

            }
        });
        // Accepts 1 to 75 characters. The new model's index is the list size plus one, so
        // numbering starts at 1: with two items present, the next one gets 3.
        add1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (checklistitem.getText().length() == 0) {
                    Toast.makeText(getActivity(), "Item cannot be empty", Toast.LENGTH_SHORT).show();
                } else if (checklistitem.getText().length() > 75) {
                    Toast.makeText(getActivity(), "Item cannot exceed 75 characters", Toast.LENGTH_SHORT).show();
                } else {
                    ChecklistModel checklistModel = new ChecklistModel(checklistmodels.size() + 1, checklistitem.getText().toString());
                    checklistitem.setText("");
                    checklistmodels.add(checklistModel);
                    checklistAdapter.notifyItemInserted(checklistmodels.size() - 1);
                }


            }
        });
        // Passes the group and the current selection so the member screen can show existing
        // choices. Its result arrives under TAGGEDUSERS and replaces selecteduser.
        assignto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent in = new Intent(getActivity(), AssignMemberActivity.class);
                in.putExtra("groupinfo", groupinfo);
                in.putExtra("selectedusers", selecteduser);
                startActivityForResult(in, TAGGEDUSERS);
            }
        });
        // Passes the current alarmdata so earlier settings reappear. The ALARM result writes each
        // returned extra back into the same map.
        alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(getActivity(), AlarmActivity.class);
                in.putExtra("alarmdata", alarmdata);
                startActivityForResult(in, ALARM);
            }
        });
        // Switches to file mode (type 22) before calling askPermissions, which then opens the
        // document picker; the image button is hidden.
        uploadfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                type = 22;
                uploadimage.setVisibility(View.GONE);
                askPermissions();
            }
        });
        // The map must be filled before the title watcher is attached, since the watcher reads it
        // on each keystroke in emoji mode.
        createEmojiMap();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // getCurrentUser() is dereferenced here, so the form requires a signed-in user.
        Log.i("----->", "onClick: " + FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl());
        // Edit-mode dispatch on the type string. "10" reads a Kanbanboard tab item, "20" to "23"
        // read a board item, "12" reads an Alarmdata document, and anything else reads a
        // topic_database document. Each callback fills the link card, image slider and file list
        // from whichever fields the document holds.
        if (getArguments() != null && getArguments().getString("post_id") != null && !getArguments().getString("post_id").equals("")) {
            if (getArguments().getString("type").equals("10")) {

                post_id = getArguments().getString("post_id");

                // The path is built from boardid and pos, both set by the type 10 branch above, so
                // both must be present.
                db.collection("Kanbanboard").document(boardid).collection("tabs").document(pos).collection("items").document(post_id).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            // The card shows the first preview image. With an empty list, only the
                            // image view is made visible.
                            if (task.getResult().contains("metaImageURls")) {
                                imageurls = (List<String>) task.getResult().get("metaImageURls");
                                if (imageurls.size() > 0) {
                                    card.setVisibility(View.VISIBLE);
                                    linkimage.setVisibility(View.VISIBLE);
                                    Glide.with(getActivity()).load(imageurls.get(0)).into(linkimage);
                                } else {
                                    linkimage.setVisibility(View.VISIBLE);
                                }
                            }
                            if (task.getResult().contains("websiteTitles")) {
                                websiteTitles = (List<String>) task.getResult().get("websiteTitles");
                                if (websiteTitles != null && websiteTitles.size() > 0) {
                                    card.setVisibility(View.VISIBLE);
                                    websitetitle.setVisibility(View.VISIBLE);
                                    websitetitle.setText(websiteTitles.get(0));
                                }
                            }
                            if (task.getResult().contains("uploadedImages")) {
                                uploadedImages = (List<String>) task.getResult().get("uploadedImages");
                                // mediatypes is loaded together with uploadedImages so that
                                // deleted() removes matching entries from both.
                                mediatypes = ((ArrayList<String>) task.getResult().get("mediatypes"));
                                if (uploadedImages != null && uploadedImages.size() > 0) {
                                    uploadedImages = (List<String>) task.getResult().get("uploadedImages");
                                    // This branch uses the adapter constructor without the form
                                    // mode string and without this fragment as listener, unlike
                                    // the board and topic branches.
                                    imageSliderAdapter = new ImageSliderAdapter((ArrayList<String>) uploadedImages, null, getActivity(), null, groupinfo);
                                    uploadedimagerecycler.setAdapter(imageSliderAdapter);
                                    imageSliderAdapter.notifyDataSetChanged();
                                    uploadedimagerecycler.setVisibility(View.VISIBLE);
                                    card.setVisibility(View.GONE);
                                    rl1.setVisibility(View.VISIBLE);
                                } else {
                                    rl1.setVisibility(View.GONE);
                                }
                            } else {
                                rl1.setVisibility(View.GONE);
                            }


                            // Files share the recycler with images. When a document has both, this
                            // later step installs the file adapter with a vertical layout,
                            // replacing the image slider set just above.
                            if (task.getResult().contains("uploadedFiles")) {
                                uploadedFiles = (List<String>) task.getResult().get("uploadedFiles");
                                if (uploadedFiles != null && uploadedFiles.size() > 0) {
                                    ArrayList<Map<String, String>> fileModls = (ArrayList<Map<String, String>>) task.getResult().get("filedetails");

                                    rl1.setVisibility(View.VISIBLE);
                                    card.setVisibility(View.GONE);
                                    FileDisplayAdapter fileDisplayAdapter = new FileDisplayAdapter((ArrayList<String>) uploadedFiles, getActivity(), task.getResult(), (ArrayList<Map<String, String>>) fileModls, "collapsing");
                                    uploadedimagerecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
                                    uploadedimagerecycler.setAdapter(fileDisplayAdapter);
                                }
                            } else {
                                rl1.setVisibility(View.GONE);
                            }

                        }
                    }
                });

            } else if (getArguments().getString("type").equals("21") ||
                    getArguments().getString("type").equals("20") ||
                    getArguments().getString("type").equals("22") ||
                    getArguments().getString("type").equals("23")) {

                post_id = getArguments().getString("post_id");
                boardid = getArguments().getString("parentid");
                // Board items live under board/{parentid}/items. boardid is re-read from parentid
                // so the path matches the one saveKanbanData writes.
                db.collection("board").document(boardid).collection("items").document(post_id).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult().contains("metaImageURls")) {
                                List<String> metaImageURls = (List<String>) task.getResult().get("metaImageURls");
                                if (metaImageURls != null && metaImageURls.size() > 0) {
                                    card.setVisibility(View.VISIBLE);
                                    linkimage.setVisibility(View.VISIBLE);
                                    Glide.with(getActivity()).load(metaImageURls.get(0)).into(linkimage);
                                } else {
                                    linkimage.setVisibility(View.VISIBLE);
                                }
                            }
                            if (task.getResult().contains("websiteTitles")) {
                                websiteTitles = (List<String>) task.getResult().get("websiteTitles");
                                if (websiteTitles != null && websiteTitles.size() > 0) {
                                    card.setVisibility(View.VISIBLE);
                                    websitetitle.setVisibility(View.VISIBLE);
                                    websitetitle.setText(websiteTitles.get(0));
                                }
                            }
                            if (task.getResult().contains("uploadedImages")) {
                                uploadedImages = (List<String>) task.getResult().get("uploadedImages");
                                mediatypes = ((ArrayList<String>) task.getResult().get("mediatypes"));
                                if (uploadedImages != null && uploadedImages.size() > 0) {
                                    rl1.setVisibility(View.VISIBLE);
                                    card.setVisibility(View.GONE);
                                    imageSliderAdapter = new ImageSliderAdapter((ArrayList<String>) uploadedImages, mediatypes, getActivity(), TopicFormFragment.this, "form", groupinfo);
                                    uploadedimagerecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                                    uploadedimagerecycler.setAdapter(imageSliderAdapter);
                                } else {
                                    rl1.setVisibility(View.GONE);
                                }
                            } else {
                                rl1.setVisibility(View.GONE);
                            }


                            if (task.getResult().contains("uploadedFiles")) {
                                List<String> uploadedFileList = (List<String>) task.getResult().get("uploadedFiles");
                                if (uploadedFileList != null && uploadedFileList.size() > 0) {
                                    ArrayList<Map<String, String>> fileModls = (ArrayList<Map<String, String>>) task.getResult().get("filedetails");
                                    rl1.setVisibility(View.VISIBLE);
                                    card.setVisibility(View.GONE);
                                    FileDisplayAdapter fileDisplayAdapter = new FileDisplayAdapter((ArrayList<String>) uploadedFileList, getActivity(), task.getResult(), (ArrayList<Map<String, String>>) fileModls, "form");
                                    uploadedimagerecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
                                    uploadedimagerecycler.setAdapter(fileDisplayAdapter);
                                }
                            } else {
                                rl1.setVisibility(View.GONE);
                            }

                        }
                    }
                });

            } else if (getArguments().getString("type").equals("12")) {

                post_id = getArguments().getString("post_id");

                // An Alarmdata document restores alarmdata and the assigned users by replacing
                // those fields. It rebuilds the checklist by appending to checklistmodels in
                // place, so the adapter sees the rows.
                db.collection("Alarmdata").document(post_id).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {

                            HashMap<String, Object> map = (HashMap<String, Object>) task.getResult().get("alarmdata");
                            alarmdata = map;
                            ArrayList<String> selectedddusers = (ArrayList<String>) task.getResult().get("assignedUsers");
                            selecteduser = selectedddusers;
                            ArrayList<HashMap<String, String>> checklistmodels2 = (ArrayList<HashMap<String, String>>) task.getResult().get("checklistmodels");

                            for (HashMap<String, String> checklistModel : checklistmodels2) {
                                // The index is stored as text, so it is parsed back to a number.
                                ChecklistModel checklistModels = new ChecklistModel(Integer.parseInt(checklistModel.get("index").toString()), checklistModel.get("title").toString());
                                checklistmodels.add(checklistModels);
                            }

                            // The checklist area is shown only when rows were loaded.
                            if (!checklistmodels.isEmpty()) {
                                checklist.setVisibility(View.VISIBLE);
                            }
                            checklistAdapter.notifyDataSetChanged();


                        }
                        progressDialog.dismiss();

                    }
                });

            } else {

                post_id = getArguments().getString("post_id");
                // topic_database documents are keyed by post_id directly, with no parent path.
                db.collection("topic_database").document(post_id).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult().contains("metaImageURls")) {
                                List<String> metaImageURls = (List<String>) task.getResult().get("metaImageURls");
                                if (metaImageURls != null && metaImageURls.size() > 0) {
                                    card.setVisibility(View.VISIBLE);
                                    linkimage.setVisibility(View.VISIBLE);
                                    Glide.with(getActivity()).load(metaImageURls.get(0)).into(linkimage);
                                } else {
                                    linkimage.setVisibility(View.VISIBLE);
                                }
                            }
                            if (task.getResult().contains("websiteTitles")) {
                                websiteTitles = (List<String>) task.getResult().get("websiteTitles");
                                if (websiteTitles != null && websiteTitles.size() > 0) {
                                    card.setVisibility(View.VISIBLE);
                                    websitetitle.setVisibility(View.VISIBLE);
                                    websitetitle.setText(websiteTitles.get(0));
                                }
                            }
                            if (task.getResult().contains("uploadedImages")) {
                                uploadedImages = (List<String>) task.getResult().get("uploadedImages");
                                mediatypes = ((ArrayList<String>) task.getResult().get("mediatypes"));
                                if (uploadedImages != null && uploadedImages.size() > 0) {
                                    rl1.setVisibility(View.VISIBLE);
                                    card.setVisibility(View.GONE);
                                    imageSliderAdapter = new ImageSliderAdapter((ArrayList<String>) uploadedImages, mediatypes, getActivity(), TopicFormFragment.this, "form", groupinfo);
                                    uploadedimagerecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                                    uploadedimagerecycler.setAdapter(imageSliderAdapter);
                                } else {
                                    rl1.setVisibility(View.GONE);
                                }
                            } else {
                                rl1.setVisibility(View.GONE);
                            }
                            if (task.getResult().contains("uploadedFiles")) {
                                List<String> uploadedFileList = (List<String>) task.getResult().get("uploadedFiles");
                                if (uploadedFileList != null && uploadedFileList.size() > 0) {
                                    ArrayList<Map<String, String>> fileModls = (ArrayList<Map<String, String>>) task.getResult().get("filedetails");
                                    rl1.setVisibility(View.VISIBLE);
                                    card.setVisibility(View.GONE);
                                    FileDisplayAdapter fileDisplayAdapter = new FileDisplayAdapter((ArrayList<String>) uploadedFileList, getActivity(), task.getResult(), (ArrayList<Map<String, String>>) fileModls, "form");
                                    uploadedimagerecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
                                    uploadedimagerecycler.setAdapter(fileDisplayAdapter);
                                }
                            } else {
                                rl1.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
            saveButton.setText("Save");
        } else if (groupinfo != null) {

            // For a new post in a group, boards with a matching groupId fill the spinner.
            // NothingSelectedSpinnerAdapter wraps the adapter with a placeholder row at position
            // 0, which is why the selection listener subtracts one.
            db.collection("board").whereEqualTo("groupId", groupinfo.getGroupId()).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {

                    // The query can finish after the fragment has left its activity, and the
                    // adapter needs a context.
                    if (getActivity() != null) {
                        boardlist.addAll(task.getResult().getDocuments());
                        for (int i = 0; i < boardlist.size(); i++) {
                            boardnames.add(boardlist.get(i).getString("title"));
                        }

                        adapter = new ArrayAdapter<String>(getActivity(),
                                R.layout.spinneritem, boardnames);
                        adapter
                                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        boardspinner.setAdapter(new NothingSelectedSpinnerAdapter(adapter, R.layout.spinner_row_nothing_selected, getActivity()));
                    }


                }
            });
        }


        // Remaining-character counter, computed as 200 minus the title length, so a 35-character
        // topic shows 165. It is set only when a Topic argument prefills the title.
        textView = (TextView) rootView.findViewById(R.id.character_count);

        if (getArguments() != null) {
            Bundle bundle = getArguments();
            topic = bundle.getString("Topic");
            questionId = bundle.getString("question_id");

            // A question_id argument starts BackgroundTask, which raises that question's frequency
            // by one each time the form opens with it.
            if (questionId != null) {
                new BackgroundTask().execute();
            }

            if (topic != null) {
                titleText.setText(topic);
                titleText.setSelection(topic.length());
                textView.setText(String.valueOf(200 - titleText.getText().length()));
            }
        }
        // The album dialog gets the current type and reports the chosen name through albumname(),
        // which also dismisses it.
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                add = new AlbumDialogClass(groupinfo, getActivity(), TopicFormFragment.this, type);
                add.show();
            }
        });
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                TopicFormFragment.this.rootView.getWindowVisibleDisplayFrame(r);

                // Root view height minus the visible frame height; the gap grows when the soft
                // keyboard covers part of the window.
                int heightDiff = TopicFormFragment.this.rootView.getRootView().getHeight() - (r.bottom - r.top);
                if (heightDiff > 100) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setVisibility(View.GONE);
                }
            }
        });
        // Toggles emojiConverter, which the title watcher reads, and swaps the icon to show the
        // current mode.
        emoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (emojiConverter) {
                    emojiConverter = false;
                    emoji.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_mood_black_24dp));

                } else {
                    emojiConverter = true;
                    emoji.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_good_mood_emoticon));
                }
            }
        });

        // The login preferences supply userid and fullname at save time, and the user id for
        // personal gallery paths.
        prefs = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);


        titleText.addTextChangedListener(watcher);
        // Save click: validates the title, folds any unsubmitted checklist text in as a row and
        // shows progress. It then either saves at once when nothing is picked, or starts the
        // uploads whose callbacks end in submitFormData or saveKanbanData.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (titleText.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), "Add Comment", Toast.LENGTH_LONG).show();
                    return;
                }
                // Text left in the checklist input is saved as an item with index itemposition,
                // without the length checks of the add button.
                if (checklistitem.getText().length() > 0) {
                    ChecklistModel checklistModels = new ChecklistModel(itemposition, checklistitem.getText().toString());
                    checklistmodels.add(checklistModels);
                }
                progressDialog.setTitle("Uploading, please wait");
                titleText.clearFocus();
                progressDialog.show();
                // The button stays disabled until the dialog closes or the poll check sends the
                // user back to the form.
                saveButton.setEnabled(false);
                // Each save attempt counts its uploads afresh; with images and files both
                // uploading, only the second to finish saves the post.
                imagecounter = 0;
                filecounter = 0;
                // Example: two images and one file give pendingUploads = 2. The first group to
                // finish calls its save method, which drops the count to 1 and returns, and the
                // second group performs the save. Images only or files only give 1, so the first
                // call saves.
                pendingUploads = (!path2.isEmpty() && !docsList.isEmpty()) ? 2 : 1;
                // Nothing to upload: types 10, 20, 12, 23, 21 and 22 are saved as board or kanban
                // items, and every other type, such as poll type 1, 2, 3 or 4, goes to
                // submitFormData.
                if (imageBitmap.isEmpty() && docsList.isEmpty()) {
                    if (type == 10 || type == 20) {
                        saveKanbanData();
                    } else if (type == 12 || type == 23) {
                        saveKanbanData();
                    } else if (type == 21 || type == 22) {
                        saveKanbanData();
                    } else {
                        submitFormData();
                    }
                } else if (!path2.isEmpty()) {
                    progressDialog.setTitle("Uploading,Please Wait");
                    for (int i = 0; i < path2.size(); i++) {
                        File f = new File(path2.get(i));
                        int size = (int) f.length();
                        byte[] bytes = new byte[size];
                        try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(f))) {
                            buf.read(bytes, 0, bytes.length);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Cannot read " + f.getName(), Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                            saveButton.setEnabled(true);
                            return;
                        }
                        if (i == path2.size() - 1) {
                            uploadImage(bytes, 1, i);
                        } else {
                            uploadImage(bytes, 0, i);
                        }

                    }

                }
                // Runs in addition to the image branch, so a post with both kinds starts both
                // upload groups. The pendingUploads value set above makes only the later group
                // save.
                if (!docsList.isEmpty()) {
                    progressDialog.setTitle("Uploading files, please wait");

                    try {
                        for (int i = 0; i < docsList.size(); i++) {
                            // Each docsList entry holds the absolute path under "path". The index
                            // i matches fileModels and filepath, and uploadFile reads
                            // filepath.get(i).
                            File f = new File(docsList.get(i).getString("path"));
                            int size = (int) f.length();
                            byte[] bytes = new byte[size];
                            try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(f))) {
                                buf.read(bytes, 0, bytes.length);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "Cannot read " + f.getName(), Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                                saveButton.setEnabled(true);
                                return;
                            }
                            if (i == docsList.size() - 1) {
                                uploadFile(bytes, 1, i);

                            } else {
                                uploadFile(bytes, 0, i);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return rootView;
    }

    /**
     * Binds the four option fields and switches type to 1. submitFormData then requires options 1
     * and 2 and stores all four.
     */
    private void setUpPollForm() {
        option2 = fragmentView.findViewById(R.id.option2);
        option1 = fragmentView.findViewById(R.id.option1);
        option3 = fragmentView.findViewById(R.id.option3);
        option4 = fragmentView.findViewById(R.id.option4);
        type = 1;
    }

    ImageView uploadimage;
    private ImageView uploadfile;
    private TextView albumnametext;
    RelativeLayout album;
    LinearLayout options;

    private TextView textView;
    private boolean emojiConverter = false;
    private int lastLength;

    /**
     * Only type 3 stores the name into Albumname, which uploadImage reads; every other type stores
     * it into foldername, which uploadFile reads. The label shows the part after the last slash,
     * so "a/b/c" displays as "c", and a name without a slash is shown whole.
     */
    @Override
    public void albumname(String albumname) {
        Log.i("", "albumname: " + albumname);
        if (type == 3) {
            Albumname = albumname;
        } else {
            foldername = albumname;
        }
        albumnametext.setText(albumname.substring(albumname.lastIndexOf("/") + 1));
        add.dismiss();
    }

    /**
     * Request from the image slider to add more images; it opens the same gallery as the image
     * button.
     */
    @Override
    public void open() {
        showChoosingImageFile();
    }

    /**
     * Reports a failed drive file: shows a toast and closes the shared progress dialog.
     */
    public void DriveFileAddingError() {
        Toast.makeText(getActivity(), "CANNOT ADD FILE", Toast.LENGTH_LONG).show();
        progressDialog.dismiss();
    }

    /**
     * Request from the file slider to add more files; results arrive under DOCUMENTS.
     */
    @Override
    public void openFilePicker() {
        openFileManager(TopicFormFragment.this, DOCUMENTS);
    }

    /**
     * While new images are picked (imageBitmap is not empty), the position is removed from
     * imageBitmap, path2 and mediatypes together to keep them aligned. Otherwise it is removed
     * from the stored uploadedImages and mediatypes of the post being edited.
     */
    @Override
    public void deleted(int position) {
        if (!imageBitmap.isEmpty()) {
            imageBitmap.remove(position);
            path2.remove(position);
            mediatypes.remove(position);
            imageSliderAdapter.notifyDataSetChanged();
        } else {
            uploadedImages.remove(position);
            mediatypes.remove(position);
            imageSliderAdapter.notifyDataSetChanged();
        }


    }

    /**
     * Set by the spinner listener when a board row is chosen; saveKanbanData reads it to decide
     * whether to call saveFinal.
     */
    private boolean spinneritemselected;

    /**
     * Removes the row at that list position. The remaining models keep their stored index values
     * and are not renumbered.
     */
    @Override
    public void ondelete(int position) {
        checklistmodels.remove(position);
        checklistAdapter.notifyItemRemoved(position);
    }


    /**
     * Applies the same 1 to 75 length rule as the add button. The replacement keeps the given
     * index and is placed at list position index; no adapter notification follows.
     */
    @Override
    public void onEdit(int index, String title) {

        if (title.length() == 0) {
            Toast.makeText(getActivity(), "Item cannot be empty", Toast.LENGTH_SHORT).show();
        } else if (title.length() > 75) {
            Toast.makeText(getActivity(), "Item cannot exceed 75 characters", Toast.LENGTH_SHORT).show();
        } else {
            ChecklistModel checklistModel = new ChecklistModel(index, title);
            checklistmodels.set(index, checklistModel);
        }
    }

    public static List<String> extractUrls(String input) {
        List<String> result = new ArrayList<String>();

        Pattern pattern = Pattern.compile("((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)", Pattern.CASE_INSENSITIVE);
        Matcher m = pattern.matcher(input);
        while (m.find()) {
            result.add(input.substring(m.start(0), m.end(0)));
        }

        return result;
    }

    /**
     * Handles only request 11 from askPermissions, and ignores an empty result, which means the
     * request was interrupted. Only the first permission's result is checked. A denial offers a
     * retry that calls askPermissions again; a grant opens the same picker askPermissions would
     * have opened for the current type.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissons, int[] grantResults) {
        if (requestCode == 11) {
            if (grantResults.length == 0) return;
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog.Builder(getActivity())
                        .setIcon(R.mipmap.ic_launcher)
                        .setTitle("Info")
                        .setMessage("Permissions not granted, app may behave unusual.\nDo you want to retry?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                askPermissions();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            } else {
                if (type == 3 || type == 21) {
                    showChoosingImageFile();
                } else if (type == 4 || type == 22) {
                    openFileManager(TopicFormFragment.this, DOCUMENTS);
                }

            }
        }
    }

    /**
     * Requests storage permissions when write access is missing, with the outcome handled in
     * onRequestPermissionsResult. When access is already granted, it opens the gallery for types 3
     * and 21 or the document picker for 4 and 22. Any other type does nothing after the check, so
     * callers set type first.
     */
    private void askPermissions() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]
                    {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, 11);
        } else {
            if (type == 3 || type == 21) {
                showChoosingImageFile();
            } else if (type == 4 || type == 22) {
                openFileManager(TopicFormFragment.this, DOCUMENTS);
            }
        }
    }

    /**
     * Starts AlbumGallery. Its result arrives under CHOOSING_IMAGE_REQUEST with the picks under
     * selectedImages and, for some sources, a from extra naming the source.
     */
    public void showChoosingImageFile() {

        Intent main = new Intent(new Intent(getActivity(), AlbumGallery.class));
        startActivityForResult(main, CHOOSING_IMAGE_REQUEST);
    }

    /**
     * Lazily cached by getExternalStorageDirectory.
     */
    private static String externalStorageDirectory;

    /**
     * Opens a picker whose result goes to the given fragment's onActivityResult under code. On
     * devices from the manufacturer named in the check, it starts that maker's file-app action
     * with a wildcard CONTENT_TYPE extra. Elsewhere it uses ACTION_GET_CONTENT, which on KitKat
     * and later also receives the mime list and allows multiple picks. setType gives
     * ACTION_GET_CONTENT its requested type, here any type.
     */
    public void openFileManager(Fragment parentActivity, int code) {
        String[] mimeTypes = {
                "text/plain",
                "application/msword",//doc file
                "application/pdf",//pdf file
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document", //docx file
                "application/xml",
                "application/vnd.ms-excel", //xls file
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", //xlsx file
                "text/csv",
                "application/csv",
                "text/comma-separated-values,",
                "video/*",
                "audio/*",
                "image/*",
        };
        Intent intent;
        if (Build.MANUFACTURER.equalsIgnoreCase("SAMSUNG")) {
            intent = new Intent(
                    "com.sec.android.app.myfiles.PICK_DATA");
            intent.putExtra("CONTENT_TYPE", "*/*");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            }
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            parentActivity.startActivityForResult(intent, code);
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

            } else {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
            }
            intent.setType("*/*");
            parentActivity.startActivityForResult(intent, code);


        }
    }

    /**
     * Dispatches on request code after the cancel check above: gallery picks, document picks,
     * alarm settings and selected members. The gallery and document branches read data without a
     * null check, so a RESULT_OK from those screens must carry an intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel from any request, including the alarm and member screens, closes the whole form
        // unless type is 10.
        if (resultCode == Activity.RESULT_CANCELED && type != 10) {
            dismiss();
        }

        if (requestCode == CHOOSING_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
            // Picks from drive go through setUpDocumentPost one URI at a time, and empty entries
            // are skipped.
            if (data.hasExtra("from")) {
                if (data.getStringExtra("from").equals("drive")) {
                    ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("selectedImages");
                    for (String image : images) {
                        Uri filePath = Uri.parse(image);
                        if (!image.isEmpty()) {
                            setUpDocumentPost(filePath);
                        }
                    }
                } else if (data.getStringExtra("from").equals("camera")) {
                    // A camera result carries a Bitmap. It is inserted into the MediaStore to
                    // obtain a file path, since uploads read bytes from path2, and it is recorded
                    // with media code "1".
                    Bitmap imageBitmap = (Bitmap) data.getParcelableExtra("selectedImages");
                    Uri tempUri = getImageUri(imageBitmap);
                    File finalFile = new File(getRealPathFromURI(tempUri));
                    path2.add(finalFile.getAbsolutePath());
                    mediatypes.add("1");
                    this.imageBitmap.add(imageBitmap);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                    uploadedimagerecycler.setLayoutManager(linearLayoutManager);
                    imageSliderAdapter = new ImageSliderAdapter(path2, mediatypes, getActivity(), null, "form", this);
                    uploadedimagerecycler.setAdapter(imageSliderAdapter);
                    uploadedimagerecycler.setVisibility(View.VISIBLE);
                    card.setVisibility(View.GONE);
                    rl1.setVisibility(View.VISIBLE);
                    imageSliderAdapter.notifyDataSetChanged();
                }
            } else {
                ArrayList<String> selectedImages = (ArrayList<String>) data.getSerializableExtra("selectedImages");
                // With more than one pick, each path is added with its media code and, when the
                // file exists, its decoded bitmap. The single-pick branch below does the same for
                // selectedImages.get(0).
                if (selectedImages.size() > 1) {
                    for (String selectedImage : selectedImages) {
                        File f = new File(selectedImage);
                        path2.add(selectedImage);
                        String type2 = getMimeType(Uri.fromFile(f));
                        if (type2 == null) {
                            mediatypes.add("1");
                        } else if (type2.contains("video")) {
                            mediatypes.add("3");
                        } else if (type2.contains("audio")) {
                            mediatypes.add("2");
                        } else {
                            mediatypes.add("1");
                        }

                        if (f.exists()) {
                            Bitmap myBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                            imageBitmap.add(myBitmap);
                        }
                    }
                } else {
                    File f = new File(selectedImages.get(0));
                    path2.addAll(selectedImages);

                    String type2 = getMimeType(Uri.fromFile(f));
                    if (type2 == null) {
                        mediatypes.add("1");
                    } else if (type2.contains("video")) {
                        mediatypes.add("3");
                    } else if (type2.contains("audio")) {
                        mediatypes.add("2");
                    } else {
                        mediatypes.add("1");
                    }
                    if (f.exists()) {
                        Bitmap myBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                        imageBitmap.add(myBitmap);
                    }
                }


                // In edit mode the slider is rebuilt from the stored uploadedImages, without the
                // new picks. For a new post it shows path2 with its media codes and this fragment
                // as listener.
                if (getArguments() != null && getArguments().getString("post_id") != null && !getArguments().getString("post_id").equals("")) {
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                    uploadedimagerecycler.setLayoutManager(linearLayoutManager);
                    imageSliderAdapter = new ImageSliderAdapter((ArrayList<String>) uploadedImages, null, getActivity(), null, groupinfo);
                    uploadedimagerecycler.setAdapter(imageSliderAdapter);
                    imageSliderAdapter.notifyDataSetChanged();
                    uploadedimagerecycler.setVisibility(View.VISIBLE);
                    card.setVisibility(View.GONE);
                    rl1.setVisibility(View.VISIBLE);
                } else {
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                    uploadedimagerecycler.setLayoutManager(linearLayoutManager);
                    imageSliderAdapter = new ImageSliderAdapter(path2, mediatypes, getActivity(), null, "form", this);
                    uploadedimagerecycler.setAdapter(imageSliderAdapter);
                    uploadedimagerecycler.setVisibility(View.VISIBLE);
                    card.setVisibility(View.GONE);
                    rl1.setVisibility(View.VISIBLE);
                    imageSliderAdapter.notifyDataSetChanged();
                }

            }
        }


        if (requestCode == DOCUMENTS && resultCode == Activity.RESULT_OK) {

            // A single pick arrives in getData, multiple picks in getClipData (with getData at times
            // set to the first of them).
            if (data.getClipData() == null && data.getData() != null) {
                setUpDocumentPost(data.getData());
            } else {
                ClipData mClipData = data.getClipData();
                for (int i = 0; i < mClipData.getItemCount(); i++) {

                    ClipData.Item item = mClipData.getItemAt(i);

                    Uri uri = item.getUri();
                    setUpDocumentPost(uri);

                }

            }


        }
        // Each extra is copied under its own key. A missing string extra stores null, and alarm
        // defaults to false.
        if (requestCode == ALARM && resultCode == Activity.RESULT_OK && data != null) {
            alarmdata.put("date", data.getStringExtra("date"));
            alarmdata.put("time", data.getStringExtra("time"));
            alarmdata.put("repeat", data.getStringExtra("repeat"));
            alarmdata.put("no", data.getStringExtra("no"));
            alarmdata.put("type", data.getStringExtra("type"));
            alarmdata.put("end", data.getStringExtra("end"));
            alarmdata.put("startTime", data.getStringExtra("startTime"));
            alarmdata.put("endTime", data.getStringExtra("endTime"));
            alarmdata.put("alarm", data.getBooleanExtra("alarm", false));
            alarmdata.put("except", data.getStringExtra("except"));
        }

        if (requestCode == TAGGEDUSERS && resultCode == Activity.RESULT_OK && data != null) {
            selecteduser = data.getStringArrayListExtra("users");
        }
    }

    /**
     * Inserts the bitmap into the MediaStore images collection with the title "Title" and returns
     * the content URI of the new row, which getRealPathFromURI resolves to a file path.
     */
    private Uri getImageUri(Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    public void compressImage(Bitmap mBitmap, int islast, int i) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();


        byte[] imageData = bytes.toByteArray();
        uploadImage(imageData, islast, i);

    }

    /**
     * Count the download URLs received in the current save, one counter for images and one for
     * files. Both are reset to 0 at each save click and compared with path2.size() and
     * fileModels.size().
     */
    private int imagecounter = 0, filecounter = 0;
    /**
     * Download URLs keyed by pick index, so they are stored in pick order.
     */
    private HashMap<Integer, String> imageUrlsByIndex = new HashMap<>(), fileUrlsByIndex = new HashMap<>();
    /**
     * Number of upload groups (images, files) whose save call is still expected.
     */
    private int pendingUploads = 0;

    /**
     * Uploads one picked image under a Storage path chosen in this order: group plus Albumname,
     * group plus boardtitle, the group's images root, or boardid/images for a non-group form. The
     * success listener rebuilds the same reference to ask for the download URL, so both path
     * choices must be changed together. i indexes path2 and is the key in imageUrlsByIndex.
     */
    public void uploadImage(byte[] imageData, int islast, int i) {
        UploadTask uploadTask;
        int startPos = path2.lastIndexOf("/");
        String fileUriString = path2.get(i).substring(startPos + 1, path2.get(i).length());

        if (groupinfo != null) {

            if (!Albumname.equals("")) {
                uploadTask = storage.getReference().child(groupinfo.getGroupId() + "/images/" + Albumname).child(fileUriString).putBytes(imageData);
            } else {
                if (boardtitle != null) {
                    uploadTask = storage.getReference().child(groupinfo.getGroupId() + "/images/" + boardtitle).child(fileUriString).putBytes(imageData);
                } else {
                    uploadTask = storage.getReference().child(groupinfo.getGroupId() + "/images/").child(fileUriString).putBytes(imageData);
                }
            }
        } else {

            uploadTask = storage.getReference().child(boardid + "/images/").child(fileUriString).putBytes(imageData);
        }

        // A failed upload re-enables save and closes the dialog. Uploads already started for other
        // indexes are not cancelled, and because this index records no URL, the post is not saved
        // by this attempt.
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                e.printStackTrace();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Upload failed", Toast.LENGTH_LONG).show();
                }
                progressDialog.dismiss();
                saveButton.setEnabled(true);
            }

        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                StorageReference riversRef;
                if (groupinfo != null) {
                    if (!Albumname.equals("")) {
                        riversRef = storage.getReference().child(groupinfo.getGroupId() + "/images/" + Albumname).child(fileUriString);
                    } else {
                        if (boardtitle != null) {
                            riversRef = storage.getReference().child(groupinfo.getGroupId() + "/images/" + boardtitle).child(fileUriString);
                        } else {
                            riversRef = storage.getReference().child(groupinfo.getGroupId() + "/images").child(fileUriString);
                        }
                    }
                } else {
                    riversRef = storage.getReference().child(boardid + "/images/").child(fileUriString);
                }
                riversRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        imageUrlsByIndex.put(i, uri.toString());
                        imagecounter++;

                        HashMap<String, Object> images = new HashMap<>();
                        images.put("images", uploadedImages);
                        images.put("timestamp", System.currentTimeMillis());
                        // Completion is counted here rather than through islast. Each download URL
                        // that arrives increments imagecounter, and the album entries are written
                        // only when it equals path2.size(). With three picked images, the first
                        // two callbacks just record their URL and stop; only the third appends all
                        // URLs in pick order, writes the entries and saves the post.
                        if (imagecounter == path2.size()) {
                            // URLs from this save are appended after any stored ones, in pick
                            // order: a stored [u0] plus picks 0 and 1 gives [u0, p0, p1].
                            for (int k = 0; k < path2.size(); k++) {
                                uploadedImages.add(imageUrlsByIndex.get(k));
                            }
                            // Gallery entries are written for every URL in uploadedImages, stored
                            // ones included, each with the media code at the same index. The
                            // target is the album collection, the group's board-title folder, the
                            // group's folder with the fixed id "111111", or that same fixed folder
                            // under the user's own document.
                            if (groupinfo != null) {
                                if (!Albumname.equals("")) {
                                    for (int j = 0; j < uploadedImages.size(); j++) {
                                        HashMap<String, Object> images2 = new HashMap<>();
                                        images2.put("images", uploadedImages.get(j));
                                        images2.put("mediatype", mediatypes.get(j));
                                        images2.put("timestamp", System.currentTimeMillis());
                                        final int finalJ = j;
                                        // The collection path is Albumname followed by /images.
                                        db.collection(Albumname + "/" + "images").add(images2).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                                            @Override
                                            public void onComplete(@NonNull Task<DocumentReference> task) {
                                                // Only the callback for the last index starts the
                                                // save; the writes for earlier indexes are not
                                                // awaited. Types 10, 12, 21 and 22 go to saveKanbanData,
                                                // and every other type goes to submitFormData.
                                                if (finalJ == uploadedImages.size() - 1) {

                                                    if (type == 10) {
                                                        saveKanbanData();
                                                        Log.i("Image upload complete", "submitting");
                                                    } else if (type == 12 || type == 21 || type == 22) {
                                                        saveKanbanData();
                                                        Log.i("Image upload complete", "submitting");
                                                    } else {
                                                        Log.i("Image upload complete", "submitting");
                                                        submitFormData();
                                                    }
                                                }
                                            }
                                        });

                                    }
                                } else {
                                    if (boardtitle != null) {
                                        for (int j = 0; j < uploadedImages.size(); j++) {
                                            HashMap<String, Object> images2 = new HashMap<>();
                                            images2.put("images", uploadedImages.get(j));
                                            images2.put("timestamp", System.currentTimeMillis());
                                            images2.put("mediatype", mediatypes.get(j));
                                            final int finalJ = j;
                                            db.collection("Images&Files").document(groupinfo.getGroupId()).collection("images").document(boardtitle).collection("images").add(images2).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                                                @Override
                                                public void onComplete(@NonNull Task<DocumentReference> task) {


                                                    if (finalJ == uploadedImages.size() - 1) {

                                                        if (type == 10) {
                                                            saveKanbanData();
                                                        } else if (type == 12 || type == 21 || type == 22) {
                                                            saveKanbanData();
                                                        } else {
                                                            submitFormData();
                                                        }

                                                    }

                                                }
                                            });
                                        }
                                        // Marks the folder document with album set to the string
                                        // "true" and a fresh timestamp. set() replaces the whole
                                        // document, and this write is not awaited.
                                        HashMap<String, Object> folders = new HashMap<>();
                                        folders.put("album", "true");
                                        folders.put("timestamp", System.currentTimeMillis());
                                        db.collection("Images&Files").document(groupinfo.getGroupId()).collection("images").document(boardtitle).set(folders);
                                    } else {
                                        for (int j = 0; j < uploadedImages.size(); j++) {
                                            HashMap<String, Object> images2 = new HashMap<>();
                                            images2.put("images", uploadedImages.get(j));
                                            images2.put("timestamp", System.currentTimeMillis());
                                            images2.put("mediatype", mediatypes.get(j));
                                            final int finalJ = j;
                                            db.collection("Images&Files").document(groupinfo.getGroupId()).collection("images").document("111111").collection("images").add(images2).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                                                @Override
                                                public void onComplete(@NonNull Task<DocumentReference> task) {


                                                    if (finalJ == uploadedImages.size() - 1) {
                                                        if (type == 10) {
                                                            saveKanbanData();
                                                        } else if (type == 12 || type == 21 || type == 22) {
                                                            saveKanbanData();
                                                        } else {
                                                            submitFormData();
                                                        }

                                                    }

                                                }
                                            });
                                        }
                                        HashMap<String, Object> folders = new HashMap<>();
                                        folders.put("album", "true");
                                        folders.put("timestamp", System.currentTimeMillis());
                                        db.collection("Images&Files").document(groupinfo.getGroupId()).collection("images").document("111111").set(folders);
                                    }
                                }
                            } else {
                                for (int j = 0; j < uploadedImages.size(); j++) {
                                    HashMap<String, Object> images2 = new HashMap<>();
                                    images2.put("images", uploadedImages.get(j));
                                    images2.put("timestamp", System.currentTimeMillis());
                                    images2.put("mediatype", mediatypes.get(j));
                                    final int finalJ = j;
                                    // Without a group, entries go under the user id from the login
                                    // preferences.
                                    db.collection("Images&Files").document(prefs.getString("userid", "")).collection("images").document("111111").collection("images").add(images2).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                                        @Override
                                        public void onComplete(@NonNull Task<DocumentReference> task) {
                                            if (finalJ == uploadedImages.size() - 1) {
                                                if (type == 10) {
                                                    saveKanbanData();
                                                } else if (type == 12 || type == 21 || type == 22) {
                                                    saveKanbanData();
                                                } else {
                                                    submitFormData();
                                                }
                                            }
                                        }
                                    });
                                }
                            }

                        }

                    }
                });
            }
        });
    }


    /**
     * Follows the same flow as uploadImage, but for files: the Storage path uses foldername and
     * /files/, i indexes filepath and is the key in fileUrlsByIndex, and a failure re-enables
     * save. The file group is complete when filecounter reaches fileModels.size().
     */
    public void uploadFile(byte[] filedata, int islast, int i) {

        int startPos = filepath.lastIndexOf("/");
        String fileUriString = filepath.get(i).substring(startPos + 1, filepath.get(i).length());
        UploadTask uploadTask;

        if (groupinfo != null) {
            if (!foldername.equals("")) {
                uploadTask = storage.getReference().child(groupinfo.getGroupId() + "/files/" + foldername).child(fileUriString).putBytes(filedata);
            } else {
                if (boardtitle != null) {
                    uploadTask = storage.getReference().child(groupinfo.getGroupId() + "/files/" + boardtitle).child(fileUriString).putBytes(filedata);
                } else {
                    uploadTask = storage.getReference().child(groupinfo.getGroupId() + "/files/").child(fileUriString).putBytes(filedata);
                }
            }
        } else {
            uploadTask = storage.getReference().child(boardid + "/files/").child(fileUriString).putBytes(filedata);
        }

        uploadTask.addOnFailureListener(new OnFailureListener() {

            @Override
            public void onFailure(@NonNull Exception e) {
                e.printStackTrace();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Upload failed", Toast.LENGTH_LONG).show();
                }
                progressDialog.dismiss();
                saveButton.setEnabled(true);
            }

        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {

            @Override

            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                StorageReference riversRef;

                if (groupinfo != null) {
                    if (!foldername.equals("")) {
                        riversRef = storage.getReference().child(groupinfo.getGroupId() + "/files/" + foldername).child(fileUriString);
                    } else {
                        if (boardtitle != null) {
                            riversRef = storage.getReference().child(groupinfo.getGroupId() + "/files/" + boardtitle).child(fileUriString);
                        } else {
                            riversRef = storage.getReference().child(groupinfo.getGroupId() + "/files").child(fileUriString);
                        }
                    }
                } else {
                    riversRef = storage.getReference().child(boardid + "/files/").child(fileUriString);
                }
                riversRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {

                    @Override
                    public void onSuccess(Uri uri) {
                        fileUrlsByIndex.put(i, uri.toString());
                        filecounter++;

                        HashMap<String, Object> files = new HashMap<>();
                        files.put("timestamp", System.currentTimeMillis());
                        files.put("files", uploadedFiles);
                        files.put("filedetails", fileModels);
                        // Example: three files are picked. The first two callbacks store their
                        // URLs under their indexes and stop. The third finds filecounter == 3,
                        // appends fileUrlsByIndex entries 0, 1 and 2 in that order, and writes the
                        // folder entries.
                        if (filecounter == fileModels.size()) {
                            for (int k = 0; k < fileModels.size(); k++) {
                                uploadedFiles.add(fileUrlsByIndex.get(k));
                            }

                            // Each entry pairs a URL with the FileModel at the same index. Targets
                            // mirror the image gallery: the chosen folder, the group's board-title
                            // folder, the group's folder "111111", or a board-title folder under
                            // the user's document.
                            if (groupinfo != null) {
                                if (!foldername.equals("")) {
                                    for (int j = 0; j < uploadedFiles.size(); j++) {
                                        HashMap<String, Object> files2 = new HashMap<>();
                                        files2.put("files", uploadedFiles.get(j));
                                        files2.put("timestamp", System.currentTimeMillis());
                                        files2.put("filedetails", fileModels.get(j));
                                        final int finalJ = j;
                                        db.collection(foldername + "/" + "folders").add(files2).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                                            @Override
                                            public void onComplete(@NonNull Task<DocumentReference> task) {
                                                // Only the callback for the last index starts the
                                                // save; the other writes are not awaited. Types 10,
                                                // 12, 21 and 22 go to saveKanbanData, and every other
                                                // type goes to submitFormData.
                                                if (finalJ == uploadedFiles.size() - 1) {

                                                    if (type == 10) {
                                                        saveKanbanData();
                                                    } else if (type == 12 || type == 21 || type == 22) {
                                                        saveKanbanData();
                                                    } else {
                                                        submitFormData();
                                                    }

                                                }

                                            }
                                        });

                                    }

                                } else {

                                    if (boardtitle != null) {
                                        for (int j = 0; j < uploadedFiles.size(); j++) {
                                            HashMap<String, Object> files2 = new HashMap<>();
                                            files2.put("files", uploadedFiles.get(j));
                                            files2.put("filedetails", fileModels.get(j));
                                            files2.put("timestamp", System.currentTimeMillis());
                                            final int finalJ = j;
                                            db.collection("Images&Files").document(groupinfo.getGroupId()).collection("files").document(boardtitle).collection("folders").add(files2).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                                                @Override
                                                public void onComplete(@NonNull Task<DocumentReference> task) {


                                                    if (finalJ == uploadedFiles.size() - 1) {
                                                        if (type == 10) {
                                                            saveKanbanData();
                                                        } else if (type == 12 || type == 21 || type == 22) {
                                                            saveKanbanData();
                                                        } else {
                                                            submitFormData();
                                                        }
                                                    }

                                                }
                                            });
                                        }
                                        // Folder marker with folders set to the string "true". It
                                        // is replaced on each save and not awaited.
                                        HashMap<String, Object> folders = new HashMap<>();
                                        folders.put("folders", "true");
                                        folders.put("timestamp", System.currentTimeMillis());

                                        db.collection("Images&Files").document(groupinfo.getGroupId()).collection("files").document(boardtitle).set(folders);
                                    } else {
                                        for (int j = 0; j < uploadedFiles.size(); j++) {
                                            HashMap<String, Object> files2 = new HashMap<>();
                                            files2.put("files", uploadedFiles.get(j));
                                            files2.put("filedetails", fileModels.get(j));
                                            files2.put("timestamp", System.currentTimeMillis());
                                            final int finalJ = j;
                                            db.collection("Images&Files").document(groupinfo.getGroupId()).collection("files").document("111111").collection("folders").add(files2).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                                                @Override
                                                public void onComplete(@NonNull Task<DocumentReference> task) {
                                                    if (finalJ == uploadedFiles.size() - 1) {
                                                        if (type == 10) {
                                                            saveKanbanData();
                                                        } else if (type == 12 || type == 21 || type == 22) {
                                                            saveKanbanData();
                                                        } else {
                                                            submitFormData();
                                                        }
                                                    }

                                                }
                                            });
                                        }
                                        HashMap<String, Object> folders = new HashMap<>();
                                        folders.put("folders", "true");
                                        folders.put("timestamp", System.currentTimeMillis());
                                        db.collection("Images&Files").document(groupinfo.getGroupId()).collection("files").document("111111").set(folders);
                                    }
                                }
                            } else {
                                for (int j = 0; j < uploadedFiles.size(); j++) {
                                    HashMap<String, Object> files2 = new HashMap<>();
                                    files2.put("files", uploadedFiles.get(j));
                                    files2.put("filedetails", fileModels.get(j));
                                    files2.put("timestamp", System.currentTimeMillis());
                                    final int finalJ = j;
                                    db.collection("Images&Files").document(prefs.getString("userid", "")).collection("files").document(boardtitle).collection("folders").add(files2).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                                        @Override
                                        public void onComplete(@NonNull Task<DocumentReference> task) {
                                            if (finalJ == uploadedFiles.size() - 1) {
                                                if (type == 10) {
                                                    saveKanbanData();
                                                } else if (type == 12 || type == 21 || type == 22) {
                                                    saveKanbanData();
                                                } else {
                                                    submitFormData();
                                                }
                                            }
                                        }
                                    });
                                }
                            }

                        }

                    }
                });

            }
        });

    }


    /**
     * JSON records (path, name, size, extension) of picked local files, index-aligned with
     * fileModels and filepath. The file slider shows this list, and the save click reads each path
     * from it.
     */
    private List<JSONObject> docsList = new ArrayList<>();
    /**
     * Drive download tasks started for this form. AddDriveFilesInList closes the progress dialog
     * once its count of arrivals equals this list's size.
     */
    private List<downloadFileFromDrive> taskList = new ArrayList<>();

    /**
     * For a local URI, the path is resolved, sized and checked, then recorded in docsList,
     * fileModels and filepath together and shown in the file list. A missing file also has length
     * 0, so "0 bytes" is split by exists(): an empty file reports size zero, and an absent one
     * reports that it is not present locally. For a drive URI, the display name is queried and a
     * download task is started into the sent-docs directory. Any exception shows file not found.
     */
    private void setUpDocumentPost(Uri uri) {
        try {
            if (!isGoogleDriveDocument(uri) && !isGoogleDriveSharedDocument(uri)) {
                String path = getPathFromUri(getActivity(), uri);
                File file = new File(path);
                String filesize = getFileSize(file);
                if (filesize.equals("0 bytes")) {
                    if (file.exists()) {
                        Toast.makeText(getActivity(), "file size zero", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        Toast.makeText(getActivity(), "file not p[resent locally", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                String name = file.getName();
                String fileextension = getFileExtensionFromUri(uri);
                JSONObject fileJson = new JSONObject();
                fileJson.put("path", file.getAbsolutePath());
                fileJson.put("name", name);
                fileJson.put("size", filesize);
                fileJson.put("extension", fileextension);
                FileModel fileModel = new FileModel();
                fileModel.setName(name);
                fileModel.setSize(filesize);
                fileModel.setType(fileextension);
                fileModels.add(fileModel);
                docsList.add(fileJson);
                filepath.add(file.getAbsolutePath());
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                uploadedimagerecycler.setLayoutManager(linearLayoutManager);
                fileSliderAdapter = new FileSliderAdapter((ArrayList<JSONObject>) docsList, getActivity(), null, "form", this);
                uploadedimagerecycler.setAdapter(fileSliderAdapter);
                uploadedimagerecycler.setVisibility(View.VISIBLE);
                card.setVisibility(View.GONE);
                rl1.setVisibility(View.VISIBLE);
            } else {
                String[] metaData = getDriveDocumentMetadata(getActivity(), uri);
                String fileName = metaData[0];
                getFileExtensionFromUri(uri);
                progressDialog.setTitle("Fetching from drive");
                downloadFileFromDrive downloadFileFromDrive = new downloadFileFromDrive(getActivity(), this, progressDialog);
                downloadFileFromDrive.execute(getSentDocsFilePath(getActivity(), ""), fileName, fileName, uri.toString());
                taskList.add(downloadFileFromDrive);
            }

        } catch (Exception e) {
            Toast.makeText(getActivity(), "file not found", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Content URIs get their type from the resolver through the application context; other URIs
     * get it from the extension, lower-cased first, so "clip.MP4" gives video/mp4 and media code
     * "3". Returns null when the type is unknown, which callers map to "1".
     */
    public static String getMimeType(Uri uri) {
        String mimeType = null;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = Application.getAppContext().getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return mimeType;
    }

    /**
     * Emoji candidates per character, filled by createEmojiMap. nooffilesfromdrive counts the
     * drive downloads handed to AddDriveFilesInList.
     */
    Map<Character, List<Integer>> map = new HashMap<>();
    int nooffilesfromdrive = 0;

    /**
     * Builds a TopicModel from the form and writes it to topic_database. A failed poll check
     * returns with save re-enabled; otherwise the dialog is closed right after the write starts,
     * without waiting for it.
     */
    private void submitFormData() {
        // With images and files both uploading, the first save call only counts down.
        if (pendingUploads > 1) {
            pendingUploads--;
            return;
        }
        progressDialog.dismiss();
        Log.i("Image upload complete", "saveKanbanData: posting");

        if (titleText.getText().toString().isEmpty() && type == 2) {
            Toast.makeText(getActivity(), "Enter the title", Toast.LENGTH_SHORT).show();
        } else {

            TopicModel topicModel = new TopicModel();
            // privacy true stores 0 and false stores 1; the spinner listener sets it to false.
            if (privacy) {
                topicModel.setPrivacy(0);
            } else {
                topicModel.setPrivacy(1);
            }
            String s = titleText.getText().toString();
            Log.i("[[[[", "onClick: " + currentoffset);

            topicModel.setTitle(s);

            Date currentTime = Calendar.getInstance().getTime();

            Calendar rightNow = Calendar.getInstance();
            int amPm = rightNow.get(Calendar.AM_PM);

            String teimstamp;
            int hour = rightNow.get(Calendar.HOUR);
            // HOUR runs from 0 to 11, so 0 becomes 12 and the suffix comes from AM_PM. 00:07
            // gives "12:07 am", and 14:05 gives "2:05 pm".
            if (hour==0)
                hour = 12;
            if (amPm == Calendar.AM) {
                teimstamp = hour+":"+String.format("%02d", rightNow.get(Calendar.MINUTE))+" am";
            } else {

                teimstamp = hour+":"+String.format("%02d", rightNow.get(Calendar.MINUTE))+" pm";

            }
            topicModel.setTime(teimstamp);

            // For a poll, options 1 and 2 are required. All four are stored, so empty options 3
            // and 4 are saved as empty strings.
            if (type == 1) {
                if (option1.getText().toString().length() == 0 || option2.getText().toString().length() == 0) {
                    Toast.makeText(getActivity(), "Poll Options Cannot be empty,Atleast two options are needed", Toast.LENGTH_LONG).show();
                    saveButton.setEnabled(true);
                    return;
                }
                polloptions.add(option1.getText().toString());
                polloptions.add(option2.getText().toString());
                polloptions.add(option3.getText().toString());
                polloptions.add(option4.getText().toString());

                topicModel.setPolloptions((ArrayList<String>) polloptions);
            }
            topicModel.setType(type);
            // formattedDate uses day-month-year digits and serves as the per-day document id in
            // updatePostCount. date uses the short month name and is the value stored on the post.
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
            String formattedDate = df.format(new Date(System.currentTimeMillis()));

            System.out.println("Current time => " + currentTime);

            SimpleDateFormat dd = new SimpleDateFormat("dd-MMM-yyyy");
            String date = dd.format(currentTime);

            topicModel.setDate(date);
            if (groupinfo != null) {
                topicModel.setGroupId(groupinfo.getGroupId());
            }
            topicModel.setFiledetails(fileModels);
            topicModel.setMediatypes(mediatypes);
            topicModel.setChecklistmodels(checklistmodels);
            topicModel.setTimeInMills(System.currentTimeMillis());
            topicModel.setUploadedFiles((ArrayList<String>) uploadedFiles);
            topicModel.setUserId(prefs.getString("userid", ""));
            topicModel.setUserName(prefs.getString("fullname", ""));
            topicModel.setMetaImageURls((ArrayList<String>) imageurls);
            topicModel.setUrls((ArrayList<String>) urls);
            topicModel.setWebsiteTitles((ArrayList<String>) websiteTitles);
            topicModel.setUploadedImages((ArrayList<String>) uploadedImages);


            if (FirebaseAuth.getInstance().getCurrentUser() != null && FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl() != null) {
                topicModel.setUserPic(FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl().toString());
            } else {
                topicModel.setUserPic("null");
            }

            // Edit: set() replaces the stored post at post_id and keeps its original time from the
            // timestamp argument, which must parse as a long. New post: add(), then on success the
            // daily count is raised and the group's last_message_added is updated, which needs
            // groupinfo.
            if (getArguments() != null && getArguments().getString("post_id") != null && !getArguments().getString("post_id").equals("")) {
                topicModel.setTimeInMills(Long.parseLong(getArguments().getString("timestamp")));
                db.collection("topic_database").document(getArguments().getString("post_id")).set(topicModel).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                    }
                });
            } else {
                db.collection("topic_database").add(topicModel).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        Log.i("", "onSuccess: fininsss");
                        updatePostCount(formattedDate);

                        db.collection("groups_data").document(groupinfo.getGroupId()).update("last_message_added", System.currentTimeMillis());
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        e.printStackTrace();
                    }
                });
            }
            if (getActivity() != null) {
                dismiss();
            }

        }

    }

    /**
     * Builds a KanbanItem and writes it according to the edit argument and type. An edit value of
     * "1" rewrites the tab item and its topic_database copy; type 12 writes Alarmdata; types 20 to
     * 23 write board items; anything else adds a Kanbanboard tab item.
     */
    private void saveKanbanData() {
        // With images and files both uploading, the first save call only counts down.
        if (pendingUploads > 1) {
            pendingUploads--;
            return;
        }
        // Kanban tab items stay type 10 even after the upload buttons switch the picker type.
        if ("10".equals(getArguments().getString("type"))) {
            type = 10;
        }
        Log.i("Image upload complete", "saveKanbanData: posting");

        progressDialog.dismiss();
        if (titleText.getText().toString().isEmpty() && type == 2) {
            Toast.makeText(getActivity(), "Enter the title", Toast.LENGTH_SHORT).show();
        } else if (titleText.getText().toString().isEmpty() && type == 12) {
            Toast.makeText(getActivity(), "Enter the title", Toast.LENGTH_SHORT).show();
        } else {

            KanbanItem topicModel = new KanbanItem();
            if (privacy) {
                topicModel.setPrivacy(0);
            } else {
                topicModel.setPrivacy(1);
            }
            // A random id from 0 to 99999; ids are not checked against existing items.
            topicModel.setId(new Random().nextInt(100000));
            String s = titleText.getText().toString();
            Log.i("[[[[", "onClick: " + currentoffset);

            topicModel.setTitle(s);
            topicModel.setDesc(description.getText().toString());

            Date currentTime = Calendar.getInstance().getTime();

            Calendar rightNow = Calendar.getInstance();
            int amPm = rightNow.get(Calendar.AM_PM);

            String teimstamp;
            int hour = rightNow.get(Calendar.HOUR);
            // Same time string as in submitFormData: 00:07 gives "12:07 am", and 14:05 gives
            // "2:05 pm".
            if (hour==0)
                hour = 12;
            if (amPm == Calendar.AM) {
                teimstamp = hour+":"+String.format("%02d", rightNow.get(Calendar.MINUTE))+" am";
            } else {

                teimstamp = hour+":"+String.format("%02d", rightNow.get(Calendar.MINUTE))+" pm";

            }
            topicModel.setTime(teimstamp);

            // type is stored as a string, so "10" rather than 10.
            topicModel.setType(type + "");
            topicModel.setBoardname(boardtitle);
            topicModel.setChecklistmodels(checklistmodels);
            topicModel.setAlarmdata(alarmdata);
            topicModel.setBoardid(boardid);
            topicModel.setTabid(pos);
            topicModel.setFiledetails(fileModels);
            topicModel.setAssignedUsers(selecteduser);


            SimpleDateFormat dd = new SimpleDateFormat("dd-MMM-yyyy");
            String date = dd.format(currentTime);
            System.out.println("Current time => " + currentTime);


            topicModel.setDate(date);
            // For group items, the groupId field holds boardid.
            if (isGroup) {
                topicModel.setGroupId(boardid);
            }
            topicModel.setTimeInMills(System.currentTimeMillis());
            topicModel.setUserId(prefs.getString("userid", ""));
            topicModel.setUserName(prefs.getString("fullname", ""));
            topicModel.setMetaImageURls((ArrayList<String>) imageurls);
            topicModel.setUrls((ArrayList<String>) urls);
            topicModel.setWebsiteTitles((ArrayList<String>) websiteTitles);
            topicModel.setUploadedImages((ArrayList<String>) uploadedImages);
            topicModel.setUploadedFiles((ArrayList<String>) uploadedFiles);
            topicModel.setMediatypes(mediatypes);

            if (FirebaseAuth.getInstance().getCurrentUser() != null && FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl() != null) {
                topicModel.setUserPic(FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl().toString());
            } else {
                topicModel.setUserPic("null");
            }

            // The local post_id shadows the field and comes straight from the post_id argument.
            String edit = getArguments().getString("edit");
            String post_id = getArguments().getString("post_id");


            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
            String formattedDate = df.format(new Date(System.currentTimeMillis()));
            // Edit of a tab item: the item is overwritten, the topic_database copy with the same
            // id is overwritten with the original timestamp, and the used_by field is deleted from
            // the item, as onPause also does. The dialog closes without waiting for these writes.
            if (getArguments() != null && edit != null && edit.equals("1")) {

                db.collection("Kanbanboard").document(boardid).collection("tabs").document(pos).collection("items").document(post_id).set(topicModel).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Log.i("", "onSuccess: fininsss");
                    }
                });
                topicModel.setTimeInMills(Long.parseLong(getArguments().getString("timestamp")));
                db.collection("topic_database").document(getArguments().getString("post_id")).set(topicModel).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                    }
                });

                db.collection("Kanbanboard").document(boardid).collection("tabs").document(pos).collection("items").document(post_id).update("used_by", FieldValue.delete()).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Log.i("", "onSuccess: fininsss");
                    }
                });

                if (getActivity() != null) {
                    dismiss();
                }
            } else {

                // Alarm items with a post_id argument overwrite the Alarmdata document. On
                // completion, the post id is set on the model, the local feed database and the
                // alarm are updated, the daily count is raised and the group is updated. A new
                // item is added instead, and is also copied into topic_database by
                // createTopicInFeeds.
                if (type == 12) {

                    if (getArguments() != null && getArguments().getString("post_id") != null && !getArguments().getString("post_id").equals("")) {
                        TopicFormFragment.this.post_id = getArguments().getString("post_id");
                        FirebaseFirestore.getInstance().collection("Alarmdata").document(TopicFormFragment.this.post_id).set(topicModel).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {


                                Log.i("", "onSuccess: fininsss");

                                topicModel.setPostId(TopicFormFragment.this.post_id);
                                updatePostCount(formattedDate);

                                PodsDBTools.getDatabase(getActivity()).feedDao().upateKanban(topicModel);
                                AlarmUtil.setAlarm(getActivity(), topicModel);
                                db.collection("groups_data").document(groupinfo.getGroupId()).update("last_message_added", System.currentTimeMillis());


                                if (getActivity() != null) {
                                    dismiss();
                                }

                            }
                        });
                    } else {
                        FirebaseFirestore.getInstance().collection("Alarmdata").add(topicModel).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                            @Override
                            public void onSuccess(DocumentReference documentReference) {
                                Log.i("", "onSuccess: fininsss");
                                topicModel.setPostId(documentReference.getId());
                                PodsDBTools.getDatabase(getActivity()).feedDao().upateKanban(topicModel);
                                AlarmUtil.setAlarm(getActivity(), topicModel);

                                db.collection("groups_data").document(groupinfo.getGroupId()).update("last_message_added", System.currentTimeMillis());
                                createTopicInFeeds(topicModel);
                                updatePostCount(formattedDate);

                                if (getActivity() != null) {
                                    dismiss();
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }

                } else if (type == 23 || type == 21 || type == 22 || type == 20) {

                    // Board items: an edit overwrites board/{boardid}/items/{post_id} with the
                    // original timestamp. A new item in a group goes to topic_database. Otherwise
                    // it is added under the board, and then either saveFinal posts it to the feed,
                    // when a board was chosen in the spinner, or it is sent on the application
                    // bus.
                    if (getArguments() != null && getArguments().getString("post_id") != null && !getArguments().getString("post_id").equals("")) {
                        topicModel.setTimeInMills(Long.parseLong(getArguments().getString("timestamp")));
                        db.collection("board").document(boardid).collection("items").document(getArguments().getString("post_id")).set(topicModel).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (getActivity() != null) {
                                    dismiss();
                                }
                            }
                        });
                    } else {
                        if (isGroup) {
                            db.collection("topic_database").add(topicModel).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                                @Override
                                public void onSuccess(DocumentReference documentReference) {
                                    Log.i("", "onSuccess: fininsss");
                                    topicModel.setPostId(documentReference.getId());
                                    AlarmUtil.setAlarm(getActivity(), topicModel);
                                    db.collection("board").document(boardid).update("timeInMills", System.currentTimeMillis());
                                    updatePostCount(formattedDate);

                                    hideSoftKeyboard(getActivity(), titleText);
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        } else {
                            FirebaseFirestore.getInstance().collection("board").document(boardid).collection("items").add(topicModel).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                                @Override
                                public void onSuccess(DocumentReference documentReference) {
                                    Log.i("", "onSuccess: fininsss");
                                    topicModel.setPostId(documentReference.getId());
                                    AlarmUtil.setAlarm(getActivity(), topicModel);
                                    db.collection("board").document(boardid).update("timeInMills", System.currentTimeMillis());
                                    updatePostCount(formattedDate);
                                    hideSoftKeyboard(getActivity(), titleText);

                                    // spinneritemselected is true only after a board row was
                                    // chosen in this form.
                                    if (spinneritemselected) {
                                        saveFinal(topicModel);
                                    } else {
                                        ((Application) getActivity().getApplication()).bus().send(topicModel);
                                        if (getActivity() != null) {
                                            dismiss();
                                        }
                                    }

                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        }

                    }
                } else {

                    // Any other type, 10 included, adds a Kanbanboard tab item under boardid and
                    // pos. On success it updates the local database, sets the alarm, raises the
                    // daily count and closes the dialog.
                    db.collection("Kanbanboard").document(boardid).collection("tabs").document(pos).collection("items").add(topicModel).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                        @Override
                        public void onSuccess(DocumentReference documentReference) {
                            Log.i("", "onSuccess: fininsss");
                            db.collection("groups_data").document(groupinfo.getGroupId()).update("last_message_added", System.currentTimeMillis());
                            topicModel.setPostId(documentReference.getId());
                            PodsDBTools.getDatabase(getActivity()).feedDao().upateKanban(topicModel);
                            AlarmUtil.setAlarm(getActivity(), topicModel);
                            updatePostCount(formattedDate);
                            if (getActivity() != null) {
                                dismiss();
                            }

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            e.printStackTrace();
                        }
                    });


                }
            }
        }

    }

    /**
     * Reads today's count document and writes one higher when user_post_count exists (4 becomes
     * 5), or creates the document with 1. Nothing happens if the read fails, and the long cast
     * requires the stored field to be an integer.
     */
    private void updatePostCount(String formattedDate) {

        db.collection("Postcount").document(FirebaseAuth.getInstance().getUid()).collection("Date").document(formattedDate).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                Log.i("wdsds", "onSuccess: got");
                if (documentSnapshot.get("user_post_count") != null) {

                    long count = (long) documentSnapshot.get("user_post_count") + 1l;

                    db.collection("Postcount").document(FirebaseAuth.getInstance().getUid()).collection("Date").document(formattedDate).update("user_post_count", count).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.i("wdsds", "onSuccess: Added");
                        }
                    });
                } else {
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("user_post_count", 1l);
                    db.collection("Postcount").document(FirebaseAuth.getInstance().getUid()).collection("Date").document(formattedDate).set(data).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.i("wdsds", "onSuccess: Added");
                        }
                    });
                }
            }
        });


    }

    public static boolean isGoogleDriveSharedDocument(final Uri uri) {
        return STORAGE_LEGACY.equals(uri.getAuthority());
    }

    public static boolean isGoogleDriveDocument(final Uri uri) {
        return DOCS_STORAGE.equals(uri.getAuthority());
    }

    /**
     * file.length() is 0 for a missing file, so a missing file reports "0 bytes", which
     * setUpDocumentPost relies on.
     */
    public static String getFileSize(File file) {
        float bytes = file.length();
        String finalSize = bytesToHigher(bytes);
        return finalSize;
    }

    /**
     * Content URIs go from the resolver's mime type to an extension, for example application/pdf
     * to pdf. The result is null when the type has no known extension.
     */
    public String getFileExtensionFromUri(Uri uri) {
        String extension;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            //If scheme is a content
            final MimeTypeMap mime = MimeTypeMap.getSingleton();
            extension = mime.getExtensionFromMimeType(getActivity().getContentResolver().getType(uri));
        } else {
            //If scheme is a File
            //Uri.fromFile encodes white spaces and other special characters in the file name.
            extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());

        }

        return extension;
    }

    /**
     * Delegates by API level, to one helper for API 11 to 18 and another for 19 and above. Callers
     * build a File from the returned path.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return FeedExtraUtilsKotlin.INSTANCE.getRealPathFromURIAPI11to18(context, uri);
        } else {
            return FeedExtraUtilsKotlin.INSTANCE.getRealPathFromURIAPI19(context, uri);
        }
    }

    /**
     * Thresholds are powers of 1024, with at most two fraction digits: 500 gives "500 bytes", 1536
     * gives "1.5 KB", and 3145728 gives "3 MB". DecimalFormat uses the default locale's
     * separators, so 1.5 may print as 1,5.
     */
    public static String bytesToHigher(float bytes) {
        String str;
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);

        if (bytes < 1024) {
            str = df.format(bytes) + " bytes";
        } else {
            float kb = bytes / 1024;
            if (kb < 1024) {
                str = df.format(kb) + " KB";
            } else {
                str = df.format(kb / 1024) + " MB";
            }
        }
        return str;

    }

    /**
     * Returns {display name, size} for drive URIs, with size "0" when the column is null, and null
     * for any other URI. Both entries stay null if the query returns no row or the API level is
     * below Jelly Bean.
     */
    public static String[] getDriveDocumentMetadata(Context context, Uri uri) {
        if (isGoogleDriveDocument(uri) || isGoogleDriveSharedDocument(uri)) {
            String[] fileMeta = new String[2];
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Cursor cursor = context.getContentResolver().query(uri, null, null, null, null, null);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        fileMeta[0] = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        fileMeta[1] = !cursor.isNull(cursor.getColumnIndex(OpenableColumns.SIZE)) ?
                                cursor.getString(cursor.getColumnIndex(OpenableColumns.SIZE)) : "0";
                    }
                } finally {
                    if (cursor != null)
                        cursor.close();
                }

            }
            return fileMeta;
        } else {
            return null;
        }
    }


    /**
     * Adds a downloaded drive file as image media: its path, decoded bitmap and media code are
     * appended to path2, imageBitmap and mediatypes, so it uploads through uploadImage. The
     * progress dialog closes when the arrival count equals taskList.size(); with three downloads
     * started, it stays open until the third call.
     */
    public void AddDriveFilesInList(Uri uri, String directoryPath, String path, String fileName, String fileExtension) {


        File path1 = new File(getPathFromUri(getActivity(), uri));
        nooffilesfromdrive++;
        JSONObject fileJson = new JSONObject();

        path2.add(path1.getAbsolutePath());
        Bitmap myBitmap = BitmapFactory.decodeFile(path1.getAbsolutePath());
        imageBitmap.add(myBitmap);

        String type2 = TopicFormFragment.getMimeType(Uri.fromFile(path1));
        if (type2 == null) {
            mediatypes.add("1");
        } else if (type2.contains("video")) {
            mediatypes.add("3");
        } else if (type2.contains("audio")) {
            mediatypes.add("2");
        } else {
            mediatypes.add("1");
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        uploadedimagerecycler.setLayoutManager(linearLayoutManager);
        imageSliderAdapter = new ImageSliderAdapter(path2, mediatypes, getActivity(), null, "form", this);
        uploadedimagerecycler.setAdapter(imageSliderAdapter);
        uploadedimagerecycler.setVisibility(View.VISIBLE);
        card.setVisibility(View.GONE);
        rl1.setVisibility(View.VISIBLE);
        imageSliderAdapter.notifyDataSetChanged();
        if (taskList.size() == nooffilesfromdrive) {
            progressDialog.dismiss();
        }

    }

    /**
     * With an empty name this yields the directory itself, ending in a slash; setUpDocumentPost
     * passes that as the download target.
     */
    public static String getSentDocsFilePath(Context context, String fileName) {
        return getRootDirectory(context) + "/podium/sent/" + fileName;
    }

    public static String getSentDocsFilePath(String fileName) {
        return getExternalStorageDirectory() + "podium/sent/" + fileName;
    }

    /**
     * synchronized so the first lookup and its caching happen once, even with concurrent callers.
     */
    private static synchronized String getExternalStorageDirectory() {
        if (externalStorageDirectory == null) {
            externalStorageDirectory = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
        }
        return externalStorageDirectory;
    }

    /**
     * Falls back from the app's external files dir to its internal files dir to the shared
     * external storage root, and returns null only if all three are null.
     */
    public static File getRootDirectory(Context context) {
        if (context.getExternalFilesDir(null) != null) {
            return context.getExternalFilesDir(null);
        } else if (context.getFilesDir() != null) {
            return context.getFilesDir();
        } else if (Environment.getExternalStorageDirectory() != null) {

            return Environment.getExternalStorageDirectory();
        }
        return null;
    }

    /**
     * When the form was opened with a postId argument, each pause deletes used_by from that
     * Kanbanboard tab item, using the boardid and pos read in onCreateView.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getArguments() != null && getArguments().getString("postId") != null) {

            String post_id = getArguments().getString("postId");
            db.collection("Kanbanboard").document(boardid).collection("tabs").document(pos).collection("items").document(post_id).update("used_by", FieldValue.delete()).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    Log.i("", "onSuccess: fininsss");
                }
            });

        }
    }


    /**
     * Copies an alarm item into topic_database. It then updates the group's last_message_added
     * time and writes user_post_count on the user's document, one higher when the field is
     * present, else 1.
     */
    void createTopicInFeeds(KanbanItem topicModel) {
        db.collection("topic_database").add(topicModel).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
            @Override
            public void onSuccess(DocumentReference documentReference) {
                Log.i("", "onSuccess: fininsss");
                // Added from the bookmarks screen (its "subtype"), the entry is bookmarked for
                // its author, so that screen lists it.
                if (getArguments().getString("subtype") != null) {
                    documentReference.update("saved", FieldValue.arrayUnion(FirebaseAuth.getInstance().getUid()));
                }
                // This counter lives on the user document and is separate from the per-day
                // Postcount counter kept by updatePostCount.
                db.collection("users").document(FirebaseAuth.getInstance().getUid()).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        // Starts at 1, for a first post.
                        long count = 1;
                        if (documentSnapshot.get("user_post_count") != null) {
                            count = (long) documentSnapshot.get("user_post_count") + 1l;
                        }

                        db.collection("groups_data").document(groupinfo.getGroupId()).update("last_message_added", System.currentTimeMillis());


                        db.collection("users").document(FirebaseAuth.getInstance().getUid()).update("user_post_count", count).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {


                            }
                        });


                    }
                });

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Posts a type "15" entry to topic_database that names the chosen board and wraps the new item
     * in a one-element itemsadded list, with the editor taken from the login preferences and
     * editcount set to 1. The dialog closes only after this write succeeds, and groupinfo must be
     * set.
     */
    private void saveFinal(KanbanItem topicModel) {
        ArrayList<KanbanItem> modelArrayList = new ArrayList<>();
        modelArrayList.add(topicModel);
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("title", boardname);
        dataMap.put("desc", "");
        dataMap.put("editedby", getActivity().getSharedPreferences("login", Context.MODE_PRIVATE).getString("userid", ""));
        dataMap.put("editorname", getActivity().getSharedPreferences("login", Context.MODE_PRIVATE).getString("fullname", ""));
        dataMap.put("boarddid", boardid);
        dataMap.put("date", Util.getDate(new Date()));
        dataMap.put("time", Util.getTime(new Date()));
        dataMap.put("type", "15");
        dataMap.put("groupId", groupinfo.getGroupId());
        dataMap.put("timeInMills", System.currentTimeMillis());
        dataMap.put("editcount", 1);
        dataMap.put("itemsadded", modelArrayList);
        FirebaseFirestore.getInstance().collection("topic_database").add(dataMap).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
            @Override
            public void onSuccess(DocumentReference documentReference) {
                FirebaseFirestore.getInstance().collection("groups_data").document(groupinfo.getGroupId()).update("last_message_added", System.currentTimeMillis());
                Log.i("", "onSuccess: fininsss");
                if (getActivity() != null) {
                    dismiss();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                e.printStackTrace();
            }
        });
    }


    /**
     * Same as the private overload, but with an explicit context.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Reads the DATA column of the first row for the URI and closes the cursor before returning.
     * Returns an empty string when the resolver or the cursor is null.
     */
    public String getRealPathFromURI(Uri uri) {
        if ((getActivity().getContentResolver()) != null) {
            Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                String path = cursor.getString(idx);
                cursor.close();
                return path;
            }
        }
        return "";
    }

    /**
     * Hides the keyboard for the window that holds view.
     */
    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                view.getWindowToken(), 0);
    }

    /**
     * Keys are uppercase letters, digits and a few symbols, because the watcher upper-cases each
     * typed character before the lookup. A key with several code points gets one of them at random
     * each time.
     */
    void createEmojiMap() {
        map.put('A', new ArrayList<Integer>(Arrays.asList(0x1F34E, 0x1f1e6)));
        map.put('B', new ArrayList<Integer>(Arrays.asList(0x1F41D, 0x1f1e7)));
        map.put('C', new ArrayList<Integer>(Arrays.asList(0x1f1e8)));
        map.put('D', new ArrayList<Integer>(Arrays.asList(0x1F31B)));
        map.put('E', new ArrayList<Integer>(Arrays.asList(0x1f1ea)));
        map.put('F', new ArrayList<Integer>(Arrays.asList(0x1F525)));
        map.put('G', new ArrayList<Integer>(Arrays.asList(0x1F410)));
        map.put('H', new ArrayList<Integer>(Arrays.asList(0x2653)));
        map.put('I', new ArrayList<Integer>(Arrays.asList(0x1F441)));
        map.put('J', new ArrayList<Integer>(Arrays.asList(0x2614)));
        map.put('K', new ArrayList<Integer>(Arrays.asList(0x1f1f0)));
        map.put('L', new ArrayList<Integer>(Arrays.asList(0x1F552)));
        map.put('M', new ArrayList<Integer>(Arrays.asList(0x264D, 0x264F)));
        map.put('N', new ArrayList<Integer>(Arrays.asList(0x1F4C8)));
        map.put('O', new ArrayList<Integer>(Arrays.asList(0x1F95A, 0x2B55, 0x1F17E)));
        map.put('P', new ArrayList<Integer>(Arrays.asList(0x1F6A9)));
        map.put('Q', new ArrayList<Integer>(Arrays.asList(0x1F1f6)));
        map.put('R', new ArrayList<Integer>(Arrays.asList(0x1F1f7)));
        map.put('S', new ArrayList<Integer>(Arrays.asList(0x1F4B0, 0x26A1)));
        map.put('T', new ArrayList<Integer>(Arrays.asList(0x271D)));
        map.put('U', new ArrayList<Integer>(Arrays.asList(0x26CE)));
        map.put('V', new ArrayList<Integer>(Arrays.asList(0x2648)));
        map.put('W', new ArrayList<Integer>(Arrays.asList(0x1f1fc)));
        map.put('X', new ArrayList<Integer>(Arrays.asList(0x274E, 0x274C)));
        map.put('Y', new ArrayList<Integer>(Arrays.asList(0x1F331)));
        map.put('Z', new ArrayList<Integer>(Arrays.asList(0x1F4A4)));
        map.put('0', new ArrayList<Integer>(Arrays.asList(0x24EA)));
        map.put('1', new ArrayList<Integer>(Arrays.asList(0x2460)));
        map.put('2', new ArrayList<Integer>(Arrays.asList(0x2461)));
        map.put('3', new ArrayList<Integer>(Arrays.asList(0x2462)));
        map.put('4', new ArrayList<Integer>(Arrays.asList(0x2463)));
        map.put('5', new ArrayList<Integer>(Arrays.asList(0x2464)));
        map.put('6', new ArrayList<Integer>(Arrays.asList(0x2465)));
        map.put('7', new ArrayList<Integer>(Arrays.asList(0x2466)));
        map.put('8', new ArrayList<Integer>(Arrays.asList(0x2467)));
        map.put('9', new ArrayList<Integer>(Arrays.asList(0x2468)));
        map.put('!', new ArrayList<Integer>(Arrays.asList(0x203C)));
        map.put('+', new ArrayList<Integer>(Arrays.asList(0x2295)));
        map.put('#', new ArrayList<Integer>(Arrays.asList(0xFF03)));
        map.put('*', new ArrayList<Integer>(Arrays.asList(0x205C)));
        map.put('?', new ArrayList<Integer>(Arrays.asList(0x2047)));
    }


    /**
     * Runs on every title change: tracks URLs for previews and, in emoji mode, rewrites the last
     * typed character.
     */
    TextWatcher watcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                      int after) {
            // Records the length before the change, so onTextChanged can tell growth or equal
            // length apart from deletions.
            lastLength = charSequence.length();
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            urls = extractUrls(charSequence.toString());
            Log.i("11111", "onTextChanged: " + urls.size());
            for (int j = 0; j < urls.size(); j++) {
                int count2 = urls.get(j).toCharArray().length;


            }
            // Example: typing a first URL raises the count from 0 to 1 and starts a fetch; a
            // second URL raises it to 2 and fetches both. Deleting one leaves urlsize at 2, so
            // retyping it does not fetch.
            if (urls.size() > urlsize) {
                urlsize = urls.size();
                fetchWebsitdata = new FetchWebsiteData().execute();
            }

            String converted = "";

            // Emoji mode acts only when the text did not shrink. The watcher is removed first
            // because setText and append fire it again, and it is re-added at the end.
            if (emojiConverter) {
                if (lastLength <= charSequence.length()) {
                    titleText.removeTextChangedListener(watcher);
                    char currentchar = Character.toUpperCase(charSequence.charAt(charSequence.length() - 1));
                    String prefix = "";
                    if (charSequence.length() > 1) {
                        prefix = charSequence.subSequence(0, charSequence.length() - 1).toString();

                    }
                    // The last character is replaced. A space becomes three spaces; anything else
                    // becomes a space plus one code point listed for that key, or a space plus the
                    // upper-cased character itself when the key is missing. Typing "a" into an
                    // empty title gives " " followed by one of the code points listed for 'A'.
                    if (currentchar == ' ') {
                        titleText.setText("");
                        titleText.append(prefix + "   ");
                    } else {
                        converted = currentchar+"";
                        if (map.containsKey(currentchar)) {
                            List<Integer> intList = map.get(currentchar);

                            Random generator = new Random();
                            int a = generator.nextInt(intList.size());
                            converted = getEmojiByUnicode(map.get(currentchar).get(a));
                        }
                        titleText.setText("");
                        titleText.append(prefix + " " + converted);
                    }


                    titleText.addTextChangedListener(watcher);
                }

            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Adds clickable spans for web URLs in place on the editable text.
            Linkify.addLinks(editable, Linkify.WEB_URLS);
        }
    };

    /**
     * 15728640 is 15 × 1024 × 1024 bytes; only strictly smaller sizes pass.
     */
    boolean allowedFile(float filesize) {
        return filesize < 15728640;
    }

    /**
     * 5242880 is 5 × 1024 × 1024 bytes; only strictly smaller sizes pass.
     */
    boolean allowedImage(float filesize) {
        return filesize < 5242880;
    }


    /**
     * Handle of the latest FetchWebsiteData run.
     */
    private AsyncTask<Void, Void, Void> fetchWebsitdata;

    /**
     * Fetches preview data for every URL in the title. onPreExecute copies urls, since the watcher
     * replaces that list while the fetch runs, then shows progress and hides save. doInBackground
     * fetches each page and skips any that throws IOException. onPostExecute merges new images and
     * titles without duplicates and restores the save button.
     */
    private class FetchWebsiteData extends AsyncTask<Void, Void, Void> {
        String websiteTitle;
        String websiteDescription;
        String imgurl;
        List<String> fetchUrls;
        List<String> foundImages = new ArrayList<>();
        List<String> foundTitles = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.show();
            saveButton.setVisibility(View.GONE);
            fetchUrls = new ArrayList<>(urls);
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < fetchUrls.size(); i++) {
                try {
                    // Jsoup.connect(...).get() performs a blocking HTTP GET and parses the page,
                    // which is why it runs in doInBackground.
                    Document doc = Jsoup.connect(fetchUrls.get(i)).userAgent(UserAgent).get();
                    websiteTitle = doc.title();
                    websiteDescription = doc.select("meta[name=description]").attr("content");
                    // Only the first og:image tag's content is kept for each page.
                    Elements metaOgImage = doc.select("meta[property=og:image]");
                    if (metaOgImage != null) {
                        if (metaOgImage.size() > 0) {
                            imgurl = metaOgImage.first().attr("content");
                            // Collected here and merged into imageurls on the main thread.
                            foundImages.add(imgurl);

                            Log.i("0000", "doInBackground: " + imgurl);
                        }
                    }
                    if (websiteTitle != null && websiteTitle.length() > 0) {

                        // Collected here and merged into websiteTitles on the main thread.
                        foundTitles.add(websiteTitle);
                        Log.i("0000", "doInBackground: " + websiteTitle);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Results are merged into the shared lists in onPostExecute, not returned.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // hide() keeps the dialog instance, so the save path can show it again later.
            progressDialog.hide();
            for (String found : foundImages) {
                if (!imageurls.contains(found)) {
                    imageurls.add(found);
                }
            }
            for (String found : foundTitles) {
                if (!websiteTitles.contains(found)) {
                    websiteTitles.add(found);
                }
            }
            Log.i("0000", "onPostExecute: fetched Successfully" + imageurls.size() + " " + websiteTitles.size());
            if (imageurls.size() > 0) {
                card.setVisibility(View.VISIBLE);
                linkimage.setVisibility(View.VISIBLE);
                Glide.with(getActivity()).load(imageurls.get(0)).into(linkimage);
            }
            if (websiteTitles.size() > 0) {
                card.setVisibility(View.VISIBLE);
                websitetitle.setVisibility(View.VISIBLE);
                websitetitle.setText(websiteTitles.get(0));
            }
            saveButton.setVisibility(View.VISIBLE);

        }
    }

    /**
     * doInBackground only starts the Firestore query; the listeners run later, after the task has
     * returned. The frequency from the first document whose question_id matches is raised by one
     * and written to the document whose id is questionId, so the field and the id must hold the
     * same value, and frequency must be stored as an integer.
     */
    class BackgroundTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            db.collection("category_question").
                    whereEqualTo("question_id", questionId).
                    get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                @Override
                public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                    if (queryDocumentSnapshots.getDocuments().size() > 0) {
                        long count = (long) queryDocumentSnapshots.getDocuments().get(0).get("frequency");
                        count = count + 1;
                        db.collection("category_question").
                                document(questionId)
                                .update("frequency", count).
                                addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {

                                    }
                                });

                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                }
            });

            return null;
        }

    }
}
