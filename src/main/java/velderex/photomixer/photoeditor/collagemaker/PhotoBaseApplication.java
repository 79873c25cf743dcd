/*
 * Sets up process-wide services when the application starts, and keeps JBFeature pointed at the
 * foreground JBCActivity as activities are created, started, resumed and destroyed. onCreate
 * builds the image loader configuration by filling each unset builder field with a default. It
 * then registers resources, features, metadata, assets, gallery, GL, the free pack, billing,
 * update checks, notifications and logging, in that order, because later steps read strings
 * through JBResource. Device registration and sticker XML parsing run on a new thread through
 * DeviceRegistrationTask. The static instance and the shared preferences in Common are set in
 * onCreate for the rest of the app to read.
 */
package velderex.photomixer.photoeditor.collagemaker;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FuzzyKeyMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import com.privodex.Moldiv.MoldivBroadcastReceiver;
import com.privodex.Moldiv.MoldivInfo;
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
import com.privodex.lib.gallery.JBGalleryActivity;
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

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import unnamed.DisplayOptions.DisplayOptionsBuilder;
import unnamed.ImageLoader;
import unnamed.ImageLoaderConfig;
import unnamed.ImageLoaderConfig.ImageLoaderConfigBuilder;
import unnamed.NetworkFetcher;
import unnamed.ServiceRegistry;
import unnamed.BitmapDecoder;
import unnamed.IdleProcessKiller;
import unnamed.CollageUtils;
import unnamed.LegacyLifecycleHandler;
import unnamed.LifecycleHandler;
import unnamed.ActivityHandler;
import unnamed.DefaultSettings;

import velderex.photomixer.photoeditor.collagemaker.activity.CollageEditActivity;

/**
 * Application entry point that configures the image loader, the privodex libraries and in-app
 * purchases once per process, and tracks the current activity for JBFeature.
 */
public class PhotoBaseApplication extends JBCApplication {
	
	/**
	 * Assigned in onCreate, so getInstance returns null for any caller that runs before the
	 * application has been created.
	 */
	private static PhotoBaseApplication instance;
	/**
	 * Holds a LifecycleHandler that is registered for activity callbacks on ICE_CREAM_SANDWICH and
	 * later; on older versions it holds a LegacyLifecycleHandler, which is not registered anywhere
	 * here.
	 */
	public ActivityHandler lifecycleHandler;

	public static PhotoBaseApplication getInstance() {
		return instance;
	}

	public Map<String, Object> properties = new HashMap<String, Object>();

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		super.onActivityCreated(activity, savedInstanceState);

