/*
 * Configures the beauty camera. The constructor fills the inherited map with UI, service and
 * seek-bar classes given by name, plus feature flags, the default filter, icon names and log route
 * labels. The two overrides set the store name to "beauty" and turn its use on.
 * BeautyCaptureActivity.onPreCreate installs an instance before the capture screen is built.
 */
package com.privodex.Moldiv.function.beauty.capture;

import com.privodex.lib.gl.camera.JBGLCameraDefaults;

public class BeautyCaptureDefaults extends JBGLCameraDefaults {

    private static final String TAG = BeautyCaptureDefaults.class.getSimpleName();

    @Override
    public String getInnerStoreName() {
        return "beauty";
    }

    @Override
    public boolean getInnerUseStoreName() { return true; }

    public BeautyCaptureDefaults() {
        super();

        // Classes are given as fully qualified strings, so the compiler does not catch a renamed
        // or moved class.
        map.put("themeButtonClass",         "com.privodex.Moldiv.capture.ui.CaptureThemeButton");
        map.put("filterButtonClass",        "com.privodex.Moldiv.capture.ui.CaptureFilterButton");
        map.put("themeNormalButtonClass",   "com.privodex.Moldiv.capture.ui.CaptureThemeNormalButton");
        map.put("themeShuffleButtonClass",  "com.privodex.Moldiv.capture.ui.CaptureThemeShuffleButton");

        // Smoothing is enabled, which provides the smoothing panel that BeautyCaptureActivity
        // checks on cancel.
        map.put("availableSmoothing",       true);
        map.put("defaultFilterName",        "LOVELY");

        map.put("filterSliderViewClass",        "com.privodex.Moldiv.capture.ui.CaptureBeautyFilterSliderView");
        // Joins two positional string arguments with one space, e.g. "SMOOTHING" and "50" give
        // "SMOOTHING 50".
        map.put("valueNoticeFormat",            "%1$s %2$s");
        map.put("valueNoticeString-SMOOTHING",  "SMOOTHING");
        map.put("whiteBalanceSliderViewClass",  "com.privodex.Moldiv.capture.ui.CaptureBeautyWhiteBalanceSliderView");
        map.put("smoothingSliderViewClass",     "com.privodex.Moldiv.function.beauty.capture.ui.CaptureBeautySmoothingSeekBarView");
        map.put("previewControllerClass",       "CapturePreviewController");
        map.put("filterIconImageName",          "camera_moldiv_beautyfilter");
        map.put("cancelIconImageName",          "camera_moldiv_cancel");
        map.put("storeSaveOriginal",            false);

        // Names BeautyCaptureLogService from this package, the class whose event renames the
        // activity's log calls reach.
        map.put("logServiceClass",              "com.privodex.Moldiv.function.beauty.capture.BeautyCaptureLogService");
        map.put("premiumServiceClass",          "com.privodex.Moldiv.capture.service.CapturePremiumService");
        map.put("settingServiceClass",          "com.privodex.Moldiv.capture.service.CaptureSettingService");
        map.put("tapHereServiceClass",          "com.privodex.Moldiv.capture.service.CaptureTapHereService");

        map.put("defaultCameraPosition",        1);

        // Matches the class returned by CaptureBeautySmoothingSeekBarView.seekBarClass.
        map.put("defaultSeekBarClass",          "com.privodex.Moldiv.function.beauty.editor.BeautySeekBar");

        // Route labels passed as plain strings for the save, upgrade, save-menu and preview-room
        // flows.
        map.put("promotionPlatformRoute",   "Save");
        map.put("upgradePackRoute",         "SavePopUp");
        map.put("saveMenuRoute",            "BeautyCamera");
        map.put("cameraPreviewRoomRoute",   "BeautyCameraPreviewRoom");

    }

}
