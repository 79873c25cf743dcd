/*
 * Keeps two sizes: wantedTextSize, taken from the constructor and from each outside setTextSize
 * call, and the size actually applied. After each layout, fitText measures every line at the
 * wanted size and, if the widest is too wide, shrinks in proportion with a 4 px floor. The
 * resizing flag keeps that inner setTextSize call from replacing the wanted size.
 */
package com.privodex.lib.ui.text;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that draws its text smaller when the text is wider than the view: the size set by
 * setTextSize stays the wanted size, and each layout shrinks from it until every line fits.
 */
public class JBTextAutoResizeView extends TextView {

    private static final float MIN_TEXT_SIZE_PX = 4f;

    private float wantedTextSize;
    private boolean resizing;

    public JBTextAutoResizeView(Context context) {
        super(context);
        wantedTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (!resizing) {
            wantedTextSize = getTextSize();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fitText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight());
    }

    private void fitText(int availableWidth) {
        if (availableWidth <= 0 || getText() == null) {
            return;
        }

        float widest = 0f;
        float size = wantedTextSize;
        float current = getTextSize();
        getPaint().setTextSize(size);
        for (String line : getText().toString().split("\n")) {
            widest = Math.max(widest, getPaint().measureText(line));
        }
        // Measuring on the shared paint and then restoring it leaves drawing at the applied size
        // untouched.
        getPaint().setTextSize(current);
        if (widest > availableWidth) {
            // For example, a wanted size of 40 px, a widest line of 500 and a width of 250 give 20
            // px.
            size = Math.max(MIN_TEXT_SIZE_PX, size * availableWidth / widest);
        }

        if (size != current) {
            resizing = true;
            // This triggers another layout; the next pass works out the same size and stops there.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            resizing = false;
        } else {
            getPaint().setTextSize(getTextSize());
        }
    }
}
