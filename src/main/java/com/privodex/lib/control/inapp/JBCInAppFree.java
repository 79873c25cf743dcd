/*
 * Stores and reads "free unlock" state, meaning per-portion use counters and freed flags, in the
 * app's default SharedPreferences, and shows the dialogs that grant that state. register must run
 * first, because every preference method reads the static sharedPreferences it sets. The other
 * register methods store the dialog texts and an opener callback. showDialog shows the offer after
 * a delay. Its OK path marks the current app version, and any key, as freed, optionally runs the
 * opener, and then tells the listener. Its Later path tells the listener false.
 */
package com.privodex.lib.control.inapp;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.privodex.lib.control.JBCLog;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.lang.JBCompleteRunnable;

import java.lang.ref.WeakReference;

@SuppressLint("ApplySharedPref")
public class JBCInAppFree {
	
	private static String sharedLogName = "AskRating";
	
	private static WeakReference<Application> sharedApplication;
	private static SharedPreferences sharedPreferences;
	
	private static Runnable sharedOpener;
	private static JBCompleteRunnable sharedCompletedOpener;
	private static String sharedDialogTitle;
	private static String sharedDialogMessage;
	private static String sharedDialogLater;
	private static String sharedDialogThanks;
	private static String sharedDialogReviewTitle;
	private static String sharedDialogReviewMessage;
	
	private static String sharedPortionString;
	
	public static int getFreeCount(String portionString) {
		// Each portion string has its own counter key, and it reads 0 until getFreeCountUp first
		// writes it.
		return sharedPreferences.getInt("JBCInAppFreeCount-" + portionString, 0);
	}
	
	public static int getFreeCountUp(String portionString) {
		// Reads, adds one and writes back with a synchronous commit, so the first call for a
		// portion returns and stores 1.
		int count = getFreeCount(portionString) + 1;
		
		Editor editor = sharedPreferences.edit();
		editor.putInt("JBCInAppFreeCount-" + portionString, count);
		editor.commit();
		
		return count;
	}
	
	//freed
	public static boolean getFreed() {
		// Global flag that every setFreed call writes, whatever portion or key it is given.
		return sharedPreferences.getBoolean(("JBCInAppFreed"), false);
	}
	
	public static boolean getFreedForKey(String key) {
		return sharedPreferences.getBoolean("JBCInAppFreedKey-" + key, false);
	}
	
	public static boolean getFreed(String portionString) {
		return sharedPreferences.getBoolean("JBCInAppFreed-" + portionString, false);
	}
	
	public static boolean getFreedForKey(String key, String portionString) {
		// Key and portion are joined with no separator other than "Version-", e.g. key "share" and
		// portion "p1" read "JBCInAppFreedKey-shareVersion-p1".
		return sharedPreferences.getBoolean("JBCInAppFreedKey-" + key + "Version-" + portionString, false);
	}
	
	public static String getVersionString() {
		return JBFeature.getAppPackageVersionName();
	}
	
	//register
	public static void register(Application application) {
		// Must be called before any getter or setter here; until then sharedPreferences is null.
		sharedApplication = new WeakReference<Application>(application);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(application);
	}
	
	public static void registerCompletedOpener(JBCompleteRunnable completedOpener) {
		sharedCompletedOpener = completedOpener;
	}
	
	public static void registerDialogString(String title, String message, String later, String thanks, String reviewTitle) {
		sharedDialogTitle = title;
		sharedDialogMessage = message;
		sharedDialogLater = later;
		sharedDialogThanks = thanks;
		sharedDialogReviewTitle = reviewTitle;
	}
	
	public static void registerLogName(String logName) {
		sharedLogName = logName;
	}
	
	public static void registerOpener(Runnable opener) {
		sharedOpener = opener;
	}
	
	public static void runSharedOpener(
			final Runnable completion) {
		
		// A plain opener wins over a completed opener and gets completion run right after it
		// returns; a completed opener is handed completion instead. If neither is registered,
		// completion never runs.
		if (sharedOpener != null) {
			sharedOpener.run();
			completion.run();
		} else if (sharedCompletedOpener != null) {
			sharedCompletedOpener.run(completion);
		}
	}
	
