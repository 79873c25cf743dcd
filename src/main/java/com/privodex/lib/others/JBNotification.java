/*
 * Schedules local notifications as alarms that broadcast to a receiver class given at
 * registration, and sends a launcher badge-count broadcast. register must run before the other
 * methods that use the shared application, preferences and receiver class it stores. Each
 * addNotification call takes the next message id and alarm id from counters kept in preferences.
 * clearLocalNotification uses those counters to cancel every alarm id issued since the last reset,
 * then rewinds them. Entries can also come from an XML asset: parse turns each element into an
 * attribute map, and registerLocalNotification schedules up to 50 future day entries from it,
 * normally on a new thread through setNotificationEnable.
 */
package com.privodex.lib.others;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;

import com.privodex.lib.others.util.JBAssetUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*
	JBNotification manages notifications in app.
 */
public class JBNotification {

    private static final String TAG = "JBNotification";

    /**
     * Held weakly and filled by register, which casts the given context to Application, so passing
     * an Activity or another non-Application context fails with ClassCastException.
     */
    private static WeakReference<Application> sharedApplicationRef;
    private static Class sharedBroadcastReceiverClass;
    private static String sharedTitleName;
    private static int sharedIconId;
    /**
     * Preferences file named "pref", holding the enable flag and both id counters.
     */
    private static SharedPreferences sharedPreferences;

    // default alarm Id
    public static int DEFAULT_ALARM_ID = 101123;

    // default request code (message Id)
    public static int REQUEST_CODE = 101123;

    /**
     * With the defaults, the first message id is 201124 and the first alarm id is 101124, so the
     * two counters run in separate ranges.
     */
    public static int DEFAULT_MESSAGE_ID = REQUEST_CODE + 100000;

    /**
     * All members are static, so no instances are made.
     */
    private JBNotification() {}

//////////////////////////////////////////////////////////////////////////////////////////////////
//
// Set
//
//////////////////////////////////////////////////////////////////////////////////////////////////

    /*
        Register context
    */
    public static void register(Context context, int iconId, String titleName, Class broadcastReceiverClass) {
        // application
        sharedApplicationRef = new WeakReference<>((Application) context);

        // preferences
        sharedPreferences = context.getSharedPreferences("pref", Context.MODE_PRIVATE);

        // application title
        sharedTitleName = titleName;

        // notification icon Id in white background
        sharedIconId = iconId;

        // broadcast receiver for notification feature
        sharedBroadcastReceiverClass = broadcastReceiverClass;
    }

    /*
        Register badge count
    */
    public static void registerBadgeCount(Context context, int count) {
        // The broadcast is sent even when no launcher activity matched, in which case the intent
        // has no action or extras.
        context.sendBroadcast(getBadgeCountIntent(context, count));
    }


//////////////////////////////////////////////////////////////////////////////////////////////////
//
// BroadcastReceiver
//
//////////////////////////////////////////////////////////////////////////////////////////////////

    /*
        Called with the bundle of a notification when the notification appears.
        Currently does nothing.
    */
    public static void receiveLocalNotification(Bundle bundle) {
    }

//////////////////////////////////////////////////////////////////////////////////////////////////
//
// Getter / Setter
//
//////////////////////////////////////////////////////////////////////////////////////////////////

    /*
        Return notificationEnable setting value.
     */
    public static boolean isNotificationEnable() {
        // Defaults to true when the flag was never written, so notifications count as enabled on
        // first run.
        return sharedPreferences.getBoolean("JBNotification_Enable", true);
    }

    /*
        Set whether notificationEnable status is true or false

        If true, local notifications are registered with the XML asset file
        If false, local notification list is deleted.
     */
    public static void setNotificationEnable(boolean enable, String fileName) {

        // If notification enable setting value and settings values are different
        if (isNotificationEnable() != enable) {
            // Only a change of state acts. Enabling clears and reschedules from the XML file on a
            // background thread, and disabling cancels everything. The flag is committed right
            // away, before the background work finishes.
            if (enable)
                registerLocalNotificationOnBackground(fileName);
            else
                clearLocalNotification();

            sharedPreferences.edit().putBoolean("JBNotification_Enable", enable).commit();
        }
    }

//////////////////////////////////////////////////////////////////////////////////////////////////
//
// Private Methods
//
//////////////////////////////////////////////////////////////////////////////////////////////////

