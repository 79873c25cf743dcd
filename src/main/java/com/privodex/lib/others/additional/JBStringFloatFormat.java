/*
 * Turns a float into a one-decimal display string chosen by a Type value; every Type except DEGREE
 * multiplies the value by 100 first.
 */
package com.privodex.lib.others.additional;

public class JBStringFloatFormat {

    public enum Type {
        DEFAULT,
        HUNDRED_NORMAL,
        HUNDRED_NORMAL2,
        HUNDRED_PERCENT,
        DEGREE
    }

    /**
     * HUNDRED_NORMAL and HUNDRED_NORMAL2 share one rule: 0.256 gives "+25.6", anything strictly
     * between -0.01 and 0.01 gives "0", and -0.2 gives "-20.0". DEGREE keeps the raw value, so
     * 12.34 gives "+12.3°". A null type falls through and returns null.
     */
    public static String getStringForAdditionalFormat(float value, Type type) {

        if (type == Type.DEFAULT) {
            return String.format("%1$.1f", (value * 100));

        } else if (type == Type.HUNDRED_NORMAL) {
            if (value >= 0.01f)
                return String.format("+%1$.1f", (value * 100f));
            else if (value > -0.01f)
                return String.format("0");
            else
                return String.format("-%1$.1f", (Math.abs(value * 100f)));

        } else if (type == Type.HUNDRED_NORMAL2) {
            if (value >= 0.01f)
                return String.format("+%1$.1f", (value * 100f));
            else if (value > -0.01f)
                return String.format("0");
            else
                return String.format("-%1$.1f", (Math.abs(value * 100f)));

        } else if (type == Type.HUNDRED_PERCENT) {

            return String.format("%1$.1f%%", (value * 100));

        } else if (type == Type.DEGREE) {
            if (value >= 0.01f)
                return String.format("+%.1f°", value);
            else if (value > -0.01f)
                return String.format("0°");
            else
                return String.format("%.1f°", value);
        }

        return null;
    }

}
