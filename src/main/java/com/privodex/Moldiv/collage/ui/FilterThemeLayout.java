/*
 * A RelativeLayout panel that stacks a filter seek bar above a scrollable list of filter themes,
 * applies the chosen preset filter to the image in the selected collage slot, and animates the
 * seek bar, short notice labels and a shuffle button. A choice arrives from a list callback or
 * from shuffleClick. It becomes a JBPresetFilter, and changeAppliedFilter writes its name, theme,
 * index and possibly a new default opacity into the slot's ImageSet. FilterEffectTask then renders
 * the filtered preview off the main thread and redraws the slot. Seek bar callbacks write opacity
 * into the same ImageSet. The index stored in ImageSet points into FilterService's flat
 * photoAndNormalPresetFilters list, while the list UI works with a theme index plus a position
 * inside that theme, and the code converts between the two with indexOf.
 */
package com.privodex.Moldiv.collage.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.privodex.Moldiv.edit.EditActivity;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.main.filter.FilterService;
import com.privodex.Moldiv.main.inapp.InAppBanner;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.Moldiv.others.ImageSet;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.engine.preset.JBPresetFilter;
import com.privodex.lib.engine.preset.JBPresetFunction;
import com.privodex.lib.engine.preset.JBPresetTheme;
import com.privodex.lib.gl.capture.manager.JBGLCaptureThemeManager;
import com.privodex.lib.gl.capture.model.JBGLCaptureFilter;
import com.privodex.lib.gl.capture.service.JBGLCapturePremiumService;
import com.privodex.lib.gl.capture.ui.theme.JBGLCaptureFilterView;
import com.privodex.lib.gl.capture.ui.theme.JBGLCaptureThemeView;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBSeekBar;
import com.privodex.lib.ui.text.JBTextLabel;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Receives list taps as FilterThemeListLayout.OnListListener and slider events as
 * JBSeekBar.OnEventListener, and passes animation, banner and progress events up to the
 * EventListener supplied by its owner.
 */
public class FilterThemeLayout extends RelativeLayout implements FilterThemeListLayout.OnListListener, JBSeekBar.OnEventListener {

    private final static String TAG = "FilterThemeLayout";
    /**
     * Looked up once per instance when the field initialises, and used only as the background of
     * the theme list scroll view.
     */
    private final int LAYOUT_BG_COLOR = JBResource.getColor("capture_theme_layout");

    /**
     * Its shown flag records which state the toggle methods treat as current, separately from the
     * view's real Android visibility.
     */
    public FilterSeekBarView seekBarLayout;
    private FilterThemeListLayout listLayout;
    public FilterThemeListScrollView themeListLayout;

    /**
     * Filled once by initViewSize. Every width equals the display width, and the constructor and
     * layout code read these sizes afterwards, so they must be set before initThemeLayout runs.
     */
    private JBSize<Integer> listLayoutSize, seekBarLayoutSize, inAppBannerSize, themeLayoutSize;

    private JBTextLabel noticeLabel;
    private RelativeLayout noticeLayout;
    private ImageView shuffleButton;

    /**
     * Read only by refreshViewsForPurchased to decide whether to re-apply the seek bar position.
     * Nothing in this class assigns it.
     */
    public boolean shown = false;
    private View.OnClickListener shuffleClickListener = new ShuffleClickListener();
    private EventListener eventListener;

    /**
     * Callbacks to the hosting screen. The seek bar animation reports a direction flag and the
     * seek bar's measured height, the banner check passes the newly applied filter, and progress
     * events forward slider values after the slot has been updated.
     */
    public interface EventListener {
        void onFilterSeekBarAnimation(boolean bShow, int height);
        void onCheckFilterForInAppBanner(JBPresetFilter filter);
        void onFilterProgressChanged(final SeekBar seekBar, final float progressFloat, final int progress, final boolean fromUser);
    }

    /**
     * initViewSize must run before initThemeLayout because the layout params there are built from
     * the computed sizes. The seek bar is added first and the list second, so the list sits above
     * the seek bar in drawing order.
     */
    public FilterThemeLayout(Context context, EventListener eventListener) {
        super(context);

        this.eventListener = eventListener;

        initViewSize();
        initThemeLayout(context);

        this.addView(seekBarLayout);
        this.addView(themeListLayout);

        seekBarLayout.setVisibility(View.INVISIBLE);
        // Parks the hidden seek bar below its top-anchored slot. With a 50 px banner and a 40 px
        // seek bar it starts 90 px down. setClipChildren(false) lets translated children keep
        // drawing outside this layout's bounds.
        seekBarLayout.setTranslationY(inAppBannerSize.height + seekBarLayoutSize.height);

        this.setClipChildren(false);

    }


    /***********************************************************************************************
     * Initialize
     **********************************************************************************************/

