package com.privodex.lib.gl.camera;

import android.hardware.Camera;

// Camera API One
public class JBGLCameraApiOneFeature extends JBGLCameraApiFeature {

    /**
     * Reads the supported modes of an open Camera1 camera from its parameters.
     */
    public JBGLCameraApiOneFeature(Camera camera, Camera.Parameters parameters, boolean isFrontFacing) {
        super();

        // Same start values as the camera2 feature: the front camera starts with the flash off.
        initCachedValue(isFrontFacing);

        // Number of camera.
        cameraIdCount = Camera.getNumberOfCameras();

        // White Balance
        setSupportedWhiteBalanceModeList(parameters.getSupportedWhiteBalance());

        // Flash
        setSupportedFlashModeList(parameters.getSupportedFlashModes());

        // Focus Mode
        setSupportedFocusModeList(parameters.getSupportedFocusModes(), parameters.getMaxNumFocusAreas());

        // Exposure.
        deviceMinExposure = parameters.getMinExposureCompensation();
        deviceMaxExposure = parameters.getMaxExposureCompensation();
        deviceExposureStep = parameters.getExposureCompensationStep();

        // Metering
        maxNumberMeteringArea = parameters.getMaxNumMeteringAreas();
    }
}
