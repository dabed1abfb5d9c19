/*
 * Robolectric tests of the reminder screen. The first picks a date, time, alarm flag and weekly
 * repeat, checks the result intent, then schedules it through AlarmUtil and checks the
 * AlarmManager entry. The second reaches the screen from a list's form, sets a custom interval and
 * checks the list's saved alarmdata in Firestore; the third checks that an empty custom interval
 * is refused. Picker dialogs are driven through ShadowDialog, and results are handed back to the
 * caller by hand with receiveResult.
 */
package com.solsarix.app.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Models.GroupModel;
import com.solsarix.app.Models.KanbanItem;
import com.solsarix.app.R;
import com.solsarix.app.Utils.AlarmUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {

    @Test
    public void theChosenReminderComesBackAndRingsAtItsDateAndTime() {
        // TopicFormFragment opens the screen with its alarmdata map.
        Intent open = new Intent().putExtra("alarmdata", new HashMap<String, Object>());
        AlarmActivity screen = Robolectric.buildActivity(AlarmActivity.class, open).setup().get();

        screen.findViewById(R.id.date).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, so MARCH is 2; the result string later shows it as 3.
        datePicker.updateDate(2099, Calendar.MARCH, 5);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's click handler run before the next click.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.time).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(9, 5);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.asAlarm).performClick();
        screen.findViewById(R.id.repeat).performClick();
        screen.findViewById(R.id.frequency).performClick();
        ListView frequencies = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Item 2 of the frequency list is chosen; the result below shows it means weekly with a
        // count of 1.
        frequencies.performItemClick(null, 2, 2);
        screen.findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        // The date is year-month-day with the month one-based and unpadded, so March 5 gives
        // 2099-3-5; the time pads each part to two digits, so 9 and 5 give 09:05.
        assertEquals("2099-3-5", result.getStringExtra("date"));
        assertEquals("09:05", result.getStringExtra("time"));
        assertEquals("true", result.getStringExtra("repeat"));
        assertEquals("Week", result.getStringExtra("type"));
        assertEquals("1", result.getStringExtra("no"));
        // Saturday and Sunday are off by default.
        assertEquals("71", result.getStringExtra("except"));

        // TopicFormFragment copies the result into the item's alarmdata and schedules it.
        HashMap<String, Object> alarmdata = new HashMap<>();
        // Every value except the alarm flag comes back as a String extra, so the map holds strings
        // plus one boolean.
        for (String key : new String[]{"date", "time", "repeat", "no", "type", "end", "startTime", "endTime", "except"})
            alarmdata.put(key, result.getStringExtra(key));
        alarmdata.put("alarm", result.getBooleanExtra("alarm", false));
        KanbanItem item = new KanbanItem();
        item.setPostId("post-7");
        item.setAlarmdata(alarmdata);
        AlarmUtil.setAlarm(screen, item);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) screen.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar expected = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds that getInstance carries from the current
        // time, so the expected trigger is exactly 09:05:00.000 on the chosen day.
        expected.clear();
        expected.set(2099, Calendar.MARCH, 5, 9, 5);
        assertEquals(expected.getTimeInMillis(), alarm.triggerAtTime);
        // A repeat every 1 week gives an interval of 7 × 24 × 3600 × 1000 = 604,800,000 ms.
        assertEquals(7L * 24 * 3600 * 1000, alarm.interval);
    }

    @Test
    public void aCustomIntervalReminderIsReturnedToTheForm() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("asha@example.com", "secret");
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit()
                .putString("userid", FirebaseAuth.getInstance().getUid()).putString("fullname", "Asha").commit();
        // Seeds the group that the form's extras name.
        FirebaseFirestore.getInstance().collection("groups_data").document("g1").set(Collections.singletonMap("group_name", "Garden club"));
        GroupModel group = new GroupModel();
        group.setGroupId("g1");
        // A list's form, as the group's board opens it, asks for a reminder.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TopicFromActivity.class).putExtra("type", "12").putExtra("groupinfo", group)
                .putExtra("boardtitle", "Garden club").putExtra("parentid", "g1").putExtra("isGroup", true);
        TopicFromActivity host = Robolectric.buildActivity(TopicFromActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View form = ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("topicform")).getView();
        ((EditText) form.findViewById(R.id.titleText)).setText("Turn the compost");
        form.findViewById(R.id.alarm).performClick();
        // The form starts AlarmActivity for a result; building the screen from that same intent
        // passes it whatever alarmdata the form sends.
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        AlarmActivity screen = Robolectric.buildActivity(AlarmActivity.class, pick).setup().get();

        screen.findViewById(R.id.repeat).performClick();
        screen.findViewById(R.id.frequency).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView frequencies = sheet.findViewById(R.id.list);
        // Item 5 opens the custom interval sheet with a number field and a unit spinner; spinner
        // position 2 yields the type Week, as asserted below.
        frequencies.performItemClick(frequencies.getAdapter().getView(5, null, frequencies), 5, 5);
        ((EditText) sheet.findViewById(R.id.repeatNo)).setText("3");
        ((Spinner) sheet.findViewById(R.id.repeatType)).setSelection(2);
        sheet.findViewById(R.id.done).performClick();
        assertEquals("Every 3 Weeks", ((TextView) screen.findViewById(R.id.frequency)).getText().toString());
        screen.findViewById(R.id.done).performClick();
        assertTrue(screen.isFinishing());

        // Robolectric does not route the result back on its own, so it is delivered to the host by
        // hand, as the system would after finish().
        shadowOf(host).receiveResult(pick, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        form.findViewById(R.id.save_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving the list writes it to the Alarmdata collection, with the reminder nested under
        // its alarmdata field.
        Task<QuerySnapshot> lists = FirebaseFirestore.getInstance().collection("Alarmdata").get();
        shadowOf(Looper.getMainLooper()).idle();
        Map<?, ?> alarmdata = (Map<?, ?>) lists.getResult().getDocuments().get(0).get("alarmdata");
        // The count is stored as the string "3", not as a number.
        assertEquals("3", alarmdata.get("no"));
        assertEquals("Week", alarmdata.get("type"));
        assertEquals("true", alarmdata.get("repeat"));
    }

    @Test
    public void anEmptyCustomIntervalIsRefusedAndTheSheetStaysOpen() {
        Intent open = new Intent().putExtra("alarmdata", new HashMap<String, Object>());
        AlarmActivity screen = Robolectric.buildActivity(AlarmActivity.class, open).setup().get();
        screen.findViewById(R.id.repeat).performClick();
        screen.findViewById(R.id.frequency).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView frequencies = sheet.findViewById(R.id.list);
        // Position 5 is the custom interval, as in the previous test, but the number field is left
        // empty.
        frequencies.performItemClick(frequencies.getAdapter().getView(5, null, frequencies), 5, 5);

        sheet.findViewById(R.id.done).performClick();

        assertEquals("Cannot set zero interval", ShadowToast.getTextOfLatestToast());
        // The refusal leaves the sheet open rather than dismissing it.
        assertTrue(sheet.isShowing());
    }
}
