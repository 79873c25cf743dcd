/*
 * Checks whether the app's store listing shows a newer version than the installed one and, if so,
 * shows an update dialog. register stores the package name, installed version and listener, and
 * registerDialogString the dialog texts; both must run before a check, since the task and dialog
 * read these static fields. checkUpdateAndShowUpdateAlertDialog clears two flags and fetches the
 * store page on a new thread. The flags, guarded by the class lock, let showUpdateAlertDialog be
 * called before or after the fetch ends: the dialog appears once a newer version is known and a
 * show was requested. Each button logs the choice and notifies the listener; OK also opens the
 * market page.
 */
package com.privodex.lib.others;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.privodex.lib.control.JBCLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class JBCheckUpdate {
	
	private static final String TAG = "JBCheckUpdate";
	
	// Create WeakReference Variable
	private static WeakReference<JBCheckUpdate.OnCheckUpdateListener> onCheckUpdateListener;
	
	// Variable
	private static String packageNameString;
	/**
	 * Installed version name, or "99.9" when the package info cannot be read.
	 */
	private static String versionString;
	
	// Alert Dialog Variable
	private static String updateTitleString;
	private static String updateMessageString;
	private static String okButtonTitleString;
	private static String laterButtonTitleString;
	
	/**
	 * Version Check
	 */
	private static boolean updateAlertWillShow;
	/**
	 * Set when a show is requested before a newer version is known, so the check task shows the
	 * dialog itself when it finds one.
	 */
	private static boolean updateAlertShowImmediately;
	
	/**
	 * Interface
	 *
	 */
	public interface OnCheckUpdateListener {
		
		public void onCheckUpdateComplete();
		public void onCheckUpdateCancel();
		
	}
	
	/**
	 * Register
	 */

	public static void register(Application application, OnCheckUpdateListener onCheckUpdateListener) {
		
		packageNameString = application.getPackageName();

    	try {
    		PackageInfo packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
    		versionString = packageInfo.versionName;
    	} catch (PackageManager.NameNotFoundException e) {
    		// can't find app's packageInfo
    		versionString ="99.9";
    	}
		
		// Held weakly, so the listener may be collected; every use checks get() for null.
		JBCheckUpdate.onCheckUpdateListener = new WeakReference<JBCheckUpdate.OnCheckUpdateListener>(onCheckUpdateListener);
		
	}
	
	/**
	 * Register Update Alert Dialog
	 */
	
	public static void registerDialogString(String titleString, String messageString, String okString, String laterString) {
		
		updateTitleString = titleString;
		updateMessageString = messageString;
		okButtonTitleString = okString;
		laterButtonTitleString = laterString;
		
	}
	
	/**
	 * Check Update
	 */

	public final static void checkUpdateAndShowUpdateAlertDialog() {
		
		// Cleared so a result or request from an earlier check cannot trigger the dialog.
		updateAlertWillShow = false;
		updateAlertShowImmediately = false;
		
		JBThread.runAsync(new VersionCheckTask(), JBThread.Type.NEW);
		
	}
	
	/**
	 * Get Google-Play Version String
	 * 
	 * ### from Google-Play
	 * ### softwareVersion
	 * 
	 */

	private static String getGooglePlayVersionString(String html) {
		
        // Example: for "softwareVersion\">1.2.3 </div>" the text between the next > and the
        // following < is taken and trimmed, giving "1.2.3".
        int start = html.indexOf("softwareVersion");
        start = html.indexOf(">", start) + 1;
        
        int end = html.indexOf("<", start);
        return html.substring(start, end).trim();
        
    }

	/**
	 * Get Google-Play Info Path
	 */

	public final static String getGooglePlayVersionInfoPath() {
		// hl=en requests the English page that the scraping above expects.
		return "https://play.google.com/store/apps/details?id=" + packageNameString + "&hl=en";
	}
	
	/**
	 * Compares dot-separated numbers part by part, a missing part counting as 0: "1.10" vs "1.9"
	 * gives 1, "1.2" vs "1.2.0" gives 0. A non-numeric part throws NumberFormatException, which
	 * the check task catches.
	 */
	private static int compareVersions(String a, String b) {
		String[] aParts = a.split("\\."), bParts = b.split("\\.");
		for (int i = 0; i < Math.max(aParts.length, bParts.length); i++) {
			int aNumber = i < aParts.length ? Integer.parseInt(aParts[i].trim()) : 0;
			int bNumber = i < bParts.length ? Integer.parseInt(bParts[i].trim()) : 0;
			if (aNumber != bNumber)
				return aNumber < bNumber ? -1 : 1;
		}
		return 0;
	}
	
	/**
	 * Version Check Task
	 */

    static class VersionCheckTask implements Runnable {

		@Override
		public void run() {
			
			try {
				
				// get HTML from GooglePlay
				URL url = new URL(JBCheckUpdate.getGooglePlayVersionInfoPath());
				HttpURLConnection connection = (HttpURLConnection)url.openConnection();
				StringBuilder builder = new StringBuilder();
				try {
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new BufferedInputStream(connection.getInputStream())));
					try {
						// make String from HTML
						String line = null; 
						while ((line = bufferedReader.readLine()) != null) {
							builder.append(line);
						}
					} finally {
						bufferedReader.close();
					}
				} finally {
					connection.disconnect();
				}
					
				try {

					// check version of GooglePlayVersionString
					String googlePlayVersionString = JBCheckUpdate.getGooglePlayVersionString(builder.toString());
					
					// Same lock as the static synchronized showUpdateAlertDialog, so setting and
					// reading the two flags cannot interleave with a show request.
					synchronized (JBCheckUpdate.class) {
						// if Google Play has a newer version, Update Alert will show
						if (JBCheckUpdate.compareVersions(googlePlayVersionString, JBCheckUpdate.versionString) > 0) {
							updateAlertWillShow = true;
						}
						
						if (updateAlertWillShow && updateAlertShowImmediately) {
							// Re-entering the class lock here is allowed; the call posts the
							// dialog and clears the flag.
							JBCheckUpdate.showUpdateAlertDialog();
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
    	
    }
	
	/**
	 * Show Update AlertDialog
	 * 
	 * ### shows the dialog now if an update was found,
	 * ### otherwise as soon as the running check finds one
	 * 
	 */

	public final static synchronized void showUpdateAlertDialog() {
		
		if (updateAlertWillShow) {
			
			JBThread.runAsyncOnMain(new ShowUpdateDialogTask());
			// Cleared so a repeated call does not show the dialog a second time.
			updateAlertWillShow = false;
			
		} else {
			updateAlertShowImmediately = true;
		}
		
	}
	
	/**
	 * Show Update Dialog Task
	 */
	
	static class ShowUpdateDialogTask implements Runnable {

		@Override
		public void run() {
			
			JBFeature.showDialog(updateTitleString, updateMessageString, 
					okButtonTitleString, laterButtonTitleString, 
					new UpdateOkClickListener(), new UpdateLaterClickListener());

		}
		
		/**
		 * 'OK' Click Listener
		 */
		
		class UpdateOkClickListener implements Runnable {

			@Override
			public void run() {
				
				JBCLog.logEvent("UpdateNoti", JBCLog.getParams("Choice", "OK"));
				
				// Nothing is notified if the listener has already been collected.
				if (JBCheckUpdate.onCheckUpdateListener.get() != null)
					JBCheckUpdate.onCheckUpdateListener.get().onCheckUpdateComplete();
				
		        // The market: scheme opens the store app on this package's page.
		        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageNameString));
		        
		        // start external app(market)
				JBFeature.startActivityExternal(intent);
				
			}
			
		}
		
		/**
		 * 'Later' Click Listener
		 */
		
		class UpdateLaterClickListener implements Runnable {

			@Override
			public void run() {
				
				JBCLog.logEvent("UpdateNoti", JBCLog.getParams("Choice", "Later"));
				
				if (JBCheckUpdate.onCheckUpdateListener.get() != null)
					JBCheckUpdate.onCheckUpdateListener.get().onCheckUpdateCancel();
				
			}
			
		}
		
	}
	
}
