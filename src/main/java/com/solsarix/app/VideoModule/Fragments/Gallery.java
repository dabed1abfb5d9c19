/*
 * Lists the device's videos in a grid and hands the one the user taps to the trimming screen. The
 * MediaStore video table is read newest-first and its rows are grouped into albums by bucket name.
 * As a side effect, each file path is appended to localimages in cursor order. The grid adapter
 * and the click listener both read that list by position, so the query must run before the adapter
 * is set. A tap passes the path at the tapped position to VideoTrimmerActivity and then finishes
 * the host activity.
 */
package com.solsarix.app.VideoModule.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.solsarix.app.ImageAndFilePicker.GalleryAlbum;
import com.solsarix.app.ImageAndFilePicker.GalleryPhoto;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.VideoPickerActivity;
import com.solsarix.app.VideoModule.VideoTrimmerActivity;

import java.util.ArrayList;
import java.util.Iterator;


public class Gallery extends Fragment {
    /**
     * Holds the grouped albums built by getGalleryAlbums; the grid itself is driven by
     * localimages, not by this list.
     */
    ArrayList<GalleryAlbum> albums;
    GridView galleryView;

    /**
     * File paths in query order, written only by getGalleryAlbums and read by the adapter and the
     * click listener; an index here equals a grid position.
     */
    private ArrayList<String> localimages = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery2, container, false);
        // getGalleryAlbums appends rather than replaces, so without this clear a recreated view
        // would show every video twice.
        localimages.clear();
        // Must run before the adapter is attached so that getCount already sees the filled path
        // list.
        albums = getGalleryAlbums(getActivity());


        galleryView = view.findViewById(R.id.galleryView);
        galleryView.setAdapter(new ImageAdapter(getActivity()));






        galleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {

                // The tapped position indexes localimages directly, which holds because the
                // adapter's count and views come from this same list.
                String pathfrommedia=localimages.get(i);
                Intent intent=new Intent(getActivity(), VideoTrimmerActivity.class);
                intent.putExtra("EXTRA_VIDEO_PATH",pathfrommedia );
                startActivity(intent);
                ((VideoPickerActivity)getActivity()).finish();

            }
        });


        return view;
    }





    /**
     * Returns one GalleryAlbum per distinct bucket name, each holding its videos newest-first, and
     * fills localimages with every path; a null or empty cursor yields an empty list.
     */
    public ArrayList<GalleryAlbum> getGalleryAlbums(Context context) {

        ArrayList<GalleryAlbum> galleryList = new ArrayList<>();
        ArrayList albumNames = new ArrayList<>();

        String[] projectionPhotos = {MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns._ID,MediaStore.Images.Media.DATE_MODIFIED};
        String[] projectionVideo = {MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID,MediaStore.Video.Media.DATE_MODIFIED,MediaStore.Video.Media.DURATION};
        String[] projectionAudio = {MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media._ID,MediaStore.Audio.Media.DATE_MODIFIED,MediaStore.Audio.Media.DURATION};

        Uri imagePhotos = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri imageVideo = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Uri imageAudio = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        // Only the video table is queried, sorted by DATE_MODIFIED descending, so the first row of
        // each bucket is its most recently modified video.
        Cursor curPhotos = context.getContentResolver().query(imageVideo, projectionVideo, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");

        try {
        if (curPhotos != null && curPhotos.getCount() > 0) {

            GalleryAlbum galleryAlbum;
            GalleryPhoto galleryPhoto;
            Log.i("DeviceImageManager", " query count photos=" + curPhotos.getCount());
            if (curPhotos.moveToFirst()) {
                String bucketName;
                String data;
                String imageId;
                String modified;
                // Column indexes are resolved once, outside the loop, and reused for every row.
                int bucketNameColumn = curPhotos.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                int imageUriColumn = curPhotos.getColumnIndex(MediaStore.Video.Media.DATA);
                int imageIdColumn = curPhotos.getColumnIndex(MediaStore.Video.Media._ID);
                int imageModified = curPhotos.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);


                do {
                    bucketName = curPhotos.getString(bucketNameColumn);
                    data = curPhotos.getString(imageUriColumn);
                    imageId = curPhotos.getString(imageIdColumn);
                    modified = curPhotos.getString(imageModified);


                    galleryPhoto = new GalleryPhoto();
                    galleryPhoto.setAlbumName(bucketName);
                    galleryPhoto.setPhotoUri(data);
                    // The id is read as a string and parsed; a non-numeric value throws
                    // NumberFormatException.
                    galleryPhoto.setId(Integer.valueOf(imageId));
                    galleryPhoto.setType(3);
                    galleryPhoto.setModified(modified);


                    // For buckets A, B, A in row order, the first A and the B create albums and
                    // the third row joins A, giving A two videos and B one.
                    if (albumNames.contains(bucketName)) {

                        for (GalleryAlbum album : galleryList) {

                            if (album.getName().equals(bucketName)) {

                                album.getAlbumPhotos().add(galleryPhoto);
                                Log.i("DeviceImageManager", "A photo was added to album => " + bucketName);
                                break;
                            }


                        }

                    } else {
                        galleryAlbum = new GalleryAlbum();

                        Log.i("DeviceImageManager", "A new album was created => " + bucketName);
                        galleryAlbum.setId(galleryPhoto.getId());
                        galleryAlbum.setName(bucketName);
                        // The cover is the first row seen for the bucket, which the descending
                        // sort makes the newest video in it.
                        galleryAlbum.setCoverUri(galleryPhoto.getPhotoUri());
                        galleryAlbum.getAlbumPhotos().add(galleryPhoto);
                        Log.i("DeviceImageManager", "A photo was added to album => " + bucketName);

                        galleryList.add(galleryAlbum);

                        albumNames.add(bucketName);
                    }

                    // Every row is appended whatever its album, so the grid shows all videos flat
                    // in query order.
                    localimages.add(data);

                } while (curPhotos.moveToNext());

            }
        }
        } finally {
            // Runs in finally so the cursor is closed even if parsing a row throws.
            if (curPhotos != null) {
                curPhotos.close();
            }
        }

        return galleryList;

    }

    /**
     * Grid adapter whose items are the entries of localimages, each drawn as a thumbnail.
     */
    private class ImageAdapter extends BaseAdapter {
        private Activity context;

        public ImageAdapter(Activity context) {
            this.context = context;

        }

        @Override
        public int getCount() {
            return localimages.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than the path; callers read localimages instead.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            // A recycled view is reused as-is, so only a new one is inflated and sized.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.grid_image_item, null, false);
                // Each cell fills the column width and is 400 pixels tall.
                view.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
                view.setPadding(4, 4, 4, 4);


            }
            
            ImageView v = view.findViewById(R.id.video);
            TextView mp3name = view.findViewById(R.id.mp3name);
            // The video marker and the audio-name label of the shared cell layout are hidden,
            // leaving only the thumbnail.
            v.setVisibility(View.GONE);
            mp3name.setVisibility(View.GONE);
            ImageView imageView = (ImageView) view.findViewById(R.id.img);
            // Glide loads a frame from the file path into the cell, so a recycled cell is
            // overwritten with the current position's video.
            Glide.with(context)
                    .load(localimages.get(position))
                    .into(imageView);

            return view;

        }
    }
}
