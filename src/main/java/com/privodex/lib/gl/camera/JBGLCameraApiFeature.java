/*
 * Holds one camera's capabilities and current settings, and converts flash, focus and
 * white-balance modes between Camera API 1 strings, Camera2 int constants, and app-side ints,
 * drawable names and keys. The supported lists are filled by setter overloads that take either
 * API's reported values, and any value that maps to UNKNOWN is dropped. The is-supported and
 * get-at queries then read those lists, and the two area counts decide focus and metering support.
 * Static flash and white-balance defaults are shared by every instance and copied into the cached
 * fields at construction and again by initCachedValue. Nothing in this class clears the lists, so
 * calling a setter twice appends duplicates.
 */
package com.privodex.lib.gl.camera;

import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;

import com.privodex.lib.others.JBResource;

import java.util.ArrayList;
import java.util.List;

public class JBGLCameraApiFeature {

    protected final String TAG = "JBGLCameraApiFeature";

    /* constructor */
    public JBGLCameraApiFeature() {

    }

    /* device - normal value */
    public int cameraIdCount;

    /**
     * Exposure bounds and step. No method in this class writes them, so they stay 0 until a caller
     * or subclass assigns them.
     */
    public int deviceMinExposure;
    public int deviceMaxExposure;
    public float deviceExposureStep;

    /**
     * Area counts decide support: isSupportedFocus and isSupportedMetering test them for > 0. Both
     * focus setters write maxNumberFocusArea, but nothing here writes maxNumberMeteringArea.
     */
    public int   maxNumberFocusArea;
    public int   maxNumberMeteringArea;

    /* synchronize cached value */
    public FlashMode flashMode = DEFAULT_FLASH_MODE;
    /**
     * These fields take the static defaults when the instance is built. Changing a default later
     * does not reach existing instances until initCachedValue runs.
     */
    public WhiteBalanceMode whiteBalanceMode = DEFAULT_WB_MODE;

    /* device - image processing value */
    public float focusDistance = 0;
    /**
     * The starting focus mode is fixed at CONTINUOUS_PICTURE and is not checked against
     * supportedFocusModeList.
     */
    public FocusMode focusMode = FocusMode.CONTINUOUS_PICTURE;

    /* available enums list */
    protected List<FlashMode> supportedFlashModeList = new ArrayList<FlashMode>();
    /**
     * The order of entries is the order the setters appended them, and the getXxxAt index methods
     * rely on that order.
     */
    protected List<FocusMode> supportedFocusModeList = new ArrayList<FocusMode>();
    protected List<WhiteBalanceMode> supportedWhiteBalanceModeList = new ArrayList<WhiteBalanceMode>();

    // default flash mode value
    private static FlashMode DEFAULT_FLASH_MODE = FlashMode.AUTO;

    /**
     * Static, so the value is shared across all instances rather than held per camera.
     */
    public static FlashMode getDefaultFlashMode() {
        return DEFAULT_FLASH_MODE;
    }

    /**
     * The new default affects instances created afterwards and any later initCachedValue call, but
     * not the cached flashMode of existing objects.
     */
    public static void setDefaultFlashMode(FlashMode flashMode) {
        DEFAULT_FLASH_MODE = flashMode;
    }

    // default white balance mode value
    private static WhiteBalanceMode DEFAULT_WB_MODE = WhiteBalanceMode.AUTO;

    public static WhiteBalanceMode getDefaultWhiteBalanceMode() {
        return DEFAULT_WB_MODE;
    }

    public static void setDefaultWhiteBalanceMode(WhiteBalanceMode whiteBalanceMode) {
        DEFAULT_WB_MODE = whiteBalanceMode;
    }

    /** enums

        - flash mode
        - focus mode
        - white balance mode
        - metering mode

     */
    public enum FlashMode {

