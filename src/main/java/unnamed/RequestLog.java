/*
 * Writes debug and error lines through the request library's log, with each message placed right
 * after its prefix.
 */
package unnamed;

import com.android.volley.VolleyLog;

/**
 * Log lines of the network requests.
 */
public final class RequestLog {
    private RequestLog() {
    }

    public static void debug(String prefix, String message) {
        VolleyLog.d("%s%s", prefix, message);
    }

    public static void error(String prefix, String message) {
        VolleyLog.e("%s%s", prefix, message);
    }
}
