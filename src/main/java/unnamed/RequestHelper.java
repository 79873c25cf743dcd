package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Callbacks of the catalogue requests.
 */
public final class RequestHelper {
    private RequestHelper() {
    }

    /** Receives the parsed response as a plain object. */
    public interface SuccessListener extends Response.Listener<Object> {
    }

    /** Receives the parsed response as a plain object. */
    public interface Listener extends Response.Listener<Object> {
    }

    /**
     * Receives a failed request. Implement either method: onErrorResponse hands on to onError.
     */
    public interface ErrorListener {
        default void onError(RequestError error) {
        }

        default void onErrorResponse(RequestError error) {
            onError(error);
        }
    }

    /** The request library's error callback for the given listener, null for none. */
    static Response.ErrorListener wrap(final ErrorListener listener) {
        if (listener == null) {
            return null;
        }
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(new RequestError(error));
            }
        };
    }
}
