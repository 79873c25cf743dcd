/*
 * Holds app-wide settings and helpers in static fields: app identity, package version, store links
 * for each distribution channel, the current activity, a keyed message table, alert dialogs,
 * runtime permission requests and activity launching. register fills the identity, path and mode
 * fields and must run before anything that reads them. setCurrentActivity and resetCurrentActivity
 * track the foreground activity, and the dialog, permission and launch helpers act only through
 * that activity. The permission flow queues keys and callbacks first, then
 * performRequestPermissions shows the request messages, asks the system, reports the outcome and
 * clears the queues.
 */
package com.privodex.lib.others;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.privodex.lib.control.app.JBCActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Every member is static, so the class works as one shared state per process; fields read before
 * register are null or false.
 */
public class JBFeature {

    /**
     * Identifies which of three apps this build is, and maps between that mode and a package name.
     */
    public static enum PackageMode {
        ROOKIE_CAM,
        MOLDIV,
        PICSPLAY;

        /**
         * Matching ignores case. Any unrecognised name, "com.privodex.fxfree" included, yields
         * PICSPLAY, and a null name throws NullPointerException.
         */
        public static PackageMode asMode(String packageName) {
            if (packageName.equalsIgnoreCase("com.privodex.rookie")) {
                return ROOKIE_CAM;
            }
            else if (packageName.equalsIgnoreCase("com.privodex.Moldivjellybus") || packageName.equalsIgnoreCase("velderex.photomixer.photoeditor.collagemaker")) {
                return MOLDIV;
            }
            else {
                return PICSPLAY;
            }
        }

        /**
         * MOLDIV depends on the static appServiceMode: only SMART_PASS gives the first name, and
         * any other mode, including null before register, gives the second. The result for
         * PICSPLAY is not one of the names asMode matches, so the two methods are not inverses for
         * PICSPLAY.
         */
        public final String asPackageName() {
            if (this == ROOKIE_CAM) {
                return "com.privodex.rookie";
            }
            else if (this == MOLDIV) {
                if (appServiceMode == ServiceMode.SMART_PASS) {
                    return "com.privodex.Moldivjellybus";
                }
                else {
                    return "velderex.photomixer.photoeditor.collagemaker";
                }
            }
            else {
                return "com.privodex.fxfree";
            }
        }
    }

    public static enum ServiceMode {
        GOOGLE,
        AMAZON,
        SAMSUNG,
        SMART_PASS;

        /**
         * GOOGLE and a null-free fallthrough both land in the last branch, so every constant not
         * listed above it reads as "Google".
         */
        public final String asServiceName() {
            if (this == AMAZON) {
                return "Amazon";
            }
            else if (this == SAMSUNG) {
                return "Samsung";
            }
            else if (this == SMART_PASS) {
                return "SmartPass";
            }
            else {
                return "Google";
            }
        }
    }

    /**
     * Used as sub-keys for getMessage: a permission name plus REQUEST gives the text shown before
     * asking, and plus DENY gives the text shown after a final refusal.
     */
    public static final String DENY = "deny";
    public static final String REQUEST = "request";

    private static final String TAG = JBFeature.class.getSimpleName();

    // application mode and name
    private static ServiceMode appServiceMode;
    private static PackageMode appPackageMode;
    private static String appName;
    private static String appTagName;

    /**
     * Held weakly so this static does not keep the Application alive; getInstalledPackage
     * dereferences it without a null check, so it needs register first.
     */
    private static WeakReference<Application> sharedApplicationRef;

    // application information
    public static boolean isAppExternalMode() {
        return appExternalMode;
    }

    public static boolean isAppReleaseMode() {
        return appReleaseMode;
    }

    /**
     * Set in register to true for every service mode except SMART_PASS; it picks between the store
     * link and the web link in the path getters and gates the confirmation dialog before external
     * launches.
     */
    private static boolean appExternalMode;
    private static boolean appReleaseMode;

    public static ServiceMode getAppServiceMode() {
        return appServiceMode;
    }

    public static String getAppLocaleName() {
        return appLocaleName;
    }

    public static String getTempPath() {
        return appTempPath;
    }
    private static String appLocaleName;
    private static String appTempPath;

    // package information
    public static String getAppName() {
        return appName;
    }

    public static String getAppTagName() {
        return appTagName;
    }

    public static String getAppPackageName() {
        return appPackageName;
    }