	//freed
	public static void setFreed(boolean freed) {
		setFreed(freed, getVersionString(), null);
	}
	
	public static void setFreed(boolean freed, String portionString) {
		setFreed(freed, portionString, null);
	}
	
	/**
	 * One commit writes up to four flags: the portion flag only for a non-null portion, both key
	 * flags only for a non-empty key, and the global flag always.
	 */
	public static void setFreed(boolean freed, String portionString, String key) {
		Editor editor = sharedPreferences.edit();
		
		if (portionString != null) {
			editor.putBoolean(("JBCInAppFreed-" + portionString), freed);
		}
		
		if (key != null && key.length() > 0) {
			editor.putBoolean("JBCInAppFreedKey-" + key, freed);
			editor.putBoolean("JBCInAppFreedKey-" + key + "Version-" + portionString, freed);
		}
		
		editor.putBoolean("JBCInAppFreed", freed);
		editor.commit();
	}
	
	public static void setFreedForKey(boolean freed, String key) {
		setFreed(freed, getVersionString(), key);
	}
	
	/***
	 * Dialog
	 */
	
	public static void showReviewDialog(final Runnable completion, final Runnable cancel) {
		// Both buttons log an "AskRating" event with OK or Cancel before running the caller's
		// callback, and a null callback is skipped.
		JBFeature.showDialog(sharedDialogReviewTitle, null,
			new Runnable() {
				@Override
				public void run() {
					JBCLog.logEvent("AskRating", JBCLog.getParams("AskRating", "OK"));
					
					if (completion != null) {
						completion.run();
					}
				}
			},
			new Runnable() {
				@Override
				public void run() {
					JBCLog.logEvent("AskRating", JBCLog.getParams("AskRating", "Cancel"));
					
					if (cancel != null) {
						cancel.run();
					}
				}
			}
		);
	}
	
	public static void showSuccessDialog(final Runnable ok) {
		// Shows the registered thanks text in a one-button dialog; ok runs only if non-null.
		JBFeature.showPositiveDialog(sharedDialogThanks, null,
			new Runnable() {
				@Override
				public void run() {
					if (ok != null) {
						ok.run();
					}
				}
			}
		);
	}
	
	public static interface OnDialogListener {
		public void onDialogComplete(boolean isSuccess);
	}
	
	/**
	 * The listener gets true only after OK when runOpener is set and an opener finishes; it gets
	 * false after Later. With a null portionString no dialog appears and the listener is never
	 * called.
	 */
	public static void showDialog(
			final OnDialogListener onDialogListener,
			final String portionString,
			final String key, final String eventName,
			final boolean runOpener,
			final float delayTime) {
		
		// Cleared at once, then set only on the async path, so it stays null while the delay runs
		// or when no dialog is shown.
		sharedPortionString = null;
		
		JBThread.runAsync(new Runnable() {
			@Override
			public void run() {
				if (portionString != null) {
					sharedPortionString = portionString;
					
					JBFeature.showDialog(sharedDialogTitle, sharedDialogMessage,
						null, sharedDialogLater, new OkRunnable(), new LaterRunnable());
				}
			}
			
			class OkRunnable implements Runnable {
				@Override
				public void run() {
					JBCLog.logEvent("Viral", JBCLog.getParams(eventName, "OK"));
					// Always marks the current app version string, not the given portionString,
					// along with the key flags when the key is non-empty.
					setFreed(true, getVersionString(), key);
					
					// With runOpener false the OK path ends here without calling the listener.
					if (runOpener) {
						runSharedOpener(new CompleteRunnable());
					}
				}
				
				class CompleteRunnable implements Runnable {
					@Override
					public void run() {
						if (onDialogListener != null) {
							onDialogListener.onDialogComplete(true);
						}
					}
				}
			}
			
			class LaterRunnable implements Runnable {
				@Override
				public void run() {
					JBCLog.logEvent("Viral", JBCLog.getParams(eventName, "Later"));
					
					if (onDialogListener != null) {
						onDialogListener.onDialogComplete(false);
					}
				}
			}
			
		}, delayTime);
	}
	
}
