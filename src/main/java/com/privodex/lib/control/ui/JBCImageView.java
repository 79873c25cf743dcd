/*
 * Gives an ImageView a pressed look that callers switch through refreshTouchEvent; JBCImageButton
 * drives it from its touches.
 */
package com.privodex.lib.control.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ImageView;

import com.privodex.lib.control.JBCInteraction;

/**
 * ImageView that shows a pressed look (its image darkened) between DOWN and UP.
 */
public class JBCImageView extends ImageView {

    /**
     * Black at alpha 102 of 255, a 40% shade; SRC_ATOP paints it only over the image's own opaque
     * pixels.
     */
    static final int PRESSED_COLOR = Color.argb(102, 0, 0, 0);

    public JBCImageView(Context context) {
        super(context);
    }

    public void refreshTouchEvent(JBCInteraction.Action action) {
        if (action == JBCInteraction.Action.DOWN) {
            setPressed(true);
            setColorFilter(PRESSED_COLOR, PorterDuff.Mode.SRC_ATOP);
        } else {
            setPressed(false);
            clearColorFilter();
        }
    }
}
