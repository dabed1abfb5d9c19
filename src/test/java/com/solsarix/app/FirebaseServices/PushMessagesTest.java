/*
 * Drives the app's messaging service with data messages built as intents, then inspects the
 * notification it posts: which activity its tap opens and with which extras, what its custom views
 * show, what its reply action writes to Firestore, and what a board notification keeps in the
 * local database until it is dismissed. The deliver helper clears earlier notifications, starts
 * the service with the key/value pairs as extras and drains the main looper, so each call sees
 * only its own notification. The last test chains a reminder, fired through another test's
 * helpers, into a push that is fed back into the service.
 */
package com.solsarix.app.FirebaseServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Activities.CollapsingActivity;
import com.solsarix.app.Activities.CreateGroupNotification;
import com.solsarix.app.Activities.DiscussionActivity;
import com.solsarix.app.Activities.Notes2Activity;
import com.solsarix.app.Activities.NotesActivity;
import com.solsarix.app.Activities.Single_SetView;
import com.solsarix.app.Activities.TopicFromActivity;
import com.solsarix.app.R;
import com.solsarix.app.Utils.AlarmReceiverTest;
import com.solsarix.app.database.PodsDBTools;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** Data messages from the app's server become notifications that open the right screen. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    /**
     * Prefix for the click_action values, which name a screen followed by "_TARGETNOTIFICATION".
     */
    private static final String APP = "com.solsarix.app.";
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void login() {
        // The service and the chat screen read userid and fullname from the "login" preferences,
        // and the reply test expects "me" as the writer's id. commit writes synchronously, so the
        // values are in place before the test body runs.
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("userid", "me").putString("fullname", "Mia").commit();
    }

    /** Delivers a data message as FCM does; returns the notification it posted, or null. */
    private Notification deliver(String... pairs) {
        // Clearing first means posted.get(0) below can only be the notification this message
        // produced.
        manager.cancelAll();
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Arguments are read as alternating key and value, so an odd count throws
        // ArrayIndexOutOfBoundsException at pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) push.putExtra(pairs[i], pairs[i + 1]);
        Robolectric.buildService(FirebaseMessengingService.class, push).create().startCommand(0, 1);
        // Runs the tasks the service posted to the main looper, so a notification it posts there
        // is visible before the manager is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Null when the service posted nothing, which is how aMessageLackingAFieldTheCodeChecks
        // detects a dropped message.
        return posted.isEmpty() ? null : posted.get(0);
    }

    private static Intent opens(Notification notification, Class<?> screen) {
        // Reads back the intent wrapped by the notification's PendingIntent. The assertion fails
        // if the target activity differs, and the intent is returned so callers can check its
        // extras.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void eachTargetOpensItsScreenWithItsExtras() {
        Intent post = opens(deliver("click_action", APP + "Activities.Notes2Activity_TARGETNOTIFICATION", "boardid", "b1", "title", "New vote", "body", "Ann voted"), Notes2Activity.class);
        assertEquals("b1", post.getStringExtra("boardid"));
        assertTrue(post.getBooleanExtra("From_notification", false));

        // The message's setid arrives under the renamed extra key "SetId".
        Intent set = opens(deliver("click_action", APP + "QuestionSet.Set_View_TARGETNOTIFICATION", "setid", "s1", "name", "Sunsets"), Single_SetView.class);
        assertEquals("s1", set.getStringExtra("SetId"));

        Intent comments = opens(deliver("click_action", APP + "Activities.CollapsingActivity_TARGETNOTIFICATION", "boardid", "b1", "postId", "p1",
                "comment_id", "c1", "desc", "Ann: nice", "type", "1"), CollapsingActivity.class);
        assertEquals("p1", comments.getStringExtra("postId"));
        assertEquals("c1", comments.getStringExtra("commentId"));

        Intent topic = opens(deliver("click_action", APP + "Activities.TopicFromActivity_TARGETNOTIFICATION", "boardid", "b1", "postId", "p2",
                "groupid", "g1", "pos", "2", "post", "Agenda"), TopicFromActivity.class);
        // boardid is passed on as "parentid", and type is "10" regardless of the message's own
        // fields.
        assertEquals("b1", topic.getStringExtra("parentid"));
        assertEquals("p2", topic.getStringExtra("postId"));
        assertEquals("10", topic.getStringExtra("type"));

        // a group invite names the screen under "activity"
        Notification invite = deliver("activity", APP + "Activities.CreateGroupNotification", "name", "Hikers", "desc", "Ann added you");
        opens(invite, CreateGroupNotification.class);
        assertEquals("Hikers", shadowOf(invite).getContentTitle().toString());
    }

    @Test
    public void aSecondSetPushOpensTheNewerSet() {
        deliver("click_action", APP + "QuestionSet.Set_View_TARGETNOTIFICATION", "setid", "s1", "name", "Sunsets");
        // The second notification must carry s2; the check fails if its intent still held the
        // first push's extras.
        Intent set = opens(deliver("click_action", APP + "QuestionSet.Set_View_TARGETNOTIFICATION", "setid", "s2", "name", "Rivers"), Single_SetView.class);
        assertEquals("s2", set.getStringExtra("SetId"));
    }

    @Test
    public void aMessageLackingAFieldTheCodeChecks() {
        // A message with no click_action and a set message with no setid post nothing. A post
        // message without boardid is still shown, with "nothing" as the board id.
        assertNull(deliver("name", "no click_action"));
        assertNull(deliver("click_action", APP + "QuestionSet.Set_View_TARGETNOTIFICATION", "name", "no setid"));
        Intent post = opens(deliver("click_action", APP + "Activities.Notes2Activity_TARGETNOTIFICATION", "title", "no boardid"), Notes2Activity.class);
        assertEquals("nothing", post.getStringExtra("boardid"));
    }

    /** The notification's own views, as the shade shows them. */
    private View shown(Notification notification) {
        // contentView holds RemoteViews; apply inflates them into real views under a throwaway
        // parent, so findViewById can read their texts.
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    private static String text(View views, int id) {
        // Throws ClassCastException if the id belongs to a view that is not a TextView.
        return ((TextView) views.findViewById(id)).getText().toString();
    }

    @Test
    public void chatAndCommentPushesShowTheirTextsInTheirViews() {
        View chat = shown(deliver("click_action", APP + "Activities.DiscussionActivity_TARGETNOTIFICATION", "name", "Hikers", "podiumname", "Hikers",
                "username", "Ann", "groupid", "g1", "userId", "u2", "type", "1", "desc", "Who comes?"));
        assertEquals("Hikers", text(chat, R.id.podiumname));
        // The sender's name is shown with ": " appended, ready to sit in front of the message
        // text.
        assertEquals("Ann: ", text(chat, R.id.username));
        assertEquals("Who comes?", text(chat, R.id.text));

        View comment = shown(deliver("click_action", APP + "Activities.CollapsingActivity_TARGETNOTIFICATION", "podiumname", "Garden", "boardid", "b1",
                "postId", "p1", "post", "Sunflowers", "comment_id", "c1", "desc", "Ann: lovely"));
        assertEquals("Garden", text(comment, R.id.podiumname));
        // A comment's desc is shown whole, name and text together as the message carries them.
        assertEquals("Ann: lovely", text(comment, R.id.desc));
    }

    @Test
    public void aGroupChatMessageOpensTheChatAndTakesAReply() {
        Notification chat = deliver("click_action", APP + "Activities.DiscussionActivity_TARGETNOTIFICATION", "name", "Hikers", "username", "Ann",
                "groupid", "g1", "userId", "u2", "type", "1", "desc", "Who comes?");
        Intent open = opens(chat, DiscussionActivity.class);
        assertEquals("g1", open.getStringExtra("groupid"));
        assertEquals("notification", open.getStringExtra("from"));

        // Action 0 is taken to be the reply. Its saved intent gets the typed text under
        // "key_reply", the way the system fills in a remote input, and is then broadcast to the
        // receiver.
        NotificationCompat.Action reply = NotificationCompat.getAction(chat, 0);
        Intent answer = shadowOf(reply.getActionIntent()).getSavedIntent();
        Bundle typed = new Bundle();
        typed.putCharSequence("key_reply", "Me!");
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), answer, typed);
        app.sendBroadcast(answer);
        shadowOf(Looper.getMainLooper()).idle();

        // After the reply is sent, the group's items collection should hold exactly one message,
        // written under the id from the login preferences.
        Task<QuerySnapshot> read = FirebaseFirestore.getInstance().collection("Discussion/g1/items").get();
        shadowOf(Looper.getMainLooper()).idle();
        List<DocumentSnapshot> items = read.getResult().getDocuments();
        assertEquals(1, items.size());
        assertEquals("Me!", items.get(0).getString("message"));
        assertEquals("me", items.get(0).getString("userid"));

        // a reply typed in the chat the notification opens goes to the same group's discussion
        DiscussionActivity opened = Robolectric.buildActivity(DiscussionActivity.class, open).setup().get();
        ((EditText) opened.findViewById(R.id.editWriteMessage)).setText("On my way");
        opened.findViewById(R.id.btnSend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        read = FirebaseFirestore.getInstance().collection("Discussion/g1/items").whereEqualTo("message", "On my way").get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, read.getResult().size());
    }

    @Test
    public void aBoardNotificationIsKeptUntilItIsDismissed() throws Exception {
        File image = new File(app.getFilesDir(), "board.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // An 8x8 PNG on disk gives the message's image field a real file to load.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Notification board = null;
        manager.cancelAll();
        deliver("click_action", APP + "Activities.ListNoteActivity_TARGETNOTIFICATION", "boardid", "b1", "groupid", "g1",
                "podname", "Garden", "desc", "Water the plants", "image", image.getPath());
        // This notification is not yet posted once the looper drains, so the loop polls up to 100
        // times 50 ms, about 5 seconds, idling the looper each round.
        for (int i = 0; i < 100 && board == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            List<Notification> posted = shadowOf(manager).getAllNotifications();
            board = posted.isEmpty() ? null : posted.get(0);
        }
        Intent open = opens(board, NotesActivity.class);
        assertEquals("b1", open.getStringExtra("boardid"));
        assertEquals("g1", open.getStringExtra("groupid"));
        // While the notification is showing, one row for board b1 is kept in the local database.
        assertEquals(1, PodsDBTools.getDatabase(app).feedDao().getNotificationByGroupId("b1").size());

        // deleteIntent is what the system sends when the user swipes the notification away, and
        // sending it is expected to remove that row.
        board.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, PodsDBTools.getDatabase(app).feedDao().getNotificationByGroupId("b1").size());
    }

    @Test
    public void aRemindersPushReachesTheAssigneesToken() throws Exception {
        // The assignee's token, which the outgoing push must be addressed to.
        FirebaseFirestore.getInstance().collection("users").document("u2").set(Collections.singletonMap("fcm", "token-u2"));
        // The author's photo, a download URL as the profile photo step stores it.
        File photo = new File(app.getFilesDir(), "firebase-storage/users/u1.png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The author's photo is stored as a file: URI to a local PNG, so loading it needs no
        // network.
        FirebaseFirestore.getInstance().collection("users").document("u1").set(Collections.singletonMap("user_photo", Uri.fromFile(photo).toString()));
        // Fires a reminder from author u1 to assignee u2, then waits for the JSON body of the push
        // that the reminder sends.
        AlarmReceiverTest.fireReminder(app, "u1", "u2");
        JSONObject sent = AlarmReceiverTest.awaitPush();
        assertEquals("token-u2", sent.getString("to"));
        JSONObject data = sent.getJSONObject("data");
        assertEquals(APP + "Activities.ListNoteActivity_TARGETNOTIFICATION", data.getString("click_action"));
        assertEquals("board-1", data.getString("boardid"));
        assertEquals("Water the plants", data.getString("podname"));

        // The assignee's device shows it, opening the board.
        manager.cancelAll();
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Copies every data field into intent extras, as deliver does with its pairs. getString
        // turns each value into the string form the service reads.
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            push.putExtra(key, data.getString(key));
        }
        Robolectric.buildService(FirebaseMessengingService.class, push).create().startCommand(0, 1);
        Notification shown = null;
        for (int i = 0; i < 100 && shown == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            List<Notification> posted = shadowOf(manager).getAllNotifications();
            shown = posted.isEmpty() ? null : posted.get(0);
        }
        // The board's podname becomes the notification title on the assignee's device.
        assertEquals("Water the plants", shadowOf(shown).getContentTitle().toString());
        assertEquals("board-1", opens(shown, NotesActivity.class).getStringExtra("boardid"));
    }
}
