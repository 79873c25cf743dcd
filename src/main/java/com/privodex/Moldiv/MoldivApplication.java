/*
 * Application class that sets up shared services once per process in onCreate, then tracks the
 * foreground activity through lifecycle callbacks. onCreate registers resources first, because
 * nearly every later step reads strings through JBResource.getString. It then registers feature
 * and permission messages, metadata, assets and GL version, and starts device registration and
 * sticker parsing on a separate thread. After that it sets up the free-app invite flow, in-app
 * purchase keys and prices, the update check, notifications, image defaults and logging, and
 * finally fills static fields in Common. The created, started and resumed callbacks point
 * JBFeature at the latest JBCActivity, and the destroyed callback resets it.
 */
package com.privodex.Moldiv;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.privodex.Moldiv.layout.LayoutViewControllerCreator;
import com.privodex.Moldiv.main.inapp.InAppView;
import com.privodex.Moldiv.others.Common;
import com.privodex.Util.BitmapResourceManager;
import com.privodex.Util.parser.XmlParser;
import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.control.app.JBCApplication;
import com.privodex.lib.control.inapp.JBCInAppAd;
import com.privodex.lib.control.inapp.JBCInAppFree;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.control.inapp.billing.JBCInAppBilling;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.gl.JBGLManager;
import com.privodex.lib.gl.util.JBGLConfig;
import com.privodex.lib.others.JBCheckUpdate;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBMetadata;
import com.privodex.lib.others.JBNotification;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.lang.JBCompleteRunnable;
import com.privodex.lib.others.util.JBAssetUtil;

import java.util.Arrays;

public class MoldivApplication extends JBCApplication {
	
	private static final String TAG = "MoldivApplication";
	
	/**
	 * Parses the sticker XML with the application context; it is called only from InitRunnable, so
	 * it does not run on the thread that calls onCreate.
	 */
	private void setParseValues(){
	    XmlParser xmlParser = new XmlParser();
        xmlParser.parseStickerXML(getApplicationContext());
	}
	
	
    /**
     * Background start-up work handed to JBThread.runAsync in onCreate: device registration, then
     * sticker parsing, in that order. The rest of onCreate does not wait for it.
     */
    class InitRunnable implements Runnable {

        @Override
        public void run() {
            JBDevice.register(MoldivApplication.this);
            setParseValues();
        }
    }
	
	/**
	 * Calls super first, then records the activity with JBFeature only if it is a JBCActivity; for
	 * any other activity the previously recorded one stays current.
	 */
	@Override
	public void onActivityCreated(Activity activity,
			Bundle savedInstanceState) {
		super.onActivityCreated(activity, savedInstanceState);
		
		if (activity instanceof JBCActivity) {
			JBFeature.setCurrentActivity(activity);
		}
	}
	
	/**
	 * Unlike the other callbacks, this resets JBFeature's record before calling super, so the
	 * destroyed activity is no longer current during teardown.
	 */
	@Override
	public void onActivityDestroyed(Activity activity) {
		JBFeature.resetCurrentActivity(activity);
		
		super.onActivityDestroyed(activity);
	}
	
	@Override
	public void onActivityPaused(Activity activity) {
		super.onActivityPaused(activity);
	}
	
	/**
	 * Resuming records the activity again, so going back to an earlier JBCActivity makes it
	 * current once more.
	 */
	@Override
	public void onActivityResumed(Activity activity) {
		super.onActivityResumed(activity);
		
		if (activity instanceof JBCActivity) {
			JBFeature.setCurrentActivity(activity);
		}
	}
	
	@Override
	public void onActivityStarted(Activity activity) {
		super.onActivityStarted(activity);
		
		if (activity instanceof JBCActivity) {
			JBFeature.setCurrentActivity(activity);
		}
	}
	