        /* api 1 */
        OFF, AUTO, ON, TORCH, UNKNOWN;
        /**
         * Calls equals on the argument, so a null string throws NullPointerException. Any
         * unmatched string, such as Camera.Parameters.FLASH_MODE_RED_EYE, becomes UNKNOWN.
         */
        public static FlashMode fromApiOneString(String apiOneString) {
            if (apiOneString.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                return OFF;
            } else if (apiOneString.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
                return AUTO;
            } else if (apiOneString.equals(Camera.Parameters.FLASH_MODE_ON)) {
                return ON;
            } else if (apiOneString.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                return TORCH;
            }
            return UNKNOWN;
        }
        /**
         * UNKNOWN has no API 1 name and falls through to the final return.
         */
        public final String asApiOneString() {
            if (this == OFF) {
                return Camera.Parameters.FLASH_MODE_OFF;
            } else if (this == AUTO) {
                return Camera.Parameters.FLASH_MODE_AUTO;
            } else if (this == ON) {
                return Camera.Parameters.FLASH_MODE_ON;
            } else if (this == TORCH) {
                return Camera.Parameters.FLASH_MODE_TORCH;
            }
            return "";
        }

        /* api 2 - ae mode */
        public final int asApiTwoAeInt() {
            // Camera2 expresses auto and always-fire flash through the AE mode rather than
            // FLASH_MODE. OFF, TORCH and UNKNOWN all get plain AE ON, so torch is driven by
            // asApiTwoFlashInt instead.
            if (this == AUTO) {
                return CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH;
            } else if (this == ON) {
                return CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH;
            }
            return CaptureRequest.CONTROL_AE_MODE_ON;
        }
        /* api 2 - flash mode */
        public final int asApiTwoFlashInt() {
            // Pairs with asApiTwoAeInt: ON gives SINGLE alongside ON_ALWAYS_FLASH. AUTO returns
            // FLASH_MODE_OFF here because the AE mode decides when it fires.
            if (this == TORCH) {
                return CameraMetadata.FLASH_MODE_TORCH;
            } else if (this == ON) {
                return CameraMetadata.FLASH_MODE_SINGLE;
            }
            return CameraMetadata.FLASH_MODE_OFF;
        }

        /**
         * The list setters use this to drop values neither mapping recognises.
         */
        public final boolean isValid() {
            return (this != UNKNOWN);
        }
    }

    /**
     * OFF is reachable only from Camera2 values, and INFINITY and FIXED only from API 1 strings,
     * because each mapping below covers a different subset.
     */
    public enum FocusMode {
        /* api 1 */
        AUTO, INFINITY, MACRO, OFF, FIXED, EDOF, CONTINUOUS_PICTURE, CONTINUOUS_VIDEO, UNKNOWN;;
        /**
         * Camera.Parameters has no focus-off constant, so OFF never comes from this path. A null
         * argument throws on equals.
         */
        public static FocusMode fromApiOneString(String apiOneString) {
            if (apiOneString.equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                return AUTO;
            } else if (apiOneString.equals(Camera.Parameters.FOCUS_MODE_INFINITY)) {
                return INFINITY;
            } else if (apiOneString.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
                return MACRO;
            } else if (apiOneString.equals(Camera.Parameters.FOCUS_MODE_FIXED)) {
                return FIXED;
            } else if (apiOneString.equals(Camera.Parameters.FOCUS_MODE_EDOF)) {
                return EDOF;
            } else if (apiOneString.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                return CONTINUOUS_PICTURE;
            } else if (apiOneString.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                return CONTINUOUS_VIDEO;
            }
            return UNKNOWN;
        }
        /**
         * OFF and UNKNOWN have no API 1 string and fall through to the final return.
         */
        public final String asApiOneString() {
            if (this == AUTO) {
                return Camera.Parameters.FOCUS_MODE_AUTO;
            } else if (this == INFINITY) {
                return Camera.Parameters.FOCUS_MODE_INFINITY;
            } else if (this == MACRO) {
                return Camera.Parameters.FOCUS_MODE_MACRO;
            } else if (this == FIXED) {
                return Camera.Parameters.FOCUS_MODE_FIXED;
            } else if (this == EDOF) {
                return Camera.Parameters.FOCUS_MODE_EDOF;
            } else if (this == CONTINUOUS_PICTURE) {
                return Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
            } else if (this == CONTINUOUS_VIDEO) {
                return Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
            }
            return "";
        }

