/*
 * A fullscreen media picker. It hosts Trending, New and Gallery tabs, and also offers camera
 * capture, a document picker and a collage launcher. A picked image is decoded into a Bitmap
 * stored in image_temp, and the screen then finishes with RESULT_OK. A picked mp4, 3gp or avi file
 * opens NotesActivity with its path instead. URIs from the Drive storage authorities are handed to
 * downloadFileFromDrive tasks, and AddDriveFilesInList and DriveFileAddingError are the public
 * entry points for that path. The tabs are built only once the storage permission check in
 * askPermissions or onRequestPermissionsResult passes.
 */
package com.solsarix.app.MemeModule;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solsarix.app.Activities.NotesActivity;
import com.solsarix.app.Collage.PuzzleMainActivity;
import com.solsarix.app.FeedExtraUtilsKotlin;
import com.solsarix.app.Fragments.TopicFormFragment;
import com.solsarix.app.MemeModule.Fragments.Gallery;
import com.solsarix.app.MemeModule.Fragments.NewFragment;
import com.solsarix.app.MemeModule.Fragments.Trending;
import com.solsarix.app.MemeModule.Utils.image_temp;
import com.solsarix.app.R;
import com.solsarix.app.Utils.Util;
import com.solsarix.app.Utils.downloadFileFromDrive;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraActivity extends AppCompatActivity {
    ImageView camera, options ,collage;
    /**
     * Request code for the document picker, matched in onActivityResult.
     */
    private final int select_photo = 2;
    /**
     * Taken from the "addextra" intent extra in onCreate, defaulting to false, and exposed through
     * getAddextra.
     */
    public Boolean addextra = false;
    ViewPager viewPager;
    TabLayout tablayout;
    File file;
    /**
     * Provider authorities compared against uri.getAuthority() to send Drive picks to a download
     * instead of a local path lookup.
     */
    public static final String DOCS_STORAGE = "com.google.android.apps.docs.storage";
    public static final String STORAGE_LEGACY = "com.google.android.apps.docs.storage.legacy";
    /**
     * Holds each Drive download task started by setUpDocumentPost.
     */
    private List<downloadFileFromDrive> taskList = new ArrayList<>();
    String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    ProgressDialog progressDialog;
    /**
     * Incremented once per AddDriveFilesInList call.
     */
    int filesdownloadedfromdrive = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title window feature has to be requested before setContentView, or the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera2);
        camera = findViewById(R.id.camera);
        options = findViewById(R.id.options);
        collage = findViewById(R.id.collage);
        collage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PuzzleMainActivity.class);
                startActivity(intent);
            }
        });
        // The same dialog is passed to every Drive download task; setUpDocumentPost retitles it
        // before use.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading,Please Wait");
        progressDialog.setCanceledOnTouchOutside(false);

        addextra = getIntent().getBooleanExtra("addextra",
                false);
        // Must run before askPermissions, because setUpViewPager, which may run immediately, uses
        // the views found here.
        init_Views();
        askPermissions();
        options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(CameraActivity.this, view);
                popup.getMenuInflater().inflate(R.menu.gallerymenu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Only the photos item is handled. Any other item is consumed by returning
                        // true and does nothing.
                        switch (item.getItemId()) {
                            case R.id.photos:
                                openphotos();
                                break;
                        }
                        return true;
                    }
                });
                popup.show();

            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                askCameraPermissions();
            }
        });

    }

    /**
     * When the permission is missing, it is requested with code 1, which
     * onRequestPermissionsResult does not handle. Once granted, the camera opens on the next tap.
     */
    private void askCameraPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With no app able to capture, the tap does nothing.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 100);
            }
        }
    }

    private void openphotos() {

        // Single selection. setType says images, but EXTRA_MIME_TYPES widens the picker to images
        // and videos.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        startActivityForResult(intent, select_photo);

    }

    /**
     * Resolves the URI to a local path and routes it by file type the same way as
     * setUpDocumentPost. Unlike that method, it adds no mediatype extra for videos.
     */
    public void AddDriveFilesInList(Uri selectedMediaUri, String mimeType, String driverfileid, String title, String filetype) {
        filesdownloadedfromdrive++;
        File file = new File(getPathFromUri(CameraActivity.this, selectedMediaUri));
        if (filetype.contains("mp4") || filetype.contains("3gp") || filetype.contains("avi")) {
            Intent intent = new Intent(this, NotesActivity.class);
            intent.putExtra("new", true);
            intent.putExtra("boardtype", 0);
            intent.putExtra("path", file.getAbsolutePath());
            startActivity(intent);
            // The result intent is the same one that launched NotesActivity, so the caller
            // receives its extras.
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // BitmapFactory.decodeFile returns null for a file it cannot decode, and that null is
            // what gets stored.
            image_temp.setPHOTO(BitmapFactory.decodeFile(file.getAbsolutePath()));
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }


    private void setUpViewPager() {
        // FragmentPagerAdapter calls getItem only when a position has no fragment yet; created
        // fragments are kept by the fragment manager.
        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                switch (i) {
                    case 0:
                        return new Trending();
                    case 1:
                        return new NewFragment();
                    case 2:
                        return new Gallery();
                }
                // Reached only for positions outside 0 to 2, which a count of 3 does not produce.
                return null;
            }

            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                switch (position) {
                    case 0:
                        return "Trending";
                    case 1:
                        return "New";
                    case 2:
                        return "Gallery";
                }
                return null;
            }
        };
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // With three pages, a limit of 2 keeps all of them alive once they are created.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(fragmentPagerAdapter);
        tablayout.setupWithViewPager(viewPager);

    }

    private void init_Views() {
        viewPager = findViewById(R.id.viewpager);
        tablayout = findViewById(R.id.tablayout);

    }



    /**
     * Only the write permission is checked, but read and write are both requested under code 11.
     * If write is already granted, the tabs are built at once.
     */
    private void askPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
        else
            setUpViewPager();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Must match the code used in askPermissions.
        final int REQ_CODE = 11;
        if (requestCode == REQ_CODE) {
            // an interrupted request delivers an empty result array
            if (grantResults != null && grantResults.length > 0) {
                // Only the first result, the read permission, decides between the retry dialog and
                // building the tabs.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // Yes repeats the request through askPermissions; No closes the screen.
                    new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher).setTitle("Info").setMessage("Permissions not granted, app may behave unusual.\nDo you want to retry?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            askPermissions();
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).show();
                } else
                    setUpViewPager();

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result for request 1 that carries an "images" list is forwarded to this
        // screen's caller as "selectedImages".
        if (requestCode == 1 && resultCode == RESULT_OK) {
            ArrayList images = (ArrayList) data.getSerializableExtra("images");
            Intent yourIntent = new Intent();
            yourIntent.putExtra("selectedImages", images);
            setResult(RESULT_OK, yourIntent);
            finish();
        }
        // The picker result is handled for any result code. A cancel gives null data and is
        // skipped by the check below.
        if (requestCode == select_photo) {


            if (data != null && data.getData() != null) {
                setUpDocumentPost(data.getData(), 0);

            }
        }
        if (resultCode != RESULT_CANCELED && (requestCode == 100)) {


            if (data != null) {
                // Without an output URI, the capture app returns only a small thumbnail Bitmap in
                // the "data" extra.
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                image_temp.setPHOTO(photo);

                setResult(RESULT_OK);
                finish();

            }
        }
    }

    /**
     * Drive URIs get their title from the document metadata and start an async download into the
     * sent-docs folder, while other URIs are resolved to a local file. The local path relies on
     * Util.bytesToHigher giving exactly "0 bytes" for a zero length.
     */
    private void setUpDocumentPost(Uri uri, int b) {

        try {
            if (isGoogleDriveDocument(uri) || isGoogleDriveSharedDocument(uri)) {

                String[] info = TopicFormFragment.getDriveDocumentMetadata(CameraActivity.this, uri);
                String title = info[0];
                progressDialog.setTitle("Fetching from drive");
                downloadFileFromDrive downloadFileFromDrive = new downloadFileFromDrive(this,progressDialog);
                downloadFileFromDrive.execute(TopicFormFragment.getSentDocsFilePath(CameraActivity.this, ""), title, info[0], uri.toString());
               taskList.add(downloadFileFromDrive);

            } else {

                File file = new File(getPathFromUri(CameraActivity.this, uri));

                String filesize = getFileSize(file);


                // File.length() is 0 both for an empty file and for a missing one, so exists()
                // tells the two toasts apart.
                if (filesize.equals("0 bytes") && file.exists()) {
                    Toast.makeText(CameraActivity.this, "file size zero", Toast.LENGTH_LONG).show();
                } else if (filesize.equals("0 bytes")) {
                    Toast.makeText(CameraActivity.this, "file not present locally", Toast.LENGTH_LONG).show();
                } else {

                    // For content URIs the extension comes from the resolver's MIME type, so
                    // video/mp4 gives "mp4", which then selects the NotesActivity branch.
                    String type = getFileExtensionFromUri(uri);
                    if (type.contains("mp4") || type.contains("3gp") || type.contains("avi")) {
                        Intent intent = new Intent(this, NotesActivity.class);
                        intent.putExtra("new", true);
                        intent.putExtra("boardtype", 0);
                        intent.putExtra("mediatype", "3");
                        intent.putExtra("path", file.getAbsolutePath());
                        startActivity(intent);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        image_temp.setPHOTO(BitmapFactory.decodeFile(file.getAbsolutePath()));

                        setResult(RESULT_OK, new Intent());
                        finish();
                    }

                }
            }
        } catch (Exception ex) {

            // Any failure in the steps above, including path resolution, ends here with the same
            // toast.
            Toast.makeText(CameraActivity.this, "file not found", Toast.LENGTH_SHORT).show();
            ex.printStackTrace();

        }
    }

    public void DriveFileAddingError() {
        Toast.makeText(this, "CANNOT ADD FILE", Toast.LENGTH_LONG).show();
    }

    public static boolean isGoogleDriveDocument(Uri uri) {
        return DOCS_STORAGE.equals(uri.getAuthority());
    }

    public static boolean isGoogleDriveSharedDocument(Uri uri) {
        return STORAGE_LEGACY.equals(uri.getAuthority());
    }

    public static String getFileSize(File file) {
        return Util.bytesToHigher(file.length());
    }

    public String getFileExtensionFromUri(Uri uri) {

        String extension;

        // Content URIs are identified by their MIME type, since their paths need not end in an
        // extension.
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            //If scheme is a content
            final MimeTypeMap mime = MimeTypeMap.getSingleton();
            extension = mime.getExtensionFromMimeType(getContentResolver().getType(uri));
        } else {
            //If scheme is a File
            //This will replace white spaces with %20 and also other special characters. This will avoid returning null values on file name with spaces and special characters.
            extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());

        }

        return extension;
    }

    /**
     * Chooses between the two helper lookups by platform level.
     */
    public static String getPathFromUri(Context mContext, Uri uri) {

        //check here to KITKAT or new version
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            return FeedExtraUtilsKotlin.INSTANCE.getRealPathFromURIAPI11to18(mContext, uri);
        else
            return FeedExtraUtilsKotlin.INSTANCE.getRealPathFromURIAPI19(mContext, uri);

    }

    public Boolean getAddextra() {
        return addextra;
    }
    /**
     * Derives the MIME type from a URL's extension, so "dir/a.png" gives "png" and then
     * "image/png". The result is null when the extension is missing or unknown.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }
}
