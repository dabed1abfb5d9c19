package com.solsarix.app.FirebaseServices;

import androidx.collection.ArrayMap;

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
        data.put("image", item.getUserPic());
        new FcmNotifier().send(fcmToken, data);
    }
}
