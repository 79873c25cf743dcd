package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Process-wide state held in static fields. The values are lost when the process dies and are
 * shared by every screen.
 */
public final class AppState extends CollageUtils {
    public static boolean enableCache = true;

    public static Uri sourceUri;
    public static Uri tempUri;
    public static Uri outputUri;
    public static Uri cropUri;
    public static Uri cameraUri;
    public static Uri photoUri;

    public static Bitmap emptyBitmap;
    public static Bitmap defaultBitmap;
    public static Bitmap fallbackBitmap;
    public static Bitmap blankBitmap;
    public static Bitmap loadingBitmap;

    public static String currentTag = "";
    public static boolean isDirty = false;
}
