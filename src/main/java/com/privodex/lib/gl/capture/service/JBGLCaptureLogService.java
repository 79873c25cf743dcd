package com.privodex.lib.gl.capture.service;

import com.privodex.lib.gl.camera.JBGLCameraDefaults;

import java.util.Map;

/**
 * Analytics of the capture screen. The base class logs nothing; the class named by the camera
 * defaults' "logServiceClass" (for example PhotoCaptureLogService) maps the events to the app's
 * event names.
 */
public class JBGLCaptureLogService {

    private static JBGLCaptureLogService sharedService;

    public static JBGLCaptureLogService getService() {
        return sharedService;
    }

    /**
     * Creates the service of the class named by "logServiceClass", or the base class when no class
     * is named or it cannot be created.
     */
    public static void newService() {
        sharedService = JBGLCaptureServices.newInstance(JBGLCameraDefaults.getString("logServiceClass"), JBGLCaptureLogService.class);
    }

    public static void releaseService() {
        sharedService = null;
    }

    public void logEventFirstAction(Map<String, String> logData) {
    }

    public void logEventCameraBasic(Map<String, String> logData) {
    }

    public void logEventCameraFilter(Map<String, String> logData) {
    }

    public void logEventCameraFilterPack(Map<String, String> logData) {
    }

    public void logEventCameraCollage(Map<String, String> logData) {
    }

    public void logEventPreviewRoom(Map<String, String> logData) {
    }
}
