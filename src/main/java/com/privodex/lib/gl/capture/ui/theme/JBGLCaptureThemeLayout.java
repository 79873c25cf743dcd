/*
 * Stacks three panels from the bottom up: the theme list scroll view, a seek bar panel above it,
 * and a container for the filter in-app banner above that, and forces its own height to the sum of
 * all three. The seek bar and banner start hidden, invisible and pushed down by translation, and
 * the show and hide methods slide them with one AnimatorSet driven by seekBarLayout.shown and
 * filterInAppBannerShown. The callback given to setOnListItemClickListener also serves closeTheme.
 * After a purchase, refreshViewsForPurchased redraws the group and filter views and reapplies the
 * panel positions without animation.
 */
package com.privodex.lib.gl.capture.ui.theme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.privodex.lib.gl.capture.manager.JBGLCaptureThemeManager;
import com.privodex.lib.gl.capture.model.JBGLCaptureFilter;
import com.privodex.lib.gl.capture.service.JBGLCapturePremiumService;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;

public class JBGLCaptureThemeLayout extends RelativeLayout {

    private final String TAG = "JBGLCaptureThemeLayout";


    public JBGLCaptureThemeListScrollView themeListLayout;
    public JBGLCaptureSeekBarView seekBarLayout;
    public RelativeLayout filterInAppBannerLayout;

    public View filterInAppBanner;

    private final int LAYOUT_BG_COLOR = JBResource.getColor("capture_theme_layout");

    /**
     * The running show/hide animation; a new request cancels it, and its end listener resets the
     * field to null.
     */
    private AnimatorSet animatorSet = null;

    /**
     * Whether the banner should be visible; recomputed by refreshViewsForPurchased and read
     * whenever the panels are shown or hidden.
     */
    public boolean filterInAppBannerShown = false;
    /**
     * Nothing in this class assigns it; when it is true, refreshViewsForPurchased reapplies the
     * panel positions.
     */
    public boolean shown = false;

    private JBSize<Integer> listLayoutSize;
    private JBSize<Integer> seekBarLayoutSize;
    private JBSize<Integer> filterInAppBannerLayoutSize;
    private JBSize<Integer> themeLayoutSize;

    private JBGLCaptureThemeListLayout.ThemeListLayoutCallback listLayoutCallback;

    public JBGLCaptureThemeLayout(Context context, JBSize<Integer> listLayoutSize) {
        super(context);

        // 뷰
        initThemeLayout(context, listLayoutSize);

        // The list is added last so it draws over the seek bar and banner while they slide down
        // into its area.
        addView(filterInAppBannerLayout);
        addView(seekBarLayout);
        addView(themeListLayout);

        seekBarLayout.setVisibility(INVISIBLE);
        // Hidden position: moved down by its own height so it sits over the list.
        seekBarLayout.setTranslationY(seekBarLayoutSize.height);

        filterInAppBannerLayout.setVisibility(INVISIBLE);
        // Pushed down past the seek bar as well, by the banner height plus the seek bar height.
        filterInAppBannerLayout.setTranslationY(filterInAppBannerLayoutSize.height + seekBarLayoutSize.height);
    }

    //------------------------------------------------------------------------------------
    // 레이아웃 초기화
    //------------------------------------------------------------------------------------

    private void initThemeLayout(Context context, JBSize<Integer> listLayoutSize) {
        // 레이아웃 사이즈 세팅
        {
            this.listLayoutSize = listLayoutSize;
            // The seek bar and banner take the list width; only their heights come from resources
            // and the premium service.
            this.seekBarLayoutSize = new JBSize<>(this.listLayoutSize.width, (int) JBResource.getDimension("capture_filter_seekbar_height"));
            this.filterInAppBannerLayoutSize = new JBSize<>(this.listLayoutSize.width, JBGLCapturePremiumService.getService().getInAppBannerHeight(JBGLCapturePremiumService.InAppType.FILTER));
            // The total height adds all three: list 300, seek bar 60 and banner 100 give 460,
            // which setLayoutParams later forces.
            this.themeLayoutSize = new JBSize<>(this.listLayoutSize.width, this.filterInAppBannerLayoutSize.height + (this.listLayoutSize.height + this.seekBarLayoutSize.height));
        }

        // 리스트
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(this.listLayoutSize.width, this.listLayoutSize.height);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(CENTER_HORIZONTAL);

        // The scroll view wraps a new list layout; refreshViewsForPurchased later reaches into
        // that list layout's groups.
        themeListLayout = new JBGLCaptureThemeListScrollView(context, new JBGLCaptureThemeListLayout(context));
        themeListLayout.setLayoutParams(layoutParams);
        // Generated IDs let the RelativeLayout ABOVE rules below refer to these views.
        themeListLayout.setId(JBFeature.generateViewId());
        themeListLayout.setBackgroundColor(LAYOUT_BG_COLOR);

        // 시크바
        RelativeLayout.LayoutParams seekBarLayoutParams = new LayoutParams(this.seekBarLayoutSize.width, this.seekBarLayoutSize.height);
        seekBarLayoutParams.addRule(CENTER_HORIZONTAL);
        // Placed directly above the list.
        seekBarLayoutParams.addRule(RelativeLayout.ABOVE, themeListLayout.getId());

        seekBarLayout = new JBGLCaptureSeekBarView(context);
        seekBarLayout.setLayoutParams(seekBarLayoutParams);
        seekBarLayout.setId(JBFeature.generateViewId());

        // 인앱 컨테이너
        RelativeLayout.LayoutParams filterLayoutParams = new LayoutParams(this.filterInAppBannerLayoutSize.width, this.filterInAppBannerLayoutSize.height);
        filterLayoutParams.addRule(CENTER_HORIZONTAL);
        // Placed directly above the seek bar panel, which makes the banner container the topmost
        // panel.
        filterLayoutParams.addRule(RelativeLayout.ABOVE, seekBarLayout.getId());

        filterInAppBannerLayout = new RelativeLayout(context);
        filterInAppBannerLayout.setLayoutParams(filterLayoutParams);

        // 인앱 배너
        if ( !JBGLCapturePremiumService.getService().getOwnedInApp(JBGLCapturePremiumService.InAppType.FILTER) ) {
            filterInAppBanner = JBGLCapturePremiumService.getService().getInAppBanner(context, JBGLCapturePremiumService.InAppType.FILTER);
            filterInAppBanner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            filterInAppBannerLayout.addView(filterInAppBanner);
        }
    }