    /*
        XML Manipulation
    */
    private static List<Map<String, String>> parse(String fileName) {

        // Each XML element that carries at least one attribute becomes one map, in document order.
        final List<Map<String, String>> collectionList = new LinkedList<>();

        InputStream in = null;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            in = JBAssetUtil.open(fileName);
            // The handler collects maps as elements start, and ignores text content and end tags.
            parser.parse(in, new DefaultHandler() {
                @Override
                public final void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {

                    if (localName != null) {
                        Map<String, String> attributeMap = new HashMap<>();

                        for (int i = 0; i < attributes.getLength(); i++) {
                            // Keys are the attributes' qualified names, so a prefixed attribute
                            // keeps its prefix.
                            attributeMap.put(attributes.getQName(i), attributes.getValue(i));
                        }

                        // a_message_key and a_action hold string resource names.
                        // JBResource.getString returns the name itself when no such resource
                        // exists, so literal text works too. The raw attributes stay in the map
                        // beside the resolved message and action.
                        if (attributeMap.containsKey("a_message_key"))
                            attributeMap.put("message", JBResource.getString(attributeMap.get("a_message_key")));
                        if (attributeMap.containsKey("a_action"))
                            attributeMap.put("action", JBResource.getString(attributeMap.get("a_action")));

                        // Elements with no attributes, such as a bare root element, add nothing.
                        if (!attributeMap.isEmpty())
                            collectionList.add(attributeMap);
                    }
                }
            });
        } catch (Exception e) {
            // Any failure, including malformed XML, is only printed, and the maps collected before
            // it are returned, so the list may be partial or empty.
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return collectionList;
    }

    private static Intent getBadgeCountIntent(Context context, int badgeCount) {

        PackageManager packageManager = context.getPackageManager();

        // Get component name
        String className = null;
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        // Lists every launcher activity on the device and keeps the first one whose package
        // matches this app, compared without case.
        for (ResolveInfo info : packageManager.queryIntentActivities(intent, 0)) {
            if (info.activityInfo.applicationInfo.packageName.equalsIgnoreCase(
                    sharedApplicationRef.get().getPackageName())) {
                className = info.activityInfo.name;

                break;
            }
        }

        // Make intent
        Intent badgeIntent;
        // With no match the result is a bare Intent rather than null, so the caller can send it
        // without a check.
        if (className == null) {
            badgeIntent = new Intent();
        }
        else {
            // The extras carry the package, the launcher activity class and the count for the
            // launcher badge broadcast.
            badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            badgeIntent.putExtra("badge_count_package_name", sharedApplicationRef.get().getPackageName());
            badgeIntent.putExtra("badge_count_class_name", className);
            badgeIntent.putExtra("badge_count", Integer.valueOf(badgeCount));
        }

        return badgeIntent;
    }

//////////////////////////////////////////////////////////////////////////////////////////////////
//
// Public Methods
//
//////////////////////////////////////////////////////////////////////////////////////////////////