        /* api 2 */
        public static FocusMode fromApiTwoInt(int apiTwoInt) {
            // INFINITY and FIXED have no case here, so a Camera2 device never lists them as
            // supported.
            if (apiTwoInt == CameraMetadata.CONTROL_AF_MODE_AUTO) {
                return AUTO;
            } else if (apiTwoInt == CameraMetadata.CONTROL_AF_MODE_MACRO) {
                return MACRO;
            } else if (apiTwoInt == CameraMetadata.CONTROL_AF_MODE_OFF) {
                return OFF;
            } else if (apiTwoInt == CameraMetadata.CONTROL_AF_MODE_EDOF) {
                return EDOF;
            } else if (apiTwoInt == CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE) {
                return CONTINUOUS_PICTURE;
            } else if (apiTwoInt == CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO) {
                return CONTINUOUS_VIDEO;
            }
            return UNKNOWN;
        }
        /**
         * INFINITY, FIXED and UNKNOWN have no Camera2 AF constant and return -1, which is not a
         * valid CONTROL_AF_MODE value.
         */
        public final int asApiTwoInt() {
            if (this == AUTO) {
                return CameraMetadata.CONTROL_AF_MODE_AUTO;
            } else if (this == MACRO) {
                return CameraMetadata.CONTROL_AF_MODE_MACRO;
            } else if (this == OFF) {
                return CameraMetadata.CONTROL_AF_MODE_OFF;
            } else if (this == EDOF) {
                return CameraMetadata.CONTROL_AF_MODE_EDOF;
            } else if (this == CONTINUOUS_PICTURE) {
                return CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
            } else if (this == CONTINUOUS_VIDEO) {
                return CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO;
            }
            return -1;
        }

        /**
         * True only for modes in which focus regions are meaningful. INFINITY, OFF, FIXED, EDOF
         * and UNKNOWN return false.
         */
        public final boolean isSetFocusArea() {
            return (this == AUTO || this == MACRO || this == CONTINUOUS_PICTURE || this == CONTINUOUS_VIDEO);
        }

        public final boolean isValid() {
            return (this != UNKNOWN);
        }
    }

    public enum WhiteBalanceMode {

        /**
         * The stored ints in asInt and fromInt are written explicitly rather than taken from
         * ordinal(), so reordering these constants keeps persisted values stable.
         */
        AUTO, DAY_LIGHT, CLOUDY_DAY_LIGHT, INCANDESCENT, FLUORESCENT, UNKNOWN;
        /* api 1 */
        public static WhiteBalanceMode fromApiOneString(String apiOneString) {
            // Only five API 1 names are mapped. Others, such as
            // Camera.Parameters.WHITE_BALANCE_SHADE, become UNKNOWN and are filtered out by the
            // setter.
            if (apiOneString.equals(Camera.Parameters.WHITE_BALANCE_AUTO)) {
                return AUTO;
            } else if (apiOneString.equals(Camera.Parameters.WHITE_BALANCE_DAYLIGHT)) {
                return DAY_LIGHT;
            } else if (apiOneString.equals(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT)) {
                return CLOUDY_DAY_LIGHT;
            } else if (apiOneString.equals(Camera.Parameters.WHITE_BALANCE_INCANDESCENT)) {
                return INCANDESCENT;
            } else if (apiOneString.equals(Camera.Parameters.WHITE_BALANCE_FLUORESCENT)) {
                return FLUORESCENT;
            }
            return UNKNOWN;
        }
        public final String asApiOneString() {
            if (this == AUTO) {
                return Camera.Parameters.WHITE_BALANCE_AUTO;
            } else if (this == DAY_LIGHT) {
                return Camera.Parameters.WHITE_BALANCE_DAYLIGHT;
            } else if (this == CLOUDY_DAY_LIGHT) {
                return Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT;
            } else if (this == INCANDESCENT) {
                return Camera.Parameters.WHITE_BALANCE_INCANDESCENT;
            } else if (this == FLUORESCENT) {
                return Camera.Parameters.WHITE_BALANCE_FLUORESCENT;
            }
            return "";
        }

