/*
 * Turns JBCImageView into a button: onTouchEvent maps gesture start and end onto the inherited
 * pressed look, then leaves clicks to the platform handler; the interaction flag gates touches
 * before any of that.
 */
package com.privodex.lib.control.ui;

import android.content.Context;
import android.view.MotionEvent;

import com.privodex.lib.control.JBCInteraction;

/**
 * Clickable image that darkens while pressed. With interaction disabled it takes no touches.
 */
public class JBCImageButton extends JBCImageView {

    private boolean interactionEnabled = true;

    public JBCImageButton(Context context) {
        super(context);
        // Clickable makes the platform handler consume DOWN, so the later UP that clears the tint
        // reaches this view.
        setClickable(true);
    }

    public void setInteractionEnabled(boolean interactionEnabled) {
        this.interactionEnabled = interactionEnabled;
    }

    public boolean isInteractionEnabled() {
        return interactionEnabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!interactionEnabled) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            refreshTouchEvent(JBCInteraction.Action.DOWN);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // CANCEL counts as UP, so a gesture taken over by a parent does not leave the image
            // darkened.
            refreshTouchEvent(JBCInteraction.Action.UP);
        }
        return super.onTouchEvent(event);
    }
}
