/*
 * Shows a preset theme as a fixed-size view with two stacked image children: the theme image and
 * its name image. Both children are measured to viewSize and laid out at the origin. The
 * constructor only stores the size, so initWithThemeName must run before the first measure,
 * because onMeasure and onLayout use both children. pointColorWithThemeName maps theme names to
 * tint colours.
 */
package com.privodex.Moldiv.thumbnail;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.privodex.Moldiv.collage.ui.FilterThemeButton;
import com.privodex.lib.control.ui.JBCViewGroup;
import com.privodex.lib.engine.preset.JBPresetTheme;
import com.privodex.lib.gl.capture.ui.JBGLBorderedImageView;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.text.JBTextAutoResizeLayout;

public class ThumbnailThemeView extends JBCViewGroup {
    private static String TAG = "ThumbnailThemeView";

    public JBTextAutoResizeLayout textLabel;

    private JBGLBorderedImageView borderedImageView;
    private JBGLBorderedImageView themeNameImageView;

    private JBSize<Integer> thumbnailSize;
    private JBSize<Integer> viewSize;
    private float scale;

    private JBSize<Integer> textLabelSize;
    private boolean selected;


    /**
     * viewSize is kept by reference and drives both measuring and the name image's border bounds.
     */
    public ThumbnailThemeView(Context context, JBSize<Integer> viewSize) {
        super(context);

        this.viewSize = viewSize;
    }

    /******************************************************************
     * View LifeCycle
     ******************************************************************/
    public void initWithTheme(JBPresetTheme theme, boolean selected) {
        // Passes theme.name as the main image path and theme.imageName as the name-image path,
        // with scale 1.
        initWithThemeName(theme.name, theme.imageName, selected, 1f);
    }

    /**
     * Builds both children from drawable paths through JBResource. selected only changes whether
     * the name image gets border bounds covering the whole view.
     */
    public void initWithThemeName(String imageFilePath, String nameImageFilePath, boolean selected, float scale) {
        Context context = getContext();
        this.selected = selected;
        this.scale = scale;
        // Sizes come from FilterThemeButton, and the label size depends on selected.
        this.thumbnailSize = FilterThemeButton.getThemeButtonSize();
        this.textLabelSize = FilterThemeButton.getTextLabelSize(selected);


        if (selected) {
            borderedImageView = new JBGLBorderedImageView(context);
            borderedImageView.setImageDrawable(JBResource.getDrawable(imageFilePath));
            borderedImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            borderedImageView.setUseAlphaValue(false);

            themeNameImageView = new JBGLBorderedImageView(context);
            themeNameImageView.setImageDrawable(JBResource.getDrawable(nameImageFilePath));
            themeNameImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            themeNameImageView.setBorderBounds(0, 0, viewSize.width, viewSize.height);
        } else {
            borderedImageView = new JBGLBorderedImageView(context);
            borderedImageView.setImageDrawable(JBResource.getDrawable(imageFilePath));
            borderedImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            borderedImageView.setUseAlphaValue(false);

            themeNameImageView = new JBGLBorderedImageView(context);
            themeNameImageView.setImageDrawable(JBResource.getDrawable(nameImageFilePath));
            themeNameImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        // Applied after the branch because both branches need it for the name image.
        themeNameImageView.setUseAlphaValue(false);

        // The name image is added second, so it draws over the theme image.
        addView(this.borderedImageView);
        addView(this.themeNameImageView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Both children get exactly viewSize, whatever specs the parent passed.
        borderedImageView.measure(MeasureSpec.makeMeasureSpec(viewSize.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(viewSize.height, MeasureSpec.EXACTLY));
        themeNameImageView.measure(MeasureSpec.makeMeasureSpec(viewSize.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(viewSize.height, MeasureSpec.EXACTLY));



        setMeasuredDimension(
                MeasureSpec.makeMeasureSpec(viewSize.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(viewSize.height, MeasureSpec.EXACTLY));
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Both children are placed at local 0,0 with their measured sizes, so they overlap
        // completely.
        borderedImageView.layout(0, 0,
                borderedImageView.getMeasuredWidth(), borderedImageView.getMeasuredHeight());
        themeNameImageView.layout(0, 0,
                themeNameImageView.getMeasuredWidth(), themeNameImageView.getMeasuredHeight());

    }

    public void release() {

    }

    /**
     * Matches the four known names case-sensitively and returns partly transparent colours; for
     * example, CUTE gets alpha 178 of 255, about 70%. Any other name gets a dark grey at alpha
     * 127, and a null themeName throws.
     */
    public int pointColorWithThemeName(String themeName) {
        if (themeName.equals("CUTE"))
            return Color.argb(178, 239, 191, 0);
        else if (themeName.equals("SEXY"))
            return Color.argb(204, 171, 75, 155);
        else if (themeName.equals("ELEGANCE"))
            return Color.argb(204, 245, 63, 93);
        else if (themeName.equals("NATURAL"))
            return Color.argb(178, 164, 147, 161);
        else
            return Color.argb(127, 13, 13, 13);
    }

    /******************************************************************
     * Getters
     ******************************************************************/
    private int getSelectedTextPaddingWidth() {
        return JBResource.getPxInt(23);
    }

    /**
     * Returns JBResource.getPxInt(16) when selected and getPxInt(7) otherwise, so selected labels
     * are larger.
     */
    private float getTextSize() {
        if(selected)
            return JBResource.getPxInt(16);
        else
            return JBResource.getPxInt(7);
    }

}
