/*
 * Keeps static, process-wide records of the most recent camera capture size, preview size,
 * orientation text, parameter text and engine-support flag. The sizes start as
 * JBSize.getIntZeroSize() and the orientation as "-1" until values are recorded.
 */
package com.privodex.lib.gl.camera;

import com.privodex.lib.others.geometry.JBSize;

public class JBGLCameraDevice {

    private static final String TAG = "JBGLCameraDevice";

    private static boolean recentEngineSupported = false;

    /**
     * The size setters replace these with new JBSize objects rather than modifying the existing
     * ones.
     */
    private static JBSize<Integer> recentCaptureSize = JBSize.getIntZeroSize();
    private static JBSize<Integer> recentPreviewSize = JBSize.getIntZeroSize();

    private static String recentOrientationString = "-1";
    private static String recentParameterString = "";

    public static JBSize<Integer> getRecentCaptureSize() {
        return recentCaptureSize;
    }

    public static String getRecentOrientationString() {
        return recentOrientationString;
    }

    public static String getRecentParameterString() {
        return recentParameterString;
    }

    public static JBSize<Integer> getRecentPreviewSize() {
        return recentPreviewSize;
    }

    public static boolean isRecentEngineSupported() {
        return recentEngineSupported;
    }

    public static void setRecentCaptureSize(int width, int height) {
        recentCaptureSize = new JBSize<Integer>(width, height);
    }

    public static void setRecentOrientationString(String orientation) {

    }

    public static void setRecentParameterString(String parameters) {

    }

    public static void setRecentPreviewSize(int width, int height) {
        recentPreviewSize = new JBSize<Integer>(width, height);
    }

    public static void setRecentEngineSupported(boolean engineSupported) {

    }

    /**
     * Builds description lines for the recorded orientation, capture size and preview size.
     */
    public static void printInformation() {
        String orientationDescription = "ORIENTATION : " + recentOrientationString;
        String captureSizeDescription = "CAPTURE SIZE : W " + recentCaptureSize.width + " : H " + recentCaptureSize.height;
        String previewSizeDescription = "PREVIEW SIZE : W " + recentPreviewSize.width + " : H " + recentPreviewSize.height;
    }

}
