/*
 * Defines the capture notice codes used to show or hide the preset, white-balance, process and
 * smoothing panels, with an int form for each. asInt and fromInt are inverse mappings, and each
 * code equals the constant's declaration position, so FILTER_SHOW_HIDE_ANIMATED is 0 and
 * SMOOTHING_PROCESS_SHOW is 9.
 */
package com.privodex.lib.gl.capture.model;

public enum JBGLCaptureNotice {

    // 카메라 처리(프리셋, 화이트밸런스, 프로세스) show / hide
    FILTER_SHOW_HIDE_ANIMATED,
    WHITEBALANCE_SHOW_HIDE_ANIMATED,
    PROCESS_SHOW_HIDE_ANIMATED,

    PROCESS_SHOW,
    WHITEBALANCE_PROCESS_SHOW_HIDE_ANIMATED,
    WHITEBALANCE_PROCESS_SHOW,
    FILTER_PROCESS_SHOW_HIDE_ANIMATED,
    FILTER_PROCESS_SHOW,
    SMOOTHING_PROCESS_SHOW_HIDE_ANIMATED,
    SMOOTHING_PROCESS_SHOW;

    /**
     * Returns the code for this constant; FILTER_SHOW_HIDE_ANIMATED has no case and gets 0 from
     * the default branch.
     */
    public final int asInt() {
        switch (this) {
            case WHITEBALANCE_SHOW_HIDE_ANIMATED: return 1;
            case PROCESS_SHOW_HIDE_ANIMATED: return 2;
            case PROCESS_SHOW: return 3;
            case WHITEBALANCE_PROCESS_SHOW_HIDE_ANIMATED: return 4;
            case WHITEBALANCE_PROCESS_SHOW: return 5;
            case FILTER_PROCESS_SHOW_HIDE_ANIMATED: return 6;
            case FILTER_PROCESS_SHOW: return 7;
            case SMOOTHING_PROCESS_SHOW_HIDE_ANIMATED: return 8;
            case SMOOTHING_PROCESS_SHOW: return 9;
            // Reached only by FILTER_SHOW_HIDE_ANIMATED, since every other constant has an
            // explicit case.
            default: return 0;
        }
    }

    /**
     * Any int outside 1 to 9, including 0, negatives or 42, decodes to FILTER_SHOW_HIDE_ANIMATED,
     * so this never returns null or throws.
     */
    public static JBGLCaptureNotice fromInt(int i) {
        switch(i) {
            case 1: return JBGLCaptureNotice.WHITEBALANCE_SHOW_HIDE_ANIMATED;
            case 2: return JBGLCaptureNotice.PROCESS_SHOW_HIDE_ANIMATED;
            case 3: return JBGLCaptureNotice.PROCESS_SHOW;
            case 4: return JBGLCaptureNotice.WHITEBALANCE_PROCESS_SHOW_HIDE_ANIMATED;
            case 5: return JBGLCaptureNotice.WHITEBALANCE_PROCESS_SHOW;
            case 6: return JBGLCaptureNotice.FILTER_PROCESS_SHOW_HIDE_ANIMATED;
            case 7: return JBGLCaptureNotice.FILTER_PROCESS_SHOW;
            case 8: return JBGLCaptureNotice.SMOOTHING_PROCESS_SHOW_HIDE_ANIMATED;
            case 9: return JBGLCaptureNotice.SMOOTHING_PROCESS_SHOW;
            default: return JBGLCaptureNotice.FILTER_SHOW_HIDE_ANIMATED;
        }
    }
}
