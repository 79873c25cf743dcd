package unnamed;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;

/**
 * Sample size for decoding an image of one size down to a target size.
 */
public final class ImageSizeUtils {
    private ImageSizeUtils() {
    }

    /**
     * @param crop true when the image fills the target and is cropped, false when it fits inside
     */
    public static int computeSampleSize(ImageSize imageSize, ImageSize targetSize, ImageScaleType scaleType, boolean crop) {
        if (scaleType == ImageScaleType.NONE) {
            return 1;
        }
        if (scaleType == ImageScaleType.NONE_SAFE) {
            return com.nostra13.universalimageloader.utils.ImageSizeUtils.computeMinImageSampleSize(imageSize);
        }
        return com.nostra13.universalimageloader.utils.ImageSizeUtils.computeImageSampleSize(imageSize, targetSize,
                crop ? ViewScaleType.CROP : ViewScaleType.FIT_INSIDE, scaleType == ImageScaleType.IN_SAMPLE_POWER_OF_2);
    }
}
