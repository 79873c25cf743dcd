/*
 * Wraps an analytics agent behind static methods and keeps a queue of reserved events in shared
 * preferences, which is replayed when a session starts. register must run first: it sets the
 * preferences store and the send and print flags, and when sending is on it installs
 * SessionStartedListener so that the agent's session start triggers the replay. startSession
 * either starts the agent session or, when sending is off, schedules SessionStartTask, which
 * replays the queue through the same method. reserveLogEvent and onLogSessionStarted are both
 * static synchronized, so an append and the read-then-clear replay never interleave on the class
 * lock.
 */
package com.privodex.lib.control;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBThread;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AnalyticsAgent;
import unnamed.AnalyticsListener;

public class JBCLog {

    static final private String TAG = "JBCLog";

    /**
     * Set only by register, when debug is false and a key is given; it gates every call into
     * AnalyticsAgent.
     */
    private static boolean sendFlurry = false;
    private static boolean printLog = false;

    private static WeakReference<Application> sharedApplicationRef;
    private static SharedPreferences sharedPreferences;

    /**
     * Builds a one-entry map, or an empty one when either argument is null, e.g.
     * getParam("screen", null) gives {}.
     */
    public static HashMap<String, String> getParam(String paramName, String paramValue) {
        HashMap<String, String> paramMap = new HashMap<>();
        if (paramName != null && paramValue != null) {
            paramMap.put(paramName, paramValue);
        }
        return paramMap;
    }

    /**
     * Reads the arguments as alternating key and value, so getParams("a","1","b","2") gives {a=1,
     * b=2}. An odd count, such as three arguments, returns an empty map rather than dropping the
     * last key, and a repeated key keeps its later value.
     */
    public static HashMap<String, String> getParams(String... params) {
        HashMap<String, String> paramMap = new HashMap<>();
        if (params.length % 2 == 0) {
            for (int i = 0; i < params.length / 2; i++) {
                paramMap.put(params[i * 2], params[i * 2 + 1]);
            }
        }
        return paramMap;
    }

    public static void logEvent(String eventName) {
        logEvent(eventName, false);
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
        logEvent(eventName, parameters, false);
    }

    public static void logEvent(String eventName, Map<String, String> parameters, boolean timed) {
        // When printLog is set, parameters must be non-null because its keys are iterated; the
        // text starts with "<name>" followed by each "key : value" pair.
        if (printLog) {
            String parameterString = "<" + eventName + ">";
            for (String key : parameters.keySet()) {
                parameterString += key + " : " + parameters.get(key);
            }
        }

    }

    /**
     * Forwards to AnalyticsAgent only while sendFlurry is set; otherwise the event is dropped.
     */
    public static void logEvent(String eventName, boolean timed) {
        if (sendFlurry) {
            AnalyticsAgent.logEvent(eventName, timed);
        }
    }

