package com.solsarix.app.Back_Stick_Upload.Activities.Music_upload;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.solsarix.app.Back_Stick_Upload.Activities.Image_upload.Image_Data;
import com.solsarix.app.Back_Stick_Upload.Activities.Image_upload.Recycler_Adapter;
import com.solsarix.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Moderator tool for music: pick audio tracks, give each a name and an order, then each track goes
 * to Storage under 0000Audio/ and an entry {name, url, order, status 1} to Audio_Input, the song
 * list of the video editor.
 */
public class MainActivity_Audio extends AppCompatActivity {

    FloatingActionButton add_image_button, save_button;
    String to;
    private final int SELECT_AUDIO = 100;
    RecyclerView recycler_view;
    Recycler_Adapter adapter;
    ArrayList<Image_Data> mArrayBitmap = new ArrayList<>();
    StorageReference storage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_background__upload);
        to = getIntent().getStringExtra("to");
        Log.d("TAG", to + "to");
        storage = FirebaseStorage.getInstance().getReference();
        add_image_button = findViewById(R.id.add_image_button);
        recycler_view = findViewById(R.id.recycler_view);
        save_button = findViewById(R.id.save_button);
        adapter = new Recycler_Adapter(MainActivity_Audio.this, mArrayBitmap);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        recycler_view.setAdapter(adapter);

        add_image_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent Int = new Intent();
                Int.setType("audio/*");
                Int.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                Int.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(Int, "Select Your Songs"), SELECT_AUDIO);
            }
        });

        save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter.List_Return().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "NO Songs Selected", Toast.LENGTH_LONG).show();
                    return;
                }
                boolean a = false;
                for (Image_Data data : adapter.List_Return()) {
                    if (data.getImage_name() != null && data.getImage_order() != null && data.getImage_order().matches("\\d+")) {
                        a = true;
                        upload(data);
                    }
                }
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
        if (requestCode == SELECT_AUDIO && resultCode == RESULT_OK && null != data) {
            if (data.getData() != null) {
                addSong(data.getData());
            } else if (data.getClipData() != null) {
                ClipData mClipData = data.getClipData();
                for (int i = 0; i < mClipData.getItemCount(); i++) {
                    addSong(mClipData.getItemAt(i).getUri());
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(MainActivity_Audio.this, "You haven't picked Song", Toast.LENGTH_LONG).show();
        }
    }

    private void addSong(Uri uri) {
        mArrayBitmap.add(new Image_Data(BitmapFactory.decodeResource(getResources(), R.drawable.ic_audiotrack_black_24dp), null, null, uri.toString()));
    }

    private void upload(final Image_Data data) {
        final StorageReference song = storage.child("0000Audio/" + UUID.randomUUID().toString());
        song.putFile(Uri.parse(data.getImagePath())).continueWithTask(task -> song.getDownloadUrl())
                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        Map<String, Object> entry = new HashMap<>();
                        entry.put("name", data.getImage_name());
                        entry.put("url", uri.toString());
                        entry.put("order", Integer.parseInt(data.getImage_order()));
                        entry.put("status", 1);
                        FirebaseFirestore.getInstance().collection("Audio_Input").document().set(entry);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Log.d("ExceptionWhileUPloading", exception.toString());
                    }
                });
    }
}
