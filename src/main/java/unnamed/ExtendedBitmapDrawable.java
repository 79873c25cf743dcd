package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * BitmapDrawable that hands out the image it draws.
 */
public class ExtendedBitmapDrawable extends BitmapDrawable {

    public ExtendedBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public Bitmap getImageBitmap() {
        return getBitmap();
    }
}
