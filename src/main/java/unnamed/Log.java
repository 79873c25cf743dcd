package unnamed;

import com.nostra13.universalimageloader.utils.L;

/**
 * Warnings of the image loader set-up, written to the image loader's log.
 */
public final class Log {
    private Log() {
    }

    public static void warn(String message) {
        L.w(message);
    }
}
