package com.solsarix.app.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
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
import com.google.firebase.storage.UploadTask;
import com.solsarix.app.Adapters.FilesAdapter;
import com.solsarix.app.Adapters.ImageAdapter;
import com.solsarix.app.Dialogs.AlbumDialogClass;
import com.solsarix.app.Dialogs.ImageSliderDialog;
import com.solsarix.app.FeedExtraUtilsKotlin;
import com.solsarix.app.Fragments.TopicFormFragment;
import com.solsarix.app.ImageAndFilePicker.AlbumGallery;
import com.solsarix.app.Models.FileModel;
import com.solsarix.app.Models.GroupModel;
import com.solsarix.app.Models.TopicModel;
import com.solsarix.app.R;
import com.solsarix.app.Utils.Util;
import com.solsarix.app.Utils.downloadFileFromDrive;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ItemClick callback albumname(String) dismisses albumDialogClass and attaches the listener to
 * the chosen path, the same entry point used for a subfolder opened by intent.
 */
public class FoldderGalleryActivity extends AppCompatActivity implements AlbumDialogClass.ItemClick {

    /**
     * Request code for the AlbumGallery picker; it differs from DOCUMENTS (2), so onActivityResult
     * can tell a media result from a document result.
     */
    private int CHOOSING_IMAGE_REQUEST =1;
    private FloatingActionsMenu fab;
    private FirebaseFirestore db =FirebaseFirestore.getInstance();
    FirebaseStorage storage =FirebaseStorage.getInstance();
    /**
     * Download URLs of media uploaded during this screen's life, appended as each URL arrives;
     * uploadImage writes the entries from imagesWritten onward, and onBackPressed posts a feed
     * topic when this list or uploadedFiles is non-empty.
     */
    List<String > uploadedImages= new ArrayList<>();
    /**
     * Download URLs of documents uploaded during this screen's life; uploadFile writes the entries
     * from filesWritten onward, and createTopicInFeeds reports its size and contents.
     */
    List<String > uploadedFiles= new ArrayList<>();
    /**
     * Counts of entries in uploadedImages and uploadedFiles already written to Firestore.
     */
    private int imagesWritten=0;
    private int filesWritten=0;
    /**
     * Full Firestore document path of the current album in album mode, for example
     * "Images&Files/<groupId>/images/<name>"; it is also the Storage folder that uploadImage
     * writes into. It stays empty until addlistener or openDialog sets it.
     */
    private String albumname="";
    /**
     * Two-column grid whose adapter is replaced on every snapshot the listener delivers.
     */
    RecyclerView filesrv;
    AlbumDialogClass albumDialogClass;
    /**
     * The "login" preferences, read for "fullname" and "userid" when the feed topic is built.
     */
    SharedPreferences prefs;
    /**
     * Local paths of queued documents. Index-aligned with docsList.
     */
    ArrayList<String > filepath= new ArrayList<>();

    /**
     * Folder-mode counterpart of albumname: the full document path of the current folder, also
     * used as the Storage folder in uploadFile and as the base for file deletes.
     */
    private String foldername="";
    /**
     * Group passed in as the "groupinfo" extra; supplies the group id for top-level paths and the
     * topic, and is forwarded to every child screen opened from here.
     */
    GroupModel groupmodel;
    /**
     * Entry i is the media type of the i-th item picked on this screen: "1" for an image, "3" for
     * video, "2" for audio or an unknown type. Written to Firestore as "mediatype".
     */
    ArrayList<String > mediatypes=new ArrayList<>();
    /**
     * Local paths of media waiting to upload; uploadImage takes the Storage file name from
     * path2.get(index), and each batch clears the list right after dispatching its uploads.
     */
    ArrayList<String > path2=new ArrayList<>();

    /**
     * Name, size and extension of each accepted document, appended beside docsList; uploadFile
     * reads it by the same index j as uploadedFiles, and the whole list is attached to the feed
     * topic. This class never clears it.
     */
    ArrayList<FileModel>fileModels=new ArrayList<>();
    /**
     * Overlay that is shown while the floating action menu is expanded and hidden when it
     * collapses.
     */
    View bckgroundDimmer;

    /**
     * JSON entries (path, name, size, extension) for documents waiting to be read and uploaded;
     * drained at the end of each onActivityResult or when the last Drive download is queued.
     */
    private List<JSONObject> docsList;

    /**
     * Bitmaps decoded for picked media, appended only when the picked file exists, so it can be
     * shorter than path2.
     */
    ArrayList<Bitmap> imageBitmap=new ArrayList<>();

    /**
     * Request code for the document picker started by openFileManager.
     */
    private static final int DOCUMENTS = 2;
    /**
     * Mode taken from the "type" extra: "4" selects folder mode, "3" relabels the menu buttons for
     * albums and routes Drive downloads to media upload, and any value other than "4" selects
     * album mode; it is also parsed as an int for the topic.
     */
    String type;

    /**
     * One dialog shared by uploads, deletes and downloads; each flow shows it and dismisses it in
     * its own callbacks.
     */
    ProgressDialog progressDialog;

    /**
     * Drive download tasks started by setUpDocumentPost; AddDriveFilesInList compares its size
     * with filedownloadcount to decide when every queued download has been handed over.
     */
    private List<downloadFileFromDrive> taskList;

    /**
     * Snapshot listener for the current folder or album; removed in onDestroy.
     */
    ListenerRegistration listenerRegistration;

    /**
     * Number of AddDriveFilesInList calls so far; when it equals taskList.size(), the queued items
     * are uploaded.
     */
    int filedownloadcount=0;