    public static String getAppPackageVersionName() {
        return appPackageVersionName;
    }

    public static Integer getAppPackageVersionCode() {
        return appPackageVersionCode;
    }

    public static PackageMode getAppPackageMode() {
        return appPackageMode;
    }

    private static String appPackageName;
    private static String appPackageVersionName;
    private static Integer appPackageVersionCode;

    // file information
    public static String getStorePath() {
        // Built from appName, so before register the folder name is the text "null"; register
        // creates this folder.
        return Environment.getExternalStorageDirectory().toString() + "/" +  appName;
    }

    public static String getAppHiddenPath() {
        return getStorePath() + "/.temp";
    }

    // running activity information
    public static Activity getCurrentActivity() {
        // Returns null both when nothing was set and when the weakly held activity has been
        // collected.
        if (isCurrentActivity()) {
            return currentActivityRef.get();
        }
        else {
            return null;
        }
    }

    /**
     * Weak so a finished activity can still be garbage collected while this static points at it.
     */
    private static WeakReference<Activity> currentActivityRef = null;
    /**
     * Counter for generateViewId on old platforms; it is created, and reset to 1, only by
     * register.
     */
    private static AtomicInteger generatedId;

    /**
     * Replaces any previous activity without checking it, so the last caller wins.
     */
    public static void setCurrentActivity(Activity activity) {
        currentActivityRef = new WeakReference<>(activity);
    }

    /**
     * Clears only when the given activity is the one stored. A pausing activity therefore cannot
     * wipe the reference that a newer activity has already set.
     */
    public static void resetCurrentActivity(Activity activity) {
        if (currentActivityRef != null) {
            if (currentActivityRef.get() == activity) {
                currentActivityRef.clear();
                currentActivityRef = null;
            }
        }
    }

    public static boolean isCurrentActivity() {
        return currentActivityRef != null && currentActivityRef.get() != null;
    }

    /**
     * Must run before the other helpers, since paths, links, dialog defaults and view-id
     * generation all read the fields set here. Calling it again overwrites every field except the
     * default button names.
     */
    public static void register(Application application, String appName, String appTag, PackageMode packageMode, ServiceMode serviceMode) {

        sharedApplicationRef = new WeakReference<>(application);

        // The default button captions are filled only on the first call, so later calls keep the
        // captions loaded then, even if the locale has changed.
        if (defaultPositiveButtonName == null) {
            defaultPositiveButtonName = sharedApplicationRef.get().getResources().getString(android.R.string.ok);
        }

        if (defaultNegativeButtonName == null) {
            defaultNegativeButtonName = sharedApplicationRef.get().getResources().getString(android.R.string.cancel);
        }

        // application
        JBFeature.appName = appName;
        JBFeature.appTagName = appTag;
        // The temp path is the app cache directory, not the hidden folder under the store path.
        JBFeature.appTempPath = application.getCacheDir().getPath();
        // Removes the space before the opening parenthesis, turning "English (United States)" into
        // "English(United States)".
        JBFeature.appLocaleName = Locale.getDefault().getDisplayName().replace(" (", "(");

        // package
        JBFeature.appPackageName = application.getPackageName();
        // If the package lookup fails, the version fields keep their earlier values, which are
        // null on the first run.
        try {
            PackageInfo packageInfo = application.getPackageManager().getPackageInfo(appPackageName, 0);
            JBFeature.appPackageVersionName = packageInfo.versionName;
            JBFeature.appPackageVersionCode = packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            // do nothing..
        }

        // debuggable
        try {
            // True when the debuggable flag is clear. If the lookup throws, the field keeps its
            // previous value, which is false at first.
            JBFeature.appReleaseMode = ((application.getPackageManager().getApplicationInfo(appPackageName, 0).flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0);

        }
        catch (Exception e) {
            // do nothing..
        }

        // other mode
        JBFeature.appServiceMode = serviceMode;
        JBFeature.appPackageMode = packageMode;
        // Must come after appServiceMode is assigned, because it is derived from it.
        JBFeature.appExternalMode = (appServiceMode != ServiceMode.SMART_PASS);

        // make dir
        File tempFile = new File(getTempPath());
        // The result of mkdirs is ignored, so a directory that cannot be created goes unreported.
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }

        File storeFile = new File(getStorePath());
        if (!storeFile.exists()) {
            storeFile.mkdirs();
        }

        // Restarts view-id generation at 1 on every register call.
        generatedId = new AtomicInteger(1);
    }

