package com.solsarix.app.FirebaseServices;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.Models.KanbanItem;

import java.net.MalformedURLException;
import java.util.Map;

/**
 * The push AlarmReceiver sends each assignee when a reminder fires: a data message that
 * FirebaseMessengingService shows as a board notification opening the reminder's board.
 */
public class AlarmPushNotificationHelper {

    public void sendPushNotification(String fcmToken, KanbanItem item) throws MalformedURLException {
        Map<String, String> data = new ArrayMap<>();
        data.put("click_action", "com.solsarix.app.Activities.ListNoteActivity_TARGETNOTIFICATION");
        data.put("boardid", item.getBoardid());
        data.put("groupid", item.getGroupId());
        data.put("type", item.getType());
        data.put("podname", item.getTitle());
        data.put("desc", item.getDesc());
        // The board push is shown once this image loads: the author's photo, as their users
        // document holds it.
        FirebaseFirestore.getInstance().collection("users").document(item.getUserId()).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                data.put("image", task.getResult().getString("user_photo"));
                new FcmNotifier().send(fcmToken, data);
            }
        });
    }
}
