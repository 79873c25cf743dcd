package com.privodex.Moldiv.function.beauty.editor;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.privodex.Moldiv.main.util.UIColor;
import com.privodex.lib.ui.JBSeekBar;

public class BeautySeekBar extends JBSeekBar {

    public BeautySeekBar(Context context) {
        super(context);
    }

    public static int defaultFillColor() {
        return UIColor.UIPointColorType.BEAUTY_PINK.asColor();
    }

    @Override
    public void setProgressDrawable(Drawable progressFillDrawable, Drawable progressBackgroundDrawable) {
        // Tints the fill drawable (JBSeekBar's first argument, the clipped progress layer) with the
        // beauty pink before super receives it. A null fill throws NullPointerException here.
        progressFillDrawable.setColorFilter(defaultFillColor(), PorterDuff.Mode.MULTIPLY);

        super.setProgressDrawable(progressFillDrawable, progressBackgroundDrawable);
    }

}
