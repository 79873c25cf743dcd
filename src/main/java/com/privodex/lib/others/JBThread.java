package com.privodex.lib.others;

import android.os.Handler;
import android.os.Looper;

/**
 * @see Handler
 * @see Thread
 * @see Looper
 * 
 * This class make proper use Thread Class easily.
 */
public class JBThread {
	
	private static final String TAG = "JBThread";

	/**
	 * Connect to main thread
	 */
	private static final Thread mainThread = Looper.getMainLooper().getThread();
	
	/**
	 * Posts to the main looper from any thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * enum used for run type and timeline
	 */
	public static enum Type {
		/**
		 * MAIN is using main thread.
		 */
		MAIN,

		/**
		 * CURRENT posts on a Handler of the current thread.
		 */
		CURRENT,

		/**
		 * NEW runs on a new thread.
		 */
		NEW,
	};

////////////////////////////////////////////////////////////////////////////////
//
// Status
//
////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * @return Thread is UI Thread
	 */
	public static boolean isMainThread() {
		return Thread.currentThread().equals(mainThread);
	}

////////////////////////////////////////////////////////////////////////////////
//
// Run / Delay
//
////////////////////////////////////////////////////////////////////////////////

	/**
	 * Default workload is Type.Main
	 *
	 * runAsync runs specification of process asynchronously.
	 * If you have workload and want this processed as Main thread, please use here.
	 *
	 * @param runnable
	 * @param delay
	 */
	public static void runAsync(final Runnable runnable, final float delay) {
		runAsync(runnable, Type.MAIN, delay);
	}

	/**
	 * Default delay is 0
	 *
	 * @param runnable
	 * @param type
	 */
	public static void runAsync(final Runnable runnable, JBThread.Type type) {
		runAsync(runnable, type, 0);	
	}
	
	/**
	 *
	 * @param runnable
	 * @param timeline
	 * @param delay
	 */
	public static void runAsync(final Runnable runnable, final Type timeline, final float delay) {
		
		try {
		
			// delay is in seconds, converted to whole milliseconds: 0.25 gives 250, and 0.0004
			// gives 0.
			if (timeline == Type.MAIN) {
				
				// main thread
				if (delay != 0) {
					
					mainHandler.postDelayed(runnable, (int)(delay * 1000));
				
				} else {
					
					// With no delay, code already on the main thread runs inline, before runAsync
					// returns.
					if (isMainThread())
						runnable.run();
					else
						mainHandler.post(runnable);
				}
				
			} else if (timeline == Type.NEW) {
				
				// new thread
				new Thread(new Runnable() {
					public void run() {
						try {	
							// The new thread always sleeps first, even for 0. An interrupted sleep
							// runs the task early.
							Thread.currentThread().sleep((int)(delay * 1000));
						} catch (Exception e) {}
						
						runnable.run();
					}
				}).start();
				
			} else {
				
				// current thread ?
				new Handler().postDelayed(runnable, (int)(delay * 1000));
			}
			
		} catch (Exception e) {
			// new Handler() throws on a thread without a Looper, which is how CURRENT falls back
			// to the main thread with the same delay.
			if (timeline == Type.CURRENT)
				mainHandler.postDelayed(runnable, (int)(delay * 1000));
			e.printStackTrace();
		}
	}
	
	/**
	 *
	 * @param runnable
	 */
	public static void runAsyncOnMain(Runnable runnable) {
		runAsync(runnable, Type.MAIN);
	}
	
	/**
	 * runSync runs MainThread.
	 * Unlike runAsync method, it doesn't execute next thread until task execution finished.
	 *
	 * @param runnable
	 */
	public static void runSyncOnMain(final Runnable runnable) {
		
		if (isMainThread()) {
			
			// When current thread is Main thread.
			runnable.run();
			
		} else {
			
			// The caller joins its own thread, which waits until interrupted. The posted runnable
			// interrupts it after running, and the InterruptedException is swallowed.
			final Thread currentThread = Thread.currentThread();
			
			try {
				mainHandler.post(new Runnable() { public void run() {
						
					// 1. Register Runnable on Queue and after then currentThread wait
					runnable.run(); // 2. Run in Main Thread, then
					currentThread.interrupt(); // 3. currentThread Wake up
				}});

				// 2. If you have reached this point without interrupt, Join is not released, so currentThread keeps waiting.
				currentThread.join();
				
			} catch (Exception e) {}
		}
	}
	
	
////////////////////////////////////////////////////////////////////////////////
//
// Sleep
//
////////////////////////////////////////////////////////////////////////////////

	/**
	 * @param seconds
	 */
	public static void sleepCurrentThreadUnException(float seconds) {
		try {
			// Interruption ends the sleep early and is only logged.
			Thread.currentThread().sleep((int)(seconds * 1000));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

////////////////////////////////////////////////////////////////////////////////

} // End of JBThread