	/**
	 * Order matters here: JBResource.register must come before the first getString call in
	 * registerMessage, and JBCInAppFree's dialog strings are set before its completed opener is
	 * registered.
	 */
	@Override
	public void onCreate() {
	
		super.onCreate();
	
		// Provide context to resource.
		JBResource.register(this);
	
		// Feature registration.
		JBFeature.register(this, "MOLDIV", "MOLDIV", JBFeature.PackageMode.MOLDIV, MoldivInfo.getServiceMode());
		JBFeature.registerMessage(
				Manifest.permission.ACCESS_FINE_LOCATION, "deny", JBResource.getString("permission_setting_location"),
				Manifest.permission.CAMERA, "deny", JBResource.getString("permission_setting_camera"),
				Manifest.permission.READ_EXTERNAL_STORAGE, "deny", JBResource.getString("permission_setting_storage"),
				Manifest.permission.WRITE_EXTERNAL_STORAGE, "deny", JBResource.getString("permission_setting_storage"));
	
		// This extra dialog message is registered only when the feature is not in external mode.
		if (!JBFeature.isAppExternalMode()) {
			JBFeature.registerMessage("EXTERNAL_DIALOG", "message", "\u5916\u90e8\u30b5\u30fc\u30d3\u30b9\u3078\u3053\u308c\u304b\u3089\u5148\u306fau\u30b9\u30de\u30fc\u30c8\u30d1\u30b9\u5916\u3068\u306a\u308a\u307e\u3059\u304c\u5b9c\u3057\u3044\u3067\u3057\u3087\u3046\u304b\uff1f");
		}
	
		// Registers values on meta-data.
		JBMetadata.register(this);
	
		// Registers values for asset use.
		JBAssetUtil.register(this);

		// Set GLESVersion
		JBGLManager.register(this, JBGLConfig.GLESVersion.OpenGLES20);
	
		// Start initialization.
		JBThread.runAsync(new InitRunnable(), JBThread.Type.NEW);
	
		// 프리 앱 파라메터 설정.
		JBCInAppFree.register(this);
	
		// 프리 앱 다이얼로그 메시지 설정.
		JBCInAppFree.registerDialogString(
				JBResource.getString("invite_unlock"),
				JBResource.getString("invite_unlock_message1") + "\n\n" + JBResource.getString("invite_unlock_message2"),
				JBResource.getString("later"),
				JBResource.getString("thank_you"),
				JBResource.getString("rate_review_message"));

		// Opener given to JBCInAppFree that sends an invite message with the store link and then
		// shows the success dialog with the completion. For a JBCActivity, the dialog waits until
		// the message activity returns a result. For any other activity, the dialog is shown first
		// and the intent is started right after.
		class InviteCompletionRunnable implements JBCompleteRunnable {
	
			@Override
			public void run(final Runnable completion) {
				final Activity currentActivity = getCurrentActivity();
				Intent sendMessageIntent = JBFeature.getSendMessageIntent(currentActivity, JBResource.getString("tell_a_friend_message") + "\n\n" + MoldivInfo.getInvitePath());
				if (currentActivity instanceof JBCActivity) {
					final JBCActivity jbcActivity = (JBCActivity)currentActivity;
					// The listener is installed before startActivityForResult below, so it is
					// already in place when the result arrives. It ignores requestCode and
					// resultCode, so a cancelled send still leads to the success dialog.
					jbcActivity.setOnActivityResultListener(new JBCActivity.OnActivityResultListener() {
	
						@Override
						public void onActivityResult(int requestCode, int resultCode, Intent data) {
							// Blocks all input during the 0.5f delay before the dialog appears;
							// EndInteractionRunnable lifts the block and then shows the dialog.
							JBCInteraction.beginIgnoringAllEvents();
							JBThread.runAsync(new EndInteractionRunnable(), 0.5f);
							// Removing the listener makes it fire only once, so later results
							// delivered to this activity do not show the invite dialog again.
							jbcActivity.setOnActivityResultListener(null);
						}
	
						class EndInteractionRunnable implements Runnable {
	
							@Override
							public void run() {
								JBCInteraction.endIgnoringAllEvents();
								JBCInAppFree.showSuccessDialog(completion);
							}
						};
					});
				} else {
					JBCInAppFree.showSuccessDialog(completion);
				}
				// Request code 0 is not checked by the listener above; any result from this
				// activity triggers it.
				currentActivity.startActivityForResult(sendMessageIntent, 0);
			}
		}

        JBCInAppFree.registerCompletedOpener(new InviteCompletionRunnable());


        /*
         *** 인앱 서비스 ***
         */
        JBCInAppService.register(
                this,
                // BASE64_PUBLIC_KEY
                MoldivInfo.IAB_PUBLIC_KEY,
                // INAPP_SERVICE_INTERFACE
                new JBCInAppBilling() {

                    // Each method of this billing object has an empty body, so lifecycle, purchase
                    // and price-sync calls routed to it return without doing anything and never
                    // call the purchase listener.
                    @Override
                    public void bindService(Context context) {
                    }

                    @Override
                    public void pauseService(Context context) {
                    }

                    @Override
                    public void purchase(String key, JBCInAppBilling.OnPurchaseListener listener) {
                    }

                    @Override
                    public void resumeService(Context context) {
                    }

                    @Override
                    public void startService(Context context) {
                    }

                    @Override
                    public void stopService(Context context) {
                    }

                    @Override
                    public void syncPriceString(String[] keys) {
                    }

                    @Override
                    public void unbindService(Context context) {
                    }
                });

        /*
         *** 기본 Dialog ***
         */
        // 결제 완료 타이틀 / 메시지
        JBCInAppService.registerPurchaseCompletedAlertTitle(JBResource.getString("iap_done"));
        JBCInAppService.registerPurchaseCompletedAlertMessage(JBResource.getString("iap_done_message"));
        // API 오류
        JBCInAppService.registerFailedAlertMessage(JBResource.getString("iap_error_message"));

        /*
		 *** 인앱 결제 완료 키 등록 ***
		 */
        // 프리미엄 결제 완료 키 등록
        JBCInAppService.registerPremiumPackInAppKey(MoldivInfo.IAB_UPGRADE_2_KEY);

        // 부분 패키지 키 등록
        JBCInAppService.registerLimitedPremiumPackInAppKey(MoldivInfo.IAB_UPGRADE_KEY);

        // 구매 상품 키 등록
        JBCInAppService.registerPremiumPackInAppKeys(
                MoldivInfo.IAB_ALL_KEYS
        );

        // Custom Shop 뷰 등록
        JBCInAppService.setPremiumInAppShopViewClass(InAppView.class);


        /*
		 *** 가격 설정
		 */

        JBCInAppService.setPriceString(JBResource.getString("google_tier_03"), JBResource.getString("locale_tier"), MoldivInfo.IAB_FILTER_KEY);
        // Each product key gets a price string from a Google tier resource paired with the shared
        // locale_tier string: filter tier 03, sticker 05, background 02, layout 02, partial
        // upgrade 07 and full upgrade 12.
        JBCInAppService.setPriceString(JBResource.getString("google_tier_05"), JBResource.getString("locale_tier"), MoldivInfo.IAB_STICKER_KEY);
        JBCInAppService.setPriceString(JBResource.getString("google_tier_02"), JBResource.getString("locale_tier"), MoldivInfo.IAB_BACKGROUND_KEY);
        JBCInAppService.setPriceString(JBResource.getString("google_tier_02"), JBResource.getString("locale_tier"), MoldivInfo.IAB_LAYOUT_KEY);
        JBCInAppService.setPriceString(JBResource.getString("google_tier_07"), JBResource.getString("locale_tier"), MoldivInfo.IAB_UPGRADE_KEY);
        JBCInAppService.setPriceString(JBResource.getString("google_tier_12"), JBResource.getString("locale_tier"), MoldivInfo.IAB_UPGRADE_2_KEY);

        new StringBuilder("locale tier : ").append(JBResource.getString("locale_tier"))
                .append(" / google tier : ").append(JBResource.getString("google_tier_03"));

        new StringBuilder("locale tier : ").append(JBResource.getString("locale_tier"))
                .append(" / google tier : ").append(JBResource.getString("google_tier_05"));

        new StringBuilder("locale tier : ").append(JBResource.getString("locale_tier"))
                .append(" / google tier : ").append(JBResource.getString("google_tier_02"));

        new StringBuilder("locale tier : ").append(JBResource.getString("locale_tier"))
                .append(" / google tier : ").append(JBResource.getString("google_tier_02"));

        new StringBuilder("locale tier : ").append(JBResource.getString("locale_tier"))
                .append(" / google tier : ").append(JBResource.getString("google_tier_07"));

        new StringBuilder("locale tier : ").append(JBResource.getString("locale_tier"))
                .append(" / google tier : ").append(JBResource.getString("google_tier_12"));

        // Any exception from price sync, sticker key grouping or ad test settings is caught and
        // dropped, so the update check and the registrations after it still run.
        try {

            // Syncs all six keys priced above. IAB_ALL_KEYS holds only the four category keys; the
            // two upgrade keys were registered separately as the premium and limited premium keys.
            JBCInAppService.syncPriceString(new String[]{
                    MoldivInfo.IAB_FILTER_KEY,
                    MoldivInfo.IAB_STICKER_KEY,
                    MoldivInfo.IAB_BACKGROUND_KEY,
                    MoldivInfo.IAB_LAYOUT_KEY,
                    MoldivInfo.IAB_UPGRADE_KEY,
                    MoldivInfo.IAB_UPGRADE_2_KEY});

            // 스티커 예전 키 적용
            JBCInAppService.registerInAppKeyGroup(MoldivInfo.IAB_STICKER_KEY, Arrays.asList(MoldivInfo.IAB_STICKER_OLD_KEYS));

            JBCInAppAd.addTestSettings();

        } catch (Exception e) {
        }
	
		// 앱 업데이트 확인
		if (JBFeature.getAppServiceMode() == JBFeature.ServiceMode.GOOGLE) {
			// The update check is registered and run only in GOOGLE service mode; UpdateListener
			// ignores both cancel and complete.
			JBCheckUpdate.register(this, new UpdateListener());
			JBCheckUpdate.registerDialogString(
					JBResource.getString("update_alert_title"),
					String.format(JBResource.getString("update_alert_message"), JBFeature.getAppName()),
					JBResource.getString("update_alert_ok"),
					JBResource.getString("later"));
	
			// Runs after the dialog strings are registered, so the alert can use the title, the
			// formatted message with the app name, and the button labels.
			JBCheckUpdate.checkUpdateAndShowUpdateAlertDialog();
		}
	
		// Notification 셋팅.
		JBNotification.register(this, JBResource.getId("mipmap", "icon_notification"), JBFeature.getAppName(), MoldivBroadcastReceiver.class);
	
		// JBImage 기본값 설정
		JBImage.registerDefaultValues();
	
		// register Log
		JBCLog.register(this, MoldivInfo.FLURRY_KEY, MoldivInfo.DEBUG, true);
	
		// 언어설정
		Common.language = this.getResources().getConfiguration().locale.getLanguage();
		BitmapResourceManager.setContext(this);
		Common.API_VERSION = Build.VERSION.SDK_INT;
		// maxMemory is in bytes; dividing by 1048576 gives whole MiB, truncated. For example,
		// 268435456 bytes gives 256.
		Common.MAX_MEMORY = (int) (Runtime.getRuntime().maxMemory() / 1048576);
	
		// Preferences are opened only while Common.pref is null, and the editor comes from that
		// same pref object, so both are set together just once.
		if (Common.pref == null) {
			Common.pref = getSharedPreferences("pref", MODE_PRIVATE);
			Common.editor = Common.pref.edit();
		}
		
		LayoutViewControllerCreator.setLayoutViewMargin(getApplicationContext());
	}
	
	/**
	 * Listener with empty callbacks; the result of the update check leads to no further action
	 * here.
	 */
	class UpdateListener implements JBCheckUpdate.OnCheckUpdateListener {
	
		@Override
		public void onCheckUpdateCancel() {
		}
	
		@Override
		public void onCheckUpdateComplete() {
		}
	}
}
