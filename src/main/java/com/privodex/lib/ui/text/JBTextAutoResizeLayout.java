/*
 * Holds one TextView and shrinks it uniformly by scale, never enlarges it, so the text fits inside
 * this view's padded area. When the text changes, the TextView is measured at its natural size, up
 * to 2048 pixels on each axis. measureTextView derives the scale from that size and the available
 * space, and layoutTextView positions the view by the two alignments. onMeasure recomputes the
 * scale each pass, and onLayout repositions the view when the bounds changed or the text differs
 * from cachedText.
 */
package com.privodex.lib.ui.text;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A View that contains a TextView and scales it down to fit within the view bounds.
 */
public class JBTextAutoResizeLayout extends ViewGroup {

    public static enum VerticalAlignment { TOP, MIDDLE, BOTTOM }
    public static enum HorizontalAlignment { LEFT, CENTER, RIGHT }

    public TextView textView;

    private static final String TAG = "TextAutoResize";

    /**
     * Text at the last positioning; textViewTextChanged clears it so the next onLayout positions
     * the view again.
     */
    private String cachedText = "";
    private String measuredText = "";

    private HorizontalAlignment horizontalAlignment = HorizontalAlignment.CENTER;

    private VerticalAlignment verticalAlignment = VerticalAlignment.MIDDLE;

    public JBTextAutoResizeLayout(Context context) {
        super(context);

        textView = new TextView(context);
        textView.addTextChangedListener(new TextViewTextWatcher());
        addView(textView);

    }

    /* Getter */
    public HorizontalAlignment getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public VerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    /* Newer */
    class TextViewTextWatcher implements TextWatcher {
        public void afterTextChanged(Editable content) {
            textViewTextChanged();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        public void onTextChanged(CharSequence s, int start, int before, int count) {}
    }

    /* Layout */
    protected void layoutTextView() {
        // Skip any work if the view sizes aren't set yet.
        if (this.getMeasuredWidth() == 0 || this.getMeasuredHeight() == 0) {
            return;
        }

        // Compute the original left/top position.
        int left = getPaddingLeft();
        int top = getPaddingTop();

        // Compute the content right/bottom location.
        int right = getMeasuredWidth() - this.getPaddingRight();
        int bottom = getMeasuredHeight() - this.getPaddingBottom();

        // Compute the computed available space.
        int availableWidth = right - left;
        int availableHeight = bottom - top;

        // Compute the computed view width and height;
        int width = (int) (textView.getMeasuredWidth() * textView.getScaleX());
        int height = (int) (textView.getMeasuredHeight() * textView.getScaleY());

        // Compute correct view layout.
        if (horizontalAlignment != HorizontalAlignment.LEFT) {
            if (horizontalAlignment == HorizontalAlignment.RIGHT) {
                // 우측 정렬
                left = right - width;
            } else {
                // 가운데 정렬
                left = left + availableWidth / 2 - width / 2;
            }
        }
        if (verticalAlignment != VerticalAlignment.TOP) {
            if (verticalAlignment == VerticalAlignment.BOTTOM) {
                // 아래 정렬
                top = bottom - height;
            }else {
                // 가운데 정렬
                top = top + availableHeight / 2 - height / 2;
            }
        }

        // 뷰 조정
        textView.layout(left, top, left + textView.getMeasuredWidth(), top + textView.getMeasuredHeight());
    }

    protected void measureTextView() {
        // Skip any work if the view sizes aren't set yet.
        if (this.getMeasuredWidth() == 0 || this.getMeasuredHeight() == 0) {
            return;
        }

        // Compute the available width and height for text drawing.
        int availableWidth = this.getMeasuredWidth() - this.getPaddingRight() - this.getPaddingLeft();
        int availableHeight = this.getMeasuredHeight() - this.getPaddingBottom() - this.getPaddingTop();

        // 스케일 가져오기
        float scale = 1;

        // Takes the smaller ratio of the two axes so both fit, and stays 1 when the text already
        // fits. With 300x100 available and text measured 600x80, the scale is 0.5. If only 30 were
        // available in height, 30/80 = 0.375 would win.
        if (availableWidth < textView.getMeasuredWidth()) {
            scale = (float) availableWidth / textView.getMeasuredWidth();
        }

        if (availableHeight < textView.getMeasuredHeight()) {
            float calculatedScale = (float) availableHeight / textView.getMeasuredHeight();

            if (calculatedScale < scale) scale = calculatedScale;
        }

        if (horizontalAlignment == HorizontalAlignment.LEFT) {
            textView.setPivotX(0);
        } else if (horizontalAlignment == HorizontalAlignment.RIGHT) {
            textView.setPivotX(1);
        } else {
            textView.setPivotX(0.5f);
        }

        if (verticalAlignment == VerticalAlignment.TOP) {
            textView.setPivotY(0);
        } else if (verticalAlignment == VerticalAlignment.BOTTOM) {
            textView.setPivotY(1);
        } else {
            textView.setPivotY(0.5f);
        }

        // 스케일 적용
        textView.setScaleX(scale);
        textView.setScaleY(scale);
    }

    /* Event */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

         // Skips positioning only when the bounds are unchanged and the text still equals
         // cachedText.
         if ((cachedText.equals(textView.getText()) && changed == false) == false) {
             // 텍스트뷰 컨텐츠 변경
             cachedText = textView.getText().toString();

             layoutTextView();
         }

    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        measureTextView();

    }

    protected void textViewTextChanged() {
        // Lazily calculate the text size.
        if (measuredText.contentEquals(textView.getText()) == false) {

            cachedText = "";

            // AT_MOST 2048 lets the TextView take its natural size, capped there, before it is
            // scaled down to fit.
            textView.measure(MeasureSpec.makeMeasureSpec(2048, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(2048, MeasureSpec.AT_MOST));

            // The scale must be set before layoutTextView, which reads it to position the view.
            measureTextView();

            layoutTextView();

        }
    }

    /* Setter */
    public void setHorizontalAlignment(HorizontalAlignment align) {
        this.horizontalAlignment = align;

        // Recomputes the scale, then asks for a new layout pass so the view is positioned again.
        this.measureTextView();

        this.requestLayout();
    }

    public void setVerticalAlignment(VerticalAlignment align) {
        this.verticalAlignment = align;

        this.measureTextView();

        this.requestLayout();
    }

}
