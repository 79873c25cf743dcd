package com.privodex.lib.gl.capture.ui.option;

import android.animation.Animator;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBStateImageView;

import java.util.ArrayList;

/**
 * Button of the capture option bar: an icon (imageView) with an overlay icon above it, both
 * filling the button and following its pressed / selected state. A subclass replaces initView to
 * build other icons; it runs from this constructor, before the subclass's own field initializers.
 */
public class JBGLCaptureButtonView extends RelativeLayout {

    public JBStateImageView imageView;
    public JBStateImageView overlayImageView;

    /**
     * When true the whole button turns with the device orientation (rotation animations); when
     * false it stays upright and setButtonOrientation only records the orientation.
     */
    public boolean useButtonTransform;

    protected JBSize<Integer> contentSize;

    private JBOrientation buttonOrientation;
    private ArrayList<Animator> animations;

    public JBGLCaptureButtonView(Context context, JBSize<Integer> contentSize) {
        super(context);

        this.contentSize = contentSize;
        this.useButtonTransform = true;
        this.buttonOrientation = JBOrientation.DEGREE_0;
        this.animations = new ArrayList<Animator>();

        initView(context);

        addView(imageView);
        addView(overlayImageView);
    }

    protected void initView(Context context) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        imageView = new JBStateImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setLayoutParams(layoutParams);

        overlayImageView = new JBStateImageView(context);
        overlayImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        overlayImageView.setLayoutParams(layoutParams);
    }

    public void setUseButtonTransform(boolean useButtonTransform) {
        this.useButtonTransform = useButtonTransform;
    }

    /**
     * Turns the button to its recorded orientation, or upright when it does not use the button
     * transform.
     */
    public void applyButtonTransform() {
        setRotation(useButtonTransform ? buttonOrientation.asIntDefault(0) : 0);
    }

    public void setButtonOrientation(JBOrientation orientation) {
        this.buttonOrientation = orientation;
        applyButtonTransform();
    }

    /** Starts the animator and keeps it until removeAllAnimations. */
    public void addAnimation(Animator animator) {
        animations.add(animator);
        animator.start();
    }

    public void removeAllAnimations() {
        for (Animator animator : animations) {
            animator.cancel();
        }
        animations.clear();
    }

    public void release() {
        removeAllAnimations();
        removeAllViews();
        imageView.setImageDrawable(null);
        overlayImageView.setImageDrawable(null);
    }
}
