/*
 * Adapts Universal Image Loader's BaseImageDecoder so that subclasses work with ImageRequest
 * rather than ImageDecodingInfo. The library calls decode(ImageDecodingInfo), which wraps the info
 * in an ImageRequest and passes it to decode(ImageRequest); by default that runs the base decoder
 * unchanged. The final helpers let an overriding decode rebuild the steps itself. Each helper
 * forwards to the matching base method with the info the request keeps.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

import java.io.IOException;
import java.io.InputStream;

/**
 * The image loader's decoder: reads the image size and EXIF orientation, decodes with a sample
 * size for the target size, then scales, rotates and flips the result.
 */
public class NetworkFetcher extends BaseImageDecoder {

    public NetworkFetcher(boolean loggingEnabled) {
        super(loggingEnabled);
    }

    @Override
    public final Bitmap decode(ImageDecodingInfo decodingInfo) throws IOException {
        return decode(new ImageRequest(decodingInfo));
    }

    public Bitmap decode(ImageRequest imageRequest) throws IOException {
        return super.decode(imageRequest.info);
    }

    protected final InputStream openStream(ImageRequest imageRequest) throws IOException {
        return getImageStream(imageRequest.info);
    }

    protected final ImageInfo readImageInfo(InputStream stream, ImageRequest imageRequest) throws IOException {
        // The base method both measures the image and reads its orientation; the result is
        // repacked into ImageInfo.
        ImageFileInfo fileInfo = defineImageSizeAndRotation(stream, imageRequest.info);
        return new ImageInfo(fileInfo.imageSize, fileInfo.exif);
    }

    /**
     * Callers continue with the returned stream, which need not be the one passed in.
     */
    protected final InputStream reopenStream(InputStream stream, ImageRequest imageRequest) throws IOException {
        return resetStream(stream, imageRequest.info);
    }

    public BitmapFactory.Options createDecodeOptions(ImageSize imageSize, ImageRequest imageRequest) {
        return prepareDecodingOptions(imageSize, imageRequest.info);
    }

    protected final Bitmap rotateAndFlip(Bitmap bitmap, ImageRequest imageRequest, int rotation, boolean flipHorizontal) {
        return considerExactScaleAndOrientatiton(bitmap, imageRequest.info, rotation, flipHorizontal);
    }

    /**
     * Size of an image and its EXIF orientation (null when not read).
     */
    protected static final class ImageInfo {
        public final ImageSize size;
        public final ExifInfo exif;

        ImageInfo(ImageSize size, ExifInfo exif) {
            this.size = size;
            this.exif = exif;
        }
    }
}
