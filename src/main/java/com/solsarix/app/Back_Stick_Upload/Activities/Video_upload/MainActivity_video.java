/*
 * Fills the base upload screen's hooks for video backgrounds. add takes the first frame of each
 * picked video as its row picture, falling back to a stock thumbnail when no frame can be read.
 * upload sends the video and a JPEG of that picture to Storage in parallel. Once both download
 * URLs are back, it writes one entry to the collection named "Video" plus the "to" extra.
 */
package com.solsarix.app.Back_Stick_Upload.Activities.Video_upload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.StorageReference;
import com.solsarix.app.Back_Stick_Upload.Activities.Image_upload.Image_Data;
import com.solsarix.app.Back_Stick_Upload.Activities.Media_Upload_Activity;
import com.solsarix.app.R;

import java.io.ByteArrayOutputStream;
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
public class MainActivity_video extends Media_Upload_Activity {

    public MainActivity_video() {
        super("video/*", "Video");
    }

    @Override
    protected void add(Uri uri) {
        Bitmap frame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Errors reading the file come as RuntimeException, so a broken or unsupported file
            // falls back to the stock picture rather than ending the picker result.
            retriever.setDataSource(this, uri);
            frame = retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            Log.d("TAG", "no frame " + e.getMessage());
        } finally {
            try {
                // Released in finally so the retriever is freed on both paths; errors from release
                // itself are ignored.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (frame == null) {
            frame = BitmapFactory.decodeResource(getResources(), R.drawable.temp_thumbnail);
        }
        // The picture kept here is the one upload later compresses and stores as the thumbnail.
        mArrayBitmap.add(new Image_Data(frame, null, null, uri.toString()));
    }

    @Override
    protected void upload(final Image_Data data) {
        final StorageReference video = storage.child("videos/" + UUID.randomUUID().toString());
        final StorageReference thumbnail = storage.child("images/" + UUID.randomUUID().toString());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 80, held in memory and sent with putBytes.
        data.getImage().compress(Bitmap.CompressFormat.JPEG, 80, baos);

        final Task<Uri> videoUrl = video.putFile(Uri.parse(data.getImagePath())).continueWithTask(task -> video.getDownloadUrl());
        final Task<Uri> thumbnailUrl = thumbnail.putBytes(baos.toByteArray()).continueWithTask(task -> thumbnail.getDownloadUrl());
        // whenAllSuccess returns results in the order the tasks are given, so index 0 is the video
        // URL and index 1 the thumbnail URL; if either fails, no entry is written.
        Tasks.whenAllSuccess(videoUrl, thumbnailUrl).addOnSuccessListener(new OnSuccessListener<List<Object>>() {
            @Override
            public void onSuccess(List<Object> urls) {
                Map<String, Object> entry = new HashMap<>();
                entry.put("Name", data.getImage_name());
                entry.put("Order", Integer.parseInt(data.getImage_order()));
                entry.put("Path", urls.get(0).toString());
                entry.put("Thumbnail", urls.get(1).toString());
                entry.put("Status", 1);
                // Time the entry is written, not the time the file was picked.
                entry.put("timeInMills", Calendar.getInstance().getTimeInMillis());
                // For example, a "to" extra of "Background" writes to "VideoBackground".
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
