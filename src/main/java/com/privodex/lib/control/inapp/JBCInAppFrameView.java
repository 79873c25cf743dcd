/*
 * In-app view sized to the display's short side by its long side, that is, full screen in
 * portrait. present adds the view to the given parent, and release defers to the base class, which
 * clears the listener and the shared reference.
 */
package com.privodex.lib.control.inapp;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBDevice;

import java.util.HashMap;

public class JBCInAppFrameView extends JBCAbstractInAppView {

    private final String TAG = "JBCInAppFrameView";

    public JBCInAppFrameView(Context context) {
        super(context);

        // getShortLength and getLongLength are cast to Integer, so JBDevice.getDisplaySize must
        // supply Integer values or the cast throws ClassCastException.
        final Rect backgroundRect = new Rect(0, 0, (Integer) JBDevice.getDisplaySize().getShortLength(), (Integer) JBDevice.getDisplaySize().getLongLength());

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(backgroundRect.width(), backgroundRect.height());
        setLayoutParams(layoutParams);
    }

    @Override
    public void present(ViewGroup supserview, HashMap<String, String> attacherMap, Runnable completion) {
        supserview.addView(this);
    }

    @Override
    public void purchase(String productId) {

    }

    @Override
    public void purchase() {

    }

    @Override
    public void release(Runnable completion) {
        super.release(completion);
    }
}
