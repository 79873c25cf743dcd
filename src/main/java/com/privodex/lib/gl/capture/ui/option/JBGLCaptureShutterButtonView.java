/*
 * Draws a capture shutter button as a fixed background image with an overlay image on top, and
 * keeps the overlay in step with two pieces of state, the shutter type and the shutter status.
 * Both setters store a new value only when it differs from the current one, then redraw the
 * overlay through refreshShutterIconView, so callers change state through them rather than through
 * the public fields.
 */
package com.privodex.lib.gl.capture.ui.option;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.privodex.lib.gl.capture.model.JBGLCaptureFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBStateImageView;

public class JBGLCaptureShutterButtonView extends JBGLCaptureButtonView {
    private final String TAG = "ShutterButtonView";
    
    /**
     * Assigning this field directly does not redraw the overlay; setShutterType is the path that
     * also refreshes it.
     */
    public JBGLCaptureFeature.ShutterType shutterType;
    public JBGLCaptureFeature.ShutterStatus shutterStatus;

    public JBGLCaptureShutterButtonView(Context context, JBSize<Integer> contentSize) {
        super(context, contentSize);
    }
    
    @Override
    protected void initView(Context context) {
        // One params object is shared by both image views, so each fills the whole button and is
        // centered in it, with the overlay stacked above the background.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        imageView = new JBStateImageView(context);
        imageView.setImageDrawable(JBResource.getDrawable("camera_shutter_bg"));
        imageView.setLayoutParams(layoutParams);

        overlayImageView = new JBStateImageView(context);
        overlayImageView.setLayoutParams(layoutParams);

        // The type field has no initial value, so NONE differs from it and this call runs the
        // first overlay refresh.
        setShutterType(JBGLCaptureFeature.ShutterType.NONE);
    }
    
    public void refreshShutterIconView() {
        // Only a TIMER type with a status other than STOP gets an overlay image; a STOP status, or
        // any other type, clears it. A null status counts as not STOP.
        if (this.shutterStatus == JBGLCaptureFeature.ShutterStatus.STOP) {
            this.overlayImageView.setImageBitmap(null);
        } else {
            if (this.shutterType == JBGLCaptureFeature.ShutterType.NONE) {
                this.overlayImageView.setImageBitmap(null);
            } else if (this.shutterType == JBGLCaptureFeature.ShutterType.CAPTURE) {
                this.overlayImageView.setImageBitmap(null);
            } else if (this.shutterType == JBGLCaptureFeature.ShutterType.TIMER) {
                this.overlayImageView.setImageDrawable(JBResource.getDrawable("camera_shutter_timer"));
            } else if (this.shutterType == JBGLCaptureFeature.ShutterType.SHOP) {
                this.overlayImageView.setImageBitmap(null);
            } else if (this.shutterType == JBGLCaptureFeature.ShutterType.FREE) {
                this.overlayImageView.setImageBitmap(null);
            }
        }
    }

    public void setShutterStatus(JBGLCaptureFeature.ShutterStatus shutterStatus) {
        if (this.shutterStatus != shutterStatus) {
            this.shutterStatus = shutterStatus;
            this.refreshShutterIconView();
        }
    }
    
    public void setShutterType(JBGLCaptureFeature.ShutterType shutterType) {
        setShutterType(shutterType, false);
    }

    /**
     * force reruns the overlay refresh even when the type is unchanged.
     */
    public void setShutterType(JBGLCaptureFeature.ShutterType shutterType, boolean force) {
        if (this.shutterType != shutterType || force) {
            this.shutterType = shutterType;
            this.refreshShutterIconView();
        }
    }

}
