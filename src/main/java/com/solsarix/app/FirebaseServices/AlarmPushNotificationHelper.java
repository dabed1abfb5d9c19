// SCAFFOLD: the shape its callers need, no behaviour yet; its issue replaces it with the real class.
package com.solsarix.app.FirebaseServices;

import com.solsarix.app.Models.KanbanItem;

public class AlarmPushNotificationHelper {
    public void sendPushNotification(String fcmToken, KanbanItem item) throws java.net.MalformedURLException {
    }
}
