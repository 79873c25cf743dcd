/*
 * Holds the process-wide state that one screen leaves for the next, such as chosen paths, bitmaps,
 * indexes and lists, together with static helpers for files, bitmaps, preferences and media-store
 * queries. Cache files go in the image loader's cache directory, with edit results in its "undo"
 * subfolder, and each file is named from the MD5 of a key, so the same key always maps to the same
 * file. Lists are stored as Gson JSON strings in the default shared preferences. loadScreenSize
 * fills screenWidth and screenHeight, which CollageItemView reads when it sizes photo decodes.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.privodex.Moldiv.model.MegazinModel;
import com.privodex.Moldiv.model.StickerModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import velderex.photomixer.photoeditor.collagemaker.R;
import velderex.photomixer.photoeditor.collagemaker.activity.FilterActivity;
import velderex.photomixer.photoeditor.collagemaker.activity.PhotoBaseCustomeGalleryActivity;
import velderex.photomixer.photoeditor.collagemaker.activity.RotateActivity;

/** 
 * Static functions and fields for global use.
 */
public class CollageUtils {

	// Screen size
	public static int screenWidth, screenHeight;
	
	// Preferences
	public static String psKey = "ps", possKey = "poss", posPrefix = "pos",
			shopViewsKey = "ShopViews";
	public static String emptyString = "";

	/**
	 * Collage cells as views; CollageItemView picks its photo from currentIndex and selectedPaths
	 * at construction time.
	 */
	public static List<CollageItemView> photoItems = new ArrayList<CollageItemView>();

	public static ArrayList<AppItem.FilterItem> selectedFilters = new ArrayList<AppItem.FilterItem>(); 
	public static ArrayList<AppItem.FilterItem> filterList = new ArrayList<AppItem.FilterItem>(); 

	public static ArrayList<MaskItem> templateItems = new ArrayList<MaskItem>(); 
	/**
	 * Upper bound on how many photos a pick may hold.
	 */
	public static int maxSelection = 9;
	public static boolean adsDisabled = false;
	public static ArrayList<String> selectedPaths = new ArrayList<String>();
	public static ArrayList<String> editedPaths = new ArrayList<String>();
	public static ArrayList<String> recentPaths = new ArrayList<String>();
	public static ArrayList<String> savedPaths = new ArrayList<String>();
	public static ArrayList<String> wallpaperPaths = new ArrayList<String>();
	public static ArrayList<String> assetPaths = new ArrayList<String>();
	public static List<String> bucketImagePaths = new ArrayList<String>();
	public static ArrayList<Uri> uriList = new ArrayList<Uri>();
	/**
	 * Starts at -1 before any position has been stored.
	 */
	public static int selectedPosition = -1;
	public static String carouselPlacementId = "CAROUSEL_IMG_SQUARE_APP_INSTALL#YOUR_PLACEMENT_ID";
	public static String interstitialAdId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	public static String rewardAdId = "YOUR_REWARD_AD_UNIT_ID";
	public static String bannerAdId = "YOUR_BANNER_AD_UNIT_ID";

	public static int launchCount = 0, clickCount = 0, adCounter = 0, photoCount = 0, pageIndex = 0;
	public static int selectedCount = 0, frameIndex = 0, stickerIndex = 0;
	/**
	 * Must be set to n before the n-th CollageItemView is constructed, because that constructor
	 * reads it once to choose its photo; later changes do not affect cells already built.
	 */
	public static int currentIndex;

	public static String backgroundPath, fontPath, inputText;
	public static String collageLabel = "Collage", appCode = "966";

	/**
	 * Ten drawable ids each in this array and the two that follow, picked by index.
	 */
	public static int[] candyShaderIds = { R.drawable.g1, R.drawable.g2, R.drawable.g3,
			R.drawable.g4, R.drawable.g5, R.drawable.g6, R.drawable.g7,
			R.drawable.g8, R.drawable.g9, R.drawable.g10 };

	public static int[] metalShaderIds = { R.drawable.g25, R.drawable.g26, R.drawable.g27,
			R.drawable.g28, R.drawable.g29, R.drawable.g30, R.drawable.g31,
			R.drawable.g32, R.drawable.g33, R.drawable.g34 };