    /**
     * Toolbar title showing the last segment of the current path.
     */
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foldder_gallery);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        // docsList and taskList are created here, before any picker result can reach
        // onActivityResult or setUpDocumentPost.
        docsList = new ArrayList<>();
        filesrv=findViewById(R.id.filesrv);
        taskList = new ArrayList<>();
        prefs=getSharedPreferences("login", Context.MODE_PRIVATE);
        bckgroundDimmer=findViewById(R.id.background_dimmer);
        Toolbar mToolbar = findViewById(R.id.toolbar9);
        setSupportActionBar(mToolbar);

        // The action bar exists because setSupportActionBar ran just above; the toolbar's own
        // title view shows the name instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        PRDownloader.initialize(getApplicationContext());

        // Enabling database for resume support even after the application is killed:
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setDatabaseEnabled(true)
                .build();
        PRDownloader.initialize(getApplicationContext(), config);


        // Touches outside the dialog do not close it, so it stays up until an upload, delete or
        // download callback dismisses it.
        progressDialog=new ProgressDialog(this);
        progressDialog.setTitle("Loading,Please Wait");
        progressDialog.setCanceledOnTouchOutside(false);


        filesrv.setLayoutManager(new GridLayoutManager(this,2));
        fab=findViewById(R.id.fab);
        title=findViewById(R.id.title);
        FloatingActionButton cardbutton=findViewById(R.id.card1);
        FloatingActionButton delete=findViewById(R.id.delete);
        FloatingActionButton folder=findViewById(R.id.folder);

        // The launching intent must supply "type"; every branch in this class calls equals on it,
        // and createTopicInFeeds parses it as an int.
        type=getIntent().getStringExtra("type");

        groupmodel= (GroupModel) getIntent().getSerializableExtra("groupinfo");

        // Only type "3" relabels the buttons for albums; folder mode keeps the labels from the
        // layout.
        if (type.equals("3")){
            cardbutton.setTitle("Add images");
            folder.setTitle("Create Album");
            delete.setTitle("Delete Album");
        }



        // A "from" extra marks a child screen started by this activity with the full path in
        // "foldername"; without it the user is asked for a new top-level name by openDialog.
        if (getIntent().hasExtra("from")){
            // This local shadows the field; addlistener stores the value into the field itself.
            String foldername=getIntent().getStringExtra("foldername");
            addlistener(foldername);
        }
        else {
            openDialog();
        }

        // The dimmer tracks the floating menu state so the background darkens only while the menu
        // is open.
        fab.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                bckgroundDimmer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMenuCollapsed() {
                bckgroundDimmer.setVisibility(View.GONE);
            }
        });



        // Folder mode opens the document picker with DOCUMENTS; other modes open AlbumGallery with
        // CHOOSING_IMAGE_REQUEST. Both results arrive in onActivityResult.
        cardbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (type.equals("4")){
                    openFileManager(FoldderGalleryActivity.this,DOCUMENTS);

                }
                else {
                    showChoosingImageFile();
                }
                fab.collapse();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete();

            }
        });
        // Creates a child folder or album inside the current one: a document whose id is the typed
        // name and that carries the marker field the listener uses to sort it into the folder
        // section.
        folder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(FoldderGalleryActivity.this);
                dialog.setContentView(R.layout.addalbumdialog);
                dialog.setTitle("Title...");


                final EditText albumnametext=(EditText)dialog.findViewById(R.id.albumname);

                TextView t=dialog.findViewById(R.id.text);

                // Folder mode reuses the album dialog layout and only changes its labels.
                if (type.equals("4")){
                    t.setText("Create Folder");
                    albumnametext.setHint("Enter folder name");
                }

                TextView button = (TextView) dialog.findViewById(R.id.dialogButtonOK);

                TextView cancelbut = (TextView) dialog.findViewById(R.id.dialogButtoncancel);
                // if button is clicked, close the custom dialog
                cancelbut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty name shows a toast and leaves the dialog open.
                        if (albumnametext.getText().length()>0){
                            if (type.equals("4")) {
                                HashMap<String, Object> albumdetails = new HashMap<>();
                                albumdetails.put("folders", "true");
                                albumdetails.put("timestamp",System.currentTimeMillis());
                                // The child document goes into <foldername>/folders, the same
                                // collection addlistener listens to; set() replaces any existing
                                // document with the same name, so reusing a name resets its
                                // fields.
                                FirebaseFirestore.getInstance().collection(foldername+"/folders").document(albumnametext.getText().toString()).set(albumdetails);
                                dialog.dismiss();

                            }
                            else {
                                HashMap<String, Object> albumdetails = new HashMap<>();
                                albumdetails.put("album", "true");
                                albumdetails.put("timestamp",System.currentTimeMillis());

                                // Album children go into <albumname>/images beside the uploaded
                                // items, with the "album" marker and a timestamp so the descending
                                // timestamp query includes them.
                                FirebaseFirestore.getInstance().collection(albumname+"/images").document(albumnametext.getText().toString()).set(albumdetails);
                                dialog.dismiss();

                            }

                        }

                        else {
                            Toast.makeText(getApplicationContext(),"Enter a title first",Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                dialog.show();
                // The menu collapses as soon as the dialog opens, which also hides the dimmer.
                fab.collapse();

            }
        });
    }

    /**
     * Asks for confirmation, then deletes the current folder or album document itself; on success
     * the screen finishes, and on failure it stays open with a toast.
     */
    private void delete() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(FoldderGalleryActivity.this);
        } else {
            builder = new AlertDialog.Builder(FoldderGalleryActivity.this);
        }
        if (type.equals("4")){
            builder.setTitle("Delete this folder");
        }
        else {
            builder.setTitle("Delete this album");
        }
        builder.setMessage("Are you sure you want to delete?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (type.equals("4")){
                            // Folder mode deletes the document at foldername, the path set by
                            // addlistener or openDialog.
                            db.document(foldername).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (!task.isSuccessful()) {
                                        Toast.makeText(FoldderGalleryActivity.this,"Could not delete folder",Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    Toast.makeText(FoldderGalleryActivity.this,"Folder Deleted Sucessfully",Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            });

                        }
                        else {
                            // Album mode deletes the document at albumname.
                            db.document(albumname).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (!task.isSuccessful()) {
                                        Toast.makeText(FoldderGalleryActivity.this,"Could not delete album",Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    Toast.makeText(FoldderGalleryActivity.this,"Album Deleted Sucessfully",Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            });

                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Prompts for a new top-level folder or album name, writes its document under
     * Images&Files/<groupId>, stores its full path and attaches the listener. Cancelling leaves
     * both path fields empty and no listener attached.
     */
    void openDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.addalbumdialog);
        dialog.setTitle("Title...");



        // This EditText shadows the albumname field, which is why the field is written through
        // FoldderGalleryActivity.this further down.
        final EditText albumname=(EditText)dialog.findViewById(R.id.albumname);

        TextView t=dialog.findViewById(R.id.text);

        if (type.equals("4")){
            t.setText("Create Folder");
            albumname.setHint("Enter folder name");
        }

        TextView button = (TextView) dialog.findViewById(R.id.dialogButtonOK);

        TextView cancelbut = (TextView) dialog.findViewById(R.id.dialogButtoncancel);
        // if button is clicked, close the custom dialog
        cancelbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (albumname.getText().length()==0){
                    Toast.makeText(getApplicationContext(),"Enter a title first",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (type.equals("4")) {
                    HashMap<String, Object> folderdetails = new HashMap<>();
                    folderdetails.put("folders", "true");
                    folderdetails.put("timestamp",System.currentTimeMillis());

                    // For group id "g1" and name "Trip", this writes Images&Files/g1/files/Trip
                    // with the "folders" marker and a timestamp.
                    FirebaseFirestore.getInstance().collection("Images&Files").document(groupmodel.getGroupId()).collection("files").document(albumname.getText().toString())
                            .set(folderdetails);
                    // The stored path matches the document just written, so the listener, uploads
                    // and deletes all target it.
                    foldername="Images&Files/"+groupmodel.getGroupId()+"/files/"+albumname.getText().toString();

                    addlistener(foldername);
                    dialog.dismiss();
                }
                else {
                    HashMap<String, Object> albumdetails = new HashMap<>();
                    albumdetails.put("album", "true");
                    albumdetails.put("timestamp",System.currentTimeMillis());

                    FirebaseFirestore.getInstance().collection("Images&Files").document(groupmodel.getGroupId()).collection("images").document(albumname.getText().toString())
                            .set(albumdetails);
                    // Qualified with the outer instance because the local EditText named albumname
                    // hides the field here.
                    FoldderGalleryActivity.this.albumname="Images&Files/"+groupmodel.getGroupId()+"/images/"+albumname.getText().toString();
                    addlistener(FoldderGalleryActivity.this.albumname);
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    @Override
    public void albumname(String name) {
        albumDialogClass.dismiss();
        addlistener(name);
    }

    /**
     * Stores the given path in foldername (mode "4") or albumname (other modes), titles the
     * toolbar and listens to <path>/folders or <path>/images ordered newest first. Each snapshot
     * rebuilds the grid: documents carrying the marker field become subfolders placed first, and
     * the rest become items after them.
     */
    void addlistener(String foldername){
        if (type.equals("4")){
            // The title is the text after the last slash, so "Images&Files/g1/files/Trip" shows
            // "Trip"; with no slash, lastIndexOf gives -1 and the whole string is used.
            String foldername2=foldername.substring(foldername.lastIndexOf("/") + 1);
            // A last segment equal to "111111" is shown as "Default" instead of its raw id.
            if (foldername2.equals("111111")){
                title.setText("Default");
            }
            else {
                title.setText(foldername2);
            }
            // The field must be set before the listener is attached, because the listener's click
            // handlers and the upload and delete methods read it.
            this.foldername=foldername;

        // Ordering by timestamp leaves out documents that lack the field, so every write to this
        // collection in this class includes "timestamp".
        listenerRegistration=FirebaseFirestore.getInstance().collection(this.foldername+"/folders")
                .orderBy("timestamp", Query.Direction.DESCENDING)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException e) {
                        // A null snapshot accompanies a listener error; the current grid is kept
                        // unchanged.
                        if (value == null) {
                            return;
                        }

                        List<DocumentSnapshot> children = value.getDocuments();
                        ArrayList<String> files=new ArrayList<>();
                        ArrayList<Object> folders=new ArrayList<>();
                        ArrayList<HashMap<String,String>> filedetails=new ArrayList<>();

                        for(DocumentSnapshot documentSnapshot: children){
                            // The "folders" marker separates child folders from file documents;
                            // file documents must carry "files" and a "filedetails" map.
                            if (documentSnapshot.contains("folders")){
                                folders.add(documentSnapshot);
                            }
                            else {
                                files.add(documentSnapshot.get("files").toString());
                                HashMap<String,String> fileinfo= (HashMap<String, String>) documentSnapshot.get("filedetails");
                                // The document id is added to the details map so openOptionsDialog
                                // can delete that exact document later.
                                fileinfo.put("docid",documentSnapshot.getId());
                                filedetails.add(fileinfo);
                            }

                        }

                        // Folders come before files in one list, and the adapter is given
                        // folders.size() as the split point between the two sections.
                        ArrayList<Object> options=new ArrayList<>();
                        options.addAll(folders);
                        options.addAll(files);

                        FilesAdapter filesAdapter=new FilesAdapter(FoldderGalleryActivity.this,options,folders.size(),filedetails);
                        filesrv.setAdapter(filesAdapter);

                        filesAdapter.setOnItemClickListener(new FilesAdapter.OnItemClickListener() {
                            @Override
                            public void onFolderClickListener(Object snapshot) {
                                DocumentSnapshot doc=(DocumentSnapshot) snapshot;
                                Intent intent=new Intent(FoldderGalleryActivity.this,FoldderGalleryActivity.class);
                                intent.putExtra("foldername",FoldderGalleryActivity.this.foldername+"/folders/"+doc.getId());
                                intent.putExtra("from","here");
                                intent.putExtra("type",type);
                                intent.putExtra("groupinfo",groupmodel);

                                startActivity(intent);
                            }

                            @Override
                            public void onFileClickListener(Object s,HashMap<String,String> details) {
                                String file=(String) s;
                                openOptionsDialog(file,details);
                            }
                        });
                    }
                });
        }
        else {
            // The title logic is the same as in folder mode, using the last path segment.
            String foldername2=foldername.substring(foldername.lastIndexOf("/") + 1);
            if (foldername2.equals("111111")){
                title.setText("Default");
            }
            else {
                title.setText(foldername2);
            }
            this.albumname=foldername;
            // Album items and sub-albums share the <albumname>/images collection, told apart by
            // the "album" marker.
            listenerRegistration=FirebaseFirestore.getInstance().collection(this.albumname+"/images")
                    .orderBy("timestamp", Query.Direction.DESCENDING)
                    .addSnapshotListener(new EventListener<QuerySnapshot>() {
                        @Override
                        public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException e) {
                            if (value == null) {
                                return;
                            }

                            List<DocumentSnapshot> children = value.getDocuments();
                            ArrayList<String> images=new ArrayList<>();
                            ArrayList<Object> folders=new ArrayList<>();
                            ArrayList<String> docids=new ArrayList<>();
                            ArrayList<String > mediatype=new ArrayList<>();

                            for(DocumentSnapshot documentSnapshot: children){
                                if (documentSnapshot.contains("album")){
                                    folders.add(documentSnapshot);
                                }
                                else {
                                    // A missing "mediatype" adds null, so mediatype stays the same
                                    // length and order as images and docids.
                                    images.add(documentSnapshot.get("images").toString());
                                    if (documentSnapshot.get("mediatype")!=null){
                                        mediatype.add(documentSnapshot.get("mediatype").toString());

                                    }
                                    else mediatype.add(null);
                                    docids.add(documentSnapshot.getId());
                                }

                            }

                            ArrayList<Object> options=new ArrayList<>();
                            options.addAll(folders);
                            options.addAll(images);

                            // The adapter gets the combined list for display plus the item-only
                            // lists that click handlers pass on.
                            ImageAdapter imageAdapter=new ImageAdapter(FoldderGalleryActivity.this,options,mediatype,folders.size(),images,docids);
                            filesrv.setAdapter(imageAdapter);

                            imageAdapter.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
                                @Override
                                public void onFolderClickListener(Object obj) {
                                    DocumentSnapshot doc=(DocumentSnapshot) obj;
                                    Intent intent=new Intent(FoldderGalleryActivity.this,FoldderGalleryActivity.class);
                                    // sub-albums live in this album's images collection
                                    intent.putExtra("foldername",FoldderGalleryActivity.this.albumname+"/images/"+doc.getId());
                                    // The "from" extra makes the child screen call addlistener
                                    // directly instead of showing the create dialog.
                                    intent.putExtra("from","here");
                                    intent.putExtra("type",type);
                                    intent.putExtra("groupinfo",groupmodel);
                                    startActivity(intent);
                                }

                                @Override
                                public void onImageClickListener(Object item, int position) {
                                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                    Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                                    if (prev != null) {
                                        ft.remove(prev);
                                    }
                                    ft.addToBackStack(null);

                                    // Create and show the dialog.
                                    ImageSliderDialog sliderDialog = new ImageSliderDialog(images,position,mediatype);
                                    sliderDialog.show(ft, "dialog");

                                }

                                @Override
                                public void onImageLongClickListener(String docid) {
                                    new AlertDialog.Builder(FoldderGalleryActivity.this).setTitle("Delete this post")
                                            .setMessage("Are you sure you want to delete?")
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    progressDialog.show();
                                                    db.document(albumname+"/images/"+docid).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                            if (task.isSuccessful()) {
                                                                Toast.makeText(FoldderGalleryActivity.this,"Deleted Succesfully",Toast.LENGTH_SHORT).show();
                                                            } else {
                                                                Toast.makeText(FoldderGalleryActivity.this,"Could not delete post",Toast.LENGTH_SHORT).show();
                                                            }
                                                            progressDialog.dismiss();
                                                        }
                                                    });

                                                }
                                            })
                                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    progressDialog.dismiss();
                                                    dialog.cancel();
                                                }
                                            })
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .show();
                                }
                            });
                        }
                    });
        }

    }

    /**
     * Options for one file: gallery_choose_button deletes the file's document and
     * camera_choose_button downloads the file from URL s into the downloads directory and opens
     * it. details must contain "docid" (added by the listener) and "name".
     */
    private void openOptionsDialog(final String s, final HashMap<String,String> details) {
        final Dialog dialog = new Dialog(this);
        // The title bar is removed before content is set, since window features have to be
        // requested first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = li.inflate(R.layout.file_options_layout, null, false);
        Button cameraButton =  dialogView.findViewById(R.id.camera_choose_button);
        Button galleryButton =  dialogView.findViewById(R.id.gallery_choose_button);
        ImageView closeButton=dialogView.findViewById(R.id.close_button);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();
                // Deletes the file document by the id stored in details; only that document is
                // deleted here, and the listener refreshes the grid.
                db.document(FoldderGalleryActivity.this.foldername+"/folders/"+details.get("docid")).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Toast.makeText(FoldderGalleryActivity.this,"Deleted Succesfully",Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(FoldderGalleryActivity.this,"Could not delete file",Toast.LENGTH_SHORT).show();
                        }
                        // Both dialogs close once the delete finishes, whether it succeeded or
                        // failed.
                        progressDialog.dismiss();
                        dialog.dismiss();
                    }
                });
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();

                // With an empty name getFilepathForDoc yields the downloads directory itself, for
                // example <root>/podium_downloads/.
                File folder= new File(getFilepathForDoc(FoldderGalleryActivity.this,""));
                if (!folder.exists()){
                    //create it
                    folder.mkdirs();
                }
                dialog.dismiss();
                // Only the last path component of the stored name is used, so the saved file
                // always lands directly inside the downloads folder.
                final String fileName = downloadFileName(details.get("name"));
                // A missing or unusable name aborts before any download starts and closes the
                // progress dialog.
                if (fileName == null) {
                    progressDialog.dismiss();
                    Toast.makeText(FoldderGalleryActivity.this, "file not found", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The saved file name must equal the name later given to openFile, which rebuilds
                // the same path from it.
                PRDownloader.download(s, folder.getAbsolutePath(), fileName)
                        .build()
                        .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                            @Override
                            public void onStartOrResume() {
                                // Shown again on start or resume because the download can resume
                                // after a pause.
                                progressDialog.show();
                            }
                        })
                        .setOnPauseListener(new OnPauseListener() {
                            @Override
                            public void onPause() {

                            }
                        })
                        .setOnCancelListener(new OnCancelListener() {
                            @Override
                            public void onCancel() {

                            }
                        })
                        .setOnProgressListener(new OnProgressListener() {
                            @Override
                            public void onProgress(Progress progress) {

                            }
                        })
                        .start(new OnDownloadListener() {
                            @Override
                            public void onDownloadComplete() {
                                progressDialog.dismiss();
                                // Opens the file that was just saved, using the same fileName
                                // passed to the download.
                                openFile(FoldderGalleryActivity.this, fileName);
                            }

                            @Override
                            public void onError(com.downloader.Error error) {
                                progressDialog.dismiss();
                                // A failed download only closes the progress dialog and logs; the
                                // user sees no message.
                                Log.i("", "onError: Some error");
                            }
                        });
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Size, background and gravity are set on the window after the content view, then the
        // dialog is shown.
        dialog.setContentView(dialogView);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.color.little_transparent);
        window.setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * Returns the last path component of name, or null when name is null or that component is
     * empty, "." or "..". For example "docs/a/report.pdf" gives "report.pdf", while "" and "../"
     * give null.
     */
    private static String downloadFileName(String name) {
        if (name == null) {
            return null;
        }
        String base = new File(name).getName();
        if (base.isEmpty() || base.equals(".") || base.equals("..")) {
            return null;
        }
        return base;
    }

    /**
     * Path of a downloaded file: <root>/podium_downloads/<filename>, where root comes from
     * getRootDirectory.
     */
    public static String getFilepathForDoc(Context context, String filename) {

        return getRootDirectory(context).getAbsolutePath() + "/podium_downloads/" + filename;
    }
    /**
     * Opens a downloaded file with an external viewer; the MIME type comes from the text after the
     * last dot, so "report.pdf" looks up "pdf". A name without a dot is looked up whole, and
     * unknown extensions yield a null type.
     */
    public static void openFile(Activity activity, String name) {
        File selectedFile = new File(getFilepathForDoc(activity.getApplicationContext(), name));
        String extension = name.substring(name.lastIndexOf(".")+1);
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        Intent newIntent = new Intent(Intent.ACTION_VIEW);
        String mimeType = myMime.getMimeTypeFromExtension(extension);

        newIntent.setDataAndType(Uri.fromFile(selectedFile),mimeType);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 24 the file is exposed through the FileProvider authority
        // "com.solsarix.app.provider" with a read grant; this intent carries only the content URI,
        // not the looked-up MIME type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkURI = FileProvider.getUriForFile(
                    activity,
                    "com.solsarix.app.provider", selectedFile);
            Intent shareIntent = new Intent(Intent.ACTION_VIEW, apkURI);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                activity.startActivity(shareIntent);
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(activity, "No compatible app present", Toast.LENGTH_LONG).show();
            }
        } else {
            try {
                activity.startActivity(newIntent);
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(activity, "No compatible app present", Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Launches AlbumGallery; its result returns to onActivityResult under CHOOSING_IMAGE_REQUEST.
     */
    public void showChoosingImageFile(){
        Intent intent=new Intent(this,AlbumGallery.class);
        startActivityForResult(new Intent(intent),CHOOSING_IMAGE_REQUEST);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.foldermenu, menu);
        return true;
    }

    /**
     * The delete item runs the same confirmation as the floating button; the edit item only hides
     * itself and then falls through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.delete) {
            delete();
            return true;
        }
        else if (id == R.id.edit){
            item.setVisible(false);
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Handles both pickers, then always drains docsList. Media results come in three shapes chosen
     * by the "from" extra: "drive" (URI strings), "camera" (one Bitmap) or none (local paths).
     * Each media item gets a path in path2 and a code in mediatypes, and the batch is then read
     * and uploaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode== CHOOSING_IMAGE_REQUEST && resultCode==RESULT_OK){
            progressDialog.show();
            // With RESULT_OK the returned intent is required to be non-null, as data is read
            // without a check.
            if (data.hasExtra("from")){
                if (data.getStringExtra("from").equals("drive")){
                    // Drive URIs go through setUpDocumentPost, which starts a download per URI;
                    // those items reach the upload queue later through AddDriveFilesInList. Empty
                    // strings are skipped.
                    List<String > selectedIamges= (List<String>) data.getSerializableExtra("selectedImages");
                    for (String string:selectedIamges){
                        Uri uri=Uri.parse(string);
                        if (!string.isEmpty()) {

                            setUpDocumentPost(uri);
                        }



                    }
                }
                else if (data.getStringExtra("from").equals("camera")){
                    // getImageUri also inserts this bitmap into the device's media store; the
                    // upload itself uses the cache file written next.
                    Bitmap bitmap=data.getParcelableExtra("selectedImages");

                    Uri uri=getImageUri(bitmap);
                    // The camera bitmap is saved as a full-quality JPEG in the cache directory,
                    // and its file name carries the current milliseconds so successive shots do
                    // not overwrite each other.
                    File file=new File(getCacheDir(),"camera_"+System.currentTimeMillis()+".jpg");
                    try {
                        FileOutputStream out=new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG,100,out);
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    path2.add(file.getAbsolutePath());
                    // MIME type to code: null gives "2", a type containing "video" gives "3", one
                    // containing "audio" gives "2", and anything else gives "1"; for example
                    // "image/jpeg" gives "1". This local type shadows the mode field.
                    String type= TopicFormFragment.getMimeType(Uri.fromFile(file));
                    if (type==null){
                        mediatypes.add("2");
                    }
                    else if (type.contains("video")){
                        mediatypes.add("3");
                    }
                    else if (type.contains("audio")){
                        mediatypes.add("2");
                    }
                    else  mediatypes.add("1");
                    imageBitmap.add(bitmap);

                }
            }
            else {
                // Without a "from" extra the result holds local file paths; the single-path branch
                // reads paths.get(0), so the picker must return at least one path.
                List<String> paths= (List<String>) data.getSerializableExtra("selectedImages");
                if (paths.size()>1){
                    for (String s:paths){
                        File file=new File(s);
                        path2.add(s);
                        String type= TopicFormFragment.getMimeType(Uri.fromFile(file));
                        if (type==null){
                            mediatypes.add("2");
                        }
                        else if (type.contains("video")){
                            mediatypes.add("3");
                        }
                        else if (type.contains("audio")){
                            mediatypes.add("2");
                        }
                        else  mediatypes.add("1");
                        // A bitmap is decoded only for an existing file, but the path and media
                        // code are queued either way.
                        if (file.exists()) {
                            Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                            imageBitmap.add(bmp);
                        }
                    }

                }
                else {
                    path2.addAll(paths);
                    File file=new File(paths.get(0));
                    String type= TopicFormFragment.getMimeType(Uri.fromFile(file));
                    if (type==null){
                        mediatypes.add("2");
                    }
                    else if (type.contains("video")){
                        mediatypes.add("3");
                    }
                    else if (type.contains("audio")){
                        mediatypes.add("2");
                    }
                    else  mediatypes.add("1");
                    if (file.exists()) {
                        Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                        imageBitmap.add(bmp);
                    }
                }

            }
            // Each queued file is read whole into a byte array and uploaded; only the final index
            // passes last=1. With three paths, indexes 0 and 1 pass 0 and index 2 passes 1, so
            // document writes start from that upload's callback.
            for (int i=0;i<path2.size();i++)
            {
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
                if (i==path2.size()-1){
                    uploadImage(bytes,1,i);
                }
                else {
                    uploadImage(bytes,0,i);
                }

            }
            // Clearing here is possible because uploadImage reads path2.get(index) synchronously,
            // before any asynchronous work; moving that read into a callback would break once the
            // list is cleared.
            path2.clear();


        }
        // Document picks arrive under DOCUMENTS and are queued into docsList, filepath and
        // fileModels by setUpDocumentPost.
        if (requestCode == DOCUMENTS && resultCode == Activity.RESULT_OK) {
            progressDialog.show();
            // A multiple pick arrives in the ClipData, which holds every file. A single pick arrives in getData.
            if (data.getClipData() != null) {
                ClipData mClipData = data.getClipData();
                for (int i = 0; i < mClipData.getItemCount(); i++) {
                    ClipData.Item item = mClipData.getItemAt(i);
                    Uri uri = item.getUri();
                    setUpDocumentPost(uri);
                }
            } else {
                setUpDocumentPost(data.getData());
            }
        }
        // Runs after every result, including media results, and uploads whatever docsList holds;
        // Drive documents are not in it yet, as they are added by AddDriveFilesInList once
        // downloaded.
        try {
            for (int i=0;i<docsList.size();i++)
            {
                File file = new File(docsList.get(i).getString("path"));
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
                // Only the last document passes last=1, so uploadFile writes the batch's documents
                // from that upload's callback.
                if (i==docsList.size()-1){
                    uploadFile(bytes,1,i);
                }
                else {
                    uploadFile(bytes,0,i);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both lists are cleared right after dispatch; uploadFile reads filepath.get(index) before
        // its asynchronous steps, so the clear does not affect the uploads already started.
        docsList.clear();
        filepath.clear();


    }
    /**
     * Stretches the bitmap to exactly 600 by 800 pixels, whatever its aspect ratio, encodes it as
     * JPEG at quality 100 and uploads the bytes at the given index and last flag.
     */
    public void compressImage(Bitmap imageBitmap,int last,int index,final String path)throws IOException{

        Bitmap out=Bitmap.createScaledBitmap(imageBitmap,600,800,true);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        out.compress(Bitmap.CompressFormat.JPEG,100,stream);
        uploadImage(stream.toByteArray(),last,index);
    }
    /**
     * Uploads one item's bytes to storage under albumname. Each download URL is appended to
     * uploadedImages. Once the upload flagged last=1 gets its URL, every URL not yet written is
     * written as its own document. Each document has "images", "timestamp" and "mediatype", the
     * fields the album listener reads.
     */
    public void uploadImage(byte[] bytes,int last,int index){

        // The Storage name is the text after the last slash, so "/sdcard/DCIM/a.jpg" is stored as
        // <albumname>/a.jpg; picking two files with the same name into one album puts both at one
        // Storage path.
        int a= path2.get(index).lastIndexOf("/");
        String fname=path2.get(index).substring(a+1,path2.get(index).length());
        // A failed upload adds no URL. Writes happen only in the callback of the upload flagged
        // last=1, so if that one fails, earlier URLs of the batch wait until a later batch's last
        // upload succeeds.
        storage.getReference().child(albumname).child(fname).putBytes(bytes).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                progressDialog.dismiss();
                Toast.makeText(FoldderGalleryActivity.this,"Upload failed",Toast.LENGTH_SHORT).show();
            }
        })
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                      // The download URL is fetched only after the upload succeeds, and that URL
                      // is what the documents store.
                      storage.getReference().child(albumname).child(fname).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                          @Override
                          public void onSuccess(Uri uri) {
                              uploadedImages.add(uri.toString());
                              HashMap<String,Object> postValues=new HashMap<>();
                              postValues.put("images",uploadedImages);
                              postValues.put("timestamp",System.currentTimeMillis());

                              if (last==1){
                                  // Writes the window from imagesWritten to the current size and
                                  // then advances the counter: with imagesWritten 2 and five URLs,
                                  // j runs 2, 3 and 4 and the counter becomes 5, so no URL is
                                  // written twice.
                                  int start=imagesWritten;
                                  imagesWritten=uploadedImages.size();
                                  for (int j=start;j<uploadedImages.size();j++){
                                      HashMap<String,Object> postValues2=new HashMap<>();
                                      postValues2.put("images",uploadedImages.get(j));
                                      postValues2.put("timestamp",System.currentTimeMillis());
                                      // The same index j picks the URL from uploadedImages and its
                                      // code from mediatypes.
                                      postValues2.put("mediatype",mediatypes.get(j));
                                      // A final copy of j is needed because the listener is an
                                      // anonymous class that cannot capture the changing loop
                                      // variable.
                                      int finalJ = j;
                                      db.collection(albumname+"/images").add(postValues2)
                                              .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                                                  @Override
                                                  public void onComplete(@NonNull Task<DocumentReference> task) {
                                                      // The progress dialog is closed only when the write
                                                      // for the last collected index completes.
                                                      if (finalJ ==uploadedImages.size()-1){
                                                          progressDialog.dismiss();
                                                          FoldderGalleryActivity.this.imageBitmap.size();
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

    public void uploadFile(byte[] bytes,int last,int index){
        progressDialog.show();
        // The file name comes from filepath.get(index), read synchronously, before docsList and
        // filepath are cleared by the caller.
        int a= filepath.get(index).lastIndexOf("/");
        String fname=filepath.get(index).substring(a+1,filepath.get(index).length());
        storage.getReference().child(foldername).child(fname).putBytes(bytes).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                progressDialog.dismiss();
            }
        })
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // Here the progress dialog closes when the upload finishes, before the URL
                        // lookup and document writes.
                        progressDialog.dismiss();
                        storage.getReference().child(foldername).child(fname).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                uploadedFiles.add(uri.toString());
                                HashMap<String,Object> postValues=new HashMap<>();
                                postValues.put("files",uploadedFiles);
                                postValues.put("filedetails",fileModels);
                                postValues.put("timestamp",System.currentTimeMillis());

                                if (last==1){
                                    // Same window as in uploadImage: only URLs from filesWritten
                                    // onward are written, then the counter moves to the list size.
                                    int start=filesWritten;
                                    filesWritten=uploadedFiles.size();
                                    for (int j=start;j<uploadedFiles.size();j++){
                                        HashMap<String,Object> postValues2=new HashMap<>();
                                        postValues2.put("files",uploadedFiles.get(j));
                                        // fileModels.get(j) becomes the "filedetails" map that the
                                        // folder listener reads back and adds "docid" to.
                                        postValues2.put("filedetails",fileModels.get(j));
                                        postValues2.put("timestamp",System.currentTimeMillis());
                                        int finalJ = j;
                                        db.collection(foldername+"/folders").add(postValues2)
                                                .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<DocumentReference> task) {
                                                        if (finalJ ==uploadedFiles.size()-1){
                                                            progressDialog.dismiss();
                                                            // uploadedImages is cleared here, while
                                                            // uploadedFiles keeps its URLs for the feed topic
                                                            // built in createTopicInFeeds.
                                                            uploadedImages.clear();
                                                            FoldderGalleryActivity.this.imageBitmap.size();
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
     * Starts a document picker for the given request code, limited to the listed MIME types. The
     * result returns to onActivityResult, which handles a multi-pick through ClipData and a single
     * pick through getData.
     */
    public void openFileManager(Activity context, int requestCode) {
        String[] mimeTypes =
                {"text/plain", "application/msword", "application/pdf", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/xml", "application/vnd.ms-excel",
                        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "text/csv", "application/csv", "text/comma-separated-values", "audio/*", "video/*", "images/*"};

        // When the manufacturer string matches, that vendor's own file picker action is used
        // instead of ACTION_GET_CONTENT.
        if (Build.MANUFACTURER.equalsIgnoreCase("SAMSUNG")) {
            Intent sintent = new Intent("com.sec.android.app.myfiles.PICK_DATA");
            sintent.putExtra("CONTENT_TYPE", "*/*");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                sintent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            }
            sintent.addCategory(Intent.CATEGORY_DEFAULT);
            context.startActivityForResult(sintent, requestCode);
        } else {
            Intent intent;
            // From API 19 the generic picker takes the MIME list and allows multiple selection; on
            // older versions it is a plain single-file GET_CONTENT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            } else {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
            }
            intent.setType("*/*");
            context.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() runs first; the feed and timestamp writes that follow are started
        // from a finishing activity and complete asynchronously.
        super.onBackPressed();
        // A topic is posted only when this visit uploaded something, judged by the URL lists still
        // holding entries.
        if (!uploadedImages.isEmpty()||!uploadedFiles.isEmpty()){
            createTopicInFeeds();
            updateTimestamp();
        }

    }

    @Override
    protected void onDestroy() {
        // Stops the snapshot listener so no further snapshot rebuilds the grid of a destroyed
        // activity.
        if (listenerRegistration!=null){
            listenerRegistration.remove();
        }
        super.onDestroy();
    }

    /**
     * Updates only "timestamp" on the current folder or album document; the parent listing orders
     * by that field descending, so this moves the folder or album to the top there.
     */
    void updateTimestamp(){
        if (type.equals("4")){
            FirebaseFirestore.getInstance().document(foldername).update("timestamp",System.currentTimeMillis());
        }
        else {
            FirebaseFirestore.getInstance().document(albumname).update("timestamp",System.currentTimeMillis());
        }
    }
    /**
     * Builds and stores a feed topic for this visit, titled "<fullname> added N file(s) in <name>"
     * or "<fullname> added N images in <name>", where N is the size of the matching URL list and
     * name is the last path segment.
     */
    void createTopicInFeeds(){

        TopicModel topicModel=new TopicModel();
        topicModel.setPrivacy(1);
        if (type.equals("4")){
            String foldername2=foldername.substring(foldername.lastIndexOf("/") + 1);
            topicModel.setTitle(prefs.getString("fullname","")+" added "+uploadedFiles.size()+" file(s)"+" in "+foldername2);

        }
        else {
            String albumname2=albumname.substring(albumname.lastIndexOf("/") + 1);
            topicModel.setTitle(prefs.getString("fullname","")+" added "+uploadedImages.size()+" images"+" in "+albumname2);

        }

        Date currentTime = Calendar.getInstance().getTime();

        final Calendar c = Calendar.getInstance();

        // AM or PM
        int am_pm = c.get(Calendar.AM_PM);

        // Current Hour
        int hour = c.get(Calendar.HOUR);

        // Calendar.HOUR runs 0 to 11, so 0 is shown as 12: 00:07 becomes "12:07 am" and 13:05
        // becomes "1:05 pm", with minutes padded to two digits.
        if (hour == 0) {
            hour = 12;
        }

        // Current Minute
        int minute = c.get(Calendar.MINUTE);

        String time;

        if(am_pm == Calendar.AM)
            time = hour + ":" + String.format("%02d",minute) + " " + "am";
        else
            time = hour + ":" + String.format("%02d",minute) + " " + "pm";

        topicModel.setTime(time);
        // The mode string must parse as an integer, for example "4", or this throws
        // NumberFormatException.
        topicModel.setType(Integer.parseInt(type));
        System.out.println("Current time => " + currentTime);
        // The date is formatted as day, short month name and four-digit year separated by hyphens,
        // in the default locale.
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy");
        String formattedDate = format.format(currentTime);
        topicModel.setDate(formattedDate);
        topicModel.setGroupId(groupmodel.getGroupId());
        topicModel.setFiledetails(fileModels);
        topicModel.setTimeInMills(System.currentTimeMillis());
        topicModel.setUploadedFiles((ArrayList<String>) uploadedFiles);
        topicModel.setUserId(prefs.getString("userid",""));
        topicModel.setUserName(prefs.getString("fullname",""));
        topicModel.setUploadedImages((ArrayList<String>) uploadedImages);

        // Without a signed-in user or a profile photo, the literal string "null" is stored as the
        // picture.
        if (FirebaseAuth.getInstance().getCurrentUser()!=null &&FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl()!=null){
            topicModel.setUserPic(FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl().toString());
        }
        else topicModel.setUserPic("null");
        // After the topic document is added, the user's "user_post_count" is read and written back
        // increased by one, starting at 1 when absent; a stored 4 becomes 5.
        db.collection("topic_database").add(topicModel).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
            @Override
            public void onSuccess(DocumentReference documentReference) {
                Log.i("", "onSuccess: fininsss");
                db.collection("users").document(FirebaseAuth.getInstance().getUid()).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        long count=1;
                        if (documentSnapshot.get("user_post_count")!=null){
                            // Firestore returns whole numbers as Long, which is what this cast
                            // expects.
                            count=(long) documentSnapshot.get("user_post_count")+1;
                        }
                        db.collection("users").document(FirebaseAuth.getInstance().getUid()).update("user_post_count",count).addOnSuccessListener(new OnSuccessListener<Void>() {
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
     * True when the URI's authority is the Drive document provider's authority in DOCS_STORAGE.
     */
    public static boolean isGoogleDriveDocument(Uri uri) {
        return DOCS_STORAGE.equals(uri.getAuthority());
    }

    /**
     * True when the URI's authority is the legacy Drive provider's authority in STORAGE_LEGACY.
     */
    public static boolean isGoogleDriveSharedDocument(Uri uri) {
        return STORAGE_LEGACY.equals(uri.getAuthority());
    }


    /**
     * Queues one picked document. Drive URIs start a download task into the sent-docs directory,
     * tracked in taskList; any other URI is resolved to a local file, checked for size and
     * extension, and added to fileModels, docsList and filepath together. Any exception closes the
     * progress dialog and shows "file not found".
     */
    private void setUpDocumentPost(Uri uri) {

        try {
            JSONObject queryResults = null;
            if (isGoogleDriveDocument(uri) || isGoogleDriveSharedDocument(uri)) {
                // Only metadata[0], the display name, is used; the array is non-null here because
                // the Drive check has already passed.
                String[] metadata = getDriveDocumentMetadata(FoldderGalleryActivity.this, uri);
                String name = metadata[0];
                getFileExtensionFromUri(uri);
                downloadFileFromDrive task = new downloadFileFromDrive(this, progressDialog);
                task.execute(getSentDocsFilePath(FoldderGalleryActivity.this, ""), name, name, uri.toString());

                taskList.add(task);
                new File(getSentDocsFilePath("") + name);
            } else {
                File file = new File(getPathFromUri(FoldderGalleryActivity.this, uri));
                String size = Util.getFileSize(file);
                String name;
                String extension;
                // The check compares with the exact text "0 bytes", so it depends on how
                // Util.getFileSize formats sizes; an existing empty file and a missing file get
                // different messages.
                if (size.equals("0 bytes")) {
                    if (file.exists()) {
                        Toast.makeText(FoldderGalleryActivity.this, "file size zero", Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                        return;
                    } else {
                        Toast.makeText(FoldderGalleryActivity.this, "file not p[resent locally", Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                        return;
                    }

                } else {
                    name = file.getName();
                    extension = getFileExtensionFromUri(uri);
                }
                // Accepted extensions are pdf, doc, docx, xls, xlsx, txt, csv and mp3. A null
                // extension, such as for an unknown content type, throws here and ends in the
                // outer catch with "file not found".
                if (extension.equals("pdf") || extension.equals("doc") || extension.equals("docx") || extension.equals("xls") || extension
                        .equals("xlsx") || extension.equals("txt") || extension.equals("csv") || extension.equals("mp3")) {
                    // The three lists are appended together so that index i in docsList and
                    // filepath refers to the same file when uploadFile runs.
                    queryResults = new JSONObject();
                    queryResults.put("path", file.getAbsolutePath());
                    queryResults.put("name", name);
                    queryResults.put("size", size);
                    queryResults.put("extension", extension);

                    FileModel fileModel=new FileModel();
                    fileModel.setName(name);
                    fileModel.setSize(size);
                    fileModel.setType(extension);

                    fileModels.add(fileModel);

                    docsList.add(queryResults);

                    filepath.add(file.getAbsolutePath());
                } else {
                    Toast.makeText(FoldderGalleryActivity.this, "File not supported", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }


            }


        } catch (Exception e) {
            progressDialog.dismiss();
            Toast.makeText(FoldderGalleryActivity.this, "file not found", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * For a content URI the resolver's MIME type is mapped back to an extension ("application/pdf"
     * gives "pdf"); other URIs take the extension from the path, so "/x/report.pdf" gives "pdf".
     */
    public String getFileExtensionFromUri(Uri uri) {
        String extension = "";
        if (uri.getScheme().equals("content")) {
            ContentResolver contentResolver = getContentResolver();
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            extension = mime.getExtensionFromMimeType(contentResolver.getType(uri));
        } else {
            extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
        }
        return extension;
    }


    /**
     * Resolves a URI to a file-system path with the helper for API 11–18 or the one for API 19 and
     * later, depending on the running version.
     */
    public static String getPathFromUri(Context context, Uri selectedImageUri) {

        String selectedImagePath = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            selectedImagePath = FeedExtraUtilsKotlin.INSTANCE.getRealPathFromURIAPI11to18(context, selectedImageUri);
        } else {
            selectedImagePath = FeedExtraUtilsKotlin.INSTANCE.getRealPathFromURIAPI19(context, selectedImageUri);
        }

        return selectedImagePath;
    }

    /**
     * Returns null for a URI that is not from a Drive provider; otherwise returns two entries, the
     * display name and the size as a string, with "0" when the size column is null. Both stay null
     * when the cursor is empty or the API is below 16.
     */
    public static String[] getDriveDocumentMetadata(Context context, Uri uri) {
        String[] metadata = null;
        if (isGoogleDriveDocument(uri) || isGoogleDriveSharedDocument(uri)) {
            metadata = new String[2];
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(uri, null, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        metadata[0] = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        // If the size is unknown, the value stored is null, so check
                        // for null before reading it.
                        String size = null;
                        if (!cursor.isNull(cursor.getColumnIndex(OpenableColumns.SIZE))) {
                            // Technically the column stores an int, but cursor.getString()
                            // will do the conversion automatically.
                            size = cursor.getString(cursor.getColumnIndex(OpenableColumns.SIZE));
                        } else {
                            size = "0";
                        }
                        metadata[1] = size;
                    }
                } finally {
                    // The cursor is closed in finally so it is released even when a column read
                    // throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return metadata;
    }

    /**
     * Adds one finished Drive item to the queue and counts the call. In type "3" it is queued as
     * media with a path in path2 and a media code; in other modes it joins the document lists.
     * When the call count equals taskList.size(), the whole queue is read and uploaded as one
     * batch with last=1 on the final index.
     */
    public void AddDriveFilesInList(Uri selectedImageUri, String filepath, String filename, String size, String mimeType) {
        File file = new File(getPathFromUri(this, selectedImageUri));
        // The counter grows on every call, before the mode branch, so both branches compare
        // against the same total.
        filedownloadcount+=1;

        JSONObject obj = new JSONObject();
        try {
            obj.put("extension", mimeType);
            obj.put("path", file.getAbsolutePath());
            obj.put("name", filename);
            obj.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FileModel fileModel=new FileModel();
        fileModel.setName(filename);
        fileModel.setSize(size);
        fileModel.setType(mimeType);


        if (type.equals("3")){
            path2.add(file.getAbsolutePath());
            Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
            imageBitmap.add(bmp);

            // The code is chosen from the passed mimeType for the null and audio checks and from
            // the MIME derived from the file for the video check, using the same codes as
            // onActivityResult.
            String type=TopicFormFragment.getMimeType(Uri.fromFile(file));
            if (mimeType==null){
                mediatypes.add("2");
            }
            else if (type.contains("video")){
                mediatypes.add("3");
            }
            else if (mimeType.contains("audio")){
                mediatypes.add("2");
            }
            else  mediatypes.add("1");
            // upload only after every pending drive download has finished
            if(filedownloadcount==taskList.size()) {
                for (int i=0;i<path2.size();i++)
                {
                    File file2 = new File(path2.get(i));
                    int size1 = (int) file2.length();
                    byte[] bytes = new byte[size1];

                    try {
                        BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file2));
                        buf.read(bytes, 0, bytes.length);
                        buf.close();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (i==path2.size()-1){
                        uploadImage(bytes,1,i);
                    }
                    else {
                        uploadImage(bytes,0,i);
                    }

                }
                // Cleared after dispatch, as uploadImage reads its path synchronously.
                path2.clear();
            }
        }
        else {
            // Appended in step with docsList and filepath so the same index finds the file's path
            // and details in uploadFile.
            fileModels.add(fileModel);
            docsList.add(obj);
            this.filepath.add(file.getAbsolutePath());
            if(filedownloadcount==taskList.size()) {
                for (int i=0;i<docsList.size();i++)
                {
                    File file2 = null;
                    try {
                        file2 = new File(docsList.get(i).getString("path"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    int size1 = (int) file2.length();
                    byte[] bytes = new byte[size1];

                    try {
                        BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file2));
                        buf.read(bytes, 0, bytes.length);
                        buf.close();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (i==docsList.size()-1){
                        uploadFile(bytes,1,i);
                    }
                    else {
                        uploadFile(bytes,0,i);
                    }

                }
                // Both queues are emptied once every item has been handed to uploadFile.
                docsList.clear();
                this.filepath.clear();
            }
        }
    }
    /**
     * Sent-docs path under the app root: <root>/podium/sent/<filename>, used as the download
     * target for Drive tasks.
     */
    public static String getSentDocsFilePath(Context context, String filename) {

        return getRootDirectory(context) + "/podium/sent/" + filename;
    }
    /**
     * Variant built from the cached shared external storage path instead of the app root
     * directory.
     */
    public static String getSentDocsFilePath(String filename) {
        return getExternalStorageDirectory() + "podium/sent/" + filename;
}
    /**
     * Cached shared external storage path, filled on first use.
     */
    private static String externalStorageDirectory;

    /**
     * Synchronized so the lazy fill runs once even when threads call it at the same time.
     */
    private static synchronized String getExternalStorageDirectory() {
        if (externalStorageDirectory == null) {
            externalStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return externalStorageDirectory;
    }
    /**
     * Prefers the app's external files directory, then its internal files directory, then shared
     * external storage; getExternalFilesDir returns null when external storage is unavailable,
     * which moves the choice to the next option.
     */
    public static File getRootDirectory(Context context) {
        if (context.getExternalFilesDir(null) != null)
            return context.getExternalFilesDir(null);
        else if (context.getFilesDir() != null)
            return context.getFilesDir();
        else if (Environment.getExternalStorageDirectory() != null)
            return Environment.getExternalStorageDirectory();
        return null;
    }
    /**
     * Inserts the bitmap into the media store with the title "Title" and returns the URI of the
     * new entry.
     */
    private Uri getImageUri(Bitmap selectedImage){
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), selectedImage, "Title", null);
        return Uri.parse(path);
    }
    /**
     * Provider authorities compared with a picked URI's authority to recognize Drive documents.
     */
    public static final String DOCS_STORAGE = "com.google.android.apps.docs.storage";
    public static final String STORAGE_LEGACY = "com.google.android.apps.docs.storage.legacy";

    /**
     * Names for the Drive source and the accepted document extensions; the checks in this class
     * use string literals with the same values.
     */
    public static final String DRIVE = "drive";
    public static final String DOCXFILE = "docx";
    public static final String PDFFILE = "pdf";
    public static final String DOCFILE = "doc";
    public static final String TEXTFILE = "txt";
    public static final String XLSFILE = "xls";
    public static final String XLSXFILE = "xlsx";
    public static final String CSVFILE = "csv";

}
