/*
 * Downloads post images in two stages, thumbnail first and then standard resolution, and hands
 * each decoded bitmap to the InfoView registered for that image path. All state lives in four maps
 * keyed by image path and guarded by the instance monitor; the request callbacks lock that same
 * monitor. loadBitmap starts the thumbnail request, and its success handler starts the standard
 * one. Views register through addPostPathObserver and read finished files through getBitmap.
 * releaseManager cancels open requests, drops the maps and the shared instance, and empties the
 * cache directory.
 */
package com.privodex.Util.inspiration.post;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.privodex.Util.inspiration.AsyncCacheRequest;

import java.util.ArrayList;
import java.util.HashMap;

public class InfoManager {
    /**
     * volatile so a thread that skips the lock in getManager sees a fully constructed instance.
     */
    private static volatile InfoManager sharedManager = null;

    /**
     * Holds one view per path, so a later addPostPathObserver for the same path replaces the
     * earlier view, and only the last one registered is notified.
     */
    private HashMap<String, InfoView> loadBitmapObserverInfoViews = new HashMap<String, InfoView>();
    /**
     * Maps an image path to its local cache file; an entry exists only after that download has
     * completed.
     */
    private HashMap<String, String> loadCompletedCachePathes = new HashMap<String, String>();
    private HashMap<String, Boolean> loadStartedPathes = new HashMap<String, Boolean>();
    /**
     * Requests still in flight, kept so clear can cancel them; each entry is removed on completion
     * or error.
     */
    private HashMap<String, AsyncCacheRequest> loadingAsyncTasks = new HashMap<String, AsyncCacheRequest>();

    private InfoManager() {
        // Each new manager starts with an empty cache directory, matching its empty
        // loadCompletedCachePathes.
        AsyncCacheRequest.clearCacheDirectory();
    }

    public static InfoManager getManager() {
        // The first check avoids locking once the instance exists; the second, inside the lock,
        // stops two racing threads from each creating one.
        if (sharedManager == null) {
            synchronized (InfoManager.class) {
                if (sharedManager == null) {
                    sharedManager = new InfoManager();
                }
            }
        }
        return sharedManager;
    }

    public static void releaseManager() {
        if (sharedManager != null) {
            // clear sets the maps to null, so the released instance must not be used again; the
            // next getManager builds a fresh one and empties the cache directory again.
            sharedManager.clear();
            sharedManager = null;
        }
    }

    public synchronized void addPostPathObserver(InfoView infoView, String imagePath) {
        loadBitmapObserverInfoViews.put(imagePath, infoView);
    }

    public synchronized void clear() {
        for(AsyncCacheRequest asyncCacheRequest : loadingAsyncTasks.values()) {
            asyncCacheRequest.cancel();
        }

        loadStartedPathes.clear();
        loadCompletedCachePathes.clear();
        loadingAsyncTasks.clear();
        loadBitmapObserverInfoViews.clear();

        loadStartedPathes = null;
        loadCompletedCachePathes = null;
        loadingAsyncTasks = null;
        loadBitmapObserverInfoViews = null;

        AsyncCacheRequest.clearCacheDirectory();
    }

    /**
     * Returns null until the path has finished downloading; otherwise it decodes the cached file
     * on every call, so each caller gets a new Bitmap.
     */
    public synchronized Bitmap getBitmap(String imagePath) {
        String bitmapPath = loadCompletedCachePathes.get(imagePath);

        if (bitmapPath != null) {
            return BitmapFactory.decodeFile(bitmapPath);
        }

        return null;
    }

    /**
     * The standard-resolution request is created only inside the thumbnail's success callback, so
     * a view gets the thumbnail first and the larger image replaces it later; a failed thumbnail
     * means no standard request.
     */
    public synchronized void loadBitmap(final Info info) {
        loadStartedPathes.put(info.thumbImagePath, true);

        AsyncCacheRequest request = new AsyncCacheRequest(info.thumbImagePath) {
            @Override
            public void asyncRequestCompleted(String cachePath) {
                // The callback locks the manager monitor, the same lock the synchronized methods
                // use, so its map updates cannot interleave with theirs.
                synchronized (InfoManager.this) {
                    loadCompletedCachePathes.put(getRequestPath(), cachePath);

                    loadingAsyncTasks.remove(getRequestPath());

                    final InfoView infoView = loadBitmapObserverInfoViews.get(getRequestPath());

                    if (infoView != null) {
                        // The path is passed along so the view can drop a bitmap that no longer
                        // belongs to its current post; decoding happens while the lock is held.
                        infoView.setImageViewBitmap(BitmapFactory.decodeFile(cachePath), getRequestPath());
                    }

                    loadStartedPathes.put(info.standardImagePath, true);

                    AsyncCacheRequest request = new AsyncCacheRequest(info.standardImagePath) {
                        @Override
                        public void asyncRequestCompleted(String cachePath) {
                            synchronized (InfoManager.this) {
                                loadCompletedCachePathes.put(getRequestPath(), cachePath);

                                loadingAsyncTasks.remove(getRequestPath());

                                InfoView infoView = loadBitmapObserverInfoViews.get(getRequestPath());

                                if (infoView != null) {
                                    infoView.setImageViewBitmap(BitmapFactory.decodeFile(cachePath), getRequestPath());
                                }
                            }
                        }

                        @Override
                        public void asyncRequestError() {
                            synchronized (InfoManager.this) {
                                loadingAsyncTasks.remove(getRequestPath());
                                loadStartedPathes.remove(getRequestPath());
                            }
                        }
                    };

                    loadingAsyncTasks.put(info.standardImagePath, request);
                    request.start();
                }
            }

            @Override
            public void asyncRequestError() {
                // On error both bookkeeping entries are dropped, so a later loadBitmap for the
                // same post can start over.
                synchronized (InfoManager.this) {
                    loadingAsyncTasks.remove(getRequestPath());
                    loadStartedPathes.remove(getRequestPath());
                }
            }
        };

        // The request is registered before it starts, so clear can cancel it even if it is still
        // running.
        loadingAsyncTasks.put(info.thumbImagePath, request);
        request.start();
    }

    /**
     * Not synchronized itself; each loadBitmap call takes the lock separately.
     */
    public void loadBitmaps(ArrayList<Info> infoArrayList) {
        for (Info info : infoArrayList) {
            loadBitmap(info);
        }
    }
}
