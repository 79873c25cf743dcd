package com.privodex.lib.others.lang;

/**
 * A task that reports its end: run does its work and then runs completion (which may be null).
 */
public interface JBCompleteRunnable {

    void run(Runnable completion);
}
