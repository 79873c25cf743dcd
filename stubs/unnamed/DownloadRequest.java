/*
 * Stand-in for the download library ThinDownloadManager (com.mani:ThinDownloadManager), which no
 * registry serves. Replaces its download request: what to fetch, where to write it and whom to
 * tell.
 */
package unnamed;

import android.net.Uri;

public class DownloadRequest {
    public enum Priority { HIGH }

    public final Uri uri;
    public Uri destinationUri;
    public Priority priority;
    public Object downloadContext;
    public DownloadStatusListener statusListener;
    public DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy();
    /** Set by the queue when the request is added. */
    public int downloadId;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }
}