		// Only JBCActivity instances become current; any other activity leaves the previous value
		// in place.
		if (activity instanceof JBCActivity) {
			JBFeature.setCurrentActivity(activity);
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Unlike the set calls, the reset is not limited to JBCActivity instances, and it runs
		// before the superclass callback.
		JBFeature.resetCurrentActivity(activity);

		super.onActivityDestroyed(activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		super.onActivityPaused(activity);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		super.onActivityResumed(activity);

		// Setting the activity on resume as well as on create and start makes an activity that
		// returns to the front current again after another one took over.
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

	@Override
	public void onCreate() {
		// reference class to activate static block
		try {
			// Each lookup sits in its own try so that a failure to load either class is swallowed
			// and never stops startup.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
			// ignored
		}
		try {
			Class.forName("awk");
		} catch (Throwable ignore) {
			// ignored
		}

		super.onCreate();


		/**UIL**/
		ServiceRegistry.register(this, new DefaultSettings());
		// Assigned after ServiceRegistry registration and before any other setup, so code run from
		// the later registrations can already reach getInstance.
		instance = this;

		CollageUtils.clearCache(this);

		ImageLoader imageLoader = ImageLoader.getInstance();

		// Builder fields are assigned directly below instead of through builder methods, so every
		// default the configuration needs is filled in by hand before ImageLoaderConfig is built.
		ImageLoaderConfigBuilder builder = new ImageLoaderConfigBuilder(this);

		DisplayOptionsBuilder displayBuilder = new DisplayOptionsBuilder();
			displayBuilder.cacheInMemory = true;
			displayBuilder.cacheOnDisk = true;
			displayBuilder.considerExifParams = true;
			displayBuilder.loadingDrawable = new ColorDrawable(Color.parseColor("#d9e3e9"));

		builder.displayOptions = displayBuilder.build();

		// A fresh builder only trips this warning if a disk cache is already set, because the size
		// assigned next is used only when the disk cache is built below.
		if (builder.diskCache != null) {
			L.w("diskCache(), diskCacheSize() and diskCacheFileCount calls overlap each other");
		}

		// 262144000 bytes is 250 × 1024 × 1024, so the disk cache is sized at 250 MiB.
		builder.diskCacheSize = 262144000L;
		// Assigned before the default checks below, so this BitmapDecoder is the decoder the
		// configuration ends up with.
		builder.decoder = new BitmapDecoder();
		// Both executors come from the same factory with the same pool size, priority and
		// processing type; an executor that is already set is kept and flagged as custom instead.
		if (builder.taskExecutor == null) {
			builder.taskExecutor = DefaultConfigurationFactory.createExecutor(builder.threadPoolSize, builder.threadPriority, builder.tasksProcessingType);
		} else {
			builder.customExecutor = true;
		}
		if (builder.cachedTaskExecutor == null) {
			builder.cachedTaskExecutor = DefaultConfigurationFactory.createExecutor(builder.threadPoolSize, builder.threadPriority, builder.tasksProcessingType);
		} else {
			builder.customCachedExecutor = true;
		}
		// The disk cache is built from the file name generator, with HashCodeFileNameGenerator as
		// the default, plus the size and file count. This is why those fields have to be set
		// before this point.
		if (builder.diskCache == null) {
			if (builder.fileNameGenerator == null) {
				builder.fileNameGenerator = new HashCodeFileNameGenerator();
			}
			builder.diskCache = DefaultConfigurationFactory.createDiskCache(builder.context, builder.fileNameGenerator, builder.diskCacheSize, builder.diskCacheFileCount);
		}
		if (builder.memoryCache == null) {
			Context context = builder.context;
			// A memoryCacheSize of zero means the size is derived from the device: the memory
			// class in MB, or the large class when FLAG_LARGE_HEAP is set on Honeycomb or later,
			// then one eighth of it in bytes. For example, 64 MB gives 1024 × 1024 × 64 / 8 =
			// 8,388,608 bytes for the LRU cache.
			int memoryClass = builder.memoryCacheSize;
			if (memoryClass == 0) {
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				memoryClass = am.getMemoryClass();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0) {
					memoryClass = am.getLargeMemoryClass();
				}
				memoryClass = 1024 * 1024 * memoryClass / 8;
			}
			builder.memoryCache = new LruMemoryCache(memoryClass);
		}
		// The Universal Image Loader fuzzy wrapper compares keys by image URI while ignoring the
		// size part, so it keeps one cached bitmap per URI.
		if (builder.wrapMemoryCache) {
			builder.memoryCache = new FuzzyKeyMemoryCache(builder.memoryCache, MemoryCacheUtils.createFuzzyKeyComparator());
		}
		if (builder.downloader == null) {
			Context context = builder.context;
			builder.downloader = new BaseImageDownloader(context);
		}
		if (builder.decoder == null) {
			boolean handleSlowNetwork = builder.writeLogs;
			builder.decoder = new NetworkFetcher(handleSlowNetwork);
		}
		if (builder.displayOptions == null) {
			builder.displayOptions = new DisplayOptionsBuilder().build();
		}
		// The loader must be initialized before any display call; the builder's fields are frozen
		// into the configuration here.
		imageLoader.init(new ImageLoaderConfig(builder, (byte) 0));


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// registerActivityLifecycleCallbacks exists only from API 14, hence the version check
			// around both registrations.
			registerActivityLifecycleCallbacks(new IdleProcessKiller());
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			lifecycleHandler = new LifecycleHandler();
			registerActivityLifecycleCallbacks((ActivityLifecycleCallbacks) lifecycleHandler);
		} else {
			lifecycleHandler = new LegacyLifecycleHandler();
		}

		// Storage flags are stored as Long values, 1 for true and 0 for false.
		Map<String, Object> settings = new HashMap<String, Object>();
		settings.put("sdcard", CollageUtils.isExternalStorageMounted() ? 1L : 0L);
		settings.put("apponsdcard", CollageUtils.isInstalledOnSdCard(this) ? 1L : 0L);

		try {
		    StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
		    // Both factors are cast to long before multiplying so the product cannot overflow an
		    // int; for example, 1,000,000 blocks × 4096 bytes is 4,096,000,000, which is past the
		    // int range.
		    long size = (long)fs.getAvailableBlocks() * (long)fs.getBlockSize();
		    settings.put("", size);
		} catch (Throwable error) {
		    error.printStackTrace();
		}
		/*
		 * JBResource registration.
		 * You have to registration first.
		 */
		JBResource.register(this);

		/*
		 * Feature registration.
		 */
		JBFeature.register(this, 
				"MOLDIV",  
				"MOLDIV", 
				JBFeature.PackageMode.MOLDIV,
				MoldivInfo.getServiceMode());
		
		// Arguments come in triples of permission, the "deny" state and a localized settings
		// message; the read and write storage permissions share one message. JBResource has to be
		// registered before this call for getString to work.
		JBFeature.registerMessage(Manifest.permission.ACCESS_FINE_LOCATION, "deny", JBResource.getString("permission_setting_location"), Manifest.permission.CAMERA, "deny", JBResource.getString("permission_setting_camera"), Manifest.permission.READ_EXTERNAL_STORAGE, "deny", JBResource.getString("permission_setting_storage"), Manifest.permission.WRITE_EXTERNAL_STORAGE, "deny", JBResource.getString("permission_setting_storage"));

		// The extra dialog message is registered only when the app is not in external mode.
		if( ! JBFeature.isAppExternalMode() ) {
			JBFeature.registerMessage("EXTERNAL_DIALOG", "message", "\u5916\u90e8\u30b5\u30fc\u30d3\u30b9\u3078\u3053\u308c\u304b\u3089\u5148\u306fau\u30b9\u30de\u30fc\u30c8\u30d1\u30b9\u5916\u3068\u306a\u308a\u307e\u3059\u304c\u5b9c\u3057\u3044\u3067\u3057\u3087\u3046\u304b\uff1f");
		}

		/*
		 * JBMetadata registration.
		 * You have to registration first.
		 */
		JBMetadata.register(this);

		JBAssetUtil.register(this);

		// Passes CollageEditActivity to the gallery registration.
		JBGalleryActivity.register(this, CollageEditActivity.class);

		// Requests OpenGL ES 2.0 for the GL manager.
		JBGLManager.register(this, JBGLConfig.GLESVersion.OpenGLES20);

		/*
		 * Device registration.
		 */
		JBThread.runAsync(new DeviceRegistrationTask(), JBThread.Type.NEW);


		// In-App Free Pack
		{
			JBCInAppFree.register(this);
			
			// The second argument joins two localized messages with a blank line between them.
			JBCInAppFree.registerDialogString(JBResource.getString("invite_unlock"),
					JBResource.getString("invite_unlock_message1") + "\n\n" + JBResource.getString("invite_unlock_message2"),
					JBResource.getString("later"),
					JBResource.getString("thank_you"),
					JBResource.getString("rate_review_message"));

			// Runs when the free-pack invite completes; see InviteCompleteRunnable.
			JBCInAppFree.registerCompletedOpener(new InviteCompleteRunnable());
		}

		/*
		 * In-App Shop
		 * Beware dummy procedure :)
		 */
		{
			// Every override is empty, so start, bind, price sync, purchase and stop calls routed
			// to this object do nothing.
			JBCInAppBilling billing = new JBCInAppBilling() {
				@Override
				public void startService( Context context ) {}
				@Override
				public void syncPriceString( String[] productIdArray ) {}
				@Override
				public void bindService( Context context ) {}
				@Override
				public void resumeService( Context context ) {}
				@Override
				public void purchase( String productId, OnPurchaseListener listener ) {}
				@Override
				public void pauseService( Context context ) {}
				@Override
				public void unbindService( Context context ) {}
				@Override
				public void stopService( Context context ) {}
			};

			// Any exception here is swallowed, so a failure in one call silently skips the rest of
			// the registrations in this block.
			try {
				JBCInAppService.register(this, "YOUR_BASE64_PUBLIC_KEY", MoldivInfo.getInAppBilling());
				// Registered a second time with the same key, this time with the empty billing
				// object above instead of the one from MoldivInfo.
				JBCInAppService.register(this, "YOUR_BASE64_PUBLIC_KEY", billing);
				JBCInAppService.registerPurchaseCompletedAlertTitle(JBResource.getString("iap_done"));
				JBCInAppService.registerPurchaseCompletedAlertMessage(JBResource.getString("iap_done_message"));
				JBCInAppService.registerFailedAlertMessage(JBResource.getString("iap_error_message"));
			 	// full2 is the premium pack and full is the limited premium pack; both are also
			 	// priced below.
			 	JBCInAppService.registerPremiumPackInAppKey("moldiv.iap005.full2");

				JBCInAppService.registerLimitedPremiumPackInAppKey("moldiv.iap004.full");
				JBCInAppService.registerPremiumPackInAppKeys(MoldivInfo.IAB_ALL_KEYS);
				JBCInAppService.setPremiumInAppShopViewClass(InAppView.class);

				// Each call ties a tier price string and the locale tier to one product id; the
				// six ids here match the array synced below.
				JBCInAppService.setPriceString(JBResource.getString("google_tier_03"), JBResource.getString("locale_tier"), "moldiv.iap002.effect");
				JBCInAppService.setPriceString(JBResource.getString("google_tier_05"), JBResource.getString("locale_tier"), "moldiv.iap006.sticker");
				JBCInAppService.setPriceString(JBResource.getString("google_tier_02"), JBResource.getString("locale_tier"), "moldiv.iap003.background");
				JBCInAppService.setPriceString(JBResource.getString("google_tier_02"), JBResource.getString("locale_tier"), "moldiv.iap001.frame");
				JBCInAppService.setPriceString(JBResource.getString("google_tier_07"), JBResource.getString("locale_tier"), "moldiv.iap004.full");
				JBCInAppService.setPriceString(JBResource.getString("google_tier_12"), JBResource.getString("locale_tier"), "moldiv.iap005.full2");

				new StringBuilder("locale tier : ").append(JBResource.getString("locale_tier")).append(" / google tier : ").append(JBResource.getString("google_tier_03"));
				new StringBuilder("locale tier : ").append(JBResource.getString("locale_tier")).append(" / google tier : ").append(JBResource.getString("google_tier_05"));
				new StringBuilder("locale tier : ").append(JBResource.getString("locale_tier")).append(" / google tier : ").append(JBResource.getString("google_tier_02"));
				new StringBuilder("locale tier : ").append(JBResource.getString("locale_tier")).append(" / google tier : ").append(JBResource.getString("google_tier_02"));
				new StringBuilder("locale tier : ").append(JBResource.getString("locale_tier")).append(" / google tier : ").append(JBResource.getString("google_tier_07"));
				new StringBuilder("locale tier : ").append(JBResource.getString("locale_tier")).append(" / google tier : ").append(JBResource.getString("google_tier_12"));
			} catch (Exception e) {}
			
			// This is a separate try, so a failure in the registration block above does not skip
			// the price sync or the key group.
			try {
				JBCInAppService.syncPriceString(new String[] {
						"moldiv.iap002.effect",
						"moldiv.iap006.sticker",
						"moldiv.iap003.background", 
						"moldiv.iap001.frame", 
						"moldiv.iap004.full", 
						"moldiv.iap005.full2" 
				});

				JBCInAppService.registerInAppKeyGroup("moldiv.iap006.sticker", Arrays.asList(MoldivInfo.IAB_STICKER_OLD_KEYS)); // Upgrading old sticker pack product.

				JBCInAppAd.addTestSettings();
			} catch (Exception e) {}
		}

		/*
		 *  Check Update.
		 */
		if( JBFeature.getAppServiceMode() == JBFeature.ServiceMode.GOOGLE ) {

			// The update check is set up only in GOOGLE service mode, and its listener ignores
			// both callbacks.
			JBCheckUpdate.register(this, new CheckUpdateListener());

			// The app name is substituted into the localized update message through String.format.
			JBCheckUpdate.registerDialogString(JBResource.getString("update_alert_title"),
					String.format(JBResource.getString("update_alert_message"), JBFeature.getAppName()),
					JBResource.getString("update_alert_ok"),
					JBResource.getString("later"));

			JBCheckUpdate.checkUpdateAndShowUpdateAlertDialog();
		}

		/*
		 *  Push notification registration.
		 */
		JBNotification.register(this, JBResource.getId("mipmap", "icon_notification"), JBFeature.getAppName(), MoldivBroadcastReceiver.class);
		
		/*
		 * JBImage registration.
		 */
		JBImage.registerDefaultValues();

		/*
		 * Tracking Initialization
		 */
		JBCLog.register(this, "YOUR_TRACKING_KEY", false, true);

		// Stores the language code of the current configuration locale, for example "en".
		Common.language = getResources().getConfiguration().locale.getLanguage();
		BitmapResourceManager.setContext(this);

		Common.API_VERSION = android.os.Build.VERSION.SDK_INT;
		// maxMemory is in bytes and 1048576 is one MiB, so a 268,435,456-byte heap is stored as
		// 256.
		Common.MAX_MEMORY = (int)(Runtime.getRuntime().maxMemory() / 1048576L);

		// Preferences and their editor are created only once per process.
		if(Common.pref == null) {
			// The editor is created once together with the preferences, so all callers share one
			// editor instance.
			Common.pref = getSharedPreferences("pref", MODE_PRIVATE);
			Common.editor = Common.pref.edit();
		}
	}


