/*
 * Shows a scrolling grid of photo thumbnails for the shared picture list, with a fast scroll bar
 * and an optional ad banner. The outer view holds a JBScrollView, whose content is a vertical
 * LinearLayout wrapping one ContentLayout, and the scroll bar, added second so it draws above the
 * list. Scroll and thumb events come back into this class, which tells ContentLayout to place
 * pooled cell layouts only around the visible rows. ContentLayout hands each newly placed cell to
 * its LoadThread, which decodes bitmaps on a pool and delivers them on the main thread. Callers
 * must set an OnPhotoListListener before loadPhotoList and call release when done, so the loader
 * thread stops.
 */
package com.privodex.lib.gallery.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.ui.JBCBaseLayout;
import com.privodex.lib.gallery.ad.JBGalleryAd;
import com.privodex.lib.gallery.manager.JBGalleryStoreManager;
import com.privodex.lib.gallery.manager.JBGalleryViewManager;
import com.privodex.lib.gallery.model.JBGalleryPictureInfo;
import com.privodex.lib.gallery.model.JBGalleryPictureInfoList;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.ui.JBScrollView;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class JBGalleryPhotoListView extends ViewGroup {

    private static final String TAG = "PhotoListView";

    private static final int NO_POSITION = -1;

    /**
     * Single-column projection naming the image file path column of the media store.
     */
    private static final String[] THUMB_PROJECTION = {
        MediaStore.Images.ImageColumns.DATA
    };

    /**
     * Shared list instance; setIndex in performLoadPhotoList selects which list the cell indices
     * refer to, and the loader threads read it by those indices.
     */
    private JBGalleryPictureInfoList pictureInfoList = JBGalleryPictureInfoList.getInstance();
    /**
     * Height of the header area above the list. It becomes the scroll view's top padding, and with
     * clipToPadding off the photos scroll up underneath it. It also offsets the scroll bar's track
     * and the useScrollBar check.
     */
    private int scrollTitleConditionHeight;

    JBScrollView scrollView;

    LinearLayout scrollContentLayout;
    JBGalleryFastScrollBar scrollBar;

    ContentLayout photoContentLayout;

    private OnPhotoListListener onPhotoListListener;

    /**
     * hostView must already be measured, because its measured width and height fix the cell
     * geometry and the scroll bar track length here. Those values are not recomputed later.
     */
    public JBGalleryPhotoListView(Context context, View hostView, int cellSpace, int topHeight) {
        super(context);

        scrollTitleConditionHeight = topHeight;

        //////////////////////////////////////////////////
        // View 추가

        // Alloc Scroll View //
        scrollView = new JBScrollView(context);
        scrollView.setClipToPadding(false);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setPadding(0, scrollTitleConditionHeight, 0, 0);
        scrollView.setOnScrollListener(new ScrollListener());
        // Alloc Scroll Content Layout //
        {
            scrollContentLayout = new LinearLayout(context);
            scrollContentLayout.setOrientation(LinearLayout.VERTICAL);
            scrollContentLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            scrollView.addView(scrollContentLayout);
        }
        addView(scrollView);

        // Add to default scroll bar //
        scrollBar = new JBGalleryFastScrollBar(context);
        scrollBar.setOnFastScrollChangeListener(new FastScrollChangeListener());
        // Track height is the host height minus the header, so the bar spans only the area below
        // the header.
        scrollBar.setViewHeightAndMargin(hostView.getMeasuredHeight() - scrollTitleConditionHeight,
                (int) JBResource.getDimension("gallery_photo_fast_scroll_top_and_bottom_margin"),
                (int) JBResource.getDimension("gallery_photo_fast_scroll_right_margin"));
        addView(scrollBar);

        // Content Layout 추가
        photoContentLayout = new ContentLayout(context, hostView.getMeasuredWidth(), hostView.getMeasuredHeight(), scrollTitleConditionHeight, cellSpace);
        photoContentLayout.setOnContentListener(new ContentListener());
        {
            scrollContentLayout.addView(photoContentLayout);
        }

    }

    /////////////////////////////////////////////////////////////////////////////////////
    // PRIVATE; 포토 리스트 로드 수행

    /**
     * 포토 리스트 로드를 수행합니다.
     * @param runnable Runnable
     */
    private void performLoadPhotoList(int listIndex, final Runnable runnable) {
        // 경로를 설정
        pictureInfoList.setIndex(listIndex);

        // 섹션 포토 개수를 토대로 View 정렬을 수행
        photoContentLayout.refreshCells(getPhotoSortModeCount(), pictureInfoList.getPictureInfoSize());

        // Removing and re-adding the content view makes the LinearLayout lay it out again with the
        // height just fixed by refreshCells.
        scrollContentLayout.removeView(photoContentLayout);
        scrollContentLayout.addView(photoContentLayout);

        // 포지션 설정
        photoContentLayout.refreshPosition(0, true);

        // Posted so it runs after the pending layout pass, when the content height is final and
        // useScrollBar gives the right answer. The runnable passed in by loadPhotoList ends the
        // event blocking begun there. onPhotoListListener is called without a null check, so it
        // must be set first.
        post(new Runnable() {
            @Override
            public void run() {

                if(runnable != null) {
                    runnable.run();
                }

                onPhotoListListener.onLoaded();

                showAndRefreshScrollBar();

                photoContentLayout.refreshSubviewsForLoaded();
            }
        });

    }

    /////////////////////////////////////////////////////////////////////////////////////
    // Photo sort mode

    /**
     * 현재 사용 포토 한 라인 개수를 출력합니다.
     * @return int
     */
    protected int getPhotoSortModeCount() {
        // The sort mode's int value is the number of columns; the layout code handles 3 as three
        // columns and any other value as four.
        return JBGalleryViewManager.getManager().getSortMode().asInt();
    }

    public JBGalleryFastScrollBar getScrollBar() {
        return scrollBar;
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC; 포토 리스트 로드 수행

    /**
     * 포토 리스트를 로드합니다.
     */
    public void loadPhotoList(final int listIndex) {

        // Resets the scroll offset before the new list is laid out, so refreshPosition(0, ...)
        // matches what is on screen.
        scrollView.scrollTo(scrollView.getScrollX(), 0);

        // Touch input stays blocked until EndInteractionRunnable runs inside the posted step of
        // performLoadPhotoList.
        JBCInteraction.beginIgnoringAllEvents();

        final EndInteractionRunnable interactionRunnable = new EndInteractionRunnable();

        // Before the first measure pass the view has no height yet. A new background thread polls
        // with short sleeps until a height appears, then runs the load on the main thread.
        // Otherwise the load runs at once on the calling thread.
        if(getMeasuredHeight() == 0) {
            JBThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    while (getMeasuredHeight() == 0) {
                        JBThread.sleepCurrentThreadUnException(0.025f);
                    }

                    JBThread.runAsyncOnMain(new PerformLoadPhotoListRunnable());
                }

                class PerformLoadPhotoListRunnable implements Runnable {

                    @Override
                    public void run() {
                        performLoadPhotoList(listIndex, interactionRunnable);
                    }

                }

            }, JBThread.Type.NEW);
        }
        else {
            performLoadPhotoList(listIndex, interactionRunnable);
        }

    }

    class EndInteractionRunnable implements Runnable {

        @Override
        public void run() {
            JBCInteraction.endIgnoringAllEvents();
        }

    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
    }

    @Override
    protected void onLayout(boolean change, int left, int top, int right, int bottom) {
        scrollView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        {
            int scrollBarLeft = getMeasuredWidth() - scrollBar.getMeasuredWidth();
            // Centers the bar vertically in the area below the header. Example: height 2000,
            // header 200, bar 1600 gives a top of 200 + (2000 − 1600 − 200) / 2 = 300.
            int scrollBarTop = scrollTitleConditionHeight + (getMeasuredHeight() - scrollBar.getMeasuredHeight() - scrollTitleConditionHeight) / 2;
            scrollBar.layout(scrollBarLeft, scrollBarTop, scrollBarLeft + scrollBar.getMeasuredWidth(), scrollBarTop + scrollBar.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        scrollView.measure(
                MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        // The scroll bar gets the parent's own measure specs and sizes itself within them.
        scrollBar.measure(
                widthMeasureSpec,
                heightMeasureSpec);

    }

    interface OnContentListener {

        public void onContentClick(View view, int position);

    }

    /**
     * 스크롤 상태를 리스너 클래스 입니다.
     */
    class ScrollListener implements JBScrollView.OnScrollListener {

        @Override
        public void onScrollChanged(JBScrollView sender, int x, int y, int oldX, int oldY) {
            // Each scroll callback forwards to a protected hook, so a subclass can change the
            // behavior by overriding the hook.
            onScrollViewScrollChanged(x, y, oldX, oldY);
        }

        @Override
        public void onScrollStarted() {
            onScrollViewScrollStarted();
        }

        @Override
        public void onScrollEnded() {
            onScrollViewScrollEnded();
        }

    }

    class FastScrollChangeListener implements JBGalleryFastScrollBar.OnFastScrollChangeListener {

        @Override
        public void onThumbChanged(JBGalleryFastScrollBar sender, float ratio) {
            onScrollBarThumbChanged(ratio);
        }

    }

    class ContentListener implements OnContentListener {

        @Override
        public void onContentClick(View view, int position) {
            onPhotoContentClick(view, position);
        }

    }

    protected void onPhotoContentClick(View view, int position) {

        onPhotoListListener.onItemClick(view, position);

    }

    protected void onScrollViewScrollStarted() {

    }

    protected void onScrollViewScrollEnded() {

    }

    protected void onScrollViewScrollChanged(int x, int y, int oldX, int oldY) {

        // Non-synchronous mode widens the window by 1.5 cells each way and queues every newly
        // shown cell for background decoding, so fast scrolling does not block the main thread.
        photoContentLayout.refreshPosition(y, false);

        // Ratio is the offset over the largest possible offset, which is content height minus the
        // visible height below the padding. Example: content 3000, view 1800, padding 200 gives a
        // largest offset of 1400, so y = 700 puts the thumb at 0.5.
        scrollBar.setThumbPositionRatio((float) y / (scrollContentLayout.getHeight() - (scrollView.getHeight() - scrollView.getPaddingTop())));
        scrollBar.showAndHideAnimated(1.f);

    }

    protected void onScrollBarThumbChanged(float ratio) {

        // Reverse of the mapping in onScrollViewScrollChanged: the thumb value is divided by the
        // track length and then scaled by the same largest scroll offset.
        scrollView.scrollTo(0, (int) (((ratio / scrollBar.getTrackLength())
                * (scrollContentLayout.getHeight() - (scrollView.getHeight() - scrollView.getPaddingTop())))));

    }

    public void setOnPhotoListListener(OnPhotoListListener onPhotoListListener) {
        this.onPhotoListListener = onPhotoListListener;
    }

    public void showAndRefreshScrollBar() {

        scrollBar.showAndHideAnimated(1.5f);
        scrollBar.setVisibility(useScrollBar() ? VISIBLE : INVISIBLE);

    }

    protected boolean useScrollBar() {
        // The bar is shown only when the content is taller than the scroll view minus the header,
        // that is, when there is something to scroll.
        return scrollContentLayout.getHeight() > scrollView.getHeight() - scrollTitleConditionHeight;
    }

    public void smoothScrollToTop() {
        scrollView.smoothScrollTo(0, 0);
    }

    public void performHideCompleted() {

        photoContentLayout.refreshSubviewsForHideCompleted();

    }

    public void performShowCompleted() {

        photoContentLayout.refreshSubviewsForShowCompleted();

    }

    public void release() {

        // Only sets a stop flag. The loader thread finishes its current poll or sleep, then leaves
        // its loop and shuts down its pool.
        photoContentLayout.loadThread.release();

    }

    /**
     * Sort mode를 변경을 수행합니다.
     */
    public boolean refreshPhotoSortMode() {

        // Returns false and changes nothing while a scroll is in progress; the caller can retry
        // later.
        if(scrollView.isScrolling()) {
            return false;
        }

        JBCInteraction.beginIgnoringAllEvents();

        // Keeps the photo index at the top of the screen so the same photo stays in view after the
        // column count changes. Example: with 3 columns, index 6 (row 2) maps to row 1 under 4
        // columns, because getScrollY truncates 6 / 4 to 1.
        int contentTopIndex = photoContentLayout.getFirstVisibleIndex(scrollView.getScrollY());

        // Rebuilding the cells releases every placed layout and bumps the loader's generation
        // count, so decodes still running for the old grid are dropped.
        photoContentLayout.refreshCells(getPhotoSortModeCount());

        int scrollY = photoContentLayout.getScrollY(contentTopIndex);
        // The scroll view is moved only after the content has been laid out for the new grid;
        // scrolling first could be clamped to the old, shorter height.
        photoContentLayout.refreshPosition(scrollY, true, new Runnable() {
            @Override
            public void run() {

                scrollView.scrollTo(scrollView.getScrollX(), scrollY);

                showAndRefreshScrollBar();

                JBCInteraction.endIgnoringAllEvents();

            }
        });

        return true;
    }

    /**
     * 실제 포토 스크롤 섹션 레이아웃입니다.
     */
    class ContentLayout extends ViewGroup {

        /**
         * Places cells in a fixed grid and reuses a pool of item views. cellUsedLayouts and
         * cellUsedLayoutMap always hold the same layouts, keyed by the photo index stored in each
         * layout's tag; free layouts sit on cellReusableLayouts with tag NO_POSITION.
         */
        private OnContentListener onContentListener;

        /**
         * Smallest height the content may take, the host height minus the header, so short lists
         * still fill the screen and the ad can sit at its bottom.
         */
        private int defaultContentHeight;
        /**
         * Height actually given to this view in measure; either defaultContentHeight or the grid
         * and ad height plus one bottom gap.
         */
        private int viewContentHeight;

        private int adBannerHeight = 0;

        private int cellContentCount;
        private int cellContentLineCount;
        private int cellContentHeight;
        private int cellContentSortCount;

        private LoadThread loadThread;

        private int cellSpace;

        private int cell3Length;
        private int[] cell3Height = new int[3];
        private int[] cell3PositionEnd = new int[3];
        private int[] cell3PositionStart = new int[3];
        private int[] cell3Width = new int[3];

        private int cell4Length;
        private int[] cell4Height = new int[4];
        private int[] cell4PositionEnd = new int[4];
        private int[] cell4PositionStart = new int[4];
        private int[] cell4Width = new int[4];

        private View adBannerView;
        private JBCBaseLayout adBannerLayout;

        /**
         * Fixed pool of 150 layouts made in the constructor; the pool never grows, and
         * refreshPosition takes from it without checking its size.
         */
        private Stack<JBGalleryPhotoListItemLayout> cellReusableLayouts;
        private LinkedList<JBGalleryPhotoListItemLayout> cellUsedLayouts;

        private Map<Integer, JBGalleryPhotoListItemLayout> cellUsedLayoutMap;

        public ContentLayout(Context context, int width, int height, int topHeight, int space) {

            super(context);

            cellSpace = space;

            defaultContentHeight = height - topHeight;

            //      width = (cell * 3) + (space * 4)
            cell3Length = (int) (Math.floor((width - (cellSpace * 4)) / (float) 3));

            // Columns are placed from both edges inward so the outer gaps equal cellSpace exactly
            // and the middle column takes the rounding remainder. Example: width 1080, space 4
            // gives length floor(1064 / 3) = 354, columns at 4–358, 362–718 and 722–1076, so the
            // middle one is 356 wide.
            cell3PositionStart[0] = cellSpace;
            cell3PositionEnd[0] = cell3PositionStart[0] + cell3Length;

            cell3PositionEnd[2] = width - cellSpace;
            cell3PositionStart[2] = cell3PositionEnd[2] - cell3Length;

            cell3PositionStart[1] = cell3PositionEnd[0] + cellSpace;
            cell3PositionEnd[1] = cell3PositionStart[2] - cellSpace;

            for(int i = 0; i < 3; i++) {
                cell3Width[i] = cell3PositionEnd[i] - cell3PositionStart[i];
                cell3Height[i] = cell3Length;
            }

            // Same scheme for four columns, with the third column taking the remainder. Example:
            // width 1081, space 4 gives length 265, and the third column spans 542–808, 266 wide.
            cell4Length = (int) (Math.floor((width - (cellSpace * 5)) / (float) 4));

            cell4PositionStart[0] = cellSpace;
            cell4PositionEnd[0] = cell4PositionStart[0] + cell4Length;

            cell4PositionStart[1] = cell4PositionEnd[0] + cellSpace;
            cell4PositionEnd[1] = cell4PositionStart[1] + cell4Length;

            cell4PositionEnd[3] = width - cellSpace;
            cell4PositionStart[3] = cell4PositionEnd[3] - cell4Length;

            cell4PositionStart[2] = cell4PositionEnd[1] + cellSpace;
            cell4PositionEnd[2] = cell4PositionStart[3] - cellSpace;

            for(int i = 0; i < 4; i++) {
                cell4Width[i] = cell4PositionEnd[i] - cell4PositionStart[i];
                cell4Height[i] = cell4Length;
            }

            cellContentSortCount = getPhotoSortModeCount();

            cellReusableLayouts = new Stack<>();
            cellUsedLayouts = new LinkedList<>();

            cellUsedLayoutMap = new LinkedHashMap<>();

            // The tag holds the photo index, so a click reports the list position of the cell that
            // was tapped.
            OnClickListener clickListener = new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            if(onContentListener != null) {
                                onContentListener.onContentClick(v, (Integer) v.getTag());
                            }

                        }

                    };

            // Every pooled layout is added as a child once, up front, and is hidden until placed,
            // so scrolling changes only tags and visibility and never adds or removes views.
            for(int i = 0; i < 150; i++) {

                JBGalleryPhotoListItemLayout itemLayout = new JBGalleryPhotoListItemLayout(context);

                itemLayout.setOnClickListener(clickListener);

                itemLayout.setTag(NO_POSITION);

                itemLayout.debugTag = i;

                itemLayout.setVisibility(View.INVISIBLE);

                this.addView(itemLayout);

                cellReusableLayouts.push(itemLayout);

            }

            // The banner height is fixed here; refreshCells adds it to the content height and
            // onLayout puts the banner either after the third row or at the bottom.
            if(JBGalleryAd.useAd()) {

                adBannerHeight = JBGalleryAd.getAdapter().getPhotoListAdViewHeight();

                adBannerView = JBGalleryAd.getAdapter().getPhotoListAdView(context);

                adBannerLayout = new JBCBaseLayout(context);
                adBannerLayout.addView(adBannerView);
                adBannerLayout.setViewAlignment(JBCBaseLayout.ViewAlignment.FILL);

                this.addView(adBannerLayout);
            }

            // The loader thread runs from construction until release sets its flag.
            loadThread = new LoadThread();
            loadThread.start();

        }

        public void setOnContentListener(OnContentListener onContentListener) {
            this.onContentListener = onContentListener;
        }

        public void refreshSubviewsForLoaded() {

            if(adBannerView != null) {
                JBGalleryAd.getAdapter().loadPhotoListAdView(adBannerView, null, null, true);
            }

        }

        public void refreshSubviewsForHideCompleted() {

            if(adBannerView != null) {
                JBGalleryAd.getAdapter().resetPhotoListAdView(adBannerView);
            }

        }

        public void refreshSubviewsForShowCompleted() {

        }

        public void clearReusableLayouts() {
            clearReusableLayouts(NO_POSITION, NO_POSITION);
        }

        /**
         * Returns every used layout whose index lies outside the inclusive range [startIndex,
         * endIndex] to the pool. With both bounds NO_POSITION, any real index (0 or more) is
         * greater than −1, so all used layouts are released. The map entry is removed by the old
         * tag before the tag is reset.
         */
        public void clearReusableLayouts(int startIndex, int endIndex) {

            List<JBGalleryPhotoListItemLayout> notUsedLayoutList = new LinkedList<>();

            for(JBGalleryPhotoListItemLayout itemLayout : cellUsedLayouts) {
                int tag = (Integer) itemLayout.getTag();
                if(tag < startIndex || tag > endIndex) {
                    notUsedLayoutList.add(itemLayout);
                }
            }

            for(JBGalleryPhotoListItemLayout itemLayout : notUsedLayoutList) {

                cellUsedLayouts.remove(itemLayout);
                cellUsedLayoutMap.remove(itemLayout.getTag());

                cellReusableLayouts.push(itemLayout);

                itemLayout.setTag(NO_POSITION);
                itemLayout.setVisibility(View.INVISIBLE);
                itemLayout.clearBitmap();

            }

        }

        public void refreshCells(int sortCount) {
            refreshCells(sortCount, cellContentCount);
        }

        /**
         * Rows are the cell count over columns, rounded up. Example: 10 photos in 3 columns of 354
         * with space 4 give 4 rows and a height of 354 × 4 + 4 × 5 = 1436. With zero photos the
         * height is 4, so the default height is used.
         */
        public void refreshCells(int sortCount, int cells) {

            cellContentCount = cells;
            cellContentSortCount = sortCount;
            cellContentLineCount = (int) Math.ceil(cellContentCount / (float) cellContentSortCount);
            cellContentHeight = (getCellLength() * cellContentLineCount) + (cellSpace * (cellContentLineCount + 1));

            int contentHeight = cellContentHeight + adBannerHeight;

            // If using default height. (add space).
            if(contentHeight < defaultContentHeight) {
                viewContentHeight = defaultContentHeight;
            }
            else {
                viewContentHeight = contentHeight + cellSpace;
            }

            // The view is measured at once with the new height, so the scroll range is correct
            // before the next layout pass.
            measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(viewContentHeight, MeasureSpec.EXACTLY));

            clearReusableLayouts();

            // Bumps the loader's generation count; every queued or running decode that saw an
            // older count discards its result.
            loadThread.clearBitmapThread();

        }

        public void refreshPosition(int scrollY, boolean checkFirstContentView) {
            refreshPosition(scrollY, checkFirstContentView, null);
        }

        public void refreshPosition(int scrollY, boolean checkFirstContentView, final Runnable runnable) {

            //////////////////////////////////////////////////
            // 임시로 차이를 조정하여 리스트를 정렬합니다.

            int firstIndex = 0;
            // In synchronous mode the window starts 1.5 cells above scrollY and ends one viewport
            // below it, with no extra margin below.
            int lastIndex = 0;
            if(checkFirstContentView) {
                firstIndex = getFirstVisibleIndex((int) (scrollY - (getCellLength() * 1.5f)));
                lastIndex = getLastVisibleIndex(scrollY);
            }
            else {
                firstIndex = getFirstVisibleIndex((int) (scrollY - (getCellLength() * 1.5f)));
                lastIndex = getLastVisibleIndex((int) (scrollY + (getCellLength() * 1.5f)));
            }

            // Used layouts outside [firstIndex, lastIndex] go back to the pool first. The pops below
            // then have free layouts to take.
            clearReusableLayouts(firstIndex, lastIndex);

            int sync = 0;

            // Only indices that have no layout yet get one, so cells already on screen keep their
            // bitmaps. In synchronous mode the first two rows' worth of new cells (columns × 2)
            // are decoded on this thread before returning; the rest go to the loader queue.
            for(int i = firstIndex; i <= lastIndex; i++) {

                if(!cellUsedLayoutMap.containsKey(i)) {

                    JBGalleryPhotoListItemLayout itemLayout = cellReusableLayouts.pop();

                    cellUsedLayouts.add(itemLayout);
                    cellUsedLayoutMap.put(i, itemLayout);

                    itemLayout.setTag(i);
                    itemLayout.setVisibility(View.VISIBLE);
                    // Clearing the old bitmap keeps a recycled layout from showing another photo
                    // while its own loads.
                    itemLayout.clearBitmap();

                    // 동기로 로딩을 수행합니다.
                    if(checkFirstContentView && sync < cellContentSortCount * 2) {
                        loadThread.addLoadBitmapSync(itemLayout);
                        sync++;
                    }
                    // 로딩을 실시합니다.
                    else {
                        loadThread.addLoadBitmap(itemLayout);
                    }

                }

            }

            // Layout is requested on a later main-thread pass, and the callback runs after that
            // request, not after layout has finished.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();

                    if(runnable != null) {
                        runnable.run();
                    }
                }
            });

        }

        public int getCellLength() {

            if(cellContentSortCount == 3) {
                return cell3Length;
            }
            else {
                return cell4Length;
            }

        }

        /**
         * Returns the first index of the row at scrollY; negative offsets clamp to row 0. Example:
         * scrollY 1000 with row pitch 354 + 4 = 358 gives floor(2.79) = 2, so index 6 with 3
         * columns.
         */
        public int getFirstVisibleIndex(int scrollY) {
            if(scrollY < 0) {
                scrollY = 0;
            }

            return ((int) (Math.floor(scrollY / (float) (getCellLength() + cellSpace)) * cellContentSortCount));

        }

        public int getLastVisibleIndex(int scrollY) {

            // Goes up two levels, past the LinearLayout to the scroll view, and uses that height
            // as the viewport. If either level is not a ViewGroup, the height stays 0.
            int controllerHeight = 0;
            if(getParent() != null) {
                if(getParent() instanceof ViewGroup) {
                    ViewGroup parentGroup = (ViewGroup) getParent();
                    if(parentGroup.getParent() != null) {
                        if(parentGroup.getParent() instanceof ViewGroup) {
                            ViewGroup grandParentGroup = (ViewGroup) parentGroup.getParent();
                            controllerHeight = grandParentGroup.getHeight();
                        }
                    }
                }
            }

            // Rounds the bottom edge up to a whole row and returns the first index of the next
            // row, so one extra cell is included. Example: scrollY 1000, viewport 1800, pitch 358
            // gives ceil(7.82) = 8, so index 24 with 3 columns, capped at count − 1. An empty list
            // gives −1, and no cells are placed.
            int index = ((int) (Math.ceil((scrollY + controllerHeight) / (float) (getCellLength() + cellSpace)) * (float) cellContentSortCount));

            if(index < cellContentCount) {
                return index;
            }
            else {
                return cellContentCount - 1;
            }

        }

        public int getScrollY(int index) {
            // Top offset of the row holding index. Example: index 7 with 3 columns truncates to
            // row 2, so the offset is 2 × 358 = 716.
            return ((int) (index / (float) cellContentSortCount)) * (getCellLength() + cellSpace);
        }

        /**
         * Background loader. The main thread adds work to loadLayoutQueue; this thread polls it
         * and sends each still-valid item to bitmapThreadPool for decoding. The decoded bitmap is
         * set on the main thread only if the layout still shows the same index and no refreshCells
         * happened in between.
         */
        class LoadThread extends Thread {

            private Queue<LoadThreadObject> loadLayoutQueue;
            private ThreadPoolExecutor bitmapThreadPool;

            /**
             * Generation count read by the decode tasks; refreshCells increments it to cancel
             * everything that started earlier.
             */
            private int clearBitmapThreadCount = 0;

            private volatile boolean releaseThread;

            /**
             * Records the layout together with the index it held when queued, so the loader can
             * tell if the layout has since been reused for another photo.
             */
            class LoadThreadObject {

                private JBGalleryPhotoListItemLayout itemLayout;
                private Object tag;

                public LoadThreadObject(JBGalleryPhotoListItemLayout itemLayout) {

                    this.itemLayout = itemLayout;
                    this.tag = itemLayout.getTag();

                }

                public JBGalleryPhotoListItemLayout getItemLayout() {
                    return itemLayout;
                }

                public int getItemPosition() {
                    return (Integer) tag;
                }

            }

            private LoadThread() {

                loadLayoutQueue = new ConcurrentLinkedQueue<>();

                // With an unbounded work queue the executor never goes past its 3 core threads,
                // because extra threads start only when the queue is full.
                bitmapThreadPool = new ThreadPoolExecutor(3, 6, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

            }

            /**
             * Gives the layout its photo's pixel size before the bitmap arrives, reading only the
             * file header and only once per picture, since the size is stored on the picture info.
             * For 90 or 270 degrees the sides are swapped. Example: 4000 × 3000 at 90 becomes 3000
             * × 4000.
             */
            private void refreshLoadLayoutView(JBGalleryPhotoListItemLayout itemLayout) {

                JBGalleryPictureInfo pictureInfo = pictureInfoList.getPictureInfo((Integer) itemLayout.getTag());

                int orientation = pictureInfo.getOrientation();

                if(!pictureInfo.isSized()) {

                    // 사이즈를 구함 //
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(pictureInfo.getPath(), options);

                    pictureInfo.setSize(options.outWidth, options.outHeight);

                }

                int width, height;

                if(orientation == 0 || orientation == 180) {
                    width = pictureInfo.getWidth();
                    height = pictureInfo.getHeight();
                }
                else {
                    width = pictureInfo.getHeight();
                    height = pictureInfo.getWidth();
                }

                itemLayout.setBitmapSize(width, height);

                // Four-column cells use fill mode and three-column cells do not.
                if(cellContentSortCount == 3) {
                    itemLayout.setFill(false);
                }
                else {
                    itemLayout.setFill(true);
                }

                itemLayout.refreshBaseLayout();

            }

            /**
             * Returns the cached thumbnail for the photo, or makes one and caches it, or returns
             * the placeholder drawable. Returns null for an unplaced layout or when an exception
             * is caught.
             */
            private Bitmap getBitmap(JBGalleryPhotoListItemLayout itemLayout) {

                Bitmap bitmap = null;

                try {

                    BitmapFactory.Options minOption = new BitmapFactory.Options();
                    BitmapFactory.Options quarterOption = new BitmapFactory.Options();
                    quarterOption.inSampleSize = 4;

                    int listIndex = (Integer) itemLayout.getTag();
                    if(listIndex != NO_POSITION) {

                        JBGalleryPictureInfo pictureInfo = pictureInfoList.getPictureInfo(listIndex);

                        // 매번 사진정보를 로딩하고 해당 bitmap 사이즈를 산출합니다. //
                        int orientation = pictureInfo.getOrientation();

                        // Cache key is "P" followed by the media id, so each photo has one cache
                        // entry.
                        String storedKey = "P" + String.valueOf(pictureInfo.getId());

                        // 캐시된 파일이 존재할 경우 //
                        if(JBGalleryStoreManager.getManager().existsCacheBitmap(storedKey)) {

                            bitmap = JBGalleryStoreManager.getManager().getCacheBitmap(storedKey);

                        }

                        // 캐시된 파일이 존재하지 않을 경우 //
                        else {

                            // 원본을 읽어옴 //
                            File file = new File(pictureInfo.getPath());
                            if(file.exists() && file.length() != 0) {

                                // 비트맵 생성 //
                                bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContext().getContentResolver(), pictureInfo.getId(), MediaStore.Images.Thumbnails.MINI_KIND, minOption);

                                // If the media store has no mini thumbnail, the file itself is
                                // decoded at a quarter of its size; if that also fails, the
                                // placeholder is returned without caching.
                                if(bitmap == null) {
                                    // 파일 디코딩을 수행.
                                    bitmap = BitmapFactory.decodeFile(pictureInfo.getPath(), quarterOption);
                                }

                                if(bitmap == null) {
                                    return BitmapFactory.decodeResource(getContext().getResources(),
                                            JBResource.getId("drawable", "gallery_none"));
                                }

                                // 해당 비트맵 길이 산출 //
                                int width = bitmap.getWidth();
                                int height = bitmap.getHeight();
                                int thumbLength = width > height ? width : height;

                                // 사이징 스케일 계산 //
                                float scale = 1;
                                // Shrinks by the longest side. Example: a 640 × 480 thumbnail has
                                // a longest side over 512 and becomes 160 × 120; 300 × 200 is
                                // halved; sides of 256 or less are kept.
                                if(thumbLength > 512) {
                                    scale = 0.25f;
                                }
                                else if(thumbLength > 256) {
                                    scale = 0.5f;
                                }

                                // Scaling and EXIF rotation happen in one createBitmap pass, so
                                // the cached bitmap is already upright and never needs rotating
                                // again.
                                if(orientation != 0 || scale != 1.f) {

                                    int scaleWidth = (int) (bitmap.getWidth() * scale);
                                    int scaleHeight = (int) (bitmap.getHeight() * scale);

                                    Matrix matrix = new Matrix();
                                    matrix.setScale(scale, scale);
                                    matrix.postRotate(orientation, scaleWidth / (float) 2, scaleHeight / (float) 2);

                                    Bitmap transformedBmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

                                    // createBitmap may return the source itself when nothing
                                    // changes, so the source is recycled only if a new bitmap was
                                    // made.
                                    if(bitmap != transformedBmp) {
                                        bitmap.recycle();
                                    }

                                    bitmap = transformedBmp;

                                }

                                JBGalleryStoreManager.getManager().saveCacheBitmap(bitmap, storedKey);

                            }
                            else {
                                bitmap = null;
                            }

                        }

                        // 파일이 없을 경우 //
                        if(bitmap == null) {
                            return BitmapFactory.decodeResource(getContext().getResources(),
                                    JBResource.getId("drawable", "gallery_none"));
                        }

                        return bitmap;

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;

            }

            public void addLoadThreadObject(LoadThreadObject loadThreadObject) {
                loadLayoutQueue.add(loadThreadObject);
            }

            /**
             * Decodes on the calling thread and sets the bitmap at once; used for the first rows
             * after a jump so they show without waiting on the loader.
             */
            public void addLoadBitmapSync(JBGalleryPhotoListItemLayout itemLayout) {

                Bitmap bitmap = getBitmap(itemLayout);

                refreshLoadLayoutView(itemLayout);

                itemLayout.setBitmap(bitmap);

            }

            /**
             * Sizes the layout at once; the bitmap arrives later through the loader thread.
             */
            public void addLoadBitmap(JBGalleryPhotoListItemLayout itemLayout) {

                refreshLoadLayoutView(itemLayout);

                addLoadThreadObject(new LoadThreadObject(itemLayout));

            }

            public void clearBitmapThread() {

                clearBitmapThreadCount++;

            }

            public LoadThreadObject getLoadThreadObject() {

                return loadLayoutQueue.poll();

            }

            public void release() {
                releaseThread = true;
            }

            @Override
            public void run() {

                // Busy loop with short sleeps while the queue is empty. It exits only after
                // release sets the volatile flag.
                while(!releaseThread) {

                    if(!loadLayoutQueue.isEmpty()) {

                        LoadThreadObject loadThreadObject = null;

                        try {
                            loadThreadObject = getLoadThreadObject();
                        } catch (Exception e) {}

                        if(loadThreadObject != null) {

                            final JBGalleryPhotoListItemLayout loadLayout = loadThreadObject.getItemLayout();

                            // 큐에서 꺼냅니다. //
                            final int itemPosition = loadThreadObject.getItemPosition();

                            // pop 에서 view의 tag를 꺼냅니다. //
                            final int loadLayoutPosition = (Integer) loadThreadObject.getItemLayout().getTag();

                            // Snapshot of the generation count; the decode task compares against
                            // it to detect a refreshCells that happened after queuing.
                            final int nowBitmapThreadCount = clearBitmapThreadCount;

                            // 큐에서 꺼낸 view의 pos와 pop에서 꺼낸 view의 pos가 다를경우 작업 처리를 중지합니다. //
                            if(loadLayoutPosition != NO_POSITION && itemPosition == loadLayoutPosition) {

                                bitmapThreadPool.execute(new Runnable() {
                                    @Override
                                    public void run() {

                                        // pop 에서 view의 tag를 꺼냅니다. //
                                        boolean run = (loadLayoutPosition == (Integer) loadLayout.getTag() && nowBitmapThreadCount == clearBitmapThreadCount);

                                        if(run) {

                                            final Bitmap bitmap = getBitmap(loadLayout);

                                            run = (loadLayoutPosition == (Integer) loadLayout.getTag() && nowBitmapThreadCount == clearBitmapThreadCount);

                                            if(run) {

                                                JBThread.runSyncOnMain(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        // pop 에서 view의 tag를 꺼냅니다. //
                                                        boolean run = (loadLayoutPosition == (Integer) loadLayout.getTag() && nowBitmapThreadCount == clearBitmapThreadCount);

                                                        // 강제 init을 수행했을 경우 중지합니다. //
                                                        if(run) {
                                                            loadLayout.setBitmap(bitmap);
                                                            loadLayout.showPictureImageView();
                                                        }
                                                    }

                                                });

                                            }

                                        }

                                        // Short pause after each task, which spaces out the work
                                        // on each pool thread.
                                        JBThread.sleepCurrentThreadUnException(0.0025f);

                                    }
                                });

                            }

                        }
                        else {
                            JBThread.sleepCurrentThreadUnException(0.05f);
                        }

                    }
                    else {
                        JBThread.sleepCurrentThreadUnException(0.05f);
                    }

                }

                // shutdown lets queued decode tasks finish but accepts no new ones.
                bitmapThreadPool.shutdown();

            }

        }


        @Override
        protected void onLayout(boolean change, int left, int top, int right, int bottom) {

            // 아이템 레이아웃을 연산함.
            for(JBGalleryPhotoListItemLayout itemLayout : cellUsedLayouts) {

                // Cells are placed by index. Example: index 7 with 3 columns of 354, space 4 gives
                // column 1, row 2, top (4 + 354) × 2 + 4 = 720.
                int index = (Integer) itemLayout.getTag();

                int cellLeft, cellTop, cellRight, cellBottom = 0;

                int cellX = index % cellContentSortCount;
                int cellY = (int) (Math.floor(index / (float) cellContentSortCount));

                // Position for 부모
                if(cellContentSortCount == 3) {
                    cellLeft = cell3PositionStart[cellX];
                    cellRight = cell3PositionEnd[cellX];
                    cellTop = (cellSpace + cell3Length) * cellY + cellSpace;
                    cellBottom = cellTop + cell3Length;
                }
                else {
                    cellLeft = cell4PositionStart[cellX];
                    cellRight = cell4PositionEnd[cellX];
                    cellTop = (cellSpace + cell4Length) * cellY + cellSpace;
                    cellBottom = cellTop + cell4Length;
                }

                // When the content is taller than the default height, the banner sits after the
                // third row, so rows 3 and later move down by the banner height plus one gap.
                if(adBannerHeight > 0 && viewContentHeight > defaultContentHeight) {
                    if(cellY >= 3) {
                        cellTop += adBannerHeight + cellSpace;
                        cellBottom += adBannerHeight + cellSpace;
                    }
                }

                itemLayout.layout(cellLeft, cellTop, cellRight, cellBottom);

            }

            // 광고 레이아웃을 연산함.
            if(adBannerLayout != null && adBannerHeight > 0) {

                int itemTop = 0;

                // A tall list puts the banner after row 3, at (space + cell) × 3 + space, for
                // example 1078 with 354 cells and space 4. A short list puts it at the bottom of
                // the default height.
                if(viewContentHeight > defaultContentHeight) {
                    itemTop = ((cellSpace + getCellLength()) * 3) + cellSpace;
                }
                else {
                    itemTop = viewContentHeight - adBannerHeight;
                }

                right = getMeasuredWidth();
                bottom = itemTop + adBannerHeight;

                adBannerLayout.layout(0, itemTop, right, bottom);
            }

        }

        /**
         * Height is always viewContentHeight, whatever spec the parent gives. Only placed cells
         * are measured, and only when their size for the current column count differs from what
         * they already have.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Cell layout 연산.
            super.onMeasure(
                    widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(viewContentHeight, MeasureSpec.EXACTLY));

            // 아이템 레이아웃을 연산함.
            for(JBGalleryPhotoListItemLayout itemLayout : cellUsedLayouts) {

                int index = (Integer) itemLayout.getTag();

                int width = 0;
                int height = 0;

                int cellX = index % cellContentSortCount;

                if(cellContentSortCount == 3) {
                    width = cell3Width[cellX];
                    height = cell3Height[cellX];
                }
                else {
                    width = cell4Width[cellX];
                    height = cell4Height[cellX];
                }

                if(itemLayout.getMeasuredWidth() != width || itemLayout.getMeasuredHeight() != height) {
                    itemLayout.measure(
                            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                }

            }

            // 광고 레이아웃을 연산함.
            if(adBannerLayout != null && adBannerHeight > 0) {
                adBannerLayout.measure(
                        widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(adBannerHeight, MeasureSpec.EXACTLY));
            }

        }

    }

    /**
     * Callbacks from the list: onLoaded runs once after each loadPhotoList has laid out and ended
     * its event blocking, and onItemClick gets the tapped cell and its photo index.
     */
    public interface OnPhotoListListener {

        // 포토 리스트가 모두 로딩됬을 경우.
        public void onLoaded();

        // 포토 리스트의 항목이 선택되었을 경우 //
        public void onItemClick(View sender, int position);

        // 하단 광고를 선택했을 경우.
        public void onAdClick();

    }

}
