/*
 * Chooses camera capture and preview sizes whose aspect ratio is close to a requested w/h ratio,
 * and converts both camera APIs' size lists to JBSize. Each size's ratio is taken long side over
 * short side by getCaptureRatio and must be within TOLERANCE of w/h. Capture selection keeps the
 * largest long length below viewSize, and preview selection keeps the long length nearest
 * screenSize. Zero width or height marks an unset half of the result.
 */
package com.privodex.lib.gl.capture.model;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.util.Size;

import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;
import java.util.List;

public class JBGLCaptureSize {

    public static String TAG = "CaptureSize";

    /**
     * Maximum absolute difference between ratios, so with a view ratio of 1.7778, sizes with
     * ratios strictly between 1.7278 and 1.8278 count.
     */
    public static float TOLERANCE = 0.05f;

    public int captureHeight    = 0;
    public int captureWidth     = 0;
    public int previewHeight    = 0;
    public int previewWidth     = 0;

    /**
     * getCaptureRatio is never below 1, so w should be the longer view side; w=1080, h=1920 gives
     * 0.5625, which no size can match. This returns null only when both capture and preview are
     * empty, so a result can still carry one empty half.
     */
    public static JBGLCaptureSize getCaptureAndPreviewSize(List<JBSize> previewSizes, List<JBSize> pictureSizes,
                                                           int viewSize, int screenSize,
                                                           int w, int h) {

        float viewRatio     = (float)w / (float)h;

        // viewRatio와 TOLERANCE 이상 차이나는 비율은 무시한다.
        JBGLCaptureSize captureSize = new JBGLCaptureSize();

        // viewSize보다 작은 size 중 가장 큰 값
        int captureLength   = 0;
        for(int i = 0; i < pictureSizes.size(); i++) {
            JBSize<Integer> size = pictureSizes.get(i);
            float ratio = getCaptureRatio(size);
            if(Math.abs(viewRatio - ratio) < TOLERANCE) {

                // Strictly below viewSize. For example, with long lengths 1920, 3840 and 1280 and
                // viewSize 2000, 3840 is rejected and 1920 beats 1280. On equal lengths the first
                // one listed stays.
                if(size.getLongLength() < viewSize) {
                    if (captureLength < size.getLongLength()) {
                        captureLength = size.getLongLength();
                        captureSize.captureWidth = size.width;
                        captureSize.captureHeight = size.height;
                    }
                }
            }
        }

        // screenSize와 가장 가까운 preview size
        int previewLength = Integer.MAX_VALUE;
        for(int i = 0; i < previewSizes.size(); i++) {
            JBSize<Integer> size = previewSizes.get(i);
            float ratio = getCaptureRatio(size);
            if(Math.abs(viewRatio - ratio) < TOLERANCE) {
                // Keeps the smallest distance, and ties keep the earlier entry. For example, with
                // screenSize 1920, a size with long length 1920 (distance 0) beats 1280 (distance
                // 640).
                if(previewLength > Math.abs(screenSize - size.getLongLength())) {
                    previewLength = Math.abs(screenSize - size.getLongLength());
                    captureSize.previewWidth = size.width;
                    captureSize.previewHeight = size.height;
                }
            }
        }

        if (captureSize.isEmpty()) { return null; }

        return captureSize;
    }

    /**
     * Long over short side, so 720x1280 and 1280x720 both give 1.7778. A zero height with nonzero
     * width gives Infinity, and 0x0 gives NaN; neither passes the tolerance test.
     */
    private static float getCaptureRatio(JBSize<Integer> size) {
        if(size.width > size.height) {
            return (float)size.width / (float)size.height;
        }
        else {
            return (float)size.height / (float)size.width;
        }
    }

    /**
     * Same capture selection as getCaptureAndPreviewSize, without any preview search; returns null
     * when no capture size qualifies, so the preview fields of a returned value are always zero.
     */
    public static JBGLCaptureSize getOnlyCaptureSize(List<JBSize> captureSizes,
                                                     int viewSize,
                                                     int w, int h) {

        float viewRatio     = (float)w / (float)h;

        // viewRatio와 TOLERANCE 이상 차이나는 비율은 무시한다.
        JBGLCaptureSize captureSize = new JBGLCaptureSize();

        // viewSize보다 작은 size 중 가장 큰 값
        int captureLength   = 0;
        for(int i = 0; i < captureSizes.size(); i++) {
            JBSize<Integer> size = captureSizes.get(i);
            float ratio = getCaptureRatio(size);
            if(Math.abs(viewRatio - ratio) < TOLERANCE) {

                if(size.getLongLength() < viewSize) {
                    if (captureLength < size.getLongLength()) {
                        captureLength = size.getLongLength();
                        captureSize.captureWidth = size.width;
                        captureSize.captureHeight = size.height;
                    }
                }
            }
        }

        if(captureSize.isCaptureEmpty()) { return null; }

        return captureSize;
    }

    /**
     * Adapts the android.hardware.Camera size list into JBSize objects, keeping the order, which
     * the tie rules above depend on.
     */
    public static List<JBSize> getSizeList(List<Camera.Size> list) {

        List<JBSize> sizeList = new ArrayList<>();

        for(Camera.Size size : list) {
            sizeList.add(new JBSize(size.width, size.height));
        }

        return sizeList;
    }

    /**
     * Camera2 variant for android.util.Size arrays, which need API 21.
     */
    @TargetApi(21)
    public static List<JBSize> getSizeList(Size[] list) {

        List<JBSize> sizeList = new ArrayList<>();

        for(Size size : list) {
            sizeList.add(new JBSize(size.getWidth(), size.getHeight()));
        }

        return sizeList;
    }


    /**
     * Only checks that each list has at least one ratio match; unlike the selection methods, there
     * is no viewSize or screenSize limit. An empty list makes the result false.
     */
    public static boolean isPictureCaptureSize(List<JBSize> previewSizes, List<JBSize> pictureSizes,
                                               int w, int h) {

        // 현재 뷰와 캡처크기를 비교해서 해당 치수가 지원되는지에 대한 여부를 확인한다.
        boolean isPreviewSupport = false;
        boolean isCaptureSupport = false;

        float viewRatio     = (float)w / (float)h;
        for(int i = 0; i < previewSizes.size(); i++) {
            JBSize<Integer> size = previewSizes.get(i);
            float ratio = getCaptureRatio(size);
            if(Math.abs(viewRatio - ratio) < TOLERANCE) {
                isPreviewSupport = true;
                break;
            }
        }

        for(int i = 0; i < pictureSizes.size(); i++) {
            JBSize<Integer> size = pictureSizes.get(i);
            float ratio = getCaptureRatio(size);
            if(Math.abs(viewRatio - ratio) < TOLERANCE) {
                isCaptureSupport = true;
                break;
            }
        }

        return isPreviewSupport && isCaptureSupport;
    }

    /**
     * Builds a new JBSize on every call from the current fields.
     */
    public JBSize<Integer> getCaptureSize() {
        return new JBSize<Integer>(captureWidth, captureHeight);
    }

    public JBSize<Integer> getPreviewSize() {
        return new JBSize<Integer>(previewWidth, previewHeight);
    }

    public boolean isCaptureEmpty() {
        return captureWidth == 0 || captureHeight == 0;
    }

    /**
     * True only when both halves are empty, matching the null rule in getCaptureAndPreviewSize.
     */
    public boolean isEmpty() {
        return isPreviewEmpty() && isCaptureEmpty();
    }

    public boolean isPreviewEmpty() {
        return previewWidth == 0 || previewHeight == 0;
    }
}
