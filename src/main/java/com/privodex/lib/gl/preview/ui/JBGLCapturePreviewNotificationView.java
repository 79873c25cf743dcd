package com.privodex.lib.gl.preview.ui;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Notification strip of the capture preview room.
 */
public class JBGLCapturePreviewNotificationView extends RelativeLayout {

    public JBGLCapturePreviewNotificationView(Context context) {
        super(context);
    }
}