    private void initViewSize() {
        // The list takes the full display width. Its height comes from FilterThemeListLayout, and
        // the seek bar and banner heights come from resources.
        listLayoutSize = new JBSize<>(JBDevice.getDisplaySize().width, FilterThemeListLayout.getThemeListLayoutHeight());
        seekBarLayoutSize = new JBSize<>(listLayoutSize.width, (int) JBResource.getDimension("capture_filter_seekbar_height"));
        inAppBannerSize = new JBSize<>(listLayoutSize.width, InAppBanner.getBannerHeight(InAppBanner.Type.FILTER));
        // The panel height reserves room for all three bands at once. For example, a 50 px banner,
        // a 120 px list and a 40 px seek bar give 210 px, which setLayoutParams later forces on
        // any params passed in.
        themeLayoutSize = new JBSize<>(listLayoutSize.width, inAppBannerSize.height + listLayoutSize.height + seekBarLayoutSize.height);
    }

    /**
     * Wraps the list layout in a scroll view pinned to the bottom centre, and pins the seek bar to
     * the top centre. Both get generated ids, and clipping is turned off so animated children can
     * draw outside their bounds.
     */
    private void initThemeLayout(Context context) {
        listLayout = new FilterThemeListLayout(context);
        listLayout.setClipChildren(false);

        LayoutParams listParams = new LayoutParams(listLayoutSize.width, listLayoutSize.height);
        listParams.addRule(CENTER_HORIZONTAL);
        listParams.addRule(ALIGN_PARENT_BOTTOM);
        themeListLayout = new FilterThemeListScrollView(context, listLayout);
        themeListLayout.setLayoutParams(listParams);
        themeListLayout.setId(JBFeature.generateViewId());
        themeListLayout.setBackgroundColor(LAYOUT_BG_COLOR);
        themeListLayout.setClipChildren(false);
        // Category and item taps on the list come back to onCategoryClickListener and
        // onItemClickListener here.
        themeListLayout.setOnListListener(this);

        LayoutParams seekParams = new LayoutParams(seekBarLayoutSize.width, seekBarLayoutSize.height);
        seekParams.addRule(CENTER_HORIZONTAL);
        seekParams.addRule(ALIGN_PARENT_TOP);

        seekBarLayout = new FilterSeekBarView(context);
        seekBarLayout.setLayoutParams(seekParams);
        seekBarLayout.setId(JBFeature.generateViewId());
        seekBarLayout.setClipChildren(false);
        // Slider movement and reset come back to onProgressChanged and onSeekBarReset.
        seekBarLayout.setOnSeekBarEventListener(this);

    }

