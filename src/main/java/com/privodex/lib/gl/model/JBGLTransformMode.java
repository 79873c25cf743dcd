/*
 * Enumerates the eight combinations of quarter-turn rotation and mirroring and converts between
 * them and an orientation plus a flip. getTransformMode turns an orientation value, an extra
 * rotation and a multiplier into a rotation mode, then applies flipTransformMode if a flip is
 * requested. getOrientation and getFlip split a mode back into those parts, and rotate and flip
 * rebuild a new mode from them.
 */
package com.privodex.lib.gl.model;

import com.privodex.lib.others.JBFlip;
import com.privodex.lib.others.JBOrientation;

public enum JBGLTransformMode {

    NONE,
    ROTATE_LEFT,
    ROTATE_RIGHT,
    ROTATE_UPDOWN,
    FLIP_VERTICAL_AXIS,
    FLIP_HORIZONTAL_AXIS,
    ROTATE_RIGHT_FLIP_VERTICAL_AXIS,
    ROTATE_RIGHT_FLIP_HORIZONTAL_AXIS;

    /**
     * DEFAULT_TRANSFORM_ROTATION and DEFAULT_MULTIPLY are what the shorter getTransformMode
     * overloads pass: no extra rotation and the orientation counted once.
     */
    public final static int DEFAULT_TRANSFORM_ROTATION = 0;
    public final static int TEXTURE_TRANSFORM_ROTATION = 90;
    public final static int DEFAULT_MULTIPLY = 1;

    ///////////////////////////////////////////////////////////////////////////
    // static methods.
    ///////////////////////////////////////////////////////////////////////////

    static public JBGLTransformMode flipTransformMode(JBGLTransformMode transformMode) {
        // The one-argument form always mirrors across the vertical axis.
        return flipTransformMode(transformMode, JBFlip.VERTICAL_AXIS);
    }

    /**
     * Composes a mirror with the current mode by table lookup. Each table undoes itself: flipping
     * twice across the same axis restores the mode, e.g. ROTATE_LEFT →
     * ROTATE_RIGHT_FLIP_HORIZONTAL_AXIS → ROTATE_LEFT for the vertical axis. A flip that is
     * neither axis returns the mode unchanged.
     */
    static public JBGLTransformMode flipTransformMode(JBGLTransformMode transformMode, JBFlip flip) {
        if (flip == JBFlip.VERTICAL_AXIS) {
            switch (transformMode) {
                case NONE:
                    return JBGLTransformMode.FLIP_VERTICAL_AXIS;
                case FLIP_VERTICAL_AXIS:
                    return JBGLTransformMode.NONE;
                case FLIP_HORIZONTAL_AXIS:
                    return JBGLTransformMode.ROTATE_UPDOWN;
                case ROTATE_UPDOWN:
                    return JBGLTransformMode.FLIP_HORIZONTAL_AXIS;
                case ROTATE_LEFT:
                    return JBGLTransformMode.ROTATE_RIGHT_FLIP_HORIZONTAL_AXIS;
                case ROTATE_RIGHT:
                    return JBGLTransformMode.ROTATE_RIGHT_FLIP_VERTICAL_AXIS;
                case ROTATE_RIGHT_FLIP_VERTICAL_AXIS:
                    return JBGLTransformMode.ROTATE_RIGHT;
                case ROTATE_RIGHT_FLIP_HORIZONTAL_AXIS:
                    return JBGLTransformMode.ROTATE_LEFT;
            }
            return JBGLTransformMode.NONE;
        } else if (flip == JBFlip.HORIZONTAL_AXIS) {
            switch (transformMode) {
                case NONE:
                    return JBGLTransformMode.FLIP_HORIZONTAL_AXIS;
                case FLIP_HORIZONTAL_AXIS:
                    return JBGLTransformMode.NONE;
                case FLIP_VERTICAL_AXIS:
                    return JBGLTransformMode.ROTATE_UPDOWN;
                case ROTATE_UPDOWN:
                    return JBGLTransformMode.FLIP_VERTICAL_AXIS;
                case ROTATE_LEFT:
                    return JBGLTransformMode.ROTATE_RIGHT_FLIP_VERTICAL_AXIS;
                case ROTATE_RIGHT:
                    return JBGLTransformMode.ROTATE_RIGHT_FLIP_HORIZONTAL_AXIS;
                case ROTATE_RIGHT_FLIP_VERTICAL_AXIS:
                    return JBGLTransformMode.ROTATE_LEFT;
                case ROTATE_RIGHT_FLIP_HORIZONTAL_AXIS:
                    return JBGLTransformMode.ROTATE_RIGHT;
            }
            return JBGLTransformMode.NONE;
        }
        return transformMode;
    }