	/**
	 * Runs on a new thread. It registers the device, parses the sticker XML through XmlParser, and
	 * then opens xml/stickers.xml again with a DOM parser.
	 */
	final class DeviceRegistrationTask implements Runnable {
		@Override
		public void run() {
			JBDevice.register(PhotoBaseApplication.this);
			new XmlParser().parseStickerXML(PhotoBaseApplication.this);
			
			Context context = getApplicationContext();
			// Declared outside the try so the finally block can close the stream even when parsing
			// fails.
			InputStream input = null;
			try
			{
			    DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			    input = context.getAssets().open("xml/stickers.xml");
			    Document document = documentBuilder.parse(input);
			    // normalize merges adjacent text nodes before the categories are read.
			    document.getDocumentElement().normalize();
			    
			    NodeList categories = document.getElementsByTagName("category");
			    
			    // Only reads each category's node type; the result is unused.
			    for(int i=0; i<categories.getLength(); i++) {
				    categories.item(i).getNodeType();
			    }
		    }
			catch(Exception e)
			{
			    // Parse and I/O errors are only printed, so the thread ends normally after device
			    // registration.
			    e.printStackTrace();
			}
			finally
			{
			    if (input != null) {
				    try {
					    input.close();
				    } catch (IOException ignore) {
					    // ignored
				    }
			    }
			}
			
		}
	}
	
