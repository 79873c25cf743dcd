/*
 * Hands out request queues built on the application context: getInstance and getQueue return one
 * lazily made queue shared by every caller, while newRequestQueue builds a fresh one on each call.
 */
package unnamed;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Queues of network requests: one shared by the app, or a new one.
 */
public final class RequestManager {
    private static RequestQueue queue;

    private RequestManager() {
    }

    /**
     * Synchronized, so two first calls made at once cannot each build a queue.
     */
    public static synchronized RequestQueue getInstance(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }

    public static RequestQueue getQueue(Context context) {
        return getInstance(context);
    }

    public static RequestQueue newRequestQueue(Context context) {
        return Volley.newRequestQueue(context.getApplicationContext());
    }
}