    /**
     * NONE, ROTATE_UPDOWN and both single flips map to themselves. ROTATE_LEFT swaps with
     * ROTATE_RIGHT_FLIP_VERTICAL_AXIS and ROTATE_RIGHT with ROTATE_RIGHT_FLIP_HORIZONTAL_AXIS, so
     * applying it twice returns the input.
     */
    static public JBGLTransformMode getInvertTransformMode(JBGLTransformMode mode) {
        switch(mode) {
            case NONE:
                return JBGLTransformMode.NONE;
            case ROTATE_UPDOWN:
                return JBGLTransformMode.ROTATE_UPDOWN;
            case ROTATE_LEFT:
                return JBGLTransformMode.ROTATE_RIGHT_FLIP_VERTICAL_AXIS;
            case ROTATE_RIGHT:
                return JBGLTransformMode.ROTATE_RIGHT_FLIP_HORIZONTAL_AXIS;
            case FLIP_VERTICAL_AXIS:
                return JBGLTransformMode.FLIP_VERTICAL_AXIS;
            case FLIP_HORIZONTAL_AXIS:
                return JBGLTransformMode.FLIP_HORIZONTAL_AXIS;
            case ROTATE_RIGHT_FLIP_VERTICAL_AXIS:
                return JBGLTransformMode.ROTATE_LEFT;
            case ROTATE_RIGHT_FLIP_HORIZONTAL_AXIS:
                return JBGLTransformMode.ROTATE_RIGHT;
        }
        return JBGLTransformMode.NONE;
    }



    static public JBGLTransformMode getTransformMode(JBOrientation orientation, JBFlip flip) {
        return getTransformMode(orientation, flip, DEFAULT_TRANSFORM_ROTATION);
    }

    static public JBGLTransformMode getTransformMode(JBOrientation orientation, JBFlip flip, int rotation) {
        return getTransformMode(orientation, flip, rotation, DEFAULT_MULTIPLY);
    }

    static public JBGLTransformMode getTransformMode(JBOrientation orientation, JBFlip flip, int rotation, int multiply) {

        JBGLTransformMode transformMode = JBGLTransformMode.NONE;

        // The orientation's integer is scaled by multiply before rotation is added. For example,
        // if asInt() is 90 with multiply 1 and rotation 90, the sum is 180, which becomes
        // ROTATE_UPDOWN.
        int deg = ((orientation.asInt() * multiply) + rotation);
        // Negative values wrap into 0..359, so -90 and -450 both become 270 (ROTATE_LEFT).
        // Positive values wrap by modulo, so 450 becomes 90.
        if (deg < 0) deg = (deg % 360 + 360) % 360;
        else deg %= 360;

        // Only exact multiples of 90 after wrapping select a rotation; any other angle, such as
        // 45, falls to NONE.
        if (deg == 90) transformMode = JBGLTransformMode.ROTATE_RIGHT;
        else if (deg == 180) transformMode = JBGLTransformMode.ROTATE_UPDOWN;
        else if (deg == 270) transformMode = JBGLTransformMode.ROTATE_LEFT;
        else transformMode = JBGLTransformMode.NONE;

        // The flip is applied after the rotation is chosen, through the same tables as
        // flipTransformMode.
        if (flip.isFlip()) transformMode = flipTransformMode(transformMode, flip);

        return transformMode;
    }


    ///////////////////////////////////////////////////////////////////////////
    // Instance methods.
    ///////////////////////////////////////////////////////////////////////////


    final public JBOrientation getOrientation() {
        // Each flipped mode is reported as a rotation plus a vertical-axis flip, matching how
        // flipTransformMode builds it with VERTICAL_AXIS. For example, FLIP_HORIZONTAL_AXIS is
        // ROTATE_UPDOWN flipped, so both give DEGREE_180.
        if (this == NONE || this == FLIP_VERTICAL_AXIS) {
            return JBOrientation.DEGREE_0;
        }
        else if (this == ROTATE_RIGHT || this == ROTATE_RIGHT_FLIP_VERTICAL_AXIS) {
            return JBOrientation.DEGREE_90;
        }
        else if (this == ROTATE_UPDOWN || this == FLIP_HORIZONTAL_AXIS) {
            return JBOrientation.DEGREE_180;
        }

        // Reached only by ROTATE_LEFT and ROTATE_RIGHT_FLIP_HORIZONTAL_AXIS.
        return JBOrientation.DEGREE_270;
    }

    final public JBFlip getFlip() {
        // Pairs with getOrientation: the four unflipped modes give NONE and the other four
        // VERTICAL_AXIS, never HORIZONTAL_AXIS.
        if (this == NONE || this == ROTATE_LEFT || this == ROTATE_RIGHT || this == ROTATE_UPDOWN) {
            return JBFlip.NONE;
        }
        else {
            return JBFlip.VERTICAL_AXIS;
        }
    }


    /**
     * Adds rotate degrees to the mode's orientation while keeping its flip, with the orientation
     * counted once.
     */
    final public JBGLTransformMode rotate(int rotate) {
        JBOrientation orientation = getOrientation();
        JBFlip flip = getFlip();

        return JBGLTransformMode.getTransformMode(orientation, flip, rotate);
    }

    /**
     * The current flip is discarded: only the orientation is kept and the given flip is applied to
     * it, so this replaces the mirroring rather than stacking it.
     */
    final public JBGLTransformMode flip(JBFlip flip) {
        JBOrientation orientation = getOrientation();

        return JBGLTransformMode.getTransformMode(orientation, flip);
    }



}