        /* api 2 white balance int */
        public static WhiteBalanceMode fromApiTwoInt(int apiTwoInt) {
            // Camera2 modes outside these five, e.g. CONTROL_AWB_MODE_OFF or
            // CONTROL_AWB_MODE_SHADE, become UNKNOWN.
            if (apiTwoInt == CameraMetadata.CONTROL_AWB_MODE_AUTO) {
                return AUTO;
            } else if (apiTwoInt == CameraMetadata.CONTROL_AWB_MODE_DAYLIGHT) {
                return DAY_LIGHT;
            } else if (apiTwoInt == CameraMetadata.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT) {
                return CLOUDY_DAY_LIGHT;
            } else if (apiTwoInt == CameraMetadata.CONTROL_AWB_MODE_INCANDESCENT) {
                return INCANDESCENT;
            } else if (apiTwoInt == CameraMetadata.CONTROL_AWB_MODE_FLUORESCENT) {
                return FLUORESCENT;
            }
            return UNKNOWN;
        }
        /**
         * Only UNKNOWN reaches the -1 return.
         */
        public final int asApiTwoInt() {
            if (this == AUTO) {
                return CameraMetadata.CONTROL_AWB_MODE_AUTO;
            } else if (this == DAY_LIGHT) {
                return CameraMetadata.CONTROL_AWB_MODE_DAYLIGHT;
            } else if (this == CLOUDY_DAY_LIGHT) {
                return CameraMetadata.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT;
            } else if (this == INCANDESCENT) {
                return CameraMetadata.CONTROL_AWB_MODE_INCANDESCENT;
            } else if (this == FLUORESCENT) {
                return CameraMetadata.CONTROL_AWB_MODE_FLUORESCENT;
            }
            return -1;
        }

        public final boolean isAuto() {
            return this == AUTO;
        }

        /* external - storage key, icon */
        public static WhiteBalanceMode fromInt(int intWb) {
            // Inverse of asInt for 0..4. Any other value, e.g. 7 or -1, falls back to AUTO rather
            // than UNKNOWN, so a stored int always yields a usable mode.
            switch (intWb) {
                case 0:
                    return AUTO;
                case 1:
                    return DAY_LIGHT;
                case 2:
                    return CLOUDY_DAY_LIGHT;
                case 3:
                    return INCANDESCENT;
                case 4:
                    return FLUORESCENT;
                default:
                    return AUTO;
            }
        }

        /**
         * UNKNOWN shares 0 with AUTO, so UNKNOWN.asInt() read back through fromInt gives AUTO.
         */
        public final int asInt() {
            if (this == DAY_LIGHT) {
                return 1;
            } else if (this == CLOUDY_DAY_LIGHT) {
                return 2;
            } else if (this == INCANDESCENT) {
                return 3;
            } else if (this == FLUORESCENT) {
                return 4;
            }
            return 0;
        }
        /**
         * The resource name is resolved by JBResource.getDrawable. AUTO and UNKNOWN both reach the
         * else branch and share the auto icon.
         */
        public final Drawable asDrawable() {
            String drawableName = "";
            if (this == DAY_LIGHT) {
                drawableName = "camera_wb_daylight";
            } else if (this == CLOUDY_DAY_LIGHT) {
                drawableName = "camera_wb_cloudy";
            } else if (this == INCANDESCENT) {
                drawableName = "camera_wb_tungsten";
            } else if (this == FLUORESCENT) {
                drawableName = "camera_wb_fluorescent";
            }
            else {
                drawableName = "camera_wb_auto";
            }

            return JBResource.getDrawable(drawableName);
        }
        /**
         * Same mapping as asDrawable but for the sub-icon set. AUTO and UNKNOWN share
         * "camera_sub_wb", which has no mode suffix.
         */
        public final Drawable asSubDrawable() {
            String drawableName = "";
            if (this == DAY_LIGHT) {
                drawableName = "camera_sub_wb_daylight";
            } else if (this == CLOUDY_DAY_LIGHT) {
                drawableName = "camera_sub_wb_cloudy";
            } else if (this == INCANDESCENT) {
                drawableName = "camera_sub_wb_tungsten";
            } else if (this == FLUORESCENT) {
                drawableName = "camera_sub_wb_fluorescent";
            }
            else {
                drawableName = "camera_sub_wb";
            }

            return JBResource.getDrawable(drawableName);
        }
        /**
         * The key follows the same icon naming, e.g. INCANDESCENT gives "wb_tungsten". UNKNOWN is
         * given the same key as AUTO.
         */
        public final String asString() {

            String whiteBalanceModeKey;
            if (this == DAY_LIGHT) {
                whiteBalanceModeKey = "wb_daylight";
            } else if (this == CLOUDY_DAY_LIGHT) {
                whiteBalanceModeKey = "wb_cloudy";
            } else if (this == INCANDESCENT) {
                whiteBalanceModeKey = "wb_tungsten";
            } else if (this == FLUORESCENT) {
                whiteBalanceModeKey = "wb_fluorescent";
            } else if (this == AUTO) {
                whiteBalanceModeKey = "wb_auto";
            } else {
                whiteBalanceModeKey = "wb_auto";
            }

            return whiteBalanceModeKey;
        }

