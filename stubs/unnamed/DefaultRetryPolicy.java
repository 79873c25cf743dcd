/*
 * Stand-in for the download library ThinDownloadManager (com.mani:ThinDownloadManager), which no
 * registry serves. Replaces its retry policy: how long a connection may take and how often a
 * failed download is tried again.
 */
package unnamed;

public class DefaultRetryPolicy {
    public final int timeoutMs;
    public final int maxRetries;

    public DefaultRetryPolicy() {
        this(5000, 1);
    }

    public DefaultRetryPolicy(int timeoutMs, int maxRetries) {
        this.timeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
    }
}
