/*
 * Wraps a request-library error and keeps it as the cause; a null message falls back to the
 * error's toString text.
 */
package unnamed;

import com.android.volley.VolleyError;

/**
 * Why a catalogue request failed.
 */
public class RequestError extends VolleyError {
    public RequestError(VolleyError cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }
}
