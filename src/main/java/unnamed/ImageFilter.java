package unnamed;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * GPU image processor of the filter screen.
 */
public final class ImageFilter extends GPUImage {
    public ImageFilter(Context context) {
        super(context);
    }
}
