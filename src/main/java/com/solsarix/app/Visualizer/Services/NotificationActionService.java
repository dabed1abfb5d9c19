package com.solsarix.app.Visualizer.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the media notification's buttons and passes the pressed action on, within the app, as a
 * TRACKS_TRACKS broadcast with the action under "actionname", for the playing screen (a Playable)
 * to play or pause.
 */
public class NotificationActionService extends BroadcastReceiver {

    public static final String TRACKS = "TRACKS_TRACKS";

    @Override
    public void onReceive(Context context, Intent intent) {
        context.sendBroadcast(new Intent(TRACKS).setPackage(context.getPackageName())
                .putExtra("actionname", intent.getAction()));
    }
}
