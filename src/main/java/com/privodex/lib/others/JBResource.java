/*
 * Gives static, name-based access to the app's resources. register stores the Application and a
 * fresh lookup cache, and the name-based getters resolve names to ids through getId, which caches
 * each type and name pair. A missing name gives id 0. getString turns that into the name itself
 * and the drawable getters into null, while the color, dimension and array getters pass it on to
 * Resources. The dp and px conversions use the display metrics or the device DPI.
 */
package com.privodex.lib.others;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

public class JBResource {

    private static String TAG = "Resource";

//////////////////////////////////////////////////////////////////////////////////////////////////
//
// Variables
//
//////////////////////////////////////////////////////////////////////////////////////////////////

    private static WeakReference<Application> sharedApplication;

    private static Resources defaultResources;

    public static int UNKNOWN_ID = -1;

    /*
        Shared hash list about resources.
     */
    private static HashMap<String, Integer> resourceIdStore;

//////////////////////////////////////////////////////////////////////////////////////////////////
//
// Set
//
//////////////////////////////////////////////////////////////////////////////////////////////////

    /*
        Register context for bitmap.
    */
    public static void register(Application application) {
        // Calling this again replaces the cache and drops every cached id.
        sharedApplication = new WeakReference<Application>(application);
        resourceIdStore = new HashMap<String, Integer>();
    }

//////////////////////////////////////////////////////////////////////////////////////////////////
//
// Getter
//
//////////////////////////////////////////////////////////////////////////////////////////////////

    /*
        Load drawable resource as Bitmap type.
    */
    public static Bitmap getBitmapFromDrawable(int resourceId) {
        try {
            // A missing resource gives null. decodeResource also returns null when the resource
            // cannot be decoded as a bitmap.
            return BitmapFactory.decodeResource(sharedApplication.get().getResources(), resourceId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public static Bitmap getBitmapFromDrawable(String resourceName) {
        return getBitmapFromDrawable(getId("drawable", resourceName));
    }

    /*
        Load color resource.
    */
    public static int getColor(String resourceName) {
        return getColor(resourceName, null);
    }

    public static int getColor(String resourceName, Resources.Theme theme) {
        // The theme-aware overload exists from API 23, and a null theme is accepted there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return sharedApplication.get().getResources().getColor(getId("color", resourceName), theme);
        } else {
            return sharedApplication.get().getResources().getColor(getId("color", resourceName));
        }
    }

    /*
        Load pixel resource.
    */
    public static float getDimension(String resourceName) {
        return sharedApplication.get().getResources().getDimension(getId("dimen", resourceName));
    }

    /*
        Get density independent pixels.
    */
    public static float getDip(float px) {
        // Divides pixels by the density scale, DPI over 160: at 320 DPI, 96 px gives 48 dp.
        return ( px / ( (float) JBDevice.getScreenDensityDpi() / DisplayMetrics.DENSITY_DEFAULT ) );
    }

    /*
        Get density independent pixels in integer.
    */
    public static int getDipInt(float px) {
        // Truncates toward zero, so 47.9 becomes 47.
        return (int) getDip(px);
    }

    /*
        Load drawable resource.
    */
    public static Drawable getDrawable(int resourceId) {
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Loads with the app theme from API 21. Both branches return null for an unknown
                // id, including id 0 from a missing name.
                return sharedApplication.get().getResources().getDrawable(resourceId, sharedApplication.get().getTheme());
            } else {
                //noinspection deprecation
                return sharedApplication.get().getResources().getDrawable(resourceId);
            }
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public static Drawable getDrawable(String resourceName) {
        return getDrawable( getId("drawable", resourceName) );
    }

    public static Drawable getDrawableForDensity(int resourceId, int density) {
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return sharedApplication.get().getResources().getDrawableForDensity(resourceId, density, sharedApplication.get().getTheme());
            } else {
                //noinspection deprecation
                return sharedApplication.get().getResources().getDrawableForDensity(resourceId, density);
            }
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public static Drawable getDrawableForDensity(String resourceName, int density) {
        return getDrawableForDensity(getId("drawable", resourceName), density);
    }

    public static Drawable getDrawableForTablet(int resourceId) {
        // 640 is the extra-extra-extra-high density bucket, used here as the minimum density for
        // tablets.
        return getDrawableForTablet(resourceId, 640);
    }

    public static Drawable getDrawableForTablet(int resourceId, int density) {
        // On a tablet, the drawable is loaded for the higher of the device DPI and density. A 320
        // DPI tablet gets the 640 variant, while a 720 DPI tablet keeps 720. Other screens use the
        // normal lookup.
        if (JBDevice.getScreenType().isTablet()) {
            if (JBDevice.getScreenDensityDpi() >= density) {
                return getDrawableForDensity(resourceId, JBDevice.getScreenDensityDpi());
            } else {
                return getDrawableForDensity(resourceId, density);
            }
        } else {
            return getDrawable(resourceId);
        }
    }

    public static Drawable getDrawableForTablet(String resourceName) {
        return getDrawableForTablet(getId("drawable", resourceName), 640);
    }

    public static Drawable getDrawableForTablet(String resourceName, int density) {
        return getDrawableForTablet(getId("drawable", resourceName), density);
    }

    /*
        Load identifier.
    */
    public static int getId(String deffType, String resourceName) {

        // Keys combine type and name, so a color and a drawable with the same name are cached
        // apart.
        String storeKey = deffType + ":" + resourceName;

        // check
        if (resourceIdStore.containsKey(storeKey)) {
            return resourceIdStore.get(storeKey);
        } else {

            // set
            int resId = sharedApplication.get().getResources().getIdentifier(resourceName, deffType, sharedApplication.get().getPackageName());
            resourceIdStore.put(storeKey, resId);

            return resId;
        }
    }

    /*
        Get pixel.
    */
    public static float getPx(float dp) {
         // Uses the display's density factor: at 2.0, 24 dp gives 48 px.
         return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, sharedApplication.get().getResources().getDisplayMetrics());
    }

    /*
        Get pixel in integer.
    */
    public static int getPxInt(float dp) {
        // Truncates, so 10.5 px becomes 10.
        return (int) getPx(dp);
    }

    /*
        Load string resource.
    */
    public static String getString(String resourceName) {
        int stringId = getId("string", resourceName);

        // Id 0 means no resource, so the name is returned as is; this lets JBNotification.parse
        // accept plain text in place of a resource name.
        if (stringId != 0)
            return sharedApplication.get().getResources().getString(stringId);
        else
            return resourceName; // it can be process as "none localized" when it is not in Android project. (refer to JBNotification.parse)
    }

    public static String getString(String resourceName, Locale locale) {
        Resources resources = sharedApplication.get().getResources();
        // A copy is taken before any change, so the original locale can be restored afterwards.
        Configuration originalConfiguration = new Configuration(resources.getConfiguration());
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.locale = locale;
        // Switches the app's shared Resources to the given locale until the restore below, so
        // other reads of these Resources in between see that locale.
        resources.updateConfiguration(configuration, displayMetrics);

        int stringId = getId("string", resourceName);

        String text;

        if (stringId != 0)
            text = resources.getString(stringId);
        else
            text = resourceName;

        resources.updateConfiguration(originalConfiguration, displayMetrics);

        return text;
    }

    /*
        Load string xml array
     */
    public static String[] getStringArray(String resourceName) {
        // For a missing name the id is 0, and Resources throws NotFoundException rather than
        // returning null.
        return sharedApplication.get().getResources().getStringArray(getId("array", resourceName));
    }
}
