/*
 * Fills the base upload screen's hooks for audio. The constructor sets the picker to audio files
 * and the word "Song". add makes a row with a stock audio icon as its picture and keeps the file
 * Uri as a string. upload sends the file to Storage, asks for its download URL and then writes the
 * Firestore entry.
 */
package com.solsarix.app.Back_Stick_Upload.Activities.Music_upload;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.StorageReference;
import com.solsarix.app.Back_Stick_Upload.Activities.Image_upload.Image_Data;
import com.solsarix.app.Back_Stick_Upload.Activities.Media_Upload_Activity;
import com.solsarix.app.R;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Moderator tool for music: pick audio tracks, give each a name and an order, then each track goes
 * to Storage under 0000Audio/ and an entry {name, url, order, status 1} to Audio_Input, the song
 * list of the video editor.
 */
public class MainActivity_Audio extends Media_Upload_Activity {

    public MainActivity_Audio() {
        super("audio/*", "Song");
    }

    @Override
    protected void add(Uri uri) {
        // Name and order start null and are set on the row before saving; upload parses the stored
        // Uri string back.
        mArrayBitmap.add(new Image_Data(BitmapFactory.decodeResource(getResources(), R.drawable.ic_audiotrack_black_24dp), null, null, uri.toString()));
    }

    @Override
    protected void upload(final Image_Data data) {
        // A random UUID as the file name keeps two tracks with the same name from overwriting each
        // other.
        final StorageReference song = storage.child("0000Audio/" + UUID.randomUUID().toString());
        // continueWithTask chains the URL request after the upload; if either step fails, no entry
        // is written and the error is only logged.
        song.putFile(Uri.parse(data.getImagePath())).continueWithTask(task -> song.getDownloadUrl())
                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        Map<String, Object> entry = new HashMap<>();
                        entry.put("name", data.getImage_name());
                        entry.put("url", uri.toString());
                        // The order parses as an int because the base class passes on only rows
                        // whose order is all digits.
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
