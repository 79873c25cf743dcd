/*
 * Supplies the photo capture screen's camera configuration by filling the inherited map with UI
 * class names, service class names, log routes and flags, and by naming the inner store.
 */
package com.privodex.Moldiv.function.photo.capture;

import com.privodex.lib.gl.camera.JBGLCameraDefaults;

public class PhotoCaptureDefaults extends JBGLCameraDefaults {

    // Define
    private static final String TAG = "PhotoCaptureDefaults";

    public PhotoCaptureDefaults() {
        super();

        // Values are fully qualified class names given as strings; previewControllerClass below is
        // the one unqualified name.
        map.put("themeButtonClass", "com.privodex.Moldiv.capture.ui.CaptureThemeButton");
        map.put("filterButtonClass", "com.privodex.Moldiv.capture.ui.CaptureFilterButton");

        map.put("themeNormalButtonClass", "com.privodex.Moldiv.capture.ui.CaptureThemeNormalButton");
        map.put("themeShuffleButtonClass", "com.privodex.Moldiv.capture.ui.CaptureThemeShuffleButton");

        map.put("filterSliderViewClass", "com.privodex.Moldiv.capture.ui.CaptureFilterSliderView");
        map.put("valueNoticeFormat", "%1$s %2$s");

        map.put("layoutButtonClass", "com.privodex.Moldiv.capture.ui.CaptureLayoutButton");
        // An array value rather than a string, listing two layout keys in order.
        map.put("layoutKeys", new String[]{"Basic", "Square"} );

        map.put("whiteBalanceSliderViewClass", "com.privodex.Moldiv.capture.ui.CaptureWhiteBalanceSliderView");

        map.put("smoothingSliderViewClass", "com.privodex.Moldiv.capture.ui.CaptureSmoothingSeekBarView");

        map.put("previewControllerClass", "CapturePreviewController");

        map.put("cancelIconImageName", "camera_moldiv_cancel");
        // Stored as a Boolean object, not a string like most entries.
        map.put("storeSaveOriginal", Boolean.FALSE);

        // Names PhotoCaptureLogService, which rewrites the generic capture log events into this
        // screen's event names.
        map.put("logServiceClass", "com.privodex.Moldiv.function.photo.capture.PhotoCaptureLogService" );

        map.put("premiumServiceClass", "com.privodex.Moldiv.capture.service.CapturePremiumService" );
        map.put("settingServiceClass", "com.privodex.Moldiv.capture.service.CaptureSettingService" );
        map.put("tapHereServiceClass", "com.privodex.Moldiv.capture.service.CaptureTapHereService");

        map.put("promotionPlatformRoute", "Save");
        map.put("upgradePackRoute", "SavePopUp");

        map.put("saveMenuRoute", "ProCamera");
        map.put("cameraPreviewRoomRoute", "ProCameraPreviewRoom");
    }

    @Override
    public String getInnerStoreName() { return "photo"; }

    /**
     * Turns on use of the store name photo returned above.
     */
    @Override
    public boolean getInnerUseStoreName() {
        return true;
    }
}
