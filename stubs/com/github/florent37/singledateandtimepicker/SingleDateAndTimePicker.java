// Stand-in for SingleDateAndTimePicker (not served): day, hour and minute columns with step buttons; the picked date stays within the min and max dates.
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SingleDateAndTimePicker extends LinearLayout {

    public interface OnDateChangedListener {
        void onDateChanged(String displayed, Date date);
    }

    private final Calendar calendar = Calendar.getInstance();
    private Date minDate;
    private Date maxDate;
    private final List<OnDateChangedListener> listeners = new ArrayList<>();
    private final TextView dayText;
    private final TextView hourText;
    private final TextView minuteText;

    public SingleDateAndTimePicker(Context context) {
        this(context, null);
    }

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Tapped step buttons change these three columns, where the library's picker uses
        // scrolling wheels.
        dayText = addColumn(Calendar.DATE, "day");
        hourText = addColumn(Calendar.HOUR_OF_DAY, "hour");
        minuteText = addColumn(Calendar.MINUTE, "minute");
        refresh();
    }

    private TextView addColumn(final int field, String name) {
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView up = stepButton("\u25B2", "previous " + name);
        TextView value = new TextView(getContext());
        value.setTextSize(20);
        value.setPadding(24, 8, 24, 8);
        TextView down = stepButton("\u25BC", "next " + name);
        up.setOnClickListener(v -> step(field, -1));
        down.setOnClickListener(v -> step(field, 1));
        column.addView(up);
        column.addView(value);
        column.addView(down);
        addView(column, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return value;
    }

    private TextView stepButton(String label, String description) {
        TextView button = new TextView(getContext());
        button.setText(label);
        button.setContentDescription(description);
        button.setGravity(Gravity.CENTER);
        button.setPadding(24, 16, 24, 16);
        return button;
    }

    private void step(int field, int amount) {
        calendar.add(field, amount);
        clamp();
        refresh();
        String displayed = displayed();
        Date date = getDate();
        for (OnDateChangedListener listener : listeners) {
            listener.onDateChanged(displayed, date);
        }
    }

    private void clamp() {
        if (minDate != null && calendar.getTime().before(minDate)) {
            calendar.setTime(minDate);
        }
        if (maxDate != null && calendar.getTime().after(maxDate)) {
            calendar.setTime(maxDate);
        }
    }

    private void refresh() {
        Date date = calendar.getTime();
        dayText.setText(new SimpleDateFormat("EEE d MMM", Locale.getDefault()).format(date));
        hourText.setText(new SimpleDateFormat("HH", Locale.getDefault()).format(date));
        minuteText.setText(new SimpleDateFormat("mm", Locale.getDefault()).format(date));
    }

    private String displayed() {
        return new SimpleDateFormat("EEE d MMM HH:mm", Locale.getDefault()).format(calendar.getTime());
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    /** Brings the picked date back within the min and max dates. */
    public void checkPickersMinMax() {
        clamp();
        refresh();
    }

    public void setDefaultDate(Date date) {
        calendar.setTime(date);
        clamp();
        refresh();
    }

    public Date getDate() {
        return calendar.getTime();
    }

    public void addOnDateChangedListener(OnDateChangedListener listener) {
        listeners.add(listener);
    }
}
