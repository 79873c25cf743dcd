/*
 * Schedules one-shot broadcast alarms to AlarmReceiver for entries in
 * NotificationDateInfo.notiDateInfo, keyed by each entry's request code. setAlarm looks up the
 * entry by list position and first clears any alarm under that request code through releaseAlarm.
 * It then packs the name, message and position into extras and registers an RTC_WAKEUP alarm at
 * the time computed by setTriggerTime. That time is the entry's month, day and hour in the current
 * year, moved to next year if already past, and the chosen date is also written to shared
 * preferences. hasAlarm probes for an existing PendingIntent without creating one.
 */
package com.privodex.Util.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Calendar;

public class AlarmTriggerManager {
	
	/**
	 * NotificationService reads this as the int extra key for the badge count, defaulting to 0
	 * when absent.
	 */
	public static final String PREF_BADGE_COUNT = "pref_badge_count";
	/**
	 * setAlarm puts the package name in front of each of these suffixes, so the real extra key is
	 * the package name followed by the suffix.
	 */
	public static final String EXTRA_NOTIFICATION_INFO = "_extra_notification_info";
	public static final String EXTRA_NOTIFICATION_MESSAGE = "_extra_notification_message";
	public static final String EXTRA_NOTIFICATION_POSITION = "_extra_notification_position";
	public static ArrayList<NotificationDateInfo> dateList = new ArrayList<NotificationDateInfo>();
	
	/**
	 * When true, setTriggerTime ignores the entry's date and schedules about a minute from now,
	 * spacing entries by position times ten seconds.
	 */
	private static boolean isTest = false;
	
	public static boolean hasAlarm(Context context, int requestCode) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		// FLAG_NO_CREATE returns null instead of creating a PendingIntent. The match uses the
		// request code and an intent aimed at the same component, and extras are not compared.
		PendingIntent senderIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		if (senderIntent == null) { return false; }
		else { return true; }
	}
	
	public static void releaseAlarm(Context context, int requestCode) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		PendingIntent senderIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		if (senderIntent != null) {
			if (senderIntent != null) {
				// 등록된 Alarm은 cancel 해주고
				AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				
				// Extras play no part in PendingIntent matching, so this resolves to the same
				// registration as senderIntent, and AlarmManager.cancel drops the alarm tied to
				// it.
				PendingIntent cancelIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				alarm.cancel(cancelIntent);
				
				// Cancelling the PendingIntent itself makes a later FLAG_NO_CREATE lookup return
				// null, so hasAlarm then reports false.
				senderIntent.cancel();
			}
		}
	}
	
	public static void sendFlurryDateInfo(Context context, String notiName) {
		NotificationDateInfo.getAlarmDataForFlurry(context, notiName);
	}
	
	public static void setAlarm(Context context, int position) {
		// A position of -1 schedules nothing and leaves existing alarms untouched.
		if (position == -1) { return; }
		
		NotificationDate date = NotificationDateInfo.notiDateInfo.get(position).getDateInfo();
		
		int requestCode = date.getReqIndex();
		
		// Runs before the new registration so that only one alarm exists per request code.
		releaseAlarm(context, requestCode);
		
		String pkgName = context.getPackageName();
		
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra(pkgName + EXTRA_NOTIFICATION_INFO, date.getDateName());
		intent.putExtra(pkgName + EXTRA_NOTIFICATION_MESSAGE, date.getMessage(context));
		intent.putExtra(pkgName + EXTRA_NOTIFICATION_POSITION, position);
		
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The wall-clock trigger wakes the device. FLAG_UPDATE_CURRENT puts the extras set above
		// on the existing PendingIntent for this request code.
		alarm.set(AlarmManager.RTC_WAKEUP, setTriggerTime(context, position, date), 
				PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
	}
	
	/**
	 * Returns epoch millis for the alarm and, as a side effect, stores the target year, month and
	 * day under the entry's name for later reading by getAlarmDataForFlurry.
	 */
	private static long setTriggerTime(Context context, int position, NotificationDate notiDate) {
		
		long curtime = System.currentTimeMillis();
		
		Calendar now = Calendar.getInstance(); 
		int month = 0;
		int date = 0;
		int hour = 0;
		
		int second = 0;
		
		if (isTest) {
			month = now.get(Calendar.MONTH);
			date = now.get(Calendar.DAY_OF_MONTH);
			// Each position adds ten seconds. For example, position 2 at second 30 gives second
			// 50, and Calendar's lenient mode rolls values over 59 into the next minute.
			second = now.get(Calendar.SECOND) + position * 10;
		} else {
			month = notiDate.getMonth();
			date = notiDate.getDate();
			hour = notiDate.getHourOfDay();
		}
		
		Calendar calendar = Calendar.getInstance();     
		calendar.set(Calendar.YEAR, now.get(Calendar.YEAR));
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, date);
		// In test mode the hour stays 0, so the calendar first lands on today at midnight.
		calendar.set(Calendar.HOUR_OF_DAY, hour);  
		calendar.set(Calendar.MINUTE, 0);  
		calendar.set(Calendar.SECOND, 0); 
		calendar.set(Calendar.MILLISECOND, 0);
		
		if (isTest) {
			// Today at midnight is almost always before now, so test mode moves the alarm to the
			// next minute at the offset second. For example, 10:15:30 with position 2 becomes
			// 10:16:50.
			if (now.after(calendar)) {
				calendar.set(Calendar.YEAR, now.get(Calendar.YEAR));
				calendar.set(Calendar.MONTH, now.get(Calendar.MONTH));
				calendar.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));
				calendar.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
				calendar.set(Calendar.MINUTE, now.get(Calendar.MINUTE) + 1);
				calendar.set(Calendar.SECOND, second);
				calendar.set(Calendar.MILLISECOND, 0);
			}
		} else {
			// A date already past this year moves to next year. For example, month index 2, day 1,
			// hour 9 checked in June gives next year's March 1 at 09:00.
			if (now.after(calendar)) {
				calendar.set(Calendar.YEAR, now.get(Calendar.YEAR) + 1);
				calendar.set(Calendar.MONTH, month);
				calendar.set(Calendar.DAY_OF_MONTH, date);
				calendar.set(Calendar.HOUR_OF_DAY, hour);
				calendar.set(Calendar.MINUTE, 0);  
				calendar.set(Calendar.SECOND, 0); 
				calendar.set(Calendar.MILLISECOND, 0);
			}
		}
		
		// For Flurry
		// 알람이 등록된 시점에 저장한다.
		NotificationDateInfo.saveAlarmDateForFlurry(context, notiDate.getDateName(), calendar);
		
		long time = calendar.getTimeInMillis();
		
		// Equals 86,400,000 ms, one day.
		long alarmTimePerDay = 3600000 * 24;

		// A final guard that pushes a time still in the past forward by one day.
		if (curtime > time) { time = time + alarmTimePerDay; }
		
		if (isTest) {
			if (isTest) { notiDate.toStringDate(); }
		}
		
		return time;
	}
	
}
