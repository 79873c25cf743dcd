package unnamed;

import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

/**
 * One image to decode: its uri, the extra value the display call passed, the size wanted and the
 * decoding options.
 */
public final class ImageRequest {
    public final String uri;
    public final Object extra;
    public final ImageSize targetSize;
    public final BitmapFactory.Options decodeOptions;
    final ImageDecodingInfo info;

    ImageRequest(ImageDecodingInfo info) {
        this.info = info;
        this.uri = info.getImageUri();
        this.extra = info.getExtraForDownloader();
        this.targetSize = info.getTargetSize();
        this.decodeOptions = info.getDecodingOptions();
    }
}
