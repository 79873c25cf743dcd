/*
 * Base activity that routes permission and activity results to registered listeners, swallows
 * input events while JBCInteraction reports they should be ignored, and opens and closes a JBCLog
 * session in onStart and onStop. Subclasses customise it through hooks: onPreCreate runs before
 * the framework's onCreate, onDoBackPressed can consume the back key, and useOrientation decides
 * whether the portrait lock applies. Transitions pick enter and exit animations by resource name
 * through JBResource.
 */
package com.privodex.lib.control.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.others.JBResource;

import java.util.LinkedHashMap;
import java.util.Map;

public class JBCActivity extends Activity {

    public interface OnRequestPermissionResultListener {
        void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public interface OnActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public enum TransitionType {
        FADE_IN,
        FADE_OUT,
        UP
    }

    static private final String TAG = JBCActivity.class.getSimpleName();

    /**
     * Defaults to -1, the same value getRequestCode returns when no extra is present.
     */
    protected int requestCode = -1;
    /**
     * Keyed by permission request code; a second put for the same code replaces the earlier
     * listener.
     */
    protected Map<Integer, OnRequestPermissionResultListener> onRequestPermissionResultListenerMap = new LinkedHashMap<>();
    /**
     * Holds a single listener; setOnActivityResultListener replaces any previous one.
     */
    protected OnActivityResultListener onActivityResultListener;

    /**
     * Reads the int extra "requestCode", or returns -1 when the intent is null or lacks that
     * extra.
     */
    protected static int getRequestCode(Intent intent) {
        if (intent != null && intent.hasExtra("requestCode")) {
            return intent.getExtras().getInt("requestCode");
        } else {
            return -1;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The listener sees every result before the framework's own handling in super.
        if (onActivityResultListener != null) {
            onActivityResultListener.onActivityResult(requestCode, resultCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }


    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent motionEvent) {
        // Returning true reports the event as consumed, so it never reaches the views while
        // isIgnoringOtherEvents() is true. The key, shortcut, accessibility and trackball
        // overrides below use the same check.
        if (JBCInteraction.isIgnoringOtherEvents() == true) {
            return true;
        } else {
            return super.dispatchGenericMotionEvent(motionEvent);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        if (JBCInteraction.isIgnoringOtherEvents() == true) {
            return true;
        } else {
            return super.dispatchKeyEvent(keyEvent);
        }
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent keyEvent) {
        if (JBCInteraction.isIgnoringOtherEvents() == true) {
            return true;
        } else {
            return super.dispatchKeyShortcutEvent(keyEvent);
        }
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        if (JBCInteraction.isIgnoringOtherEvents() == true) {
            return true;
        } else {
            return super.dispatchPopulateAccessibilityEvent(event);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Touches use their own flag, isIgnoringTouchEvents, so touch can be blocked independently
        // of the other input.
        if (JBCInteraction.isIgnoringTouchEvents() == true) {
            return true;
        } else {
            return super.dispatchTouchEvent(motionEvent);
        }
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent motionEvent) {
        if (JBCInteraction.isIgnoringOtherEvents() == true) {
            return true;
        } else {
            return super.dispatchTrackballEvent(motionEvent);
        }
    }

    /**
     * The transition is set right after finish so that the framework applies it to this exit.
     */
    public void finish(TransitionType transitionType) {
        finish();
        overridePendingTransition(transitionType);
    }

    @Override
    public void onBackPressed() {
        // A subclass returns true from onDoBackPressed to handle back itself and skip the default
        // behaviour.
        if (!onDoBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation lock and onPreCreate both run before super.onCreate, so anything a
        // subclass sets in onPreCreate is in place when the framework creates the activity.
        if (!useOrientation()) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        onPreCreate();
        super.onCreate(savedInstanceState);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

    }

    protected boolean onDoBackPressed() {
        return false;
    }

    protected void onPreCreate() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes without a listener are ignored here; super runs in both cases.
        if (onRequestPermissionResultListenerMap.containsKey(requestCode)) {
            onRequestPermissionResultListenerMap.get(requestCode).onRequestPermissionResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The session opens after super.onStart and closes before super.onStop, so it brackets the
        // started period.
        JBCLog.startSession(this);
    }

    @Override
    protected void onStop() {
        JBCLog.stopSession(this);
        super.onStop();
    }

    /**
     * In each pair the first ID is the entering animation and the second the exiting one; a null
     * type leaves the transition unchanged.
     */
    public void overridePendingTransition(TransitionType transitionType) {
        if (transitionType == TransitionType.FADE_IN) {
            overridePendingTransition(JBResource.getId("anim", "control_activity_fade_in"), JBResource.getId("anim", "control_activity_default"));
        } else if (transitionType == TransitionType.FADE_OUT) {
            overridePendingTransition(JBResource.getId("anim", "control_activity_fade_default"), JBResource.getId("anim", "control_activity_fade_out"));
        } else if (transitionType == TransitionType.UP) {
            overridePendingTransition(JBResource.getId("anim", "control_activity_up_in"), JBResource.getId("anim", "control_activity_fade_default"));
        }
    }

    public void putOnRequestPermissionResult(int requestCode, OnRequestPermissionResultListener requestPermissionResultListener) {
        onRequestPermissionResultListenerMap.put(requestCode, requestPermissionResultListener);
    }

    public void removeOnRequestPermissionResult(int requestCode) {
        onRequestPermissionResultListenerMap.remove(requestCode);
    }

    public void setOnActivityResultListener(OnActivityResultListener onActivityResultListener) {
        this.onActivityResultListener = onActivityResultListener;
    }

    /**
     * Like finish(TransitionType), this sets the animation right after the start call.
     */
    public void startActivity(Intent intent, TransitionType transitionType) {
        startActivity(intent);
        overridePendingTransition(transitionType);
    }

    public boolean useInApp() {
        return true;
    }

    /**
     * Returning false keeps the portrait lock from onCreate; a subclass returns true to allow
     * rotation.
     */
    public boolean useOrientation() {
        return false;
    }
}