    /**
     * Each call writes a new file named log<millis>.txt under JBFeature.getStorePath(). Two calls
     * in the same millisecond get the same name, and the second overwrites the first. Errors are
     * printed and not rethrown.
     */
    public static void logText(String text) {
        File file = new File(JBFeature.getStorePath());
        // mkdir creates only the last directory level; if a parent is missing, the open below
        // fails and ends in the catch.
        if (file.exists() == false) {
            file.mkdir();
        }
        try {
            FileOutputStream outputStream = new FileOutputStream(new File(JBFeature.getStorePath() + "/log" + System.currentTimeMillis() + ".txt"));
            try {
                // getBytes encodes with the platform default charset.
                outputStream.write(text.getBytes());
            } finally {
                outputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 저장해 둔 이벤트를 logEvent로 처리하고 저장소를 비운다.
    private static synchronized void onLogSessionStarted() {
        try {
            // The stored value is a JSON array of one-key objects, e.g.
            // [{"open":{"from":"menu"}}]; an empty string means nothing is reserved.
            String cachedJsonText = sharedPreferences.getString("JBCLogReserved", "");
            JSONArray cachedEventArray = cachedJsonText.length() == 0 ? new JSONArray() : new JSONArray(cachedJsonText);
            for (int i = 0; i < cachedEventArray.length(); i++) {
                JSONObject cachedEventObject = cachedEventArray.getJSONObject(i);
                Iterator<String> eventNameIterator = cachedEventObject.keys();
                while (eventNameIterator.hasNext()) {
                    String eventName = eventNameIterator.next();
                    JSONObject paramsObject = cachedEventObject.getJSONObject(eventName);
                    Iterator<String> paramNameIterator = paramsObject.keys();
                    Map<String, String> params = new HashMap<>();
                    while (paramNameIterator.hasNext()) {
                        String paramName = paramNameIterator.next();
                        params.put(paramName, paramsObject.getString(paramName));
                    }
                    // Each reserved event goes to the two-argument logEvent with its parameter
                    // map, in stored order.
                    logEvent(eventName, params);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Clearing sits in finally so that an unparsable stored value is discarded rather than
            // failing at every later session start. Events parsed before a failure were already
            // passed on. commit writes synchronously.
            try {
                sharedPreferences.edit().putString("JBCLogReserved", "").commit();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Debug mode wins: nothing is sent and printing is forced on. Without debug, sending needs a
     * non-null key and printLog is taken as given. Must run before reserveLogEvent or
     * startSession, which read sharedPreferences.
     */
    public static void register(Application application, String key, boolean debug, boolean printLog) {
        sharedApplicationRef = new WeakReference<>(application);
        sharedPreferences = application.getSharedPreferences("pref", Context.MODE_PRIVATE);
        if (debug) {
            sendFlurry = false;
            JBCLog.printLog = true;
        } else {
            if (key != null) {
                sendFlurry = true;
            }
            JBCLog.printLog = printLog;
        }

        if (sendFlurry) {
            AnalyticsAgent.Builder builder = new AnalyticsAgent.Builder();
            // The listener is kept in a static Builder field and also passed to init, so the agent
            // calls onLogSessionStarted when its session begins.
            AnalyticsAgent.Builder.sessionListener = new SessionStartedListener();
            AnalyticsAgent.init(AnalyticsAgent.Builder.sessionListener, builder.logEnabled, builder.logLevel,
                    builder.continueSessionMillis, builder.captureUncaughtExceptions, builder.pulseEnabled,
                    application, key);
        }
    }

    /**
     * Appends one event to the stored array, e.g. reserveLogEvent("open", {from=menu}) on an empty
     * store saves [{"open":{"from":"menu"}}]. Any failure, such as an unparsable stored value,
     * wipes the whole store rather than keeping a partial queue.
     */
    public static synchronized void reserveLogEvent(String eventName, Map<String, String> eventParams) {
        try {
            String eventJsonText = sharedPreferences.getString("JBCLogReserved", "");
            JSONArray eventJsonArray = eventJsonText.length() != 0 ? new JSONArray(eventJsonText) : new JSONArray();

            JSONObject eventJsonObject = new JSONObject();
            JSONObject eventParamJsonObject = new JSONObject();
            for (String key : eventParams.keySet()) {
                eventParamJsonObject.put(key, eventParams.get(key));
            }
            eventJsonObject.put(eventName, eventParamJsonObject);
            eventJsonArray.put(eventJsonObject);
            sharedPreferences.edit().putString("JBCLogReserved", eventJsonArray.toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
            sharedPreferences.edit().putString("JBCLogReserved", "").commit();
        }
    }


    /**
     * With sending on, the reserved queue is replayed later through the agent's session listener.
     * Otherwise SessionStartTask goes to JBThread.runAsync with a 0.1f argument, so the replay
     * runs through the same method.
     */
    public static void startSession(Context context) {
        if (sendFlurry) {
            AnalyticsAgent.onStartSession(context);
        } else {
            JBThread.runAsync(new SessionStartTask(), 0.1f);
        }
    }

    /**
     * Only ends an agent session; when sending is off there is nothing to stop.
     */
    public static void stopSession(Context context) {
        if (sendFlurry) {
            AnalyticsAgent.onEndSession(context);
        }
    }

    /**
     * Bridges the agent's session-start callback to the replay.
     */
    static class SessionStartedListener implements AnalyticsListener {

        @Override
        public void onSessionStarted() {
            onLogSessionStarted();
        }
    }

    /**
     * Runnable scheduled by startSession when sending is off; it does the same replay.
     */
    static class SessionStartTask implements Runnable {
        @Override
        public void run() {
            onLogSessionStarted();
        }
    }

}
