/*
 * Holds one notification schedule entry built from the attributes of an XML element, plus a static
 * list of such entries. AlarmTriggerManager indexes that list by position. Static helpers read and
 * write a year-month-day string per notification name in the "pref" shared preferences.
 */
package com.privodex.Util.notification;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NotificationDateInfo {
	
	private String name;
	private String message;
	private int month;
	private int date;
	private int hour;
	private int req;
	
	/**
	 * AlarmTriggerManager.setAlarm uses the position argument as an index into this list.
	 */
	public static ArrayList<NotificationDateInfo> notiDateInfo = new ArrayList<NotificationDateInfo>();
	
	public NotificationDateInfo(Node node) {
		Element elementResource = (Element)node;
		name = elementResource.getAttribute("name");
		req = Integer.valueOf(elementResource.getAttribute("req"));
		// The XML month is 1-based and is stored 0-based to match Calendar.MONTH, so "3" becomes
		// 2. A missing or non-numeric attribute makes Integer.valueOf throw NumberFormatException.
		month = Integer.valueOf(elementResource.getAttribute("month")) - 1;
		date = Integer.valueOf(elementResource.getAttribute("date"));
		hour = Integer.valueOf(elementResource.getAttribute("hour"));
		message = elementResource.getAttribute("message");
	}
	
	public static String getAlarmDataForFlurry(Context mContext, String notiName) {
		SharedPreferences pref;
		pref = mContext.getApplicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE);
		// Returns null when nothing has been saved yet for this name.
		return pref.getString(notiName.toString(), null);
	}
	
	public static void saveAlarmDateForFlurry(Context mContext, String notiName, Calendar alarmCal) {
		SharedPreferences pref;
		SharedPreferences.Editor edit;
		pref = mContext.getApplicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE);
		edit = pref.edit();
		
		String alarmYear = String.valueOf(alarmCal.get(Calendar.YEAR));
		// Month and day are zero-padded to two digits, so month index 2 and day 5 append "0305" to
		// the four-digit year.
		String alarmMonth = (alarmCal.get(Calendar.MONTH) + 1 < 10) ? "0" + String.valueOf(alarmCal.get(Calendar.MONTH) + 1) : String.valueOf(alarmCal.get(Calendar.MONTH) + 1);
		String alarmDay = (alarmCal.get(Calendar.DATE) < 10) ? "0" + String.valueOf(alarmCal.get(Calendar.DATE)) : String.valueOf(alarmCal.get(Calendar.DATE));
		
		String forFlurry = alarmYear + alarmMonth + alarmDay;
		
		edit.putString(notiName.toString(), forFlurry);
		// commit writes synchronously, so the alarm scheduling that calls this waits for the disk
		// write.
		edit.commit();
	}
	public NotificationDate getDateInfo() {
		// Builds a new NotificationDate on each call from the parsed fields.
		return new NotificationDate(name, message, req, month, date, hour);
	}
	public String getName() { return name; }
	public boolean isSelectedNotification(String notiName) {
		if (name.equals(notiName)) { return true; } 
		else { return false; }
	}
	
}
