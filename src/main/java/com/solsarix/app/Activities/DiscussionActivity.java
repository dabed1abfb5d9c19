/*
 * Runs a chat screen for one discussion stored in Firestore under Discussion/{id}/items, where
 * typed text is posted as type "1", picked images as type "2" and picked documents as type "3".
 * The intent's "id" extra is the shared key: onCreate copies "groupid" into it when it is missing,
 * onTitleChange replaces it, and every message write and Storage path reads it at call time. A
 * snapshot listener ordered by timestamp rebuilds the message adapter on every change, and only
 * one listener is kept in chatListener. Picked images are decoded, scaled, JPEG-compressed and
 * uploaded. Picked documents are checked by setUpDocumentPost, read into bytes and uploaded. After
 * an upload, its download URL is posted as a message, and the running list of URLs is added to an
 * Images&Files record.
 */
package com.solsarix.app.Activities;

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
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.solsarix.app.Adapters.ListMessageAdapter;
import com.solsarix.app.Dialogs.DiscussionDialog;
import com.solsarix.app.FeedExtraUtilsKotlin;
import com.solsarix.app.ImageAndFilePicker.AlbumGallery;
import com.solsarix.app.Models.FileModel;
import com.solsarix.app.Models.GroupModel;
import com.solsarix.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DiscussionDialog.DisscussionTopic so the dialog opened from the options menu can
 * switch this screen to another topic through onTitleChange.
 */
public class DiscussionActivity extends AppCompatActivity implements DiscussionDialog.DisscussionTopic {

    EditText editWriteMessage;
    TextView discussiontopic,group_name_text;
    ImageView openGroup;
    CircleImageView group_pic;
    ImageButton btnSend;
    RecyclerView recyclerChat;
    /**
     * images and files are the two entries of the attach menu (optionsmenu), which menuBtn shows
     * and hides.
     */
    TextView defaulttext,images,files;

    public static final String DRIVE = "drive";
    public static final String DOCXFILE = "docx";
    /**
     * Request code for the document picker, different from CHOOSING_IMAGE_REQUEST (1), so
     * onActivityResult can tell the two results apart.
     */
    private static final int DOCUMENTS = 2;
    /**
     * These extension constants are compared with what getFileExtensionFromUri returns, which is a
     * bare extension such as "pdf", with no dot.
     */
    public static final String DOCFILE = "doc";
    public static final String XLSXFILE = "xlsx";
    public static final String XLSFILE = "xls";
    public static final String CSVFILE = "csv";
    public static final String TEXTFILE = "txt";
    public static final String PDFFILE = "pdf";
    /**
     * Provider authorities compared with Uri.getAuthority() to spot documents served by that
     * storage provider instead of a local path.
     */
    public static final String DOCS_STORAGE = "com.google.android.apps.docs.storage";
    public static final String STORAGE_LEGACY = "com.google.android.apps.docs.storage.legacy";

    /**
     * Stays null when the signed-in user has no photo URL. updatechat and uploadFile store it as
     * it is, while uploadImage writes "" in that case.
     */
    String userpic;


    SharedPreferences prefs;
    Boolean isAdmin;

    LinearLayout optionsmenu;
    ImageButton menuBtn;

    /**
     * Request code for the AlbumGallery image picker.
     */
    private int CHOOSING_IMAGE_REQUEST=1;

    private ProgressDialog progressDialog;

    /**
     * Reassigned by onTitleChange to the id of the topic chosen in the dialog.
     */
    private String parentid="QeADWxCxIjShOqp1mbd8";
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Holds the one active snapshot listener. It is removed before a replacement is attached in
     * onTitleChange, and removed in onDestroy. It stays null if no id could be resolved.
     */
    private ListenerRegistration chatListener;



    /**
     * Grows with every image upload and is never cleared, so each Images&Files image record holds
     * every URL uploaded since the activity started.
     */
    List<String> uploadedImages=new ArrayList<>();

    /**
     * Tracks whether optionsmenu is shown. The permission-gated toggle flips it, and the attach
     * buttons reset it.
     */
    private boolean clicked=false;
    /**
     * filepath, fileModels and docsList are parallel lists filled together by setUpDocumentPost.
     * Index z in onActivityResult and count in uploadFile refer to the same file in all three.
     */
    ArrayList<String> filepath=new ArrayList<>();
    FirebaseStorage storage = FirebaseStorage.getInstance();

