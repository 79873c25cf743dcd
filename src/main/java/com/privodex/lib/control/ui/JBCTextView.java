package com.privodex.lib.control.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import com.privodex.lib.control.JBCInteraction;

/**
 * TextView with pixel sizes, a one-line fit and a pressed look (text at 40% while pressed).
 */
public class JBCTextView extends TextView {

    private static final float MIN_TEXT_SIZE_PX = 1f;

    private ColorStateList normalTextColors;

    public JBCTextView(Context context) {
        this(context, false);
    }

    /**
     * @param singleLine keeps the text on one line, cut with an ellipsis if it does not fit.
     */
    public JBCTextView(Context context, boolean singleLine) {
        super(context);
        if (singleLine) {
            setSingleLine(true);
            setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    public void setTextSizePx(float px) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    /**
     * Lowers the text size until the text fits the view's width on one line.
     */
    public void adjustTextSingleLine() {
        setSingleLine(true);

        int width = getWidth() > 0 ? getWidth() : getMeasuredWidth();
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (available <= 0) {
            return;
        }

        String text = getText().toString();
        float size = getTextSize();
        while (size > MIN_TEXT_SIZE_PX && getPaint().measureText(text) > available) {
            size -= 0.5f;
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * The bounds of the text drawn at the current size and typeface.
     */
    public Rect getTextBounds() {
        Rect bounds = new Rect();
        String text = getText().toString();
        if (text.length() > 0) {
            getPaint().getTextBounds(text, 0, text.length(), bounds);
            // The advance width counts the spacing at both ends, which the glyph bounds leave out.
            bounds.right = bounds.left + Math.max(bounds.width(), (int) Math.ceil(getPaint().measureText(text)));
        }
        return bounds;
    }

    public void refreshTouchEvent(JBCInteraction.Action action) {
        if (action == JBCInteraction.Action.DOWN) {
            if (normalTextColors == null) {
                normalTextColors = getTextColors();
                setTextColor(normalTextColors.withAlpha(102));
            }
            setPressed(true);
        } else {
            if (normalTextColors != null) {
                setTextColor(normalTextColors);
                normalTextColors = null;
            }
            setPressed(false);
        }
    }
}
