package com.privodex.Util.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Receives the alarms set by AlarmTriggerManager: shows the dated notification, counts it in the
 * badge (preference "pref_badge_count") and hands the count to NotificationService.
 */
public class AlarmReceiver extends BroadcastReceiver {

	private static final String CHANNEL_ID = "dated_notification";

	@Override
	public void onReceive(Context context, Intent intent) {
		String pkgName = context.getPackageName();

		// AlarmTriggerManager prefixes every extra key with the package name.
		String name = intent.getStringExtra(pkgName + AlarmTriggerManager.EXTRA_NOTIFICATION_INFO);
		String message = intent.getStringExtra(pkgName + AlarmTriggerManager.EXTRA_NOTIFICATION_MESSAGE);
		int position = intent.getIntExtra(pkgName + AlarmTriggerManager.EXTRA_NOTIFICATION_POSITION, 0);

		if (name != null) {
			AlarmTriggerManager.sendFlurryDateInfo(context, name);
		}

		// Badge count
		SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
		int badgeCount = pref.getInt(AlarmTriggerManager.PREF_BADGE_COUNT, 0) + 1;
		pref.edit().putInt(AlarmTriggerManager.PREF_BADGE_COUNT, badgeCount).commit();

		// Notification; a tap opens the app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
		}

		int icon = context.getResources().getIdentifier("icon_notification", "mipmap", pkgName);
		if (icon == 0) { icon = context.getApplicationInfo().icon; }

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(message)
				.setSmallIcon(icon)
				.setNumber(badgeCount)
				.setAutoCancel(true);

		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
		if (launchIntent != null) {
			builder.setContentIntent(PendingIntent.getActivity(context, position, launchIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}

		NotificationManagerCompat.from(context).notify(AlarmTriggerManager.class.getSimpleName(), position, builder.build());

		// Launcher badge
		Intent badgeIntent = new Intent(context, NotificationService.class);
		badgeIntent.putExtra(AlarmTriggerManager.PREF_BADGE_COUNT, badgeCount);
		try {
			context.startService(badgeIntent);
		} catch (IllegalStateException e) {
			// Android 8 and later refuse to start a service while the app is in the background;
			// the notification above still carries the count.
		}
	}

}
