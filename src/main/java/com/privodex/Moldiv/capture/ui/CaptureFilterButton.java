/*
 * A filter thumbnail button for the capture screen that lays a selection overlay and a name label
 * over the base filter button. Static helpers derive sizes, font size, margins, content scale and
 * padding from the shared filter-button scale and, on phones, the shorter display side. The
 * constructor saves the sizes before init builds the overlay. setFilter picks the overlay icon and
 * label text, setSelected shows the overlay only while selected, and animateWithCompletion plays a
 * hop up and back before running its completion.
 */
package com.privodex.Moldiv.capture.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privodex.lib.gl.capture.model.JBGLCaptureFilter;
import com.privodex.lib.gl.capture.ui.JBGLBorderedImageView;
import com.privodex.lib.gl.capture.ui.theme.JBGLCaptureFilterButton;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

import java.util.List;

public class CaptureFilterButton extends JBGLCaptureFilterButton {

    /**
     * Sized to the thumbnail and shown only while the button is selected.
     */
    public JBGLBorderedImageView controlIconView;

    private JBSize<Integer> layoutSize, imageSize;

    public CaptureFilterButton(Context context, JBSize<Integer> layoutSize, JBSize<Integer> thumbnailSize) {
        super(context, layoutSize, thumbnailSize);

        // Assigned before init because init reads imageSize to size the overlay.
        this.layoutSize = layoutSize;
        this.imageSize = thumbnailSize;

        init(context);
    }

    // This return the size of thumbnails.

    public static JBSize<Integer> thumbnailSize() {
        // Rounded down to whole pixels and square; if getPx(55) is 110 and the scale is 0.95,
        // floor(104.5) gives 104 by 104.
        int thumbnailSize = (int)Math.floor(JBResource.getPx(55) * JBGLCaptureFilterButton.getFilterButtonScale());
        return new JBSize<>(thumbnailSize, thumbnailSize);
    }

    public static float nameLabelFontSize() {
        if (JBDevice.getScreenType().isPhone()) {
            // The shorter display side is used, so rotating the device does not change the bucket.
            float screenSize = JBDevice.getDisplaySize().width < JBDevice.getDisplaySize().height ? JBDevice.getDisplaySize().width : JBDevice.getDisplaySize().height;

            // With thresholds of 700 and 800 and a shorter side of 720, the middle bucket is
            // chosen and getPx(12) is returned.
            if (screenSize < JBResource.getPxInt(350)) {
                return JBResource.getPx(11);
            } else if (screenSize < JBResource.getPxInt(400)) {
                return JBResource.getPx(12);
            } else {
                return JBResource.getPx(13);
            }
        } else {
            // Non-phone screens take the smallest size whatever the display size.
            return JBResource.getPx(11);
        }
    }

    public static float nameLabelHeight() {
        if (JBDevice.getScreenType().isPhone()) {
            float screenSize = JBDevice.getDisplaySize().width < JBDevice.getDisplaySize().height ? JBDevice.getDisplaySize().width : JBDevice.getDisplaySize().height;

            // Same buckets as the font size, giving 13, 14 or 15 before conversion, two units
            // above the font.
            if (screenSize < JBResource.getPxInt(350)) {
                return JBResource.getPx(13);
            } else if (screenSize < JBResource.getPxInt(400)) {
                return JBResource.getPx(14);
            } else {
                return JBResource.getPx(15);
            }
        } else {
            return JBResource.getPx(13);
        }
    }

    public static float nameLabelMarginBottom() {
        if (JBDevice.getScreenType().isPhone()) {
            float screenSize = JBDevice.getDisplaySize().width < JBDevice.getDisplaySize().height ? JBDevice.getDisplaySize().width : JBDevice.getDisplaySize().height;

            // Same shorter-side buckets, stepping 11, 11.5 and 12 before conversion.
            if (screenSize < JBResource.getPxInt(350)) {
                return JBResource.getPx(11);
            } else if (screenSize < JBResource.getPxInt(400)) {
                return JBResource.getPx(11.5f);
            } else {
                return JBResource.getPx(12);
            }
        } else {
            return JBResource.getPx(11);
        }
    }

