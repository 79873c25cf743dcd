/*
 * Stand-in for the download library ThinDownloadManager (com.mani:ThinDownloadManager), which no
 * registry serves. Replaces its status listener with the callbacks the sticker store implements.
 */
package unnamed;

public interface DownloadStatusListener {
    /** Called on the main thread as bytes arrive; progress is in percent, -1 when the size is unknown. */
    void onProgress(DownloadRequest request, long totalBytes, long downloadedBytes, int progress);

    /** Called on the main thread once the file is complete at the destination. */
    void onDownloadComplete(DownloadRequest request);
}
