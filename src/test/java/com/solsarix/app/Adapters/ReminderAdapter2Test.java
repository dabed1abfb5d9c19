/*
 * Checks the time label that ReminderAdapter2 binds for active and inactive reminders, without a
 * RecyclerView. timeOf creates a holder for the position's view type under a bare FrameLayout,
 * binds it, and returns its R.id.time view. The two reminders differ in the eighth constructor
 * argument, "true" for the active one and "false" for the other.
 */
package com.solsarix.app.Adapters;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solsarix.app.Models.Reminder;
import com.solsarix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ReminderAdapter2Test {

    private static TextView timeOf(ReminderAdapter2 adapter, int position) {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Uses getItemViewType so the holder is created with the layout the adapter picks for that
        // row.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView.findViewById(R.id.time);
    }

    @Test
    public void showsTheAlarmTimeOnlyForActiveReminders() {
        // AlarmActivity writes dates unpadded ("2024-3-5") and times as "09:05".
        Reminder active = new Reminder("", "Call", "2024-3-5", "09:05", "false", "1", "Day", "true", false, "");
        Reminder inactive = new Reminder("", "Pay", "2024-3-6", "18:30", "false", "1", "Day", "false", false, "");
        ReminderAdapter2 adapter = new ReminderAdapter2(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList(active, inactive)), 4, true);

        TextView shown = timeOf(adapter, 0);
        assertEquals(View.VISIBLE, shown.getVisibility());
        // Worked example: the date "2024-3-5" and time "09:05" should render as "05 Mar 2024,
        // 09:05 AM", with a zero-padded day and a 12-hour clock.
        assertEquals("05 Mar 2024, 09:05 AM", shown.getText().toString());

        TextView hidden = timeOf(adapter, 1);
        assertEquals(View.GONE, hidden.getVisibility());
    }
}