    public static float filterButtonContentScale() {
        float baseScale = 1f;
        // Net effect is the scale plus 0.5: a scale of 1.0 gives 1.5 and 0.8 gives 1.3.
        return JBGLCaptureFilterButton.getFilterButtonScale() - 0.5f + baseScale;
    }

    // This value is multiplied by the filter button scale.

    public static float filterButtonPadding() {
        // If getPxInt(8) is 16 and the scale is 0.95, floor(15.2) gives 15.
        return (float)Math.floor(JBResource.getPxInt(8) * JBGLCaptureFilterButton.getFilterButtonScale());
    }

    private int getPointColor() {
        return -12602916;
    }

    private void init(Context context) {

        ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(imageSize.width, imageSize.height);

        // Set the imageview of control icon.

        controlIconView = new JBGLBorderedImageView(context);
        controlIconView.setLayoutParams(lParams);
        controlIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        controlIconView.setBorderBounds(0, 0, imageSize.width, imageSize.height);
        // Alpha 153 of 255 gives a 60% black wash behind the icon.
        controlIconView.setBackgroundColor(Color.argb(153, 0, 0, 0));
        controlIconView.setUseAlphaValue(false);
        // contentLayout and nameLabel belong to the base class, whose constructor runs before
        // init.
        contentLayout.addView(controlIconView);

        // The existing params are reused, so they must be LinearLayout.LayoutParams; this fixed
        // label size does not use nameLabelHeight.
        LinearLayout.LayoutParams labelLayoutParams = (LinearLayout.LayoutParams)nameLabel.getLayoutParams();
        labelLayoutParams.width = JBResource.getPxInt(61);
        labelLayoutParams.height = JBResource.getPxInt(13);
        labelLayoutParams.setMargins(0, JBResource.getPxInt(2), 0, 0);
        nameLabel.setLayoutParams(labelLayoutParams);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // The thumbnail is forced visible on every selection change, whatever the base class set.
        thumbnailView.setVisibility(View.VISIBLE);

        int visibility = isSelected() ? View.VISIBLE : View.INVISIBLE;
        controlIconView.setVisibility(visibility);
    }

    @Override
    public void setFilter(JBGLCaptureFilter filter) {

        // Replaces any previous filter; a null argument leaves no filter and an empty label.
        if (this.filter != null) {
            this.filter = null;
        }

        if (filter != null) {
            this.filter = filter;
        } else {
            this.filter = null;
        }

        nameLabel.textView.setText(filter != null ? filter.name.toUpperCase() : "");

        // Set control icon.

        if (filter != null && filter.name.equals("NORMAL")) {
            controlIconView.setImageDrawable(JBResource.getDrawable("camera_fx_thumb_check_on"));
        } else {
            controlIconView.setImageDrawable(JBResource.getDrawable("camera_fx_thumb_on"));
        }

        // Runs after the label and icon change so the refresh uses the new filter.
        refreshViews();
    }

    public Animator animateWithCompletion(final Runnable completion) {

        // The returned animator is the upward step only; the return step exists only inside its
        // end listener.
        Animator animator = JBAnimator.animateView(this, 0.15f, new JBAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> holderList) {
                holderList.add(JBAnimator.getTranslationYHolder(0, -JBResource.getPx(12)));
            }
        });

        // Move to upper position, after finish translation, restore the position.

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Animator downAnimator = JBAnimator.animateView(CaptureFilterButton.this, 0.21f, new JBAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> holderList) {
                        holderList.add(JBAnimator.getTranslationYHolder(0));
                    }
                });

                // completion waits for the return step, not the upward one.
                downAnimator.addListener(new CompletionAnimatorListener());
                downAnimator.start();
            }

            class CompletionAnimatorListener extends AnimatorListenerAdapter {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (completion != null) {
                        completion.run();
                    }
                }
            }
        });

        return animator;
    }

    // This stores the tag as an Integer.

    public void setTag(int tag) {
        // Boxing lets readers of getTag cast the stored value back to Integer.
        super.setTag(Integer.valueOf(tag));
    }
}
