/*
 * Builds a horizontal strip of filter themes. Each theme becomes a group that holds a theme button
 * and a hidden row of filter buttons, created from the filter service's photoAndNormalPresetThemes
 * list. Filter previews start from the image in the currently selected slot, scaled so its longer
 * side is at most 200 px. Background tasks then render one preview per filter and cache it by
 * filter name in a map whose monitor also guards the shared thumbnail info. removeBitmapInfo,
 * reached through release and finalize, clears the buttons, recycles the cache and frees that
 * info. Clicks play a selection animation while JBCInteraction ignores events, then go to the base
 * class and to the registered listener.
 */
package com.privodex.Moldiv.collage.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.main.filter.FilterService;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.engine.preset.JBPresetFilter;
import com.privodex.lib.engine.preset.JBPresetTheme;
import com.privodex.lib.gl.capture.model.JBGLCaptureFilter;
import com.privodex.lib.gl.capture.ui.theme.JBGLCaptureThemeButton;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBHorizontalExpandableListLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class FilterThemeListLayout extends JBHorizontalExpandableListLayout {

    private static final String TAG = FilterThemeListLayout.class.getSimpleName();

    /**
     * Receives category and item click callbacks; when it is null, clicks are handled only by the
     * base class.
     */
    private OnListListener listListener;

    /**
     * Filtered previews keyed by filter name; its monitor also guards thumbnailBitmapInfo, so
     * ThumbnailTask, setFilterListThumbnail and removeBitmapInfo never touch either one at the
     * same moment.
     */
    private HashMap<String, Bitmap> filteredBitmapMap = new HashMap<>();
    /**
     * Engine-side info built from thumbnailBitmap that every filter renders from; it is replaced
     * on each setFilterListThumbnail call that finds a selected slot.
     */
    private JBBitmapInfo thumbnailBitmapInfo;
    /**
     * Downscaled source image, also shown in each filter button as a placeholder until its
     * filtered version arrives.
     */
    private Bitmap thumbnailBitmap;

    /**
     * Fixed strip height: 73 converted to pixels by JBResource.getPxInt.
     */
    public static int getThemeListLayoutHeight() {
        return JBResource.getPxInt(73.0f);
    }

    public FilterThemeListLayout(Context context) {
        super(context);
    }

    /**
     * The theme list is read now, but the groups are added inside a runnable given to
     * JBThread.runAsyncOnMain, so they appear only once it runs; each theme's position i becomes
     * its group index and its button tag.
     */
    @Override
    public void initListLayout(final Context context)
    {
        ArrayList filteredThemes;

        filteredThemes = FilterService.getService().photoAndNormalPresetThemes;

        final ArrayList themes = filteredThemes;

        JBThread.runAsyncOnMain(new Runnable()
        {
            @Override
            public void run()
            {
                for (int i=0; i<themes.size(); i++)
                {
                    addView(initThemeGroupWithFilter(context, (JBPresetTheme) themes.get(i), i));
                }
            }
        });
    }

    /**
     * Builds one group: a RelativeLayout holding the theme button and, to its right, an invisible
     * zero-width row of filter buttons. It also records a GroupDetailInfo so later code can find
     * the buttons by group and child index.
     */
    public RelativeLayout initThemeGroupWithFilter(Context context, JBPresetTheme theme, int groupIndex) {

        ArrayList<View> childList = new ArrayList<>();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout groupLayout = new RelativeLayout(context);

        groupLayout.setClipChildren(true);
        groupLayout.setGravity(Gravity.CENTER);
        groupLayout.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams thumbnailLayoutParams = new RelativeLayout.LayoutParams(groupItemSize.width, groupItemSize.height);
        // Half the spacing on each side, so two neighbouring groups end up one full
        // groupSpacingLength apart.
        thumbnailLayoutParams.setMargins(groupSpacingLength / 2, 0, groupSpacingLength / 2, 0);
        thumbnailLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        FilterThemeButton groupThumbnailView = new FilterThemeButton(context, groupItemSize);
        groupThumbnailView.setLayoutParams(thumbnailLayoutParams);
        groupThumbnailView.setTag(groupIndex);
        groupThumbnailView.setOnClickListener(groupClickListener);
        groupThumbnailView.setTheme(theme, context);


        // The row starts invisible and zero wide, so a fresh group shows only its theme button.
        RelativeLayout.LayoutParams childLayoutParams = new RelativeLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT);
        LinearLayout childLayout = new LinearLayout(context);

        childLayout.setGravity(Gravity.CENTER);
        childLayout.setOrientation(LinearLayout.HORIZONTAL);
        childLayout.setLayoutParams(childLayoutParams);
        childLayout.setClipChildren(false);

        childLayout.setVisibility(View.INVISIBLE);

        ArrayList<JBPresetFilter> filters = theme.getFilters();

        JBHorizontalExpandableListLayout.GroupDetailInfo groupDetailInfo = new JBHorizontalExpandableListLayout.GroupDetailInfo(groupIndex, groupThumbnailView, childLayout, childList, 0);

        for (int i=0; i<filters.size(); i++) {

            JBPresetFilter filter = filters.get(i);

            // Width comes from childItemSize but height from groupItemSize, so the filter buttons
            // match the theme button's height.
            LinearLayout.LayoutParams filterThumbnailLayoutParams = new LinearLayout.LayoutParams(childItemSize.width, groupItemSize.height);
            filterThumbnailLayoutParams.setMargins(childSpacingLength / 2, 0, childSpacingLength / 2, 0);

            FilterButton filterThumbnailView = new FilterButton(context, groupItemSize);
            filterThumbnailView.setLayoutParams(filterThumbnailLayoutParams);
            // The tag is the filter's index within its theme; scrollToSelectedInfo reads it back
            // to find the filter.
            filterThumbnailView.setTag(i);
            filterThumbnailView.setOnClickListener(childClickListener);
            filterThumbnailView.setFilter(filter);

            // Only the first filter of the first theme starts selected, and it becomes
            // currentSelectedChildView.
            if (groupIndex == 0 && i == 0) {
                // DEFAULT setted in first //
                filterThumbnailView.setSelected(true);
                currentSelectedChildView = filterThumbnailView;
            } else {
                filterThumbnailView.setSelected(false);
            }

            groupDetailInfo.addChildView(filterThumbnailView);
        }

        // Entries are appended in call order, so under initListLayout position i belongs to theme
        // i; setFilterListThumbnail and ThumbnailTask use one index for both groupDetailList and
        // the theme list.
        groupDetailList.add(groupDetailInfo);

        // The id must exist before the RIGHT_OF rule below refers to it; the row is added before
        // the button, so the button is drawn on top of it.
        groupThumbnailView.setId(JBFeature.generateViewId());
        groupLayout.addView(childLayout);
        groupLayout.addView(groupThumbnailView);

        // The rule is added only after the id is assigned, and the params are set again so the
        // rule takes effect.
        childLayoutParams.addRule(RelativeLayout.RIGHT_OF, groupThumbnailView.getId());
        childLayout.setLayoutParams(childLayoutParams);

        return groupLayout;

    }

    /**
     * Measures one groupSpacingLength wider than offered and pads by half the spacing on each
     * side. For example, a width of 1080 and spacing of 20 are measured as 1100 with 10 px padding
     * left and right. The padding is rewritten only when it differs.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int wideWidthSize = widthSize + groupSpacingLength;
        super.onMeasure(MeasureSpec.makeMeasureSpec(wideWidthSize, MeasureSpec.getMode(widthMeasureSpec)), heightMeasureSpec);

        if ((getPaddingLeft() != groupSpacingLength / 2) || (getPaddingRight() != groupSpacingLength / 2))
        {
            setPadding(groupSpacingLength / 2, 0, groupSpacingLength / 2, 0);
        }
    }

    @Override
    protected void finalize() throws Throwable
    {
        // Frees the preview bitmaps and thumbnail info if the view is collected without an
        // explicit release.
        release();
        super.finalize();
    }

    public void release()
    {
        removeBitmapInfo();
    }

    @Override
    public void initSizeValues() {

        // The layout margin, group spacing and child spacing all read the same dimension,
        // "capture_theme_group_spacing", rounded.
        groupItemSize = FilterThemeButton.getThemeButtonSize();
        childItemSize = FilterButton.getThumbnailSize();
        layoutMarginW = getLayoutMarginWidth();
        groupSpacingLength = getGroupSpacingLength();
        childSpacingLength = getChildSpacingLength();
    }

    private int getLayoutMarginWidth() { return Math.round(JBResource.getDimension("capture_theme_group_spacing")); }

    private JBSize<Integer> getFilterItemSize() { return new JBSize<>(Math.round(JBResource.getDimension("capture_filter_image_width")), Math.round(JBResource.getDimension("capture_filter_image_height"))); }

    private int getGroupSpacingLength() { return Math.round(JBResource.getDimension("capture_theme_group_spacing")); }

    private int getChildSpacingLength() { return Math.round(JBResource.getDimension("capture_theme_group_spacing")); }

    /**
     * Returns a correction that is zero or negative. The limit is the group layout width minus
     * half the display width; a position beyond it is pulled back to it. For example, with width
     * 3000 and display 1080 the limit is 2460, so 2600 gives -140 and 2000 gives 0.
     */
    protected int distanceOffsetCenterXCurrentToDefault(int currentCenter) {

        int defaultOffset;
        int distance = 0;

        // get maximum scroll offset //
        defaultOffset = getGroupLayoutWidth() - JBDevice.getDisplaySize().width / 2;

        // default - current //
        if (currentCenter > defaultOffset) {

        // minus value //
            distance = defaultOffset - currentCenter;
        }

        return distance;

    }

    /**
     * Clears all three selection references, so no child stays selected until setSelectedItemInfo
     * or a click sets one again.
     */
    public void resetSelectedItem() {

        if (currentGroupView != null) { currentGroupView.setSelected(false); }
        currentGroupView = null;

        if (currentSelectedGroupView != null) { currentSelectedGroupView.setSelected(false); }
        currentSelectedGroupView = null;

        if (currentSelectedChildView != null) { currentSelectedChildView.setSelected(false); }
        currentSelectedChildView = null;
    }

    /**
     * With pagingAlign, the group's offset is capped at the maximum scroll position computed in
     * distanceOffsetCenterXCurrentToDefault.
     */
    public int getSelectedGroupOffsetXInScrollLayout(int index, boolean pagingAlign) {

        int defaultDistance = getGroupOffsetXInGroupLayout(index);

        if (pagingAlign) {

            // clamp toward the default center offset //
            defaultDistance += distanceOffsetCenterXCurrentToDefault(defaultDistance);
        }

        return defaultDistance;
    }

    public int getSelectedGroupOffsetCenterXInScrollLayout(int index, boolean pagingAlign) {
        // Adds half the button width plus one full spacing; for example, offset 500, width 60 and
        // spacing 20 give 500 + 30 + 20 = 550.
        return getSelectedGroupOffsetXInScrollLayout(index, pagingAlign) + groupItemSize.width / 2 + groupSpacingLength;
    }

    public AnimatorSet getSelectChildAnimator(View selectChildView) {

        LinearLayout.LayoutParams thumbnailLayoutParam = new LinearLayout.LayoutParams(childItemSize.width + childSpacingLength / 2, groupItemSize.height);
        thumbnailLayoutParam.setMargins(childSpacingLength / 2, 0, 0, 0);

        Animator animator = null;

        if (selectChildView instanceof FilterButton) {
            animator = ((FilterButton) selectChildView).getAnimateWithCompletion(selectChildView, null);
        } else if (selectChildView instanceof FilterThemeButton) {
            animator = ((FilterThemeButton) selectChildView).getAnimateWithCompletion(selectChildView, null);
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator);
        // Events stay ignored from the start of the animation to its end.
        animatorSet.addListener(new InteractionLockListener());

        return animatorSet;
    }

    public void setCurrentButton(JBGLCaptureThemeButton selectedThemeButton, JBGLCaptureFilter selectedFilter, boolean animate, boolean pagingAlign, Runnable completion) {
        // Delegates with forceChangeResource set to false.
        setCurrentButton(selectedThemeButton, selectedFilter, animate, pagingAlign, false, completion);
    }

    public void setCurrentButton(JBGLCaptureThemeButton selectedThemeButton, JBGLCaptureFilter selectedFilter, boolean animate, boolean pagingAlign, boolean forceChangeResource, Runnable completion) {

        // setSelected only reacts to a change, so toggling false then true makes the current group
        // view refresh its selected state; with no current group view, nothing happens.
        if (currentGroupView != null) {
            currentGroupView.setSelected(false);
            currentGroupView.setSelected(true);
        }

    }

    public interface OnListListener {

        void onInitializeCategory(FilterThemeButton filterThemeButton);

        void onCategoryClickListener(FilterThemeButton filterThemeButton);

        void onMoreClickListener(FilterButton filterButton);

        /**
         * Receives the button selected before the click, which may be null, and the button just
         * pressed.
         */
        void onItemClickListener(FilterButton releasedFilterButton, FilterButton pressedFilterButton);
    }

    public void setOnListListener(OnListListener onListListener)
    {
        listListener = onListListener;
    }

    /**
     * Ties JBCInteraction's ignore and resume calls to an animator's start and end callbacks.
     */
    class InteractionLockListener extends AnimatorListenerAdapter {

        @Override
        public void onAnimationStart(Animator animation) {
            JBCInteraction.beginIgnoringAllEvents();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            JBCInteraction.endIgnoringAllEvents();
        }

    }

    /**
     * Ignores events while it runs. Under the map's lock it releases the thumbnail info, detaches
     * every cached bitmap from the filter buttons before recycling it so no view draws a recycled
     * bitmap, and then empties the map.
     */
    public void removeBitmapInfo() {

        JBCInteraction.beginIgnoringAllEvents();

        synchronized (filteredBitmapMap) {

        if (thumbnailBitmapInfo != null) {
            JBImage.releaseBitmapInfo(thumbnailBitmapInfo);
            thumbnailBitmapInfo = null;
        }

        if (!filteredBitmapMap.isEmpty()) {
            for (int i = 0; i < groupDetailList.size(); i++) {

                ArrayList<View> filterButtons = groupDetailList.get(i).childList;

                for (int j = 0; j < filterButtons.size(); j++)
                {
                    // The cast holds because initThemeGroupWithFilter puts only FilterButtons into
                    // childList.
                    FilterButton filterButton = (FilterButton) filterButtons.get(j);
                    filterButton.thumbnailView.setImageBitmap(null);
                }
            }

            Iterator iter = filteredBitmapMap.keySet().iterator();

            while(iter.hasNext())
            {
                Object key = iter.next();
                Bitmap bitmap = filteredBitmapMap.get(key);
                bitmap.recycle();
            }

            filteredBitmapMap.clear();
        }
        }

        JBCInteraction.endIgnoringAllEvents();
    }

    /**
     * filterType is a group index. With a selected slot, its thumbnail is scaled down and turned
     * into fresh thumbnail info; without one, the previous bitmap and info are reused. One
     * ThumbnailTask is then started per filter in that group.
     */
    public void setFilterListThumbnail(int filterType) {

        SlotView slotView = SlotManager.sharedInstance().getCurrentSelectedSlot();

        if (slotView != null) {

            thumbnailBitmap = ImageManager.sharedInstance().getImage(slotView.getImageKey()).getThumbnail();

            // Example: an 800x600 thumbnail gets ratio 200/800 = 0.25 and becomes 200x150; one of
            // 150x100 is kept as it is.
            if (Math.max(thumbnailBitmap.getWidth(), thumbnailBitmap.getHeight()) > 200) {
                thumbnailBitmap = com.privodex.lib.engine.JBImage.resizeByRatio(thumbnailBitmap, 200.0f / Math.max(thumbnailBitmap.getWidth(), thumbnailBitmap.getHeight()));
            }

            synchronized (filteredBitmapMap) {
                // The old info is released before being replaced, so only one info object is kept
                // at a time.
                if (thumbnailBitmapInfo != null) {
                    JBImage.releaseBitmapInfo(thumbnailBitmapInfo);
                }
                thumbnailBitmapInfo = JBImage.createBitmapInfoWithBitmap(thumbnailBitmap);
            }
        }

        // filterType must be a valid group index, otherwise get throws.
        ArrayList<View> filterButtons = groupDetailList.get(filterType).childList;

        for (int i = 0; i<filterButtons.size(); i++) {

            FilterButton filterButton = (FilterButton) filterButtons.get(i);
            filterButton.setFilterName();

            // A failure to start one task skips only that button; the loop goes on to the rest.
            try {
                ThumbnailTask thumbnailTask = new ThumbnailTask(filterType, i, filterButton.thumbnailView);
                thumbnailTask.execute();
            } catch (Exception e) {
                continue;
            }
        }
    }

    /**
     * Renders one filter's preview on a background thread and shows it in the given image view;
     * the filter is looked up again by group and filter index.
     */
    class ThumbnailTask extends AsyncTask<Object, Integer, Bitmap> {

        private ImageView imageView;
        private int groupIndex;
        private int filterIndex;

        public ThumbnailTask(int groupIndex, int filterIndex, ImageView imageView) {
            this.groupIndex = groupIndex;
            this.filterIndex = filterIndex;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Object... objects) {

            try {

                if (isCancelled())
                {
                    return null;
                }

                ArrayList<JBPresetTheme> themes = FilterService.getService().photoAndNormalPresetThemes;
                JBPresetFilter filter = themes.get(groupIndex).getFilters().get(filterIndex);
                JBBitmapInfo filterBitmapInfo;

                synchronized (filteredBitmapMap) {
                if (!filteredBitmapMap.containsKey(filter.name)) {
                    try {
                        filterBitmapInfo = filter.getFilteredBitmap(thumbnailBitmapInfo);
                        filteredBitmapMap.put(filter.name, filterBitmapInfo.getBitmap());
                        JBImage.releaseBitmapInfo(filterBitmapInfo);

                    } catch (Exception e) {
                    }

                }

                return filteredBitmapMap.get(filter.name);
                }

            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            imageView.setImageBitmap(thumbnailBitmap);
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            if (bitmap != null) {
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!bitmap.isRecycled()) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }
    }

    /**
     * The previous button is captured before super.childClick changes the selection. The listener
     * is called from a posted runnable, so it runs after the base class has finished handling the
     * click.
     */
    public void childClick(final View child) {

        final FilterButton previousButton = (FilterButton) getCurrentSelectedChildView();
        final FilterButton pressedButton = (FilterButton) child;

        // play animation //
        getSelectChildAnimator(pressedButton).start();

        // do click the view //
        super.childClick(child);

        // Delay by posting //
        pressedButton.post(new Runnable()
        {
            @Override
            public void run() {
                // to be notified //
                if (listListener != null) {
                    listListener.onItemClickListener(previousButton, pressedButton);
                }
            }
        });
    }

    /**
     * The listener is notified before the base class handles the group click.
     */
    public void groupClick(View child) {

        FilterThemeButton pressedThumbnailButton = (FilterThemeButton) child;

        if (listListener != null) {
            listListener.onCategoryClickListener(pressedThumbnailButton);
        }

        super.groupClick(child);
    }

}
