/*
 * Smoothing seek bar layout that reads and writes its value directly through the inherited seekBar
 * field. It names "bar_but_off" as the thumb image and gives JBSeekBar as its static seek bar
 * class, which subclasses may hide.
 */
package com.privodex.Moldiv.function.beauty.capture.ui;

import android.content.Context;

import com.privodex.lib.gl.capture.ui.smoothing.JBGLCaptureSmoothingSeekBarLayout;
import com.privodex.lib.ui.JBSeekBar;

public class CaptureSmoothingSeekBarView extends JBGLCaptureSmoothingSeekBarLayout  {

    public CaptureSmoothingSeekBarView(Context context) {
        super(context);
    }

    public static Class seekBarClass() {
        return JBSeekBar.class;
    }

    public String seekBarThumbImageName() {
        return "bar_but_off";
    }



    @Override
    public float seekBarValue() {
        return seekBar.getValue();
    }

    @Override
    public void setSeekBarValue(float value) {
        seekBar.setValue(value);
    }

    @Override
    public void setSeekBarTypeWithSeekBarName(String seekBarName, int tag) {
    }
}
