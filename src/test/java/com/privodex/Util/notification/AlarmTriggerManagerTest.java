/*
 * Checks that dated entries in NotificationDateInfo.notiDateInfo become RTC_WAKEUP alarms at the
 * exact due hour, that firing one through AlarmReceiver posts the notification and sends a rising
 * badge count to NotificationService, and that a date already passed moves to next year and can be
 * released. setAlarmAt builds each entry from an XML element, schedules it by list index and reads
 * the alarm back from Robolectric's alarm manager shadow. The static list is cleared before every
 * test because entries are addressed by index and their request codes come from the list size.
 */
package com.privodex.Util.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class AlarmTriggerManagerTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The list is static and outlives a single test; clearing it makes the first entry index 0
        // with request code 5.
        NotificationDateInfo.notiDateInfo.clear();
    }

    /**
     * Parses the XML text and hands its root element to the NotificationDateInfo constructor.
     */
    private static NotificationDateInfo dateInfo(String xml) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        return new NotificationDateInfo(document.getDocumentElement());
    }

    /** Adds a notification due at the given calendar (whole hour), sets its alarm, returns it. */
    private ShadowAlarmManager.ScheduledAlarm setAlarmAt(Calendar due, String name, String message) throws Exception {
        // The request code is 5 plus the list size, so the first entry gets 5, the code hasAlarm
        // and releaseAlarm use later. Calendar months start at 0, hence the +1: March is 2 in
        // Calendar and "3" in the XML.
        NotificationDateInfo.notiDateInfo.add(dateInfo("<n name=\"" + name + "\" req=\"" + (5 + NotificationDateInfo.notiDateInfo.size())
                + "\" month=\"" + (due.get(Calendar.MONTH) + 1) + "\" date=\"" + due.get(Calendar.DAY_OF_MONTH)
                + "\" hour=\"" + due.get(Calendar.HOUR_OF_DAY) + "\" message=\"" + message + "\"/>"));
        // Index of the entry just added.
        AlarmTriggerManager.setAlarm(app, NotificationDateInfo.notiDateInfo.size() - 1);
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    /**
     * The XML carries only month, day and hour, so the expected trigger time must fall on a whole
     * hour for the millisecond comparison to hold.
     */
    private static Calendar wholeHour(Calendar c) {
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    @Test
    public void datedNotificationIsShownWhenItsAlarmFires() throws Exception {
        Calendar due = wholeHour(Calendar.getInstance());
        // A date three days ahead, which the manager is expected to schedule as given.
        due.add(Calendar.DAY_OF_MONTH, 3);

        ShadowAlarmManager.ScheduledAlarm alarm = setAlarmAt(due, "festival", "Make a collage for the festival");
        assertEquals(due.getTimeInMillis(), alarm.triggerAtTime);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // 5 is the request code of the first entry.
        assertTrue(AlarmTriggerManager.hasAlarm(app, 5));

        // The alarm goes off.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // Hands the alarm's saved intent straight to the receiver, as the system would when the
        // alarm fires.
        new AlarmReceiver().onReceive(app, fired);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Make a collage for the festival", shadowOf(shown.get(0)).getContentText());

        // The badge count goes to the badge service and is kept for the next notification.
        Intent badge = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), badge.getComponent().getClassName());
        // First firing: the badge count sent is 1.
        assertEquals(1, badge.getIntExtra(AlarmTriggerManager.PREF_BADGE_COUNT, 0));
        // Firing again with the same intent must send 2, so the count is kept between firings.
        new AlarmReceiver().onReceive(app, fired);
        assertEquals(2, shadowOf(app).getNextStartedService().getIntExtra(AlarmTriggerManager.PREF_BADGE_COUNT, 0));
    }

    @Test
    public void passedDateIsSetForNextYearAndReleaseCancelsIt() throws Exception {
        Calendar due = wholeHour(Calendar.getInstance());
        // Two days ago, so this year's date has passed.
        due.add(Calendar.DAY_OF_MONTH, -2);

        ShadowAlarmManager.ScheduledAlarm alarm = setAlarmAt(due, "spring", "Spring");
        // Expected trigger: same month, day and hour one year later.
        due.add(Calendar.YEAR, 1);
        assertEquals(due.getTimeInMillis(), alarm.triggerAtTime);
        // The first four characters of the returned text are expected to be the alarm's year.
        assertEquals(String.valueOf(due.get(Calendar.YEAR)), NotificationDateInfo.getAlarmDataForFlurry(app, "spring").substring(0, 4));

        // Released by its request code, 5.
        AlarmTriggerManager.releaseAlarm(app, 5);
        assertEquals(false, AlarmTriggerManager.hasAlarm(app, 5));
    }
}
