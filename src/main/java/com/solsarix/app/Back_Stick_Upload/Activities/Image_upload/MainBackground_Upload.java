/*
 * Lets a moderator pick one or more images from a content picker, shows them in a vertical list
 * and hands the list on for upload. Each picker result appends Image_Data items to mArrayBitmap
 * and rebuilds the adapter over the whole list, so picks accumulate. Saving reads the items back
 * from the adapter and checks that every item has an order and at least one has a name. It then
 * sends them as JSON, with the target collection name, to UploadActivity. Read-storage permission
 * is requested at creation, but picking does not wait for the answer.
 */
package com.solsarix.app.Back_Stick_Upload.Activities.Image_upload;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.solsarix.app.R;

import java.util.ArrayList;

public class MainBackground_Upload extends AppCompatActivity {

    FloatingActionButton add_image_button,save_button;
    /**
     * Target collection name from the launching intent, passed on unchanged to UploadActivity,
     * which writes its entries into the Firestore collection of that name.
     */
    String to;
    private final int REQUEST_CODE_ASK_READ_PERMISSIONS = 124;
    private final int REQUEST_CODE_ASK_WRITE_PERMISSIONS = 125;
    private final int SELECT_IMAGE = 100;
    RecyclerView recycler_view;
    Recycler_Adapter adapter;
    LinearLayoutManager layoutManager;
    boolean read = false,write=false;
    /**
     * Both lists grow with every pick and are never cleared while this activity lives;
     * mArrayBitmap is the one shown and saved, through the adapter.
     */
    ArrayList<Uri> mArrayUri = new ArrayList<>();
    ArrayList<Image_Data> mArrayBitmap = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_background__upload);
        add_image_button = findViewById(R.id.add_image_button);
        to = getIntent().getStringExtra("to");
        recycler_view = findViewById(R.id.recycler_view);
        save_button = findViewById(R.id.save_button);
        save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(),UploadActivity.class);
                boolean a = false;
                Gson gson = new Gson();
                // adapter is only created in onActivityResult, so saving before any picker result
                // returns makes List_Return throw NullPointerException, which is caught below as
                // no images selected.
                try {
                    // An empty list, which a cancelled pick can leave behind, falls through
                    // without any message; the else below belongs to the check on a, not to this
                    // one.
                    if (!adapter.List_Return().isEmpty()) {

                        for (Image_Data data : adapter.List_Return()) {
                            // Every item needs an order, or its database entry fails. One item with a
                            // name as well is enough to pass; items without a name are stored unnamed.
                            if (data.getImage_order() == null) {
                                a = false;
                                break;
                            }
                            if((data.getImage_name()!=null && data.getImage_order()!=null)){
                                a = true;
                            }
                        }
                        // For items ordered 1 and 2 where only the second is named, a ends true
                        // and both are sent; if a later third item has no order, the break leaves
                        // a false whatever came before.
                        if(a){
                            // Intent extras can't hold the list directly, so it is sent as JSON,
                            // leaving out the Bitmaps, which don't survive JSON; UploadActivity
                            // parses it back into ArrayList<Image_Data> with Gson and decodes each
                            // image again from its imagePath.
                            intent.putExtra("myArrayObj",gson.toJson(adapter.List_Return()));
                            intent.putExtra("to",to);
                        startActivity(intent);
                    }
                    else {
                            Toast.makeText(getApplicationContext(),"Fields are Empty",Toast.LENGTH_LONG).show();
                        }
                    }
                }
                catch (NullPointerException e){
                    Toast.makeText(getApplicationContext(),"NO Images Selected",Toast.LENGTH_LONG).show();
                }

            }
        });

        // Runs on every creation; the request is made only while read access is not granted, and
        // its answer arrives in onRequestPermissionsResult.
        permissionsRequest();



        add_image_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                loadImages();

            }
        });
    }

    private void permissionsRequest() {


            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_READ_PERMISSIONS);
            }


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the read request code is handled; results for any other code are ignored.
        switch (requestCode) {
            case REQUEST_CODE_ASK_READ_PERMISSIONS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // READ PERMISSION Granted
                    read = true;

                }
                break;
        }
    }




    private void loadImages() {

            Intent Int = new Intent();
            Int.setType("image/*");
            // With multiple selection the picker returns a single Uri in getData(), several in
            // ClipData, or both; onActivityResult reads ClipData whenever it is there.
            Int.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            Int.setAction(Intent.ACTION_GET_CONTENT);
            // The chooser's result comes back to onActivityResult under SELECT_IMAGE.
            startActivityForResult(Intent.createChooser(Int, "Select Your Pictures"), SELECT_IMAGE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any failure, such as getBitmap being unable to open or decode a Uri, ends in one toast;
        // items added before it stay in the lists, so of five picks where the third fails, the
        // first two are kept.
        try {

            // When an Image is picked
            if (requestCode == SELECT_IMAGE && resultCode == RESULT_OK && null != data) {

                // Single pick: the Uri is only in getData.
                if (data.getClipData() == null && data.getData() != null) {
                    Uri mImageUri = data.getData();
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mImageUri);
                    mArrayUri.add(mImageUri);
                    mArrayBitmap.add(new Image_Data(bitmap,null,null,mImageUri.toString()));

                } else {
                    if (data.getClipData() != null) {
                        ClipData mClipData = data.getClipData();
                        for (int i = 0; i < mClipData.getItemCount(); i++) {
                            ClipData.Item item = mClipData.getItemAt(i);
                            Uri uri = item.getUri();
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                            mArrayBitmap.add(new Image_Data(bitmap,null,null,uri.toString()));
                            mArrayUri.add(uri);
                        }
                    }
                }

            } else {
                // Reached on a cancelled pick, an empty result or any other request code.
                Toast.makeText(MainBackground_Upload.this, "You haven't picked Image", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(MainBackground_Upload.this, "Something went wrong", Toast.LENGTH_LONG).show();
        }
       // Rebuilt after every result, including a cancel or a failure, over the whole accumulated
       // list; from then on saving no longer hits the null-adapter case.
       adapter = new Recycler_Adapter(MainBackground_Upload.this,mArrayBitmap);
        layoutManager = new LinearLayoutManager(this);
        recycler_view.setLayoutManager(layoutManager);
        recycler_view.setAdapter(adapter);

    }
    @Override
    public void onBackPressed() {

        // Finishes this activity and every one below it in the same task, so back leaves the whole
        // chain instead of returning one step, including an UploadActivity left beneath a new
        // instance of this screen.
        finishAffinity();
        super.onBackPressed();
    }
}
