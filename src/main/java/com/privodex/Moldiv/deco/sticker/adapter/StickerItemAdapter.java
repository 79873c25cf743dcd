/*
 * Binds sticker thumbnails of the selected category into grid cells and loads each image on a
 * background AsyncTask. setSelectedCategory picks the item list and turns on a deco-line mode in
 * which wide items fill the outer cells of each group of three and the middle cell collapses to
 * zero size. getView resets a recycled StickerItemLayout, sizes and shifts it, tags its image view
 * with the item index, then starts a StickerItemLoadTask whose bitmap is applied only if that tag
 * still matches. The bitmap cache, the key-to-layout map and the loading-key list are static,
 * shared by every instance until releaseMemCache clears them.
 */
package com.privodex.Moldiv.deco.sticker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.deco.sticker.StickerItem;
import com.privodex.Moldiv.deco.sticker.StickerObject;
import com.privodex.Moldiv.others.MoldivType;
import com.privodex.Util.SVGUtil;
import com.privodex.Util.old.LruSoftCache;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.util.JBAssetUtil;
import com.privodex.lib.ui.JBStateImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StickerItemAdapter extends BaseAdapter {

    private static final String TAG = StickerItemAdapter.class.getSimpleName();

    private Context context;

    private int selectedCategoryIndex;
    private ArrayList<StickerItem> itemList;

    private StickerItemLoadTask loadTask;
    /**
     * Shared by all instances; capacity comes from StickerObject.getCacheCount(), and entryRemoved
     * clears the image of the layout registered for a removed key.
     */
    private static StickerItemAdapter.BitmapMemCache memCache = new StickerItemAdapter.BitmapMemCache(StickerObject.getCacheCount());
    /**
     * Maps a cache key to the first layout bound to it; getView adds an entry only when the key is
     * absent, so a key keeps its first layout until releaseMemCache.
     */
    private static Map<String, StickerItemLayout> memCacheItemLayoutMap = new HashMap<String, StickerItemLayout>();
    /**
     * Synchronized because keys are added when a task is built on the UI thread and removed in
     * doInBackground on a worker thread.
     */
    private static List<String> memCacheLoadingKeys = Collections.synchronizedList(new ArrayList<String>());

    private int itemSize;
    /**
     * Extra slots added to getCount in deco-line mode for the empty cells placed between wide
     * items.
     */
    private final int HIDDEN_ITEM_COUNT = 15;

    private boolean isDecoLineCategory = false;
    private int wideItemWidth, wideItemHeight, wideItemVerticalSpacing, gridItemVerticalSpacing, gridItemHorizontalSpacing, gridTotalWidth, gridSidePadding, gridTopBottomMargin, wideItemExtraWidth;


    public StickerItemAdapter(Context context, int selectedCategory, int columnCount) {

        this.context = context;

        this.selectedCategoryIndex = 0;
        // Runs before the dimensions below are read; it only needs the static category list, which
        // must contain index selectedCategory.
        this.setSelectedCategory(selectedCategory);

        this.itemSize = (int) JBResource.getDimension("sticker_grid_item_size");

        this.wideItemWidth = (int) JBResource.getDimension("sticker_grid_wide_item_width");
        this.wideItemHeight = (int) JBResource.getDimension("sticker_grid_wide_item_height");
        this.wideItemVerticalSpacing = (int) JBResource.getDimension("sticker_grid_wide_item_vertical_spacing");

        this.gridItemVerticalSpacing = (int) JBResource.getDimension("sticker_grid_item_vertical_spacing");
        this.gridItemHorizontalSpacing = (int) JBResource.getDimension("sticker_grid_item_horizontal_spacing");
        // Width of columnCount items plus the gaps between them: 4 columns of 100 px with 10 px
        // spacing give 430.
        this.gridTotalWidth = this.itemSize * columnCount + this.gridItemHorizontalSpacing * (columnCount - 1);
        // Half of the space left on the screen's short side: a 1080 px short side with a 430 px
        // grid gives 325 px per side.
        this.gridSidePadding = (((int) JBDevice.getDisplaySize().getShortLength() - gridTotalWidth) / 2);
        // Extra cell height that makes wide-item rows follow the wide-item spacing instead of the
        // grid spacing.
        this.gridTopBottomMargin = this.wideItemVerticalSpacing - this.gridItemVerticalSpacing;
        // How far a wide item exceeds a normal cell on each side: 200 px wide over 120 px cells
        // gives 40.
        this.wideItemExtraWidth = (this.wideItemWidth - this.itemSize) / 2;
    }

    // 데코라인 카테고리의 position 에 해당되는 realPosition 을 반환하는 메서드
    private int getRealPosition(int position) {

        // -1 은 숨겨지는 빈 칸
        return new int[]{0, -1, 1, 2, -1, 3, 4, -1, 5, 6, -1, 7, 8, -1, 9, 10, -1, 11, 12, -1, 13, 14, -1, 15, 16, -1,
                17, 18, -1, 19, 20, -1, 21, 22, -1, 23, 24, -1, 25}[position];
    }

    public static void releaseMemCache() {
        // The layout map is cleared last, after the eviction whose entryRemoved callback reads it.
        memCache.evictAll();
        memCacheLoadingKeys.clear();
        memCacheItemLayoutMap.clear();
    }

    /**
     * loadTask is replaced by each getView, so only the most recently started load task can
     * be cancelled here.
     */
    public void dismiss() {

        if (loadTask == null) {
            return;
        }

        if (loadTask.getStatus() == AsyncTask.Status.RUNNING
                || loadTask.getStatus() == AsyncTask.Status.PENDING) {

            loadTask.cancel(true);

        }
    }

    // MEMO: 메모리 문제 방지
    public void dismissChild(View view) {
        // Drops the thumbnail from a detached item so the view no longer holds its bitmap.
        if (view instanceof StickerItemAdapter.StickerItemLayout) {
            ((StickerItemAdapter.StickerItemLayout) view).imageView.setImageBitmap(null);
        }
    }

    @Override
    public int getCount() {
        if (itemList != null && itemList.isEmpty() == false) {
            if (isDecoLineCategory) {
                // 꾸미기 메뉴 중 데코라인 카테고리의 경우 숨겨지는 칸을 더함
                return itemList.size() + HIDDEN_ITEM_COUNT;
            } else {
                return itemList.size();
            }
        } else {
            return 0;
        }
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
    public View getView(int position, View convertView, ViewGroup parent) {

        // Built from the adapter position, so in deco-line mode spacer cells get keys as well.
        String stickerKey = StickerObject.getCacheKey(selectedCategoryIndex, position);

        View itemView;
        StickerItemLayout itemLayout;

        if (convertView == null) {

            itemLayout = new StickerItemLayout(context);
            itemView = itemLayout;

        } else {

            itemLayout = (StickerItemLayout) convertView;
            itemView = convertView;
        }

        if (!memCacheItemLayoutMap.containsKey(stickerKey)) {
            memCacheItemLayoutMap.put(stickerKey, itemLayout);
        }

        // Reset on every bind because only some deco-line cells are shifted and views are recycled
        // across positions and modes.
        itemLayout.setTranslationX(0);

        if (isDecoLineCategory) {

            // 꾸미기 메뉴 중 데코라인 카테고리의 경우
            // 넓은 아이템을 격자 칸에 배치하고 사이의 빈 칸은 크기 0 으로 숨김

            if (position >= 39) {
                // Positions past the 39 entries of the getRealPosition table collapse to zero
                // size.
                itemLayout.setLayoutParams(new AbsListView.LayoutParams(0, 0));
                return itemView;
            }

            int realPosition = getRealPosition(position);
            // Tagged with realPosition, -1 for spacer cells, so a pending load started for this
            // view at another position fails its tag check.
            itemLayout.setTag(realPosition);
            itemLayout.imageView.setTag(realPosition);

            if (realPosition == -1) {
                itemLayout.setLayoutParams(new AbsListView.LayoutParams(0, 0));
                return itemView;
            } else {
                // The image view's existing params are changed in place, so each branch below
                // clears the opposite rule left over from an earlier bind.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemLayout.imageView.getLayoutParams();
                params.width = wideItemWidth;
                params.height = wideItemHeight;

                AbsListView.LayoutParams centerParams = null;

                // 넓은 아이템 24개까지는 아래 정렬, 나머지는 위아래 마진을 더하고 가운데 정렬
                if (realPosition < 24) {
                    // Wide items 0 to 23 sit at the bottom of a cell one margin taller than the
                    // item; from 24 on they are centred in a cell two margins taller.
                    centerParams = new AbsListView.LayoutParams(wideItemWidth, wideItemHeight + (gridTopBottomMargin));
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                } else {
                    centerParams = new AbsListView.LayoutParams(wideItemWidth, wideItemHeight + (gridTopBottomMargin * 2));
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                }

                itemLayout.setLayoutParams(centerParams);

                itemLayout.imageView.setLayoutParams(params);

                itemLayout.setTag(realPosition);
                itemLayout.imageView.setTag(realPosition);

                // In the position table every slot at 1, 4, 7 and so on is a spacer, so remainder
                // 1 never gets here; remainders 0 and 2 are the outer cells of a group.
                int remainder = position % 3;
                if (remainder == 0) {
                    // Both expressions reduce to plus or minus wideItemExtraWidth: the left cell
                    // of a group moves right and the right cell moves left by the same amount, 40
                    // px with the sizes above.
                    itemLayout.setTranslationX(gridSidePadding - (gridSidePadding - wideItemExtraWidth));

                } else if (remainder == 2) {
                    itemLayout.setTranslationX(-gridSidePadding + (gridSidePadding - wideItemExtraWidth));
                }
            }

            // 이미지 불러오는 부분
            loadTask = new StickerItemLoadTask(itemLayout.imageView, realPosition);
            // The task reads itemList at realPosition, so wide items are taken in list order and
            // the spacer cells are skipped.
            loadTask.execute(MoldivType.ActionTaskId.TASK_SUB);

        } else {

            // Square sizes are set explicitly because a recycled view may still hold deco-line or
            // zero-size params.
            itemLayout.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
            itemLayout.imageView.setLayoutParams(new RelativeLayout.LayoutParams(itemSize, itemSize));
            itemLayout.imageView.setTag(position);

            // 이미지 불러오는 부분
            loadTask = new StickerItemLoadTask(itemLayout.imageView, position);
            loadTask.execute(MoldivType.ActionTaskId.TASK_SUB);
        }

        return itemView;
    }

    public boolean isDecoLineCategory() {
        return isDecoLineCategory;
    }

    public void setSelectedCategory(int selectedCategory) {

        this.selectedCategoryIndex = selectedCategory;

        // A case-insensitive match on the category id chooses deco-line mode; the index must be
        // valid in the static category list.
        isDecoLineCategory = StickerObject.stickerCategoryList.get(selectedCategoryIndex).getCategoryId()
                .equalsIgnoreCase("STICKER.DECOLINE");

        itemList = StickerObject.stickerCategoryList.get(selectedCategoryIndex).getItemList();


        // Refreshes the grid so getCount and getView use the new list and mode.
        notifyDataSetChanged();
    }

    class StickerItemLayout extends RelativeLayout {

        public JBStateImageView imageView;

        public StickerItemLayout(Context context) {
            super(context);

            this.init(context);

            this.addView(imageView);
        }

        private void init(Context context) {

            // Wrap-content only until getView sets explicit sizes for either mode.
            LayoutParams imageLayoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            this.imageView = new JBStateImageView(context);
            this.imageView.setLayoutParams(imageLayoutParams);
            this.imageView.setStateSelectedAlpha(1f);
        }
    }

    /**
     * Loads one thumbnail off the main thread. memCacheLoadingKeys stops two tasks from loading
     * the same sticker into the same image view at once; a task created while its key is loading
     * does nothing.
     */
    class StickerItemLoadTask extends AsyncTask<Object, Integer, Bitmap> {

        private ImageView imageView;
        private int position;
        private String stickerKey;

        /**
         * True when a task for the same sticker and view was already loading; such a task skips
         * the clear, the load and the apply.
         */
        private boolean alreadyLoading;

        public StickerItemLoadTask(ImageView imageView, int position) {

            // The key also names the image view, because only that view gets the result. Another
            // view bound to the same sticker meanwhile loads it itself.
            this.stickerKey = StickerObject.getCacheKey(selectedCategoryIndex, position) + "@" + System.identityHashCode(imageView);

            this.imageView = imageView;
            this.position = position;

            if (memCacheLoadingKeys.contains(stickerKey)) {
                alreadyLoading = true;
                return;
            }

            memCacheLoadingKeys.add(stickerKey);
        }

        @Override
        protected Bitmap doInBackground(Object... params) {

            if (alreadyLoading) {
                return null;
            }

            // An index into itemList: realPosition in deco-line mode, the adapter position
            // otherwise.
            StickerItem stickerItem = itemList.get(position);
            String fileName = stickerItem.getThumbFileName();

            Bitmap bitmap = null;

            try {

                // Non-BMP items are decoded from drawable resources by thumbnail name; BMP items
                // are read as a .png file under the category's asset folder.
                if (stickerItem.getItemType() != SVGUtil.JBDecoItemType.BMP) {
                    bitmap = JBResource.getBitmapFromDrawable(fileName);

                } else {
                    String path = StickerObject.getStickerCategoryFolder(stickerItem.getCategory()) + fileName + ".png";
                    bitmap = JBAssetUtil.getBitmap(path);
                }

            } catch (Exception e) {

            }

            // REMOVE LOADING FLAG
            memCacheLoadingKeys.remove(stickerKey);

            // Null when loading failed, since exceptions are caught and ignored above;
            // onPostExecute then leaves the cleared view empty.
            return bitmap;
        }

        @Override
        protected void onCancelled(Bitmap result) {

            // Only the task that added the key removes it, so a skipped duplicate cannot release
            // the key of the task still loading.
            if (!alreadyLoading) {
                memCacheLoadingKeys.remove(stickerKey);
            }
        }

        @Override
        protected void onPreExecute() {

            if (!alreadyLoading) {
                // Clears the old thumbnail so a recycled view does not show another sticker while
                // this one loads.
                this.imageView.setImageBitmap(null);
            }
        }

        @Override
        protected void onPostExecute(Bitmap resultBitmap) {

            if (resultBitmap != null && !alreadyLoading) {

                // MEMO: 트리거가 되는 이미지뷰가 다른 뷰로 변경되어있는지 체크
                if (this.imageView.getTag().equals(position)) {
                    this.imageView.setImageBitmap(resultBitmap);
                }
            }
        }
    }

    static class BitmapMemCache extends LruSoftCache<String, Bitmap> {
        public BitmapMemCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {

            // Finds the layout that getView registered for the removed key and clears its image
            // through the main thread, where views have to be updated.
            final StickerItemLayout layout = memCacheItemLayoutMap.get(key);

            if (layout != null && layout.imageView != null) {
                JBThread.runAsyncOnMain(new Runnable() {
                    @Override
                    public void run() {
                        layout.imageView.setImageBitmap(null);
                    }
                });
            }
        }
    };
}
