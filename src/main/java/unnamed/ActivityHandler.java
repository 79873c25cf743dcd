package unnamed;

import android.app.Activity;

/**
 * Knows which activity of the app is in front.
 */
public interface ActivityHandler {
    /** The resumed activity, or null when none is. */
    Activity getCurrentActivity();
}