        public final boolean isValid() {
            return (this != UNKNOWN);
        }
    }

    /**
     * Not referenced by any other code in this class.
     */
    public enum MeteringMode {
        AUTO, CONTINUOUS, LOCK
    }

    // get enum
    public FocusMode getFocusModeAt(int index) {
        // List.get throws IndexOutOfBoundsException for an index outside 0..size-1. Index 0 is
        // whichever mode the setter appended first.
        return supportedFocusModeList.get(index);
    }
    public WhiteBalanceMode getWhiteBalanceModeAt(int index) {
        return supportedWhiteBalanceModeList.get(index);
    }
    public FlashMode getFlashModeAt(int index) {
        return supportedFlashModeList.get(index);
    }

    // is..., supported, get..., set...
    // get supported list
    public List<FocusMode> getSupportedFocusModeList() {
        // Returns the live list, not a copy, so a caller that edits it changes what
        // isSupportedFocusMode reports.
        return supportedFocusModeList;
    }
    public List<WhiteBalanceMode> getSupportedWhiteBalanceModeList() {
        return supportedWhiteBalanceModeList;
    }
    public List<FlashMode> getSupportedFlashModeList() {
        return supportedFlashModeList;
    }

    // is supported
    public boolean isSupportedFocus() {
        // Based on the area count, not the mode list. A device listing focus modes but reporting 0
        // areas gives false.
        return (maxNumberFocusArea > 0);
    }
    public boolean isSupportedFocusMode(FocusMode focusMode) {
        return supportedFocusModeList.contains(focusMode);
    }
    public boolean isSupportedWhiteBalance() {
        // White balance counts as supported only when AUTO is listed. A device reporting only
        // DAY_LIGHT gives false.
        return isSupportedWhiteBalanceMode(WhiteBalanceMode.AUTO);
    }
    public boolean isSupportedWhiteBalanceMode(WhiteBalanceMode whiteBalanceMode) {
        return supportedWhiteBalanceModeList.contains(whiteBalanceMode);
    }
    public boolean isSupportedFlash() {
        // Flash counts as supported only when AUTO is listed. The boolean setter always adds AUTO,
        // but an API 1 list of just "off" and "torch" gives false.
        return isSupportedFlashMode(FlashMode.AUTO);
    }
    public boolean isSupportedFlashMode(FlashMode flashMode) {
        return supportedFlashModeList.contains(flashMode);
    }
    /**
     * Mirrors isSupportedFocus, using the metering area count.
     */
    public boolean isSupportedMetering() {
        return (maxNumberMeteringArea > 0);
    }