    /*
        Clear all of notifications.
    */
    public static void clearLocalNotification() {

        // Removes notifications already shown, in addition to the pending alarms cancelled below.
        NotificationManagerCompat.from(sharedApplicationRef.get()).cancelAll();

        int lastAlarmId = sharedPreferences.getInt("JBNotificationAlarmId", DEFAULT_ALARM_ID);
        // Cancels each alarm id issued since the last reset. After three addNotification calls the
        // stored id is 101126, so ids 101124 to 101126 are cancelled. The PendingIntent must match
        // the scheduled one by request code and receiver class. Intent matching ignores extras, so
        // an intent without the bundle is enough.
        for (int id = DEFAULT_ALARM_ID + 1; id <= lastAlarmId; id++) {
            ((AlarmManager) sharedApplicationRef.get().getSystemService(Context.ALARM_SERVICE)).cancel(
                PendingIntent.getBroadcast(sharedApplicationRef.get(), id, new Intent(sharedApplicationRef.get(), sharedBroadcastReceiverClass), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
            );
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Rewinds both counters so the next addNotification starts again at the first ids.
        editor.putInt("JBNotificationMessageId", DEFAULT_MESSAGE_ID);
        editor.putInt("JBNotificationAlarmId", DEFAULT_ALARM_ID);
        editor.commit();
    }

    /*
        Add notification into notification list of application.
        PendingIntent set

        @param time Date
        @param message String
        @param action String
        @param key String
        @param extra String
    */
    public static void addNotification(Date time, String message, String action, String key) {
        // Same as the five-argument form with no extra.
        addNotification(time, message, action, key, null);
    }

    public static void addNotification(Date time, String message, String action, String key, String extra) {

        // message ID
        int messageId = sharedPreferences.getInt("JBNotificationMessageId", DEFAULT_MESSAGE_ID) + 1;

        // alarm ID
        int alarmId = sharedPreferences.getInt("JBNotificationAlarmId", DEFAULT_ALARM_ID) + 1;

        // write
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Both counters are advanced and committed before the alarm is set, so each call gets
        // fresh ids. With the defaults, the first call uses message id 201124 and alarm id 101124.
        editor.putInt("JBNotificationMessageId", messageId);
        editor.putInt("JBNotificationAlarmId", alarmId);
        editor.commit();

        // bundle
        Bundle bundle = new Bundle();
        // Every value is stored as a string, including the id and the trigger time in epoch
        // milliseconds.
        bundle.putString("messageId", String.valueOf(messageId));
        bundle.putString("message", message);
        bundle.putString("date", String.valueOf(time.getTime()));
        // A null action, key or extra is left out of the bundle rather than stored as null.
        if (action != null)
            bundle.putString("action", action);
        if (key != null)
            bundle.putString("key", key);
        if (extra != null)
            bundle.putString("extra", extra);

        // intent
        Intent intent = new Intent(sharedApplicationRef.get(), sharedBroadcastReceiverClass);
        intent.putExtras(bundle);

        // set alarm
        AlarmManager am = (AlarmManager)sharedApplicationRef.get().getSystemService(Context.ALARM_SERVICE);
        // The alarm id is the request code, so each call gets its own PendingIntent. Reusing an id
        // would replace the earlier intent's extras through FLAG_UPDATE_CURRENT. RTC_WAKEUP fires
        // at the wall-clock time and wakes the device.
        am.set( AlarmManager.RTC_WAKEUP, time.getTime(), PendingIntent.getBroadcast(sharedApplicationRef.get(), alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) );
    }

    /*
        Register local notifications from the XML file.

        setNotificationEnable() uses this method through registerLocalNotificationOnBackground().
    */
    public static void registerLocalNotification(String fileName) {
        // Does not cancel earlier alarms itself; registerLocalNotificationOnBackground clears them
        // before calling this.
        List<Map<String, String>> attributeList = parse(fileName);

        Date currentDate = new Date();

        try {
            String message;
            int year, month, day, hour, minute;
            String action;
            String key, type;

            // Counts scheduled alarms only, so past entries and non-day entries do not use up the
            // 50 slots.
            int count = 0;

            // An entry that lacks type or a numeric field, or holds a non-numeric value, throws.
            // The outer catch then ends the loop and leaves the alarms already scheduled in place.
            for (Map<String, String> attribute : attributeList) {
                // It can process only 50
                if (count >= 50)
                    break;

                // type
                type = attribute.get("type");

                // For now, can process only day type
                if (!type.equals("day"))
                    continue;

                // list
                year = Integer.parseInt(attribute.get("year"));
                month = Integer.parseInt(attribute.get("month"));
                day = Integer.parseInt(attribute.get("day"));
                hour = Integer.parseInt(attribute.get("hour"));
                minute = Integer.parseInt(attribute.get("minute"));
                message = attribute.get("message");
                action = attribute.get("action");
                key = attribute.get("key");

                // Date
                Calendar calendar = Calendar.getInstance();
                // Calendar months are zero-based, so month "3" becomes March. Seconds and
                // milliseconds keep the current time's values, since only fields up to the minute
                // are set.
                calendar.set(year, month - 1, day, hour, minute);
                Date date = calendar.getTime();

                // If current date is before date of XML, add Notification
                if (date.after(currentDate)) {
                    // Only times after now are scheduled. The XML action value is passed as the
                    // extra argument, so it lands under the bundle's "extra" key and the "action"
                    // key stays unset.
                    addNotification(date, message, null, key, action);
                    count++;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
        Register local notifications of the XML file in background.
    */
    public static void registerLocalNotificationOnBackground(final String fileName) {

        // Clearing runs first on the calling thread, so old alarms are cancelled and the id
        // counters are reset before the new thread schedules.
        clearLocalNotification();

        // Parsing and scheduling run on a new thread, so this method returns before any alarm is
        // set.
        JBThread.runAsync(new Runnable() {

            @Override
            public void run() {
                registerLocalNotification(fileName);
            }

        }, JBThread.Type.NEW);
    }
}
