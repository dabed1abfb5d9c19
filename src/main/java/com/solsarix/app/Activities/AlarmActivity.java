/*
 * A reminder editor screen. The user picks a date, a time, an optional repeat rule (preset or
 * custom interval, a daily weekday filter, or an hourly start/end window), an end date and an
 * alarm flag, all held in the activity's string fields. The date/time pickers, bottom sheets and
 * switches write these fields, and they also show or hide the matching rows. done() packs the
 * fields into a result intent and finishes. saveAlarmTopic() instead writes the same values into
 * the alarmdata map and a KanbanItem, adds that item to the Firestore "Alarmdata" collection, and
 * on success stores it locally and schedules it with AlarmUtil.
 */
package com.solsarix.app.Activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.transition.Slide;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.Models.GroupModel;
import com.solsarix.app.Models.KanbanItem;
import com.solsarix.app.R;
import com.solsarix.app.Utils.AlarmUtil;
import com.solsarix.app.Utils.Util;
import com.solsarix.app.database.PodsDBTools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public class AlarmActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Today's date, filled in setUpBinding and used as the date picker's starting selection.
     */
    int day, month, year;
    /**
     * One year from now, the default repeat end date. It must exist before setUpBinding runs,
     * because that method reads it for the end label.
     */
    Calendar endCalendar;
    EditText title, description;
    Toolbar toolbar;
    ImageView done;
    Switch repeat, asAlarm;
    RecyclerView days1;
    LinearLayout setalarm, timelineLayout, repeatLayout;
    TextView endTime1, startTime1, frequency1, end1, time1, date1;
    /**
     * State shared by all pickers and sheets. date and time are the first trigger. type and count
     * form the repeat rule, such as "Day" and "1". end is the repeat end date as yyyy-MM-dd.
     * except holds the skipped weekday digits. startTime and endTime bound an hourly repeat, and
     * they stay null unless their pickers are used.
     */
    private String date,
            time,
            type,
            end,
            count,
            except = "",
            startTime,
            endTime;
    /**
     * Labels shown in the frequency sheet. The first five line up by index with frequency, and the
     * last entry opens the custom interval form.
     */
    private String[] frequencies = {"Every Hour", "Every Day", "Every Week", "Every Month", "Every Year", "custommargin"};
    /**
     * Reminder payload filled by saveAlarmTopic; onCreate replaces it with the "alarmdata" extra
     * when the launching intent carries one.
     */
    HashMap<String, Object> alarmdata = new HashMap<>();

    GroupModel groupinfo;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    private String[] frequency = {"Hour", "Day", "Week", "Month", "Year"};
    private String[] days = {"Mo", "Tu", "We", "Th", "Fr", "Sa", "Su"};
    /**
     * Weekday toggles, parallel to days (Monday first). Monday to Friday start selected, Saturday
     * and Sunday start unselected.
     */
    private Boolean[] selected = {true, true, true, true, true, false, false};
    SharedPreferences prefs;

    /**
     * Request code that ties the overlay settings screen opened by requestPermission to its result
     * in onActivityResult.
     */
    private static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        // The end date is built from this one-year-ahead calendar. The label shows it as
        // dd/MM/yyyy, while end stores it as yyyy-MM-dd.
        endCalendar = Calendar.getInstance(Locale.US);
        endCalendar.add(Calendar.YEAR, 1);
        setUpBinding();
        setupWindowAnimations();
        prefs = getSharedPreferences("login", Context.MODE_PRIVATE);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Set Reminder");
        // The defaults count "1" and type "Day" agree with the "Every Day" label that setUpBinding
        // puts on the frequency row.
        count = "1";
        type = "Day";
        end = Util.twoDigitFormat(endCalendar.get(Calendar.YEAR)) + "-" + Util.twoDigitFormat(endCalendar.get(Calendar.MONTH) + 1) + "-" + Util.twoDigitFormat(endCalendar.get(Calendar.DAY_OF_MONTH));
        // An incoming map replaces the empty one, so keys written later by saveAlarmTopic
        // overwrite any same-named keys it brought.
        if (getIntent().hasExtra("alarmdata"))
            alarmdata = (HashMap<String, Object>) getIntent().getSerializableExtra("alarmdata");
    }

    private void setupWindowAnimations() {
        // Window transitions need API 21. On older devices the screen opens without the slide.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide slideTransition = new Slide();
            slideTransition.setSlideEdge(Gravity.LEFT);
            slideTransition.setDuration(getResources().getInteger(R.integer.anim_duration_long));
            getWindow().setEnterTransition(slideTransition);
            getWindow().setReenterTransition(slideTransition);
            getWindow().setExitTransition(slideTransition);
        }
    }

    private void setUpBinding() {
        toolbar = findViewById(R.id.toolbar);
        done = findViewById(R.id.done);
        repeat = findViewById(R.id.repeat);
        days1 = findViewById(R.id.days);
        setalarm = findViewById(R.id.setalarm);
        description = findViewById(R.id.description);
        title = findViewById(R.id.title);
        repeatLayout = findViewById(R.id.repeatLayout);
        timelineLayout = findViewById(R.id.timelineLayout);
        asAlarm = findViewById(R.id.asAlarm);
        endTime1 = findViewById(R.id.endTime);
        startTime1 = findViewById(R.id.startTime);
        frequency1 = findViewById(R.id.frequency);
        end1 = findViewById(R.id.end);
        date1 = findViewById(R.id.date);
        time1 = findViewById(R.id.time);

        setSupportActionBar(toolbar);
        // frequencies[1] is "Every Day", the label for the default type and count set in onCreate.
        frequency1.setText(frequencies[1]);
        repeat.setOnCheckedChangeListener(this);
        String dateY = Util
                .twoDigitFormat(endCalendar
                        .get(Calendar.DAY_OF_MONTH))
                + "/"
                + Util.twoDigitFormat(endCalendar
                .get(Calendar.MONTH) + 1)
                + "/"
                + endCalendar
                .get(Calendar.YEAR);
        end1.setText(dateY);



        Calendar calendar = Calendar.getInstance();

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        datePickerDialog = new DatePickerDialog(this, this, year, month, day);
        datePickerDialog.getWindow().setGravity(Gravity.CENTER);
        datePickerDialog.getWindow().setLayout(MATCH_PARENT, MATCH_PARENT);
        // Allows dates back to one hour before now, so today stays selectable while earlier days
        // are blocked.
        datePickerDialog.getDatePicker().setMinDate(new Date().getTime() - 3600000);
        datePickerDialog.setTitle("Select reminder date");
        timePickerDialog = new TimePickerDialog(this, this, hour, minute, true);
        timePickerDialog.setTitle("Set Time");
        // The initial values are not zero-padded. For example, month index 2 and day 5 give
        // "-3-5", and 9:05 gives "9:5". onTimeSet later writes the padded form "09:05".
        date = year + "-" + (month + 1) + "-" + day;
        time = hour + ":" + minute;
        date1.setText(date);
        time1.setText(time);
        days1.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // Seven-cell horizontal weekday strip. Each cell reads the selected array to choose
        // between a visible highlight with white text and a hidden one with gray text.
        days1.setAdapter(new RecyclerView.Adapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new Holder(LayoutInflater.from(AlarmActivity.this).inflate(R.layout.item_day, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                Holder holder1 = (Holder) holder;
                holder1.day.setText(days[position]);
                if (selected[position]) {
                    holder1.selected.setVisibility(View.VISIBLE);
                    holder1.day.setTextColor(Color.WHITE);
                } else {
                    holder1.selected.setVisibility(View.GONE);
                    holder1.day.setTextColor(Color.GRAY);
                }
            }

            @Override
            public int getItemCount() {
                return 7;
            }

            class Holder extends RecyclerView.ViewHolder {
                TextView day;
                View selected;

                Holder(View itemView) {
                    super(itemView);
                    day = itemView.findViewById(R.id.day);
                    selected = itemView.findViewById(R.id.selected_background);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap flips the toggle for this cell's position and then redraws
                            // every cell, so the highlight follows the array.
                            boolean select = AlarmActivity.this.selected[getAdapterPosition()];
                            AlarmActivity.this.selected[getAdapterPosition()] = !select;
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                done();
            }
        });
    }

    /**
     * Builds the reminder and pushes it to Firestore. The alarmdata map is filled before the title
     * check, so an empty title returns with the map already updated but nothing saved.
     */
    private void saveAlarmTopic() {
        // Collect Calendar weekday numbers (Monday = 2 ... Sunday = 1) of unselected days
        int i = 2;
        for (Boolean b : selected) {
            if (!b)
                except += i;
            i++;
            if (i == 8)
                i = 1;
        }
        alarmdata.put("date", date);
        alarmdata.put("time", time);
        alarmdata.put("repeat", "" + repeat.isChecked());
        alarmdata.put("no", count);
        alarmdata.put("type", type);
        alarmdata.put("end", end);
        alarmdata.put("startTime", startTime);
        alarmdata.put("endTime", endTime);
        alarmdata.put("alarm", asAlarm.isChecked());
        alarmdata.put("except", except);
        if (title.getText().toString().isEmpty()) {
            Toast.makeText(this, "Enter the title", Toast.LENGTH_SHORT).show();
            return;
        }
        KanbanItem model = new KanbanItem();
        // The local id is random in 0 to 99999 and is not checked against existing items.
        model.setId(new Random().nextInt(100000));
        String title1 = title.getText().toString();
        model.setDesc(description.getText().toString());

        Date currentTime = Calendar.getInstance().getTime();
        Calendar currentDate = Calendar.getInstance();
        // Formats the creation time on a 12-hour clock. Calendar.HOUR reports 0 for midnight and
        // noon, and that case is shown as 12. For example, 00:07 becomes "12:07 am" and 13:05
        // becomes "1:05 pm".
        int ti = currentDate.get(Calendar.AM_PM);
        String timeFiXedAmPm = "";
        if (ti == Calendar.AM) {
            timeFiXedAmPm = currentDate.get(Calendar.HOUR) == 0 ? 12 + ":" + String.format("%02d", (currentDate.get(Calendar.MINUTE))) + " am" : (currentDate.get(Calendar.HOUR)) + ":" + String.format("%02d", (currentDate.get(Calendar.MINUTE))) + " am";

        } else {
            timeFiXedAmPm = currentDate.get(Calendar.HOUR) == 0 ? 12 + ":" + String.format("%02d", (currentDate.get(Calendar.MINUTE))) + " pm" : (currentDate.get(Calendar.HOUR)) + ":" + String.format("%02d", (currentDate.get(Calendar.MINUTE))) + " pm";
        }
        model.setTitle(title1);
        model.setTime(timeFiXedAmPm);
        model.setType("10");
        model.setAlarmdata(alarmdata);
        model.setBoardid("0");
        model.setTabid("0");
        System.out.println("Current time => " + currentTime);


        // The creation date is stored with month abbreviations such as "05-Mar-2024", using the
        // device's default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        String formattedDate = dateFormat.format(currentTime);
        model.setDate(formattedDate);
        model.setGroupId(groupinfo.getGroupId());
        model.setTimeInMills(System.currentTimeMillis());
        model.setUserId(prefs.getString("userid", ""));
        model.setUserName(prefs.getString("fullname", ""));
        // Falls back to the literal text "null" when there is no signed-in user or the user has no
        // photo URL.
        if (FirebaseAuth.getInstance().getCurrentUser()!=null && FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl()!=null)
                model.setUserPic(FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl().toString());
        else
            model.setUserPic("null");
        // Every local step runs only in the success callback: the post id comes from the new
        // Firestore document, then the item is written to the local database, scheduled, and the
        // screen closes. On failure the screen stays open and only a stack trace is printed.
        FirebaseFirestore.getInstance().collection("Alarmdata").add(model).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
            @Override
            public void onSuccess(DocumentReference documentReference) {
                Log.i("", "onSuccess: fininsss");
                model.setPostId(documentReference.getId());
                PodsDBTools.getDatabase(AlarmActivity.this).feedDao().upateKanban(model);
                AlarmUtil.setAlarm(AlarmActivity.this, model);

                AlarmActivity.this.onBackPressed();

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                e.printStackTrace();
            }
        });


    }

    /**
     * The dialog buttons are styled after show() because an AlertDialog creates its buttons only
     * when it is shown. Before that, getButton would return null.
     */
    public void showDatePicker(View v) {

        datePickerDialog.show();

        datePickerDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE).setBackground(ContextCompat.getDrawable(this, R.color.Green));
        datePickerDialog.getButton(DatePickerDialog.BUTTON_POSITIVE).setBackground(ContextCompat.getDrawable(this, R.color.Green));
    }

    public void showTimePicker(View v) {
        timePickerDialog.show();
        timePickerDialog.getButton(TimePickerDialog.BUTTON_NEGATIVE).setBackground(ContextCompat.getDrawable(this, R.color.Green));
        timePickerDialog.getButton(TimePickerDialog.BUTTON_POSITIVE).setBackground(ContextCompat.getDrawable(this, R.color.Green));
    }

    /**
     * Bottom sheet for the repeat end date. The earliest allowed date is one day before the chosen
     * start date and time.
     */
    public void showEndDate(View v) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.datepicker, null);
        bottomSheetDialog.setTitle("Select end date");
        final DatePicker datePicker = view.findViewById(R.id.date_picker);
        TextView done = view.findViewById(R.id.done),
                cancel = view.findViewById(R.id.cancel);
        Date d = Util.parseDate(date + " " + time);
        datePicker.setMinDate(d.getTime() - (1000 * 60 * 60 * 24));
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
                // end is first set to dd/MM/yyyy for the visible label. It is then overwritten
                // with the yyyy-MM-dd form that done and saveAlarmTopic send.
                end = Util.twoDigitFormat(datePicker.getDayOfMonth()) + "/" + Util.twoDigitFormat(datePicker.getMonth() + 1) + "/" + datePicker.getYear();
                end1.setText(end);
                end = Util.twoDigitFormat(datePicker.getYear()) + "-" + Util.twoDigitFormat(datePicker.getMonth() + 1) + "-" + Util.twoDigitFormat(datePicker.getDayOfMonth());
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
    }

    /**
     * Frequency sheet. A preset row sets the rule and closes the sheet at once. The last row swaps
     * the list for the custom form, which only applies the rule when its own tick button is
     * pressed.
     */
    public void showDialog(View v) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.layout_frequency, null);
        final ListView list = sheetView.findViewById(R.id.list);
        final LinearLayout customLayout = sheetView.findViewById(R.id.customLayout);
        final Spinner repeatType = sheetView.findViewById(R.id.repeatType);
        final EditText repeatNo = sheetView.findViewById(R.id.repeatNo);
        // The custom form's own tick button; the screen's done button keeps returning the reminder.
        final TextView done = sheetView.findViewById(R.id.done);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, frequencies);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The last entry is the custom option. Only this branch wires the tick button, so
                // the button does nothing until the form has been opened.
                if (i == frequencies.length - 1) {
                    list.setVisibility(View.GONE);
                    customLayout.setVisibility(View.VISIBLE);
                    final ArrayAdapter<String> adapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, frequency);
                    repeatType.setAdapter(adapter);
                    done.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String no = repeatNo.getText().toString();
                            // An empty or zero interval is refused and the sheet stays open.
                            if (no.isEmpty() || Integer.valueOf(no)==0)
                            {
                                Toast.makeText(AlarmActivity.this, "Cannot set zero interval", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            count = no;
                            type = repeatType.getSelectedItem().toString();
                            // The label is built from the entered number and unit. For example, 3
                            // with "Day" shows "Every 3 Days".
                            frequency1.setText("Every " + count + " " + type + "s");
                            bottomSheetDialog.dismiss();
                            // The start/end time window is shown only for hourly rules. The
                            // weekday strip is shown only for a plain once-a-day rule, because
                            // except is only meaningful there.
                            if (type.equals("Hour"))
                                timelineLayout.setVisibility(View.VISIBLE);
                            else
                                timelineLayout.setVisibility(View.GONE);
                            if (type.equals("Day") && count.equals("1"))
                                days1.setVisibility(View.VISIBLE);
                            else
                                days1.setVisibility(View.GONE);
                        }
                    });
                } else {
                    // Preset rows always repeat once per unit. Index i picks the matching unit in
                    // frequency; for example, row 2 "Every Week" gives type "Week".
                    count = "1";
                    type = frequency[i];
                    frequency1.setText(frequencies[i]);
                    bottomSheetDialog.dismiss();
                    // Row 0 is hourly, so it shows the time window. Row 1 is daily, so it shows
                    // the weekday strip. Every other preset hides both.
                    if (i == 0)
                        timelineLayout.setVisibility(View.VISIBLE);
                    else
                        timelineLayout.setVisibility(View.GONE);
                    if (i == 1)
                        days1.setVisibility(View.VISIBLE);
                    else  days1.setVisibility(View.GONE);

                }
            }
        });
        bottomSheetDialog.setContentView(sheetView);
        bottomSheetDialog.show();
    }

    /**
     * Picks the start of the hourly window. The picker opens at 00:00 in 24-hour mode, and the
     * result is stored as HH:mm.
     */
    public void showStartTime(View v) {
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int i, int i1) {
                startTime = Util.twoDigitFormat(i) + ":" + Util.twoDigitFormat(i1);
                startTime1.setText(startTime);
            }
        }, 0, 0, true);
        timePickerDialog.show();
    }

    /**
     * Picks the end of the hourly window, in the same format as showStartTime.
     */
    public void showEndTime(View v) {
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int i, int i1) {
                endTime = Util.twoDigitFormat(i) + ":" + Util.twoDigitFormat(i1);
                endTime1.setText(endTime);
            }
        }, 0, 0, true);
        timePickerDialog.show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        date = year + "-" + (month + 1) + "-" + day;
        date1.setText(date);
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        time = String.format("%02d:%02d", hour, minute);
        time1.setText(time);
    }

    /**
     * Flipping the switch in code still fires onCheckedChanged, so the repeat rows update the same
     * way as a direct tap.
     */
    public void changeRepeat(View v) {
        repeat.setChecked(!repeat.isChecked());
    }

    /**
     * Toggles whether the reminder is delivered as an alarm. The value is only read when done or
     * saveAlarmTopic runs.
     */
    public void changeType(View v) {
        asAlarm.setChecked(!asAlarm.isChecked());
    }


    /**
     * Returns the chosen reminder settings to the caller as RESULT_OK extras under the same keys
     * that saveAlarmTopic uses. Nothing is saved here. The "alarm" extra is a boolean, while
     * "repeat" is sent as the text "true" or "false".
     */
    public void done() {
        // Collect Calendar weekday numbers (Monday = 2 ... Sunday = 1) of unselected days
        int i = 2;
        for (Boolean b : selected) {
            if (!b)
                except += i;
            i++;
            if (i == 8)
                i = 1;
        }
        Intent intent = new Intent();
        intent.putExtra("date", date);
        intent.putExtra("time", time);
        intent.putExtra("repeat", "" + repeat.isChecked());
        intent.putExtra("no", count);
        intent.putExtra("type", type);
        intent.putExtra("end", end);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("alarm", asAlarm.isChecked());
        intent.putExtra("except", except);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
        // Turning repeat on shows its section and brings back whichever sub-row fits the current
        // rule. Turning it off hides all three rows, but the rule fields keep their values and are
        // still sent.
        if (check) {
            repeatLayout.setVisibility(View.VISIBLE);
            if (type.equals("Hour"))
                timelineLayout.setVisibility(View.VISIBLE);
            if (type.equals("Day")&&count.equals("1"))
                days1.setVisibility(View.VISIBLE);
        } else {
            repeatLayout.setVisibility(View.GONE);
            timelineLayout.setVisibility(View.GONE);
            days1.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles the return from the overlay settings screen. If drawing over other apps is still
        // not allowed, the screen closes.
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            if (!Settings.canDrawOverlays(this)) {
                finish();
            }

        }
    }

    /**
     * Overlay permission exists from API 23. The settings page is opened for this package only
     * when the permission is missing, and the result comes back to onActivityResult with request
     * code 12.
     */
    public void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
            }
        }
    }

}
