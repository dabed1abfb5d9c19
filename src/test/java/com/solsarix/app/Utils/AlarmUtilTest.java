/*
 * Tests AlarmUtil.setAlarm against the shadow AlarmManager. reminder() builds a KanbanItem whose
 * alarmdata has the keys and value types AlarmActivity writes, and each test reads back the
 * scheduled alarm's trigger time, interval or PendingIntent extra. The cases are a future one-off,
 * past weekly and two-yearly repeats moved to their next slot, a yearly interval, and three
 * reminders that must not be scheduled.
 */
package com.solsarix.app.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.solsarix.app.Models.KanbanItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AlarmUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new test instance, and a fresh Robolectric environment, comes with each test, so the
     * shadow starts with no alarms.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** alarmdata as AlarmActivity fills it: "alarm" a Boolean, the rest text. */
    private static KanbanItem reminder(String date, String time, boolean alarm, String repeat, String type, String no, String end) {
        // The text values mirror the UI's strings ("true"/"false", "Day"/"Week"/"Year", a count);
        // "alarm" alone is a Boolean.
        HashMap<String, Object> alarmdata = new HashMap<>();
        alarmdata.put("date", date);
        alarmdata.put("time", time);
        alarmdata.put("alarm", alarm);
        alarmdata.put("repeat", repeat);
        alarmdata.put("type", type);
        alarmdata.put("no", no);
        alarmdata.put("end", end);
        KanbanItem item = new KanbanItem();
        item.setId(42);
        item.setPostId("post-42");
        item.setTitle("Water the plants");
        item.setAlarmdata(alarmdata);
        return item;
    }

    @Test
    public void aOneOffReminderRingsAtItsDateAndTime() {
        // The date and time pickers' first values are unpadded.
        AlarmUtil.setAlarm(app, reminder("2099-3-5", "9:5", true, "false", "Day", "1", "0000-00-00"));

        // expected is built after clear(), so seconds and milliseconds are zero and the unpadded
        // "9:5" must parse to 09:05 local time.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar expected = Calendar.getInstance();
        expected.clear();
        expected.set(2099, Calendar.MARCH, 5, 9, 5);
        assertEquals(expected.getTimeInMillis(), alarm.triggerAtTime);
        // The PendingIntent carries the item's postId, not its numeric id.
        assertEquals("post-42", shadowOf(alarm.operation).getSavedIntent().getStringExtra(Constants.REMINDER_ID_EXTRA));
    }

    @Test
    public void aPastRepeatingReminderMovesToItsNextSlot() {
        // Monday 6 January 2020, 07:30, every second week, no end.
        AlarmUtil.setAlarm(app, reminder("2020-1-6", "07:30", true, "true", "Week", "2", "0000-00-00"));

        // A past start is rolled forward: with a two-week repeat the next slot lies within 14 days
        // of now, with one minute of slack for time spent in the test.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        long now = System.currentTimeMillis();
        assertTrue(alarm.triggerAtTime > now - 60_000 && alarm.triggerAtTime <= now + 14L * 24 * 3600 * 1000);
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(Calendar.MONDAY, next.get(Calendar.DAY_OF_WEEK));
        assertEquals(7, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, next.get(Calendar.MINUTE));
        // Two weeks in milliseconds: 2 × 7 × 24 × 3600 × 1000 = 1,209,600,000.
        assertEquals(2L * 7 * 24 * 3600 * 1000, alarm.interval);
    }

    @Test
    public void aPastEveryTwoYearsReminderSkipsTheOffYear() {
        // Last year, ten days on from today: this year's date falls in an off year.
        Calendar start = Calendar.getInstance();
        // Ten days ahead, then one year back, so the start is in year Y. Its anniversary in Y+1 is
        // still to come, but a two-year repeat skips Y+1 and must ring in Y+2.
        start.add(Calendar.DAY_OF_YEAR, 10);
        start.add(Calendar.YEAR, -1);
        // Built with a one-based month and no padding, the way the date picker's values are
        // stored.
        String date = start.get(Calendar.YEAR) + "-" + (start.get(Calendar.MONTH) + 1) + "-" + start.get(Calendar.DAY_OF_MONTH);
        AlarmUtil.setAlarm(app, reminder(date, "07:30", true, "true", "Year", "2", "0000-00-00"));

        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(alarms.getNextScheduledAlarm().triggerAtTime);
        assertEquals(start.get(Calendar.YEAR) + 2, next.get(Calendar.YEAR));
    }

    @Test
    public void aYearlyReminderComesRoundAfterAYear() {
        AlarmUtil.setAlarm(app, reminder("2099-3-5", "09:05", true, "true", "Year", "1", "0000-00-00"));

        // The yearly interval is a fixed 365 days (31,536,000,000 ms), whatever the year's length.
        assertEquals(365L * 24 * 3600 * 1000, alarms.getNextScheduledAlarm().interval);
    }

    @Test
    public void silentExpiredAndEndedRemindersAreNotScheduled() {
        // Three reminders that must not be scheduled: alarm set to false, a one-off whose time has
        // passed, and a daily repeat whose end date has passed.
        AlarmUtil.setAlarm(app, reminder("2099-3-5", "09:05", false, "false", "Day", "1", "0000-00-00"));
        AlarmUtil.setAlarm(app, reminder("2020-3-5", "09:05", true, "false", "Day", "1", "0000-00-00"));
        AlarmUtil.setAlarm(app, reminder("2020-3-5", "09:05", true, "true", "Day", "1", "2021-1-1"));

        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
