package com.privodex.lib.gl.capture.ui.theme;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A theme group in a filter list whose filter tiles show the purchase state; refreshViews
 * updates them after a purchase.
 */
public class JBGLCaptureThemeView extends RelativeLayout {

    public JBGLCaptureThemeView(Context context) {
        super(context);
    }

    public void refreshViews() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof JBGLCaptureFilterView) {
                ((JBGLCaptureFilterView) child).refreshViews();
            }
        }
        invalidate();
    }
}
