/*
 * A horizontal scroll container around a FilterThemeListLayout; it passes listener registration on
 * to that layout. It sets the selection by writing the layout's current group and child views
 * directly. It then scrolls so the selected theme's centre sits at the middle of the screen,
 * limited by the layout's paging alignment.
 */
package com.privodex.Moldiv.collage.ui;

import android.animation.Animator;
import android.content.Context;

import com.privodex.Moldiv.main.filter.FilterService;
import com.privodex.lib.engine.preset.JBPresetTheme;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.ui.JBHorizontalExpandableListLayout;
import com.privodex.lib.ui.JBHorizontalExpandableScrollView;

import java.util.ArrayList;

public class FilterThemeListScrollView extends JBHorizontalExpandableScrollView implements JBHorizontalExpandableListLayout.OnListItemClickListener {

    protected final String TAG = "ThemeListScrollView";

    public FilterThemeListScrollView(Context context, FilterThemeListLayout listLayout) {
        super(context, listLayout);
    }

    public void setOnListListener(FilterThemeListLayout.OnListListener listListener)
    {
        FilterThemeListLayout listLayout = getListLayout();
        listLayout.setOnListListener(listListener);
    }

    public FilterThemeListLayout getListLayout()
    {
        // The cast holds because the constructor only accepts a FilterThemeListLayout.
        return (FilterThemeListLayout) listLayout;
    }

    /**
     * Scrolls back to the start and clears the selection; the layout's bitmaps are not freed here.
     */
    public void release()
    {
        scrollTo(0, 0);
        getListLayout().resetSelectedItem();
    }

    /**
     * Both currentSelectedGroupView and currentSelectedChildView must be set, and their tags are
     * read as theme and filter indices into the service's theme list. A normal filter centres on
     * its theme; any other filter scrolls to the child. Neither scroll is animated.
     */
    public void scrollToSelectedInfo(Runnable runnable) {

        int groupIndex = (int) listLayout.currentSelectedGroupView.getTag();

        ArrayList<JBPresetTheme> themes = FilterService.getService().photoAndNormalPresetThemes;

        int childIndex = (int) listLayout.currentSelectedChildView.getTag();

        if ((themes.get(groupIndex).filters.get(childIndex)).isNormalFilter()) {

            scrollToSelectedTheme(false, runnable);
        }
        else
        {
            scrollToSelectedChild(false, runnable);
        }
    }

    /**
     * Indices are not checked. The theme button of groupIndex becomes currentSelectedGroupView but
     * is left unselected, and the selected state moves to that group's child at childIndex.
     */
    public void setSelectedItemInfo(int groupIndex, int childIndex) {

        FilterThemeListLayout listLayout = getListLayout();

        // 1. delselect previous selected view //
        if (listLayout.currentGroupView != null) {
            listLayout.currentGroupView.setSelected(false);
        }

        // 2. set new selcted view information //
        listLayout.currentSelectedGroupView = listLayout.groupDetailList.get(groupIndex).groupView;
        listLayout.currentSelectedGroupView.setSelected(false);

        if (listLayout.currentSelectedChildView != null) {
            listLayout.currentSelectedChildView.setSelected(false);
        }

        listLayout.currentSelectedChildView = listLayout.groupDetailList.get(groupIndex).childList.get(childIndex);
        listLayout.currentSelectedChildView.setSelected(true);

    }

    /**
     * Clipping is turned off so the selection animation can draw outside the children's bounds.
     */
    public void scrollToSelectedTheme(final boolean animate, final Runnable completion) {

        final FilterThemeListLayout listLayout = getListLayout();

        // ClipChild False //
        listLayout.setClipChildren(false);

        // Play select animation after scroll animation //
        final Runnable animationCompletion = new Runnable() {

            @Override
            public void run() {

                if (animate)
                {
                    listLayout.getSelectChildAnimator(listLayout.getCurrentSelectedGroupView()).start();
                }

                if (completion != null)
                {
                    completion.run();
                }
            }
        };

        // Scroll target that puts the theme's centre at mid-screen; for example, a centre of 550
        // on a 1080 px display gives 550 - 540 = 10.
        final int offsetX = listLayout.getSelectedGroupOffsetCenterXInScrollLayout((int) listLayout.getCurrentSelectedGroupView().getTag(), true) - JBDevice.getDisplaySize().width / 2;

        if (animate) {

            // The animated path scrolls over 350 ms and lets the animator run the completion,
            // which then plays the selection animation.
            Animator valueAnimator = scrollToOffsetXWithAnimation(getScrollX(), offsetX, animationCompletion);

            valueAnimator.setDuration(350);
            valueAnimator.start();

        } else {

            // The path without animation scrolls inside a runnable handed to JBThread.runAsync
            // with 0.1f, then runs the completion in that same runnable.
            JBThread.runAsync(new Runnable() {

                @Override
                public void run() {
                    scrollTo(offsetX, 0);

                    if (animationCompletion != null)
                    {
                        animationCompletion.run();
                    }
                }
            }, 0.1f);
        }
    }
}