    public void refreshViewsForPurchased() {

        // 모든 그룹 뷰 갱신
        for (int index = 0; index < themeListLayout.listLayout.groupDetailList.size(); index++) {
            try {
                View view = themeListLayout.listLayout.groupDetailList.get(index).groupView;
                if (view instanceof JBGLCaptureThemeView) {
                    ((JBGLCaptureThemeView) view).refreshViews();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        // The current group view's tag must be an Integer index into groupDetailList, and every
        // child of that group is cast to JBGLCaptureFilterView.
        ArrayList<View> childViewList = themeListLayout.listLayout.groupDetailList.get((Integer) (themeListLayout.listLayout.currentGroupView.getTag())).childList;
        for (int index = 0; index < childViewList.size(); index++) {
            JBGLCaptureFilterView childView = (JBGLCaptureFilterView) childViewList.get(index);
            childView.refreshViews();
        }

        // Recomputed against the current filter, since a purchase can change ownership.
        filterInAppBannerShown = nowFilterInAppBannerShown();

        if ( shown ) {
            // Reapplies the positions immediately, using the new banner state and the current seek
            // bar state.
            showHideSeekBarAndInAppBannerWithAnimated(false,null);
        }
    }

    public boolean nowFilterInAppBannerShown() {
        return nowFilterInAppBannerShownWithFilter(JBGLCaptureThemeManager.getManager().getCurrentFilter());
    }

    public boolean nowFilterInAppBannerShownWithFilter(JBGLCaptureFilter filter) {
        // The banner is wanted only for a premium filter while the filter in-app item is not
        // owned.
        return filter.premium && !JBGLCapturePremiumService.getService().getOwnedInApp(JBGLCapturePremiumService.InAppType.FILTER);
    }

    public void release() {
        removeAllViews();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Whatever height the caller passes is replaced by the sum computed in initThemeLayout;
        // the width is kept.
        params.height = this.themeLayoutSize.height;
        super.setLayoutParams(params);
    }

    //------------------------------------------------------------------------------------
    // 그룹 열고 닫기
    //------------------------------------------------------------------------------------

    public void closeTheme() {
        // Does nothing until setOnListItemClickListener has supplied a callback.
        if (listLayoutCallback != null) {
            listLayoutCallback.themeLayoutClosed(this);
        }
    }

    //------------------------------------------------------------------------------------
    // 시크바 & Banner 열고 닫기
    //------------------------------------------------------------------------------------

    public void hideSeekBarViewWithAnimated(boolean animated, final Runnable animationCompleteRunnable) {
        showHideSeekBarViewWithAnimated(animated, false, animationCompleteRunnable);
    }

    public void showSeekBarViewWithAnimated(boolean animated, final Runnable animationCompleteRunnable) {
        showHideSeekBarViewWithAnimated(animated, true, animationCompleteRunnable);
    }

    public void showHideSeekBarViewWithAnimated(boolean animated, boolean showSeekBar, final Runnable animationCompleteRunnable) {
        // The seek bar state is stored first because the next call derives hideSeekBar from it.
        seekBarLayout.shown = showSeekBar;
        showHideSeekBarAndInAppBannerWithAnimated(animated, animationCompleteRunnable);
    }

    public void showHideSeekBarAndInAppBannerWithAnimated(boolean animated, final Runnable animationCompleteRunnable) {
        // Turns the two stored flags into hide flags: the banner hides when filterInAppBannerShown
        // is false, and the seek bar hides when its shown flag is false.
        showHideSeekBarAndInAppBannerWithAnimated(animated, !filterInAppBannerShown, !seekBarLayout.shown, animationCompleteRunnable);
    }

    public void showHideSeekBarAndInAppBannerWithAnimated(final boolean animated, boolean hideInAppBanner, boolean hideSeekBar, final Runnable animationCompleteRunnable) {
        // Set-level listeners are removed before cancelling so the previous request's completion
        // runnable is not run.
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }

        animatorSet = new AnimatorSet();

        Animator seekBarAni = seekBarViewAnimatorWithThemeView(seekBarLayout, hideSeekBar);
        Animator inAppBannerAni = filterInAppBannerAnimatorWithThemeView(filterInAppBannerLayout, hideInAppBanner, hideSeekBar);

        // Both animators start together and share the set's duration.
        AnimatorSet.Builder builder = animatorSet.play(seekBarAni);
        builder.with(inAppBannerAni);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Without animation the runnable has already run before start.
                if (animated && animationCompleteRunnable != null) animationCompleteRunnable.run();
                animatorSet = null;
            }
        });

