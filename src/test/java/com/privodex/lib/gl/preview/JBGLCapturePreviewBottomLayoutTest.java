/*
 * Puts the shot preview's bottom bar alone in a bare activity and counts calls to its cancel
 * callback. It then sends a press on the cancel button that the system cancels before release. The
 * count must stay at zero, so a press only counts when it ends in a normal release; the edit and
 * share callbacks are empty stubs.
 */
package com.privodex.lib.gl.preview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.lib.gl.preview.ui.JBGLCapturePreviewBottomLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The bottom bar of the shot preview: a touch the system cancels presses no button. */
@RunWith(RobolectricTestRunner.class)
public class JBGLCapturePreviewBottomLayoutTest {

    @Test
    public void cancelledTouchOnTheCancelButtonDoesNotCancel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JBGLCapturePreviewBottomLayout bar = new JBGLCapturePreviewBottomLayout(activity);
        activity.setContentView(bar);
        // Runs pending main-thread work so the bar is laid out and its button has a size and
        // position before the touch is aimed at it.
        ShadowLooper.idleMainLooper();
        // A one-element array lets the anonymous listener count calls, since a captured local must
        // be effectively final.
        final int[] cancels = {0};
        bar.setOnBottomListener(new JBGLCapturePreviewBottomLayout.OnBottomListener() {
            @Override public void onBottomCancel() { cancels[0]++; }
            @Override public void onBottomEdit() {}
            @Override public void onBottomShare() {}
        });

        View button = bar.getCancelButton();
        int[] at = new int[2];
        // Events go through the decor view, so the point is in window coordinates; a button at
        // (20, 1000) of size 100x80 gives a centre of (70, 1040).
        button.getLocationInWindow(at);
        float x = at[0] + button.getWidth() / 2f;
        float y = at[1] + button.getHeight() / 2f;
        // DOWN then CANCEL with no UP between is the stream the system sends when it takes a
        // gesture away.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
            activity.getWindow().getDecorView().dispatchTouchEvent(event);
            // Obtained events come from a pool, so each is recycled once dispatched.
            event.recycle();
        }
        assertEquals(0, cancels[0]);
    }
}
