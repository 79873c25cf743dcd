/*
 * Represents a rotation that is a multiple of 90 degrees, or DEGREE_NONE for any other value. It
 * converts between degrees, radians and rotated coordinates in the 0..1 range.
 */
package com.privodex.lib.others;

public enum JBOrientation {
    DEGREE_NONE,
    DEGREE_0, DEGREE_90, DEGREE_180, DEGREE_270;

    public static JBOrientation fromInt(int rotate) {
        // A negative value is shifted once by 360 and a larger one is wrapped, so -90 gives
        // DEGREE_270 and 450 gives DEGREE_90. Any value that does not land on 0, 90, 180 or 270
        // gives DEGREE_NONE.
        if (rotate < 0) {
            rotate += 360;
        } else if (rotate >= 360) {
            rotate = rotate % 360;
        }

        switch (rotate) {
            case 0:
                return DEGREE_0;

            case 90:
                return DEGREE_90;

            case 180:
                return DEGREE_180;

            case 270:
                return DEGREE_270;
        }

        return DEGREE_NONE;
    }

    public JBOrientation add(int value) {
        // DEGREE_NONE has no angle to add to, so it stays unchanged. Otherwise 270 plus 180 is
        // 450, which wraps to 90.
        if (this == DEGREE_NONE) return this;

        int rotate = this.asInt() + value;

        if (rotate < 0) {
            rotate += 360;
        } else {
            rotate = rotate % 360;
        }

        return fromInt(rotate);
    }

    public JBOrientation add(JBOrientation value) {
        return add(value.asInt());
    }


    /**
     * Returns the rotation in radians; DEGREE_0 and DEGREE_NONE both give 0.
     */
    public float asAngle() {
        switch (this) {
            case DEGREE_90:
                return (float) Math.PI * 0.5f;

            case DEGREE_180:
                return (float) Math.PI;

            case DEGREE_270:
                return (float) Math.PI * 1.5f;
        }

        return 0;
    }

    public int asInt() {
        switch (this) {
            case DEGREE_0:
                return 0;

            case DEGREE_90:
                return 90;

            case DEGREE_180:
                return 180;

            case DEGREE_270:
                return 270;
        }

        // -1 marks DEGREE_NONE; asIntDefault lets the caller choose that value instead.
        return -1;
    }

    public int asIntDefault(int defaultRotate) {
        switch (this) {
            case DEGREE_0:
                return 0;

            case DEGREE_90:
                return 90;

            case DEGREE_180:
                return 180;

            case DEGREE_270:
                return 270;
        }

        return defaultRotate;
    }


    public JBOrientation exchangeRotation(int rotateDegree1, int rotateDegree2) {
        // Swaps two degree values: DEGREE_90.exchangeRotation(90, 270) gives DEGREE_270, and an
        // orientation that matches neither is returned unchanged.
        if (this.asInt() == rotateDegree1) {
            return fromInt(rotateDegree2);
        } else if (this.asInt() == rotateDegree2) {
            return fromInt(rotateDegree1);
        }
        return this;
    }

    public float getX(float x, float y) {
        // Common
        return getX(x, y, false);
    }

    public float getX(float x, float y, boolean exchange) {

        // Maps a point in 0..1 coordinates through the rotation, and exchange swaps the 90 and 270
        // cases. For DEGREE_90, the point (0.2, 0.7) gives x 0.3 here and y 0.2 through getY.
        int rotate = asInt();
        if ((rotate == 90 && !exchange) || (rotate == 270 && exchange)) {
            return 1f - y;
        } else if (rotate == 180) {
            return 1f - x;
        } else if ((rotate == 270 && !exchange) || (rotate == 90 && exchange)) {
            return y;
        }

        return x;
    }

    public float getY(float x, float y) {
        return getY(x, y, false);
    }

    public float getY(float x, float y, boolean exchange) {
        int rotate = asInt();

        if ((rotate == 90 && !exchange) || (rotate == 270 && exchange)) {
            return x;
        } else if (rotate == 180) {
            return 1f - y;
        } else if ((rotate == 270 && !exchange) || (rotate == 90 && exchange)) {
            return 1f - x;
        }

        return y;
    }


    /**
     * DEGREE_NONE is neither landscape nor portrait.
     */
    public boolean isLandscape() {
        return (this == DEGREE_90 || this == DEGREE_270);
    }

    public boolean isPortrait() {
        return (this == DEGREE_0 || this == DEGREE_180);
    }

    public JBOrientation minus(int value) {
        // Mirrors add: 90 minus 180 is -90, which is shifted to 270.
        if (this == DEGREE_NONE) return this;

        int rotate = this.asInt() - value;

        if (rotate < 0) {
            rotate += 360;
        } else {
            rotate = rotate % 360;
        }

        return fromInt(rotate);
    }

    public JBOrientation minus(JBOrientation value) {
        return minus(value.asInt());
    }
}