    // initialize
    protected void initCachedValue(boolean usedSurfaceView) {

        // if surface view, flash is off initial, texture view, default value
        this.flashMode = usedSurfaceView? FlashMode.OFF : DEFAULT_FLASH_MODE;
        // White balance is reset to the default for both view types. focusMode and focusDistance
        // are left untouched.
        this.whiteBalanceMode = DEFAULT_WB_MODE;
    }

    // set supported list
    public void setSupportedFocusModeList(int[] focusModesIntList, int maxNumberFocusArea, float focusDistance) {

        // Only this Camera2 overload writes focusDistance. The API 1 overload leaves it at its
        // previous value, 0 initially.
        this.focusDistance = focusDistance;
        this.maxNumberFocusArea = maxNumberFocusArea;

        // A null array leaves the list unchanged, but the area count and distance above are still
        // stored. Entries append with no duplicate check, so duplicate ints add the same mode
        // twice.
        if (focusModesIntList != null) {
            for (int focusModeInt : focusModesIntList) {

                FocusMode focusMode = FocusMode.fromApiTwoInt(focusModeInt);
                if (focusMode.isValid()) {
                    supportedFocusModeList.add(focusMode);
                }
            }
        }
    }

    // set supported list
    public void setSupportedFocusModeList(List<String> focusModeStringList, int maxNumberFocusArea) {

        // Written before the null check, so even a null list updates the area count.
        this.maxNumberFocusArea = maxNumberFocusArea;

        // Values are appended without a duplicate check. A null element in the list would throw
        // inside fromApiOneString.
        if (focusModeStringList != null) {
            for (String focusModeString : focusModeStringList) {

                FocusMode focusMode = FocusMode.fromApiOneString(focusModeString);
                if (focusMode.isValid()) {
                    supportedFocusModeList.add(focusMode);
                }
            }
        }
    }

    // set supported list
    public void setSupportedWhiteBalanceModeList(int[] whiteBalanceModesIntList) {

        // Same filter as the focus setters: Camera2 AWB ints outside the mapped five are skipped,
        // and a null array adds nothing.
        if (whiteBalanceModesIntList != null) {
            for (int whiteBalanceModeInt : whiteBalanceModesIntList) {

                WhiteBalanceMode whiteBalanceMode = WhiteBalanceMode.fromApiTwoInt(whiteBalanceModeInt);
                if (whiteBalanceMode.isValid()) {
                    supportedWhiteBalanceModeList.add(whiteBalanceMode);
                }
            }
        }
    }

    // set supported list
    public void setSupportedWhiteBalanceModeList(List<String> whiteBalanceModeStringList) {


        // API 1 counterpart of the int overload. Unknown names are skipped, and a null element
        // throws inside fromApiOneString.
        if (whiteBalanceModeStringList != null) {
            for (String whiteBalanceModeString : whiteBalanceModeStringList) {

                WhiteBalanceMode whiteBalanceMode = WhiteBalanceMode.fromApiOneString(whiteBalanceModeString);
                if (whiteBalanceMode.isValid()) {
                    supportedWhiteBalanceModeList.add(whiteBalanceMode);
                }
            }
        }
    }

    // set supported list - all flash modes when flash is supported
    public void setSupportedFlashModeList(boolean isFlashSupport) {

        // Camera2 reports flash only as a yes/no, so all four modes are assumed together. False
        // adds nothing, which leaves isSupportedFlash false.
        if (isFlashSupport) {
            supportedFlashModeList.add(FlashMode.OFF);
            supportedFlashModeList.add(FlashMode.AUTO);
            supportedFlashModeList.add(FlashMode.ON);
            supportedFlashModeList.add(FlashMode.TORCH);
        }
    }

    // set supported list
    public void setSupportedFlashModeList(List<String> flashModeStringList) {

        // Each API 1 flash string is mapped, and only recognised ones are kept. Unmapped names
        // such as Camera.Parameters.FLASH_MODE_RED_EYE are dropped.
        if (flashModeStringList != null) {
            for (String flashModeString : flashModeStringList) {

                FlashMode flashMode = FlashMode.fromApiOneString(flashModeString);
                if (flashMode.isValid()) {
                    supportedFlashModeList.add(flashMode);
                }
            }
        }
    }
}
