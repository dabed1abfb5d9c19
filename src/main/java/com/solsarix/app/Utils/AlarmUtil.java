/*
 * Turns a KanbanItem's alarmdata map into an AlarmManager registration made through AlarmReceiver.
 * setAlarm skips inactive reminders and expired one-off reminders. A repeating reminder whose
 * start has passed is moved to its next occurrence and dropped if that falls after its end date.
 * The two-argument getNextDate finds the next time after now that matches the reminder's fields
 * for its type. The three-argument version then advances that time until the number of periods
 * since the original start is a multiple of no. Any exception, such as a missing key, is caught
 * and printed, and the item gets no alarm.
 */
package com.solsarix.app.Utils;

import android.content.Context;
import android.util.Log;

import com.solsarix.app.Models.KanbanItem;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class AlarmUtil {

    private static final String TAG = "AlarmUtil";
    /**
     * A month is a flat 30 days and a year 365 days, so these intervals drift from the calendar:
     * a month by its length, a year by a day each leap year.
     */
    private static final long milMinute=60*1000;
    private static final long milHour=60*milMinute;
    private static final long milDay=24*milHour;
    private static final long milWeek=7*milDay;
    private static final long milMonth=30*milDay;
    /**
     * The item's id becomes the request code and notification id, and its post id is the reminder
     * id that onReceive looks up.
     */
    public static void setAlarm(Context context, KanbanItem item) {

        HashMap<String, Object> alarmdata= item.getAlarmdata();
        try {
            String no = alarmdata.get("no").toString();
            if (!Util.isReminderActive(alarmdata.get("alarm").toString()))
                return;

            String description = item.getTitle();
            //Reminder Date
            String d = alarmdata.get("date").toString();
            d += " "+ alarmdata.get("time").toString();
            Date reminder = Util.parseDate(d);

            if(!Util.isRepeatAlarm(alarmdata.get("repeat").toString()))
                if(reminder.before(new Date())) {
                    Log.i(TAG, "Reminder is expired");
                    return;
                }

            // Only a repeating reminder can reach this point with a past date.
            if(reminder.before(new Date())) {
                reminder = getNextDate(reminder, alarmdata.get("type").toString(),
                        Integer.valueOf(alarmdata.get("no").toString()));

                // A "0000-00-00" end means no end date. A real end date counts through 23:59 of
                // that day.
                Date end = Util.parseDate(alarmdata.get("end").toString()+ " 23:59:00");
                if(!alarmdata.get("end").toString().equals("0000-00-00")&& reminder.after(end)) {
                    Log.i(TAG, "Reminder is expired");
                    return;
                }
            }

            Calendar cal = Calendar.getInstance();
            cal.setTime(reminder);

            String freq = alarmdata.get("type").toString();
            if(Util.isRepeatAlarm(alarmdata.get("repeat").toString()))
            {
                // The interval is no times the unit length. For example, type "Hour" with no "3"
                // gives 3 × 3,600,000 = 10,800,000 ms. An unknown type leaves the interval at 0,
                // and the int-by-long products are computed in long.
                long interval=0;
                if(freq.equalsIgnoreCase("Minute"))
                    interval = Integer.parseInt(no) * milMinute;
                else if(freq.equalsIgnoreCase("Hour"))
                    interval = Integer.parseInt(no) * milHour;
                else if(freq.equalsIgnoreCase("Day"))
                    interval = Integer.parseInt(no) * milDay;
                else if(freq.equalsIgnoreCase("Week"))
                    interval = Integer.parseInt(no) * milWeek;
                else if(freq.equalsIgnoreCase("Month"))
                    interval = Integer.parseInt(no) * milMonth;
                else if(freq.equalsIgnoreCase("Year"))
                    interval = Integer.parseInt(no) * milDay * 365;
                // This instance is only a carrier for the scheduling methods; no receiver state is
                // used on this path.
                AlarmReceiver alarmReceiver = new AlarmReceiver();
                alarmReceiver.setRepeatAlarm(context, cal, item.getId(), item.getPostId(), description, interval,  null);
            }
            else
            {
                AlarmReceiver alarmReceiver = new AlarmReceiver();
                alarmReceiver.setAlarm(context, cal, item.getId(), item.getPostId(), description, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the candidate forward by no − (periods since start mod no). For a Day reminder with no
     * 3, starting Jan 1 at 09:00 and checked Jan 5 at 10:00, the candidate is Jan 6 at 09:00. That
     * is 5 days after the start, 5 mod 3 = 2, so 1 day is added, giving Jan 7, 6 days after the
     * start. A no of 0 is treated as 1, and "Minute" has no branch, so the candidate is returned
     * unchanged.
     */
    private static Date getNextDate(Date reminder, String freq, int no)
    {

        Calendar now = Calendar.getInstance();
        Date nextReminder = getNextDate(reminder, freq);
        now.setTime(nextReminder);

        long start_time = reminder.getTime();
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(reminder);
        long reminder_time = nextReminder.getTime();

        if(no == 0) no = 1;

        if(no == 1)
            return nextReminder;

        if(freq.equalsIgnoreCase("Hour")) {
            // Hour, Day and Week counts come from epoch milliseconds, so they are whole UTC units
            // since 1970, not local calendar units.
            long start = TimeUnit.MILLISECONDS.toHours(start_time);
            long end = TimeUnit.MILLISECONDS.toHours(reminder_time);
            long diff = end - start;
            long req = diff % no;
            now.add(Calendar.HOUR, (int) ((req == 0) ? 0 : no - req));
        }
        else if(freq.equalsIgnoreCase("Day")) {
            long start = TimeUnit.MILLISECONDS.toDays(start_time);
            long end = TimeUnit.MILLISECONDS.toDays(reminder_time);
            long diff = end - start;
            long req = diff % no;
            now.add(Calendar.DAY_OF_YEAR, (int) ((req == 0) ? 0 : no - req));
        }
        else if(freq.equalsIgnoreCase("Week")) {
            long start = TimeUnit.MILLISECONDS.toDays(start_time) / 7;
            long end = TimeUnit.MILLISECONDS.toDays(reminder_time) / 7;
            long diff = end - start;
            long req = diff % no;
            now.add(Calendar.WEEK_OF_YEAR, (int) ((req == 0) ? 0 : no - req));
        }
        else if(freq.equalsIgnoreCase("Month")) {
            // Month steps are counted in calendar months, matching the Calendar.MONTH that gets added.
            long start = startCal.get(Calendar.YEAR) * 12L + startCal.get(Calendar.MONTH);
            long end = now.get(Calendar.YEAR) * 12L + now.get(Calendar.MONTH);
            long diff = end - start;
            long req = diff % no;
            now.add(Calendar.MONTH, (int) ((req == 0) ? 0 : no - req));
        }
        else if(freq.equalsIgnoreCase("Year")) {
            long start = startCal.get(Calendar.YEAR);
            long end = now.get(Calendar.YEAR);
            long diff = end - start;
            long req = diff % no;
            now.add(Calendar.YEAR, (int) ((req == 0) ? 0 : no - req));
        }

        return now.getTime();
    }

    /**
     * Builds the next time after now that matches the reminder's fields. Seconds and milliseconds
     * stay those of the current time, and "Minute" has no branch, so for that type it returns the
     * current moment.
     */
    private static Date getNextDate(Date reminder, String freq){

        Calendar now = Calendar.getInstance();
        Calendar nextReminder = Calendar.getInstance();
        nextReminder.setTime(reminder);

        int r_hour = nextReminder.get(Calendar.HOUR_OF_DAY);
        int r_min = nextReminder.get(Calendar.MINUTE);
        int r_dow = nextReminder.get(Calendar.DAY_OF_WEEK);
        int r_doa = nextReminder.get(Calendar.DAY_OF_MONTH);
        int r_moy = nextReminder.get(Calendar.MONTH);

        int n_hour = now.get(Calendar.HOUR_OF_DAY);
        int n_min = now.get(Calendar.MINUTE);
        int n_dow = now.get(Calendar.DAY_OF_WEEK);
        int n_doa = now.get(Calendar.DAY_OF_MONTH);
        int n_moy = now.get(Calendar.MONTH);

        if(freq.equalsIgnoreCase("Hour")) {
            // The reminder's minute this hour, or next hour if that minute has already passed.
            if(r_min < n_min) now.add(Calendar.HOUR_OF_DAY, 1);
            now.set(Calendar.MINUTE, r_min);
        }
        else if(freq.equalsIgnoreCase("Day")) {
            // For a reminder at 09:15: at 10:00 the result is tomorrow at 09:15, and at 09:10 it
            // is today at 09:15. At 09:15 it is also today, because a minute equal to the current
            // one counts as not yet passed.
            if(r_hour < n_hour) now.add(Calendar.DAY_OF_YEAR, 1);
            else if(r_hour != n_hour || r_min >= n_min){}
            else
                now.add(Calendar.DAY_OF_YEAR, 1);

            now.set(Calendar.HOUR_OF_DAY, r_hour);
            now.set(Calendar.MINUTE, r_min);

        }
        else if(freq.equalsIgnoreCase("Week")) {
            // For a Monday reminder (2) on a Thursday (5), 7 − 3 = 4 days are added to reach
            // Monday. On the same weekday after the reminder's time, a full 7 days are added.
            if(r_dow < n_dow)
                now.add(Calendar.DAY_OF_YEAR, (7-(n_dow - r_dow)));
            else if(r_dow == n_dow) {
                if(r_hour < n_hour)
                    now.add(Calendar.DAY_OF_YEAR, (7-(n_dow - r_dow)));
                else if(r_hour == n_hour && r_min < n_min)
                    now.add(Calendar.DAY_OF_YEAR, (7-(n_dow - r_dow)));
            }
            else
                now.add(Calendar.DAY_OF_YEAR, (r_dow-n_dow));

            now.set(Calendar.HOUR_OF_DAY, r_hour);
            now.set(Calendar.MINUTE, r_min);
        }
        else if(freq.equalsIgnoreCase("Month")) {
            // Calendar is lenient by default, so a day number larger than the month's length rolls
            // over into the following month.
            if(r_doa < n_doa) {
                now.set(Calendar.DAY_OF_MONTH, r_doa);
                now.add(Calendar.MONTH, 1);
            }
            else if (r_doa == n_doa) {
                if(r_hour < n_hour) now.add(Calendar.MONTH, 1);
                else if(r_hour == n_hour && r_min < n_min) now.add(Calendar.MONTH, 1);
            }
            else
                now.set(Calendar.DAY_OF_MONTH, r_doa);

            now.set(Calendar.HOUR_OF_DAY, r_hour);
            now.set(Calendar.MINUTE, r_min);
        }
        else if(freq.equalsIgnoreCase("Year")) {
            // Adds the months needed to reach the reminder's month, a full 12 when it has already
            // passed this year, then sets the day and time.
            if(r_moy < n_moy)
                now.add(Calendar.MONTH, 12-(n_moy - r_moy));
            else if(r_moy == n_moy) {
                if(r_doa < n_doa)
                    now.add(Calendar.MONTH, 12-(n_moy - r_moy));
                else if(r_doa == n_doa) {
                    if(r_hour < n_hour)
                        now.add(Calendar.MONTH, 12-(n_moy - r_moy));
                    else if(r_hour == n_hour && r_min < n_min)
                        now.add(Calendar.MONTH, 12-(n_moy - r_moy));
                }
            }
            else
                now.add(Calendar.MONTH, (r_moy-n_moy));

            now.set(Calendar.DAY_OF_MONTH, r_doa);
            now.set(Calendar.HOUR_OF_DAY, r_hour);
            now.set(Calendar.MINUTE, r_min);
        }

        return now.getTime();
    }
}
