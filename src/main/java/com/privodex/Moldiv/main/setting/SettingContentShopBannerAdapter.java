/*
 * Supplies square banner image views for a list that repeats the given asset paths. Positions wrap
 * modulo the list size, so the reported count can exceed the number of images. Each bitmap is
 * decoded on a background thread at half resolution, cached by path, and set on the image view on
 * the main thread. clearCache recycles the cached bitmaps and nulls the cache, and loads still in
 * progress then stop.
 */
package com.privodex.Moldiv.main.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.others.util.JBAssetUtil;

import java.util.ArrayList;

public class SettingContentShopBannerAdapter extends BaseAdapter {

    private final String TAG = "BannerAdapter";

    private Context context;
    private ArrayList<String> resourceList = new ArrayList<>();
    private JBSize<Integer> resourceSize;
    private LruCache<String, Bitmap> lruCache;

    private int childCount;

    public SettingContentShopBannerAdapter(Context context, ArrayList<String> resourceList) {
        this.context = context;
        this.resourceList = resourceList;
        // The default LruCache sizeOf counts entries, so this holds up to 20 bitmaps.
        lruCache = new LruCache<>(20);

        initViewSize();
    }

    private void initViewSize() {
        int viewLength = (int)SettingDefaults.getShopBannerListHeight();
        resourceSize = new JBSize<>(viewLength, viewLength);

        int displayWidth = JBDevice.getDisplaySize().width;

        // Enough views to cover the screen plus two passes of the images, using integer division.
        // For example, a 1080 px display, 270 px items and 7 names give 4 + 14 = 18.
        childCount = displayWidth / resourceSize.width + resourceList.size() * 2;
    }

    /**
     * Nulling context and lruCache makes background loads and main-thread updates that are still
     * pending return without touching the recycled bitmaps.
     */
    public void clearCache() {
        context = null;

        Bitmap bitmap;

        new StringBuilder().append("lruCache : ").append(lruCache.putCount()).append(" / ").append(lruCache.size());

        for (int i = 0; i < resourceList.size(); i++) {
            bitmap = lruCache.get(resourceList.get(i));

            if (bitmap != null) {
                new StringBuilder().append("bitmap : ").append(bitmap);

                bitmap.recycle();
            }
        }

        if (lruCache.putCount() > 0) {
            lruCache.evictAll();
        }

        lruCache = null;
    }

    @Override
    public int getCount() {
        return childCount;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public JBSize<Integer> getResourceSize() {
        return resourceSize;
    }

    @Override
    public View getView(final int position, View listViewItem, ViewGroup parent) {
        final ViewHolder holder;

        if (listViewItem == null) {
            holder = new ViewHolder(context);

            // The ImageView itself serves as the row view, and its tag carries the holder for
            // reuse.
            listViewItem = holder.resourceImageView;
            listViewItem.setTag(holder);

        } else {
            holder = (ViewHolder)listViewItem.getTag();
        }

        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                final LruCache<String, Bitmap> cache = lruCache;
                if (cache == null) {
                    return;
                }

                // Maps any position onto the image list. For example, position 9 with 7 names
                // loads image 2. This needs a non-empty list.
                int resourcePosition = position % resourceList.size();

                Bitmap bitmap = cache.get(resourceList.get(resourcePosition));

                if (bitmap == null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 2 halves each dimension, so each bitmap holds a quarter of
                    // the pixels.
                    options.inSampleSize = 2;

                    bitmap = JBAssetUtil.getBitmap(resourceList.get(resourcePosition), null, options);

                    cache.put(resourceList.get(resourcePosition), bitmap);
                }

                final Bitmap finalBitmap = bitmap;

                JBThread.runAsyncOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread because clearCache may have recycled
                        // the bitmap after it was loaded.
                        if (lruCache == null || finalBitmap.isRecycled()) {
                            return;
                        }
                        holder.resourceImageView.setImageBitmap(finalBitmap);
                    }
                });
            }
        }, JBThread.Type.NEW);

        return listViewItem;
    }

    class ViewHolder {
        public ImageView resourceImageView;

        public ViewHolder(Context context) {
            resourceImageView = new ImageView(context);
            resourceImageView.setMinimumWidth(resourceSize.width);
            resourceImageView.setMinimumHeight(resourceSize.height);
        }
    }
}
