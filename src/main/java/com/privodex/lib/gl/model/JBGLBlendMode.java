/*
 * Enumerates seven blend modes and converts them to and from integer codes 0..6 and display-style
 * names. Both decoders fall back to NORMAL for anything unrecognized.
 */
package com.privodex.lib.gl.model;

public enum JBGLBlendMode {

    NORMAL,
    MULTIPLY,
    SCREEN,
    COLOR_DODGE,
    OVERLAY,
    SOFT_LIGHT,
    EXCLUSION;

    /**
     * Codes follow declaration order, so fromInt(asInt(m)) returns m for every mode; out-of-range
     * codes such as -1 or 7 give NORMAL.
     */
    static public JBGLBlendMode fromInt(int i) {
        switch (i) {
            case 0:
                return NORMAL;
            case 1:
                return MULTIPLY;
            case 2:
                return SCREEN;
            case 3:
                return COLOR_DODGE;
            case 4:
                return OVERLAY;
            case 5:
                return SOFT_LIGHT;
            case 6:
                return EXCLUSION;
            default:
                return NORMAL;
        }
    }


    final public int asInt() {
        switch (this) {
            case NORMAL:
                return 0;
            case MULTIPLY:
                return 1;
            case SCREEN:
                return 2;
            case COLOR_DODGE:
                return 3;
            case OVERLAY:
                return 4;
            case SOFT_LIGHT:
                return 5;
            case EXCLUSION:
                return 6;
        }
        return 0;
    }


    /**
     * Matches case-sensitively against the exact strings asString produces, so "screen" gives
     * NORMAL and "Normal" reaches the final branch. The argument must be non-null because equals
     * is called on it.
     */
    static public JBGLBlendMode fromString(String s) {
        if(s.equals("Screen")) return SCREEN;
        else if(s.equals("Exclusion")) return EXCLUSION;
        else if(s.equals("Multiply")) return MULTIPLY;
        else if(s.equals("SoftLight")) return SOFT_LIGHT;
        else if(s.equals("ColorDodge")) return COLOR_DODGE;
        else if(s.equals("Overlay")) return OVERLAY;
        else return NORMAL;
    }

    final public String asString() {
        switch (this) {
            case NORMAL:
                return "Normal";
            case MULTIPLY:
                return "Multiply";
            case SCREEN:
                return "Screen";
            case COLOR_DODGE:
                return "ColorDodge";
            case OVERLAY:
                return "Overlay";
            case SOFT_LIGHT:
                return "SoftLight";
            case EXCLUSION:
                return "Exclusion";
        }
        return "Normal";
    }


}
