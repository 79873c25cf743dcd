package com.privodex.lib.gl.capture.ui.layout;

import android.content.Context;

import com.privodex.lib.ui.JBHorizontalExpandableScrollView;

/**
 * Scroll of the magazine layout list, grouped by slot count (scrollToSelectedChild brings the
 * selected layout into view).
 */
public class JBGLCaptureLayoutMagazineScrollView extends JBHorizontalExpandableScrollView {

    public JBGLCaptureLayoutMagazineScrollView(Context context, JBGLCaptureLayoutMagazineListLayout listLayout) {
        super(context, listLayout);
    }
}
