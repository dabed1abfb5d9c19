/*
 * Builds a JSON message addressed to one token, with the non-null entries of a string map as its
 * data, and posts it on the shared Volley queue with an Authorization header built from a string
 * resource. The response or error is only logged, and the caller gets no result back.
 */
package com.solsarix.app.FirebaseServices;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.FirebaseApp;
import com.solsarix.app.R;
import com.solsarix.app.Utils.MyVolley;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a data message to one device's FCM registration token through FCM's HTTP send endpoint,
 * on the app's Volley queue. FirebaseMessengingService on that device turns the data into a
 * notification by its click_action.
 */
public class FcmNotifier {

    static final String FCM_URL = "https://fcm.googleapis.com/fcm/send";

    public void send(String token, Map<String, String> data) {
        JSONObject message = new JSONObject();
        try {
            message.put("to", token);
            JSONObject payload = new JSONObject();
            // Entries whose value is null are skipped, so a missing field such as an absent photo
            // never appears in the payload.
            for (Map.Entry<String, String> entry : data.entrySet()) {
                if (entry.getValue() != null)
                    payload.put(entry.getKey(), entry.getValue());
            }
            message.put("data", payload);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // The context comes from the default FirebaseApp, so the notifier needs no context of its
        // own, but Firebase must already be initialised or getInstance throws.
        Context context = FirebaseApp.getInstance().getApplicationContext();
        String key = context.getString(R.string.fcm_server_key);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, FCM_URL, message,
                response -> Log.d("FCM_TOKEN", "sent: " + response),
                error -> Log.d("FCM_TOKEN", "not sent: " + error)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "key=" + key);
                return headers;
            }
        };
        MyVolley.getInstance().getRequestQueue().add(request);
    }
}
