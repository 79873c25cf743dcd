package com.privodex.lib.control.ui;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Layout that places all children by one rule: FILL stretches each child over the whole layout,
 * CENTER centers each child at its measured size, NONE keeps each child at its own origin with the
 * size of its layout params (children then move with setX/setY or their own layout calls).
 */
public class JBCBaseLayout extends JBCViewGroup {

    public enum ViewAlignment {
        FILL,
        CENTER,
        NONE
    }

    private ViewAlignment viewAlignment = ViewAlignment.NONE;

    // The size each wrap-content child last got from this layout wrapping it.
    private final Map<View, Point> wrappedSizes = new WeakHashMap<View, Point>();

    public JBCBaseLayout(Context context) {
        super(context);
    }

    public void setViewAlignment(ViewAlignment viewAlignment) {
        this.viewAlignment = viewAlignment;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        int parentWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int parentHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            if (viewAlignment == ViewAlignment.FILL) {
                child.measure(parentWidthSpec, parentHeightSpec);
            } else {
                ViewGroup.LayoutParams params = child.getLayoutParams();
                // A size this layout wrapped is wrapped again, so content that grew is not clipped.
                boolean ownSize = !new Point(child.getMeasuredWidth(), child.getMeasuredHeight()).equals(wrappedSizes.get(child));
                int childWidthSpec = getChildSpec(parentWidthSpec, params.width, ownSize ? child.getMeasuredWidth() : 0);
                int childHeightSpec = getChildSpec(parentHeightSpec, params.height, ownSize ? child.getMeasuredHeight() : 0);
                child.measure(childWidthSpec, childHeightSpec);
                if (MeasureSpec.getMode(childWidthSpec) == MeasureSpec.AT_MOST || MeasureSpec.getMode(childHeightSpec) == MeasureSpec.AT_MOST) {
                    wrappedSizes.put(child, new Point(child.getMeasuredWidth(), child.getMeasuredHeight()));
                } else {
                    wrappedSizes.remove(child);
                }
            }
        }
    }

    /**
     * A fixed size or MATCH_PARENT gives that size exactly; WRAP_CONTENT keeps a size the child
     * already has (a view that measured itself on creation) and otherwise wraps within the layout.
     */
    private int getChildSpec(int parentSpec, int paramSize, int currentSize) {
        if (paramSize == ViewGroup.LayoutParams.WRAP_CONTENT && currentSize > 0) {
            return MeasureSpec.makeMeasureSpec(currentSize, MeasureSpec.EXACTLY);
        }
        return getChildMeasureSpec(parentSpec, 0, paramSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            if (viewAlignment == ViewAlignment.FILL) {
                child.layout(0, 0, width, height);
            } else if (viewAlignment == ViewAlignment.CENTER) {
                int left = (width - childWidth) / 2;
                int top = (height - childHeight) / 2;
                child.layout(left, top, left + childWidth, top + childHeight);
            } else {
                child.layout(child.getLeft(), child.getTop(), child.getLeft() + childWidth, child.getTop() + childHeight);
            }
        }
    }
}
