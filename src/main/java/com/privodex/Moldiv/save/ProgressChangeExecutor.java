package com.privodex.Moldiv.save;

/**
 * Receives the progress of a long task in percent (0 to 100; the save reports 101 once the file
 * is written). executeWithCompletion hands over the next step, which the receiver runs when it
 * has shown the progress.
 */
public interface ProgressChangeExecutor {

	public void execute(int progress);

	public void executeWithCompletion(int progress, Runnable completion);
}