        if (animated) {
            animatorSet.setDuration(300);
        } else {
            // A zero duration still goes through start, so the per-view listeners still set
            // visibility and translation.
            animatorSet.setDuration(0);

            if (animationCompleteRunnable != null) animationCompleteRunnable.run();
        }

        animatorSet.start();
    }

    private Animator seekBarViewAnimatorWithThemeView(final View view, boolean hide) {

        if (hide) {
            // Measured height is 0 before the first layout pass, in which case the offset is 0.
            final int offset = seekBarLayout.getMeasuredHeight();

            // hide is true here, so this branch runs when isShown() is false, which includes an
            // invisible ancestor or a detached view. A constant alpha animator from 1 to 1 only
            // serves as a timer, so the panel jumps to its hidden offset at the end without any
            // visible motion.
            if (hide != view.isShown()) {
                Animator animator = JBAnimator.getObjectAnimator(view, JBAnimator.Property.ALPHA, 1.0f, 1.0f);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.INVISIBLE);
                        view.setTranslationY(offset);
                    }
                });
                return animator;
            } else {
                // A visible panel slides down by its height and becomes invisible once the slide
                // ends.
                Animator animator = JBAnimator.getObjectAnimator(view, JBAnimator.Property.TRANSLATION_Y, offset);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.INVISIBLE);
                    }
                });
                return animator;
            }
        } else {
            // Showing makes the panel visible as the animation starts and slides it back to its
            // laid-out position.
            Animator animator = JBAnimator.getObjectAnimator(view, JBAnimator.Property.TRANSLATION_Y, 0);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    view.setVisibility(View.VISIBLE);
                }
            });
            return animator;
        }
    }

    private Animator filterInAppBannerAnimatorWithThemeView(final View view, boolean hide, boolean seekBarHidden) {

        if (hide) {
            // The hidden offset clears both the list height and the seek bar height as measured at
            // this moment.
            final int offset = themeListLayout.getMeasuredHeight() + seekBarLayout.getMeasuredHeight();

            // Uses the same timer-only jump as the seek bar when the banner is not currently
            // shown.
            if (hide != view.isShown()) {
                Animator animator = JBAnimator.getObjectAnimator(view, JBAnimator.Property.ALPHA, 1.0f, 1.0f);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.INVISIBLE);
                        view.setTranslationY(offset);
                    }
                });
                return animator;
            } else {
                Animator animator = JBAnimator.getObjectAnimator(view, JBAnimator.Property.TRANSLATION_Y, offset);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.INVISIBLE);
                    }
                });
                return animator;
            }
        } else {

            final int offset;

            // With the seek bar hidden, the banner rests lower by the seek bar height, directly on
            // the list; with a 60 px seek bar it stops at 60 instead of 0.
            if (seekBarHidden) {
                offset = seekBarLayout.getMeasuredHeight();
            } else {
                offset = 0;
            }

            Animator animator = JBAnimator.getObjectAnimator(view, JBAnimator.Property.TRANSLATION_Y, offset);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    view.setVisibility(View.VISIBLE);
                }
            });
            return animator;
        }
    }

    //------------------------------------------------------------------------------------
    // 리스트 뷰
    //------------------------------------------------------------------------------------

    // 위치 재 설정
    public void refreshThemeLayoutCurrentButton() {
        // Jumps to the selected child without animation and without a completion runnable.
        setThemeListScrollContentOffset(false, null);
    }

    public void setThemeListScrollContentOffset(boolean animated, Runnable animationCompleteRunnable) {
        themeListLayout.scrollToSelectedChild(animated, animationCompleteRunnable);
    }

    public void setOnListItemClickListener(JBGLCaptureThemeListLayout.ThemeListLayoutCallback themeListLayoutCallback) {
        // Kept for closeTheme as well as handed on to the list.
        listLayoutCallback = themeListLayoutCallback;
        themeListLayout.setOnListItemClickListener(themeListLayoutCallback);
    }

}
