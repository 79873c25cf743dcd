package unnamed;

import android.app.Activity;

/**
 * For systems without activity lifecycle callbacks (before API 14): no activity is ever reported.
 */
public final class LegacyLifecycleHandler implements ActivityHandler {
    @Override
    public Activity getCurrentActivity() {
        return null;
    }
}