	public static int[] textureShaderIds = { R.drawable.g13, R.drawable.g14, R.drawable.g15,
			R.drawable.g16, R.drawable.g17, R.drawable.g18, R.drawable.g19,
			R.drawable.g20, R.drawable.g21, R.drawable.g22 };

	public static boolean isExitCalled = false, isPremium = false;

	public static Bitmap cachedBitmap, sourceBitmap, editedBitmap, maskBitmap, frameBitmap,
			backgroundBitmap, stickerBitmap, savedBitmap;

	// Gallery related data
	public static List<BucketInfo> bucketList = new ArrayList<BucketInfo>();
	/**
	 * Overwritten by listAssetFiles with the last entry it lists; after an empty listing it keeps
	 * its earlier value.
	 */
	private static String lastAssetPath;
	public static String lastPickedPath, lastSavedPath;
	public static Uri pickedUri;
	public static BitmapDrawable previewDrawable;

	// Values one screen stores for the next: the chosen collage layout and its tab start, the
	// chosen magazine template, the gallery's pick mode and album, the sticker pack and the
	// stickers picked for the editors (stickerPaths).
	public static int layoutIndex, layoutTabStart, magazineTemplateIndex, pickMode, stickerPackIndex, selectedBucketId;
	public static String albumName = "", adSuffix = "", stateKey = "", savedImagePath;
	public static boolean bucketSelected, isFaceClass;
	public static List<String> stickerPaths = new ArrayList<String>();
	public static ArrayList<String> stickerPackPaths = new ArrayList<String>(), pathListW = new ArrayList<String>(),
			subFilterPaths = new ArrayList<String>(), filterPathList = new ArrayList<String>(),
			imageList = new ArrayList<String>();
	public static Bitmap scaledBitmap;

	public static ArrayList<Bitmap> selectedBitmaps = new ArrayList<Bitmap>();

	public static String valuesSavesKey = "VALUESSAVES", valuesStickerKey = "VALUESTICKER", valuesMegazinKey = "VALUEMEGAZIN";
	public static String siteUrl = "https://sites.google.com/view/example-app-site";
	public static String photoMixerStoreUrl = "https://play.google.com/store/apps/details?id=com.example.firstapp";
	public static String frameStoreUrl = "https://play.google.com/store/apps/details?id=com.example.secondapp";
	public static String collagesFolder = "collages";
	public static ArrayList<MegazinModel.Datum> megazinItems = new ArrayList<MegazinModel.Datum>();
	public static ArrayList<MegazinModel.Datum> megazinItemsCopy = new ArrayList<MegazinModel.Datum>();

	public static ArrayList<StickerModel> stickerItems = new ArrayList<StickerModel>();
	public static ArrayList<StickerModel> stickerItemsCopy = new ArrayList<StickerModel>();


