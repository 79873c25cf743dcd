/*
 * Draws a rule-of-thirds grid over the view from twelve one-line child views. Two horizontal and
 * two vertical lines each split into three segments. showGridView places the horizontal segments
 * at one third and two thirds of the visible height and the vertical ones at the same fractions of
 * the width. hideGridView moves every segment just outside the visible bounds instead. Both read
 * the visible rectangle from getCropBounds. onLayout reapplies the shown layout whenever the size
 * changes unless linesHidden is set. The animated show and hide methods fade the whole view's
 * alpha over 250 ms and run an optional completion at the end.
 */
package com.privodex.lib.gl.capture.ui.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBResource;

public class JBGLCaptureNeoGridView extends RelativeLayout {
        
    
    private final String TAG = JBGLCaptureNeoGridView.class.getSimpleName();


    /**
     * Set only through setLinesHidden; while true, layout changes no longer reposition the
     * segments.
     */
    public boolean linesHidden;

    private View[] widthView;
    private View[] heightView;
    private RelativeLayout.LayoutParams viewParams;
    
    
    /**
     * These three counts size both arrays and drive every loop below. Index 0 to 2 are the
     * segments of the first line and 3 to 5 those of the second, so with 2 lines of 3 segments
     * each array holds 6 views.
     */
    public int getLinesCount() {
        return 2;
    }

    public int getLineDividedCount() {
        return 3;
    }

