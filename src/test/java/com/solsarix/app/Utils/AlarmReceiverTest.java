/*
 * Robolectric tests of AlarmReceiver and the reminder path around it. A KanbanItem with an
 * alarmdata map is saved to the Room database, and AlarmUtil.setAlarm schedules it with
 * AlarmManager. The test then fires it by passing the scheduled PendingIntent's saved intent to a
 * new AlarmReceiver's onReceive instead of waiting for the time. Notifications are read from the
 * shadow NotificationManager by id, and their content intents are built into activities to check
 * what a tap opens. The last test drives the full UI path from a group board through
 * TopicFromActivity and AlarmActivity, rings the alarm twice, and waits for the push through
 * LocalBackend.
 */
package com.solsarix.app.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Activities.AlarmActivity;
import com.solsarix.app.Activities.ListNoteActivity;
import com.solsarix.app.Activities.NotesActivity;
import com.solsarix.app.Activities.ReminderActivity;
import com.solsarix.app.Activities.TopicFromActivity;
import com.solsarix.app.LocalBackend;
import com.solsarix.app.Models.GroupModel;
import com.solsarix.app.Models.KanbanItem;
import com.solsarix.app.R;
import com.solsarix.app.database.PodsDBTools;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    /**
     * The same application is used for the database, the system services and the preferences, so
     * everything the receiver reads is what the tests wrote.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Closes the database and nulls PodsDBTools' static INSTANCE, so each test opens a fresh
     * database instead of a closed one.
     */
    @After
    public void closeDatabase() throws Exception {
        PodsDBTools.getDatabase(app).close();
        Field instance = PodsDBTools.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void aDueReminderNotifiesAndOpensItsBoard() {
        // The group's name is what the opened ListNoteActivity is expected to show as its action
        // bar title.
        FirebaseFirestore.getInstance().collection("groups_data").document("group-1").set(Collections.singletonMap("group_name", "Garden club"));
        fireReminder(app, "u1", "u2");
        shadowOf(Looper.getMainLooper()).idle();

        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The reminder's own notification, under its item id, opens its board ...
        Notification own = notifications.getNotification(42);
        // Notification id 42 matches the item id that fireReminder sets.
        assertEquals("Water the plants", shadowOf(own).getContentTitle().toString());
        // getSavedIntent gives the Intent wrapped in the PendingIntent, which is what a real tap
        // would launch.
        Intent tap = shadowOf(own.contentIntent).getSavedIntent();
        ListNoteActivity opened = Robolectric.buildActivity(ListNoteActivity.class, tap).setup().get();
        idle();
        // The board opened from the notification must stay open rather than finish at once for
        // lack of data.
        assertFalse(opened.isFinishing());
        assertEquals("Garden club", opened.getSupportActionBar().getTitle().toString());
        // ... and the one that opens its board.
        Notification board = notifications.getNotification(1);
        assertEquals("Water the plants", shadowOf(board).getContentText().toString());
        Intent open = shadowOf(board.contentIntent).getSavedIntent();
        assertEquals(ListNoteActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("board-1", open.getStringExtra("boardid"));
        assertEquals("group-1", open.getStringExtra("groupid"));
    }

    @Test
    public void aOneOffReminderWithNoEndDateNotifies() {
        // The topic form stores the alarm screen's "end" extra as it comes, null for a one-off.
        fireReminder(app, "u1", "u2", null);
        // A null end must not stop the reminder from notifying.
        idle();

        Notification own = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(42);
        assertEquals("Water the plants", shadowOf(own).getContentTitle().toString());
    }

    @Test
    public void aDailyScheduleAlarmShowsTheDailyScheduleNotification() {
        // Schedules one alarm that starts now and repeats daily; the fire below takes the next
        // scheduled alarm, which is that one.
        new AlarmReceiver().setScheduleAlarm(app, System.currentTimeMillis(), Integer.MAX_VALUE, AlarmManager.INTERVAL_DAY);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        new AlarmReceiver().onReceive(app, shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent());

        // The daily-schedule notification is posted under id -1, apart from the reminders' ids.
        Notification daily = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(-1);
        assertEquals("Check Your Daily Schedule", shadowOf(daily).getContentText().toString());
    }

    /**
     * Runs everything queued on the main looper, such as Firestore callbacks and posted UI work.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Item 42 of board-1 in group-1, "Water the plants", by author for assignee: saved and scheduled
     * as AlarmActivity does; then the alarm it set goes off.
     */
    public static void fireReminder(Context app, String author, String assignee) {
        // Uses the same end value that AlarmUtilTest gives reminders with no end date.
        fireReminder(app, author, assignee, "0000-00-00");
    }

    /**
     * Fills alarmdata as AlarmActivity does. The date lies far in the future because AlarmUtilTest
     * shows that past one-off reminders are not scheduled at all.
     */
    private static void fireReminder(Context app, String author, String assignee, String end) {
        HashMap<String, Object> alarmdata = new HashMap<>();
        alarmdata.put("date", "2099-3-5");
        alarmdata.put("time", "07:30");
        alarmdata.put("alarm", true);
        alarmdata.put("repeat", "false");
        alarmdata.put("type", "Day");
        alarmdata.put("no", "1");
        alarmdata.put("end", end);
        KanbanItem item = new KanbanItem();
        item.setId(42);
        item.setPostId("post-42");
        item.setTitle("Water the plants");
        item.setBoardid("board-1");
        item.setGroupId("group-1");
        item.setUserId(author);
        item.setAssignedUsers(new ArrayList<>(Collections.singletonList(assignee)));
        item.setAlarmdata(alarmdata);
        // The item is saved before scheduling, so it is already stored when the receiver runs.
        PodsDBTools.getDatabase(app).feedDao().upateKanban(item);
        AlarmUtil.setAlarm(app, item);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // getNextScheduledAlarm returns the earliest pending alarm, which here is the one just
        // set; onReceive runs at once on this thread.
        new AlarmReceiver().onReceive(app, shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent());
    }

    /** The next message the push server gets; the reminder's push is sent once the author's users document is read. */
    public static JSONObject awaitPush() throws InterruptedException {
        // Polls up to 200 times, 50 ms apart: roughly ten seconds. Each round idles the main
        // looper so Firestore callbacks can send the push, and the sleep gives other threads time.
        // It returns null if nothing arrives.
        JSONObject sent = null;
        for (int i = 0; i < 200 && sent == null; i++) {
            idle();
            sent = LocalBackend.push().next(0);
            Thread.sleep(50);
        }
        return sent;
    }

    /**
     * measure(0, 0) passes unspecified size specs; the layout at 1000 by 5000 pixels then creates
     * the row views the test reads by adapter position.
     */
    private static RecyclerView laidOut(Activity screen) {
        RecyclerView rows = screen.findViewById(R.id.feedsrecycler);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 5000);
        return rows;
    }

    /**
     * End to end: a list with a checklist and an alarm is made on a group board and rings, and its
     * notification opens that board. After an edit, a second ring still pushes to the group's
     * member at the token in their users document.
     */
    @Test
    public void aListsReminderRingsAndItsNotificationOpensTheBoard() throws Exception {
        // The signed-in uid is used as the preference user id and as the group's only member, so
        // the group push goes back to this user.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("asha@example.com", "secret");
        String me = FirebaseAuth.getInstance().getUid();
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("userid", me).putString("fullname", "Asha").commit();
        Map<String, Object> group = new HashMap<>();
        group.put("group_name", "Garden club");
        group.put("users", Arrays.asList(me));
        FirebaseFirestore.getInstance().collection("groups_data").document("g1").set(group);
        idle();
        GroupModel info = new GroupModel();
        info.setGroupId("g1");
        // The extras open the NotesActivity board as the g1 group board, which carries the group
        // id into the list form.
        NotesActivity board = Robolectric.buildActivity(NotesActivity.class,
                new Intent(app, NotesActivity.class).putExtra("boardid", "g1").putExtra("group", true).putExtra("groupinfo", info)).setup().get();
        idle();

        // A list with a checklist and a reminder, written from the group's board.
        board.findViewById(R.id.fab).performClick();
        board.findViewById(R.id.list).performClick();
        // The form lives in a DialogFragment tagged "topicform" inside TopicFromActivity.
        TopicFromActivity host = Robolectric.buildActivity(TopicFromActivity.class, shadowOf(board).getNextStartedActivity()).setup().get();
        idle();
        View form = ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("topicform")).getView();
        ((EditText) form.findViewById(R.id.titleText)).setText("Water the seedlings");
        // add2 shows the checklist entry field; add then adds "Tomatoes" as one checklist row,
        // checked later on the reminder screen.
        form.findViewById(R.id.add2).performClick();
        ((EditText) form.findViewById(R.id.checklistitem)).setText("Tomatoes");
        form.findViewById(R.id.add).performClick();
        form.findViewById(R.id.alarm).performClick();
        // The alarm button starts AlarmActivity for a result; the same intent is used to build
        // that screen and to return its result.
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        AlarmActivity alarmScreen = Robolectric.buildActivity(AlarmActivity.class, pick).setup().get();
        alarmScreen.findViewById(R.id.date).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MARCH is zero-based, yet the stored date below shows month 3, so the date is
        // saved with a one-based month.
        datePicker.updateDate(2099, Calendar.MARCH, 5);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        alarmScreen.findViewById(R.id.time).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 9:05 is stored as "09:05", with both fields padded to two digits.
        timePicker.updateTime(9, 5);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        alarmScreen.findViewById(R.id.asAlarm).performClick();
        alarmScreen.findViewById(R.id.done).performClick();
        idle();
        // Robolectric does not route results between separately built activities, so
        // AlarmActivity's result code and intent are handed to the form's host by hand.
        shadowOf(host).receiveResult(pick, shadowOf(alarmScreen).getResultCode(), shadowOf(alarmScreen).getResultIntent());
        form.findViewById(R.id.save_text).performClick();
        idle();

        Task<QuerySnapshot> lists = FirebaseFirestore.getInstance().collection("Alarmdata").get();
        idle();
        // The list is saved as the one document in Alarmdata; its id is kept to match the detail
        // screen's postId.
        assertEquals(1, lists.getResult().size());
        String listId = lists.getResult().getDocuments().get(0).getId();
        Map<?, ?> alarmdata = (Map<?, ?>) lists.getResult().getDocuments().get(0).get("alarmdata");
        assertEquals("2099-3-5", alarmdata.get("date"));
        assertEquals("09:05", alarmdata.get("time"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Calendar picked = Calendar.getInstance();
        picked.clear();
        picked.set(2099, Calendar.MARCH, 5, 9, 5);
        // The alarm is due at the picked local date and time with zero seconds, since clear()
        // reset every other field.
        assertEquals(picked.getTimeInMillis(), alarm.triggerAtTime);

        // The alarm rings: its notification opens the board the list is on.
        new AlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        // Idled so the receiver's posted work finishes before the notification is read.
        idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tap = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(ListNoteActivity.class.getName(), tap.getComponent().getClassName());
        ListNoteActivity opened = Robolectric.buildActivity(ListNoteActivity.class, tap).setup().get();
        idle();
        RecyclerView rows = laidOut(opened);
        // Adapter position 1 holds the board's entry for the new list, with the author's name from
        // the preferences.
        assertEquals("Asha created a list 'Water the seedlings'", ((TextView) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.title)).getText().toString());

        // The list itself, with its checklist and time.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(opened).getNextStartedActivity();
        // A row tap opens the reminder screen for the list's Alarmdata document id.
        assertEquals(listId, detail.getStringExtra("postId"));
        ReminderActivity reminder = Robolectric.buildActivity(ReminderActivity.class, detail).setup().get();
        idle();
        assertEquals("09:05", ((TextView) reminder.findViewById(R.id.time)).getText().toString());
        assertEquals(1, ((LinearLayout) reminder.findViewById(R.id.ckeckboxes)).getChildCount());

        // Edited from its screen, the list keeps its group: when the alarm rings again the group's member gets the push.
        FirebaseFirestore.getInstance().collection("users").document(me).set(Collections.singletonMap("fcm", "token-1"));
        // The users document with an fcm token is written first, so the push after the edit has a
        // token to address.
        shadowOf(reminder).clickMenuItem(R.id.edit);
        host = Robolectric.buildActivity(TopicFromActivity.class, shadowOf(reminder).getNextStartedActivity()).setup().get();
        idle();
        form = ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("topicform")).getView();
        ((EditText) form.findViewById(R.id.titleText)).setText("Water the tomatoes");
        form.findViewById(R.id.save_text).performClick();
        idle();
        Task<com.google.firebase.firestore.DocumentSnapshot> edited = FirebaseFirestore.getInstance().collection("Alarmdata").document(listId).get();
        idle();
        // The edit must keep groupId; without it the second ring would not know which group's
        // members to push to.
        assertEquals("g1", edited.getResult().getString("groupId"));
        // Saving the edit schedules the alarm again, and that alarm is fired here.
        alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        new AlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        // Notification 1 is replaced with the edited title.
        assertEquals("Water the tomatoes", shadowOf(shadowOf(notifications).getNotification(1)).getContentText().toString());
        JSONObject push = awaitPush();
        // the first ring's push may come first
        while (!push.getJSONObject("data").getString("podname").equals("Water the tomatoes")) push = awaitPush();
        // The push goes to the token from the member's users document.
        assertEquals("token-1", push.getString("to"));
    }
}
