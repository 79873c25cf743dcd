/*
 * Checks JBCInteraction's global input blocking through real dispatch in JBCActivity: a focusable
 * content view counts taps and key presses while ignore blocks are opened and closed in nested
 * order. The ignore state is static and shared with later tests, so tearDown keeps ending blocks
 * until none remain.
 */
package com.privodex.lib.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.lib.control.app.JBCActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class JBCInteractionTest {

    private JBCActivity activity;
    /**
     * Counts only ACTION_DOWN, so one tap adds exactly one.
     */
    private int touches;
    /**
     * Counts every key event reaching the listener; pressKey sends only a DOWN, so one press adds
     * one.
     */
    private int keys;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(JBCActivity.class).setup().get();
        View content = new View(activity);
        content.setFocusable(true);
        // Touches put the window in touch mode: the view keeps its focus for the key events there.
        content.setFocusableInTouchMode(true);
        // Returning true consumes the touch, so the view gets the whole gesture.
        content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    touches++;
                }
                return true;
            }
        });
        content.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                keys++;
                return true;
            }
        });
        activity.setContentView(content);
        // Key events go to the focused view, so without focus no key would reach the listener.
        content.requestFocus();
        // Runs work posted during setup and focusing before any test dispatches.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        // Blocks nest, so one end may not be enough; a test that fails midway would otherwise
        // leave input blocked for the next.
        while (JBCInteraction.isIgnoringTouchEvents()) {
            JBCInteraction.endIgnoringAllEvents();
        }
    }

    private void tap() {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 10, 10, 0);
        activity.dispatchTouchEvent(down);
        activity.dispatchTouchEvent(up);
        // Both events go back to the pool after dispatch.
        down.recycle();
        up.recycle();
    }

    private void pressKey() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Nested blocks: input comes back only when the last begin is ended; an extra end changes nothing. */
    @Test
    public void nestedIgnoreBlocksInputUntilLastEnd() {
        // Baseline: before any block, taps reach the view.
        tap();
        assertEquals(1, touches);

        JBCInteraction.beginIgnoringAllEvents();
        JBCInteraction.beginIgnoringAllEvents();
        tap();
        pressKey();
        assertEquals(1, touches);
        assertEquals(0, keys);

        JBCInteraction.endIgnoringAllEvents();
        tap();
        assertEquals("one block still open", 1, touches);

        // The runnable is expected to end a block exactly as endIgnoringAllEvents does, closing
        // the last one here.
        JBCInteraction.getEndIgnoringAllEventsRunnable().run();
        tap();
        pressKey();
        assertEquals(2, touches);
        assertEquals(1, keys);

        // An end without a begin must not leave a debt that cancels the next begin.
        JBCInteraction.endIgnoringAllEvents();
        JBCInteraction.beginIgnoringAllEvents();
        assertTrue(JBCInteraction.isIgnoringOtherEvents());
        tap();
        assertEquals(2, touches);
    }
}