	/**
	 * Icon drawables in display order; the order here is what a position selects, not the numbers
	 * in the names.
	 */
	public static final Integer[] editToolIcons = { R.drawable.edit_tool_colage_1,
			R.drawable.edit_tool_colage_2, R.drawable.edit_tool_colage_3,
			R.drawable.edit_tool_colage_4, R.drawable.edit_tool_colage_5,
			R.drawable.edit_tool_colage_6, R.drawable.edit_tool_colage_7,
			R.drawable.edit_tool_colage_8, R.drawable.edit_tool_colage_9,
			R.drawable.edit_tool_colage_10, R.drawable.edit_tool_colage_11,
			R.drawable.edit_tool_colage_12, R.drawable.edit_tool_colage_13,
			R.drawable.edit_tool_colage_14, R.drawable.edit_tool_colage_15,
			R.drawable.edit_tool_colage_16, R.drawable.edit_tool_colage_17,
			R.drawable.edit_tool_colage_18, R.drawable.edit_tool_colage_19,
			R.drawable.edit_tool_colage_20, R.drawable.edit_tool_colage_21,
			R.drawable.edit_tool_colage_22, R.drawable.edit_tool_colage_23,
			R.drawable.edit_tool_colage_24, R.drawable.edit_tool_colage_25,
			R.drawable.edit_tool_colage_26, R.drawable.edit_tool_colage_27,
			R.drawable.edit_tool_colage_28, R.drawable.edit_tool_colage_29,
			R.drawable.edit_tool_colage_30, R.drawable.edit_tool_colage_31,
			R.drawable.edit_tool_colage_32, R.drawable.edit_tool_colage_33,
			R.drawable.edit_tool_colage_34, R.drawable.edit_tool_colage_35,
			R.drawable.edit_tool_colage_48, R.drawable.edit_tool_colage_49,
			R.drawable.edit_tool_colage_64, R.drawable.edit_tool_colage_65,
			R.drawable.edit_tool_colage_66, R.drawable.edit_tool_colage_73,
			R.drawable.edit_tool_colage_74, R.drawable.edit_tool_colage_83,
			R.drawable.edit_tool_colage_85, R.drawable.edit_tool_colage_39,
			R.drawable.edit_tool_colage_40, R.drawable.edit_tool_colage_41,
			R.drawable.edit_tool_colage_42, R.drawable.edit_tool_colage_50,
			R.drawable.edit_tool_colage_51, R.drawable.edit_tool_colage_52,
			R.drawable.edit_tool_colage_53, R.drawable.edit_tool_colage_54,
			R.drawable.edit_tool_colage_55, R.drawable.edit_tool_colage_59,
			R.drawable.edit_tool_colage_60, R.drawable.edit_tool_colage_89,
			R.drawable.edit_tool_colage_90, R.drawable.edit_tool_colage_91,
			R.drawable.edit_tool_colage_92, R.drawable.edit_tool_colage_93,
			R.drawable.edit_tool_colage_94, R.drawable.edit_tool_colage_95,
			R.drawable.edit_tool_colage_96, R.drawable.edit_tool_colage_97,
			R.drawable.edit_tool_colage_98, R.drawable.edit_tool_colage_99,
			R.drawable.edit_tool_colage_82, R.drawable.edit_tool_colage_86,
			R.drawable.edit_tool_colage_87, R.drawable.edit_tool_colage_84,
			R.drawable.edit_tool_colage_67, R.drawable.edit_tool_colage_68,
			R.drawable.edit_tool_colage_69, R.drawable.edit_tool_colage_70,
			R.drawable.edit_tool_colage_71, R.drawable.edit_tool_colage_72,
			R.drawable.edit_tool_colage_75, R.drawable.edit_tool_colage_76,
			R.drawable.edit_tool_colage_77, R.drawable.edit_tool_colage_78,
			R.drawable.nedit_tool_colage_3, R.drawable.nedit_tool_colage_20,
			R.drawable.nedit_tool_colage_21, R.drawable.nedit_tool_colage_34,
			R.drawable.nedit_tool_colage_35, R.drawable.nedit_tool_colage_33,
			R.drawable.edit_tool_mask_1, R.drawable.c1, R.drawable.c2,
			R.drawable.c3, R.drawable.c4, R.drawable.c5, R.drawable.c6,
			R.drawable.c7, R.drawable.c8, R.drawable.c9, R.drawable.c10,
			R.drawable.collage_shape1, R.drawable.collage_shape2,
			R.drawable.collage_shape3, R.drawable.collage_shape4,
			R.drawable.collage_shape5, R.drawable.collage_shape6,
			R.drawable.collage_shape7, R.drawable.collage_shape8,
			R.drawable.collage_shape9, R.drawable.collage_shape10,
			R.drawable.collage_shape11, R.drawable.collage_shape12,
			R.drawable.collage_shape13, R.drawable.collage_shape14,
			R.drawable.collage_shape15, R.drawable.collage_shape16,
			R.drawable.collage_shape17, R.drawable.collage_shape18,
			R.drawable.collage_shape19, R.drawable.collage_shape20,
			R.drawable.collage_shape21, R.drawable.collage_shape22,
			R.drawable.collage_shape23, R.drawable.collage_shape24,
			R.drawable.collage_shape25, R.drawable.collage_shape26,
			R.drawable.collage_shape27, R.drawable.nedit_tool_colage_2 };
	
