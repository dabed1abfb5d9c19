/*
 * Shows the photos of one album, passed in the intent as a serialized GalleryAlbum, in a grid and
 * returns the picked paths to the caller. The adapter's constructor fills two parallel lists:
 * images holds each item's path and imagestype holds its type, and every listener indexes both
 * lists by grid position. A plain tap returns that one item at once. A long press starts selection
 * mode, in which taps toggle items in selectedImages and the proceed button in the custom action
 * bar returns them all. Results go back through setResult with the extras "images" and "type", and
 * then the activity finishes.
 */
package com.solsarix.app.ImageAndFilePicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;
import com.solsarix.app.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AlbumImages extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    GridView galleryView;
    Button proceedBtn;
    TextView customTitle, selectedItemsCount;
    GalleryAlbum album;
    ArrayList<GalleryAlbum> albums;
    /**
     * Index into albums of the last drawer choice. It keeps its old value, starting at 0, when no
     * album id matches.
     */
    private int position =0;
    private NavigationView navigationView;
    private ArrayList<String> images;
    /**
     * Item types parallel to images, so index i of each list describes the same album photo. Type
     * 3 items get the video marker and cannot join a multi-selection, and type 2 items are drawn
     * as audio.
     */
    private ArrayList<Integer> selectedMediaTypes, imagestype;

    /**
     * Selected paths, each mapped to itself, so only the key set matters. Because this is a
     * HashMap, its iteration order, and so the order of the returned paths, is not the order in
     * which items were tapped.
     */
    private HashMap<String, String> selectedImages;
    /**
     * True while taps toggle selection rather than return a single item. A long press sets it and
     * emptying the selection clears it.
     */
    boolean isSelectionMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_images);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // The caller must pass this extra: its name titles the bar below and its photos fill the
        // grid.
        album = (GalleryAlbum) getIntent().getSerializableExtra("album");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The custom view replaces the default title and carries the title text, the selection
        // counter and the proceed button. The counter and button stay hidden until something is
        // selected.
        View v = inflator.inflate(R.layout.custom_action_bar, null);

        proceedBtn = v.findViewById(R.id.proceedBtn);
        selectedItemsCount = v.findViewById(R.id.itemsSelectedCount);
        customTitle = v.findViewById(R.id.custom_title);
        proceedBtn.setVisibility(View.GONE);
        selectedItemsCount.setVisibility(View.GONE);
        customTitle.setText(album.getName());

        proceedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ArrayList<String> list = new ArrayList<>();
                selectedMediaTypes = new ArrayList<>();
                // The paths and their types are collected here, and sending the result closes this screen.
                for (String key : selectedImages.keySet()) {
                    list.add(key);
                    // indexOf finds the first position holding this path, so the type sent back
                    // lines up with the path at the same index of the two result lists.
                    selectedMediaTypes.add(imagestype.get(images.indexOf(key)));
                }
                Intent intent = new Intent()
                        .putExtra("images", list)
                        .putExtra("type", selectedMediaTypes);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        actionBar.setCustomView(v);

        // Created before the adapter is attached because getView reads it for every cell it binds.
        selectedImages = new HashMap<>();
        galleryView = findViewById(R.id.galleryView);
        // Building the adapter runs getImagesPath, which fills images and imagestype. The click
        // listeners below rely on those lists already existing.
        galleryView.setAdapter(new ImageAdapter(this));
        galleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In selection mode a tap toggles the cell. When the last item is deselected the
                // button and counter hide and selection mode ends.
                if (isSelectionMode) {

                    // These are shown first and hidden again below if this tap empties the
                    // selection.
                    proceedBtn.setVisibility(View.VISIBLE);
                    selectedItemsCount.setVisibility(View.VISIBLE);
                    ImageView imageView = view.findViewById(R.id.img);
                    if (selectedImages.containsKey(images.get(position))) {
                        deselectImage(imageView, view);
                        selectedImages.remove(images.get(position));
                        selectedItemsCount.setText(selectedImages.size() + " Images Selected");
                        if (selectedImages.isEmpty()) {
                            isSelectionMode = false;
                            proceedBtn.setVisibility(View.GONE);
                            selectedItemsCount.setVisibility(View.GONE);
                        }
                    } else {
                        // A video cannot be added to a multi-selection. The tap only shows a toast
                        // and leaves the selection unchanged.
                        if (imagestype.get(position)==3){
                            Toast.makeText(AlbumImages.this,"You cannnot select multiple videos",Toast.LENGTH_LONG).show();

                        }else {
                        selectImageView(imageView, view);
                        selectedImages.put(images.get(position), images.get(position));
                        selectedItemsCount.setText(selectedImages.size() + " Images Selected");}
                    }
                } else {
                    // When nothing is selected, the tap returns this one item, of any type
                    // including video, as one-element lists and closes the screen.
                    selectedItemsCount.setText(selectedImages.size() + " Images Selected");
                    if (selectedImages.size() < 1) {
                        isSelectionMode = false;
                        proceedBtn.setVisibility(View.GONE);
                        selectedItemsCount.setVisibility(View.GONE);
                        ArrayList<String> list = new ArrayList<>();
                        ArrayList<Integer> item_types = new ArrayList<>();
                        list.add(images.get(position));

                        item_types.add(imagestype.get(position));
                        Intent intent = new Intent()
                                .putExtra("images", list)
                                .putExtra("type", item_types);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
        galleryView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press adds or removes the item and switches on selection mode. Returning
                // true consumes the press, so the item click listener does not also fire for it.
                ImageView imageView = view.findViewById(R.id.img);
                // Videos are refused here too, and the mode does not change.
                if (imagestype.get(position)==3){
                    Toast.makeText(AlbumImages.this,"You cannnot select multiple videos",Toast.LENGTH_LONG).show();

                }else {
                    if (selectedImages.containsKey(images.get(position))) {
                        deselectImage(imageView, view);
                        selectedImages.remove(images.get(position));
                    } else {
                        proceedBtn.setVisibility(View.VISIBLE);
                        selectedItemsCount.setVisibility(View.VISIBLE);
                        selectImageView(imageView, view);
                        selectedImages.put(images.get(position), images.get(position));
                    }
                    isSelectionMode = true;
                    selectedItemsCount.setText(selectedImages.size() + " Images Selected");
                    // Long-pressing the only selected item removes it, so the mode is switched
                    // straight back off. Example: with one item selected, a long press on it drops
                    // the size to 0, and the button and counter hide.
                    if (selectedImages.size() < 1) {
                        isSelectionMode = false;
                        proceedBtn.setVisibility(View.GONE);
                        selectedItemsCount.setVisibility(View.GONE);
                    }
                }
                return true;
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like back, and finishing without setResult hands the caller RESULT_CANCELED.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.album_images, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Finds the album whose id equals the drawer item's id. With no match, position keeps its
        // previous value.
        for (int i = 0; i < albums.size(); i++) {
            if (id == albums.get(i).getId()) {
                position = i;
                break;
            }
        }
        // Reopens this activity for the chosen album together with the full album list, then
        // finishes this instance so the two don't stack.
        startActivity(new Intent(this, AlbumImages.class).putExtra("album", albums.get(position)).putExtra("albums", albums));
        finish();
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
        return true;
    }

    public boolean addNewItem(String title, int id) {
        // Adds a drawer entry whose item id is what onNavigationItemSelected matches against album
        // ids.
        navigationView.getMenu().add(0, id, 0, title);
        return true;
    }

    /**
     * Grid adapter over images. The position serves as both item and id, and all per-item data is
     * read from the activity's parallel lists.
     */
    private class ImageAdapter extends BaseAdapter {

        private Activity context;

        public ImageAdapter(Activity localContext) {
            context = localContext;
            images = getImagesPath();
        }

        public int getCount() {
            return images.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.grid_image_item, null, false);
                // Cells fill their column's width and are 400 pixels high, whatever the image's
                // size.
                convertView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
                convertView.setPadding(1, 1, 1, 1);
                ImageView newImg = convertView.findViewById(R.id.img);
                // The layout's own padding and scale type are stored on each new cell, because
                // setAudioImage changes both for audio items. Each bind restores them first, so a
                // recycled cell that showed audio art with 100-pixel padding shows the next photo
                // with the original padding.
                convertView.setTag(R.id.img, new int[]{newImg.getPaddingLeft(), newImg.getPaddingTop(), newImg.getPaddingRight(), newImg.getPaddingBottom()});
                convertView.setTag(R.id.mp3name, newImg.getScaleType());
            }
            ImageView cellImg = convertView.findViewById(R.id.img);
            int[] pad = (int[]) convertView.getTag(R.id.img);
            cellImg.setPadding(pad[0], pad[1], pad[2], pad[3]);
            cellImg.setScaleType((ImageView.ScaleType) convertView.getTag(R.id.mp3name));
            ImageView video = convertView.findViewById(R.id.video);
            TextView audio = convertView.findViewById(R.id.mp3name);

            // Type 3 shows the video marker over the thumbnail. Every other type hides it, which
            // matters when a cell is recycled.
            if (imagestype.get(position)==3){
                video.setVisibility(View.VISIBLE);
            }else video.setVisibility(View.GONE);

            if (imagestype.get(position)==2){
                audio.setVisibility(View.VISIBLE);
                // For audio the label shows the text after the last slash, so a path
                // "/music/song.mp3" shows "song.mp3".
                audio.setText((images.get(position).substring(images.get(position).lastIndexOf("/") + 1)));
                setAudioImage(images.get(position),convertView.findViewById(R.id.img));
            }
            else {
               audio.setVisibility(View.GONE);
               // Non-audio items are loaded by Glide directly from the path string.
               Glide.with(context).load(images.get(position)).into((ImageView) convertView.findViewById(R.id.img));
            }


            // The selection look is reapplied on every bind because recycled cells keep the
            // overlay of the item they showed before.
            if (selectedImages.containsKey(images.get(position)))
                selectImageView((ImageView) convertView.findViewById(R.id.img), convertView);
            else
                deselectImage((ImageView) convertView.findViewById(R.id.img), convertView);

            return convertView;

        }


        /**
         * Rebuilds imagestype alongside the returned path list, so both lists keep the same length
         * and order as the album's photos.
         */
        private ArrayList<String> getImagesPath() {
            ArrayList<String> media = new ArrayList<>();
            imagestype = new ArrayList<>();
            for (GalleryPhoto photo : album.getAlbumPhotos()) {
                media.add(photo.getPhotoUri());

                imagestype.add(photo.getType());
            }
            return media;

        }

    }

    /**
     * The view must be a FrameLayout, the cell root. Clearing its foreground removes the check
     * mark, and a zero-alpha filter leaves the image untinted.
     */
    public void deselectImage(ImageView imageView, View view) {
        ((FrameLayout) view).setForeground(null);
        imageView.setColorFilter(Color.argb(0, 0, 0, 0));
    }

    public void selectImageView(final ImageView imageView, View view) {
        // Alpha 100 of 255 darkens the image with about 39% black, while the check icon is drawn
        // as the cell's foreground.
        imageView.setColorFilter(Color.argb(100, 0, 0, 0));
        ((FrameLayout) view).setForeground(getResources().getDrawable(R.drawable.ic_check_white_24dp));
    }


    /**
     * Reads embedded cover art with MediaMetadataRetriever synchronously while the cell is being
     * bound.
     */
    void setAudioImage(String uri,ImageView img) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        byte[] artBytes;
        try {
            mmr.setDataSource(uri);
            artBytes =  mmr.getEmbeddedPicture();
        } catch (RuntimeException e) {
            artBytes = null;
        } finally {
            // release runs whether or not the read succeeded.
            try {
                mmr.release();
            } catch (Exception e) {
                // nothing more to free
            }
        }
        // Audio cells get 100-pixel padding on every side, and getView restores the original
        // padding before the next bind.
        img.setPadding(100,100,100,100);
        if(artBytes!=null)
        {
            Bitmap bm = BitmapFactory.decodeByteArray(artBytes, 0, artBytes.length);
            img.setImageBitmap(bm);
        }
        else { img.setScaleType(ImageView.ScaleType.CENTER);
            img.setImageResource(R.drawable.ic_audiotrack_black_24dp);}
    }
}
