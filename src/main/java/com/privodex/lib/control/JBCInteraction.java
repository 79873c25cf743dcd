package com.privodex.lib.control;

/**
 * Global input block. Every beginIgnoringAllEvents() must be matched by one
 * endIgnoringAllEvents(); calls nest, so input comes back only when the last block ends.
 * JBCActivity's dispatch methods consult it and swallow events while a block is open.
 */
public class JBCInteraction {

    /**
     * Touch phase handed to views that draw a pressed look (refreshTouchEvent).
     */
    public enum Action {
        DOWN,
        UP
    }

    private static final Object lock = new Object();
    private static int ignoringCount = 0;

    private static final Runnable endIgnoringAllEventsRunnable = new Runnable() {
        @Override
        public void run() {
            endIgnoringAllEvents();
        }
    };

    public static void beginIgnoringAllEvents() {
        synchronized (lock) {
            ignoringCount++;
        }
    }

    /**
     * Ends one block. An end without a begin does nothing, so the count never goes below zero.
     */
    public static void endIgnoringAllEvents() {
        synchronized (lock) {
            if (ignoringCount > 0) {
                ignoringCount--;
            }
        }
    }

    public static boolean isIgnoringTouchEvents() {
        synchronized (lock) {
            return ignoringCount > 0;
        }
    }

    public static boolean isIgnoringOtherEvents() {
        synchronized (lock) {
            return ignoringCount > 0;
        }
    }

    /**
     * A runnable that ends one block when run, for callers that end it on completion.
     */
    public static Runnable getEndIgnoringAllEventsRunnable() {
        return endIgnoringAllEventsRunnable;
    }
}
