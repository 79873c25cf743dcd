/*
 * Stand-in for the analytics SDK's agent (Flurry-style, not served here). It keeps sessions on
 * this device only: nothing is sent anywhere. Events go to the Android log when logging
 * is enabled. Replaces the SDK's static agent that com.privodex.lib.control.JBCLog calls.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

public class AnalyticsAgent {

    private static final String TAG = "AnalyticsAgent";

    private static AnalyticsListener listener;
    private static boolean logEnabled;
    private static int logLevel = Log.WARN;
    private static long continueSessionMillis = 10000;
    private static String apiKey;

    private static int activeContexts;
    private static long lastSessionEnd = -1;

    public static class Builder {

        public static AnalyticsListener sessionListener;

        public boolean logEnabled = false;
        public int logLevel = Log.WARN;
        public long continueSessionMillis = 10000;
        public boolean captureUncaughtExceptions = true;
        public boolean pulseEnabled = false;
    }

    public static synchronized void init(AnalyticsListener sessionListener, boolean enableLog, int level,
                                         long continueMillis, boolean captureUncaughtExceptions,
                                         boolean pulseEnabled, Context context, String key) {
        listener = sessionListener;
        logEnabled = enableLog;
        logLevel = level;
        continueSessionMillis = continueMillis;
        apiKey = key;
    }

    /**
     * A session starts when the first context starts and the last session ended longer than the
     * continue interval ago; the listener hears of each new session.
     */
    public static void onStartSession(Context context) {
        boolean started;
        synchronized (AnalyticsAgent.class) {
            if (apiKey == null) {
                return;
            }
            started = activeContexts == 0
                    && (lastSessionEnd < 0 || System.currentTimeMillis() - lastSessionEnd > continueSessionMillis);
            activeContexts++;
        }
        if (started) {
            log("session started");
            if (listener != null) {
                listener.onSessionStarted();
            }
        }
    }

    public static synchronized void onEndSession(Context context) {
        if (activeContexts > 0) {
            activeContexts--;
            if (activeContexts == 0) {
                lastSessionEnd = System.currentTimeMillis();
            }
        }
    }

    public static synchronized void logEvent(String eventName, boolean timed) {
        if (apiKey != null) {
            log("event: " + eventName + (timed ? " (timed)" : ""));
        }
    }

    private static void log(String message) {
        if (logEnabled && logLevel <= Log.INFO) {
            Log.i(TAG, message);
        }
    }
}
