/*
 * Pushes an app-icon badge count to the launcher on IntentService's background worker thread. It
 * takes the count from the incoming intent's extra and picks the mechanism from
 * Build.MANUFACTURER: a Sony broadcast, two HTC broadcasts, a row in Samsung's badge content
 * provider, or a generic broadcast for any other maker. Every branch catches and ignores its
 * exceptions, so an unsupported launcher just sees no update.
 */
package com.privodex.Util.notification;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.Locale;

public class NotificationService extends IntentService {

	/**
	 * These fixed component names go to every launcher mechanism below; none is taken from the
	 * running context.
	 */
	private final String ClassName = "com.privodex.Moldiv.collage.CollageActivity";
	private final String PackageName = "velderex.photomixer.photoeditor.collagemaker";
	private final String TAG = "NotofocationBadge";
	
	public NotificationService() {
		super("NotificationService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		// receive intent data
		final String MANUFACTURER = android.os.Build.MANUFACTURER;
		// A missing extra gives a badge count of 0.
		final int badgeCount = intent.getIntExtra(AlarmTriggerManager.PREF_BADGE_COUNT, 0);
		
		boolean isHTC = false;
		boolean isSony = false;
		boolean isSamsung = false;
		
		// Without a manufacturer string no branch runs and no badge is sent. Sony is tested before
		// HTC and Samsung, so a name matching several picks the first.
		if (MANUFACTURER != null) {
			// HTC Check
			isHTC = MANUFACTURER.toLowerCase(Locale.US).contains("htc");
			// Sony Check
			isSony = MANUFACTURER.toLowerCase(Locale.US).contains("sony");
			
			// Samsung Check
			isSamsung = MANUFACTURER.toLowerCase(Locale.US).contains("samsung");
			
		} else {
			// Manufacturer Info Null: no badge update
			return;
		}
		
		// Sony
		if (isSony) {
			try {
				// The incoming intent is reused, so its original extras, including the badge count
				// key, go out with the Sony broadcast as well.
				intent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
				intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", ClassName);
				intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", true);
				intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", badgeCount);
				intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", PackageName);
				sendBroadcast(intent);
			} catch (Exception e) {
				// Not support badge
			}
		} else if (isHTC) {
			try {
				// The first HTC broadcast carries the app's package name and the badge count.
				Intent intentNoti = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
				intentNoti.putExtra("packagename", PackageName);
				intentNoti.putExtra("count", badgeCount);
				sendBroadcast(intentNoti);
				
				Intent intentNotiHTC = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
				intentNotiHTC.putExtra("com.htc.launcher.extra.COMPONENT",
									   new ComponentName(this, ClassName).flattenToShortString());
				intentNotiHTC.putExtra("com.htc.launcher.extra.COUNT", 10);
				sendBroadcast(intentNotiHTC);
			} catch (Exception e) {
				// Not support badge
			}
		} else if (isSamsung) {
			try {
				// Samsung Badge -
				Uri uri = Uri.parse("content://com.sec.badge/apps");
                ContentValues contentValues = new ContentValues();
                contentValues.put("package", PackageName);
                contentValues.put("class", ClassName);
                contentValues.put("badgecount", badgeCount);
                ContentResolver contentResolver = getContentResolver();
                // Tries to update the existing row for this package and class first. When no row
                // matched, it inserts a new one, so repeated runs keep a single row.
                int updateResult = contentResolver.update(uri,
                        contentValues, "package=? AND class=?",
                        new String[] { PackageName, ClassName });
                if (updateResult == 0) {
                    contentResolver.insert(uri, contentValues);
                }
                
			} catch (IllegalArgumentException e) {
				// Not support badge
			} catch (Exception e) {
				// Not support badge
			}
		} else {
			try {
				Intent intentNoti = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
				// Boxing to Integer stores the same int extra that a plain int would.
				intentNoti.putExtra("badge_count", Integer.valueOf(badgeCount));
				intentNoti.putExtra("badge_count_package_name", PackageName);
				intentNoti.putExtra("badge_count_class_name", ClassName);
				this.sendBroadcast(intentNoti);
			} catch (Exception e) {
				// Not support badge
			}
		}
	}

}
