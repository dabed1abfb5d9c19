/*
 * Lists the device's media store images, videos and audio as albums in a grid and returns what the
 * user picks to the caller as an activity result. Tapping an album opens AlbumImages and forwards
 * its "images" list. The options menu opens the system document picker, and the camera button asks
 * for camera permission before starting an image capture. Picked documents go one position at a
 * time through setUpDocumentPost, which puts Drive URIs into driveurilist and local paths into
 * filepath. It returns once the position counted by filesselected is reached. Every result uses
 * the "selectedImages" key, and a "from" extra marks drive and camera results.
 */
package com.solsarix.app.ImageAndFilePicker;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.solsarix.app.FeedExtraUtilsKotlin;
import com.solsarix.app.Fragments.TopicFormFragment;
import com.solsarix.app.Models.FileModel;
import com.solsarix.app.R;
import com.solsarix.app.Utils.Util;
import com.solsarix.app.Utils.downloadFileFromDrive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumGallery extends AppCompatActivity {

    /**
     * Backed by the albums list below: grid position i is albums index i, because
     * ImageAdapter.getCount returns albums.size().
     */
    GridView galleryAlbumsView;
    /**
     * Assigned by the ImageAdapter constructor, not by onCreate directly, so it is set only once
     * the adapter has been built.
     */
    ArrayList<GalleryAlbum> albums;
    /**
     * Created in onCreate and dismissed both in onPause and when AddDriveFilesInList has counted
     * filesselected Drive files.
     */
    ProgressDialog progressDialog;
    ImageView camera, options;
    /**
     * Absolute paths of local files picked through the document picker, plus the path of a camera
     * image after it is saved. returnResult(false, ...) sends this list.
     */
    ArrayList<String> filepath = new ArrayList<>();
    /**
     * Compared against a Uri's authority in isGoogleDriveDocument and isGoogleDriveSharedDocument
     * to route picks into the Drive branch of setUpDocumentPost.
     */
    public static final String DOCS_STORAGE = "com.google.android.apps.docs.storage";
    public static final String STORAGE_LEGACY = "com.google.android.apps.docs.storage.legacy";
    /**
     * Request code for the document picker started in openphotos. Request code 1 is used for
     * AlbumImages and CAMERA_REQUEST for the capture.
     */
    private final int select_photo = 2;


    private static final int CAMERA_REQUEST = 100;



    private int[] typeMedia;
    private boolean[] thumbnailsselection;
    private String[] arrPath;
    private Bitmap[] thumbnails;
    private List<downloadFileFromDrive> taskList = new ArrayList<>();
    private int count;
    /**
     * Number of items in the current document pick; it is reset to 1 for a single pick and to the
     * ClipData count for a multiple pick. A position p is the last one when p + 1 equals this
     * value. For example, with 3 items only position 2 returns the result.
     */
    int filesselected = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_gallery);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar15));
        camera = (ImageView) findViewById(R.id.camera);
        options =(ImageView)findViewById(R.id.options);
        galleryAlbumsView = (GridView) findViewById(R.id.albumGridView);
        progressDialog = new ProgressDialog(AlbumGallery.this);
        progressDialog.setTitle("Loading,Please Wait");
        progressDialog.setCanceledOnTouchOutside(false);
        // Initialised before the adapter is built; the album scan itself does not read it.
        dateModifiedList = new ArrayList<>();
        // Building the adapter runs getGalleryAlbums, which queries all three media collections
        // synchronously on the main thread and fills albums before any click can read it.
        final ImageAdapter adapter = new ImageAdapter(this);
        galleryAlbumsView.setAdapter(adapter);
        galleryAlbumsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final GalleryAlbum album = albums.get(i);
                Intent intent = new Intent(AlbumGallery.this, AlbumImages.class).putExtra("album", album);
                // The result comes back in onActivityResult under request code 1, and its "images"
                // extra is forwarded as "selectedImages".
                startActivityForResult(intent, 1);
            }
        });

        options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu=new PopupMenu(AlbumGallery.this,v);
                popupMenu.getMenuInflater().inflate(R.menu.gallerymenu,popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Only the photos item launches anything. Other menu ids fall through and
                        // are still reported as handled by returning true.
                        switch (item.getItemId()){
                            case R.id.photos:
                                openphotos();
                                break;
                        }
                        return true;
                    }
                });
                popupMenu.show();
            }
        });

        camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Capture starts from askPermissions directly when permission is already granted,
                // and otherwise from onRequestPermissionsResult after the user grants it.
                askPermissions();
            }
        });




    }

    ArrayList<Integer> dateModifiedList;

    /**
     * Grid adapter over the outer albums list. getItem returns the position rather than the album,
     * so callers read albums.get(position) themselves.
     */
    private class ImageAdapter extends BaseAdapter {

        private Activity context;

        public ImageAdapter(Activity c) {
            this.context = c;
            albums = getGalleryAlbums(context);
        }

        public int getCount() {
            return albums.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View grid;

            // Reuses convertView when the grid recycles a cell. Only new cells are inflated and
            // given a fixed height of 400 pixels with 1-pixel padding.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                grid = inflater.inflate(R.layout.grid_album_item, null, false);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 400);

                grid.setLayoutParams(layoutParams);
                grid.setPadding(1, 1, 1, 1);

            } else {
                grid = convertView;
            }

            ImageView imageView = grid.findViewById(R.id.img);
            // Darkens the cover with black at alpha 100 out of 255 so the album name over it stays
            // readable.
            imageView.setColorFilter(Color.argb(100, 0, 0, 0));
            // The cover is a file path taken from the DATA column, and Glide loads the path string
            // directly.
            String cover = albums.get(position).getCoverUri();
            Glide.with(context).load(cover).into((ImageView) grid.findViewById(R.id.img));
            ((TextView) grid.findViewById(R.id.albumNameTv)).setText(albums.get(position).getName());


            return grid;
        }

        /**
         * Builds the album list from three queries, each sorted by DATE_MODIFIED newest first.
         * Images are grouped by bucket name, so albums appear in order of their newest image and
         * the first image seen becomes each cover. Videos join their bucket album and also a
         * virtual "All Videos" album. Audio goes only into "All Audio". Each item's type is set to
         * 1 for image, 3 for video and 2 for audio.
         */
        public ArrayList<GalleryAlbum> getGalleryAlbums(Context activity) {
            ArrayList<GalleryAlbum> galleryAlbums = new ArrayList<>();
            ArrayList<String> albumNames = new ArrayList<>();
            String[] projection = {
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATE_MODIFIED
            };

            String[] projection2 = {
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATE_MODIFIED,
                    MediaStore.Video.Media.DURATION,
            };

            String[] projection3 = {
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DATE_MODIFIED,
                    MediaStore.Audio.Media.DURATION,
            };

            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Uri uri2 = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            Uri uri3 = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;


            // Any of the three cursors can be null, and each is handled and closed separately, so
            // one failing collection doesn't stop the others.
            Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            Cursor cursor2 = activity.getContentResolver().query(uri2, projection2, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
            Cursor cursor3 = activity.getContentResolver().query(uri3, projection3, null, null, MediaStore.Audio.Media.DATE_MODIFIED + " DESC");


            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    Log.i("DeviceImageManager", " query count photos=" + cursor.getCount());
                    if (cursor.moveToFirst()) {
                        String albumName;
                        String photoPath;
                        String photoId;
                        String modification_date;

                        int albumNameCol = cursor.getColumnIndex(projection[0]);
                        int photoPathCol = cursor.getColumnIndex(projection[1]);
                        int photoIdCol = cursor.getColumnIndex(projection[2]);
                        int modificationDateCol = cursor.getColumnIndex(projection[3]);

                        boolean hasMore;

                        do {
                            albumName = cursor.getString(albumNameCol);
                            photoPath = cursor.getString(photoPathCol);
                            photoId = cursor.getString(photoIdCol);
                            modification_date = cursor.getString(modificationDateCol);
                            GalleryPhoto photo = new GalleryPhoto();
                            photo.setAlbumName(albumName);
                            photo.setPhotoUri(photoPath);
                            photo.setId(Integer.valueOf(photoId));
                            photo.setType(1);
                            photo.setModified(modification_date);


                            // albumNames only answers whether an album exists; the matching album
                            // is still found by scanning galleryAlbums. TextUtils.equals treats
                            // two nulls as equal, so rows with a null bucket name share one album.
                            if (albumNames.contains(albumName)) {

                                for (GalleryAlbum album : galleryAlbums) {
                                    if (TextUtils.equals(album.getName(), albumName)) {
                                        album.getAlbumPhotos().add(photo);
                                        Log.i("DeviceImageManager", "A photo was added to album => " + albumName);
                                        break;
                                    }
                                }
                            } else {
                                // A new album takes its id and cover from the item that created
                                // it. Because rows come newest first, that item is the album's
                                // most recent one.
                                GalleryAlbum album = new GalleryAlbum();
                                Log.i("DeviceImageManager", "A new album was created => " + albumName);
                                album.setId(photo.getId());
                                album.setName(albumName);
                                album.setCoverUri(photo.getPhotoUri());
                                album.getAlbumPhotos().add(photo);
                                Log.i("DeviceImageManager", "A photo was added to album => " + albumName);
                                galleryAlbums.add(album);
                                albumNames.add(albumName);
                            }
                            hasMore = cursor.moveToNext();
                        } while (hasMore);
                    }
                }
                cursor.close();
            }


            if (cursor2 != null) {
                if (cursor2.getCount() > 0) {
                    Log.i("DeviceImageManager", " query count video =" + cursor2.getCount());
                    if (cursor2.moveToFirst()) {
                        String albumName;
                        String videoPath;
                        String videoId;
                        String modification_date;
                        String duration;

                        int albumNameCol = cursor2.getColumnIndex(projection2[0]);
                        int videoPathCol = cursor2.getColumnIndex(projection2[1]);
                        int videoIdCol = cursor2.getColumnIndex(projection2[2]);
                        int modificationDateCol = cursor2.getColumnIndex(projection2[3]);
                        int durationCol = cursor2.getColumnIndex(projection2[4]);


                        boolean hasMore;

                        do {
                            albumName = cursor2.getString(albumNameCol);
                            videoPath = cursor2.getString(videoPathCol);
                            videoId = cursor2.getString(videoIdCol);
                            modification_date = cursor2.getString(modificationDateCol);
                            duration = cursor2.getString(durationCol);

                            GalleryPhoto photo = new GalleryPhoto();
                            photo.setAlbumName(albumName);
                            photo.setPhotoUri(videoPath);
                            photo.setId(Integer.valueOf(videoId));
                            photo.setType(3);
                            photo.setModified(modification_date);
                            photo.setDuration(duration);


                            // A video whose bucket name matches an image album joins that same
                            // album, so one bucket album can mix types 1 and 3.
                            if (albumNames.contains(albumName)) {

                                for (GalleryAlbum album : galleryAlbums) {
                                    if (TextUtils.equals(album.getName(), albumName)) {
                                        album.getAlbumPhotos().add(photo);
                                        Log.i("DeviceImageManager", "A video was added to album => " + albumName);
                                        break;
                                    }
                                }

                            } else {
                                GalleryAlbum album = new GalleryAlbum();
                                album.setId(photo.getId());
                                album.setName(albumName);
                                album.setCoverUri(photo.getPhotoUri());
                                album.getAlbumPhotos().add(photo);
                                galleryAlbums.add(album);
                                albumNames.add(albumName);
                            }
                            // Every video is added a second time, here to "All Videos", so it
                            // appears both in its bucket album and in the virtual one.
                            if (albumNames.contains("All Videos")) {

                                for (GalleryAlbum album : galleryAlbums) {
                                    if ("All Videos".equals(album.getName())) {
                                        album.getAlbumPhotos().add(photo);
                                        Log.i("DeviceImageManager", "A photo was added to album => " + albumName);
                                        break;
                                    }
                                }

                            } else {
                                GalleryAlbum album = new GalleryAlbum();
                                album.setId(photo.getId());
                                album.setName("All Videos");
                                album.setCoverUri(photo.getPhotoUri());
                                album.getAlbumPhotos().add(photo);
                                // Index 1 is always valid here, because the bucket album for this
                                // video was added just above if it didn't exist. Example: with
                                // images in Camera and Screenshots and a first video in Camera,
                                // the list becomes Camera, All Videos, Screenshots.
                                galleryAlbums.add(1, album);
                                albumNames.add("All Videos");
                            }
                            hasMore = cursor2.moveToNext();
                        } while (hasMore);
                    }

                }

                cursor2.close();
            }

            if (cursor3 != null) {
                if (cursor3.getCount() > 0) {
                    Log.i("DeviceImageManager", " query count audio=" + cursor3.getCount());
                    if (cursor3.moveToFirst()) {
                        String albumName;
                        String audioPath;
                        String audioId;
                        String modification_date;
                        String duration;


                        int albumNameCol = cursor3.getColumnIndex(projection3[0]);
                        int audioPathCol = cursor3.getColumnIndex(projection3[1]);
                        int audioIdCol = cursor3.getColumnIndex(projection3[2]);
                        int modificationDateCol = cursor3.getColumnIndex(projection3[3]);
                        int durationCol = cursor3.getColumnIndex(projection3[4]);


                        do {
                            albumName = cursor3.getString(albumNameCol);
                            audioPath = cursor3.getString(audioPathCol);
                            audioId = cursor3.getString(audioIdCol);
                            modification_date = cursor3.getString(modificationDateCol);
                            duration = cursor3.getString(durationCol);


                            GalleryPhoto photo = new GalleryPhoto();
                            photo.setAlbumName(albumName);
                            photo.setPhotoUri(audioPath);
                            photo.setId(Integer.valueOf(audioId));
                            photo.setType(2);
                            photo.setModified(modification_date);
                            photo.setDuration(duration);


                            // Audio rows ignore their display name for grouping and always land in
                            // the single "All Audio" album.
                            if (albumNames.contains("All Audio")) {

                                for (GalleryAlbum album : galleryAlbums) {
                                    if ("All Audio".equals(album.getName())) {
                                        album.getAlbumPhotos().add(photo);
                                        Log.i("DeviceImageManager", "A photo was added to album => " + albumName);
                                        break;
                                    }
                                }

                            } else {
                                GalleryAlbum album = new GalleryAlbum();
                                album.setId(photo.getId());
                                album.setName("All Audio");
                                album.setCoverUri(photo.getPhotoUri());
                                album.getAlbumPhotos().add(photo);
                                // "All Audio" also goes in at index 1 when another album exists, so
                                // when both virtual albums exist "All Audio" comes second and
                                // "All Videos" is pushed to third.
                                galleryAlbums.add(Math.min(1, galleryAlbums.size()), album);
                                albumNames.add("All Audio");
                            }
                        }
                        while (cursor3.moveToNext());
                    }
                }
                cursor3.close();
            }


            return galleryAlbums;
        }
    }

    /**
     * A Drive result sends the list it is given, with from set to "drive"; otherwise it sends the
     * filepath field. finish ends the activity, so only the first call during a pick takes effect
     * as the returned result.
     */
    void returnResult(Boolean fromdrive, ArrayList<String> fromdrivefilespath) {
        if (fromdrive) {
            setResult(RESULT_OK, new Intent().putExtra("selectedImages", fromdrivefilespath).putExtra("from", "drive"));
            finish();
        } else {
            setResult(RESULT_OK, new Intent().putExtra("selectedImages", filepath));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AlbumImages returns the chosen paths as a serializable ArrayList under "images", which
        // is passed straight back to this activity's caller.
        if (requestCode == 1 && resultCode == AppCompatActivity.RESULT_OK) {
            ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("images");
            setResult(RESULT_OK, new Intent().putExtra("selectedImages", images));
            finish();
        }

        // A single pick arrives in getData(); a multiple pick arrives in ClipData, with getData()
        // null or the first file.
        if (requestCode == select_photo && data != null) {
            if (data.getClipData() == null && data.getData() != null) {
                filesselected = 1;
                setUpDocumentPost(data.getData(), 0);
            } else {

                ClipData clipData = data.getClipData();
                // Set before the loop so that each setUpDocumentPost call can tell whether its
                // position is the last one.
                filesselected = clipData.getItemCount();
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    setUpDocumentPost(clipData.getItemAt(i).getUri(), i);
                }
            }

        }

        if (resultCode != RESULT_CANCELED && requestCode == CAMERA_REQUEST && data != null) {

            // Without an output URI, an ACTION_IMAGE_CAPTURE result carries a small bitmap in the
            // "data" extra.
            Bitmap b=(Bitmap)data.getExtras().get("data");
            Uri imageuri=getImageUri(b);
            // The saved image's URI path goes into filepath, but the result intent below carries
            // the bitmap itself under "selectedImages", not that list.
            filepath.add(imageuri.getPath());
            setResult(RESULT_OK, new Intent().putExtra("selectedImages", b).putExtra("from", "camera"));
            finish();
        }
    }

    /**
     * Requests CAMERA with request code 1 when it isn't granted; otherwise it starts capture right
     * away. resolveActivity guards against devices with no app that can handle
     * ACTION_IMAGE_CAPTURE.
     */
    private void askPermissions() {
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    1);
        } else {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(takePictureIntent, CAMERA_REQUEST);
            }

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted permission request delivers an empty array; it is ignored, so no dialog
        // or capture follows.
        if (grantResults.length == 0) return;
        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle("Info")
                    .setMessage("Permissions not granted, app may behave unusual.\nDo you want to retry?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Retrying calls askPermissions again, which shows the system request
                            // again while permission is still missing.
                            askPermissions();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(takePictureIntent, CAMERA_REQUEST);
            }
        }
    }

    /**
     * MediaStore.Images.Media.insertImage writes the bitmap into the shared image collection under
     * the title "Title" and returns the new entry's content URI as a string, which is parsed here.
     */
    private Uri getImageUri(Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }


    /**
     * Handles one picked URI at position filepostion of the current pick. A Drive URI is stored as
     * a string in driveurilist. A local URI is resolved to a file, its size is checked, and its
     * absolute path goes into filepath. The result is returned only when this is the last
     * position.
     */
    private void setUpDocumentPost(Uri contentUri, int filepostion) {
        try {
            String extension = "";
            if (isGoogleDriveDocument(contentUri) || isGoogleDriveSharedDocument(contentUri)) {
                String[] data = TopicFormFragment.getDriveDocumentMetadata(this, contentUri);

                String fileName = data[0];
                extension = getFileExtensionFromUri(contentUri);
                // Drive documents are kept as URI strings because they need not have a local path.
                driveurilist.add(contentUri.toString());
                if (filesselected == (filepostion + 1)) {
                    returnResult(true, driveurilist);
                }


            } else {
                // getPathFromUri may fail to resolve a path; any exception lands in the catch
                // below.
                File file = new File(getPathFromUri(this, contentUri));
                String fileSize = getFileSize(file);

                // This relies on Util.bytesToHigher formatting zero as "0 bytes". File.length() is
                // 0 both for an empty file and for a missing one, so exists() tells the two cases
                // apart. Either way the item is skipped; on the last position the files collected
                // so far are returned.
                if (fileSize.equals("0 bytes") && file.exists()) {
                    Toast.makeText(this, "file size zero", Toast.LENGTH_LONG).show();
                    returnCollectedIfLast(filepostion);
                    return;
                }

                else if (fileSize.equals("0 bytes")) {
                    Toast.makeText(this, "file not present locally", Toast.LENGTH_LONG).show();
                    returnCollectedIfLast(filepostion);
                    return;
                }


                String fileName = file.getName();
                extension = getFileExtensionFromUri(contentUri);
                JSONObject fileObj = new JSONObject();
                fileObj.put("path", file.getAbsolutePath());
                fileObj.put("name", fileName);
                fileObj.put("size", fileSize);
                fileObj.put("extension", extension);
                FileModel f = new FileModel();
                f.setName(fileName);
                f.setSize(fileSize);
                f.setType(extension);
                // Only files that passed both size checks reach filepath.
                filepath.add(file.getAbsolutePath());
                if (filesselected == (filepostion + 1)) {
                    returnResult(false, null);
                }
            }
        } catch (Exception e) {
            // Any failure here, such as a path that can't be resolved or a JSON error, only shows
            // a toast. If it happens on the last position, the files collected so far are returned.
            Toast.makeText(this, "file not found", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            returnCollectedIfLast(filepostion);
        }

    }

    /**
     * Returns the collected items when filepostion is the last one, with Drive URIs taking
     * priority over local paths. If both lists are empty, nothing is returned and the activity
     * stays open. For example, a single pick of an empty file shows a toast and leaves the screen
     * as it was.
     */
    private void returnCollectedIfLast(int filepostion) {
        if (filesselected == (filepostion + 1)) {
            if (!driveurilist.isEmpty()) {
                returnResult(true, driveurilist);
            } else if (!filepath.isEmpty()) {
                returnResult(false, null);
            }
        }
    }

    /**
     * The authority must match exactly, so only URIs from this one provider count as Drive
     * documents.
     */
    public static boolean isGoogleDriveDocument(Uri uri) {
        return DOCS_STORAGE.equals(uri.getAuthority());
    }


    public static boolean isGoogleDriveSharedDocument(Uri uri) {
        return STORAGE_LEGACY.equals(uri.getAuthority());
    }

    /**
     * Formats File.length() with Util.bytesToHigher; setUpDocumentPost compares the text with "0
     * bytes".
     */
    public static String getFileSize(File file) {
        return Util.bytesToHigher(file.length());
    }

    /**
     * String forms of Drive content URIs collected during the current pick, sent by
     * returnResult(true, ...).
     */
    ArrayList<String> driveurilist = new ArrayList<>();
    /**
     * Counts calls to AddDriveFilesInList so the progress dialog is dismissed once it equals
     * filesselected.
     */
    int filesdownloadedfromdrive = 0;


    /**
     * For content URIs, the extension comes from the resolver's MIME type through MimeTypeMap. For
     * other schemes, it comes from the file URL built from the path. MimeTypeMap returns null when
     * it has no mapping, so callers can get null.
     */
    public String getFileExtensionFromUri(Uri uri) {
        String fileExt;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            fileExt = mime.getExtensionFromMimeType(getContentResolver().getType(uri));
        } else {
            File file = new File(uri.getPath());
            fileExt = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        }
        return fileExt;
    }


    public static String getPathFromUri(Context context, Uri uri) {
        // Chooses between the two FeedExtraUtilsKotlin helpers by API level, with KITKAT (API 19)
        // as the split point.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return FeedExtraUtilsKotlin.INSTANCE.getRealPathFromURIAPI11to18(context, uri);
        } else {
            return FeedExtraUtilsKotlin.INSTANCE.getRealPathFromURIAPI19(context, uri);
        }
    }


    private void openphotos() {
        // ACTION_OPEN_DOCUMENT returns content URIs. setType gives the base type, and
        // EXTRA_MIME_TYPES widens the choice to video and audio as well.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        // With multiple selection, the picker may answer through ClipData, which onActivityResult
        // handles separately from a single getData URI.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*", "audio/*"});
        startActivityForResult(intent, select_photo);
    }


    /**
     * Records a Drive file by adding its resolved local path to filepath and counting it. When the
     * count reaches filesselected, only the progress dialog is dismissed; no result is sent from
     * here.
     */
    public void AddDriveFilesInList(Uri contentUri, String fileId, String fileName, String fileSize, String ext) {
        filesdownloadedfromdrive++;
        File file = new File(getPathFromUri(this, contentUri));
        JSONObject fileObj = new JSONObject();
        try {
            fileObj.put("extension", ext);
            fileObj.put("path", contentUri.toString());
            fileObj.put("name", fileName);
            fileObj.put("size", fileSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        filepath.add(file.getAbsolutePath());
        if (filesselected == filesdownloadedfromdrive) {
            progressDialog.dismiss();
        }


    }


    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the dialog whenever the activity leaves the foreground, for example when a
        // picker or the camera opens, so it isn't left attached to a paused or closing window.
        progressDialog.dismiss();
    }
}
