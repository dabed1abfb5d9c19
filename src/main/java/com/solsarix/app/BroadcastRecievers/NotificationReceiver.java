package com.solsarix.app.BroadcastRecievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.RemoteInput;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.WorkManager.UploadPodWorker;

import java.util.HashMap;

/**
 * The notifications' actions: "Cancel" on the upload's progress notification stops the upload, and
 * "REPLY" on a group chat notification posts the typed text to that group's chat as the signed-in
 * user, as DiscussionActivity writes a text message.
 */
public class NotificationReceiver extends BroadcastReceiver {

    /** FirebaseMessengingService's KEY_REPLY. */
    private static final String KEY_REPLY = "key_reply";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getBooleanExtra("cancel", false)) {
            UploadPodWorker.cancelTask();
            return;
        }
        Bundle results = RemoteInput.getResultsFromIntent(intent);
        String groupid = intent.getStringExtra("groupid");
        if (results == null || results.getCharSequence(KEY_REPLY) == null || groupid == null)
            return;
        String message = results.getCharSequence(KEY_REPLY).toString();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        HashMap<String, Object> data = new HashMap<>();
        data.put("userid", context.getSharedPreferences("login", Context.MODE_PRIVATE).getString("userid", ""));
        data.put("fullname", context.getSharedPreferences("login", Context.MODE_PRIVATE).getString("fullname", ""));
        data.put("userpic", user == null ? null : String.valueOf(user.getPhotoUrl()));
        data.put("message", message);
        data.put("timestamp", System.currentTimeMillis());
        data.put("type", "1");
        FirebaseFirestore.getInstance().collection("Discussion").document(groupid).collection("items").add(data);
    }
}
