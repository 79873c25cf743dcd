package com.privodex.lib.gl.capture.model;

/**
 * States of the shutter button: what a press does (type) and whether an interval sequence is
 * running (status).
 */
public class JBGLCaptureFeature {

    public enum ShutterType {
        NONE,
        CAPTURE,
        TIMER,
        SHOP,
        FREE
    }

    public enum ShutterStatus {
        NORMAL,
        STOP
    }
}