    private static String defaultNegativeButtonName = null;
    private static String defaultPositiveButtonName = null;

    /**
     * Only NameNotFoundException means not installed. Any other throwable, including a null
     * application reference, leads to true.
     */
    public static boolean getInstalledPackage(String packageName) {
        try {
            sharedApplicationRef.get().getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        catch (Throwable e) {
            // any other failure still counts as installed
        }
        return true;
    }

    public static final String getRookieCamPackageName() {
        return PackageMode.ROOKIE_CAM.asPackageName();
    }

    public static final String getMoldivPackageName() {
        return PackageMode.MOLDIV.asPackageName();
    }

    public static final String getPicsPlayPackageName() {
        return PackageMode.PICSPLAY.asPackageName();
    }

    public static String getAppPath() {
        return getAppPath(appPackageMode);
    }

    /**
     * A null mode falls to the last branch and gives the ROOKIE_CAM link.
     */
    public static String getAppPath(PackageMode packageMode) {
        if (packageMode == PackageMode.PICSPLAY) {
            return getPicsPlayPath();
        }
        else if (packageMode == PackageMode.MOLDIV) {
            return getMoldivPath();
        }
        else {
            return getRookieCamPath();
        }
    }

    /**
     * Unknown names resolve to PICSPLAY through asMode, and a null name throws.
     */
    public static String getAppPath(String packageName) {
        return getAppPath(PackageMode.asMode(packageName));
    }

    public static final String getRookieCamPath() {
        return getRookieCamPath(appServiceMode);
    }

    /**
     * SMART_PASS has no branch of its own here and falls to the else branch. That branch tests the
     * app's own appExternalMode, not the argument, so getRookieCamPath(GOOGLE) returns the web
     * link inside a SMART_PASS app.
     */
    public static final String getRookieCamPath(ServiceMode serviceMode) {
        if (serviceMode == ServiceMode.AMAZON) {
            return "http://www.amazon.com/gp/mas/dl/android?p=com.privodex.rookie";
        }
        else if (serviceMode == ServiceMode.SAMSUNG) {
            return "samsungapps://ProductDetail/com.privodex.rookie.samsungapps";
        }
        else {
            if (appExternalMode) {
                return "market://details?id=com.privodex.rookie";
            }
            else {
                return "http://www.photoapps.example/rookiecam";
            }
        }
    }

    public static String getMoldivPath() {
        return getMoldivPath(appServiceMode);
    }

    /**
     * Unlike the other path getters, SMART_PASS has its own branch here, so the else branch is
     * reached only for GOOGLE or null.
     */
    public static String getMoldivPath(ServiceMode serviceMode) {
        if (serviceMode == ServiceMode.AMAZON) {
            return "http://www.amazon.com/gp/mas/dl/android?p=com.privodex.Moldiv";
        }
        else if (serviceMode == ServiceMode.SAMSUNG) {
            return "samsungapps://ProductDetail/com.privodex.Moldiv";
        }
        else if (serviceMode == ServiceMode.SMART_PASS) {
            return "https://pass.auone.jp/app/detail?app_id=YOUR_APP_ID";
        }
        else {
            if (appExternalMode) {
                return "market://details?id=com.privodex.Moldiv";
            }
            else {
                return "http://www.photoapps.example/moldiv";
            }
        }
    }

    public static String getPicsPlayPath() {
        return getPicsPlayPath(appServiceMode);
    }

    /**
     * Same rules as getRookieCamPath: SMART_PASS and GOOGLE share the last branch, which is
     * decided by the app's appExternalMode.
     */
    public static String getPicsPlayPath(ServiceMode serviceMode) {
        if (serviceMode == ServiceMode.AMAZON) {
            return "http://www.amazon.com/gp/mas/dl/android?p=com.privodex.fxfree";
        }
        else if (serviceMode == ServiceMode.SAMSUNG) {
            return "samsungapps://ProductDetail/com.privodex.fxfree";
        }
        else {
            if (appExternalMode) {
                return "market://details?id=com.privodex.fxfree";
            }
            else {
                return "http://www.photoapps.example/picsplay";
            }
        }
    }

    /**
     * On newer platforms it defers to View.generateViewId. Otherwise it uses the local counter,
     * which register must have created.
     */
    @SuppressLint("NewApi")
    public static int generateViewId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return View.generateViewId();
        }
        else {
            for (; ; ) {
                // This is a compare-and-set loop: read the value, work out the next one, and retry
                // if another thread changed the counter in between. Each caller therefore gets a
                // distinct value until the counter wraps.
                final int result = generatedId.get();
                int newValue = result + 1;
                // Keeps ids in the range 1 to 0x00FFFFFF, so the top byte stays zero. When the
                // counter holds 0x00FFFFFF, that value is returned and 1 is stored for the next
                // call.
                if (newValue > 0x00FFFFFF) {
                    newValue = 1; // Roll over to 1, not 0.
                }
                if (generatedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        }
    }

    /**
     * Picks the link by the app's own service mode; SMART_PASS falls to the last branch and gets
     * the web link.
     */
    public static final String getCreatedByPrivoDexPath() {
        if (appServiceMode == ServiceMode.AMAZON) {
            return "http://www.amazon.com/gp/mas/dl/android?p=com.privodex.fx&showAll=1";
        }
        else if (appServiceMode == ServiceMode.SAMSUNG) {
            return "samsungapps://SellerDetail/YOUR_SELLER_ID";
        }
        else {
            if (appExternalMode) {
                return "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID";
            }
            else {
                return "http://www.photoapps.example";
            }
        }
    }

    public static String getTimeStampName() {
        // Fifteen characters: four-digit year, month and day, an underscore, then 24-hour hour,
        // minute and second, formatted in the default locale.
        return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    }

    /**
     * Before register, the prefix is the text "null".
     */
    public static String getFileName() {
        return appName + "_" + getTimeStampName();
    }

    /**
     * Builds a chooser whose main target is an SMS view intent. A fixed set of messaging apps that
     * can handle plain-text sends is added as extra initial choices, each with the message as
     * EXTRA_TEXT.
     */
    public static Intent getSendMessageIntent(Context context, String message) {

        final List<Intent> intentList = new ArrayList<Intent>();

        // This intent must stay first in the list, because the chooser below takes element 0 as
        // its target.
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
        sendIntent.putExtra("address", "");
        sendIntent.putExtra("sms_body", message);
        sendIntent.setType("vnd.android-dir/mms-sms");
        intentList.add(sendIntent);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        // Only activities that match ACTION_SEND with text/plain under default-category resolution
        // are considered.
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        List<String> includePackageKeyList = new LinkedList<>();
        List<String> includeActivityKeyList = new LinkedList<>();

        {
            // Facebook Messanger *
            includePackageKeyList.add("com.facebook.orca");
            includeActivityKeyList.add("com.facebook.messenger.intents.ShareIntentHandler");
            // WhatsApp
            includePackageKeyList.add("com.whatsapp");
            includeActivityKeyList.add("com.whatsapp.ContactPicker");
            // Kakao Talk
            includePackageKeyList.add("com.kakao.talk");
            includeActivityKeyList.add("com.kakao.talk.activity.SplashConnectActivity");
            // LINE
            includePackageKeyList.add("jp.naver.line.android");
            includeActivityKeyList.add("jp.naver.line.android.activity.selectchat.SelectChatActivity");
            // WeChat
            includePackageKeyList.add("com.tencent.mm");
            includeActivityKeyList.add("com.tencent.mm.ui.tools.ShareImgUI");
            // Android MMS *
            includePackageKeyList.add("com.google.android.apps.messaging");
            includeActivityKeyList.add("com.google.android.apps.messaging.ui.conversationlist.ShareIntentActivity");
            // Android Hangout *
            includePackageKeyList.add("com.google.android.talk");
            includeActivityKeyList.add("com.google.android.apps.hangouts.phone.ShareIntentActivity");
        }

        for (final ResolveInfo app : resInfo) {

            // The package and the activity class are checked against two separate lists, not as
            // pairs. Any listed package combined with any listed activity name passes.
            if (includePackageKeyList.contains(app.activityInfo.packageName) && includeActivityKeyList.contains(app.activityInfo.name)) {
                final Intent ambiguousIntent = new Intent(Intent.ACTION_SEND);
                ambiguousIntent.setType("text/plain");

                ambiguousIntent.setPackage(app.activityInfo.packageName);

                // The explicit component sends the text straight to that activity instead of
                // opening a second picker.
                ambiguousIntent.setComponent(new ComponentName(app.activityInfo.packageName, app.activityInfo.name));
                ambiguousIntent.putExtra(Intent.EXTRA_TEXT, message);

                intentList.add(ambiguousIntent);
            }
        }

        // Create the chooser from the SMS intent, offering the messenger intents as initial choices.
        Intent resultIntent = Intent.createChooser(intentList.remove(0), null);
        // If no app matched, an empty array is passed and the chooser offers only the SMS target.
        resultIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));

