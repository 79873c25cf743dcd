/*
 * Presents and dismisses the camera setting layout and relays its events to
 * settingServiceCallback. presentSettingLayout stores the new layout in the inherited
 * settingLayout field and registers this object as its callback. Change, shop-open and close
 * events then arrive through the three SettingLayout.Callback methods. Each relay passes the
 * service from JBGLCaptureSettingService.getService() rather than this instance, and is skipped
 * while no callback is set.
 */
package com.privodex.Moldiv.capture.service;

import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.main.setting.SettingLayout;
import com.privodex.lib.gl.capture.service.JBGLCaptureSettingService;
import com.privodex.lib.others.JBThread;

import java.util.HashMap;

public class CaptureSettingService extends JBGLCaptureSettingService implements SettingLayout.Callback {

    private static final String TAG = "CaptureSettingService";

    // This presents the camera setting layout.

    public View presentSettingLayout(RelativeLayout contentLayout, final Runnable presentCompletion) {
        // Options open the CAMERA view type from the "Camera" route without ignoring the
        // background.
        HashMap<String, String> options = new HashMap<>();
        options.put("route", "Camera");
        options.put("type", SettingLayout.ViewType.CAMERA.asString());
        options.put("ignoreBackground", "false");

        settingLayout = SettingLayout.presentSettingLayout(contentLayout, options, new SettingLayoutAppearCompletable(), new SettingLayout.Completable() {
            @Override
            public void complete(SettingLayout setting) {
                if (presentCompletion != null) {
                    presentCompletion.run();
                }
            }
        });

        ((SettingLayout)settingLayout).setCallback(this);

        return settingLayout;
    }

    // This controls dismiss of setting presentation.

    public void dismissSettingLayout(View settingLayout, boolean ignoreBackground, final Runnable dismissCompletion) {
        HashMap<String, String> options = new HashMap<>();
        // The flag travels as the text "true" or "false", the same form the present options use.
        options.put("ignoreBackground", String.valueOf(ignoreBackground));

        SettingLayout.dismissSettingLayout(settingLayout, options, new Runnable() {
            @Override
            public void run() {
                if (dismissCompletion != null) {
                    dismissCompletion.run();
                }
            }
        });
    }

    // This handle delegate from settinglayout.

    public void settingLayoutChanged(final SettingLayout setting, final HashMap settingData) {
        if (settingServiceCallback != null) {
            // The raw settingData map is passed on unchanged.
            settingServiceCallback.settingServiceChanged(JBGLCaptureSettingService.getService(), settingData);
        }
    }

    public void settingLayoutShopOpened(final SettingLayout setting) {
        if (settingServiceCallback != null) {
            settingServiceCallback.settingServiceShopOpened(JBGLCaptureSettingService.getService(), setting);
        }
    }

    public void settingLayoutClosed(final SettingLayout setting) {
        if (settingServiceCallback != null) {
            settingServiceCallback.settingServiceViewWillClose(JBGLCaptureSettingService.getService(), setting);
        }
    }

    // Completable which notifies the callback, on a new thread, that the setting layout will appear.

    class SettingLayoutAppearCompletable implements SettingLayout.Completable {
        @Override
        public void complete(final SettingLayout setting) {

            // The will-appear relay is off the thread that completed the layout, so the receiver
            // must not assume it runs where the layout was presented.
            JBThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    if (settingServiceCallback != null) {
                        settingServiceCallback.settingServiceViewWillAppear(JBGLCaptureSettingService.getService(), setting);
                    }
                }
            }, JBThread.Type.NEW);
        }
    }

}
