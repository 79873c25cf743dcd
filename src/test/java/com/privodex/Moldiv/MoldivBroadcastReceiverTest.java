/*
 * Checks under Robolectric that the local notifications listed in xml/notifications.xml become two
 * alarms aimed at MoldivBroadcastReceiver. Firing the first alarm must show one notification with
 * the first message string. That notification's tap intent, fed back to the same receiver, must
 * start Collage_One_Time_Activity. The second test fires every alarm and checks that each shown
 * notification's tap carries that notification's own text. No broadcast is ever sent: each intent
 * is taken from its PendingIntent's shadow and passed straight to onReceive.
 */
package com.privodex.Moldiv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.privodex.lib.others.JBNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import velderex.photomixer.photoeditor.collagemaker.activity.Collage_One_Time_Activity;

@RunWith(RobolectricTestRunner.class)
public class MoldivBroadcastReceiverTest {

    @Test
    public void notificationFromTheXmlShowsAndItsTapOpensTheLauncher() {
        Application app = RuntimeEnvironment.getApplication();

        // the start-up path: entries of xml/notifications.xml become alarms for this receiver
        JBNotification.registerLocalNotification("xml/notifications.xml");
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        // The xml lists two entries, so registering it must leave exactly two alarms scheduled.
        assertEquals(2, alarms.size());

        // An alarm's operation is a PendingIntent, and its shadow gives back the Intent the system
        // would deliver when the alarm goes off.
        Intent fired = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertEquals(MoldivBroadcastReceiver.class.getName(), fired.getComponent().getClassName());
        // Calling onReceive directly keeps the test synchronous, so the notification exists as
        // soon as the call returns.
        new MoldivBroadcastReceiver().onReceive(app, fired);

        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notificationManager).getAllNotifications();
        assertEquals(1, shown.size());
        // The first alarm belongs to the first entry, so its notification must show
        // notification_message_01 as its content text.
        assertEquals(app.getString(velderex.photomixer.photoeditor.collagemaker.R.string.notification_message_01),
                shadowOf(shown.get(0)).getContentText().toString());

        // the tap comes back to the receiver, which opens the launcher screen
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        new MoldivBroadcastReceiver().onReceive(app, tap);
        // The receiver is expected to start the launcher screen on the application context, where
        // the shadow records the started intent.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Collage_One_Time_Activity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void eachShownNotificationKeepsItsOwnTap() {
        Application app = RuntimeEnvironment.getApplication();
        JBNotification.registerLocalNotification("xml/notifications.xml");
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // Each alarm is fired in turn, so one notification is expected for each of the two
            // entries.
            new MoldivBroadcastReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        }

        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notificationManager).getAllNotifications();
        assertEquals(2, shown.size());
        // the tap of each notification carries that notification's message
        for (Notification notification : shown) {
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            // If both notifications reused one tap intent, both would carry the same message and
            // one of these two checks would fail.
            assertEquals(shadowOf(notification).getContentText().toString(), tap.getStringExtra("message"));
        }
    }
}
