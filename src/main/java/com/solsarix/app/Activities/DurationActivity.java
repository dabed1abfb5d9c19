/*
 * Lets the user pick a date and time between the moment the screen opened and seven days later,
 * then sends the chosen Date on the application's bus and closes. Both bounds come from one
 * Calendar snapshot taken in onCreate. The change listener and the save button check against those
 * same two fixed bounds.
 */
package com.solsarix.app.Activities;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.solsarix.app.Application;
import com.solsarix.app.R;

import java.util.Calendar;
import java.util.Date;

public class DurationActivity extends AppCompatActivity {
    
    SingleDateAndTimePicker singleDateAndTimePicker;
    TextView save;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duration);
        singleDateAndTimePicker = findViewById(R.id.singleDateAndTimePicker);
        save = findViewById(R.id.save);
        Calendar calendar = Calendar.getInstance();
        final Date currentDate = calendar.getTime();
        // currentDate is captured before the add, so the window is exactly seven days from
        // opening: if the screen opens at 10:00 on day 1, the last allowed moment is 10:00 on day
        // 8.
        calendar.add(Calendar.DATE, 7);
        final Date maxDate = calendar.getTime();
        singleDateAndTimePicker.setMaxDate(maxDate);
        singleDateAndTimePicker.setMinDate(currentDate);
        singleDateAndTimePicker.checkPickersMinMax();
        // A caller can pass an earlier choice as a "date" extra in epoch milliseconds; without it
        // the picker starts at the opening time.
        if (getIntent().hasExtra("date"))
            singleDateAndTimePicker.setDefaultDate(new Date(getIntent().getLongExtra("date", -1)));
        else
            singleDateAndTimePicker.setDefaultDate(currentDate);
        // This listener only warns and does not reset the picker, which is why save repeats the
        // same checks.
        singleDateAndTimePicker.addOnDateChangedListener((displayed, date) -> {
            if (date.before(currentDate)) {
                Toast.makeText(DurationActivity.this, "Pick a future date and time", Toast.LENGTH_LONG).show();
            } else if (date.after(maxDate)) {
                Toast.makeText(DurationActivity.this, "Pick a date and time between 7 days.", Toast.LENGTH_LONG).show();
            }
            
        });
        save.setOnClickListener(v -> {
            final Date date = singleDateAndTimePicker.getDate();
            // currentDate stays fixed while the screen is open, so a time that has already passed
            // since opening is still accepted.
            if (date.before(currentDate)) {
                Toast.makeText(DurationActivity.this, "Pick a future date and time", Toast.LENGTH_SHORT).show();
            } else if (date.after(maxDate)) {
                Toast.makeText(DurationActivity.this, "Pick a date and time between 7 days.", Toast.LENGTH_SHORT).show();
            } else {
                final long timestamp = date.getTime();
                final long timeDiff = timestamp - System.currentTimeMillis();
                ((Application) getApplication()).bus().send(date);
                finish();
            }
            
        });
    }
}
