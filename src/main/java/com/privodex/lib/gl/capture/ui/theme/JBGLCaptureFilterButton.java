/*
 * A filter picker cell: a thumbnail image stacked above a single-line name label inside a
 * fixed-size layout, bound to one capture filter model. The constructor measures the cell with its
 * exact size and records the image and text sizes, then builds the view tree in init, which needs
 * those sizes set first. setFilter copies the filter's name into the label, and setSelected hides
 * the thumbnail while the cell is selected.
 */
package com.privodex.lib.gl.capture.ui.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.control.ui.JBCBaseLayout;
import com.privodex.lib.gl.capture.model.JBGLCaptureFilter;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.text.JBTextAutoResizeLayout;

public class JBGLCaptureFilterButton extends JBCBaseLayout {

    /**
     * Label box size before pixel conversion through JBResource.getPxInt; the height is also used
     * by getNameLabelHeight.
     */
    private static final float TEXT_LABEL_HEIGHT = 12f;
    private static final float TEXT_LABEL_WIDTH = 64f;

    /* ============================================================= */
    /* Local Model :: Begin */
    /* ============================================================= */

    public JBGLCaptureFilter filter;

    private JBSize<Integer> viewSize;
    private JBSize<Integer> imageSize;
    private JBSize<Integer> textSize;

    public RelativeLayout contentLayout;

    public ImageView thumbnailView;
    public JBTextAutoResizeLayout nameLabel;


    /* ============================================================= */
    /* Local Model :: End */
    /* ============================================================= */

    private boolean release;

    public static float filterButtonScale;

    /**
     * Fixed at 1, so the scaled sizes below equal their plain converted pixel values.
     */
    public static float getFilterButtonScale() {
        return 1f;
    }

    private float getNameLabelFontSize() {
        return JBResource.getPx(12.5f);
    }

    public static int getNameLabelHeight() {
        // The product is truncated to int; with the scale at 1 this is just the converted label
        // height.
        return (int) (JBResource.getPxInt(TEXT_LABEL_HEIGHT) * getFilterButtonScale());
    }

    public int getNameLabelMarginBottom() {
        return (int) (JBResource.getPxInt(14.5f) * getFilterButtonScale());
    }

    private int getPointColor() {
        return 0xFF3FB1DC;
    }

    public static JBSize<Integer> getTextLabelSize() {
        return new JBSize<>(JBResource.getPxInt(TEXT_LABEL_WIDTH), JBResource.getPxInt(TEXT_LABEL_HEIGHT));
    }

    /* ============================================================= */
    /* Constructor :: Begin */
    /* ============================================================= */

    public JBGLCaptureFilterButton(Context context, JBSize<Integer> layoutSize, JBSize imageSize) {
        super(context);

        // Measures itself with EXACTLY specs before any children exist, so its measured size
        // equals layoutSize from the start.
        this.measure(View.MeasureSpec.makeMeasureSpec(layoutSize.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(layoutSize.height, View.MeasureSpec.EXACTLY));

        this.viewSize = layoutSize;

        // Stored from a raw JBSize; its width and height are later read as int values, so it must
        // hold Integer values.
        this.imageSize = imageSize;
        this.textSize = getTextLabelSize();

        // init must run after the three size fields are set, since it reads all of them.
        this.init(context);
    }

    /* ============================================================= */
    /* Constructor :: End */
    /* ============================================================= */

    /* ============================================================= */
    /* View Initialization :: Begin */
    /* ============================================================= */

    private void init(Context context) {
        // Children may draw outside their bounds, both here and in the inner layouts below.
        setClipChildren(false);
        setViewAlignment(JBCBaseLayout.ViewAlignment.FILL);

        this.contentLayout = new RelativeLayout(context);
        this.contentLayout.setClipChildren(false);

        this.addView(this.contentLayout);

        // The column is one image wide and the full cell height; the thumbnail and label stack
        // inside it from the top.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(imageSize.width, viewSize.height);

        LinearLayout thumbnailLayout = new LinearLayout(context);
        thumbnailLayout.setLayoutParams(layoutParams);
        thumbnailLayout.setOrientation(LinearLayout.VERTICAL);
        thumbnailLayout.setClipChildren(false);

        LinearLayout.LayoutParams thumbnailLayoutParams = new LinearLayout.LayoutParams(imageSize.width, imageSize.height);

        this.thumbnailView = new ImageView(context);
        this.thumbnailView.setLayoutParams(thumbnailLayoutParams);

        // The label box comes from getTextLabelSize and does not depend on the image size.
        LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(textSize.width, textSize.height);

        this.nameLabel = new JBTextAutoResizeLayout(context);
        this.nameLabel.setId(JBFeature.generateViewId());
        this.nameLabel.textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));

        this.nameLabel.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getNameLabelFontSize());
        this.nameLabel.textView.setTextColor(Color.WHITE);
        this.nameLabel.textView.setSingleLine(true);
        this.nameLabel.textView.setIncludeFontPadding(false);
        // Text is anchored to the bottom of the label box.
        this.nameLabel.setVerticalAlignment(JBTextAutoResizeLayout.VerticalAlignment.BOTTOM);
        this.nameLabel.setLayoutParams(textViewLayoutParams);
        this.nameLabel.setClipChildren(false);

        thumbnailLayout.addView(this.thumbnailView);
        thumbnailLayout.addView(this.nameLabel);

        this.contentLayout.addView(thumbnailLayout);
    }

    /* ======================================================= */
    /* Deconstructor :: Begin */
    /* ======================================================= */

    public void release() {
        // Drops the filter reference unless release is set; the child views stay in place.
        if (!this.release) {
            this.filter = null;
        }
    }

    /* ======================================================= */
    /* Deconstructor :: End */
    /* ======================================================= */

    /* ======================================================= */
    /* Reloadable :: Begin */
    /* ======================================================= */

    public void refreshViews() {}

    public void animate(Runnable run) {
        // Runs the block at once on the calling thread with no animation; a null block is ignored.
        if (run != null) {
            run.run();
        }
    }

    /* ======================================================= */
    /* Reloadable :: End */
    /* ======================================================= */

    /* ======================================================= */
    /* Getter/Setter :: Begin */
    /* ======================================================= */

    public JBGLCaptureFilter getFilter() {
        return this.filter;
    }

    public void setFilter(JBGLCaptureFilter filter) {
        if (this.filter != null) {
            this.filter = null;
        }

        // A non-null filter updates both the reference and the label; null clears the reference
        // only, so the label keeps the previous name.
        if (filter != null) {
            this.filter = filter;
            this.nameLabel.textView.setText(this.filter.name);
        } else {
            this.filter = null;
        }
    }

    /* ======================================================= */
    /* Getter/Setter :: End */
    /* ======================================================= */

    @Override
    public void setSelected(boolean isSelected) {
        super.setSelected(isSelected);

        if (isSelected) {
            // INVISIBLE keeps the thumbnail's space in the column, so the label does not move when
            // the selection changes.
            this.thumbnailView.setVisibility(INVISIBLE);
        } else {
            this.thumbnailView.setVisibility(VISIBLE);
        }
    }
}