    public int getTotalUnitLinesCount() {
        return getLinesCount() * getLineDividedCount();
    }
    
    
    public JBGLCaptureNeoGridView(Context context) {
        super(context);
        initView(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Segment positions are only recomputed when the layout bounds changed, because they
        // depend on the visible size.
        if (changed) {
            if (!linesHidden) {
                refreshViews();
            }
        }
    }
    
    /**
     * Creates every segment once and adds them as children. Before any measure pass
     * getMeasuredWidth returns 0, so these initial sizes only hold until showGridView sets real
     * ones.
     */
    public void initView(Context context) {
        int lineColor = Color.argb(102, 255, 255, 255);
        
        widthView = new View[getTotalUnitLinesCount()];
        heightView = new View[getTotalUnitLinesCount()];

        for (int width = 0; width < getTotalUnitLinesCount(); width++) {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(getMeasuredWidth(), 1);

            widthView[width] = new View(context);
            widthView[width].setBackgroundColor(lineColor);
            widthView[width].setLayoutParams(layoutParam);
            this.addView(widthView[width]);
        }

        for (int height = 0; height < getTotalUnitLinesCount(); height++) {
            viewParams = new RelativeLayout.LayoutParams(
                    1,
                    getMeasuredWidth());

            heightView[height] = new View(context);
            heightView[height].setBackgroundColor(lineColor);
            heightView[height].setLayoutParams(viewParams);
            this.addView(heightView[height]);
        }
    }
    
    public View widthViewAtIndex(int index) {
        return widthView[index];
    }
    
    public View heightViewAtIndex(int index) {
        return heightView[index];
    }
    
    public void show() {
        setVisibility(View.VISIBLE);

        showGridView();
    }
    
    public void hide() {
        setVisibility(View.INVISIBLE);

        hideGridView();
    }
    
    /**
     * Returns the part of the view visible in its own coordinates; for a fully visible view this
     * is 0,0 to its width and height.
     */
    public Rect getCropBounds() {
        Rect globalRect = new Rect();
        getGlobalVisibleRect(globalRect);

        Rect localRect = new Rect();
        getLocalVisibleRect(localRect);
        
        return localRect;
    }
    
    public void refreshViews() {
        showGridView();
    }
    
    public void showGridView() {
        Rect cropBounds = getCropBounds();
        
        float lineWidth = 1;
        // Each segment spans one third of the visible width or height. For a 300 by 600 area,
        // cellWidth is 100 and cellHeight is 200.
        float cellWidth = (float)cropBounds.width() / (float)getLineDividedCount();
        float cellHeight = (float)cropBounds.height() / (float)getLineDividedCount();

        int pxLineWidth = JBResource.getPxInt(lineWidth);


        float position = 0f;
        for (int line = 0; line < getTotalUnitLinesCount(); line++) {

            // Segments 0 to 2 form the upper horizontal line at one third of the height, and 3 to
            // 5 the lower line at two thirds. For a height of 600 that is y 200 and y 400. line %
            // 3 places them at x 0, 100 and 200 for a width of 300.
            if (line < getLineDividedCount()) {
                position = cropBounds.height() / 3.0f;
                widthView[line].getLayoutParams().width = (int)cellWidth;
                widthView[line].getLayoutParams().height = pxLineWidth;
                widthView[line].setX(cropBounds.left + (line % getLineDividedCount()) * cellWidth);
                widthView[line].setY(cropBounds.top + position);
            } else {
                position = cropBounds.height() * 2 / 3.0f;
                widthView[line].getLayoutParams().width = (int)cellWidth;
                widthView[line].getLayoutParams().height = pxLineWidth;
                widthView[line].setX(cropBounds.left + (line % getLineDividedCount()) * cellWidth);
                widthView[line].setY(cropBounds.top + position);
            }

            // Changing the layout params fields in place has no effect until a layout is
            // requested.
            widthView[line].requestLayout();

        }

        for (int line = 0; line < getTotalUnitLinesCount(); line++) {

            // Same split for the vertical lines. Segments 0 to 2 sit at one third of the width and
            // 3 to 5 at two thirds, and each is stacked downward by line % 3 times cellHeight.
            if (line < getLineDividedCount()) {
                position = cropBounds.width() / 3.0f;
                heightView[line].getLayoutParams().width = pxLineWidth;
                heightView[line].getLayoutParams().height = (int)cellHeight;
                heightView[line].setX(cropBounds.left + position);
                heightView[line].setY(cropBounds.top + (line % getLineDividedCount()) * cellHeight);
            } else {
                position = cropBounds.width() * 2 / 3.0f;
                heightView[line].getLayoutParams().width = pxLineWidth;
                heightView[line].getLayoutParams().height = (int)cellHeight;
                heightView[line].setX(cropBounds.left + position);
                heightView[line].setY(cropBounds.top + (line % getLineDividedCount()) * cellHeight);
            }

            heightView[line].requestLayout();

        }

        invalidate();
    }
    
    public void hideGridView() {
        Rect cropBounds = getCropBounds();

        float lineWidth = 1;
        // These divisions are integer before the float assignment, so a width of 100 gives 33
        // rather than 33.33.
        float cellWidth = cropBounds.width() / getLineDividedCount();
        float cellHeight = cropBounds.height() / getLineDividedCount();

        int pxLineWidth = JBResource.getPxInt(lineWidth);
        
        for (int width = 0; width < getTotalUnitLinesCount(); width++) {
            if (width < getLineDividedCount()) {
                widthView[width].getLayoutParams().width = (int)cellWidth;
                widthView[width].getLayoutParams().height = pxLineWidth;
                widthView[width].setX(cropBounds.left + (width % getLineDividedCount()) * cellWidth);
                widthView[width].setY(cropBounds.top - 2);
            } else {
                widthView[width].getLayoutParams().width = (int)cellWidth;
                widthView[width].getLayoutParams().height = pxLineWidth;
                widthView[width].setX(cropBounds.left + (width % getLineDividedCount()) * cellWidth);
                widthView[width].setY(cropBounds.top + cropBounds.height() + 2);
            }

            widthView[width].requestLayout();

        }

        for (int height = 0; height < getTotalUnitLinesCount(); height++) {
            if (height < getLineDividedCount()) {
                heightView[height].getLayoutParams().width = pxLineWidth;
                heightView[height].getLayoutParams().height = (int)(cellHeight);
                heightView[height].setX(cropBounds.left - 2);
                heightView[height].setY(cropBounds.top + (height % getLineDividedCount()) * cellHeight);
            } else {
                heightView[height].getLayoutParams().width = pxLineWidth;
                heightView[height].getLayoutParams().height = (int)(cellHeight);
                heightView[height].setX(cropBounds.left + cropBounds.width() + 2);
                heightView[height].setY(cropBounds.top + (height % getLineDividedCount()) * cellHeight);
            }

            heightView[height].requestLayout();
        }

        invalidate();
    }

    /**
     * The loop toggles both arrays with one index, which relies on both holding
     * getTotalUnitLinesCount views.
     */
    public void setLinesHidden(boolean hidden) {
        linesHidden = hidden;

        for (int height = 0; height < getTotalUnitLinesCount(); height++) {
            if (hidden) {
                widthView[height].setVisibility(View.INVISIBLE);
                heightView[height].setVisibility(View.INVISIBLE);
            } else {
                widthView[height].setVisibility(View.VISIBLE);
                heightView[height].setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * The grid is made visible and laid out before the fade starts, so the lines are already in
     * place as alpha rises from 0 to 1. The completion, if any, runs once the 250 ms fade ends.
     */
    public void showAnimatedWithCompletion(final Runnable completion) {
        setVisibility(View.VISIBLE);
        showGridView();

        Animator animator = JBAnimator.getObjectAnimator(this, JBAnimator.Property.ALPHA, 0.0f, 1.0f);

        animator.setDuration(250);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (completion != null) {
                    completion.run();
                }
            }
        });

        animator.start();
    }
    
    public void hideAnimatedWithCompletion(final Runnable completion)
    {
        // Visibility only becomes INVISIBLE after the fade to 0 has finished; the completion runs
        // after that.
        Animator animator = JBAnimator.getObjectAnimator(this, JBAnimator.Property.ALPHA, 1.0f, 0.0f);

        animator.setDuration(250);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                setVisibility(View.INVISIBLE);

                if (completion != null) {
                    completion.run();
                }
            }
        });

        animator.start();
    }
    
}
