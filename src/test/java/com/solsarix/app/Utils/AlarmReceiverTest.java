package com.solsarix.app.Utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.solsarix.app.Activities.ListNoteActivity;
import com.solsarix.app.Models.KanbanItem;
import com.solsarix.app.database.PodsDBTools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() throws Exception {
        PodsDBTools.getDatabase(app).close();
        Field instance = PodsDBTools.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void aDueReminderNotifiesAndOpensItsBoard() {
        HashMap<String, Object> alarmdata = new HashMap<>();
        alarmdata.put("date", "2099-3-5");
        alarmdata.put("time", "07:30");
        alarmdata.put("alarm", true);
        alarmdata.put("repeat", "false");
        alarmdata.put("type", "Day");
        alarmdata.put("no", "1");
        alarmdata.put("end", "0000-00-00");
        KanbanItem item = new KanbanItem();
        item.setId(42);
        item.setPostId("post-42");
        item.setTitle("Water the plants");
        item.setBoardid("board-1");
        item.setGroupId("group-1");
        item.setAssignedUsers(new ArrayList<>(Collections.singletonList("u2")));
        item.setAlarmdata(alarmdata);
        // Saved and scheduled as AlarmActivity does; then the alarm it set goes off.
        PodsDBTools.getDatabase(app).feedDao().upateKanban(item);
        AlarmUtil.setAlarm(app, item);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        new AlarmReceiver().onReceive(app, shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();

        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The reminder's own notification, under its item id ...
        assertEquals("Water the plants", shadowOf(notifications.getNotification(42)).getContentTitle().toString());
        // ... and the one that opens its board.
        Notification board = notifications.getNotification(1);
        assertEquals("Water the plants", shadowOf(board).getContentText().toString());
        Intent open = shadowOf(board.contentIntent).getSavedIntent();
        assertEquals(ListNoteActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("board-1", open.getStringExtra("boardid"));
        assertEquals("group-1", open.getStringExtra("groupid"));
    }
}
