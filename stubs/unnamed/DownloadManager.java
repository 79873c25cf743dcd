/*
 * Stand-in for the download library ThinDownloadManager (com.mani:ThinDownloadManager), which no
 * registry serves. Replaces its download manager: requestQueue.add(request) downloads the request's
 * uri over HTTP on a background thread into destinationUri, reporting progress and completion on
 * the main thread; requestQueue.query(id) tells a request's state.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 8;
    public static final int STATUS_SUCCESSFUL = 16;
    public static final int STATUS_FAILED = 32;
    public static final int STATUS_NOT_FOUND = 64;

    public final RequestQueue requestQueue = new RequestQueue();

    public DownloadManager(char unused) {
    }

    /** Throws when the download thread has been shut down. */
    public void checkReleased(String message) {
        if (requestQueue.executor.isShutdown()) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Requests waiting or running; a request leaves it when it is finished or has failed.
     */
    public static final class RequestQueue {
        private final Map<Integer, Integer> states = new HashMap<Integer, Integer>();
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private int nextId = 1;
        // One download at a time, in the order they were added.
        final ExecutorService executor = Executors.newSingleThreadExecutor();

        public synchronized int query(int downloadId) {
            Integer state = states.get(downloadId);
            return state == null ? STATUS_NOT_FOUND : state;
        }

        public synchronized int add(DownloadRequest request) {
            request.downloadId = nextId++;
            states.put(request.downloadId, STATUS_PENDING);
            executor.execute(new Task(request));
            return request.downloadId;
        }

        private synchronized void setState(DownloadRequest request, int state) {
            if (state == STATUS_SUCCESSFUL || state == STATUS_FAILED) {
                states.remove(request.downloadId);
            } else {
                states.put(request.downloadId, state);
            }
        }

        private final class Task implements Runnable {
            final DownloadRequest request;

            Task(DownloadRequest request) {
                this.request = request;
            }

            @Override
            public void run() {
                setState(request, STATUS_RUNNING);
                for (int attempt = 0; attempt <= request.retryPolicy.maxRetries; attempt++) {
                    try {
                        download();
                        setState(request, STATUS_SUCCESSFUL);
                        if (request.statusListener != null) {
                            mainHandler.post(() -> request.statusListener.onDownloadComplete(request));
                        }
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // A download that fails on every attempt only leaves the queue here, and no
                // listener call reports it. ThinDownloadManager instead tells the request's status
                // listener of the failure through onDownloadFailed.
                setState(request, STATUS_FAILED);
            }

            private void download() throws IOException {
                File destination = new File(request.destinationUri.getPath());
                File partial = new File(destination.getPath() + ".part");
                HttpURLConnection connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
                connection.setConnectTimeout(request.retryPolicy.timeoutMs);
                connection.setReadTimeout(request.retryPolicy.timeoutMs);
                try {
                    int code = connection.getResponseCode();
                    if (code / 100 != 2) {
                        throw new IOException("HTTP " + code + " for " + request.uri);
                    }
                    final long total = connection.getContentLength();
                    long done = 0;
                    int lastProgress = -2;
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(partial);
                    try {
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                            done += count;
                            final int progress = total > 0 ? (int) (done * 100 / total) : -1;
                            if (progress != lastProgress && request.statusListener != null) {
                                lastProgress = progress;
                                final long downloaded = done;
                                mainHandler.post(() -> request.statusListener.onProgress(request, total, downloaded, progress));
                            }
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                    if (destination.exists() && !destination.delete() || !partial.renameTo(destination)) {
                        throw new IOException("cannot move download to " + destination);
                    }
                } finally {
                    connection.disconnect();
                }
            }
        }
    }
}
