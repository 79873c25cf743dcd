/*
 * Stacks two children that always share the group's full size: an ImageView showing the given
 * bitmap, cropped to fill, and a TextureView added after it. onMeasure takes the group's size from
 * its own specs and hands both children that exact size, and onLayout puts both at the group's
 * origin. Surface-listener and transform calls are passed straight to the TextureView.
 */
package com.privodex.lib.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A video surface (TextureView) over a still image of its first frame, so the image shows until
 * the video draws. Both fill the layout.
 */
public class JBTextureLayout extends ViewGroup {

    private final ImageView stillImageView;
    private final TextureView textureView;

    public JBTextureLayout(Context context, Bitmap stillBitmap) {
        super(context);

        stillImageView = new ImageView(context);
        stillImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        stillImageView.setImageBitmap(stillBitmap);
        // Added first, so it is drawn first; the TextureView added next is drawn over it.
        addView(stillImageView);

        textureView = new TextureView(context);
        addView(textureView);
    }

    public void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
        textureView.setSurfaceTextureListener(listener);
    }

    public void setTransform(Matrix transform) {
        textureView.setTransform(transform);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the spec's size for AT_MOST and EXACTLY and the suggested minimum
        // only for UNSPECIFIED, so no child content ever feeds into the group's size.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        // Both children get the same EXACTLY spec, so neither can size itself from its own
        // content.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        stillImageView.measure(childWidthSpec, childHeightSpec);
        textureView.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children use the group's own coordinates, so only the width r - l and height b - t
        // matter; for example, l = 10 and r = 110 give a child spanning 0..100.
        stillImageView.layout(0, 0, r - l, b - t);
        textureView.layout(0, 0, r - l, b - t);
    }
}
