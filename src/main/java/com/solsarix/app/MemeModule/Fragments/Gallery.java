/*
 * Reads the file paths of the device's images from MediaStore, most recently modified first, and
 * shows them in a three-column grid that Glide fills. A tap decodes the chosen file into
 * image_temp, sets RESULT_OK with an empty Intent and finishes the host activity.
 * EditImageActivity then reads the picture from image_temp, and because the Intent has no "path"
 * it is not treated as a video.
 */
package com.solsarix.app.MemeModule.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.solsarix.app.MemeModule.Utils.image_temp;
import com.solsarix.app.R;

import java.util.ArrayList;

/**
 * The device's images, newest first. A tap hands the image back to CameraActivity's caller
 * through image_temp, as CameraActivity does for a picked document.
 */
public class Gallery extends Fragment {

    GridView galleryView;
    /**
     * Indexed by grid position, which both the adapter and the click listener use.
     */
    private final ArrayList<String> localimages = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery2, container, false);
        // Cleared before loading because the fragment's view can be created again while this field
        // persists, which would otherwise repeat every path.
        localimages.clear();
        loadImages();
        galleryView = view.findViewById(R.id.galleryView);
        galleryView.setNumColumns(3);
        galleryView.setAdapter(new ImageAdapter());
        galleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Decodes the full-size file. If decoding fails, image_temp gets null and
                // EditImageActivity finishes without an image.
                image_temp.setPHOTO(BitmapFactory.decodeFile(localimages.get(i)));
                getActivity().setResult(Activity.RESULT_OK, new Intent());
                getActivity().finish();
            }
        });
        return view;
    }

    private void loadImages() {
        String[] projection = {MediaStore.Images.Media.DATA};
        // The DATA column holds file paths. If the query returns null, the list stays empty and so
        // does the grid.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor == null)
            return;
        int data = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        while (cursor.moveToNext())
            localimages.add(cursor.getString(data));
        cursor.close();
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return localimages.size();
        }

        @Override
        public Object getItem(int position) {
            return localimages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id because the list does not change while the grid is
            // shown.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as it is, and only a new cell gets its size and scale
            // type.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(getActivity());
                // Square cells a third of the screen wide, to match the three columns. A 1080 px
                // screen gives 360 px cells.
                int size = getResources().getDisplayMetrics().widthPixels / 3;
                imageView.setLayoutParams(new GridView.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // Glide loads asynchronously, and a new into() on a reused view replaces that view's
            // earlier request, so the cell shows this position's image.
            Glide.with(Gallery.this).load(localimages.get(position)).into(imageView);
            return imageView;
        }
    }
}
