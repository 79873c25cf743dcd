package unnamed;

import android.graphics.Bitmap;
import android.renderscript.RSRuntimeException;

import java.io.IOException;

public abstract class ImageEffect implements CollageItem {
    private String label = null;

    private String name = null;

    private String uri = null;

    protected abstract Bitmap process(Bitmap source) throws OutOfMemoryError, IOException;

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final void setName(String name) {
        this.name = name;
    }

    @Override
    public final String getUri() {
        return uri;
    }

    @Override
    public final void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * Effects always run on a mutable copy, never on the caller's bitmap. After an
     * OutOfMemoryError the memory cache is cleared and the effect is retried once at 90% size.
     */
    public final Bitmap processWithFallback(Bitmap source) throws IOException {
        if (source == null) {
            // A null input is reported as a memory failure, so callers handle both cases the same
            // way.
            throw new OutOfMemoryError("action");
        }
        Bitmap mutableBitmap = null;
        try {
            mutableBitmap = CollageUtils.copyToMutable(source);
            if(mutableBitmap != null) {
                new StringBuilder().append(mutableBitmap);
            } else {
                throw new OutOfMemoryError("Can't copy bitmap.");
            }
            return process(mutableBitmap);
        } catch(OutOfMemoryError exception) {
            releaseMemory();
            if (source == null) {
                throw new OutOfMemoryError("action");
            }

            final float REDUCTION_FACTOR = 0.9F;
            final int newWidth = (int) (source.getWidth() * REDUCTION_FACTOR);
            // Example: 1000x800 becomes 900x720 after truncation.
            final int newHeight = (int) (source.getHeight() * REDUCTION_FACTOR);

            if (source == null) {
                throw new OutOfMemoryError("action");
            }
            Bitmap scaledSource = Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
            if(scaledSource == null) {
                throw new OutOfMemoryError("Can't copy bitmap.");
            } else {
                Bitmap scaledMutableBitmap = CollageUtils.copyToMutable(scaledSource);
                if(scaledMutableBitmap == null) {
                    throw new OutOfMemoryError("Can't copy bitmap.");
                }
                // An OutOfMemoryError thrown during this second attempt is not caught by the
                // sibling catch clauses and reaches the caller.
                return process(scaledMutableBitmap);
            }
        } catch(RSRuntimeException runtimeException) {
            /**
             * Note, an exception here indicates a failure within renderscript.
             */
            throw runtimeException;

        } catch(Exception exception) {
            /**
             * This unknown exception should release the memory just in case.
             */
            releaseMemory();
            throw exception;
        } catch(Throwable throwable) {
            /**
             * Any other error is passed on to the caller.
             */
            if (throwable instanceof Error) {
                throw (Error) throwable;
            }
        }
        // Only a throwable that is neither an Exception nor an Error gets here, and the unprocessed
        // copy is returned. It is null if the copy itself threw.
        return mutableBitmap;
    }

    private void releaseMemory() {
        final ImageLoader imageLoader = ImageLoader.getInstance();

        // The cache is the shared ImageLoader instance, so other screens lose their cached images
        // too.
        imageLoader.clearMemoryCache();

        //  run the garbage collector to clear out any old images now
        System.gc();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
