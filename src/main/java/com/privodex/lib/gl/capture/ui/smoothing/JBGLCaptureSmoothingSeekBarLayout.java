/*
 * Builds a fixed-height strip that holds one seek bar, sized from dimension resources, and exposes
 * the bar's value as a float. The constructor picks the seek bar class, fits its thumb drawable
 * vertically with padding, and adds the bar as the only child. onMeasure then forces the bar to
 * the display's short side by the strip height, and onLayout centers it vertically.
 */
package com.privodex.lib.gl.capture.ui.smoothing;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.privodex.lib.control.ui.JBCViewGroup;
import com.privodex.lib.gl.camera.JBGLCameraDefaults;
import com.privodex.lib.others.JBClass;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.ui.JBSeekBar;

import java.lang.reflect.Constructor;

public class JBGLCaptureSmoothingSeekBarLayout extends JBCViewGroup {
    private static String TAG = "JBGLCaptureSmoothingSeekBar";

    /**
     * Strip height in pixels, read once from capture_filter_seekbar_height and used both for the
     * thumb padding and as the exact measured height.
     */
    private int layoutHeight;

    /**
     * Horizontal padding on both sides of the seek bar track.
     */
    private int seekBarSpacing;

    protected JBSeekBar seekBar;

    /* ======================================================= */
    /* Constructor :: Begin */
    /* ======================================================= */

    public JBGLCaptureSmoothingSeekBarLayout(Context context) {
        super(context);

        layoutHeight = (int) JBResource.getDimension("capture_filter_seekbar_height");
        seekBarSpacing = (int) JBResource.getDimension("capture_filter_seekbar_layout_spacing");

        // A custom seek bar class may be configured in the camera defaults
        try {
            // When defaultSeekBarClass is set, the named class is built through its (Context)
            // constructor and cast to JBSeekBar; any exception, such as a failed cast, is
            // swallowed and leaves seekBar null, so the default bar below is used.
            if (JBGLCameraDefaults.contains("defaultSeekBarClass")) {
                Class seekBarClass = JBClass.forName(JBGLCameraDefaults.getString("defaultSeekBarClass"));
                Constructor seekBarConstructor = JBClass.getConstructor(seekBarClass, Context.class);
                seekBar = (JBSeekBar) seekBarConstructor.newInstance(context);
            }
        } catch (Exception e) {}

        if (seekBar == null) {
            seekBar = new JBSeekBar(context);
        }

        Drawable barButOff = JBResource.getDrawable("bar_but_off");

        // Splits the height the thumb leaves over evenly above and below it: a 120 px strip with a
        // 40 px thumb gives 40 px top and bottom. A thumb taller than the strip makes this padding
        // negative.
        int seekBarPadding = (layoutHeight - barButOff.getIntrinsicHeight()) / 2;
        seekBar.setThumb(barButOff);
        seekBar.setPadding(seekBarSpacing, seekBarPadding, seekBarSpacing, seekBarPadding);

        this.addView(seekBar);
    }

    /* ======================================================= */
    /* Constructor :: End */
    /* ======================================================= */

    /* ======================================================= */
    /* Deconstructor :: Begin */
    /* ======================================================= */

    public void release() {

    }

    /* ======================================================= */
    /* Deconstructor :: End */
    /* ======================================================= */

    /* ======================================================= */
    /* View Size and Margin Reloadable :: Begin */
    /* ======================================================= */

    public static float viewHeight() {
        // Reads the resource on each call rather than a cached field, so it works statically
        // before any instance exists.
        return JBResource.getDimension("capture_filter_seekbar_height");
    }

    /* ======================================================= */
    /* View Size and Margin Reloadable :: End */
    /* ======================================================= */

    /* ============================================================= */
    /* Update View Content :: Begin */
    /* ============================================================= */

    protected JBSeekBar getSeekBar() {
        return this.seekBar;
    }

    public void setSeekBarTypeWithSeekBarName(String seekBarName, int tag) {
    }

    public void setSeekBarValue(float value) {
        seekBar.setValue(value);
    }

    public float seekBarValue() {
        return seekBar.getValue();
    }

    public String seekBarValueStringAtIndex(int index) {
        // Scales the value by 100 for display and prints the float as is: a value of 0.5 yields
        // "50.0".
        return String.valueOf(seekBarValue() * 100.0f);
    }

    /* ============================================================= */
    /* Update View Content :: end */
    /* ============================================================= */

    /* ============================================================= */
    /* Layout :: Begin */
    /* ============================================================= */

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parent specs are ignored: the bar gets exactly the display's short side as width and
        // layoutHeight as height, so the strip has the same size in either orientation.
        seekBar.measure(
                View.MeasureSpec.makeMeasureSpec(JBDevice.getDisplaySize().getShortLength(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(layoutHeight, View.MeasureSpec.EXACTLY));

        setMeasuredDimension(seekBar.getMeasuredWidth(), layoutHeight);
    }

    @Override
    public void onLayout(boolean isChanged, int l, int t, int r, int b) {
        super.onLayout(isChanged, l, t, r, b);

        // Centers the bar vertically; because both heights come from layoutHeight, the offset is
        // normally zero.
        seekBar.layout(0,
                (getMeasuredHeight() - seekBar.getMeasuredHeight()) / 2,
                seekBar.getMeasuredWidth(),
                (getMeasuredHeight() - seekBar.getMeasuredHeight()) / 2 + seekBar.getMeasuredHeight());
    }

    /* ============================================================= */
    /* Layout :: End */
    /* ============================================================= */

}
