package com.privodex.lib.gl.capture.ui.layout;

import android.content.Context;
import android.widget.ImageView;

import com.privodex.lib.gl.capture.ui.JBGLBorderedImageView;
import com.privodex.lib.layout.JBLayoutCollection;

/**
 * Button of the layout panel's collection bar, showing the collection's thumbnail while the panel
 * is open.
 */
public class JBGLCaptureLayoutCollectionButton extends JBGLBorderedImageView {

    public JBLayoutCollection collection;

    public JBGLCaptureLayoutCollectionButton(Context context) {
        super(context);
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    public void loadCollectionImage() {
        if (collection != null) {
            setImageDrawable(collection.getThumbnailDrawable());
        }
    }

    public void unloadCollectionImage() {
        setImageDrawable(null);
    }
}
