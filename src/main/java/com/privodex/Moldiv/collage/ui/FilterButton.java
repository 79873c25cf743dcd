/*
 * A filter picker cell: a thumbnail with a single-line, uppercase name label beneath it, plus a
 * dark translucent icon overlay on the thumbnail that is visible only while selected. The
 * constructor measures the cell at the given theme size. init then builds the hierarchy:
 * contentLayout holds a vertical container with the thumbnail and the label, and the overlay icon
 * sits on top. setFilter stores the preset and picks the overlay image, while setFilterName must
 * be called separately to update the label. getAnimateWithCompletion returns an unstarted hop
 * animation: up by 12 units, then back down, with clipping turned off on the view's grandparent
 * for the duration.
 */
package com.privodex.Moldiv.collage.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.control.ui.JBCBaseLayout;
import com.privodex.lib.engine.preset.JBPresetFilter;
import com.privodex.lib.gl.capture.ui.JBGLBorderedImageView;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.text.JBTextAutoResizeLayout;

import java.util.List;

public class FilterButton extends JBCBaseLayout {

    private static final String TAG = "FilterButton";

    public static float filterButtonScale;

    private boolean release = false;

    private JBSize<Integer> themeSize;
    private JBSize<Integer> filterThumbnailSize;
    private JBSize<Integer> textSize;

    public RelativeLayout contentLayout;
    public ImageView thumbnailView;
    public JBTextAutoResizeLayout nameLabel;
    public JBGLBorderedImageView controlIconView;

    public JBPresetFilter filter;

    public static float getFilterButtonScale() {
        // A constant 1.0, so the thumbnail size is simply the floored pixel value of 55 units.
        return 1.0f;
    }

    public static JBSize<Integer> getFilterButtonSize() {

        // Calculate filter button size with content scale
        JBSize<Integer> thumbnailSize = getThumbnailSize();
        JBSize<Integer> nameLabelSize = getTextLabelSize();
        // The width comes from the thumbnail alone, and the height stacks the thumbnail and the
        // label. For example, at 3 px per unit this gives 165 × (165 + 36) = 165 × 201.
        return new JBSize<>(thumbnailSize.width, thumbnailSize.height + nameLabelSize.height);
    }

    private int getPointColor() {
        return 0xFF3FB1DC;
    }

    private float getNameLabelFontSize() {
        return JBResource.getPx(12.5f);
    }

    public int getNameLabelOffsetY() {
        return JBResource.getPxInt(1);
    }

    public static JBSize<Integer> getTextLabelSize() {

        return new JBSize<Integer>(
                JBResource.getPxInt(55.0f),
                JBResource.getPxInt(12.0f));
    }

    /**
     * Get thumbnail size with content scale
     */
    public static JBSize<Integer> getThumbnailSize() {

        // Floors after scaling so that width and height share one whole-pixel value. For example,
        // getPx(55) = 165.0 gives 165.
        int thumbnailSize = (int) Math.floor(JBResource.getPx(55.0f) * getFilterButtonScale());
        return new JBSize<>(thumbnailSize, thumbnailSize);
    }

