/*
 * Beauty smoothing seek bar view whose static seekBarClass hides the parent's and returns
 * BeautySeekBar instead of JBSeekBar.
 */
package com.privodex.Moldiv.function.beauty.capture.ui;

import android.content.Context;

import com.privodex.Moldiv.function.beauty.editor.BeautySeekBar;

public class CaptureBeautySmoothingSeekBarView extends CaptureSmoothingSeekBarView {

    public CaptureBeautySmoothingSeekBarView(Context context) {
        super(context);
    }

    public static Class seekBarClass(){
        return BeautySeekBar.class;
    }

}