    /***********************************************************************************************
     * Setter, Getter, Flag
     **********************************************************************************************/

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Whatever height the caller asks for is overwritten on the passed params object, so the
        // panel always has the full banner, list and seek bar height. The width is left as given.
        params.height = themeLayoutSize.height;
        super.setLayoutParams(params);
    }

    public JBSize<Integer> getListLayoutSize() {
        return listLayoutSize;
    }

    public JBSize<Integer> getThemeLayoutSize() {
        return themeLayoutSize;
    }

    /***********************************************************************************************
     * Method
     **********************************************************************************************/

    private void changeAppliedFilter(FilterButton prevButton, FilterButton nowButton) {
        // Compares and applies the filters carried by the two buttons, so two buttons holding the
        // same filter object count as no change.
        changeAppliedFilter(prevButton.getFilter(), nowButton.getFilter());
    }

    private void changeAppliedFilter(final JBPresetFilter prevFilter, final JBPresetFilter nowFilter) {
        // Both defaults are computed before the equality check, so each filter must be present in
        // the flat list. Its indexOf position is passed straight to get.
        final float nowDefaultValue = getDefaultOpacityValue(FilterService.getService().photoAndNormalPresetFilters.indexOf(nowFilter));
        final float prevDefaultValue = getDefaultOpacityValue(FilterService.getService().photoAndNormalPresetFilters.indexOf(prevFilter));

        // Same object means same filter: nothing is written and no render task starts.
        if (prevFilter == nowFilter) return;

        // This flat-list index is what the ImageSet stores. prepareThemeList and shuffleClick
        // later read it back as the previous selection.
        final int filterNumber = FilterService.getService().photoAndNormalPresetFilters.indexOf(nowFilter);
        SlotView currentSelectedSlot = SlotManager.sharedInstance().getCurrentSelectedSlot();
        ImageSet imageSet = ImageManager.sharedInstance().getImage(currentSelectedSlot.getImageKey());

        imageSet.setFilterCategoryName(nowFilter.getTheme().name);
        imageSet.setFilterName(nowFilter.name);
        imageSet.setFilterNumber(filterNumber);

        // Opacity resets only when the theme changes or the two defaults differ. For example,
        // moving between two filters of one theme that both default to 0.8 keeps a user-set 0.5,
        // but moving to another theme replaces it with that theme's default.
        if (prevFilter.getTheme() != nowFilter.getTheme() || (prevDefaultValue != nowDefaultValue)) {
            imageSet.setFilterOpacity(nowDefaultValue);
            imageSet.setFilterOpacityDefaultValue(nowDefaultValue);

            // The slider is moved to the new default without going through onProgressChanged,
            // because the ImageSet was already updated on the lines above.
            seekBarLayout.setSeekBarValue(nowDefaultValue, 0);
        }

        // Rendering runs asynchronously. This method returns before the preview is updated, and
        // the task finishes by redrawing the slot.
        new FilterEffectTask(currentSelectedSlot, imageSet, filterNumber).execute();
    }

    /**
     * Renders one filtered preview for a slot. It blocks touches on the whole edit screen from
     * onPreExecute until onPostExecute, so the user cannot pick another filter mid-render.
     */
    class FilterEffectTask extends AsyncTask<Object, Integer, Bitmap> {

        private SlotView slot;
        private ImageSet imageSet;
        private int position;

        public FilterEffectTask(SlotView slot, ImageSet imageSet, int position) {
            super();
            this.slot = slot;
            this.imageSet = imageSet;
            this.position = position;
        }

        @Override
        protected Bitmap doInBackground(Object... params) {

            // Source is the ImageSet's unfiltered preview. Each branch works on an ARGB_8888
            // mutable copy, so the stored preview bitmap is not handed to the filter code.
            Bitmap targetBitmap = imageSet.getPreview();
            Bitmap filteredBitmap;

            // A normal filter needs no effect. The copy is only wrapped in a JBBitmapInfo and its
            // bitmap read back before the info is released.
            if (FilterService.getService().photoAndNormalPresetFilters.get(position).isNormalFilter()) {

                JBBitmapInfo targetBitmapInfo = JBImage.createBitmapInfoWithBitmap(targetBitmap.copy(Bitmap.Config.ARGB_8888, true));
                filteredBitmap = targetBitmapInfo.getBitmap();
                JBImage.releaseBitmapInfo(targetBitmapInfo);

            } else {

                JBBitmapInfo targetBitmapInfo = JBImage.createBitmapInfoWithBitmap(targetBitmap.copy(Bitmap.Config.ARGB_8888, true));
                // The filter returns a separate info, so the input info is released right after,
                // and the output bitmap is read before its own info is released.
                JBBitmapInfo filteredBitmapInfo = FilterService.getService().photoAndNormalPresetFilters.get(position).getFilteredBitmap(targetBitmapInfo);
                JBImage.releaseBitmapInfo(targetBitmapInfo);

                filteredBitmap = filteredBitmapInfo.getBitmap();
                JBImage.releaseBitmapInfo(filteredBitmapInfo);

            }

            // The result lives on the ImageSet rather than being returned. onPostExecute ignores
            // its argument, and the slot picks up the new preview when it redraws.
            imageSet.setFilteredPreview(filteredBitmap);

            return null;
        }

        @Override
        protected void onPreExecute() {
            // Blocking happens on the main thread before doInBackground starts. The matching
            // unblock is in onPostExecute.
            EditActivity.globalAccess.mainTouchBlock(true, EditActivity.TouchBlockArea.ALL);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Redraws the slot from the ImageSet, which now holds the new filtered preview.
            slot.invalidate();

            EditActivity.globalAccess.mainTouchBlock(false, EditActivity.TouchBlockArea.ALL);
        }
    }

    /**
     * Scans the filter's theme functions for ones similar to OPACITY. A filter-specific value wins
     * when both useFunctionValues checks pass, otherwise the function's default is used. If
     * several match, the last one wins. If none match, -1 is returned. The position indexes the
     * flat photoAndNormalPresetFilters list.
     */
    private float getDefaultOpacityValue(int selectedFilterPosition) {

        float opacity = -1;

        JBPresetFilter filter = FilterService.getService().photoAndNormalPresetFilters.get(selectedFilterPosition);

        for (JBPresetFunction function : filter.getTheme().functions) {
            if (function.isSimilar(JBPresetFunction.FunctionType.OPACITY.asString())) {
                // The first check asks whether the filter overrides function values at all, and
                // the second whether it overrides this particular function code. Both must hold.
                if (filter.useFunctionValues() && filter.useFunctionValues(function.functionCode)) {
                    opacity = filter.getFunctionValueAtFunctionCode(function.functionCode);
                } else {
                    opacity = function.defaultValue;
                }
            }
        }

        return opacity;
    }

    /***********************************************************************************************
     * Show, Hide
     **********************************************************************************************/

    public void hideSeekBarViewWithAnimated(boolean bAnimated, Runnable completion) {
        showHideSeekBarViewWithAnimated(bAnimated, false, completion);
    }

    public void showSeekBarViewWithAnimated(boolean bAnimated, Runnable completion) {
        showHideSeekBarViewWithAnimated(bAnimated, true, completion);
    }

    /**
     * Records the wanted state and then calls the toggling overload, which passes
     * !seekBarLayout.shown as bShow. So show (shown = true) reaches the animator with bShow false,
     * the branch that slides the seek bar in and reports true to the listener.
     */
    public void showHideSeekBarViewWithAnimated(boolean bAnimated, boolean bShow, Runnable completion) {
        seekBarLayout.shown = bShow;
        showHideSeekBarAndInAppBannerWithAnimated(bAnimated, completion);
    }

    /**
     * Frees the filtered thumbnails of the list.
     */
    public void release() {
        listLayout.release();
    }

    public void refreshThemeLayoutCurrentButton() {
        // Re-scrolls the list to its selected child without animation and without a completion
        // callback.
        setThemeListScrollContentOffset(false, null);
    }

    /**
     * Refreshes every theme group view that is a JBGLCaptureThemeView, then every filter button in
     * the current group, and finally snaps the seek bar to the position matching its shown flag if
     * this panel's own shown flag is set.
     */
    public void refreshViewsForPurchased() {
        // the index advances whether or not the refresh succeeds
        for (int i = 0; i < listLayout.groupDetailList.size(); ) {
            try {
                View groupButton = listLayout.groupDetailList.get(i).groupView;

                if (groupButton instanceof JBGLCaptureThemeView) {
                    final JBGLCaptureThemeView groupThemeButton = (JBGLCaptureThemeView) groupButton;
                    groupThemeButton.refreshViews();
                }

                i++;
            } catch (Exception e) {
                e.printStackTrace();
                i++;
            }
        }
        // The current group view's tag is its index in groupDetailList. Every child in that group
        // is a FilterButton.
        ArrayList<View> childList = listLayout.groupDetailList.get((Integer) listLayout.currentGroupView.getTag()).childList;
        for (int j = 0; j < childList.size(); j++) {
            FilterButton childFilterButton = (FilterButton) childList.get(j);
            childFilterButton.refreshViews();
        }

        if (shown) {
            // The two-argument overload passes !seekBarLayout.shown with a zero duration, so the
            // seek bar jumps back to the position for its current state rather than toggling
            // visibly.
            showHideSeekBarAndInAppBannerWithAnimated(false, null);
        }

    }

    /**
     * Syncs the panel to the selected slot's stored filter before display. It converts the stored
     * flat index into a theme index and a position inside that theme, shows the seek bar only for
     * a non-normal filter while seekBarLayout.shown is set, restores the slot's opacity, and
     * selects and scrolls to the item.
     */
    public void prepareThemeList() {
        int selectedFilterPosition;

        SlotView currentSelectedSlot = SlotManager.sharedInstance().getCurrentSelectedSlot();
        ImageSet imageSet = ImageManager.sharedInstance().getImage(currentSelectedSlot.getImageKey());

        selectedFilterPosition = imageSet.getFilterNumber();

        // -1 means the image has no recorded filter, so the first entry of the flat list is used.
        if (selectedFilterPosition == -1) selectedFilterPosition = 0;

        // For example, flat index 7 whose filter belongs to the third theme gives 2 here, and its
        // place inside that theme's filters list (say 3) is found on the next statement. An
        // unknown theme falls back to the first one.
        int filterThemePosition = FilterService.getService().photoAndNormalPresetThemes.indexOf(FilterService.getService().photoAndNormalPresetFilters.get(selectedFilterPosition).getTheme());

        if (filterThemePosition == -1) filterThemePosition = 0;

        int filterThemeFilterPosition = FilterService.getService().photoAndNormalPresetThemes.get(filterThemePosition).filters.indexOf(FilterService.getService().photoAndNormalPresetFilters.get(selectedFilterPosition));

        boolean bShowSeekBar = false;

        if (!FilterService.getService().photoAndNormalPresetFilters.get(selectedFilterPosition).isNormalFilter()) {
            bShowSeekBar = true;
        }

        if (bShowSeekBar && seekBarLayout.shown) {
            seekBarLayout.setVisibility(View.VISIBLE);
        } else {
            seekBarLayout.setVisibility(View.INVISIBLE);
        }

        // The slider value is restored from the ImageSet even when the seek bar stays invisible,
        // so it is correct whenever it is revealed later.
        seekBarLayout.setSeekBarValue(imageSet.getFilterOpacity(), 0);
        themeListLayout.setSelectedItemInfo(filterThemePosition, filterThemeFilterPosition);

        final int finalThemePosition = filterThemePosition;
        // Thumbnails for the selected theme are loaded only after the scroll finishes.
        themeListLayout.scrollToSelectedInfo(new Runnable() {
            @Override
            public void run() {
                listLayout.setFilterListThumbnail(finalThemePosition);
            }
        });

    }

    /**
     * Direction is derived from seekBarLayout.shown, so the callers that set that flag first
     * decide which branch the animator builder takes.
     */
    public void showHideSeekBarAndInAppBannerWithAnimated(boolean bAnimated, Runnable completion) {
        showHideSeekBarAndInAppBannerWithAnimated(bAnimated, !seekBarLayout.shown, completion);
    }

    /**
     * Builds a single seek bar animator. With animation the completion runs once at animation end.
     * Without animation the duration is 0 and the completion runs synchronously before start. The
     * end listener skips it in that case, so it never runs twice.
     */
    public void showHideSeekBarAndInAppBannerWithAnimated(final boolean bAnimated, boolean bShow, final Runnable completion) {

        AnimatorSet animatorSet = new AnimatorSet();
        // The animator builder notifies the EventListener while it builds, so the owner hears
        // about the change before the animation starts rather than when it ends.
        animatorSet.play(seekBarViewAnimatorWithThemeView(seekBarLayout, bShow));

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (bAnimated && completion != null) {
                    completion.run();
                }

            }
        });

        if (bAnimated) {
            animatorSet.setDuration(300);
        } else {
            animatorSet.setDuration(0);

            if (completion != null) {
                completion.run();
            }
        }

        animatorSet.start();

    }

    public void setThemeListScrollContentOffset(boolean bAnimated, Runnable completion) {
        themeListLayout.scrollToSelectedChild(bAnimated, completion);
    }


    /***********************************************************************************************
     * Animation
     **********************************************************************************************/

    private Animator seekBarViewAnimatorWithThemeView(final View targetView, boolean bShow) {

        final int targetViewHeight = targetView.getMeasuredHeight();

        Animator animator;

        if (!bShow) {

            // Target translation equals the banner height. With a 50 px banner the seek bar
            // settles 50 px below its top anchor, leaving room for a banner above it.
            animator = JBAnimator.getObjectAnimator(targetView, JBAnimator.Property.TRANSLATION_Y, inAppBannerSize.height);
            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    targetView.setVisibility(View.VISIBLE);
                }

            });

            if (eventListener == null) {
                return animator;
            }

            eventListener.onFilterSeekBarAnimation(true, targetViewHeight);

        } else {

            // View.isShown is false when the view or any ancestor is not visible. In that case
            // there is nothing to slide out, and the early return below also skips the listener
            // callback.
            if (bShow != targetView.isShown()) {

                // Alpha going from 1 to 1 changes nothing visibly and only lets the end listener
                // run after the set's duration, when it parks the view at banner plus height (50 +
                // 40 = 90 px in the earlier example).
                animator = JBAnimator.getObjectAnimator(targetView, JBAnimator.Property.ALPHA, 1f, 1f);
                animator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        targetView.setVisibility(View.INVISIBLE);
                        targetView.setTranslationY(inAppBannerSize.height + targetViewHeight);
                    }

                });

                return animator;

            } else {

                // Slides down to the same parked offset, banner height plus measured height, and
                // becomes invisible only after the slide finishes.
                animator = JBAnimator.getObjectAnimator(targetView, JBAnimator.Property.TRANSLATION_Y, inAppBannerSize.height + targetViewHeight);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        targetView.setVisibility(View.INVISIBLE);
                    }
                });

            }

            if (eventListener == null) {
                return animator;
            }

            eventListener.onFilterSeekBarAnimation(false, targetViewHeight);

        }

        return animator;
    }

    private Animator filterInAppBannerAnimatorWithThemeView(View targetView, boolean bShow, boolean showSeekBar) {

        Animator animator;

        if (!bShow) {

            JBAnimator.Property property;
            float value;

            if (showSeekBar) {
                property = JBAnimator.Property.TRANSLATION_Y;
                value = seekBarLayout.getMeasuredHeight();
            } else {
                property = JBAnimator.Property.TRANSLATION_Y;
                value = 0f;
            }

            animator = JBAnimator.getObjectAnimator(targetView, property, value);

            final View finalTargetView = targetView;
            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    finalTargetView.setVisibility(View.VISIBLE);
                }

            });

            return animator;

        } else {

            final int targetViewHeight = themeListLayout.getMeasuredHeight() + seekBarLayout.getMeasuredHeight();

            if (bShow != targetView.isShown()) {

                animator = JBAnimator.getObjectAnimator(targetView, JBAnimator.Property.ALPHA, 1f, 1f);

                final View finalTargetView = targetView;
                animator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        finalTargetView.setVisibility(View.INVISIBLE);
                        finalTargetView.setTranslationY(targetViewHeight);
                    }

                });

                return animator;

            } else {

                animator = JBAnimator.getObjectAnimator(targetView, JBAnimator.Property.TRANSLATION_Y, targetViewHeight);

                final View finalTargetView = targetView;
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        finalTargetView.setVisibility(View.INVISIBLE);
                    }
                });

            }

        }

        return animator;
    }

    /***********************************************************************************************
     * In App
     **********************************************************************************************/

    public boolean isCurrentFilterPremium() {
        // Casts the list's current selected child to FilterButton, so that child must be a
        // FilterButton, and reads its filter's premium flag.
        FilterButton filterButton = (FilterButton) listLayout.getCurrentSelectedChildView();
        return filterButton.filter.isPremium();
    }

    public boolean nowFilterInAppBannerShown() {
        return nowFilterInAppBannerShownWithFilter(JBGLCaptureThemeManager.getManager().getCurrentFilter());
    }

    /**
     * The banner is needed only for a premium filter while the FILTER in-app type is not owned.
     * This reads the capture theme manager's current filter, not the slot's ImageSet.
     */
    public boolean nowFilterInAppBannerShownWithFilter(JBGLCaptureFilter filter) {
        if (filter.premium) {
            return !JBGLCapturePremiumService.getService().getOwnedInApp(JBGLCapturePremiumService.InAppType.FILTER);
        }

        return false;
    }

    /**
     * Whether a banner actually appears is left to the owner's onCheckFilterForInAppBanner.
     */
    private void showInAppBannerWithAnimation(JBPresetFilter filter) {
        if (eventListener != null) {
            eventListener.onCheckFilterForInAppBanner(filter);
        }
    }

    /***********************************************************************************************
     * Notice
     **********************************************************************************************/

    public void hideNotice() {

        // Removes any single-line or two-line notice from whatever parent holds it and clears both
        // fields. Clearing matters because pending fade-out listeners compare against these fields
        // and skip their completion and cleanup once the field no longer matches.
        if (noticeLabel != null) {
            if ((noticeLabel.getParent() != null) && (noticeLabel.getParent() instanceof ViewGroup)) {
                ViewGroup rootView = (ViewGroup) noticeLabel.getParent();
                rootView.removeView(noticeLabel);
            }

            noticeLabel = null;
        }

        if (noticeLayout != null) {
            if ((noticeLayout.getParent() != null) && (noticeLayout.getParent() instanceof ViewGroup)) {
                ViewGroup rootView = (ViewGroup) noticeLayout.getParent();
                rootView.removeView(noticeLayout);
            }

            noticeLayout = null;
        }

    }

    /**
     * Shows a one-line notice that fades in over 200 ms, holds for 700 ms and fades out over 200
     * ms, about 1100 ms in all. Any earlier notice of either kind is removed first.
     */
    public void showNoticeWithString(final String string, final Runnable completion) {
        hideNotice();

        JBSize<Integer> labelSize = new JBSize<>(listLayoutSize.width, (int) JBResource.getDimension("capture_label_notice_view_length"));
        final LayoutParams params = new LayoutParams(labelSize.width, labelSize.height);

        final JBTextLabel label = new JBTextLabel(getContext());
        label.setLayoutParams(params);
        label.setText(string);
        label.setTextColor(Color.WHITE);
        label.setShadowDp(1.5f, Color.BLACK);

        ViewGroup rootView = (ViewGroup)getRootView();
        // The label goes into the window's root view rather than this layout, so it can float
        // above the area over the list.
        rootView.addView(label);

        noticeLabel = label;

        label.setTextSize(JBResource.getDimension("capture_label_notice_text_size"));
        label.setTextColor(Color.WHITE);

        final Rect viewRect = new Rect();
        listLayout.getGlobalVisibleRect(viewRect);
        // The label is as wide as the list, which is display-wide, so x works out to 0. For
        // example, 540 - 540 = 0 on a 1080 px display.
        noticeLabel.setX((JBDevice.getDisplaySize().width / 2) - (labelSize.width / 2));
        // Vertically centred on half of the list's top edge in window coordinates. For example, a
        // list top at 1200 and a 60 px label give y = 600 - 30 = 570.
        noticeLabel.setY((viewRect.top / 2) - (labelSize.height / 2));
        noticeLabel.setAlpha(0.f);

        Animator appearAnimator = JBAnimator.getObjectAnimator(noticeLabel, JBAnimator.Property.ALPHA, 0f, 1f);
        appearAnimator.setDuration(200);

        Animator alphaAnimator = JBAnimator.getObjectAnimator(noticeLabel, JBAnimator.Property.ALPHA, 1f, 0f);
        alphaAnimator.setDuration(200);
        alphaAnimator.setStartDelay(700);
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Only the notice still referenced by the field runs the completion and cleans up.
                // A notice replaced by a newer call, or removed by hideNotice, ends silently.
                if (noticeLabel == label) {
                    if (completion != null) {
                        completion.run();
                    }

                    if (label.getParent() instanceof ViewGroup) {
                        ((ViewGroup) label.getParent()).removeView(label);
                    }

                    noticeLabel = null;
                }

            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(appearAnimator).before(alphaAnimator);
        animatorSet.start();
    }

    /**
     * Two-line variant. The container's height is the title height plus the description height
     * plus the gap. The title is pinned to the top and the subtitle to the bottom, so the gap ends
     * up between them. Timing, placement and the replacement guard match the one-line version.
     */
    public void showNoticeWithString(final String title, final String subTitle, final Runnable completion) {
        hideNotice();

        JBSize<Integer> labelSize = new JBSize<>(listLayoutSize.width, (int) (JBResource.getDimension("capture_label_notice_view_length") +
                JBResource.getDimension("capture_label_desc_view_length") + JBResource.getDimension("capture_label_notice_desc_gap_length")));
        final LayoutParams params = new LayoutParams(labelSize.width, labelSize.height);

        final RelativeLayout nowLayout = new RelativeLayout(this.getContext());
        nowLayout.setLayoutParams(params);

        LayoutParams titleParams = new LayoutParams(listLayoutSize.width, (int) (JBResource.getDimension("capture_label_notice_view_length") * 1.f));
        titleParams.addRule(ALIGN_PARENT_TOP);

        final JBTextLabel titleLabel = new JBTextLabel(this.getContext());
        titleLabel.setLayoutParams(titleParams);
        titleLabel.setText(title);
        titleLabel.setTextColor(Color.WHITE);
        titleLabel.setTextSize(JBResource.getDimension("capture_label_notice_text_size"));
        titleLabel.setShadowDp(1.5f, Color.BLACK);

        nowLayout.addView(titleLabel);

        LayoutParams subTitleParams = new LayoutParams(listLayoutSize.width, (int) (JBResource.getDimension("capture_label_desc_view_length") * 1.f));
        subTitleParams.addRule(ALIGN_PARENT_BOTTOM);

        final JBTextLabel subTitleLabel = new JBTextLabel(this.getContext());
        subTitleLabel.setLayoutParams(subTitleParams);
        subTitleLabel.setText(subTitle);
        subTitleLabel.setTextColor(Color.WHITE);
        subTitleLabel.setTextSize(JBResource.getDimension("capture_label_desc_text_size"));
        subTitleLabel.setShadowDp(1.5f, Color.BLACK);

        nowLayout.addView(subTitleLabel);

        ViewGroup rootView = (ViewGroup)getRootView();
        rootView.addView(nowLayout);

        noticeLayout = nowLayout;

        final Rect viewRect = new Rect();
        listLayout.getGlobalVisibleRect(viewRect);
        // The container is display-wide, so x is 0. The y value centres it on half of the list's
        // top edge in the same way as the one-line notice.
        noticeLayout.setX((JBDevice.getDisplaySize().width / 2) - (labelSize.width / 2));
        noticeLayout.setY((viewRect.top / 2) - (labelSize.height / 2));

        Animator appearAnimator = JBAnimator.getObjectAnimator(noticeLayout, JBAnimator.Property.ALPHA, 0f, 1f);
        appearAnimator.setDuration(200);

        Animator alphaAnimator = JBAnimator.getObjectAnimator(noticeLayout, JBAnimator.Property.ALPHA, 1f, 0f);
        alphaAnimator.setDuration(200);
        alphaAnimator.setStartDelay(700);
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Compares with the two-line field, so a newer notice or hideNotice stops this
                // one's completion and removal.
                if (noticeLayout == nowLayout) {
                    if (completion != null) {
                        completion.run();
                    }

                    if (nowLayout.getParent() instanceof ViewGroup) {
                        ((ViewGroup) nowLayout.getParent()).removeView(nowLayout);
                    }

                    noticeLayout = null;
                }

            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(appearAnimator).before(alphaAnimator);
        animatorSet.start();
    }

    /***********************************************************************************************
     * Shuffle Button
     **********************************************************************************************/

    public void initShuffleButton(ViewGroup rootView) {
        // Both margins come from the same JBResource.getPxInt call and place the button near the
        // top-left corner of the given root view.
        int marginX = JBResource.getPxInt(10.f);
        int marginY = JBResource.getPxInt(10.f);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Creates the button that showHideShuffleButton later dereferences, so this method must
        // run first. It starts fully transparent, hidden by alpha but still visible to layout.
        shuffleButton = new ImageView(this.getContext());
        shuffleButton.setImageDrawable(JBResource.getDrawable("frame_shuffle_icon_switch"));
        shuffleButton.setLayoutParams(layoutParams);
        shuffleButton.setOnClickListener(shuffleClickListener);

        shuffleButton.setX(marginX);
        shuffleButton.setY(marginY);
        shuffleButton.setAlpha(0.f);

        rootView.addView(shuffleButton);
    }

    /**
     * Showing makes the button visible before fading alpha to 1. Hiding fades alpha to 0 and sets
     * it INVISIBLE only in the completion, so it stops receiving clicks once the fade ends.
     */
    public void showHideShuffleButton(boolean show) {
        if (show) {
            shuffleButton.setVisibility(View.VISIBLE);
            JBAnimator.animateView(shuffleButton, 0.1f, new JBAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                    holders.add(JBAnimator.getAlphaHolder(1.f));
                }
            });
        } else {
            JBAnimator.animateView(shuffleButton, 0.1f, new JBAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                    holders.add(JBAnimator.getAlphaHolder(0.f));
                }
            }, new Runnable() {
                @Override
                public void run() {
                    shuffleButton.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    class ShuffleClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            shuffleClick();
        }

    }

    /**
     * Applies a random filter to the selected slot. It picks a random theme, then a random filter
     * inside it, and redraws until the pick differs by reference from the previous filter. Themes
     * are equally likely, so with themes of 2 and 8 filters each filter in the first has a 1/4
     * chance per draw and each in the second 1/16.
     */
    public void shuffleClick() {
        JBCLog.logEvent("Filters_Collage", JBCLog.getParams("Shuffle", "CollageFiltersShuffle"));

        SlotManager slotManager = SlotManager.sharedInstance();
        SlotView currentSlot = slotManager.getCurrentSelectedSlot();
        ImageSet imageSet = ImageManager.sharedInstance().getImage(currentSlot.getImageKey());
        int prevFilterPosition = imageSet.getFilterNumber();

        // Same -1 to first-filter rule as prepareThemeList, so the comparison below has a real
        // previous filter.
        prevFilterPosition = prevFilterPosition == -1 ? 0 : prevFilterPosition;
        JBPresetFilter prevFilter = FilterService.getService().photoAndNormalPresetFilters.get(prevFilterPosition);

        Random random = new Random();

        int filterTheme, filter;
        JBPresetFilter nowFilter;

        do {
            filterTheme = random.nextInt(FilterService.getService().photoAndNormalPresetThemes.size());

            JBPresetTheme themeItem = FilterService.getService().photoAndNormalPresetThemes.get(filterTheme);

            filter = random.nextInt(themeItem.getFilters().size());

            nowFilter = themeItem.getFilters().get(filter);

        } while (nowFilter == prevFilter);

        // Filters named none or normal, in any letter case, have no opacity to adjust, so the seek
        // bar is hidden.
        if (nowFilter.name.equalsIgnoreCase("none") || nowFilter.name.equalsIgnoreCase("normal")) {
            hideSeekBarViewWithAnimated(true, null);
        }

        changeAppliedFilter(prevFilter, nowFilter);
        showInAppBannerWithAnimation(nowFilter);
        // Unlike a tap, a shuffle shows the two-line notice with the theme name under the filter
        // name.
        showNoticeWithString(nowFilter.name, nowFilter.getTheme().name, null);

        changeSeekBarView(nowFilter);

        themeListLayout.hideChildLayout(true);
        themeListLayout.setSelectedItemInfo(filterTheme, filter);

        // The list's selection fields are set directly from the random indices. This requires
        // groupDetailList to follow the same order as photoAndNormalPresetThemes, and each group's
        // childList to follow its theme's filters order.
        listLayout.currentGroupView = listLayout.groupDetailList.get(filterTheme).groupView;
        listLayout.currentSelectedGroupView = listLayout.currentGroupView;
        listLayout.currentSelectedChildView = listLayout.groupDetailList.get(filterTheme).childList.get(filter);

        themeListLayout.scrollToSelectedTheme(true, null);

    }

    /***********************************************************************************************
     * OnListListener
     **********************************************************************************************/

    @Override
    public void onInitializeCategory(FilterThemeButton themeButton) {

    }

    /**
     * Theme tag is its index. Thumbnails load only when the tapped theme is not already selected.
     */
    @Override
    public void onCategoryClickListener(FilterThemeButton themeButton) {
        if (!themeButton.isSelected())
            listLayout.setFilterListThumbnail((Integer) themeButton.getTag());
    }

    /**
     * A different button applies the new filter. Tapping the current button again only toggles the
     * seek bar. Either way a one-line notice with the filter name is shown and the seek bar's
     * slider configuration is refreshed.
     */
    @Override
    public void onItemClickListener(FilterButton currentButton, FilterButton clickButton) {

        JBPresetFilter nowFilter = clickButton.getFilter();

        if (currentButton != clickButton) {
            if (nowFilter.name.equalsIgnoreCase("none") || nowFilter.name.equalsIgnoreCase("normal")) {
                hideSeekBarViewWithAnimated(true, null);
            }

            changeAppliedFilter(currentButton, clickButton);
            showInAppBannerWithAnimation(clickButton.getFilter());
        } else {
            // Uses the view's real on-screen visibility, not seekBarLayout.shown, to decide
            // whether a repeat tap hides or shows the seek bar.
            if (nowFilter.name.equalsIgnoreCase("none") || nowFilter.name.equalsIgnoreCase("normal") || this.seekBarLayout.isShown()) {
                hideSeekBarViewWithAnimated(true, null);
            } else {
                showSeekBarViewWithAnimated(true, null);
            }
        }

        showNoticeWithString(nowFilter.name, null);

        changeSeekBarView(clickButton.getFilter());

    }

    @Override
    public void onMoreClickListener(FilterButton filterButton) {

    }

    /***********************************************************************************************
     * OnSeekBar Listener
     **********************************************************************************************/

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Echoes the value back to the seek bar, stores it as the slot's filter opacity and redraws
     * the slot. The filtered preview is not re-rendered, only the opacity used when drawing
     * changes.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, float progress, int progressInt, boolean fromUser) {
        seekBarLayout.setSeekBarValue(progress, 0);

        SlotView currentSlot = SlotManager.sharedInstance().getCurrentSelectedSlot();
        ImageManager.sharedInstance().getImage(currentSlot.getImageKey()).setFilterOpacity(progress);
        currentSlot.invalidate();

        if (eventListener != null) {
            eventListener.onFilterProgressChanged(seekBar, progress, progressInt, fromUser);
        }

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar, boolean disableSeekBar) {

    }

    /**
     * Tags give the theme index and the position within that theme. The filter is mapped back to
     * its flat-list index to look up its default opacity, which then goes to the seek bar, the
     * ImageSet and the slot redraw.
     */
    @Override
    public void onSeekBarReset(SeekBar seekBar) {
        int groupPosition = (Integer) listLayout.getCurrentSelectedGroupView().getTag();
        int childPosition = (Integer) listLayout.getCurrentSelectedChildView().getTag();

        Object filter = FilterService.getService().photoAndNormalPresetThemes.get(groupPosition).getFilters().get(childPosition);

        int num = FilterService.getService().photoAndNormalPresetFilters.indexOf(filter);

        float defaultValue = getDefaultOpacityValue(num);
        seekBarLayout.setSeekBarValue(defaultValue, 0);

        SlotView currentSlot = SlotManager.sharedInstance().getCurrentSelectedSlot();
        ImageManager.sharedInstance().getImage(currentSlot.getImageKey()).setFilterOpacity(defaultValue);
        currentSlot.invalidate();

        if (eventListener != null) {
            // The integer progress is the default scaled to hundredths, so a default of 0.75 is
            // reported as 75. The reset counts as a user action.
            eventListener.onFilterProgressChanged(seekBar, defaultValue, Math.round(defaultValue * 100), true);
        }

    }

    /**
     * The seek bar's slider count and first slider type both come from the filter's theme, so the
     * theme must have at least one slider type.
     */
    private void changeSeekBarView(JBPresetFilter filter) {

        // set max slider count
        seekBarLayout.setSeekBarCount(filter.getTheme().sliderTypes.size());

        // always one slider changes
        seekBarLayout.setSeekBarTypeWithSliderName(filter.getTheme().sliderTypes.get(0), 0);

    }

}
