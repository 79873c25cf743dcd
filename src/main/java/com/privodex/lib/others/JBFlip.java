package com.privodex.lib.others;

/**
 * Mirroring of an image. VERTICAL_AXIS mirrors left to right (about the vertical axis),
 * HORIZONTAL_AXIS top to bottom.
 */
public enum JBFlip {
    NONE, VERTICAL_AXIS, HORIZONTAL_AXIS;

    public boolean isFlip() {
        return this != NONE;
    }

    /**
     * The same mirroring seen a quarter turn further: the axes change places, NONE stays.
     */
    public JBFlip exchangeAxis() {
        if (this == VERTICAL_AXIS) {
            return HORIZONTAL_AXIS;
        } else if (this == HORIZONTAL_AXIS) {
            return VERTICAL_AXIS;
        }
        return NONE;
    }
}
