package com.privodex.lib.gl.capture.ui.camera;

import android.content.Context;

/**
 * 3x3 grid guide over the camera preview, shown or hidden by the stored grid setting.
 */
public class JBGLCaptureGridView extends JBGLCaptureNeoGridView {

    public JBGLCaptureGridView(Context context) {
        super(context);
    }

    public void setUseGrid(boolean useGrid) {
        setLinesHidden(!useGrid);
        if (useGrid) {
            refreshViews();
        }
    }
}
