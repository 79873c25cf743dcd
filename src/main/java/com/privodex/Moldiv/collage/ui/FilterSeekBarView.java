/*
 * A capture seek bar for filters that turns off the custom seek bar class and, on tablets, sets
 * the spacing to 17 percent of the display width.
 */
package com.privodex.Moldiv.collage.ui;

import android.content.Context;

import com.privodex.lib.gl.capture.ui.theme.JBGLCaptureSeekBarView;
import com.privodex.lib.others.JBDevice;

public class FilterSeekBarView extends JBGLCaptureSeekBarView {

    public FilterSeekBarView(Context context) {

        super(context);
    }

    @Override
    public boolean useCustomSeekBarClass() {
        return false;
    }

    @Override
    public void initViewSize() {
        super.initViewSize();

        if (JBDevice.getScreenType().isTablet()) {
            // For example, a display 1536 px wide gives (int)(1536 × 0.17) = 261.
            seekbarSpacing = (int) (JBDevice.getDisplaySize().width.intValue() * 0.170f);
        }
    }
}
