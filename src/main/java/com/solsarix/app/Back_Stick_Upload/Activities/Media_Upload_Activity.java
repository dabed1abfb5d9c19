/*
 * Shared base for the moderators' song and video upload screens. A subclass passes its picker mime
 * type and a word for one file. It supplies add, which turns a picked Uri into an Image_Data row
 * in mArrayBitmap, and upload, which sends one row. onActivityResult feeds each returned Uri to
 * add and refreshes the list. The save button calls upload for each row whose name and order are
 * set and whose order is all digits, then closes the screen if at least one row qualified.
 */
package com.solsarix.app.Back_Stick_Upload.Activities;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.solsarix.app.Back_Stick_Upload.Activities.Image_upload.Image_Data;
import com.solsarix.app.Back_Stick_Upload.Activities.Image_upload.Recycler_Adapter;
import com.solsarix.app.R;

import java.util.ArrayList;

/**
 * The moderators' upload screen for songs and videos: pick files of one kind, give each a name and
 * an order, then each entry with a name and a numeric order is uploaded by the subclass.
 */
public abstract class Media_Upload_Activity extends AppCompatActivity {

    FloatingActionButton add_image_button, save_button;
    /**
     * Read from the "to" extra; MainActivity_video appends it to its collection name.
     */
    protected String to;
    private final int SELECT_MEDIA = 100;
    RecyclerView recycler_view;
    Recycler_Adapter adapter;
    /**
     * Rows the list shows; handed to Recycler_Adapter in onCreate, and the subclasses' add methods
     * append to it.
     */
    protected ArrayList<Image_Data> mArrayBitmap = new ArrayList<>();
    /**
     * Root Storage reference; subclasses build their file paths under it.
     */
    protected StorageReference storage;

    private final String mimeType, kind;

    /** The picker's mime type, e.g. "audio/*", and the word for one file, e.g. "Song". */
    protected Media_Upload_Activity(String mimeType, String kind) {
        this.mimeType = mimeType;
        this.kind = kind;
    }

    /** Adds a row for the picked file. */
    protected abstract void add(Uri uri);

    /**
     * Called only for rows that passed the save check, so the order is a non-empty string of
     * digits when it arrives here.
     */
    protected abstract void upload(Image_Data data);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_background__upload);
        to = getIntent().getStringExtra("to");
        storage = FirebaseStorage.getInstance().getReference();
        add_image_button = findViewById(R.id.add_image_button);
        recycler_view = findViewById(R.id.recycler_view);
        save_button = findViewById(R.id.save_button);
        adapter = new Recycler_Adapter(this, mArrayBitmap);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        recycler_view.setAdapter(adapter);

        add_image_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent Int = new Intent();
                Int.setType(mimeType);
                // EXTRA_ALLOW_MULTIPLE lets the picker return several files in ClipData, which
                // onActivityResult handles.
                Int.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                Int.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(Int, "Select Your " + kind + "s"), SELECT_MEDIA);
            }
        });

        save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter.List_Return().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "NO " + kind + "s Selected", Toast.LENGTH_LONG).show();
                    return;
                }
                boolean a = false;
                for (Image_Data data : adapter.List_Return()) {
                    // Entries without a name and a numeric order are skipped.
                    if (data.getImage_name() != null && data.getImage_order() != null && data.getImage_order().matches("\\d+")) {
                        // For example, order "3" passes while "3a" or "" is skipped; an empty name
                        // still passes because only null is checked.
                        a = true;
                        upload(data);
                    }
                }
                // upload only starts the transfers, so Done shows and the screen closes before
                // they finish; the subclasses only log failures.
                if (a) {
                    Toast.makeText(getApplicationContext(), "Done", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Fields are Empty", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_MEDIA && resultCode == RESULT_OK && null != data) {
            // Several picked files arrive as ClipData, while a single one may come only through
            // getData, so both paths are needed.
            if (data.getClipData() != null) {
                ClipData mClipData = data.getClipData();
                for (int i = 0; i < mClipData.getItemCount(); i++) {
                    add(mClipData.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                add(data.getData());
            }
            adapter.notifyDataSetChanged();
        } else {
            // Shown when the picker is cancelled or returns no data.
            Toast.makeText(this, "You haven't picked " + kind, Toast.LENGTH_LONG).show();
        }
    }
}
