/*
 * Static facade over a JBCInAppBilling backend that records which in-app keys are owned and caches
 * formatted prices and products. It also runs a stored sale countdown and keeps alert texts and
 * view classes. register wires in the default SharedPreferences and the billing object. It also
 * adds activity lifecycle callbacks, so every activity's create, start, resume, pause, stop and
 * destroy is forwarded to billing. Ownership is a boolean preference stored under each in-app
 * key's own name. A purchase counts as owned if it is a premium pack, limited pack, monthly or
 * yearly key, or any key of a registered group. Purchase, price sync and service calls go straight
 * to the billing object.
 */
package com.privodex.lib.control.inapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.privodex.lib.control.app.JBCApplication;
import com.privodex.lib.control.inapp.billing.JBCInAppBilling;
import com.privodex.lib.others.JBFeature;

import java.lang.reflect.Constructor;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings({ "deprecation", "rawtypes" })
@SuppressLint("ApplySharedPref") public class JBCInAppService {
	
	private static final String TAG = JBCInAppService.class.getSimpleName();
	private static final boolean DEBUG = false;
	
	//save inapp key -> produc string
	private static final Map<String, String> cachePriceStrings = new LinkedHashMap<String, String>();
	// Price caches are parallel maps keyed by in-app key, filled by setPriceString or putPrice;
	// the sync flag says whether the entry came from a completed sync.
	private static final Map<String, Double> cachePriceNumbers = new LinkedHashMap<String, Double>();
	private static final Map<String, Boolean> cachePriceSyncCompleted = new LinkedHashMap<String, Boolean>();
	private static Map<String, JBCInAppProduct> cacheProducts = new LinkedHashMap<String, JBCInAppProduct>();
	
	//countdown
	public static final String COUNTDOWN_START_DATE_KEY = "COUNTDOWN_START_DATE_KEY";
	public static final String PURCHASED_DATE_KEY = "PURCHASED_DATE_KEY";
	// In seconds: 4 h = 14400 s, the default window the countdown strings are measured against.
	private static int countDownDuration = 4 * 60 * 60;
	
	private static Class inAppViewClass;
	private static Class inAppShopViewClass;
	private static Class inAppFrameViewClass;
	
	private static SharedPreferences sharedPreferences;
	private static JBCInAppBilling sharedBilling;
	
	//purchase ownd inapp key()
	private static String premiumPackInAppKey;
	private static String premiumLimitedPackInAppKey;
	private static String monthlyInAppKey;
	private static String yearlyInAppKey;
	private static List<String> premiumPackInAppKeys = new LinkedList<String>();
	// Maps a group name to member keys; getBool treats the group name as owned if it or any member
	// is owned.
	private static Map<String, List<String>> inAppKeyGroupMap = new LinkedHashMap<String, List<String>>();
	
	//alert
	private static String failedAlertMessage;
	private static String purchaseCompletedAlertTitle;
	private static String purchaseCompletedAlertMessage;
	
	private JBCInAppService() {
	}
	
	//register
	public static void register(JBCApplication application, String licenseKey, JBCInAppBilling billing) {
		// Must run before every other method; the preference reads and billing calls all use the
		// objects set here.
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(application);
		sharedBilling = billing;
		sharedBilling.register(application, licenseKey);
		
		application.addActivityLifeCycleCallbacks(new LifecycleCallbacks());
	}
	
	public static void registerFailedAlertMessage(String message) {
		failedAlertMessage = message;
	}
	
	public static void registerLimitedPremiumPackInAppKey(String inAppKey) {
		premiumLimitedPackInAppKey = inAppKey;
	}
	
	public static void registerPremiumPackInAppKey(String inAppKey) {
		premiumPackInAppKey = inAppKey;
	}
	
	public static void registerPremiumPackInAppKeys(String[] inAppKeys) {
		premiumPackInAppKeys.clear();
		
		for (String inAppKey : inAppKeys) {
			premiumPackInAppKeys.add(inAppKey);
		}
	}
	
