package com.solsarix.app.SpinWheel;

import android.util.Log;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the vote values shown on the spin wheel. They are read once from Firestore
 * (Moderators/WheelTemplate, field "votes") when the home screen starts.
 */
public class OnlineData {

    private static final String TAG = "OnlineData";
    private static final List<String> wheelTemplate = new ArrayList<>();

    public static void fetchWheelTemplate() {
        FirebaseFirestore.getInstance().collection("Moderators").document("WheelTemplate").get()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful() || task.getResult() == null) {
                        Log.e(TAG, "fetchWheelTemplate: ", task.getException());
                        return;
                    }
                    DocumentSnapshot snapshot = task.getResult();
                    List<?> votes = (List<?>) snapshot.get("votes");
                    if (votes == null)
                        return;
                    wheelTemplate.clear();
                    for (Object vote : votes) {
                        wheelTemplate.add(String.valueOf(vote));
                    }
                });
    }

    public static List<String> getWheelTemplate() {
        return new ArrayList<>(wheelTemplate);
    }
}
