/*
 * Base adapter for gallery grids that turns entries of the shared JBGalleryPictureInfoList into
 * mini thumbnails. The thumbnails are rotated upright, kept in a byte-bounded LRU cache keyed by
 * picture id, and faded into ImageViews. PictureLoadThread does the loading off the main thread,
 * checks that the view's tag still equals its position, and posts the result back to the main
 * thread. There it is applied and counted until cacheLength loads trigger the completion callback.
 * TaskQueueProcess passes queued runnables to an executor spaced 40 ms apart, and
 * setCacheMemorySize must run before anything is cached.
 */
package com.privodex.lib.gallery.adapter;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Message;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privodex.lib.gallery.manager.JBGalleryViewManager;
import com.privodex.lib.gallery.model.JBGalleryPictureInfo;
import com.privodex.lib.gallery.model.JBGalleryPictureInfoList;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBThread;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

public class JBGalleryAdapter extends BaseAdapter {

    private static final String TAG = JBGalleryAdapter.class.getSimpleName();

    private static final int FAILED = 0;
    private static final int ALBUM_LOAD_COMPLETED = 1;
    private static final int PHOTO_LOAD_COMPLETED = 2;

    /**
     * cacheCount is raised once per finished load, failed ones included; loadListComplete fires
     * when it reaches cacheLength.
     */
    protected boolean cacheCompleted = false;
    protected int cacheCount = 0;
    protected int cacheLength;

    protected Context context;
    protected PhotoListCacheCallback photoListCacheCallback;
    protected JBGalleryPictureInfoList pictureInfoList = JBGalleryPictureInfoList.getInstance();

    /**
     * This stays null until setCacheMemorySize runs; the add and get helpers then do nothing and
     * return null.
     */
    protected LruCache<String, Bitmap> memoryCache;
    protected BitmapFactory.Options option;
    protected HashMap<String, Bitmap> backgroundList;

    public JBGalleryAdapter(Context context){
        this.context = context;
        option = new BitmapFactory.Options();
        // A sample size of 2 decodes thumbnails at half width and height, a quarter of the pixels.
        option.inSampleSize = 2;
        backgroundList = new HashMap<>();

    }

    protected int getPictureCacheCount() {
        // This gives entries added minus entries evicted, which approximates how many bitmaps the
        // cache currently holds.
        return memoryCache.putCount() - memoryCache.evictionCount();
    }

    protected void setCacheMemorySize(int cacheSize) {
        // cacheSize is in megabytes and the limit is in bytes, since sizeOf counts bitmap bytes.
        // Example: 8 gives 8388608.
        memoryCache = new LruCacheCustom(cacheSize * 1024 * 1024);
    }

    protected Bitmap getBackgroundBitmap(int width, int height, int index) {
        if(backgroundList != null)
            return backgroundList.get(String.valueOf(width) + "x" + String.valueOf(height) + ":" + String.valueOf(index));
        return null;
    }

    protected void putBackgroundBitmap(int width, int height, int index, Bitmap bitmapBg) {
        if(backgroundList != null)
            backgroundList.put(String.valueOf(width) + "x" + String.valueOf(height) + ":" + String.valueOf(index), bitmapBg);
    }

    protected void addPictureCacheMemory(String index, Bitmap bitmap) {
        // Only the first bitmap for an id is stored, and a later one for the same id is not
        // cached.
        if (memoryCache != null && getPictureMemCache(index) == null) {
            memoryCache.put(index, bitmap);
        }
    }
    protected Bitmap getPictureMemCache(String index) {
        if (memoryCache != null) {
            return memoryCache.get(index);
        }
        return null;
    }

    public void loadListComplete() {
        // A callback must already be set here, since it is invoked before the completed flag is
        // raised.
        photoListCacheCallback.photoListCacheComplete();
        cacheCompleted = true;
    }

    public void setPhotoListCacheCompleteCallback(PhotoListCacheCallback callback) {
        photoListCacheCallback = callback;
    }

    public boolean isExchangePosition() {
        return false;
    }

    public int getMatchPosition(int viewPosition) {

        // In exchange mode, positions from the fourth row on are shifted back by one row
        int imageCount = JBGalleryViewManager.getManager().getSortMode().asInt();
        // Example with 4 images per row in exchange mode: view position 12 maps to 8, while 11 and
        // below are unchanged.
        if(isExchangePosition() && viewPosition >= imageCount * 3)
            return viewPosition - imageCount;
        return viewPosition;
    }

    public JBGalleryPictureInfo getPictureInfo(int index) {
        return pictureInfoList.getPictureInfo(getMatchPosition(index));
    }

