/*
 * Schedules alarm broadcasts through AlarmManager and, when they fire, turns them into
 * notifications. The scheduling methods put the reminder id, description and sub-note id into an
 * intent aimed at this receiver, using the sub-note id as the request code. onReceive reads these
 * back, loads the reminder from the local database and uses its alarmdata map to decide whether to
 * notify. A reminder id of "-1" instead shows a fixed daily-schedule notification. Each
 * notification also calls showWindow, which reads the context and activeReminder fields that
 * onReceive set, so it only works after onReceive on the same instance.
 */
package com.solsarix.app.Utils;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.AlarmManagerCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.Activities.ListNoteActivity;
import com.solsarix.app.FirebaseServices.AlarmPushNotificationHelper;
import com.solsarix.app.Models.KanbanItem;
import com.solsarix.app.R;
import com.solsarix.app.database.PodsDBTools;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class AlarmReceiver extends BroadcastReceiver
{
	private final String TAG = "AlarmReceiver";
	/**
	 * Both AlarmManager fields are overwritten by every scheduling call and hold only the latest
	 * registration.
	 */
	AlarmManager mAlarmManager;
	PendingIntent mPendingIntent;
	/**
	 * Set per broadcast in onReceive and read later by showWindow, including from its asynchronous
	 * Firestore callbacks.
	 */
	private  Context context;
	private KanbanItem activeReminder;
	private HashMap<String, Object> alarmdata;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		this.context = context;
		// This key matches Constants.REMINDER_ID_EXTRA, which setAlarm and setRepeatAlarm fill
		// with the reminder's post id, and setScheduleAlarm with a marker; "-1" is the daily schedule.
		String reminderId = intent.getStringExtra("reminder_id");
		// The literal comes first so a null extra falls through instead of throwing;
		// setScheduleAlarm leaves the extra unset for ids other than its three markers.
		if ("-1".equals(reminderId)) {
			showDailyNotification(context);
			return;
		}
        // Defaults to 0 when the extra is absent. It serves as both the notification id and the
        // request code of the content intent, so each sub-note gets its own notification slot.
        int id = intent.getIntExtra(Constants.SUB_NOTE_ID_EXTRA, 0);
        String description = intent.getStringExtra(Constants.DESCRIPTION_EXTRA);
		Log.i(TAG, "Receiving daily notification");
        // The markers "-2" and "-3" have no branch of their own, so what happens to them depends
        // only on this lookup.
        activeReminder = PodsDBTools.getDatabase(context).feedDao().getKanbanAlarmsById(reminderId);
		if (activeReminder == null) {
			Log.i(TAG, "Reminder does not exist");
			return;
		}
		// The map supplies the keys type, no, repeat, except, end, startTime and endTime, which
		// the checks below read.
		alarmdata = activeReminder.getAlarmdata();
		String title = activeReminder.getTitle();
		Bundle dataBundle = new Bundle();

		// FLAG_UPDATE_CURRENT keeps one PendingIntent per request code and replaces its board and
		// group extras with the latest values.
		PendingIntent activity = PendingIntent.getActivity(context, id, new Intent(context, ListNoteActivity.class).putExtra("boardid", activeReminder.getBoardid()).putExtra("groupid", activeReminder.getGroupId()), PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "Reminder")
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.mipmap.ic_launcher))
				.setSmallIcon(R.mipmap.ic_launcher)
		        .setContentTitle(title)
		        .setTicker(description)
		        .setContentText(description)
                .setContentIntent(activity)
		        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
		        .setAutoCancel(true)
				.setOnlyAlertOnce(true);
		NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


		// A reminder without a type is treated as a daily one.
		String alarmtype = null;
		if (alarmdata.get("type") == null){
			alarmtype="Day";
		}else {
			alarmtype =  alarmdata.get("type").toString();
		}
		// "0000-00-00" marks "no end date". The check at the repeat branch tests this string
		// before it uses the parsed date, so the parsed value only matters for real dates.
		String endDate = null;
		if (alarmdata.get("end") !=null){
			endDate = alarmdata.get("end").toString();
		}else {
			endDate = "0000-00-00";
		}
		Date endDate1 = Util.parseDate(endDate+" 00:00:00");
		Log.i(TAG, "receiving reminder notification @"
				+new Date());
		// Daily reminders skip the days listed as exceptions
		if(alarmdata.get("repeat").toString().equals("true")
				&& alarmtype.equalsIgnoreCase("Day")
				&& alarmdata.get("no").toString().equals("1"))
		{
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and the test is a substring
			// match. For example, on a Monday the day is "2", so an exceptions value of "2,7"
			// suppresses the notification. This applies only when no is 1, meaning every single
			// day.
			String exceptions = alarmdata.get("except").toString();
			Calendar c = Calendar.getInstance();
			String day = ""+c.get(Calendar.DAY_OF_WEEK);
			Log.i(TAG, "Exceptional days are "+exceptions);
			if(exceptions.contains(day))
			{
				return;
			}
		}
		// A non-repeating reminder always notifies (else branch). A repeating one notifies only
		// while its end date has not passed.
		if(alarmdata.get("repeat").toString().equals("true"))
		{
			if(endDate.equals("0000-00-00") || endDate1.after(new Date()))
			{
				// Minute and hourly repeats are limited to a daily window from startTime to
				// endTime. The window defaults to 00:00 through 23:59 when a value is empty.
				if(alarmtype.equals("Minute") || alarmtype.equals("Hour"))
				{
					Calendar c1 = Calendar.getInstance(); 
					int currHour = c1.get(Calendar.HOUR_OF_DAY);
					int currMin = c1.get(Calendar.MINUTE);
					
					String endTime = null;
					// A missing key makes toString throw. The catch then falls back to the same
					// default, guarded by Util.isEmpty(null).
					try{
						endTime = alarmdata.get("endTime").toString();
						if(Util.isEmpty(endTime)) endTime="23:59";
					}catch(Exception e){
						e.printStackTrace();
						if(Util.isEmpty(null))endTime = "23:59";}
					// The times are expected in "H:mm" form, split at the colon into hour and
					// minute.
					int eH = Integer.valueOf(endTime.split(":")[0]);
					int eM = Integer.valueOf(endTime.split(":")[1]);

					String startTime = null;
					try{
						startTime = alarmdata.get("startTime").toString();
						if(Util.isEmpty(startTime)) startTime="00:00";
					}catch(Exception e){
						e.printStackTrace();
						if(Util.isEmpty(null))startTime = "00:00";}
					int sH = Integer.valueOf(startTime.split(":")[0]);
					int sM = Integer.valueOf(startTime.split(":")[1]);

					// Both ends of the window are exclusive. With a window of 09:30 to 17:00,
					// nothing is shown at 09:30 (30 > 30 fails), 09:31 notifies, 16:59 notifies
					// (17 > 16), and 17:00 is skipped (0 > 0 fails).
					if(currHour > sH)
					{
						if(eH > currHour)
						{
							mNotifyMgr.notify(id, mBuilder.build());
							showWindow(description);
						}
						else if(eH == currHour)
						{
							if(eM > currMin)
							{
								mNotifyMgr.notify(id, mBuilder.build());
								showWindow(description);
							}
						}
					}
					else if(currHour == sH)
					{
						if(currMin > sM)
						{
							if(eH > currHour)
							{
								mNotifyMgr.notify(id, mBuilder.build());
								showWindow(description);
							}
							else if(eH == currHour)
							{
								if(eM > currMin)
								{
									mNotifyMgr.notify(id, mBuilder.build());
									showWindow(description);
								}
							}
						}
					}
				}
				else
				{
					// Day, Week, Month and Year repeats notify on every firing until the end date.
					mNotifyMgr.notify(id, mBuilder.build());
					showWindow(description);
				}
			}
		}
		else
		{
			mNotifyMgr.notify(id, mBuilder.build());
			showWindow(description);
		}
	}
	
	/**
	 * Posts a second, high-priority notification for the reminder and sends a push to the
	 * reminder's users. These are the assigned users when there are any, otherwise every id in the
	 * group's "users" list in Firestore. Each user document's fcm field is read and the send runs
	 * on a new thread, keeping it off the main thread where Firestore callbacks run. The callbacks
	 * read the activeReminder field when they run, not when they were registered.
	 */
	private void showWindow(final String description){
        Intent intent = new Intent(context, ListNoteActivity.class);
        intent.putExtra("boardid",activeReminder.getBoardid());
        intent.putExtra("groupid",activeReminder.getGroupId());
        if(activeReminder.getAssignedUsers().size() != 0) {
            for (String userId : activeReminder.getAssignedUsers()) {
                FirebaseFirestore.getInstance().collection("users").document(userId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        // A failed read skips that user silently. A document without an fcm field
                        // yields null, which is passed on as it is.
                        if (!task.isSuccessful()) return;
                        String fcm = task.getResult().getString("fcm");


                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("---->", "run: " );
                                AlarmPushNotificationHelper alarmPushNotificationHelper = null;
                                try {
                                    alarmPushNotificationHelper =new AlarmPushNotificationHelper();
                                    alarmPushNotificationHelper.sendPushNotification(fcm, activeReminder);
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                });
            }
        } else {
            FirebaseFirestore.getInstance().collection("groups_data").document(activeReminder.getGroupId()).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(Task<DocumentSnapshot> task) {
                    if (!task.isSuccessful()) return;
                    // The unchecked cast expects the group document's "users" field to be a list
                    // of user-id strings. A group without that field sends nothing.
                    ArrayList<String> users = (ArrayList<String>) task.getResult().get("users");
                    if (users == null) return;
                    for(String user : users) {
                        FirebaseFirestore.getInstance().collection("users").document(user).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(Task<DocumentSnapshot> task) {
                                if (!task.isSuccessful()) return;
                                String fcm = task.getResult().getString("fcm");


                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.i("---->", "run: " );
                                        AlarmPushNotificationHelper alarmPushNotificationHelper = null;
                                        try {
                                            alarmPushNotificationHelper =new AlarmPushNotificationHelper();
                                            alarmPushNotificationHelper.sendPushNotification(fcm, activeReminder);
                                        } catch (MalformedURLException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                        });
                    }
                }
            });
        }

        // The request code and the notification id below are both fixed at 1. Each reminder
        // therefore replaces the previous one in this slot, and FLAG_UPDATE_CURRENT overwrites the
        // intent's board and group extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(context, "$packageName.Chat");
        builder.setContentTitle("Roz").setContentText(activeReminder.getTitle()).setAutoCancel(true).setSmallIcon(R.drawable.bcozlogonew).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.bcozlogonew)).setDefaults(NotificationCompat.DEFAULT_ALL).setPriority(NotificationCompat.PRIORITY_HIGH).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setContentIntent(pendingIntent);

        // Channels exist only from API 26. Creating a channel that already exists with the same id
        // keeps the user's settings for it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("$packageName.Chat", "chats", NotificationManager.IMPORTANCE_DEFAULT));

        NotificationManagerCompat.from(context).notify(1, builder.build());
    }

	/**
	 * Uses -1 as both the request code and the notification id, so repeated daily firings update a
	 * single notification.
	 */
	private void showDailyNotification(Context context)
	{
		Log.i(TAG, "receiving daily notification");
		PendingIntent activity = PendingIntent.getActivity(context, -1, new Intent(context, ListNoteActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "Daily Schedule")
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.mipmap.ic_launcher))
				.setSmallIcon(R.mipmap.ic_launcher)
		        .setContentTitle("Cerebro")
		        .setTicker("Check Your Daily Schedule")
		        .setContentText("Check Your Daily Schedule")
		        .setContentIntent(activity)
		        .setAutoCancel(true)
				.setOnlyAlertOnce(true);
		mBuilder.setSound(Uri.parse(""));
		NotificationManager mNotifyMgr =
		        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifyMgr.notify(-1, mBuilder.build());
	}
	
	/**
	 * The id is the request code, and FLAG_CANCEL_CURRENT replaces any alarm already pending under
	 * it. Only the three highest int ids get a marker extra ("-3", "-2", "-1").
	 */
	public void setScheduleAlarm(Context context,long when, int id, long interval)
	{
		mAlarmManager = (AlarmManager) context
		        .getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class);
		switch (id)
		{
			case Integer.MAX_VALUE - 2:
				intent.putExtra(Constants.REMINDER_ID_EXTRA, "-3");
				break;
			case Integer.MAX_VALUE - 1:
				intent.putExtra(Constants.REMINDER_ID_EXTRA, "-2");
				break;
			case Integer.MAX_VALUE:
				intent.putExtra(Constants.REMINDER_ID_EXTRA, "-1");
				break;
			default:
				break;
		}
		
		// FLAG_CANCEL_CURRENT drops the earlier PendingIntent for this request code, so a new call
		// replaces the previous schedule instead of adding a second one.
		mPendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		// From API 19, repeating alarms are inexact and the system may batch their delivery.
		mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, when, interval, mPendingIntent);
	}
	
	  public void setAlarm(Context context, Calendar calendar, int subNoteId, String reminderId, String description, Uri ringtone)
	  {
	    mAlarmManager = (AlarmManager) context
	        .getSystemService(Context.ALARM_SERVICE);
	    Intent intent = new Intent(context, AlarmReceiver.class);
	    intent.putExtra(Constants.REMINDER_ID_EXTRA, reminderId);
	    intent.putExtra(Constants.DESCRIPTION_EXTRA, description);
	    intent.putExtra(Constants.SUB_NOTE_ID_EXTRA, subNoteId);
	    // The sub-note id is the request code, and cancelAlarm must use the same id to find this
	    // alarm.
	    mPendingIntent = PendingIntent.getBroadcast(context, subNoteId,
		        intent, PendingIntent.FLAG_CANCEL_CURRENT);
	    // Both calls register the same PendingIntent. AlarmManager keeps one alarm per matching
	    // PendingIntent, so the exact, idle-allowed registration replaces the plain one.
	    mAlarmManager.set(AlarmManager.RTC_WAKEUP,
	        calendar.getTimeInMillis(), mPendingIntent);
	    AlarmManagerCompat.setExactAndAllowWhileIdle(mAlarmManager, AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), mPendingIntent);
	  }
	  
	  public void setRepeatAlarm(Context context, Calendar calendar, int subNoteId, String reminderId, String description, long interval, Uri ringtone)
	  {
	    mAlarmManager = (AlarmManager) context
	        .getSystemService(Context.ALARM_SERVICE);
	    Intent intent = new Intent(context, AlarmReceiver.class);
	    intent.putExtra(Constants.REMINDER_ID_EXTRA, reminderId);
	    intent.putExtra(Constants.DESCRIPTION_EXTRA, description);
	    intent.putExtra(Constants.SUB_NOTE_ID_EXTRA, subNoteId);
	    mPendingIntent = PendingIntent.getBroadcast(context, subNoteId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	    // The interval is in milliseconds and comes from AlarmUtil as no times the unit length.
	    mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
	        calendar.getTimeInMillis(), interval, mPendingIntent);
	  }
	
	  public void cancelAlarm(Context context, int subNoteId)
	  {
	    mAlarmManager = (AlarmManager) context
	        .getSystemService(Context.ALARM_SERVICE);
	    // PendingIntent matching ignores extras, so this bare intent with the same request code
	    // matches the one registered by setAlarm or setRepeatAlarm.
	    Intent intent = new Intent(context, AlarmReceiver.class);
	    mPendingIntent = PendingIntent.getBroadcast(context, subNoteId, intent, 0);
	    mAlarmManager.cancel(mPendingIntent);
	  }
	  
	  /**
	   * Different request codes (2 here, 1 in getViewIntent) keep the two PendingIntents from
	   * sharing and overwriting each other's extras. Option 0 marks dismiss and option 1 marks
	   * view. Within each kind, FLAG_UPDATE_CURRENT makes the latest notification id win.
	   */
	  PendingIntent getDismissIntent(int notificationId, Context context) {
	      Intent intent = new Intent("android.intent.CLOSE_ACTIVITY");
	      intent.putExtra("id", notificationId);
	      intent.putExtra("option", 0);
	      return PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	  }
	  
	  PendingIntent getViewIntent(int notificationId, Context context) {
	      Intent intent = new Intent("android.intent.CLOSE_ACTIVITY");
	      intent.putExtra("option", 1);
	      intent.putExtra("id", notificationId);
	      return PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	  }
}
