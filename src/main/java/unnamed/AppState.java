/*
 * Holds process-wide mutable static state: a cache switch, a photo URI, five picked image URIs and
 * bitmaps, a tag string and a dirty flag.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;

public final class AppState extends CollageUtils {
    public static boolean enableCache = true;

    public static Uri pickedUri4;
    public static Uri pickedUri5;
    public static Uri pickedUri3;
    public static Uri pickedUri2;
    public static Uri pickedUri1;
    public static Uri photoUri;

    public static Bitmap pickedBitmap2;
    public static Bitmap pickedBitmap3;
    public static Bitmap pickedBitmap5;
    public static Bitmap pickedBitmap4;
    public static Bitmap pickedBitmap1;

    /**
     * Starts as an empty string, not null.
     */
    public static String currentTag = "";
    public static boolean isDirty = false;
}