        return resultIntent;
    }

    // Application services
    private static Map<String, String> defaultMessageMap = new HashMap<>();

    /**
     * Stored under key + "-" + subKey, so ("a", "b-c") and ("a-b", "c") share one entry. A later
     * call with the same pair replaces the earlier message.
     */
    public static void registerMessage(String key, String subKey, String message) {
        defaultMessageMap.put(key + "-" + subKey, message);
    }

    public static void registerMessage(String key, String message) {
        registerMessage(key, "", message);
    }

    /**
     * Reads the values as (key, subKey, message) triples, so six strings register two entries. If
     * the count is not a multiple of three, nothing is registered.
     */
    public static void registerMessage(String... keys) {
        if (keys.length % 3 == 0) {
            for (int i = 0;i < keys.length;i += 3) {
                registerMessage(keys[i], keys[i + 1], keys[i + 2]);
            }
        }
    }

    public static boolean containsMessage(String key, String subKey) {
        return defaultMessageMap.containsKey(key + "-" + subKey);
    }

    public static boolean containsMessage(String key) {
        return containsMessage(key, "");
    }

    /**
     * A missing entry yields the composed key itself, so getMessage("CAMERA") with nothing
     * registered returns "CAMERA-".
     */
    public static String getMessage(String key, String subKey) {
        if (defaultMessageMap.containsKey(key + "-" + subKey)) return defaultMessageMap.get(key + "-" + subKey);
        else return key + "-" + subKey;
    }

    public static String getMessage(String key) {
        return getMessage(key, "");
    }

    public static void showPositiveNoCancelDialog(
            final String title,
            final String message,
            final Runnable positiveRunnable) {
        showPositiveNoCancelDialog(title, message, null, positiveRunnable);
    }

    public static void showPositiveNoCancelDialog(
            final String title,
            final String message,
            final String positiveButtonText) {
        showPositiveNoCancelDialog(title, message, positiveButtonText, null);
    }

    /**
     * Builds the dialog without showing it, swaps its cancel handling, and then shows it.
     */
    public static void showPositiveNoCancelDialog(
            final String title,
            final String message,
            final String positiveButtonText,
            final Runnable positiveRunnable) {
        // A null builder means there is no current activity, and nothing is shown.
        AlertDialog.Builder builder = createDialog(title, message, false, positiveButtonText, null, positiveRunnable, null);
        if (builder == null) return;
        // This replaces the cancel listener that createDialog set to run the positive runnable.
        // Dismissing with back or an outside touch now runs nothing, and only the button runs
        // positiveRunnable.
        builder.setOnCancelListener(new AlertDialog.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        builder.show();
    }

    public static void showPositiveDialog(
            final String title,
            final String message,
            final Runnable postiveRunnable) {
        // When only a positive action is given, cancelling the dialog also runs that action,
        // through the cancel listener set in createDialog.
        createDialog(title, message, true, null, null, postiveRunnable, null);
    }

    public static void showPositiveDialog(
            final String title,
            final String message,
            final String positiveButtonText) {
        createDialog(title, message, true, positiveButtonText, null, null, null);
    }

    public static void showPositiveDialog(
            final String title,
            final String message,
            final String positiveButtonText,
            final Runnable postiveRunnable) {
        createDialog(title, message, true, positiveButtonText, null, postiveRunnable, null);
    }

    public static void showDialog(
            final String title,
            final String message,
            final Runnable postiveRunnable,
            final Runnable negativeRunnable) {
        createDialog(title, message, true, null, null, postiveRunnable, negativeRunnable);
    }

    public static void showDialog(
            final String title,
            final String message,
            final String positiveButtonText,
            final String negativeButtonText) {
        createDialog(title, message, true, positiveButtonText, negativeButtonText, null, null);
    }

    public static void showDialog(
            final String title,
            final String message,
            final String positiveButtonText,
            final String negativeButtonText,
            final Runnable postiveRunnable,
            final Runnable negativeRunnable) {
        createDialog(title, message, true, positiveButtonText, negativeButtonText, postiveRunnable, negativeRunnable);
    }

    /**
     * Returns null and shows nothing when no activity is current. Otherwise it returns the
     * builder, already shown when isShow is true.
     */
    public static AlertDialog.Builder createDialog(
            final String title,
            final String message,
            final boolean isShow,
            final String positiveButtonText,
            final String negativeButtonText,
            final Runnable postiveRunnable,
            final Runnable negativeRunnable) {

        if (!isCurrentActivity()) return null;

        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
        if (title != null) builder.setTitle(title);
        if (message != null) builder.setMessage(message);

        // postive button
        if (positiveButtonText != null || postiveRunnable != null) {
            // A null caption falls back to the default captured in register, which is null if
            // register has not run.
            builder.setPositiveButton(
                    (positiveButtonText == null) ? defaultPositiveButtonName : positiveButtonText,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (postiveRunnable != null) postiveRunnable.run();
                            dialog.dismiss();
                        }
                    }
            );

            // With no negative side, a cancel counts as a positive answer, so the positive
            // runnable still runs.
            if (negativeButtonText == null && negativeRunnable == null) {
                builder.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                if (postiveRunnable != null) postiveRunnable.run();
                            }
                        }
                );
            }
        }

        // negative button
        if (negativeButtonText != null || negativeRunnable != null) {
            // A button is added when either a caption or a runnable is given; the runnable alone
            // gets the default cancel caption.
            builder.setNegativeButton(
                    (negativeButtonText == null) ? defaultNegativeButtonName : negativeButtonText,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (negativeRunnable != null) negativeRunnable.run();
                            dialog.dismiss();
                        }
                    }
            );

            // When a negative runnable exists, a cancel runs it, replacing any positive cancel
            // handling. With only a negative caption, no cancel listener is set and a cancel runs
            // nothing.
            if (negativeRunnable != null) {
                builder.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                if (negativeRunnable != null) negativeRunnable.run();
                            }
                        }
                );
            }
        }

        // create dialog
        builder.create();

        // show dialog
        if (isShow) {
            // Builder.show builds a dialog from the builder again and shows it.
            builder.show();
        }

        return builder;
    }

    public static void printInformation() {
        new StringBuilder("TIME : ").append(getTimeStampName());
        new StringBuilder("APP NAME : ").append(getAppName());
        new StringBuilder("APP PACKAGE NAME : ").append(getAppPackageName());
        new StringBuilder("APP PACKAGE VERSION NAME : ").append(getAppPackageVersionName());
        new StringBuilder("APP PACKAGE VERSION CODE : ").append(getAppPackageVersionCode());
    }

    public class Permission {
        public static final int GRANTED = PackageManager.PERMISSION_GRANTED;
        public static final int DENIED = PackageManager.PERMISSION_DENIED;
        public static final String CAMERA = Manifest.permission.CAMERA;
        public static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        public static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
        public static final String GPS = Manifest.permission.ACCESS_FINE_LOCATION;
    }

    /**
     * Always true below Android M, where permissions are granted at install. On M and above, it is
     * false when no activity is current.
     */
    public static boolean isGrantedPermission(String permission) {
        Activity activity = getCurrentActivity();
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ((activity != null) && (ContextCompat.checkSelfPermission(activity, permission) == Permission.GRANTED));
    }

    /**
     * Not the exact opposite of isGrantedPermission: on M and above with no current activity, both
     * methods return false.
     */
    public static boolean isDeniedPermission(String permission) {
        Activity activity = getCurrentActivity();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ((activity != null) && ContextCompat.checkSelfPermission(activity, permission) == Permission.DENIED);
    }

    /**
     * Passes the current activity without a null check.
     */
    public static boolean shouldShowPermissionRequest(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(getCurrentActivity(), permission);
    }

    public interface OnRequestPermissionResult {
        void onRequestPermissionResult(String[] permissions, int[] grantResult);
    }

    /**
     * The key list and the result list grow in step through cacheRequestPermission. The
     * message-key list is filled separately and can differ in length and order.
     */
    private static List<String> cachePermissionKeyList = new LinkedList<>();
    private static List<String> cachePermissionMessageKeyList = new LinkedList<>();
    private static List<OnRequestPermissionResult> cachePermissionResultList = new LinkedList<>();

    /**
     * Only queues the request; nothing is asked until performRequestPermissions runs.
     */
    public static void cacheRequestPermission(String permissionKey, OnRequestPermissionResult permissionResult) {
        cachePermissionKeyList.add(permissionKey);
        cachePermissionResultList.add(permissionResult);
    }

    public static void cacheRequestPermissionMessage(String permissionKey) {
        cachePermissionMessageKeyList.add(permissionKey);
    }

    /**
     * With clear true, the earlier message keys are dropped first, so only this key's message is
     * shown.
     */
    public static void cacheRequestPermissionMessage(String permissionKey, boolean clear) {
        if (clear) cachePermissionMessageKeyList.clear();
        cachePermissionMessageKeyList.add(permissionKey);
    }

    /**
     * Asks the system for every queued permission in one request. Before that, it shows the queued
     * request messages, and when the result comes it reports back and clears all three queues.
     */
    public static void performRequestPermissions(final OnRequestPermissionResult permissionResult) {

        // Does nothing when no permission is queued. The queues stay as they are, so queued items
        // wait for a later call.
        if (cachePermissionKeyList.size() <= 0 || cachePermissionResultList.size() <= 0) return;

        Activity activity = getCurrentActivity();

        // Only a JBCActivity can deliver the result callback, so any other current activity leaves
        // the queues untouched.
        if (activity == null || !(activity instanceof JBCActivity)) return;

        final JBCActivity jbcActivity = (JBCActivity) activity;

        final String[] permissions = new String[cachePermissionKeyList.size()];
        // The listener refers to the queues themselves, not a copy, so permissions queued before
        // the result arrives are also cleared then.
        final JBCActivity.OnRequestPermissionResultListener resultListener = new JBCActivity.OnRequestPermissionResultListener() {
            @Override
            public void onRequestPermissionResult(int mode, String[] permissions, int[] grantResults) {

                String message = "";
                for (int i = 0;i < permissions.length;i++) {
                    String permission = permissions[i];
                    // Collects a message only when a permission was refused and the rationale may
                    // no longer be shown. Each message is followed by a tab, and all of them
                    // appear together in one dialog.
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED && !shouldShowPermissionRequest(permission)) {
                        message += getMessage(permission, DENY) + "\t";
                    }
                }

                if (message.length() > 0) {
                    // The dialog is only put on screen here. The callbacks below run at once and
                    // do not wait for it to be dismissed.
                    performShowDialogMessage(message, new NoOpDialogRunnable());
                }

                // Every queued callback receives the full arrays for this request, not only the
                // entry for its own permission.
                for (OnRequestPermissionResult cachedResult: cachePermissionResultList) {
                    if (cachedResult != null) cachedResult.onRequestPermissionResult(permissions, grantResults);
                }

                if (permissionResult != null) permissionResult.onRequestPermissionResult(permissions, grantResults);

                // Removes the listener under the mode it was called with, which is the key it was
                // registered with.
                jbcActivity.removeOnRequestPermissionResult(mode);
                cachePermissionKeyList.clear();
                cachePermissionResultList.clear();
                cachePermissionMessageKeyList.clear();
            }

            class NoOpDialogRunnable implements Runnable {
                @Override
                public void run() {}
            }
        };

        // Registered under 0, the same code passed to requestPermissions below.
        jbcActivity.putOnRequestPermissionResult(0, resultListener);

        int index = 0;
        for (String permission: cachePermissionKeyList) {
            permissions[index++] = permission;
        }

        // Joins the request texts with newlines and no trailing one. The keys [A, B] give
        // getMessage(A, REQUEST) + "\n" + getMessage(B, REQUEST).
        String message = "";
        for (int i = 0;i < cachePermissionMessageKeyList.size();i++) {
            message += getMessage(cachePermissionMessageKeyList.get(i), REQUEST);
            if (i != cachePermissionMessageKeyList.size() - 1) message += '\n';
        }

        final String finalMessage = message;

        // request permission
        JBThread.runAsyncOnMain(new Runnable() {
            @Override
            public void run() {
                // An empty message skips the dialog and asks for the permissions at once.
                // Otherwise the system prompt comes after the user confirms the dialog or cancels
                // it.
                performShowDialogMessage(finalMessage, new RequestPermissionsRunnable());
            }

            class RequestPermissionsRunnable implements Runnable {
                @Override
                public void run() {
                    ActivityCompat.requestPermissions(jbcActivity, permissions, 0);
                }
            }
        });
    }

    public static void performRequestPermissions() {
        performRequestPermissions(null);
    }

    /**
     * An empty or null message runs the completion directly, without a dialog.
     */
    private static void performShowDialogMessage(String message, final Runnable completion) {
        if (message != null && message.length() > 0) {
            List<String> messageList = new ArrayList<>();
            messageList.add(message);
            performShowDialogMessageList(messageList, completion);
        }
        else {
            completion.run();
        }
    }

    /**
     * Shows the messages one by one; confirming or cancelling each dialog moves on to the next.
     * The completion runs after the last one. With no current activity no dialog appears, and the
     * completion does not run.
     */
    private static void performShowDialogMessageList(final List<String> messageList, final Runnable completion) {
        if (messageList.size() > 0) {
            showPositiveDialog(null, messageList.get(0), new Runnable() {
                @Override
                public void run() {
                    // Works on a copy, so the caller's list is never shortened.
                    List<String> newList = new ArrayList<>(messageList);
                    newList.remove(0);
                    performShowDialogMessageList(newList, completion);
                }
            });
        }
        else {
            completion.run();
        }
    }

    // start activity inner methods
    public static void startActivity(Intent intent) {
        // Every public launch variant ends in startActivityCatchIntentExternalInner. They differ
        // only in options, the external flag and the fallback intent.
        startActivityCatchIntentExternalInner(intent, null, false, null);
    }

    public static void startActivityExternal(Intent intent) {
        startActivityCatchIntentExternalInner(intent, null, true, null);
    }

    public static void startActivityCatchIntent(Intent intent, Intent catchIntent) {
        startActivityCatchIntentExternalInner(intent, null, false, catchIntent);
    }

    public static void startActivityCatchIntentExternal(Intent intent, Intent catchIntent) {
        startActivityCatchIntentExternalInner(intent, null, true, catchIntent);
    }

    public static void startActivityOptions(Intent intent, Bundle options) {
        startActivityCatchIntentExternalInner(intent, options, false, null);
    }

    public static void startActivityOptionsExternal(Intent intent, Bundle options) {
        startActivityCatchIntentExternalInner(intent, options, true, null);
    }

    /**
     * The intent and catchIntent are not read here. When the app is not in external mode and the
     * launch is marked external, the user must confirm in a dialog first: the positive button runs
     * the launch and the negative one does nothing. In every other case the launch runs at once.
     */
    private static void startActivityCatchIntentExternal(Intent intent, Intent catchIntent, boolean isCurrentExternalMode, Runnable completion) {
        if (!JBFeature.isAppExternalMode() && isCurrentExternalMode) {
            showDialog(null, getMessage("EXTERNAL_DIALOG", "message"), completion, new NoOpRunnable());
        }
        else {
            completion.run();
        }
    }

    static class NoOpRunnable implements Runnable {
        @Override
        public void run() {}
    }

    /**
     * The launch runs only if an activity is current when the completion runs, which may be after
     * a confirmation dialog.
     */
    @SuppressLint("NewApi")
    private static void startActivityCatchIntentExternalInner(final Intent intent, final Bundle options, boolean isExternalMode, final Intent catchIntent) {
        startActivityCatchIntentExternal(intent, catchIntent, isExternalMode, new Runnable() {
            @Override
            public void run() {
                if (isCurrentActivity() && intent != null) {
                    try {
                        // The options bundle is used only on Jelly Bean and later; on older
                        // platforms it is ignored.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && options != null) {
                            currentActivityRef.get().startActivity(intent, options);
                        }
                        else {
                            currentActivityRef.get().startActivity(intent);
                        }
                    }
                    catch (Exception e) {
                        // If the first launch fails, catchIntent is tried once. When there is no
                        // catchIntent, only the first failure is printed.
                        if (catchIntent != null) {
                            try {
                                currentActivityRef.get().startActivity(catchIntent);
                            }
                            catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                        else {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Finishes the current activity if one is held. Any exception from finish is printed, not
     * thrown.
     */
    public static void finishActivity() {
        if (isCurrentActivity()) {
            try {
                currentActivityRef.get().finish();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the value to Activity.finishActivity, which treats it as a request code and finishes
     * a child activity started with that code, not the current activity.
     */
    public static void finishActivity(int resultCode) {
        if (isCurrentActivity()) {
            try {
                currentActivityRef.get().finishActivity(resultCode);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
