/*
 * Lists the layer blend modes with two encodings, a display name and an integer code from 0 to 12,
 * and converts both back to constants. Names and codes round-trip for every constant, and anything
 * unrecognised decodes to OVERLAY. TOTAL sits last, and its code, 12, serves as the number of the
 * other modes.
 */
package com.privodex.lib.engine.model;

public enum BlendMode {

    /**
     * Declaration order matters: each asInt code equals the constant's position here, and getCount
     * depends on TOTAL being last.
     */
    LIGHTEN, SCREEN, COLORDODGE, LINEARDODGE, OVERLAY, SOFTLIGHT, HARDLIGHT, DARKEN, MULTIPLY, COLORBURN, DIFFERENCE, EXCLUSION, TOTAL;

    /**
     * These strings are exactly the ones fromString matches, so fromString(m.asString()) returns m
     * for every constant.
     */
    public final String asString() {
        switch (this) {
            case LIGHTEN:           return "Lighten";
            case SCREEN:            return "Screen";
            case COLORDODGE:        return "ColorDodge";
            case LINEARDODGE:       return "LinearDodge";
            case OVERLAY:           return "Overlay";
            case SOFTLIGHT:         return "SoftLight";
            case HARDLIGHT:         return "HardLight";
            case DARKEN:            return "Darken";
            case MULTIPLY:          return "Multiply";
            case COLORBURN:         return "ColorBurn";
            case DIFFERENCE:        return "Difference";
            case EXCLUSION:         return "Exclusion";
            case TOTAL:             return "Total";
        }
        return "Overlay";
    }

    /**
     * Codes run from 0 to 12 in declaration order, the same as ordinal(); fromInt reads them back
     * by calling this method.
     */
    public final int asInt() {
        switch (this) {
            case LIGHTEN:           return 0;
            case SCREEN:            return 1;
            case COLORDODGE:        return 2;
            case LINEARDODGE:       return 3;
            case OVERLAY:           return 4;
            case SOFTLIGHT:         return 5;
            case HARDLIGHT:         return 6;
            case DARKEN:            return 7;
            case MULTIPLY:          return 8;
            case COLORBURN:         return 9;
            case DIFFERENCE:        return 10;
            case EXCLUSION:         return 11;
            case TOTAL:             return 12;
        }
        return 4;
    }

    public static BlendMode fromString(String inBlendModeName) {

        // Matching is exact and case-sensitive, so "overlay" or "Soft Light" falls through to
        // OVERLAY; a null name throws NullPointerException.
        if (inBlendModeName.equals("Lighten")) {
            return LIGHTEN;
        } else if (inBlendModeName.equals("Screen")) {
            return SCREEN;
        } else if (inBlendModeName.equals("ColorDodge")) {
            return COLORDODGE;
        } else if (inBlendModeName.equals("LinearDodge")) {
            return LINEARDODGE;
        } else if (inBlendModeName.equals("Overlay")) {
            return OVERLAY;
        } else if (inBlendModeName.equals("SoftLight")) {
            return SOFTLIGHT;
        } else if (inBlendModeName.equals("HardLight")) {
            return HARDLIGHT;
        } else if (inBlendModeName.equals("Darken")) {
            return DARKEN;
        } else if (inBlendModeName.equals("Multiply")) {
            return MULTIPLY;
        } else if (inBlendModeName.equals("ColorBurn")) {
            return COLORBURN;
        } else if (inBlendModeName.equals("Difference")) {
            return DIFFERENCE;
        } else if (inBlendModeName.equals("Exclusion")) {
            return EXCLUSION;
        } else if (inBlendModeName.equals("Total")) {
            return TOTAL;
        }

        return OVERLAY;
    }

    public static BlendMode fromInt(int inBlendModeValue) {

        // Each branch compares with asInt() instead of a literal, so the codes are defined in one
        // place; any value outside 0 to 12, e.g. -1 or 13, returns OVERLAY.
        if (inBlendModeValue == LIGHTEN.asInt()) {
            return LIGHTEN;
        } else if (inBlendModeValue == SCREEN.asInt()) {
            return SCREEN;
        } else if (inBlendModeValue == COLORDODGE.asInt()) {
            return COLORDODGE;
        } else if (inBlendModeValue == LINEARDODGE.asInt()) {
            return LINEARDODGE;
        } else if (inBlendModeValue == OVERLAY.asInt()) {
            return OVERLAY;
        } else if (inBlendModeValue == SOFTLIGHT.asInt()) {
            return SOFTLIGHT;
        } else if (inBlendModeValue == HARDLIGHT.asInt()) {
            return HARDLIGHT;
        } else if (inBlendModeValue == DARKEN.asInt()) {
            return DARKEN;
        } else if (inBlendModeValue == MULTIPLY.asInt()) {
            return MULTIPLY;
        } else if (inBlendModeValue == COLORBURN.asInt()) {
            return COLORBURN;
        } else if (inBlendModeValue == DIFFERENCE.asInt()) {
            return DIFFERENCE;
        } else if (inBlendModeValue == EXCLUSION.asInt()) {
            return EXCLUSION;
        } else if (inBlendModeValue == TOTAL.asInt()) {
            return TOTAL;
        }

        return OVERLAY;
    }

    public static int getCount() {
        // Returns 12, the number of constants declared before TOTAL.
        return TOTAL.asInt();
    }
}
