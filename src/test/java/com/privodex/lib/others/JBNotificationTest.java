/*
 * Registers the notification helper with a test receiver, then switches notifications off and on
 * with the notifications asset. After each switch it reads the alarms that Robolectric's alarm
 * manager recorded. Switching off must leave the enabled flag false and schedule nothing.
 * Switching on reads the asset on a background thread, so the test polls until two alarms appear,
 * then checks the earlier alarm's time and the intent it will broadcast.
 */
package com.privodex.lib.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JBNotificationTest {

    /**
     * The asset that lists the notification entries and their dates.
     */
    private static final String FILE = "xml/notifications.xml";

    /** The receiver the alarms are addressed to (the app registers its own). */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    @Test
    public void switchingOnSchedulesTheDatesOfTheAssetAndSwitchingOffStoresIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // register comes before any switching, because setNotificationEnable schedules intents
        // addressed to the receiver class given here.
        JBNotification.register(app, 0, "Title", Receiver.class);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        JBNotification.setNotificationEnable(false, FILE);
        assertFalse(JBNotification.isNotificationEnable());
        // Off schedules nothing at all.
        assertEquals(0, alarms.getScheduledAlarms().size());

        JBNotification.setNotificationEnable(true, FILE);
        assertTrue(JBNotification.isNotificationEnable());
        // the asset is read on a background thread
        for (int i = 0; i < 100 && alarms.getScheduledAlarms().size() < 2; i++) {
            Thread.sleep(50);
        }

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        Calendar first = Calendar.getInstance();
        first.set(2099, Calendar.JANUARY, 10, 12, 0);
        // The test does not rely on the order the shadow returns alarms in; the earlier trigger
        // time is taken as the first entry.
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(0).getTriggerAtMs() < scheduled.get(1).getTriggerAtMs() ? scheduled.get(0) : scheduled.get(1);
        // Compared in whole minutes, because set keeps the current seconds and milliseconds from
        // getInstance.
        assertEquals(first.getTimeInMillis() / 60000, alarm.getTriggerAtMs() / 60000);
        // The pending intent's saved intent shows what the alarm will broadcast: the receiver
        // component plus the key and message extras.
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(Receiver.class.getName(), intent.getComponent().getClassName());
        assertEquals("notification_01", intent.getStringExtra("key"));
        // The message extra holds the resolved text of the string resource, not its name.
        assertEquals(JBResource.getString("notification_message_01"), intent.getStringExtra("message"));
    }
}
