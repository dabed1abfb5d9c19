/*
 * Posts a media notification for one track, checks its title, text and first action, then fires
 * that action to see what it broadcasts. The notification is read back from the shadow
 * notification manager and the broadcasts from the application's shadow, so both checks run
 * without a device.
 */
package com.solsarix.app.Visualizer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.solsarix.app.R;
import com.solsarix.app.Visualizer.Notification.CreateNotification;
import com.solsarix.app.Visualizer.Services.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaNotificationTest {

    @Test
    public void theMediaNotificationShowsTheTrackAndPassesPlayOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // the player's channel, as Notes2Activity's createChannel makes it
        manager.createNotificationChannel(new NotificationChannel(CreateNotification.CHANNEL_ID, "Music Player", NotificationManager.IMPORTANCE_LOW));
        CreateNotification.createNotification(app, new Track("Evening", "Ann", R.drawable.molecule), R.drawable.player_play_btn, 0, 1);

        // The test expects the notification under id 1, with the track's title as content title
        // and its artist as content text.
        Notification shown = shadowOf(manager).getNotification(1);
        assertEquals("Evening", shadowOf(shown).getContentTitle().toString());
        assertEquals("Ann", shadowOf(shown).getContentText().toString());
        NotificationCompat.Action play = NotificationCompat.getAction(shown, 0);
        assertEquals("Play", play.getTitle().toString());

        // Sending the action's PendingIntent queues its broadcast; idling the main looper lets it
        // be delivered and handled before the broadcasts are read.
        play.getActionIntent().send();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The newest recorded broadcast is taken, and it must carry action TRACKS_TRACKS with the
        // play action in its actionname extra.
        Intent passedOn = sent.get(sent.size() - 1);
        assertEquals("TRACKS_TRACKS", passedOn.getAction());
        assertEquals(CreateNotification.ACTION_PLAY, passedOn.getStringExtra("actionname"));
    }
}
