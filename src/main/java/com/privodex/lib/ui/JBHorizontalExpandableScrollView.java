/*
 * Hosts a horizontally scrolling expandable list. It wraps one JBHorizontalExpandableListLayout,
 * registers itself as that layout's click listener, and reacts to group clicks by expanding or
 * collapsing the group's child layout and then animating the scroll position. Expanding and
 * collapsing animate the child layout's width between 0 and its full width while sliding its
 * translationX. The last resize animator started is kept in a field, and group clicks are ignored
 * while it runs. Scrolling is driven by ValueAnimators whose frames call scrollTo, and group and
 * child views are expected to carry their Integer position as tag.
 */
package com.privodex.lib.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;

public class JBHorizontalExpandableScrollView extends HorizontalScrollView implements JBHorizontalExpandableListLayout.OnListItemClickListener {

    /**
     * Duration in milliseconds for expand and collapse; the scroll animators below set their own
     * 350 ms separately.
     */
    protected final long RESIZE_ANIMATOR_DURATION = 350;
    protected final String TAG = "ExpandableScrollView";

    /**
     * Holds the resize animator most recently started by showHideChildLayoutWithAnimator; when a
     * hide and a show start back to back, only the later one is kept here.
     */
    protected Animator resizeAnimator;
    public JBHorizontalExpandableListLayout listLayout;

    /**
     * The list layout becomes the only content of this scroll view and reports its group clicks
     * back to onGroupClick.
     */
    public JBHorizontalExpandableScrollView(Context context, JBHorizontalExpandableListLayout listLayout) {
        super(context);
        initHorizontalExpandableScrollView();
        this.listLayout = listLayout;
        this.listLayout.setOnListItemClickListener(this);
        this.addView(this.listLayout);
    }

    /**
     * Fills the parent, and setFillViewport stretches the content to the viewport width when it is
     * narrower; both scroll bars are hidden.
     */
    private void initHorizontalExpandableScrollView() {
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(params);

        this.setFillViewport(true);
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
    }

