/*
 * Fills the shared feature fields from camera2 data: the camera count from CameraManager, then the
 * supported white balance, flash and focus lists, the exposure compensation range and step, and
 * the maximum number of auto exposure regions from CameraCharacteristics. Cached values are set up
 * first. A CameraAccessException can come only from getCameraIdList, which runs before the
 * characteristic reads, so it leaves all of them unset.
 */
package com.privodex.lib.gl.camera;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Range;

// Camera API Two
public class JBGLCameraApiTwoFeature extends JBGLCameraApiFeature {

    public JBGLCameraApiTwoFeature(CameraManager cameraManager, CameraCharacteristics cameraCharacteristics, boolean isFrontFacing) {
        super();

        initCachedValue(isFrontFacing);

        try {
            // Number of camera.
            cameraIdCount =  cameraManager.getCameraIdList().length;

            // Camera Characteristics

            // White Balance
            setSupportedWhiteBalanceModeList(cameraCharacteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES));

            // Flash
            setSupportedFlashModeList(cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE));

            // Focus Mode
            setSupportedFocusModeList(
                    cameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES),
                    cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF),
                    cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE));

            // Exposure.
            Range<Integer> exposureRange = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
            deviceMinExposure = exposureRange.getLower();
            deviceMaxExposure = exposureRange.getUpper();

            // The step is a Rational turned into a float; a step of 1/3 with a range of -6 to 6
            // spans -2 to +2 exposure values.
            deviceExposureStep = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP).floatValue();

            // Metering
            maxNumberMeteringArea = cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }
}