	public static void registerMonthlyInAppKey(String inAppKey) {
		monthlyInAppKey = inAppKey;
	}
	
	public static void registerYearlyInAppKey(String inAppKey) {
		yearlyInAppKey = inAppKey;
	}
	
	public static void registerInAppKeyGroup(String key, List<String> inAppKeys) {
		if (key != null && inAppKeys != null) {
			inAppKeyGroupMap.put(key, inAppKeys);
		}
	}
	
	public static void registerPurchaseCompletedAlertTitle(String title) {
		purchaseCompletedAlertTitle = title;
	}
	
	public static void registerPurchaseCompletedAlertMessage(String message) {
		purchaseCompletedAlertMessage = message;
	}
	
	public static void setPriceString(final String id, final String priceInfo, String inAppKey) {
		try {
			// priceInfo is expected as a locale name, "@currency=", then a currency code. The 10
			// skipped characters are the length of "@currency=".
			int index = priceInfo.indexOf("@currency=");
			String locName = priceInfo.substring(0, index);
			// If the marker is missing, indexOf gives -1 and substring throws. The empty catch
			// then leaves all three caches unchanged.
			Currency currency = Currency.getInstance(priceInfo.substring(index + 10));
			NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale(locName));
			formatter.setCurrency(currency);
			formatter.setMaximumFractionDigits(currency.getDefaultFractionDigits());
			formatter.setGroupingUsed(true);
			
			// id holds the numeric amount. E.g. id "4.99" with "en@currency=USD" formats to
			// "$4.99" using the currency's default fraction digits, with every whitespace
			// character removed.
			String priceString = formatter.format(Float.parseFloat(id)).replaceAll("\\p{Space}", "");
			double priceNumber = Double.parseDouble(id);
			
			cachePriceStrings.put(inAppKey, priceString);
			cachePriceNumbers.put(inAppKey, priceNumber);
			// Prices parsed here are marked as not yet synced.
			cachePriceSyncCompleted.put(inAppKey, false);
			
		} catch (Exception e) {
		}
	}
	
	public static void initService(final Context context, final Runnable success, final Runnable failed) {
		sharedBilling.initService(context, success, failed);
	}
	
	public static void purchase(final String inAppKey, final JBCInAppBilling.OnPurchaseListener onPurchaseListener) {
		sharedBilling.purchase(inAppKey, onPurchaseListener);
	}
	
	public static JBCInAppProduct getCacheProduct(String inAppKey) {
		return cacheProducts != null ? cacheProducts.get(inAppKey) : null;
	}
	
	public static void setCacheProduct(JBCInAppProduct product, String inAppKey) {
		cacheProducts.put(inAppKey, product);
	}
	
	// - - - - - - - - - - - -
	// COUNT DOWN
	// - - - - - - - - - - - -
	
	public static int getCountDownDuration() {
		return countDownDuration;
	}
	
	public static void setCountDownDuration(int duration) {
		countDownDuration = duration;
	}
	
	public static boolean checkShownAppVersionForFullInApp() {
		// The default "-1.0" makes the first call see a version change and reset the flag.
		String shownVersion = sharedPreferences.getString("shownFullInAppVersion", "-1.0");
		String version = JBFeature.getAppPackageVersionName();
		
		// Reset the shown flag when the app version changes
		if (!shownVersion.equals(version)) {
			Editor editor = sharedPreferences.edit();
			editor.putString("shownFullInAppVersion", version);
			editor.putBoolean("shownFullInApp", false);
			editor.commit();
		}
		
		// Returns whether commitShownAppVersionForFullInApp was called since the app version last
		// changed.
		return sharedPreferences.getBoolean("shownFullInApp", false);
	}
	
	public static void commitShownAppVersionForFullInApp() {
		Editor editor = sharedPreferences.edit();
		editor.putBoolean("shownFullInApp", true);
		editor.commit();
	}
	
	public static String getCountDownString(int duration) {
		// Remaining seconds = duration minus seconds since the stored start. E.g. 14400 - 3661 =
		// 10739 gives "02:58:59". The value is not clamped, so fields go negative once the window
		// has passed.
		long result = duration - ((new Date().getTime()/1000) - getCountDownDateSecond());
		return String.format("%02d:%02d:%02d", (result/(60 * 60)), (result%(60 * 60))/60, result%60);
	}
	
	public static String getCountDownTenMinuteString(int duration) {
		long result = duration - ((new Date().getTime()/1000) - getCountDownDateSecond());
		// Integer division happens before floor, e.g. 10739 s gives 178 min, then 17, then "170".
		return String.format("%02d", (int) (Math.floor((double) (result/60/10)))*10);
	}
	
	public static String getCountDownMinuteString(int duration) {
		return getCountDownTenMinuteString(duration);
	}
	
	public static String getCountDownFiveMinuteString(int duration) {
		long result = duration - ((new Date().getTime()/1000) - getCountDownDateSecond());
		// Same rounding down to a multiple of five minutes, e.g. 178 min gives "175".
		return String.format("%02d", (int) (Math.floor((double) (result/60/5)))*5);
	}
	
	public static Long getCountDownDateMillisecond() {
		// With no stored start this returns the current time, so elapsed is about zero and the
		// full duration remains.
		return sharedPreferences.getLong(COUNTDOWN_START_DATE_KEY, new Date().getTime());
	}
	
	public static Long getCountDownDateSecond() {
		return getCountDownDateMillisecond()/1000;
	}
	
	public static Date getCountDownDate() {
		return new Date(getCountDownDateMillisecond());
	}
	
	public static boolean newCountDown() {
		// Only the first call stores a start time; later calls keep it and return false, so the
		// countdown never restarts by itself.
		if (sharedPreferences.contains(COUNTDOWN_START_DATE_KEY)) {
			return false;
		} else {
			Editor editor = sharedPreferences.edit();
			editor.putLong(COUNTDOWN_START_DATE_KEY, new Date().getTime());
			editor.commit();
			
			return true;
		}
	}
	
	public static boolean hasCountDownDate() {
		return sharedPreferences.contains(COUNTDOWN_START_DATE_KEY);
	}
	
	public static boolean availableCountDownWithInterval(int duration) {
		// True while the remaining seconds, computed as in getCountDownString, are above zero.
		long result = duration - ((new Date().getTime()/1000) - getCountDownDateSecond());
		
		return result > 0;
	}
	
	public static Date getPurchasedDate() {
		// Returns null until something has stored PURCHASED_DATE_KEY.
		if (sharedPreferences.contains(PURCHASED_DATE_KEY)) {
			return new Date(sharedPreferences.getLong(PURCHASED_DATE_KEY, 0L));
		}
		return null;
	}
	
	// - - - - - - - - - - - -
	// OWNED
	// - - - - - - - - - - - -
	
	public static void setOwned(boolean isOwned, String inAppKey) {
		setOwned(isOwned, inAppKey, new Date());
	}
	
	public static void setOwned(boolean isOwned, String inAppKey, Date purchasedDate) {
		// The in-app key itself is the preference name, the same one getBool reads.
		SharedPreferences.Editor prefsPrivateEditor = sharedPreferences.edit();
		
		prefsPrivateEditor.putBoolean(inAppKey, isOwned);
		prefsPrivateEditor.commit();
	}
	
	public static boolean getOwnedPremiumPack() {
		// Owning any whole-pack or subscription key counts as the full pack at once.
		if (getOwnedInApp(null)) {
			return true;
		}
		
		// With no bundle keys registered, nothing else counts as the pack.
		if (premiumPackInAppKeys.size() == 0){
			return false;
		} else {
			// Check all in-purchase.
			for (String inAppKey :  premiumPackInAppKeys) {
				/*
				 * Default is just bundle features.
				 * A Premium Pack will have bundle in-purchase ID list.
				 */
				if (!getOwnedInApp(inAppKey)) {
					// Every bundle key must be owned; one missing key makes the whole pack
					// unowned.
					return false;
				}
			}
			
			return true;
		}
	}
	
	// Pack, limited pack, monthly and yearly keys are checked first, and any one owned returns
	// true before premiumInAppKey is looked at; a null premiumInAppKey checks only those four.
	public static boolean getOwnedInApp(String premiumInAppKey) {
		// check premium in-purchase all purchased.
		if (premiumPackInAppKey != null && getBool(premiumPackInAppKey)) {
			return true;
		}
		
		// limited premium pack
		if (premiumLimitedPackInAppKey != null && getBool(premiumLimitedPackInAppKey)) {
			return true;
		}
		
		// monthly subscription
		if (monthlyInAppKey != null && getBool(monthlyInAppKey)) {
			return true;
		}
		
		// yearly subscription
		if (yearlyInAppKey != null && getBool(yearlyInAppKey)) {
			return true;
		}
		
		if (premiumInAppKey != null) {
			return getBool(premiumInAppKey);
		} else {
			return false;
		}
	}
	
	public static boolean getOwnedInAppAtLeast() {
		// check premium in-purchase all purchased.
		if (premiumPackInAppKey != null && getBool(premiumPackInAppKey)) {
			return true;
		}
		
		// limited premium pack
		if (premiumLimitedPackInAppKey != null && getBool(premiumLimitedPackInAppKey)) {
			return true;
		}
		
		// monthly subscription
		if (monthlyInAppKey != null && getBool(monthlyInAppKey)) {
			return true;
		}
		
		// yearly subscription
		if (yearlyInAppKey != null && getBool(yearlyInAppKey)) {
			return true;
		}
		
		// Unlike getOwnedPremiumPack, one owned bundle key is enough here.
		if (premiumPackInAppKeys != null) {
			for (String inAppKey : premiumPackInAppKeys) {
				if (getOwnedInApp(inAppKey)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	public static boolean getBool(String name) {
		if (name == null) {
			return false;
		}
		
		// Keys that are not group names are plain single preferences.
		if (!inAppKeyGroupMap.containsKey(name)) {
			return sharedPreferences.getBoolean(name, false);
		}
		
		boolean result = sharedPreferences.getBoolean(name, false);
		
		// OR over the group name and each member, so any one owned member makes the group owned.
		for (String inAppKey : inAppKeyGroupMap.get(name)) {
			result |= sharedPreferences.getBoolean(inAppKey, false);
		}
		
		return result;
	}
	
	public static double getPriceNumber(String inAppKey) {
		// Unboxing a missing entry throws NullPointerException, so a price must be cached for the
		// key first.
		return cachePriceNumbers.get(inAppKey);
	}
	
	public static String getPriceString(String inAppKey) {
		return cachePriceStrings.get(inAppKey);
	}
	
	public static boolean getPriceSyncCompleted(String inAppKey) {
		// Same rule: throws NullPointerException for a key with no cached price.
		return cachePriceSyncCompleted.get(inAppKey).booleanValue();
	}
	
	public static void syncPriceString(String inAppKey) {
		syncPriceString(new String[]{inAppKey});
	}
	
	public static void syncPriceString(String[] inAppKey) {
		sharedBilling.syncPriceString(inAppKey);
	}
	
	public static void putPrice(String inAppKey, String priceString, Double priceNumber, boolean priceSyncCompleted) {
		cachePriceStrings.put(inAppKey, priceString);
		cachePriceNumbers.put(inAppKey, priceNumber);
		cachePriceSyncCompleted.put(inAppKey, priceSyncCompleted);
	}
	
	public static void showPurchaseDialog(final Runnable completion) {
		JBFeature.showPositiveDialog(getPurchaseCompletedAlertTitle(), getPurchaseCompletedAlertMessage(),
			new Runnable() {
				@Override
				public void run() {
					if (completion != null) {
						completion.run();
					}
				}
			}
		);
	}
	
	public static String getFailedAlertMessage() {
		return failedAlertMessage;
	}
	
	public static String getPurchaseCompletedAlertTitle() {
		return purchaseCompletedAlertTitle;
	}
	
	public static String getPurchaseCompletedAlertMessage() {
		return purchaseCompletedAlertMessage;
	}
	
	public static boolean usePremiumInAppFrameView() {
		return (inAppFrameViewClass != null);
	}
	
	public static boolean usePremiumInAppShopView() {
		return (inAppShopViewClass != null);
	}
	
	public static void setPremiumInAppViewClass(Class inAppViewClass) {
		JBCInAppService.inAppViewClass = inAppViewClass;
	}
	
	public static void setPremiumInAppShopViewClass(Class inAppShopViewClass) {
		JBCInAppService.inAppShopViewClass = inAppShopViewClass;
	}
	
	public static void setPremiumInAppFrameViewClass(Class inAppFrameViewClass) {
		JBCInAppService.inAppFrameViewClass = inAppFrameViewClass;
	}
	
	public static JBCAbstractInAppView getPremiumInAppFrameView(Rect frame) {
		return null;
	}
	
	public static JBCAbstractInAppView getPremiumInAppView(Context context) {
		try {
			// Looks up the class's public one-argument Context constructor by reflection; any
			// failure prints the stack trace and returns null.
			Constructor constructor = inAppShopViewClass.getConstructor(Context.class);
			JBCAbstractInAppView inAppView = (JBCAbstractInAppView) constructor.newInstance(context);
			
			return inAppView;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	// - - - - - - - - - - - - - - - - - -
	// LIFECYCLE
	// - - - - - - - - - - - - - - - - - -
	
	public static void bindService(final Context context) {
		sharedBilling.bindService(context);
	}
	
	public static void unbindService(final Context context) {
		sharedBilling.unbindService(context);
	}
	
	public static List<String> getAllInAppKeys() {
		// Collects pack, limited pack, bundle and group member keys in that order. Monthly and
		// yearly keys and group names are not added, and duplicates are kept.
		List<String> allInAppList = new ArrayList<String>();
		
		if (premiumPackInAppKey != null) {
			allInAppList.add(premiumPackInAppKey);
		}
		
		if (premiumLimitedPackInAppKey != null) {
			allInAppList.add(premiumLimitedPackInAppKey);
		}
		
		if (premiumPackInAppKeys != null) {
			allInAppList.addAll(premiumPackInAppKeys);
		}
		
		if (inAppKeyGroupMap != null) {
			for (String downloadInAppKey : inAppKeyGroupMap.keySet()) {
				allInAppList.addAll(inAppKeyGroupMap.get(downloadInAppKey));
			}
		}
		
		return allInAppList;
	}
	
	public static void clear() {
		// Removes only the bundle, pack and limited pack ownership flags in one commit;
		// subscription and group member flags stay.
		SharedPreferences.Editor prefsPrivateEditor = sharedPreferences.edit();
		
		// Premium pack in app keys
		for (String inAppKey : premiumPackInAppKeys) {
			prefsPrivateEditor.remove(inAppKey);
		}
		
		// Premium pack
		prefsPrivateEditor.remove(premiumPackInAppKey);
		
		// Limited premium pack
		prefsPrivateEditor.remove(premiumLimitedPackInAppKey);
		
		prefsPrivateEditor.commit();
		
	}
	
	// - - - - - - - - - - - - - - - - - -
	// ACTIVITY LIFECYCLE CALLBACKS
	// - - - - - - - - - - - - - - - - - -
	
	static class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
		
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			// Each created activity binds the billing service, and its destroy unbinds it, so
			// binding follows each activity's life.
			JBCInAppService.bindService(activity);
		}
		
		@Override
		public void onActivityDestroyed(Activity activity) {
			JBCInAppService.unbindService(activity);
		}
		
		@Override
		public void onActivityPaused(Activity activity) {
			sharedBilling.pauseService(activity);
		}
		
		@Override
		public void onActivityResumed(Activity activity) {
			sharedBilling.resumeService(activity);
		}
		
		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}
		
		@Override
		public void onActivityStarted(Activity activity) {
			sharedBilling.startService(activity);
		}
		
		@Override
		public void onActivityStopped(Activity activity) {
			sharedBilling.stopService(activity);
		}
	}
	
}