    /**
     * Returns an unstarted animator that runs a fraction from 0 to 1 and applies it to both width
     * and translationX on each frame. Widths are truncated to int, so going from 0 to 300 at
     * fraction 0.5 gives 150; the start translation is read once here, not per frame.
     */
    protected Animator getResizeAnimator(final View view, final int startWidth, final int endWidth, final float endTranslationX) {
        final float fromTranslateX = view.getTranslationX();

        ValueAnimator valueAnimator;

        valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setInterpolator(JBAnimator.getCurrentInterpolator());
        valueAnimator.setDuration(RESIZE_ANIMATOR_DURATION);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                int width = (int) (startWidth + (endWidth-startWidth) * value);

                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = width;

                view.setTranslationX(fromTranslateX + (endTranslationX-fromTranslateX) * value);
                view.setLayoutParams(params);
                view.requestLayout();
            }
        });

        return valueAnimator;
    }

    /**
     * Collapses whichever group is open, using its Integer tag as the position; does nothing when
     * no group is open.
     */
    public void hideChildLayout(boolean animated) {
        final View groupView = listLayout.getCurrentGroupView();
        if (groupView != null) {
            this.hideChildLayout(((Integer)groupView.getTag()), animated);
        }
    }

    public void hideChildLayout(int groupPosition, boolean animated) {
        // A width of 0 means the group is already collapsed, so a second hide is skipped instead
        // of animating down from full width again.
        if (listLayout.getChildLayoutView(groupPosition).getLayoutParams().width != 0) {
            this.showHideChildLayoutWithAnimator(groupPosition, false, animated);
        }
    }

    public void onChildClick(View childView) {

    }

    /**
     * Switches or toggles the open group, then scrolls so the clicked group lands at the offset
     * the list layout reports for it.
     */
    public void onGroupClick(View groupView) {
        // Clicks during an expand or collapse are dropped, so two resize animations never overlap.
        if (resizeAnimator != null && resizeAnimator.isRunning()) {
            return;
        }

        View beforeSelectedGroupView = listLayout.getCurrentGroupView();
        int groupPosition = (Integer) groupView.getTag();

        boolean isHide = false;

        // Clicking another group collapses the previous one, if any, before expanding the new one;
        // clicking the open group toggles it based on whether its child layout is shown.
        if (beforeSelectedGroupView != groupView) {
            if (beforeSelectedGroupView != null) {
                int beforeGroupPosition = (Integer) beforeSelectedGroupView.getTag();

                if (beforeGroupPosition != groupPosition) {
                    hideChildLayout(beforeGroupPosition, true);
                }
            }

            showChildLayout(groupPosition, true);
        } else {
            if (listLayout.getChildLayoutView(groupPosition).isShown()) {
                hideChildLayout(groupPosition, true);
                isHide = true;
            } else {
                showChildLayout(groupPosition, true);
            }
        }

        // isHide is passed so the offset is computed for the collapsed state, which the shrink
        // animation just started has not reached yet.
        ValueAnimator animator = scrollToOffsetXWithAnimation(getScrollX(), listLayout.getSelectedGroupOffsetXInScrollLayout(groupPosition, isHide), null);
        animator.setDuration(350);
        animator.start();
    }

    /**
     * Deselects and closes the open group, then scrolls to the end of the group layout; group 0 is
     * deselected but left expanded.
     */
    public void onResetClick() {
        View currentGroupView = listLayout.getCurrentGroupView();
        if (currentGroupView != null) {
            currentGroupView.setSelected(false);

            int groupPosition = (Integer) currentGroupView.getTag();
            if (groupPosition != 0) {
                hideChildLayout(groupPosition, true);
            }
        }

        ValueAnimator animator = scrollToOffsetXWithAnimation(getScrollX(), listLayout.getGroupLayoutWidth(), null);
        animator.setDuration(350);
        animator.start();
    }

    /**
     * Works like onResetClick, except that the open group is collapsed whatever its position.
     */
    public void onShuffleClick() {
        View currentGroupView = listLayout.getCurrentGroupView();
        if (currentGroupView != null) {
            currentGroupView.setSelected(false);
            hideChildLayout((Integer) currentGroupView.getTag(), true);
        }

        ValueAnimator animator = scrollToOffsetXWithAnimation(getScrollX(), listLayout.getGroupLayoutWidth(), null);
        animator.setDuration(350);
        animator.start();
    }

    /**
     * Builds, but does not start, an animator of scrollX from offsetX to nextOffsetX; callers set
     * the duration and start it. endAction runs from onAnimationEnd, which the framework also
     * calls after a cancel.
     */
    public ValueAnimator scrollToOffsetXWithAnimation(final int offsetX, int nextOffsetX, final Runnable endAction) {
        ValueAnimator animator = ValueAnimator.ofInt(offsetX, nextOffsetX);

        animator.addUpdateListener(new ScrollXUpdateListener());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (endAction != null) {
                    endAction.run();
                }
            }
        });

        return animator;
    }

    /**
     * Makes sure the selected group is expanded, then scrolls so the selected child sits near the
     * horizontal centre of the display. The selected group view and the selected child view must
     * both be non-null, since their tags are unboxed.
     */
    public void scrollToSelectedChild(final boolean animated, final Runnable endAction) {
        setSelectedItemInfo();

        int selectedGroupPosition = (Integer) listLayout.getCurrentSelectedGroupView().getTag();

        // When the open group differs from the selected one, the open one is collapsed, the
        // selected one expanded, and currentGroupView is set directly so later clicks treat the
        // selected group as open.
        if (listLayout.getCurrentGroupView() != listLayout.getCurrentSelectedGroupView()) {
            if (listLayout.getCurrentGroupView() != null) {
                int groupPosition = (Integer) listLayout.getCurrentGroupView().getTag();
                hideChildLayout(groupPosition, animated);
            }

            showChildLayout((Integer) listLayout.getCurrentSelectedGroupView().getTag(), animated);

            listLayout.currentGroupView = listLayout.currentSelectedGroupView;
        } else if (listLayout.getCurrentGroupView() == listLayout.getCurrentSelectedGroupView()) {
            // When they are the same group, it is expanded only if its child layout has width 0,
            // that is, if it is collapsed.
            if (listLayout.getChildLayoutView(selectedGroupPosition).getLayoutParams().width == 0) {
                showChildLayout((Integer) listLayout.getCurrentSelectedGroupView().getTag(), animated);
            }
        }

        // Runs after the scroll ends: it plays the child selection animation only in the animated
        // case, then runs the caller's endAction.
        Runnable selectAction = new Runnable() {
            @Override
            public void run() {
                if (animated) {
                    listLayout.getSelectChildAnimator(listLayout.getCurrentSelectedChildView()).start();
                }

                if (endAction != null) {
                    endAction.run();
                }
            }
        };

        // The scroll target is the child's offset minus half the display width; a child at 1500 px
        // on a 1080 px wide display gives 1500 - 540 = 960.
        ValueAnimator animator = scrollToOffsetXWithAnimation(getScrollX(), listLayout.getSelectedChildOffsetXInScrollLayout((Integer) listLayout.getCurrentSelectedGroupView().getTag(), (Integer) listLayout.getCurrentSelectedChildView().getTag()) - (JBDevice.getDisplaySize().width / 2), selectAction);

        // The non-animated case still runs a 10 ms animator, so selectAction and endAction are
        // called from onAnimationEnd in both cases.
        animator.setDuration(animated ? 350 : 10);
        animator.start();
    }


    protected void setSelectedItemInfo() {
        View selectedChildView = listLayout.getCurrentSelectedChildView();
        View selectedGroupView = null;

        if (selectedChildView != null) {
            selectedGroupView = listLayout.getCurrentSelectedGroupView();
        }
    }

    /**
     * Expands only when the child layout is not shown; isShown is also false when an ancestor is
     * not visible.
     */
    public void showChildLayout(int groupPosition, boolean animated) {
        if (!listLayout.getChildLayoutView(groupPosition).isShown()) {
            this.showHideChildLayoutWithAnimator(groupPosition, true, animated);
        }
    }

    /**
     * Expanding grows the child layout from 0 to getChildLayoutWidth and slides its translation to
     * 0. Collapsing shrinks it to 0 and slides it to minus the group view's right margin, which is
     * read only from MarginLayoutParams and is otherwise 0.
     */
    public void showHideChildLayoutWithAnimator(int groupPosition, boolean isShow, boolean animated) {
        View groupView = listLayout.getGroupView(groupPosition);
        final View childLayout = listLayout.getChildLayoutView(groupPosition);

        int childLayoutWidth = listLayout.getChildLayoutWidth(groupPosition);

        int margin = 0;
        ViewGroup.LayoutParams groupViewLayoutParams = groupView.getLayoutParams();

        if (groupViewLayoutParams != null && (groupViewLayoutParams instanceof ViewGroup.MarginLayoutParams)) {
            margin = ((ViewGroup.MarginLayoutParams) groupViewLayoutParams).rightMargin;
        }

        if (isShow) {
            resizeAnimator = getResizeAnimator(childLayout, 0, childLayoutWidth, 0);
            resizeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Made visible at the start, so the growing width is drawn from the first
                    // frame.
                    childLayout.setVisibility(View.VISIBLE);
                }
            });

            if (!animated) {
                // A duration of 0 still fires the listeners, so visibility ends up the same as in
                // the animated case.
                resizeAnimator.setDuration(0);
            }
        } else {
            // Forced visible before shrinking so the collapse can be seen, and set INVISIBLE only
            // once the width has reached 0.
            childLayout.setVisibility(View.VISIBLE);
            resizeAnimator = getResizeAnimator(childLayout, childLayoutWidth, 0, -margin);
            resizeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    childLayout.setVisibility(View.INVISIBLE);
                }
            });

            if (!animated) {
                resizeAnimator.setDuration(0);
            }
        }

        resizeAnimator.start();
    }

    class ScrollXUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Each animated int becomes the new horizontal scroll position, with the vertical
            // position kept at 0.
            JBHorizontalExpandableScrollView.this.scrollTo((int) animation.getAnimatedValue(), 0);
        }

    }

}
