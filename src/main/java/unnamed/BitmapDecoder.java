package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decoder whose sampling strategy depends on the request's extra tag: plain decoding, or decoding
 * that retries with growing sample sizes after running out of memory.
 */
public final class BitmapDecoder extends NetworkFetcher {
    public BitmapDecoder() {
        super(true);
    }

    /**
     * Decodes the image with an adjusted sample size.
     * @param imageRequest the request describing the image to decode.
     * @param sampleSizeIncrement the sample size to use, or the amount added to the computed sample size.
     * @param cumulativePowerSampling if set to true, the increment is added to the computed sample size;
     *                                otherwise the increment alone is used as the sample size.
     * @return the decoded {@link Bitmap}, or null if the image can't be decoded.
     * @throws IOException if the image stream can't be read.
     */
    private Bitmap decodeSampled(ImageRequest imageRequest, int sampleSizeIncrement, boolean cumulativePowerSampling)
            throws IOException {
        InputStream imageReferenceStream = this.openStream(imageRequest);
        try {
            // Reading the image info consumes the stream, so it is reopened before decoding.
            // Assigning it back makes the finally block close the stream that was actually
            // decoded.
            ImageInfo imageInfo = readImageInfo(imageReferenceStream, imageRequest);
            imageReferenceStream = reopenStream(imageReferenceStream, imageRequest);
            // This returns the request's own options object. inSampleSize is recomputed on every
            // call, so increments from earlier retries do not pile up.
            BitmapFactory.Options decodingOptions = this.createDecodeOptions(imageInfo.size, imageRequest);
            // Example: computed 4, increment 2 gives 6 when cumulative, or 2 when not.
            // BitmapFactory rounds inSampleSize down to a power of two, so 6 decodes as 4. Values
            // of 1 or less decode at full size, so the first non-cumulative attempt ignores the
            // computed size.
            int sampleSize = decodingOptions.inSampleSize + sampleSizeIncrement;
            if(cumulativePowerSampling) {
                decodingOptions.inSampleSize = sampleSize;
            } else {
                decodingOptions.inSampleSize = sampleSizeIncrement;
            }

            Bitmap decodedImage = BitmapFactory.decodeStream(imageReferenceStream, null, decodingOptions);
            if (decodedImage == null) {
                new StringBuilder("Image can't be decoded [%s]\n").append(imageRequest.uri);
            } else {
                // A bitmap without EXIF still passes through rotateAndFlip, with no rotation and
                // no flip.
                decodedImage = imageInfo.exif == null ? rotateAndFlip(decodedImage, imageRequest, 0, false)
                        : rotateAndFlip(decodedImage, imageRequest,
                        imageInfo.exif.rotation, imageInfo.exif.flipHorizontal);
            }
            return decodedImage;
        } finally {
            IoUtils.closeSilently(imageReferenceStream);
        }
    }

    /**
     * Decodes the image, retrying with the next sample size after each {@link OutOfMemoryError}.
     */
    private Bitmap decodeWithRetry(ImageRequest imageRequest, boolean cumulativePowerSampling)
            throws IOException {
        final int MAX_NUM_RETRIES = 10;
        // Retries 0 through 10 make eleven attempts. Only OutOfMemoryError is retried; an
        // IOException or a null bitmap ends the loop at once.
        for(int retry = 0; retry <= MAX_NUM_RETRIES; retry++) {
            try {
                Bitmap result = decodeSampled(imageRequest, retry, cumulativePowerSampling);
                if(result != null) {
                    new StringBuilder("bitmap.width=").append(result.getWidth());
                    new StringBuilder("bitmap.height=").append(result.getHeight());
                }
                return result;
            } catch(OutOfMemoryError exception) {
                if(retry == MAX_NUM_RETRIES) {
                    throw exception;
                }
            }
        }
        // Every iteration either returns or throws, so this is never reached.
        return null;
    }

    /**
     * Decodes the image with the computed sample size.
     * This method includes orientation based rotation and flipping correction.
     * @param imageRequest request parameters for the desired {@link Bitmap} object.
     * @return the decoded {@link Bitmap}, or null if the image can't be decoded.
     * @throws IOException if the image stream can't be read.
     */
    private Bitmap decodeImage(ImageRequest imageRequest) throws IOException {
        InputStream imageReferenceStream = this.openStream(imageRequest);
        try {
            final ImageInfo imageInfo = readImageInfo(imageReferenceStream, imageRequest);
            imageReferenceStream = reopenStream(imageReferenceStream, imageRequest);
            final BitmapFactory.Options decodingOptions = this.createDecodeOptions(imageInfo.size, imageRequest);
            Bitmap decodedImage = BitmapFactory.decodeStream(imageReferenceStream, null, decodingOptions);
            if (decodedImage == null) {
                new StringBuilder("Image can't be decoded [%s]").append(imageRequest.uri);
            } else {
                decodedImage = imageInfo.exif == null ? rotateAndFlip(decodedImage, imageRequest, 0, false)
                        : rotateAndFlip(decodedImage, imageRequest,
                        imageInfo.exif.rotation, imageInfo.exif.flipHorizontal);
            }
            if (decodedImage != null) {
                new StringBuilder("bitmap.width=").append(decodedImage.getWidth());
                new StringBuilder("bitmap.height=").append(decodedImage.getHeight());
            }
            return decodedImage;
        } finally {
            IoUtils.closeSilently(imageReferenceStream);
        }
    }

    @Override
    public final Bitmap decode(ImageRequest imageRequest) throws IOException {
        Object extra = imageRequest.extra;
        // The tag match ignores case. A non-String extra or any other value takes the plain path,
        // which has no retry.
        if(extra instanceof String && "initialLoad".equalsIgnoreCase((String) extra)) {
            return decodeWithRetry(imageRequest, false);
        } else if(extra instanceof String && "initialLoadCollage".equalsIgnoreCase((String) extra)) {
            return decodeWithRetry(imageRequest, true);
        } else {
            return decodeImage(imageRequest);
        }
    }

    /**
     * Creates the {@link BitmapFactory#decodeStream(java.io.InputStream, android.graphics.Rect, android.graphics.BitmapFactory.Options)}
     * options to use when decoding the image.
     * @param imageSize image dimensions to match to desired image size.
     * @param imageRequest information about the requested image to decode.
     * @return options to use for decoding the provided image.
     */
    @Override
    public final BitmapFactory.Options createDecodeOptions(ImageSize imageSize, ImageRequest imageRequest) {
        int sampleSize = ImageSizeUtils.computeSampleSize(imageSize, imageRequest.targetSize,
                ImageScaleType.IN_SAMPLE_POWER_OF_2, false);
        if (sampleSize > 1 && loggingEnabled) {
            new StringBuilder("Subsample original image (%1$s) to %2$s (scale = %3$d) [%4$s]\n").append(imageSize)
                    .append("\n").append(imageSize.scale(sampleSize)).append("\n").append(sampleSize)
                    .append("\n").append(imageRequest.uri);
        }

        // The request's options are changed in place, not copied.
        BitmapFactory.Options decodingOptions = imageRequest.decodeOptions;
        decodingOptions.inSampleSize = sampleSize;
        return decodingOptions;
    }
}
