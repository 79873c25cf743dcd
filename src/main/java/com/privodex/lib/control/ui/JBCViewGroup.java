package com.privodex.lib.control.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.lib.control.JBCInteraction;

/**
 * ViewGroup whose children are placed by code (measure + layout calls, setX/setY). A layout pass
 * keeps every child at the frame it was given; a child not placed yet gets the size of its layout
 * params (or the size the code measured) at its current origin. With interaction disabled, touches pass through to the views below.
 */
public class JBCViewGroup extends ViewGroup {

    private boolean interactionEnabled = true;

    public JBCViewGroup(Context context) {
        super(context);
    }

    public void setInteractionEnabled(boolean interactionEnabled) {
        this.interactionEnabled = interactionEnabled;
    }

    /**
     * Shows or clears the pressed look of this view and its children.
     */
    public void refreshTouchEvent(JBCInteraction.Action action) {
        setPressed(action == JBCInteraction.Action.DOWN);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!interactionEnabled) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        // Children that asked for a new layout are measured again: a placed child at the size of
        // its frame (so its content is laid out anew without moving or resizing it), a child not
        // placed yet at the size of its layout params.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE && child.isLayoutRequested()) {
                if (hasFrame(child)) {
                    child.measure(
                            MeasureSpec.makeMeasureSpec(child.getWidth(), MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(child.getHeight(), MeasureSpec.EXACTLY));
                } else {
                    LayoutParams params = child.getLayoutParams();
                    child.measure(
                            getUnplacedChildSpec(width, params.width, child.getMeasuredWidth()),
                            getUnplacedChildSpec(height, params.height, child.getMeasuredHeight()));
                }
            }
        }
    }

    /**
     * A fixed size or MATCH_PARENT gives that size; WRAP_CONTENT keeps a size the code measured
     * already, or else wraps within this group.
     */
    private static int getUnplacedChildSpec(int parentSize, int paramSize, int measuredSize) {
        if (paramSize >= 0) {
            return MeasureSpec.makeMeasureSpec(paramSize, MeasureSpec.EXACTLY);
        } else if (paramSize == LayoutParams.MATCH_PARENT) {
            return MeasureSpec.makeMeasureSpec(parentSize, MeasureSpec.EXACTLY);
        } else if (measuredSize > 0) {
            return MeasureSpec.makeMeasureSpec(measuredSize, MeasureSpec.EXACTLY);
        }
        return MeasureSpec.makeMeasureSpec(parentSize, MeasureSpec.AT_MOST);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.layout(child.getLeft(), child.getTop(),
                        child.getLeft() + getChildFrameWidth(child), child.getTop() + getChildFrameHeight(child));
            }
        }
    }

    private static boolean hasFrame(View child) {
        return child.getWidth() != 0 || child.getHeight() != 0;
    }

    private static int getChildFrameWidth(View child) {
        return hasFrame(child) ? child.getWidth() : child.getMeasuredWidth();
    }

    private static int getChildFrameHeight(View child) {
        return hasFrame(child) ? child.getHeight() : child.getMeasuredHeight();
    }
}
