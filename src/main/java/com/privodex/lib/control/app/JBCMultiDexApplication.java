/*
 * Same activity tracking and filtered lifecycle relay as JBCBaseApplication, but built on the
 * support library's MultiDexApplication. onCreate runs onPreCreate before the framework's onCreate
 * and then registers itself as the lifecycle callback, so only later activities are tracked. Each
 * relay loop walks a copy of targetCallbacksList, so listeners may add or remove registrations
 * while an event is being delivered. TargetActivityCallbacks decides per listener whether an
 * activity matches, and the activity list feeds getCurrentActivity and finishActivityWithoutClass.
 */
package com.privodex.lib.control.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class JBCMultiDexApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

    static protected JBCMultiDexApplication sharedApplication;
    static private String TAG = "JBCMultiDexApplication";

    /**
     * Activities in creation order; an entry leaves on destroy or through
     * finishActivityWithoutClass.
     */
    protected List<Activity> activityList = new ArrayList<>();
    protected List<TargetActivityCallbacks> targetCallbacksList = new ArrayList<>();

    static public JBCMultiDexApplication getSharedApplication() {
        return sharedApplication;
    }

    private void onPostCreate() {
        registerActivityLifecycleCallbacks(this);
    }

    // application oncreate 전에 호출된다는 사실도 함께 가진 메소드다.
    private void onPreCreate() {
        // Set before super.onCreate so that getSharedApplication already returns this instance
        // during the rest of start-up.
        sharedApplication = this;

        // Only the first character of the default locale's display name is tested; a right-to-left
        // letter there makes US the default locale.
        byte directionality = Character.getDirectionality(Locale.getDefault().getDisplayName().charAt(0));
        if (directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
            Locale.setDefault(Locale.US);
        }

        // AsyncTask 클래스를 미리 로드한다.
        try {
            // Loading the class here runs its static initialization on the thread running
            // onCreate, before any other thread reaches it.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            // ignored
        }
    }

    public void addActivityLifeCycleCallbacks(ActivityLifecycleCallbacks activityLifecycleCallbacks) {
        targetCallbacksList.add(new TargetActivityCallbacks(activityLifecycleCallbacks, null));
    }

    public void addActivityLifeCycleCallbacksCurrentActivity(ActivityLifecycleCallbacks activityLifecycleCallbacks) {
        // Uses the class of the activity current at registration, so every later instance of that
        // class matches. Throws when no activity is tracked yet.
        targetCallbacksList.add(new TargetActivityCallbacks(activityLifecycleCallbacks, getCurrentActivity()));
    }

    /**
     * Uses exact class equality, so subclasses of excludeActivityClass are finished. With several
     * activities of that class, none is finished, but only the last remains tracked.
     */
    public void finishActivityWithoutClass(Class excludeActivityClass) {
        Activity foundActivity = null;
        for (Activity currentActivity : activityList) {
            if (currentActivity.getClass().equals(excludeActivityClass) == false) {
                currentActivity.finish();
            } else {
                foundActivity = currentActivity;
            }
        }
        // The list is cleared right away rather than waiting for the destroy callbacks, which
        // later find nothing to remove.
        activityList.clear();
        if (foundActivity != null) {
            activityList.add(foundActivity);
        }
    }

    /**
     * Last tracked activity; an empty list throws IndexOutOfBoundsException.
     */
    public Activity getCurrentActivity() {
        return activityList.get(activityList.size() - 1);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The activity is added before listeners run, so getCurrentActivity inside a listener
        // returns it.
        activityList.add(activity);
        // Iterates a copy, so a listener that adds or removes registrations during dispatch does
        // not disturb this loop; a newly added listener first hears the next event.
        for (TargetActivityCallbacks targetActivityCallbacks : new ArrayList<>(targetCallbacksList)) {
            if (targetActivityCallbacks.isTargetActivity(activity)) {
                targetActivityCallbacks.callbacks.onActivityCreated(activity, savedInstanceState);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The relay runs before removal, so listeners can still find the activity in activityList
        // while it is destroyed.
        for (TargetActivityCallbacks targetActivityCallbacks : new ArrayList<>(targetCallbacksList)) {
            if (targetActivityCallbacks.isTargetActivity(activity)) {
                targetActivityCallbacks.callbacks.onActivityDestroyed(activity);
            }
        }
        if (activityList.contains(activity)) {
            activityList.remove(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (TargetActivityCallbacks targetActivityCallbacks : new ArrayList<>(targetCallbacksList)) {
            if (targetActivityCallbacks.isTargetActivity(activity)) {
                targetActivityCallbacks.callbacks.onActivityPaused(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (TargetActivityCallbacks targetActivityCallbacks : new ArrayList<>(targetCallbacksList)) {
            if (targetActivityCallbacks.isTargetActivity(activity)) {
                targetActivityCallbacks.callbacks.onActivityResumed(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (TargetActivityCallbacks targetActivityCallbacks : new ArrayList<>(targetCallbacksList)) {
            if (targetActivityCallbacks.isTargetActivity(activity)) {
                targetActivityCallbacks.callbacks.onActivitySaveInstanceState(activity, outState);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (TargetActivityCallbacks targetActivityCallbacks : new ArrayList<>(targetCallbacksList)) {
            if (targetActivityCallbacks.isTargetActivity(activity)) {
                targetActivityCallbacks.callbacks.onActivityStarted(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (TargetActivityCallbacks targetActivityCallbacks : new ArrayList<>(targetCallbacksList)) {
            if (targetActivityCallbacks.isTargetActivity(activity)) {
                targetActivityCallbacks.callbacks.onActivityStopped(activity);
            }
        }
    }

    @Override
    public void onCreate() {
        onPreCreate();
        super.onCreate();
        onPostCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        sharedApplication = null;
    }

    /**
     * Matches are collected first and removed in a second pass, keeping the first loop free of
     * structural changes. Comparison is by identity, and every registration of the object is
     * removed.
     */
    public void removeActivityLifeCycleCallbacks(ActivityLifecycleCallbacks activityLifecycleCallbacks) {

        List<TargetActivityCallbacks> removeTargetCallbacks = new LinkedList<>();
        for (TargetActivityCallbacks targetActivityCallbacks : targetCallbacksList) {
            if (targetActivityCallbacks.isCallbacks(activityLifecycleCallbacks)) {
                removeTargetCallbacks.add(targetActivityCallbacks);
            }
        }

        for (TargetActivityCallbacks targetActivityCallbacks : removeTargetCallbacks) {
            targetCallbacksList.remove(targetActivityCallbacks);
        }
    }

    /**
     * Pairs a listener with an optional activity class name; a null name means all activities
     * match.
     */
    class TargetActivityCallbacks {

        public ActivityLifecycleCallbacks callbacks;
        public String targetActivityClassName;


        public TargetActivityCallbacks(ActivityLifecycleCallbacks activityLifecycleCallbacks, Activity targetActivity) {
            this.callbacks = activityLifecycleCallbacks;

            if (targetActivity != null) {
                targetActivityClassName = targetActivity.getClass().getName();
            }
        }

        public boolean isCallbacks(ActivityLifecycleCallbacks activityLifecycleCallbacks) {
            return callbacks == activityLifecycleCallbacks;
        }

        public boolean isTargetActivity(Activity activity) {
            return (targetActivityClassName == null || targetActivityClassName.equals(activity.getClass().getName()));
        }
    }
}
