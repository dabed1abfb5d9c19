package com.solsarix.app.Back_Stick_Upload.Activities.Video_upload;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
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
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.solsarix.app.Back_Stick_Upload.Activities.Image_upload.Image_Data;
import com.solsarix.app.Back_Stick_Upload.Activities.Image_upload.Recycler_Adapter;
import com.solsarix.app.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Moderator tool for video backgrounds: pick videos, give each a name and an order, then each video
 * and its first frame go to Storage and an entry to the "Video" + to collection (VideoBackground),
 * which the drawing screen and QuestionSet list.
 */
public class MainActivity_video extends AppCompatActivity {

    FloatingActionButton add_image_button, save_button;
    String to;
    private final int SELECT_VIDEO = 100;
    RecyclerView recycler_view;
    Recycler_Adapter adapter;
    ArrayList<Image_Data> mArrayBitmap = new ArrayList<>();
    StorageReference storage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_background__upload);
        to = getIntent().getStringExtra("to");
        storage = FirebaseStorage.getInstance().getReference();
        add_image_button = findViewById(R.id.add_image_button);
        recycler_view = findViewById(R.id.recycler_view);
        save_button = findViewById(R.id.save_button);
        adapter = new Recycler_Adapter(MainActivity_video.this, mArrayBitmap);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        recycler_view.setAdapter(adapter);

        add_image_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent Int = new Intent();
                Int.setType("video/*");
                Int.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                Int.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(Int, "Select Your Videos"), SELECT_VIDEO);
            }
        });

        save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter.List_Return().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "NO Videos Selected", Toast.LENGTH_LONG).show();
                    return;
                }
                boolean a = false;
                for (Image_Data data : adapter.List_Return()) {
                    // Like the image upload, entries without a name and a numeric order are skipped.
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
        if (requestCode == SELECT_VIDEO && resultCode == RESULT_OK && null != data) {
            if (data.getData() != null) {
                addVideo(data.getData());
            } else if (data.getClipData() != null) {
                ClipData mClipData = data.getClipData();
                for (int i = 0; i < mClipData.getItemCount(); i++) {
                    addVideo(mClipData.getItemAt(i).getUri());
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(MainActivity_video.this, "You haven't picked Video", Toast.LENGTH_LONG).show();
        }
    }

    private void addVideo(Uri uri) {
        Bitmap frame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(this, uri);
            frame = retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            Log.d("TAG", "no frame " + e.getMessage());
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (frame == null) {
            frame = BitmapFactory.decodeResource(getResources(), R.drawable.temp_thumbnail);
        }
        mArrayBitmap.add(new Image_Data(frame, null, null, uri.toString()));
    }

    private void upload(final Image_Data data) {
        final StorageReference video = storage.child("videos/" + UUID.randomUUID().toString());
        final StorageReference thumbnail = storage.child("images/" + UUID.randomUUID().toString());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        data.getImage().compress(Bitmap.CompressFormat.JPEG, 80, baos);

        final Task<Uri> videoUrl = video.putFile(Uri.parse(data.getImagePath())).continueWithTask(task -> video.getDownloadUrl());
        final Task<Uri> thumbnailUrl = thumbnail.putBytes(baos.toByteArray()).continueWithTask(task -> thumbnail.getDownloadUrl());
        Tasks.whenAllSuccess(videoUrl, thumbnailUrl).addOnSuccessListener(new OnSuccessListener<List<Object>>() {
            @Override
            public void onSuccess(List<Object> urls) {
                Map<String, Object> entry = new HashMap<>();
                entry.put("Name", data.getImage_name());
                entry.put("Order", Integer.parseInt(data.getImage_order()));
                entry.put("Path", urls.get(0).toString());
                entry.put("Thumbnail", urls.get(1).toString());
                entry.put("Status", 1);
                entry.put("timeInMills", Calendar.getInstance().getTimeInMillis());
                FirebaseFirestore.getInstance().collection("Video" + to).document().set(entry);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Log.d("ExceptionWhileUPloading", exception.toString());
            }
        });
    }
}