	/** 
	 * Convert DP to pixel.
	 * 
	 * @param dp
	 * @param context
	 * @return Pixel float
	 */
	public static float dpToPx(float dp, Context context) {
	    // One dp equals density pixels, so 10 dp on a screen with density 2.0 gives 20.0.
	    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
	
	/**
	 * Copy bitmap with mutable option.
	 * 
	 * @param bitmap
	 * @return Copied bitmap.
	 */
	public static Bitmap copyToMutable (Bitmap bitmap) {
		
		if (bitmap == null) {
			return null;
		}
		
		// getConfig can return null for formats with no public Config, so ARGB_8888 is used as the
		// fallback.
		Bitmap.Config config = bitmap.getConfig();
		if (config == null) {
			config = Config.ARGB_8888;
		}		
		Bitmap copied = bitmap.copy(config, true);
		
		// Bitmap.copy returns null when it cannot allocate, which is reported here as an
		// OutOfMemoryError so callers never get a null from a non-null input.
		if (copied == null) {
			throw new OutOfMemoryError("On " + "ConvertToMutable");
		}		
		return copied;
	}

	/**
	 * Return the file for the given url inside the cache directory.
	 */
	public static File getImageFile(String url, Context context) {

    	// Returns null when the cache directory is missing and cannot be created; callers must
    	// check before use.
    	File dir = StorageUtils.getCacheDirectory(context, true);
    	if (!dir.exists() && !dir.mkdirs()) return null;

		// The name depends only on the url, so repeated calls for one url return the same file and
		// a later write replaces the earlier one.
		return new File(dir.getPath() + File.separator + "IMG_"
				+ md5(url) + ".jpg");
	}

	/**
	 * Like {@link #getImageFile(String, Context)}, but inside a dedicated
	 * subdirectory named "undo".
	 */
	public static File getUndoFile(String url, Context context) {
		// Files live in an "undo" subfolder of the cache directory, so clearCache also removes
		// them.
		File dir = new File(StorageUtils.getCacheDirectory(context, true), "undo");
		if (!dir.exists() && !dir.mkdirs()) return null;
		
		try {
			// The .nomedia marker keeps the media scanner from listing these working copies in
			// galleries; if creating it fails, the error is logged and the file is still returned.
			File noMedia = new File(dir.getPath() + File.separator + ".nomedia");
			if (!noMedia.exists()) noMedia.createNewFile();
		} catch(Throwable e) {
			e.printStackTrace();
		}
		
		return new File(dir.getPath() + File.separator + "IMG_"
				+ md5(url) + ".jpg");		
	}
	
    
    /**
     * @param url
     * @return MD5 string of the url.
     */
    public static final String md5(final String url) {
    	// A null or empty url yields "", so all such inputs share one file name, "IMG_.jpg".
    	if (TextUtils.isEmpty(url)) return "";

    	String hash;
		try {
	    	MessageDigest digest = MessageDigest.getInstance("MD5");
	        // Uses the platform default charset for the bytes, so non-ASCII urls may hash
	        // differently across devices with different defaults.
	        digest.update(url.getBytes());
	        byte messageDigest[] = digest.digest();

	        // Create Hex String
	        StringBuffer hexSB = new StringBuffer();
	        int i;
	        for(i=0; i<messageDigest.length; i++) {
	        	// Masking with 0xFF turns the signed byte into 0..255, so byte -1 becomes "ff"; a
	        	// single digit such as "a" for 10 is padded to "0a", giving 32 hex characters for
	        	// the 16 digest bytes.
	        	String hexS = Integer.toHexString(0xFF & messageDigest[i]);
	        	while (hexS.length() < 2) hexS = "0" + hexS;
	        	hexSB.append(hexS);
	        }

	        hash = hexSB.toString();

		} catch (NoSuchAlgorithmException nsae) {
			nsae.printStackTrace();
			// MD5 is required on Android, so this branch only guards the checked exception.
			return "";
		}

        return hash;
    }
    
	/**
	 * @param bucketID
	 * @return List of images
	 */
	public static List<String> getBucketImagePaths(Context context, int bucketID) {

        List<String> result = null;
        String[] proj = { MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Thumbnails._ID
        };
        // Rows whose DATE_TAKEN is null fail the ">= 0" test in SQL, so such images are left out
        // of the result.
        String selection = MediaStore.Images.Media.BUCKET_ID + " = '" + bucketID + "'"
                + " and " + MediaStore.Images.Media.DATE_TAKEN + " >= " + 0;

        // Get all id images
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj,
                selection, null, MediaStore.Images.Media.DATE_ADDED + " DESC");

        // Returns null when the query yields no cursor and an empty list when the album has no
        // matching rows; paths come newest first by DATE_ADDED.
        if (cursor != null) {
            result = new ArrayList<String>(cursor.getCount());
            cursor.getCount();
            if (cursor.moveToFirst()) {

                int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                do {
                    result.add(cursor.getString(dataColumn));

                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return result;
    }

	public static void openGalleryForResult(int requestCode, Activity activity) {

		Intent photoPickerIntent = new Intent(activity, PhotoBaseCustomeGalleryActivity.class);
		photoPickerIntent.setType("image/*");
		activity.startActivityForResult(photoPickerIntent, requestCode);

	}

	public static void openFilterForResult(int requestCode, Activity activity) {

		Intent filterIntent = new Intent(activity, FilterActivity.class);
		activity.startActivityForResult(filterIntent, requestCode);
	}
	/**
	 * Like the two launchers above, requestCode must fit the caller's limits; randomRequestCode
	 * stays below 65536.
	 */
	public static void openRotateForResult(int requestCode, Activity activity) {

		Intent rotateIntent = new Intent(activity, RotateActivity.class);
		activity.startActivityForResult(rotateIntent, requestCode);
	}

	/**
	 * Returns true only after every byte has been read and written; on any failure it logs and
	 * returns false, and the destination may then hold a partial copy.
	 */
	public static boolean copyFile(String source, String destination) {
		boolean ret = false;
		InputStream in = null;
		OutputStream out = null;
		byte[] buf = new byte[1024];

		int len;
		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(destination);

			// read returns -1 at end of stream, which ends the loop; each pass copies at most the
			// 1024-byte buffer.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			ret = true;

		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike, so neither stream stays open.
			flushAndClose(out);
			if (in != null) {
				closeQuietly(in);
			}
		}
		return ret;
	}

	/**
	 * Flush and close are tried separately, so a failed flush still lets close run; a null stream
	 * is skipped.
	 */
	private static void flushAndClose(OutputStream out) {

		if (out != null) {
			try {
				out.flush();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		if (out != null) {
			try {
				out.close();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

	}

	private static void closeQuietly(InputStream in) {

		try {
			in.close();
		} catch (Throwable t) {
			t.printStackTrace();
		}

	}
	/**
	 * Scales a 2D vector to length 1 using only the first two components: (3, 4) has magnitude 5
	 * and gives (0.6, 0.8); a zero vector gives NaN components.
	 */
	public static double[] normalizeVector(double[] v) {
		double mag = Math.sqrt((v[0] * v[0]) + (v[1] * v[1]));
		double[] result = new double[2];

		result[0] = v[0] / mag;
		result[1] = v[1] / mag;

		return result;
	}

	public static int randomRequestCode() {
		// Yields 0 to 64999, which stays under the 16-bit request-code limit of FragmentActivity.
		return (int) (65000 * (Math.random()));
	}

	public static void loadScreenSize(Context context) {

		// The context must be an Activity, since it is cast to reach its window manager; any other
		// context throws ClassCastException.
		DisplayMetrics outMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(outMetrics);
		screenHeight = outMetrics.heightPixels;
		screenWidth = outMetrics.widthPixels;

	}

	/**
	 * Resolves a uri to a file path: content uris through the media store DATA column, file uris
	 * by removing the scheme, and all others through normalizeImageUrl; null gives null.
	 */
	public static String getRealPathFromUri(Context ctx, Uri uri) {

		if (uri == null) {
			return null;
		}

		if (uri.toString().startsWith("content://")) {
			Cursor cursor = null;
			try {
				String[] proj = { MediaStore.Images.Media.DATA };
				// If the query fails, for example with a null cursor or missing column, the catch
				// below falls back to normalizeImageUrl on the uri string.
				cursor = ctx.getContentResolver().query(uri, proj, null, null, null);
				int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String path = cursor.getString(dataColumn);

				if (TextUtils.isEmpty(path)) {
					path = normalizeImageUrl(uri.toString());
				}

				return path;

			} catch (Throwable e) {
				e.printStackTrace();
				return normalizeImageUrl(uri.toString());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else if (uri.toString().startsWith("file://")) {
			return uri.toString().replaceAll("file://", "");
		}

		return normalizeImageUrl(uri.toString());
	}
    
	/**
	 * Normalize image url because some "file://" contains other valid url
	 * information.
	 * 
	 * @param url
	 * @return
	 */
	public static String normalizeImageUrl(String url) {
		
		if (TextUtils.isEmpty(url))
			return url;

		if (url.contains("/http://")) {
			return url.replaceAll(".*http://", "http://");
		} if (url.contains("/https://")) {
			return url.replaceAll(".*https://", "https://");
		} else if (url.contains("/file://")) {
			return url.replaceAll(".*file://", "file://");
		} else if (url
				.startsWith("content://com.android.gallery3d.filtershow.provider.SharedImageProvider/image/")) {
			return url.replace(
					"content://com.android.gallery3d.filtershow.provider.SharedImageProvider/image/",
					"file://");
		}

		return url;
	}

	/**
	 * Lists one level of the asset folder as "path/name" entries, without descending into
	 * subfolders; on IOException it returns the entries gathered so far, empty if listing failed.
	 */
	public static ArrayList<String> listAssetFiles(Context context, String path) {

		ArrayList<String> fileList = new ArrayList<String>();

		String[] list;
		try {
			list = context.getAssets().list(path);

			for (String file : list) {
				lastAssetPath = path + File.separator + file;
				String newpath = path + File.separator + file;

				fileList.add(newpath);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return fileList;
	}

	/**
	 * Decode a bitmap from the given asset path.
	 */
	public static Bitmap loadAssetBitmap(String path, Context context) {
		// If the asset cannot be opened, the error is logged and the decode runs with no stream.
		AssetManager assets = context.getAssets();
		InputStream in;
		try {
			in = assets.open(path);
		} catch (IOException e) {
			e.printStackTrace();
			in = null;
		}
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		if (in != null) {
			closeQuietly(in);
		}
		return bitmap;
	}

	/**
	 * Writes the bitmap as PNG, even when the target name ends in .jpg, to a fresh undo file, then
	 * moves it over the target path. If the rename fails, for example across file systems, it
	 * copies instead and deletes the temp file.
	 */
	public static boolean saveBitmapToPath(String path, Bitmap bitmap, Context context) throws IOException {

		File sourceFile = new File(path.replace("file://", ""));
		File destFile;
		FileOutputStream fos = null;

		try {
			// Current time plus a random 0..999 makes the key differ between calls, so two saves
			// do not share one temp file.
			destFile = getUndoFile("temp+" + System.currentTimeMillis()
					+ ((int) (Math.random() * 1000)), context);
			destFile.getParentFile().mkdirs();
			fos = new FileOutputStream(destFile);

			// A false return from compress is turned into an exception; the catch below then makes
			// the method return false.
			if (bitmap.compress(CompressFormat.PNG, 100, fos) == false) {
				throw (new IOException("No space left on device"));
			} else {
				if (!destFile.renameTo(sourceFile)) {
					// The stream must be flushed and closed before copying, or the copy could miss
					// buffered bytes.
					flushAndClose(fos);
					boolean copied = copyFile(destFile.getPath(), sourceFile.getPath());
					destFile.delete();
					return copied;
				}
				return true;
			}
		} catch (Throwable e) {
		} finally {
			flushAndClose(fos);
		}
		
		return false;
	}
	
	/**
	 * commit writes synchronously, so the stored list is visible as soon as this returns.
	 */
	public static void saveStickerList(Context context,
			ArrayList<StickerModel> stickerList, String valuesStickerKey) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		Gson jsonHelper = new Gson();
		String json = jsonHelper.toJson(stickerList);
		editor.putString(valuesStickerKey, json);
		editor.commit();
	}

	public static ArrayList<StickerModel> loadStickerList(Context context,
			String valuesStickerKey) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// With no value under the key, Gson gets null and returns null, so callers must handle a
		// null list.
		String json = preferences.getString(valuesStickerKey, null);
		Gson jsonHelper = new Gson();
		// The TypeToken keeps the element type, which a plain class literal would lose to erasure.
		Type type = new TypeToken<ArrayList<StickerModel>>() {}.getType();
		return jsonHelper.fromJson(json, type);

	}

	public static void saveMegazinList(Context context,
			ArrayList<MegazinModel.Datum> megazinList, String valuesMegazinKey) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		Gson jsonHelper = new Gson();
		String json = jsonHelper.toJson(megazinList);
		editor.putString(valuesMegazinKey, json);
		editor.commit();
	}

	public static ArrayList<MegazinModel.Datum> loadMegazinList(Context context,
			String valuesMegazinKey) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Returns null when nothing has been saved under this key yet.
		String json = preferences.getString(valuesMegazinKey, null);
		Gson jsonHelper = new Gson();
		Type type = new TypeToken<ArrayList<MegazinModel.Datum>>() {}.getType();
		return jsonHelper.fromJson(json, type);

	}
	
	/**
	 * Deletes the folder's contents but not the folder itself; returns false if any delete fails,
	 * or if list() returns null and the loop throws.
	 */
	private static boolean deleteRecursively (File dir) {

		if (dir == null)
			return false;
		
		try {
			String[] children = dir.list();
			int childrenCount = children.length;
			String child;
			File childFile;
			boolean result = true;

			for (int i=0; i<childrenCount; i++) {
				child = children[i];
				childFile = new File(dir.getAbsolutePath() + File.separator + child);

				if (childFile.isDirectory()) {
					// The subfolder is emptied first, because File.delete removes only empty
					// folders.
					result &= deleteRecursively(childFile);
					result &= childFile.delete();
				} else {
					result &= childFile.delete();
				}
			}

			return result;
			
		} catch(Throwable t) {
			t.printStackTrace();
		}
		
		return false;		
	}
	
	/**
	 * Empties the whole image-loader cache directory, including the undo subfolder used for edit
	 * results.
	 */
	public static final void clearCache(Context context) {

		File cacheDir = null;
		
		try {
			cacheDir = StorageUtils.getCacheDirectory(context, true);
			deleteRecursively(cacheDir);
		} catch(Throwable t) {
			t.printStackTrace();
		}
		
		
	}
	
   /** 
     * Return the app label.
     * @param context
     * @return String 
     */
    public static final String getAppLabel (Context context) {

    	PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
        	appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch(NameNotFoundException nnfe) {
        }
        
        // The label is a CharSequence, and it is cast to String here; an unknown package yields
        // "(unknown)".
        return (String) (appInfo != null ? pm.getApplicationLabel(appInfo) : "(unknown)");
    }

	public static void saveFilterList(Context context,
			ArrayList<AppItem.FilterItem> filterList, String psKey) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		Gson jsonHelper = new Gson();
		String json = jsonHelper.toJson(filterList);
		editor.putString(psKey, json);
		editor.commit();
	}

	/**
	 * Returns null when the key has never been written.
	 */
	public static ArrayList<AppItem.FilterItem> loadFilterList(Context context,
			String psKey) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		String json = preferences.getString(psKey, null);
		Gson jsonHelper = new Gson();
		Type type = new TypeToken<ArrayList<AppItem.FilterItem>>() {}.getType();
		return jsonHelper.fromJson(json, type);

	}

	/**
	 * Consuming every event makes a view with this listener swallow all touches, so nothing
	 * beneath it reacts.
	 */
	static final class TouchBlocker implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};

	/**
	 * One shared instance, since the listener holds no state.
	 */
	public static OnTouchListener blockingTouchListener = new TouchBlocker();
	
	@SuppressLint("NewApi")
	public static Rect getScreenRect(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

	    int windowWidth;
	    int windowHeight;

	    // Use a more up to date screen size detection
	    // for devices that run Android 3.2 and above
	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
	        Point size = new Point();
	        display.getSize(size);
	        windowWidth = size.x;
	        windowHeight = size.y;
	    } else {
	        windowWidth = display.getWidth();
	        windowHeight = display.getHeight();
	    }		
	    return new Rect(0, 0, windowWidth, windowHeight);
	}
	
	public static void saveImageInBackground(final String path, final Context context) {

		// Runs the copy off the calling thread and gives no completion callback; the file name
		// comes from the MD5 of the current time, so each save gets a new name.
		new Thread() {
			public void run() {

				CollageUtils.saveImageToGallery(
						CollageUtils.getAppLabel(context), 
						"IMG_" + CollageUtils.md5("" + System.currentTimeMillis()) + ".jpg",
						path.replaceAll("file://", ""), context);
			}
		}.start();
	}

	
	/**
	 * Save file to Pictures/folderName/fileName
	 * @param folderName Sub folder of Pictures 
	 * @param fileName Name of the file
	 * @param filePath 
	 * @param context
	 */
	public static void saveImageToGallery(String folderName, String fileName, 
			String filePath, Context context) {

		// Target is Pictures/folderName/fileName in public external storage; the copy result is
		// not checked before scanning.
		File imageFile = new File(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), 
				folderName + "/" + fileName);
				
		try {
			imageFile.getParentFile().mkdirs();
			CollageUtils.copyFile(filePath, imageFile.getAbsolutePath());

	    	// Notify the media scanner to register new media
	    	MediaScannerConnection.scanFile(context,
	        		new String[] { imageFile.toString() },
	    			null, null);	    	
		} catch(Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Check whether or not {@link Environment#MEDIA_MOUNTED}
	 * 
	 * @return
	 */
	public static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();

		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Check whether or not App installed on SD card
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isInstalledOnSdCard(Context context) {

		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);

			String sourceDir = packageInfo.applicationInfo.publicSourceDir;
			// Any source path outside /data counts as installed on external storage.
			return !sourceDir.startsWith("/data");
		} catch (NameNotFoundException e) {

			return false;
		}
	}

	public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connManager
                = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);

		// No active network yields null and thus false.
		NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();

		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

	/**
	 * Bucket info of gallery
	 */
	public static List<BucketInfo> queryBucketList(Context context) {

		// The provider wraps the selection in parentheses, so the ")" closes the always-true test
		// and the rest groups rows by album; COUNT(1) gives each album's image count under the
		// alias "count".
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { Media._ID, Media.DATA, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME,
				"COUNT(1) AS count" }, "0==0) GROUP BY (" + Media.BUCKET_ID, null, Media.DATE_MODIFIED);
		
		// Returns null with no cursor; otherwise one entry per album, with the cover id and path
		// taken from one of its rows.
		if (cursor == null) {
			return null;
		}

		cursor.getCount();
		List<BucketInfo> bucketList = new ArrayList<BucketInfo>(cursor.getCount());
		if (cursor.moveToFirst()) {
			do {
				BucketInfo bucketInfo = new BucketInfo(cursor.getInt(cursor.getColumnIndex(Media._ID)), cursor.getString(cursor
						.getColumnIndex(Media.DATA)), cursor.getInt(cursor.getColumnIndex(Media.BUCKET_ID)), cursor
						.getString(cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME)), cursor.getInt(cursor
						.getColumnIndex(FIELD_COUNT)));

				bucketList.add(bucketInfo);

			} while (cursor.moveToNext());
		}
		cursor.close();

		return bucketList;
	}
	
    /**
     * Must match the "count" alias in queryBucketList's projection, or getColumnIndex returns -1.
     */
    public static final String FIELD_COUNT = "count";

	public static boolean isPackageInstalled (Context context, String packagename) {

        PackageManager pm = context.getPackageManager();
        try {
            // Any result counts as installed; only NameNotFoundException means absent.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (NameNotFoundException e) {
            return false;
        }
    }
}
