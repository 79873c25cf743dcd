package com.privodex.lib.gl.capture.service;

import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.lib.gl.camera.JBGLCameraDefaults;

import java.util.HashMap;

/**
 * Settings panel of the capture screen. The base class has no panel: presenting only runs the
 * completion. The class named by the camera defaults' "settingServiceClass" (CaptureSettingService)
 * presents the app's setting layout.
 */
public class JBGLCaptureSettingService {

    private static JBGLCaptureSettingService sharedService;

    /** The presented setting layout; null while none is shown. */
    public View settingLayout;

    public Callback settingServiceCallback;

    private boolean dismissing;

    public interface Callback {

        void settingServiceViewWillAppear(JBGLCaptureSettingService service, View anchorView);

        void settingServiceViewWillClose(JBGLCaptureSettingService service, View anchorView);

        void settingServiceShopOpened(JBGLCaptureSettingService service, View anchorView);

        /** returnValue "type": "purchased", or "value" with the changed "userDefaultKey". */
        void settingServiceChanged(JBGLCaptureSettingService service, HashMap returnValue);
    }

    public static JBGLCaptureSettingService getService() {
        return sharedService;
    }

    public static void newService() {
        sharedService = JBGLCaptureServices.newInstance(JBGLCameraDefaults.getString("settingServiceClass"), JBGLCaptureSettingService.class);
    }

    public static void releaseService() {
        sharedService = null;
    }

    public void setServiceCallback(Callback callback) {
        this.settingServiceCallback = callback;
    }

    /**
     * True when a shown setting layout should take the back press.
     */
    public boolean onBackPressed() {
        return settingLayout != null && !dismissing;
    }

    /**
     * Marks the shown layout as going away, so back presses no longer go to it.
     */
    public void willDismiss() {
        dismissing = true;
    }

    public View presentSettingLayout(RelativeLayout contentLayout, Runnable presentCompletion) {
        dismissing = false;
        if (presentCompletion != null) {
            presentCompletion.run();
        }
        return settingLayout;
    }

    public void dismissSettingLayout(View settingLayout, boolean ignoreBackground, Runnable dismissCompletion) {
        if (dismissCompletion != null) {
            dismissCompletion.run();
        }
    }
}