	/**
	 * Opens a share message with the invite path from the current activity; onDone is handed on to
	 * the success dialog.
	 */
	final class InviteCompleteRunnable implements JBCompleteRunnable {

		@Override
		public void run( final Runnable onDone ) {
			final Activity currentActivity = getCurrentActivity();

			Intent share = JBFeature.getSendMessageIntent(currentActivity, JBResource.getString("tell_a_friend_message") + "\n\n" + MoldivInfo.getInvitePath());

			// For a JBCActivity, the success dialog waits until the share screen returns a result;
			// for any other activity it is shown at once, before the share screen starts.
			if (currentActivity instanceof JBCActivity) {
				final JBCActivity activity = (JBCActivity) currentActivity;
				activity.setOnActivityResultListener(new JBCActivity.OnActivityResultListener() {

					@Override
					public void onActivityResult(int requestCode, int resultCode, Intent data) {
						// Input stays blocked during the 0.5 second delay, and
						// ShowSuccessDialogTask re-enables it just before showing the dialog.
						JBCInteraction.beginIgnoringAllEvents();
						
						JBThread.runAsync(new ShowSuccessDialogTask(), 0.5f);

						// The listener is cleared after its first result so later activity results
						// do not show the dialog again.
						activity.setOnActivityResultListener(null);
					}

					final class ShowSuccessDialogTask implements Runnable {
						@Override
						public void run() {
							JBCInteraction.endIgnoringAllEvents();
							
							JBCInAppFree.showSuccessDialog(onDone);
						}
					}
				});
			} else {
				JBCInAppFree.showSuccessDialog(onDone);
			}
			
			// The result listener is set before this call, so the share result cannot arrive
			// before it is in place; request code 0 is used.
			currentActivity.startActivityForResult(share, 0);
		}
		
	}

	/**
	 * Both update-check callbacks are empty, so cancelling or completing the check triggers
	 * nothing further here.
	 */
	final class CheckUpdateListener implements JBCheckUpdate.OnCheckUpdateListener {

		@Override
		public void onCheckUpdateCancel() { }

		@Override
		public void onCheckUpdateComplete() { }
		
	}

}
