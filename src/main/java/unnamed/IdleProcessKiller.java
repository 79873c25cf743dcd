/*
 * Counts activity creates, resumes and starts through the application lifecycle callbacks. Every
 * callback cancels any pending kill and then checks the started count again. Whenever no activity
 * is started, a kill of the app's own process is posted 20 minutes ahead. Because each callback
 * resets the timer, the process dies only after 20 minutes pass with no lifecycle event while the
 * started count is zero or less.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

/** Kills the app process once no activity has been started for a while. */
public final class IdleProcessKiller implements Application.ActivityLifecycleCallbacks {
    private int createdCount = 0;
    /**
     * new Handler() binds to the Looper of the thread that builds this object, so the delayed kill
     * runs on that thread.
     */
    private Handler handler = new Handler();
    private Runnable killRunnable = new KillProcessTask();
    private int resumedCount = 0;
    private int startedCount = 0;

    /**
     * Removing the callback first keeps at most one kill pending. For example, start then stop one
     * activity and startedCount goes 1 then 0, so a fresh 20-minute kill is posted.
     */
    private void scheduleProcessKill() {
        new StringBuilder("resumed = ").append(this.resumedCount);
        new StringBuilder("started = ").append(this.startedCount);
        new StringBuilder("created = ").append(this.createdCount);
        handler.removeCallbacks(killRunnable);
        if(this.startedCount <= 0) {
            /**
             * No activity is started, so the process is killed after 20 minutes unless
             * another lifecycle event cancels it first.
             */
            handler.postDelayed(this.killRunnable, 1000 * 60 * 20); // 20 minutes
        }
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        this.createdCount++;
        scheduleProcessKill();
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        this.createdCount--;
        scheduleProcessKill();
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        // Only startedCount decides the scheduling. The created and resumed counts feed nothing
        // except the discarded log strings.
        this.resumedCount--;
        scheduleProcessKill();
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        this.resumedCount++;
        scheduleProcessKill();
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        scheduleProcessKill();
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        this.startedCount++;
        scheduleProcessKill();
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        this.startedCount--;
        scheduleProcessKill();
    }

    final class KillProcessTask implements Runnable {
        @Override
        public final void run() {
            // Kills the current process by its own pid, which ends every activity and service in
            // it at once.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
