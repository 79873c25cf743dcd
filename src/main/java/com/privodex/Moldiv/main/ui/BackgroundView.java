/*
 * Manages one shared dimming View that moves between layouts. addBackgroundView creates it, or
 * detaches it from its old parent, then sizes it as a square, makes it swallow touches and
 * attaches it. setBackgroundViewAlpha fades it, and removeBackgroundView detaches it and forgets
 * it.
 */
package com.privodex.Moldiv.main.ui;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.lib.others.JBDevice;

public class BackgroundView {

    private static final String TAG = "BackgroundView";

    /*
     *  Instance
     */
    public static View sharedView;

    private static View.OnTouchListener touchListener = new TouchBlockingListener();

    public static View addBackgroundView(ViewGroup addingView) {

        int width = JBDevice.getDisplaySize().width;
        int height = JBDevice.getDisplaySize().height;
        // Only the height term is doubled: a 1080x1920 display gives sqrt(1080² + 2·1920²) =
        // sqrt(8,539,200), which truncates to 2922 pixels per side.
        int size = (int) Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2) * 2);

        // A reused view is detached first, because ViewGroup.addView throws if the child already
        // has a parent.
        if(sharedView == null) {

            // 최초 생성
            sharedView = new View(addingView.getContext());
            sharedView.setBackgroundColor(Color.argb(229, 0, 0, 0));
            // The view starts invisible and stays so until setBackgroundViewAlpha raises its
            // alpha.
            sharedView.setAlpha(0.f);

        } else if(sharedView.getParent() != null && sharedView.getParent() instanceof  ViewGroup){

            // 이미 생성된 상태라면 remove
            ((ViewGroup) sharedView.getParent()).removeView(sharedView);

        }

        // Setting
        sharedView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        sharedView.setOnTouchListener(touchListener);

        // Add View
        addingView.addView(sharedView);

        return sharedView;

    }

    public static void removeBackgroundView() {

        // Remove View
        if(sharedView != null && sharedView.getParent() != null && sharedView.getParent() instanceof  ViewGroup){

            ((ViewGroup) sharedView.getParent()).removeView(sharedView);
            // Only an attached view is forgotten; a detached one is kept and reused by the next
            // add.
            sharedView = null;

        }

    }

    public static void setBackgroundViewAlpha(float alpha) {

        if(sharedView != null) {

            sharedView.setAlpha(alpha);

        }

    }

    static class TouchBlockingListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Consuming every event keeps touches from reaching the views beneath.
            return true;

        }

    }

}