    public FilterButton(Context context, JBSize<Integer> themeSize) {
        super(context);

        // Measuring runs before any field is assigned, so the measured size is exactly themeSize
        // even before the children exist. themeSize must be non-null.
        measure(View.MeasureSpec.makeMeasureSpec(themeSize.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(themeSize.height, View.MeasureSpec.EXACTLY));

        this.themeSize = themeSize;
        this.filterThumbnailSize = getThumbnailSize();
        this.textSize = getTextLabelSize();
        // Clipping is turned off here and on each inner layout so that children translated by the
        // hop animation can draw outside their bounds.
        setClipChildren(false);
        init(context);
    }

    private void init(Context context) {

        setViewAlignment(ViewAlignment.FILL);
        setClipChildren(false);

        contentLayout = new RelativeLayout(context);
        contentLayout.setClipChildren(false);


        // Chaining
        addView(contentLayout);

        // Thumbnail Layout
        ViewGroup.LayoutParams containerLayout =
                new ViewGroup.LayoutParams(
                        filterThumbnailSize.width, themeSize.height);

        // The container is as wide as the thumbnail but as tall as the whole cell, so the label
        // stacks directly under the thumbnail inside it.
        LinearLayout contentContainerLayout = new LinearLayout(context);
        contentContainerLayout.setLayoutParams(containerLayout);
        contentContainerLayout.setOrientation(LinearLayout.VERTICAL);
        contentContainerLayout.setClipChildren(false);

        // Thumbnail view
        LinearLayout.LayoutParams thumbnailViewLayoutParams =
                new LinearLayout.LayoutParams(filterThumbnailSize.width, filterThumbnailSize.height);

        thumbnailView = new ImageView(context);
        thumbnailView.setLayoutParams(thumbnailViewLayoutParams);

        // Text container layout
        // Set text label layout params
        LinearLayout.LayoutParams textContainerLayout = new LinearLayout.LayoutParams(
                textSize.width, textSize.height);

        nameLabel = new JBTextAutoResizeLayout(context);
        // A generated id gives the label a unique view id.
        nameLabel.setId(JBFeature.generateViewId());
        nameLabel.textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        nameLabel.textView.setTextSize(getNameLabelFontSize());
        nameLabel.textView.setTextColor(Color.WHITE);
        nameLabel.textView.setSingleLine(true);
        nameLabel.textView.setIncludeFontPadding(false);
        // Text sits at the bottom of the 12-unit label box, close to the thumbnail's lower edge.
        nameLabel.setVerticalAlignment(JBTextAutoResizeLayout.VerticalAlignment.BOTTOM);
        nameLabel.setLayoutParams(textContainerLayout);
        nameLabel.setClipChildren(false);


        // Add thumbnail and name label
        contentContainerLayout.addView(thumbnailView);
        contentContainerLayout.addView(nameLabel);

        // Chaining
        contentLayout.addView(contentContainerLayout);

        // Control icon view
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(filterThumbnailSize.width, filterThumbnailSize.height);

        // The overlay is added to the RelativeLayout after the container, at the same size and
        // origin as the thumbnail. It therefore covers the thumbnail exactly with black at alpha
        // 153 of 255, about 60 percent.
        controlIconView = new JBGLBorderedImageView(context);
        controlIconView.setLayoutParams(params);
        controlIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        controlIconView.setBorderBounds(0, 0, filterThumbnailSize.width, filterThumbnailSize.height);
        controlIconView.setBackgroundColor(Color.argb(153, 0, 0, 0));
        controlIconView.setUseAlphaValue(false);

        // Chaining
        contentLayout.addView(controlIconView);
    }

    public void refreshViews() {



    }

    /**
     * Runs finishBlock at once with no animation. A null block is ignored.
     */
    public void animate(Runnable finishBlock) {

        if ( finishBlock != null ) {

            finishBlock.run();
        }
    }

    /**
     * The view's parent and grandparent must both be non-null Views, or the casts and calls fail.
     * The returned animator has not been started, so the caller must start it. The sequence is
     * 0.15 s up by 12 units, then 0.21 s back to 0, then clipping is restored and completion runs.
     */
    public Animator getAnimateWithCompletion(final View view, final Runnable completion) {

        View parentLayout = (View) view.getParent();
        final View parentOfParent = (View) parentLayout.getParent();
        // Clipping on the grandparent is turned off before the hop so the raised view is not cut
        // off. ClipRestoreListener turns it back on.
        setClipOnParents(parentOfParent, false);

        final Animator animator = JBAnimator.animateView(view, 0.15f, new TranslationUpCallback());
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {

                // Starts only after the upward move has finished, and returns the view from
                // wherever it ended to a Y translation of 0.
                final Animator resetAnimator = JBAnimator.animateView(view, 0.21f, new TranslationResetCallback());
                resetAnimator.addListener(new ClipRestoreListener());
                resetAnimator.start();
            }

            class ClipRestoreListener extends AnimatorListenerAdapter {

                @Override
                public void onAnimationEnd(Animator animation) {

                    // Restores clipping before completion runs, so completion sees the normal
                    // clipping state.
                    setClipOnParents(parentOfParent, true);

                    if (completion != null) {
                        completion.run();
                    }
                }
            }

            class TranslationResetCallback extends JBAnimator.AnimatorCallback {

                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolderList) {
                    propertyValuesHolderList.add(JBAnimator.getTranslationYHolder(0));
                }
            }
        });
        return animator;
    }

    public void setClipOnParents(View view, boolean isClippedOnParent) {

        // Clipping changes only when the view is attached to a parent and is a ViewGroup. In every
        // other case the call does nothing.
        if ( view.getParent() != null ) {

            if ( view instanceof ViewGroup) {

                ((ViewGroup) view).setClipChildren(isClippedOnParent);
            }
        }
    }

    public JBPresetFilter getFilter() {
        return filter;
    }

    public void setFilterName() {

        // Shows the filter name in upper case, or clears the label when there is no filter.
        nameLabel.textView.setText((filter != null) ? filter.name.toUpperCase() : "");
    }

    public void setFilter(JBPresetFilter filter) {

        // Taken together, these branches come down to this.filter = filter, and null clears the
        // field.
        if ( this.filter != null ) {

            this.filter = null;
        }

        if ( filter != null ) {

            this.filter = filter;
        }

        else {

            this.filter = null;
        }

        // Reads the parameter. Only a filter named exactly "NORMAL" (case-sensitive) gets the
        // check image; any other filter, or null, gets the other image.
        controlIconView.setImageDrawable(
                JBResource.getDrawable((filter != null && filter.name.equals("NORMAL")) ? "camera_fx_thumb_check_on" : "camera_fx_thumb_on"));

        refreshViews();
    }

    public void release() {

        // The flag is never changed here, so every call clears the filter.
        if ( ! release ) {

            this.filter = null;

        }
    }


    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // The thumbnail stays visible in both states. INVISIBLE, rather than GONE, keeps the
        // overlay's layout space while it is hidden.
        thumbnailView.setVisibility(View.VISIBLE);
        controlIconView.setVisibility((isSelected()) ? View.VISIBLE : View.INVISIBLE);
    }

    class TranslationUpCallback extends JBAnimator.AnimatorCallback {

        @Override
        public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolderList) {
            // Moves the view from a Y translation of 0 to minus 12 units, which is upward on
            // screen.
            propertyValuesHolderList.add(JBAnimator.getTranslationYHolder(0, -JBResource.getPx(12)));
        }
    }
}
