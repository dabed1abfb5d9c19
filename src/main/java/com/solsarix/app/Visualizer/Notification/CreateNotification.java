/*
 * Builds and posts an ongoing, low-priority media-style notification for a track, but only on
 * Android O and later; on older versions the call does nothing. A static media session, created
 * once, supplies the token for the MediaStyle. A broadcast PendingIntent to
 * NotificationActionService carries the play action, and tapping the notification body opens
 * Notes2Activity. Every call posts under the same notification id, so each new notification
 * replaces the previous one rather than adding another.
 */
package com.solsarix.app.Visualizer.Notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationManagerCompat;
import androidx.media.app.NotificationCompat;

import com.solsarix.app.Activities.Notes2Activity;
import com.solsarix.app.R;
import com.solsarix.app.Visualizer.Services.NotificationActionService;
import com.solsarix.app.Visualizer.Services.Track;

public class CreateNotification {
    /**
     * Android O and later show nothing posted to a channel that has not been registered under this
     * id.
     */
    public static final String CHANNEL_ID = "channel1";
    /**
     * Set as the action on the play intent, so the receiving service can tell that the play button
     * was pressed.
     */
    public static final String ACTION_PLAY = "actionplay";
    /**
     * Holds the most recently built notification and is overwritten on each call.
     */
    public static Notification notification;

    private static MediaSessionCompat mediaSessionCompat;

    /**
     * playbutton is a drawable resource id used as the action's icon, so a caller changes the
     * button's look by passing a different icon.
     */
    public static void createNotification(Context context, Track track, int playbutton, int pos, int size){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
            // one session is made on the first call and reused; its token ties the MediaStyle
            // notification to a media session.
            if (mediaSessionCompat == null) {
                mediaSessionCompat = new MediaSessionCompat(context.getApplicationContext(), "tag");
            }

            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), track.getImage());

            Intent intentPlay = new Intent(context, NotificationActionService.class)
                    .setAction(ACTION_PLAY);
            // Request codes 0 and 1 keep the broadcast and activity PendingIntents apart;
            // FLAG_UPDATE_CURRENT makes repeat calls reuse each one and refresh its contents.
            PendingIntent pendingIntentPlay = PendingIntent.getBroadcast(context, 0,
                    intentPlay, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent intent = new Intent(context, Notes2Activity.class);
            PendingIntent contenfIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);


            notification = new androidx.core.app.NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(track.getTitle())
                    .setContentText(track.getArtist())
                    .setLargeIcon(icon)
                    .setOnlyAlertOnce(true)
                    .setShowWhen(false)
                    .addAction(playbutton, "Play", pendingIntentPlay)
                    .setStyle(new NotificationCompat.MediaStyle()
                    .setShowActionsInCompactView(0)
                    .setMediaSession(mediaSessionCompat.getSessionToken())
                    )
                    .setPriority(androidx.core.app.NotificationCompat.PRIORITY_LOW)
                    .setOngoing(true)
                    .build();

            notificationManagerCompat.notify(1,notification);
        }
    }


}
