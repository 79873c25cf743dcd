package com.privodex.lib.control.ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Button;

/**
 * Button whose look comes from the background and text set by its user (no platform style).
 */
public class JBCTextButton extends Button {

    public JBCTextButton(Context context) {
        this(context, false);
    }

    /**
     * @param singleLine keeps the title on one line.
     */
    public JBCTextButton(Context context, boolean singleLine) {
        // No default style: no platform background, minimum size, padding or capitals.
        super(context, null, 0);
        if (singleLine) {
            setSingleLine(true);
            setEllipsize(TextUtils.TruncateAt.END);
        }
    }
}
