/*
 * Tracks the activity in front for getCurrentActivity once registered as lifecycle callbacks: a
 * resume records the activity, and a pause or destroy of that same activity clears it. Between a
 * pause and the next resume, null is returned. The other callbacks do nothing.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the activity lifecycle callbacks to know which activity is in front.
 */
public final class LifecycleHandler implements ActivityHandler, Application.ActivityLifecycleCallbacks {
    private Activity currentActivity;

    @Override
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Compared by identity, so a late pause of another activity leaves the newer one recorded.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