    public Bitmap getPhotoThumbnailImage(int index) {
        int orientation = getPictureInfo(index).getOrientation();
        Bitmap photoBitmap = null;
        try {
            // Any failure while loading or rotating is printed and yields null, which
            // loadPictureMemory reports as FAILED.
            photoBitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), getPictureInfo(index).getId(), MediaStore.Images.Thumbnails.MINI_KIND, option);
            // 회전 정보에 맞게 썸네일을 돌린다.
            photoBitmap = getRotatedPicture(photoBitmap, orientation);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return photoBitmap;
    }

    // 돌아간 사진을 일자로 처리한다.
    private Bitmap getRotatedPicture(Bitmap src, int orientation) {
        // Orientation 0 returns the input unchanged, null included, before the null check.
        if (orientation == 0) return src;
        if (src == null) return null;
        Matrix matrix = new Matrix();
        matrix.setRotate(orientation, src.getWidth() / 2.0f, src.getHeight() / 2.0f);

        try {
            // When a new bitmap is made, the source is recycled, so callers must use only the
            // returned one. On OutOfMemoryError the unrotated source is returned.
            Bitmap tempImg = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
            if (src == tempImg) return src;
            src.recycle();
            return tempImg;
        } catch (OutOfMemoryError err) {
            return src;
        }
    }


    protected void applyPictureImageView(Message msg, ImageView imageView, int position) {

        // ImageView with index 가 Change 된 경우(Recycle) Return
        if(!imageView.getTag().equals(position)) return;

        // Hide the ImageView before fading in.
        if(imageView.getAlpha() != 0) imageView.setAlpha(0);

        // Bitmap to ImageView
        if(msg.what == PHOTO_LOAD_COMPLETED) {
            // The bitmap is read back from the cache by picture id, the same key loadPictureMemory
            // stored it under.
            imageView.setImageBitmap(getPictureMemCache(String.valueOf(getPictureInfo(position).getId())));
        }

        // Animation Effect to ImageView
        JBAnimator.animateView(imageView, 0.3f, new ShowAlphaAnimatorCallback()).start();
    }



    protected Message loadPictureMemory(int index) {

        // Message 생성.
        Message msg = Message.obtain();

        // Create Bitmap Image
        Bitmap bmp = getPhotoThumbnailImage(index);

        // Load to the memory cache
        if(bmp != null) {
            addPictureCacheMemory(String.valueOf(getPictureInfo(index).getId()), bmp);
            msg.what = PHOTO_LOAD_COMPLETED;
        } else msg.what = FAILED;

        return msg;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    class ShowAlphaAnimatorCallback extends JBAnimator.AnimatorCallback {
        @Override
        public void animatorAnimateView(View targetView, List<PropertyValuesHolder> holderList) {
            holderList.add(JBAnimator.getAlphaHolder(1));
        }
    }

    public class LruCacheCustom extends LruCache<String, Bitmap> {
        public LruCacheCustom(int maxSize) {
            super(maxSize);
        }
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Entries are measured in bytes, which lets the maximum size act as a byte budget.
            return value.getByteCount();
        }
    }

    public interface PhotoListCacheCallback {
        void photoListCacheComplete();
    }

    public class TaskQueueProcess extends Thread {
        private ArrayBlockingQueue queue;
        private ThreadPoolExecutor executor;
        public volatile boolean destroyed = false;

        public TaskQueueProcess(ArrayBlockingQueue queue, ThreadPoolExecutor executor) {
            this.queue = queue;
            this.executor = executor;
        }

        @Override
        public void run() {
            // take blocks until a task arrives. Each task is handed to the executor and then the
            // loop sleeps 40 ms, throttling dispatch. An interrupt is printed and the loop
            // continues until destroyed is set.
            while(!destroyed) {
                try {
                    Runnable runnable = (Runnable)queue.take();

                    if(runnable != null)
                        executor.execute(runnable);

                    sleep(40);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }



    public class PictureLoadThread implements Runnable{

        private SoftReference<ImageView> imageViewRef;
        private int position;

        public PictureLoadThread(ImageView imageView, int position){
            imageViewRef = new SoftReference<>(imageView);
            this.position = position;
        }

        @Override
        public void run() {

            // ImageView with index 가 Change 된 경우(Recycle) Return
            if(!imageViewRef.get().getTag().equals(position)) return;

            final Message msg = loadPictureMemory(position);

            if(imageViewRef.get().getTag().equals(position)) {
                // Applying and counting run on the main thread, so cacheCount is only changed
                // there.
                JBThread.runSyncOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if(msg.what != FAILED)
                            applyPictureImageView(msg, imageViewRef.get(), position);

                        cacheCount++;

                        // cacheCompleted makes the completion callback fire only once, even if
                        // more loads finish later.
                        if(!cacheCompleted && cacheLength <= cacheCount)
                            loadListComplete();
                    }
                });
            }

        }

    }

}