    /**
     * Grows with every document upload and is never cleared, much like uploadedImages.
     */
    List<String> uploadedFiles=new ArrayList<>();
    boolean userpiccheck=false;

    /**
     * path2 and imageBitmap are parallel and hold only images that existed and decoded, so
     * uploadImage's count indexes path2 to get the file name.
     */
    ArrayList<String> path2=new ArrayList<>();
    ArrayList<FileModel> fileModels= new ArrayList<>();

    private List<JSONObject> docsList = new ArrayList<>();
    /**
     * Lazily cached by getExternalStorageDirectory.
     */
    private static String externalStorageDirectory;
    ArrayList<Bitmap> imageBitmap=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discussion);

        // Turns crash report collection on at runtime, whatever the manifest default is.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        discussiontopic=(TextView) findViewById(R.id.discussiontopic);
        group_name_text=(TextView)findViewById(R.id.group_name_text);
        openGroup=(ImageView)findViewById(R.id.opengroup);
        group_pic=(CircleImageView)findViewById(R.id.group_pic);
        // The "login" preferences supply the userid and fullname stamped on every outgoing
        // message.
        prefs= getSharedPreferences("login", MODE_PRIVATE);
         isAdmin=getIntent().getBooleanExtra("isAdmin",false);
        defaulttext=(TextView)findViewById(R.id.defaulttext);
        // When opened from a notification the intro text starts hidden. The first listener below
        // can still show it if the discussion has no messages.
        if(getIntent().hasExtra("from"))
        {
            if(getIntent().getStringExtra("from").equals("notification"))
            {
                defaulttext.setVisibility(View.GONE);
            }
        }

        if(getIntent().hasExtra("groupid"))
        { }

        // With an "id" extra, listen to that discussion's items in ascending timestamp order. A
        // snapshot carries the whole ordered list, so a fresh adapter replaces the old one on
        // every event.
        if(getIntent().hasExtra("id")){
            chatListener = db.collection("Discussion").document(getIntent().getStringExtra("id")).collection("items")
                    .orderBy("timestamp", Query.Direction.ASCENDING)
                    .addSnapshotListener(new EventListener<QuerySnapshot>() {
                        @Override
                        public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
                            // The snapshot is null when an error is reported, and the screen then
                            // keeps its previous adapter.
                            if (queryDocumentSnapshots == null) return;
                            final List<DocumentSnapshot> docs = queryDocumentSnapshots.getDocuments();
                            // The adapter gets the stored userid of the current user along with
                            // the documents.
                            final ListMessageAdapter adapter = new ListMessageAdapter(DiscussionActivity.this, docs, prefs.getString("userid", ""));
                            recyclerChat.setAdapter(adapter);
                            // Ascending order puts the newest message last, so this jumps to the
                            // bottom.
                            recyclerChat.scrollToPosition(docs.size() - 1);

                            // With no messages yet, the intro reads "You created group <name>"
                            // when the "userid" extra matches the stored userid, and "<username>
                            // added you" otherwise.
                            if(docs.isEmpty())
                            {
                                if(prefs.getString("userid", "").equals(getIntent().getStringExtra("userid")))
                                {
                                    defaulttext.setText("You created group "+getIntent().getStringExtra("name"));
                                }
                                else
                                {
                                    defaulttext.setText(getIntent().getStringExtra("username")+" added you");
                                }
                                defaulttext.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                defaulttext.setVisibility(View.GONE);
                            }
                        }
                    });
        }else {
            // Group chats arrive with only "groupid". Unlike the branch above, this listener
            // leaves the intro text alone.
            if (getIntent().hasExtra("groupid")) {
                // The group's chat is its discussion: the writes below go under "id".
                getIntent().putExtra("id", getIntent().getStringExtra("groupid"));
                chatListener = db.collection("Discussion").document(getIntent().getStringExtra("groupid")).collection("items")
                        .orderBy("timestamp", Query.Direction.ASCENDING)
                        .addSnapshotListener(new EventListener<QuerySnapshot>() {
                            @Override
                            public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
                                if (queryDocumentSnapshots == null) return;
                                final List<DocumentSnapshot> docs = queryDocumentSnapshots.getDocuments();
                                final ListMessageAdapter adapter = new ListMessageAdapter(DiscussionActivity.this, docs, prefs.getString("userid", ""));
                                recyclerChat.setAdapter(adapter);
                                recyclerChat.scrollToPosition(docs.size() - 1);
                            }
                        });
            } else {
                // With neither extra, no listener is attached and chatListener stays null.
                Toast.makeText(getApplicationContext(), "Something Went Wrong!", Toast.LENGTH_SHORT).show();
            }

        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar10);

        // The "name" extra becomes the header title.
        discussiontopic.setText(getIntent().getStringExtra("name"));

        // A group image replaces the letter avatar. Without one, the avatar shows the first letter
        // of the trimmed name in upper case, so "  design team" shows "D".
        if(getIntent().getStringExtra("group_image")!=null)
        {
            group_name_text.setVisibility(View.GONE);
            Glide.with(this).load(getIntent().getStringExtra("group_image")).into(group_pic);
        }
        else
        {
            if(getIntent().getStringExtra("name")!=null)
            {
                group_name_text.setText(getIntent().getStringExtra("name").trim().substring(0,1).toUpperCase());
            }
        }

        // Tapping the title opens InviteUsersActivity with this discussion's id, name, image and
        // info extras. The openGroup icon below reuses this through performClick.
        discussiontopic.setOnClickListener((v -> {
            Intent ids=new Intent(DiscussionActivity.this,InviteUsersActivity.class);
            ids.putExtra("id",getIntent().getStringExtra("id"));
            ids.putExtra("name",getIntent().getStringExtra("name"));
            ids.putExtra("group_image",getIntent().getStringExtra("group_image"));
            ids.putExtra("group_info",getIntent().getStringExtra("group_info"));
            DiscussionActivity.this.startActivity(ids);
        }));

        optionsmenu=(LinearLayout) findViewById(R.id.optionsmenu);
        menuBtn=(ImageButton) findViewById(R.id.menuBtn);
        // One dialog is shared by all uploads. Each upload shows it and dismisses it on its own
        // success or failure.
        progressDialog=new ProgressDialog(DiscussionActivity.this);
        progressDialog.setTitle("Loading,Please Wait");
        images=(TextView)findViewById(R.id.rl1);
        files=(TextView)findViewById(R.id.card1);

        recyclerChat = (RecyclerView) findViewById(R.id.recyclerChat);
        recyclerChat.setLayoutManager(new LinearLayoutManager(this));
        btnSend = (ImageButton) findViewById(R.id.btnSend);

        openGroup.setOnClickListener(v -> {
            discussiontopic.performClick();
        });

        // Remembers the signed-in user's photo URL for the "userpic" field of outgoing messages.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null && user.getPhotoUrl()!=null) {
            userpiccheck=true;
            userpic=String.valueOf(user.getPhotoUrl());
        }

        editWriteMessage = (EditText) findViewById(R.id.editWriteMessage);


        // The attach menu is toggled only through askPermissions, so it opens once storage write
        // permission is held.
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                askPermissions();
            }
        });
        // Hides the menu before leaving. AlbumGallery returns its picked paths in the
        // "selectedImages" extra, which onActivityResult reads.
        images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(menuBtn.getVisibility()==View.VISIBLE){
                    clicked=false;
                    optionsmenu.setVisibility(View.GONE);
                }
                Intent openCameraIntent = new Intent(new Intent(DiscussionActivity.this, AlbumGallery.class));
                startActivityForResult(openCameraIntent, CHOOSING_IMAGE_REQUEST);

            }
        });
        // Hides the menu and opens the document picker with request code DOCUMENTS.
        files.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(menuBtn.getVisibility()==View.VISIBLE){
                    clicked=false;
                    optionsmenu.setVisibility(View.GONE);
                }
                openFileManager(DiscussionActivity.this, DOCUMENTS);
            }
        });
        // Installing the toolbar is what lets onCreateOptionsMenu populate it and lets
        // onTitleChange set its title.
        setSupportActionBar(toolbar);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatechat();
            }

        });
    }

    /**
     * Posts the typed text as a type "1" message to the current discussion. Only length is
     * checked, so empty text shows a toast and returns, while text made only of spaces is still
     * sent.
     */
    private void updatechat() {
        if(editWriteMessage.getText().length()==0)
        {
            Toast.makeText(DiscussionActivity.this, "text cannot be empty", Toast.LENGTH_SHORT).show();
            return;
        }

        optionsmenu.setVisibility(View.GONE);
        HashMap<String, Object> data = new HashMap<>();
        data.put("userid", prefs.getString("userid", ""));
        data.put("fullname", prefs.getString("fullname", ""));
        data.put("userpic",userpic);
        data.put("message", editWriteMessage.getText().toString());
        // Client time in milliseconds, the field every listener here orders by.
        data.put("timestamp", System.currentTimeMillis());
        data.put("type","1");
        // The field is cleared before the write completes. The message appears through the
        // snapshot listener, and the completion callback does nothing.
        editWriteMessage.setText("");
        db.collection("Discussion")
                .document(getIntent().getStringExtra("id"))
                .collection("items").add(data)
                .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentReference> task) {
                    }
                });
    }




    /**
     * Toggles the attach menu if WRITE_EXTERNAL_STORAGE is already granted. Otherwise it requests
     * it with code 11, and onRequestPermissionsResult does the toggle once the user answers.
     */
    private void askPermissions() {

        if (ContextCompat.checkSelfPermission(DiscussionActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {


            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    11);
        }
        else {
            if(!clicked){
                clicked=true;
                optionsmenu.setVisibility(View.VISIBLE);
            }
            else{
                clicked=false;
                optionsmenu.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Handles only request code 11, the one issued by askPermissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 11: {


                // An empty result array means the request was interrupted, so the menu state is
                // left as it was.
                if (grantResults.length == 0) {
                    return;
                }
                //If permission is granted, toggle the options menu
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(!clicked){
                        clicked=true;
                        optionsmenu.setVisibility(View.VISIBLE);
                    }
                    else{
                        clicked=false;
                        optionsmenu.setVisibility(View.GONE);
                    }
                } else {

                    // On denial, "Yes" calls askPermissions again, which asks again because
                    // permission is still missing. "No" just closes the dialog.
                    new AlertDialog.Builder(this)
                            .setIcon(R.mipmap.ic_launcher)
                            .setTitle("Info")
                            .setMessage("Permissions not granted, app may behave unusual.\nDo you want to retry?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    askPermissions();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            })
                            .show();

                    return;
                }
            }

        }
    }

    /**
     * Called by DiscussionDialog with a topic's title and id. Writing the id into the intent makes
     * later sends and uploads target that topic. The old listener is removed before the new one is
     * added, so only one feeds recyclerChat. This listener does not update the intro text.
     */
    @Override
    public void onTitleChange(String title,String id) {
        parentid=id;
        getIntent().putExtra("id", id);
        getSupportActionBar().setTitle(title);
        if (chatListener != null) chatListener.remove();
        chatListener = db.collection("Discussion").document(id).collection("items")
                .orderBy("timestamp", Query.Direction.ASCENDING)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
                        if (queryDocumentSnapshots == null) return;
                        final List<DocumentSnapshot> docs = queryDocumentSnapshots.getDocuments();
                        final ListMessageAdapter adapter = new ListMessageAdapter(DiscussionActivity.this, docs, prefs.getString("userid", ""));
                        recyclerChat.setAdapter(adapter);
                        recyclerChat.scrollToPosition(docs.size() - 1);
                    }
                });

    }
    /**
     * A group's chat, or a topic of its feed, starts another topic in that group.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only when the intent carries "groupinfo", and returning true shows
        // the bar either way.
        if (getIntent().hasExtra("groupinfo"))
            getMenuInflater().inflate(R.menu.discussionmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.new_discussion) {
            // Passes this activity both as the context and as the listener that receives
            // onTitleChange, along with the GroupModel from the "groupinfo" extra.
            new DiscussionDialog(this, this, (GroupModel) getIntent().getSerializableExtra("groupinfo")).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts a document picker for the caller, whose result arrives in its onActivityResult with
     * requestCode.
     */
    public static void openFileManager(Activity activity, int requestCode) {
        // MIME types for plain text, Word, PDF, XML, Excel and CSV, used to narrow the picker.
        String[] mimeTypes = {
                "text/plain",
                "application/msword",
                "application/pdf",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/xml",
                "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "text/csv",
                "application/csv",
                "text/comma-separated-values"
        };
        Intent intentOpenDocuments;
        // For this manufacturer a vendor-specific pick action is used, with its own CONTENT_TYPE
        // extra and the same MIME filter on KitKat and above.
        if (Build.MANUFACTURER.equalsIgnoreCase("SAMSUNG")) {
            intentOpenDocuments = new Intent("com.sec.android.app.myfiles.PICK_DATA");
            intentOpenDocuments.putExtra("CONTENT_TYPE", "*/*");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                intentOpenDocuments.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            intentOpenDocuments.addCategory(Intent.CATEGORY_DEFAULT);
            activity.startActivityForResult(intentOpenDocuments, requestCode);
        } else {
            intentOpenDocuments = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intentOpenDocuments = new Intent(Intent.ACTION_GET_CONTENT);
                intentOpenDocuments.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                intentOpenDocuments.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            } else
                intentOpenDocuments = new Intent(Intent.ACTION_GET_CONTENT);
            intentOpenDocuments.setType("*/*");
            activity.startActivityForResult(intentOpenDocuments, requestCode);
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHOOSING_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {

            // pathtemp lists file paths from AlbumGallery. Both branches keep only paths whose
            // file exists and decodes, in pick order. If three are picked and the second is
            // missing, path2 and imageBitmap end with two entries at indices 0 and 1.
            ArrayList<String> pathtemp =(ArrayList<String>)data.getSerializableExtra("selectedImages");
            imageBitmap.clear();
            path2.clear();
            if(pathtemp.size()>1){
                for(String pt:pathtemp){
                    File imgFile = new File(pt);
                    if(imgFile.exists()){
                        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        if(myBitmap != null){
                            path2.add(pt);
                            imageBitmap.add(myBitmap);
                        }
                    }
                }
            }
            else{
                File imgFile = new  File(pathtemp.get(0));
                if(imgFile.exists()){
                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    if(myBitmap != null){
                        path2.add(pathtemp.get(0));
                        imageBitmap.add(myBitmap);
                    }
                }
            }
            try {
                // lastpos is 1 only for the final bitmap. z is passed as count, and that index
                // matches path2 because both lists were appended together.
                for(int z=0;z<imageBitmap.size();z++){
                    int lastpos=0;
                    if(z==imageBitmap.size()-1)
                        lastpos=1;
                    compressImage(imageBitmap.get(z),lastpos,z,"");
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // DOCUMENTS is the request code passed to openFileManager from the files button.
        if (requestCode == DOCUMENTS && resultCode == RESULT_OK ) {
            // Clears the parallel document lists so this pick starts again from index 0.
            docsList.clear();
            filepath.clear();
            fileModels.clear();
            // Because EXTRA_ALLOW_MULTIPLE is set, a multi-pick arrives in getClipData, which holds
            // every file. A single pick arrives in getData.
            if (data.getClipData() != null) {
                ClipData clipData = data.getClipData();
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    Uri treeUri = clipData.getItemAt(i).getUri();
                    setUpDocumentPost(treeUri);
                }
            } else {
                Uri treeUri = data.getData();
                setUpDocumentPost(treeUri);
            }
            try {
                // Reads the whole file into a byte array sized from file.length(). A file that
                // cannot be opened or read is skipped with continue, and since z still indexes
                // filepath and fileModels, the next file keeps its own name and details.
                for(int z=0;z<docsList.size();z++){
                    String path1 = docsList.get(z).getString("path");
                    File file = new File(path1);

                    int size = (int) file.length();

                    byte[] bytes = new byte[size];

                    BufferedInputStream buf = null;
                    try {
                        buf = new BufferedInputStream(new FileInputStream(file));
                        buf.read(bytes, 0, bytes.length);
                        buf.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        continue;
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (buf != null) {
                            try { buf.close(); } catch (IOException ignored) { }
                        }
                        continue;
                    }

                    int lastpos=0;
                    if(z==docsList.size()-1)
                        lastpos=1;

                    uploadFile(bytes,lastpos,z);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Scales to a fixed 600 wide by 800 high, whatever the source proportions are. A 4000×3000
     * photo also becomes 600×800. It then encodes at JPEG quality 100 and hands the bytes to
     * uploadImage.
     */
    public void compressImage(Bitmap bitmap, int lastpos, int count, String path) throws IOException {

        int reqHeight =800;
        int reqWidth = 600;
        Bitmap scaledbitmap = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        scaledbitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        uploadImage(byteArray,lastpos,count,path);
    }

    /**
     * Uploads one compressed image to Storage under {id}/images/{file name}. Once done, it fetches
     * the download URL, posts a type "2" message and appends an Images&Files record.
     */
    public void uploadImage(byte[] d, int lastpos, int count, String path) {
        progressDialog.show();




        // The file name is the text after the last "/" of path2[count], so "/sdcard/DCIM/a.jpg"
        // stores as "a.jpg". Another upload with the same name in the same discussion uses the
        // same Storage object.
        int s1 = path2.get(count).lastIndexOf("/");
        String fileName = path2.get(count).substring(s1+1, path2.get(count).length());
        StorageReference ref = storage.getReference().child(getIntent().getStringExtra("id")+"/images").child(fileName);
        (ref.putBytes(d))
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        progressDialog.dismiss();

                    }
                })
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                        progressDialog.dismiss();

                        // A new reference is built to the same path so its download URL can be
                        // requested after the upload succeeds.
                        StorageReference ref = storage.getReference().child(getIntent().getStringExtra("id")+"/images").child(fileName);
                        ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri downloadUrl) {
                                uploadedImages.add(downloadUrl.toString());

                                HashMap<String, Object> data = new HashMap<>();
                                data.put("userid", prefs.getString("userid", ""));
                                data.put("fullname", prefs.getString("fullname", ""));
                                // Uses "" in place of a missing photo, so the field is never null
                                // in image messages.
                                if(userpiccheck){
                                    data.put("userpic",userpic);
                                }
                                else
                                {   data.put("userpic","");}

                                data.put("timestamp", System.currentTimeMillis());
                                data.put("type","2");
                                data.put("images",downloadUrl.toString());

                                db.collection("Discussion")
                                        .document(getIntent().getStringExtra("id"))
                                        .collection("items").add(data)
                                        .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                                            @Override
                                            public void onComplete(@NonNull Task<DocumentReference> task) {
                                            }
                                        });



//put the uploaded images in a hashmap
                                HashMap<String, Object> data1 = new HashMap<>();
                                // Stores the whole uploadedImages list, not just this URL, so
                                // every record lists all images uploaded so far.
                                data1.put("images", uploadedImages);
                                data1.put("timestamp", System.currentTimeMillis());
                                String id="111111";
                                // Records go under a fixed document id inside the discussion's
                                // "images" collection in Images&Files.
                                db.collection("Images&Files").document(getIntent().getStringExtra("id"))
                                        .collection("images").document(id).collection("images").add(data1)
                                        .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                                            @Override
                                            public void onComplete(@NonNull Task<DocumentReference> task) {
                                            }
                                        });
                            }
                        });




                    }
                });
    }
    /**
     * Uploads one document's bytes to Storage under {id}/files/{file name}, then posts a type "3"
     * message carrying the download URL and file details, and appends an Images&Files record.
     */
    public void uploadFile(byte[] d, int lastpos, int count) {
        progressDialog.show();
        // Taken before the async upload starts, so the message still has this file's details even
        // if a later pick clears fileModels.
        final FileModel fileModel = fileModels.get(count);
        int s12 = filepath.get(count).lastIndexOf("/");
        // As in uploadImage, the Storage name is the text after the last "/" of the local path.
        String fileName = filepath.get(count).substring(s12+1, filepath.get(count).length());
        StorageReference ref1 = storage.getReference().child(getIntent().getStringExtra("id")+"/files/").child(fileName);
        (ref1.putBytes(d))
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        progressDialog.dismiss();
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        progressDialog.dismiss();
                        StorageReference ref = storage.getReference().child(getIntent().getStringExtra("id")+"/files/").child(fileName);
                        ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri downloadUrl) {
                                uploadedFiles.add(downloadUrl.toString());
                                HashMap<String, Object> data = new HashMap<>();
                                data.put("userid",prefs.getString("userid", ""));
                                data.put("fullname", prefs.getString("fullname", ""));
                                data.put("userpic",userpic);

                                data.put("timestamp", System.currentTimeMillis());
                                data.put("file",downloadUrl.toString());
                                // The FileModel is passed as an object, and Firestore converts it
                                // into a map of its properties.
                                data.put("filedetails",fileModel);
                                data.put("type","3");

                                db.collection("Discussion")
                                        .document(getIntent().getStringExtra("id"))
                                        .collection("items").add(data)
                                        .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                                            @Override
                                            public void onComplete(@NonNull Task<DocumentReference> task) {
                                            }
                                        });


                                HashMap<String, Object> data1 = new HashMap<>();
                                // Like the image record, this holds every URL uploaded so far
                                // together with the current fileModels list.
                                data1.put("files",uploadedFiles);
                                data1.put("filedetails",fileModels);
                                data1.put("timestamp", System.currentTimeMillis());

                                String id="111111";

                                db.collection("Images&Files").document(getIntent().getStringExtra("id"))
                                        .collection("files").document(id).collection("files").add(data1)
                                        .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                                            @Override
                                            public void onComplete(@NonNull Task<DocumentReference> task) {
                                                for(int i=0;i<uploadedFiles.size();i++)
                                                {
                                                }
                                            }
                                        });
                            }
                        });

                    }
                });
    }
    /**
     * Compares with the constant on the left, so a URI with a null authority gives false.
     */
    public static boolean isGoogleDriveDocument(Uri uri){
        return DOCS_STORAGE.equals(uri.getAuthority());
    }

    public static boolean isGoogleDriveSharedDocument(Uri uri){
        return STORAGE_LEGACY.equals(uri.getAuthority());
    }

    /**
     * Formats the file's length with bytesToHigher, so a 1536-byte file gives "1.5 KB".
     */
    public static String getFileSize(File path)
    {
        return bytesToHigher(path.length());
    }

    /**
     * Checks one picked URI and, if it passes, appends matching entries to docsList, fileModels
     * and filepath. Only the local-file branch sets isExist, so only files resolved to a local
     * path are added.
     */
    private void setUpDocumentPost(Uri treeUri) {
        try {
            String name = "", extension = "", size = "", path = "";
            boolean isExist = false;
            if (isGoogleDriveDocument(treeUri)|| isGoogleDriveSharedDocument(treeUri) ) {
                // The provider's metadata gives the display name in data[0].
                String[] data = getDriveDocumentMetadata(this, treeUri);
                name = data[0];
                extension = getFileExtensionFromUri(treeUri);
                if(!(extension.equals(PDFFILE) || extension.equals(DOCFILE) || extension.equals(DOCXFILE) || extension.equals(XLSFILE) ||
                        extension.equals(XLSXFILE)|| extension.equals(TEXTFILE) || extension.equals(CSVFILE))){
                    Toast.makeText(this, "Not supported file", Toast.LENGTH_LONG).show();
                    return;
                }
                new File(getSentDocsFilePath("") + data[0]);
            } else {
                // The URI is resolved to a file path. The file must exist and must not format as
                // "0 bytes", which bytesToHigher returns for an empty file.
                File file = new File(getPathFromUri(this, treeUri));
                if(file.exists())
                { size = getFileSize(file);
                    if(size.equals("0 bytes"))
                    {
                        Toast.makeText(this, "file size zero", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                else
                {
                    Toast.makeText(this, "file not p[resent locally", Toast.LENGTH_LONG).show();
                    return;
                }

              name = file.getName();
              extension = getFileExtensionFromUri(treeUri);
                // Supported extensions are pdf, doc, docx, xls, xlsx, txt and csv. Anything else
                // shows a toast and adds nothing.
                if(extension.equals(PDFFILE) || extension.equals(DOCFILE) || extension.equals(DOCXFILE) || extension.equals(XLSFILE) ||
                        extension.equals(XLSXFILE)|| extension.equals(TEXTFILE) || extension.equals(CSVFILE)){
                }
                else{
                    Toast.makeText(this, "File not supported", Toast.LENGTH_LONG).show();
                    return;
                }
              path = file.getAbsolutePath();
                isExist = true;
            }
            // The three lists are appended in the same order so that an index names the same file
            // in each.
            if(isExist){
                JSONObject item = new JSONObject();
                item.put("path", path);
                item.put("name", name);
                item.put("size", size);
                item.put("extension", extension);

                FileModel fileModel=new FileModel();
                fileModel.setName(name);
                fileModel.setSize(size);
                fileModel.setType(extension);
                fileModels.add(fileModel);
                docsList.add(item);
                filepath.add(path);
            }

        } catch (Exception e) {
            Toast.makeText(this, "file not found", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    /**
     * For content URIs the extension comes from the resolver's MIME type, so "application/pdf"
     * gives "pdf", or null when the type is unknown. For other URIs it is read from the path text.
     */
    public String getFileExtensionFromUri(Uri uri){
        String extension ="";
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            extension = mime.getExtensionFromMimeType(getContentResolver().getType(uri));
        } else {
            //If scheme is a File
            //This will replace white spaces with %20 and also other special characters. This will avoid returning null values on file name with spaces and special characters.
            extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());

        }
        return extension;
    }
    /**
     * Picks the path helper by API level, with KitKat (19) as the split.
     */
    public static  String getPathFromUri(final Context context, final Uri uri) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return FeedExtraUtilsKotlin.INSTANCE.getRealPathFromURIAPI11to18(context, uri);
        } else {
            return FeedExtraUtilsKotlin.INSTANCE.getRealPathFromURIAPI19(context, uri);
        }
    }

    /**
     * Uses binary steps of 1024 and at most two decimal places. For example, 500 gives "500
     * bytes", 1500 gives "1.46 KB" and 5242880 gives "5 MB". The default DecimalFormat uses the
     * locale's grouping, so 1023 gives "1,023 bytes" in English locales.
     */
    public static String bytesToHigher(float size){
        int fileSize = 1024;
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        String res;
        if(size >= fileSize){
            float sizeInKb = size/fileSize;
            if(sizeInKb >= fileSize){
                float sizewMb= sizeInKb/fileSize;
                res = df.format(sizewMb) + " MB";
            }else{
                res = df.format(sizeInKb) + " KB";
            }
        }else{
            res = df.format(size) + " bytes";
        }
        return res;
    }

    /**
     * Returns null for other authorities. Otherwise it returns a two-element array with the
     * display name and the size as text, taken from the first cursor row. Size is "0" when its
     * column is null, and both stay null when there is no row.
     */
    public static String[] getDriveDocumentMetadata(Context context, Uri uri) {
        String[] strings = null;
        if (isGoogleDriveDocument(uri) || isGoogleDriveSharedDocument(uri)) {
            strings = new String[2];
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Cursor cursor = context.getContentResolver().query(uri, null, null, null, null, null);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        strings[0] = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        strings[1] = !cursor.isNull(cursor.getColumnIndex(OpenableColumns.SIZE)) ? cursor.getString(cursor.getColumnIndex(OpenableColumns.SIZE)) : "0";
                    }
                } finally {
                    // The cursor is closed in finally, so a failing column lookup does not leave
                    // it open.
                    if (cursor != null)
                        cursor.close();
                }
            }

        }

        return strings;
    }
    /**
     * Adds one JSON entry to docsList only, storing the URI's string form under "path" in place of
     * a file path.
     */
    public void AddDriveFilesInList(Uri uri, String path, String name, String size, String extension) {

        JSONObject item = new JSONObject();
        try {
            item.put("extension", extension);
            item.put("path", uri.toString());
            item.put("name", name);
            item.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        docsList.add(item);
        }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When opened from a notification, GroupActivity is started after this activity finishes,
        // carrying the same "from" marker.
        if(getIntent().hasExtra("from"))
        {
            if(getIntent().getStringExtra("from").equals("notification"))
            {
                Intent i = new Intent(getApplicationContext(), GroupActivity.class);
                i.putExtra("from", "notification");
                startActivity(i);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the snapshot listener so no events reach this activity's views after it is
        // destroyed.
        if (chatListener != null) chatListener.remove();
        super.onDestroy();
    }

    /**
     * Builds a path under podium/sent/ inside getRootDirectory for the given name.
     */
    public static String getSentDocsFilePath(Context context, String fileUrl) {
        return getRootDirectory(context) + "/podium/sent/" + fileUrl;
    }

    /**
     * Appends podium/sent/ and the name directly to the cached external storage path.
     */
    public static String getSentDocsFilePath(String fileUrl) {
        return getExternalStorageDirectory() + "podium/sent/" + fileUrl;
    }


    /**
     * Synchronized so concurrent first calls fill the cache only once, and later calls return the
     * stored value.
     */
    private static synchronized String getExternalStorageDirectory(){
        if(externalStorageDirectory == null){
            externalStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return externalStorageDirectory;
    }

    /**
     * Tries app-specific external storage first, then internal files, then shared external
     * storage, and returns null only if all three are null.
     */
    public static File getRootDirectory(Context context){
        if(context.getExternalFilesDir(null) != null){
            return context.getExternalFilesDir(null);
        }else if(context.getFilesDir()!= null){
            return context.getFilesDir();
        }else if(Environment.getExternalStorageDirectory() != null){
            return Environment.getExternalStorageDirectory();
        }else{
            return null;
        }
    }
}
