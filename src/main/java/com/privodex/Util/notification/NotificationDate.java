package com.privodex.Util.notification;

import android.content.Context;

import java.util.Locale;

/**
 * One dated notification: its name, message, alarm request code and the day and hour it is due.
 * The month is 0-based, as Calendar.MONTH.
 */
public class NotificationDate {

	private String dateName;
	private String message;
	private int reqIndex;
	private int month;
	private int date;
	private int hourOfDay;

	public NotificationDate(String dateName, String message, int reqIndex, int month, int date, int hourOfDay) {
		this.dateName = dateName;
		this.message = message;
		this.reqIndex = reqIndex;
		this.month = month;
		this.date = date;
		this.hourOfDay = hourOfDay;
	}

	public String getDateName() { return dateName; }

	/**
	 * The message may name a string resource; its text is returned then, else the message itself.
	 */
	public String getMessage(Context context) {
		int id = context.getResources().getIdentifier(message, "string", context.getPackageName());
		if (id != 0) { return context.getString(id); }
		return message;
	}

	public int getReqIndex() { return reqIndex; }

	public int getMonth() { return month; }

	public int getDate() { return date; }

	public int getHourOfDay() { return hourOfDay; }

	/**
	 * Example: "newyear 01/01 09:00 (req 3)".
	 */
	public String toStringDate() {
		return String.format(Locale.US, "%s %02d/%02d %02d:00 (req %d)", dateName, month + 1, date, hourOfDay, reqIndex);
	}
}
