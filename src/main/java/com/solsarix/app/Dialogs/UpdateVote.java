/*
 * Background service that writes one vote number onto a single board document in Firestore, at
 * week_contest/week_<week>/board/<boardid>. Each start command carries its own vote, week and
 * board id in the intent. The write is asynchronous, and both its success and failure callbacks
 * call stopSelf with that start's id, so the service ends when the callback for its latest start
 * arrives.
 */
package com.solsarix.app.Dialogs;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

public class UpdateVote extends Service {
    public UpdateVote() {
    }

    @Override
    public void onCreate() {


    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The vote arrives as an int extra and is widened to long, so Firestore stores it as an
        // integer number; a missing extra gives -1.
        long vote = intent.getIntExtra("vote",-1);
        long week = intent.getLongExtra("week",13);
        String boardid = intent.getStringExtra("boardid");



        Map<String, Object> votes = new HashMap<>();
        votes.put("vote", vote);

        // Example: week 12 gives the document id week_12.
        String week_string = "week_"+week;

        Log.d("TAG", "uploaded "+vote+" "+week+boardid);

        // update() writes only the vote field and leaves the board's other fields as they are;
        // Firestore fails the call if the board document does not exist, which ends in the failure
        // listener.
        FirebaseFirestore.getInstance()
                .collection("week_contest").document(week_string).collection("board")
                .document(boardid).update(votes)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d("TAG", "uploaded "+vote+" "+week);
                        // stopSelf(startId) stops the service only if startId is the most recent
                        // start, so an earlier upload finishing does not end a later one still in
                        // flight.
                        stopSelf(startId);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d("TAG", "exp"+e.getMessage());
                stopSelf(startId);
            }
        });




        // The vote lives only in this start's intent, so a restart after the process is killed
        // would bring a null intent and nothing to upload; the service is not restarted.
        return START_NOT_STICKY;
    }
}
