/*
 * Builds the horizontal capture strip of themes and filters. It adds one group per theme from the
 * theme manager: a theme button plus a hidden row of filter buttons. A shuffle group and a reset
 * group follow. initListLayout and initThemeGroupWithFilter read the size fields that
 * initSizeValues fills, so those must be set first. A filter click runs the button's own animator
 * and reports the filter to the ThemeListLayoutCallback at animation start and again at
 * completion, while selection lives in the inherited currentSelectedChildView and groupDetailList,
 * whose indexes follow theme order.
 */
package com.privodex.lib.gl.capture.ui.theme;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.control.JBCLog;
import com.privodex.lib.gl.camera.JBGLCameraDefaults;
import com.privodex.lib.gl.capture.manager.JBGLCaptureThemeManager;
import com.privodex.lib.gl.capture.model.JBGLCaptureFilter;
import com.privodex.lib.gl.capture.model.JBGLCaptureTheme;
import com.privodex.lib.gl.capture.service.JBGLCaptureLogService;
import com.privodex.lib.gl.capture.ui.JBGLBorderedImageView;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBClass;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBHorizontalExpandableListLayout;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class JBGLCaptureThemeListLayout extends JBHorizontalExpandableListLayout {

    private static final String TAG = "ThemeListLayout";
    /**
     * Receives filter reports and reset results and is set through setListLayoutCallback;
     * childClick skips reporting while it is null.
     */
    private ThemeListLayoutCallback listLayoutCallback;

    @Override
    public void childClick(View childClickView) {

        JBGLCaptureLogService.getService().logEventCameraFilter(JBCLog.getParams("Action", "FilterChoice"));

        super.childClick(childClickView);

        // childClickListener is attached only to filter buttons in initThemeGroupWithFilter, so
        // the cast holds for views built here.
        final JBGLCaptureFilterButton filterView = (JBGLCaptureFilterButton) childClickView;

        AnimatorSet apply = getSelectChildAnimator(childClickView);
        // The filter is reported twice: with isAnimated false when the animation starts, then
        // through the one-argument themeFiltered when it completes, so the receiver can react both
        // before and after the button animation.
        apply.addListener(new JBAnimator.AnimationListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (listLayoutCallback != null) {
                    listLayoutCallback.themeFiltered(filterView.filter, false);
                }
            }

            @Override
            public void onAnimationCompleted(Animator animation) {
                if (listLayoutCallback != null) {
                    listLayoutCallback.themeFiltered(filterView.filter);
                }
            }
        });
        apply.start();
    }

    @Override
    public AnimatorSet getSelectChildAnimator(View view) {
        JBGLCaptureFilterButton filterButton = (JBGLCaptureFilterButton) view;

        LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(childItemSize.width + childSpacingLength / 2, groupItemSize.height);
        childLayoutParams.setMargins(childSpacingLength / 2, 0, 0, 0);

        // The button class can be replaced by the class named under filterButtonClass in the
        // camera defaults. Its animateWithCompletion(Runnable) is invoked reflectively and must
        // return an Animator, which is wrapped in a one-item AnimatorSet so childClick can attach
        // its listener.
        Class<?> filterButtonClass = JBGLCameraDefaults.getString("filterButtonClass") != null ? JBClass.forName(JBGLCameraDefaults.getString("filterButtonClass")) : JBGLCaptureFilterButton.class;
        Method method = JBClass.getMethod(filterButtonClass, "animateWithCompletion", Runnable.class);
        // Completion is observed through the AnimatorSet listener in childClick, so the runnable
        // handed to the button does nothing.
        Animator animator = (Animator) JBClass.invoke(filterButton, method, new NoOpRunnable());
        AnimatorSet set = new AnimatorSet();
        set.play(animator);
        return set;
    }

    public JBGLCaptureThemeListLayout(Context context) {
        super(context);
    }

    @Override
    public void initListLayout(Context context) {
        // (1) Group 과 Child 가 추가된 Theme List 를 만든다.
        ArrayList<JBGLCaptureTheme> themes = JBGLCaptureThemeManager.getManager().getThemes();
        // Each theme group appends its own GroupDetailInfo inside initThemeGroupWithFilter, so
        // groupDetailList index i matches theme i and the view order.
        for (int i = 0; i < themes.size(); i++) {
            addView(initThemeGroupWithFilter(context, themes.get(i), i));
        }

        // (2) Shuffle Button 을 Group 으로 만들어서 추가한다.
        LinearLayout.LayoutParams shuffleButtonParams = new LinearLayout.LayoutParams(groupItemSize.width + groupSpacingLength, groupItemSize.height);
        JBGLBorderedImageView shuffleButton = new JBGLBorderedImageView(context);
        shuffleButton.setBorderBounds(groupSpacingLength / 2, 0, groupItemSize.width + groupSpacingLength / 2, groupItemSize.height);
        shuffleButton.setImageDrawable(JBResource.getDrawable("camera_shuffle"));
        shuffleButton.setLayoutParams(shuffleButtonParams);
        shuffleButton.setBorderSize(JBResource.getDimension("capture_borderedview_filter_stroke_width"));
        // Shuffle and reset take the two indexes after the last theme; with three themes shuffle
        // is 3 and reset is 4, matching their GroupDetailInfo entries.
        shuffleButton.setTag(themes.size());
        shuffleButton.setOnClickListener(new ShuffleClickListener());

        // Registered with no filter layout and no child list, unlike the theme groups.
        GroupDetailInfo shuffleDetailInfo = new GroupDetailInfo(themes.size(), shuffleButton, null, null, 0);
        groupDetailList.add(shuffleDetailInfo);

        // (3) Reset Button 을 Group 으로 만들어서 추가한다.
        LinearLayout.LayoutParams resetButtonParams = null;
        // The first package-name match sizes the reset button with group spacing like shuffle;
        // other apps use layoutMarginW, the same extra width the second onMeasure branch adds.
        if( JBFeature.getAppPackageName().toLowerCase().contains("rookie") ) {
            resetButtonParams = new LinearLayout.LayoutParams(groupItemSize.width + groupSpacingLength, groupItemSize.height);
        } else if( JBFeature.getAppPackageName().toLowerCase().contains("moldiv") ) {
            resetButtonParams = new LinearLayout.LayoutParams(groupItemSize.width + layoutMarginW, groupItemSize.height);
        } else {

            resetButtonParams = new LinearLayout.LayoutParams(groupItemSize.width + layoutMarginW, groupItemSize.height);
        }
        JBGLBorderedImageView resetButton = new JBGLBorderedImageView(context);

        if( JBFeature.getAppPackageName().toLowerCase().contains("rookie") ) {
            resetButton.setBorderBounds(groupSpacingLength / 2, 0, groupItemSize.width + groupSpacingLength / 2, groupItemSize.height);
        } else if( JBFeature.getAppPackageName().toLowerCase().contains("moldiv") ) {
            resetButton.setBorderBounds(layoutMarginW / 2, 0, groupItemSize.width + layoutMarginW / 2, groupItemSize.height);
        } else {

            resetButton.setBorderBounds(layoutMarginW / 2, 0, groupItemSize.width + layoutMarginW / 2, groupItemSize.height);
        }

        resetButton.setImageDrawable(JBResource.getDrawable("camera_reset"));
        resetButton.setLayoutParams(resetButtonParams);
        resetButton.setBorderSize(JBResource.getDimension("capture_borderedview_filter_stroke_width"));
        resetButton.setTag(themes.size() + 1);
        resetButton.setOnClickListener(new ResetClickListener());

        GroupDetailInfo resetDetailInfo = new GroupDetailInfo(themes.size() + 1, resetButton, null, null, 0);
        groupDetailList.add(resetDetailInfo);
        // Shuffle and reset views are added after all theme groups, in the same order as their
        // groupDetailList entries.
        addView(shuffleButton);
        addView(resetButton);
    }

    @Override
    public void initSizeValues() {
        // Dimensions are rounded to whole pixels because layout params and border bounds take
        // ints.
        groupItemSize = new JBSize<>(
                                Math.round(JBResource.getDimension("capture_theme_group_width")),
                                Math.round(JBResource.getDimension("capture_theme_group_height"))
                    );
        childItemSize = new JBSize<>(
                                Math.round(JBResource.getDimension("capture_filter_image_width")),
                                Math.round(JBResource.getDimension("capture_filter_image_height"))
                    );

        layoutMarginW = Math.round(JBResource.getDimension("capture_theme_layout_spacing"));
        groupSpacingLength = Math.round(JBResource.getDimension("capture_theme_group_spacing"));
        // Child spacing reads the same resource as group spacing, so both gaps are equal.
        childSpacingLength = Math.round(JBResource.getDimension("capture_theme_group_spacing"));
    }

    /**
     * Builds one theme group: a RelativeLayout holding the theme button and, to its right, a
     * hidden horizontal row of that theme's filter buttons, recorded in groupDetailList under
     * index.
     */
    public RelativeLayout initThemeGroupWithFilter(Context context, JBGLCaptureTheme theme, int index) {

        ArrayList<View> childViewList = new ArrayList<>();
        LinearLayout.LayoutParams groupLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        RelativeLayout groupLayout = new RelativeLayout(context);

        groupLayout.setGravity(Gravity.CENTER);
        groupLayout.setLayoutParams(groupLayoutParams);


        float margin = JBGLCameraDefaults.getFloat("themeListPadding");
        if( margin > 0 ) margin = JBGLCameraDefaults.getFloat("themeListPadding");

        // (1) 각 Theme 의 Btn 을 구성한다.
        RelativeLayout.LayoutParams themeButtonParams = new RelativeLayout.LayoutParams(groupItemSize.width, groupItemSize.height);
        // The left margin is half of layoutMarginW for the first theme in apps not matching the
        // first package check, otherwise half of groupSpacingLength; the right margin is always
        // half of groupSpacingLength.
        themeButtonParams.setMargins(((!JBFeature.getAppPackageName().toLowerCase().contains("rookie")
                && (JBFeature.getAppPackageName().toLowerCase().contains("moldiv") ?  index == 0 : index == 0))
                ? layoutMarginW : groupSpacingLength)/2, 0, groupSpacingLength/2, 0);
        themeButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        JBGLCaptureThemeButton themeBtn = null;
        Class<?> themeButtonClass = JBGLCameraDefaults.getString("themeButtonClass") != null ? JBClass.forName(JBGLCameraDefaults.getString("themeButtonClass")) : JBGLCaptureThemeButton.class;

        // A theme button class named under themeButtonClass is built through its (Context, JBSize)
        // constructor; if that constructor is not found, the default button is created with only a
        // context.
        Constructor<?> themeButtonConstructor = JBClass.getConstructor(themeButtonClass, Context.class, JBSize.class);
        if ( themeButtonConstructor != null ) {

            themeBtn = (JBGLCaptureThemeButton) JBClass.newInstance(themeButtonConstructor, context, groupItemSize);
        } else {

            themeBtn = new JBGLCaptureThemeButton(context);
        }
        themeBtn.setLayoutParams(themeButtonParams);
        themeBtn.setTag(index);
        themeBtn.setOnClickListener(groupClickListener);

        // setTheme with a context is called reflectively only when the reflective constructor was
        // used; the default button gets the one-argument setTheme.
        if ( themeButtonClass != null && themeButtonConstructor != null ) {

            Method themeBtnSetThemeMethod = JBClass.getMethod(themeButtonClass, "setTheme", JBGLCaptureTheme.class, Context.class);
            JBClass.invoke(themeBtn, themeBtnSetThemeMethod, theme, context);
        } else {

            themeBtn.setTheme(theme);
        }

        // (2) 각 Theme 의 Filter Layout 을 구성한다.
        // "필터 Layout" 을 생성한다.
        RelativeLayout.LayoutParams filterLayoutParams = new RelativeLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The row starts zero wide and invisible; clipChildren is off so filter buttons may draw
        // outside the row's bounds.
        LinearLayout filterLayout = new LinearLayout(context);
        filterLayout.setClipChildren(false);
        filterLayout.setGravity(Gravity.CENTER);
        filterLayout.setOrientation(LinearLayout.HORIZONTAL);
        filterLayout.setLayoutParams(filterLayoutParams);
        filterLayout.setVisibility(View.INVISIBLE);

        // Filter Layout 에 들어갈 Filter 버튼을 구성한다.
        ArrayList<JBGLCaptureFilter> filters = theme.getFilters();
        GroupDetailInfo groupInfo = new GroupDetailInfo(index, themeBtn, filterLayout, childViewList, 0);
        for (int j = 0; j < filters.size(); j++) {

            final JBGLCaptureFilter filter = filters.get(j);
            // Each filter slot is the child width plus half the spacing, with another half as left
            // margin; with child width 50 and spacing 10 a slot is 55 wide plus a 5 margin.
            LinearLayout.LayoutParams filterButtonParams = new LinearLayout.LayoutParams(childItemSize.width + childSpacingLength / 2, groupItemSize.height);
            filterButtonParams.setMargins(childSpacingLength / 2, 0, 0, 0);
            JBGLCaptureFilterButton filterBtn = null;
            // The class name is resolved again for every filter; without a (Context, JBSize,
            // JBSize) constructor the default filter button is used.
            Class<?> filterButtonClass = JBGLCameraDefaults.getString("filterButtonClass") != null ? JBClass.forName(JBGLCameraDefaults.getString("filterButtonClass")) : JBGLCaptureFilterButton.class;
            Constructor<?> constructor = JBClass.getConstructor(filterButtonClass, Context.class, JBSize.class, JBSize.class);

            if ( constructor != null ) {

                filterBtn = (JBGLCaptureFilterButton) JBClass.newInstance(constructor, context, groupItemSize, childItemSize);
            } else {

                filterBtn = new JBGLCaptureFilterButton(context, groupItemSize, childItemSize);
            }
            filterBtn.setLayoutParams(filterButtonParams);
            // Tag holds the filter's position in its theme, while the theme button's tag holds the
            // theme index.
            filterBtn.setTag(j);
            filterBtn.setOnClickListener(childClickListener);

            (new ResourceLoadTask(filterBtn.thumbnailView, filter.imageName)).execute();

            filterBtn.setFilter(filter);

            // 시작 시에는 첫 번째 Theme 의 첫 번째 필터가 선택된다.
            if (index == 0 && j == 0) {
                filterBtn.setSelected(true);
                // This sets the initial currentSelectedChildView that resetClick, shuffleClick and
                // the scroll view's restore later deselect.
                currentSelectedChildView = filterBtn;
            } else {

                filterBtn.setSelected(false);
            }
            groupInfo.addChildView(filterBtn);
        }

        groupDetailList.add(groupInfo);

        // "필터 Layout" 과 "Theme Button" 을 수평 방향으로 연결시킨다.
        themeBtn.setId(JBFeature.generateViewId());
        groupLayout.addView(filterLayout);
        groupLayout.addView(themeBtn);
        filterLayoutParams.addRule(RelativeLayout.RIGHT_OF, themeBtn.getId());
        filterLayout.setLayoutParams(filterLayoutParams);

        return groupLayout;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if( JBFeature.getAppPackageName().toLowerCase().contains("rookie") ) {

            // Widens the available width by one group spacing, keeping the mode, then pads half on
            // each side; with 360 available and spacing 10 the list measures against 370 with 5
            // padding left and right. Padding is reset only when it differs.
            int width = MeasureSpec.getSize(widthMeasureSpec) + groupSpacingLength;
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, widthMode);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if (getPaddingLeft() != groupSpacingLength / 2 || getPaddingRight() != groupSpacingLength / 2) {
                setPadding((groupSpacingLength / 2), 0, (groupSpacingLength / 2), 0);
            }

        } else if( JBFeature.getAppPackageName().toLowerCase().contains("moldiv") ) {

            // Same scheme with layoutMarginW: 360 available and margin 20 gives 370 measured
            // against, with 10 padding on each side.
            int width = MeasureSpec.getSize(widthMeasureSpec) + layoutMarginW;
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, widthMode);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            if (getPaddingLeft() != layoutMarginW / 2 || getPaddingRight() != layoutMarginW / 2) {
                setPadding(layoutMarginW / 2, 0, layoutMarginW / 2, 0);
            }

        } else {

            // 그 외의 앱에서는 너비 제한 없이 측정한다.
            super.onMeasure(0, heightMeasureSpec);
        }
    }

    class ResetClickListener implements OnClickListener {

        @Override
        public void onClick (View view){

            // The outside listener is notified before the selection changes.
            listItemClickListener.onResetClick();

            resetClick();

        }
    }

    /**
     * Returns to the first filter of the first theme. It deselects the current button only if its
     * filter name differs, selects groupDetailList's first child and hands that button to
     * themeLayoutAppliedNormalFilter. Needs at least one theme with at least one filter.
     */
    protected void resetClick() {
        JBGLCaptureLogService.getService().logEventCameraFilter(JBCLog.getParams("Action", "FilterReset"));

        ArrayList<JBGLCaptureTheme> themes = JBGLCaptureThemeManager.getManager().getThemes();
        JBGLCaptureFilter filter = themes.get(0).getFilters().get(0);

        // When the current button already holds the first filter, it keeps its selection instead
        // of being toggled off and on.
        if( currentSelectedChildView != null
                && ! ((JBGLCaptureFilterButton)currentSelectedChildView).filter.name.equals(filter.name) ) {

            currentSelectedChildView.setSelected(false);
        }

        currentSelectedChildView = groupDetailList.get(0).childList.get(0);
        currentSelectedChildView.setSelected(true);
        JBGLCaptureFilterButton filterButton = (JBGLCaptureFilterButton) currentSelectedChildView;
        listLayoutCallback.themeLayoutAppliedNormalFilter(filterButton);
    }

    class ShuffleClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {

            listItemClickListener.onShuffleClick();

            shuffleClick();
        }
    }

    /**
     * Takes the filter returned by the manager's shuffleFilter, moves selection to its button and
     * group, and reports it through both themeFiltered forms.
     */
    protected void shuffleClick() {

        JBGLCaptureLogService.getService().logEventCameraFilter(JBCLog.getParams("Action", "FilterShuffle"));

        JBGLCaptureFilter filter = JBGLCaptureThemeManager.getManager().shuffleFilter();


        if( currentSelectedChildView != null
                && ! ((JBGLCaptureFilterButton)currentSelectedChildView).filter.name.equals(filter.name) ) {

                currentSelectedChildView.setSelected(false);
        }

        // Filters are matched by name across all themes; with no break the last match wins, and if
        // none matches both indexes stay 0, selecting the first filter of the first theme.
        int groupIndex = 0;
        int childIndex = 0;
        for( int i=0; i<JBGLCaptureThemeManager.getManager().getThemes().size(); i++ ) {

            JBGLCaptureTheme theme = JBGLCaptureThemeManager.getManager().getThemes().get(i);

            for( int j=0; j< theme.getFilters().size(); j++ ) {

                if( filter.name.equals(theme.getFilters().get(j).name) ) {

                    groupIndex = i;
                    childIndex = j;
                }

            }

        }

        currentSelectedChildView = groupDetailList.get(groupIndex).childList.get(childIndex);
        currentSelectedChildView.setSelected(true);

        // Both the selected group and the current group point at the filter's theme group, so a
        // later setCurrentButton call refreshes that group.
        currentSelectedGroupView = groupDetailList.get(groupIndex).groupView;
        currentGroupView = currentSelectedGroupView;

        // Unlike childClick, both reports are sent at once, with isAnimated true, since no
        // animation runs here.
        listLayoutCallback.themeFiltered(filter, true);
        listLayoutCallback.themeFiltered(filter);
    }

    /**
     * Delegates with forceChangeResource false.
     */
    public void setCurrentButton(JBGLCaptureThemeButton selectedThemeButton, JBGLCaptureFilter selectedFilter, boolean animate, boolean pagingAlign, Runnable completion) {

        setCurrentButton(selectedThemeButton, selectedFilter, animate, pagingAlign, false, completion);
    }

    // 현재 group 의 selected 를 해제 후 다시 설정하여 상태를 갱신한다.
    public void setCurrentButton(JBGLCaptureThemeButton selectedThemeButton, JBGLCaptureFilter selectedFilter, boolean animate, boolean pagingAlign, boolean forceChangeResource, Runnable completion) {

        if (currentGroupView != null) {
            currentGroupView.setSelected(false);
            currentGroupView.setSelected(true);
        }


    }

    public void setListLayoutCallback(ThemeListLayoutCallback listLayoutCallback) {
        this.listLayoutCallback = listLayoutCallback;
    }

    /**
     * Implemented by the owner of the list to learn which filter was applied; in both childClick
     * and shuffleClick, themeFiltered(filter, isAnimated) arrives before themeFiltered(filter).
     */
    public interface ThemeListLayoutCallback {

        void themeLayoutAppliedNormalFilter(JBGLCaptureFilterButton filterBtn);

        void themeFiltered(JBGLCaptureFilter filter, boolean isAnimated);

        void themeFiltered(JBGLCaptureFilter filter);

        void themeLayoutClosed(JBGLCaptureThemeLayout animatedLayout);
    }

    /**
     * Completion runnable for animateWithCompletion; the AnimatorSet listener in childClick
     * handles completion instead.
     */
    class NoOpRunnable implements Runnable {
        @Override
        public void run() {
        }
    }
}
