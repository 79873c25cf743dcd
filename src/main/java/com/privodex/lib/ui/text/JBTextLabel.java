package com.privodex.lib.ui.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privodex.lib.others.JBResource;

/**
 * One-line label: a TextView filling this group, so a shadow may draw beyond the label when its
 * parent does not clip. Sizes are in pixels; shadows are given in dp.
 */
public class JBTextLabel extends ViewGroup {

    /** Whether the label is meant to be on screen (kept by the views that show and hide it). */
    public boolean shown = true;

    private final TextView textView;

    public JBTextLabel(Context context) {
        super(context);

        textView = new TextView(context);
        textView.setSingleLine(true);
        textView.setIncludeFontPadding(false);
        textView.setGravity(Gravity.CENTER);
        addView(textView);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public String getLabelText() {
        return textView.getText().toString();
    }

    public void setTextSize(float px) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public void setTextSize(int unit, float size) {
        textView.setTextSize(unit, size);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setGravity(int gravity) {
        textView.setGravity(gravity);
    }

    @Override
    public void setTextAlignment(int textAlignment) {
        super.setTextAlignment(textAlignment);
        textView.setTextAlignment(textAlignment);
    }

    public void setTypeface(Typeface typeface, int style) {
        textView.setTypeface(typeface, style);
    }

    public void setShadowDp(float radiusDp, int color) {
        textView.setShadowLayer(JBResource.getPx(radiusDp), 0f, 0f, color);
    }

    /**
     * @param alpha opacity of the shadow colour, 0..1.
     */
    public void setShadowDp(float radiusDp, float dxDp, float dyDp, int color, float alpha) {
        int shadowColor = Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
        textView.setShadowLayer(JBResource.getPx(radiusDp), JBResource.getPx(dxDp), JBResource.getPx(dyDp), shadowColor);
    }

    /**
     * The ink bounds of the text at the current size.
     */
    public Rect getTextBounds() {
        Rect bounds = new Rect();
        String text = getLabelText();
        textView.getPaint().getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }

    /**
     * The space the text takes when drawn: its advance width and its line height, from 0,0.
     */
    public Rect getTextMeasuredBounds() {
        Paint paint = textView.getPaint();
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        int width = (int) Math.ceil(paint.measureText(getLabelText()));
        return new Rect(0, 0, width, metrics.descent - metrics.ascent);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Rect measured = getTextMeasuredBounds();
        int width = resolveSize(measured.width(), widthMeasureSpec);
        int height = resolveSize(measured.height(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        textView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (textView.getMeasuredWidth() != width || textView.getMeasuredHeight() != height) {
            textView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        textView.layout(0, 0, width, height);
    }
}
