/*
 * A filter thumbnail cell: an image above an uppercase name label, an overlay icon over the image
 * area, and, for filters marked free with a review and not yet owned, a small round badge. Sizes
 * come from dimension resources in initSizeValues, which must run before initThumbnailLayout
 * builds the views. Selection drives refreshView, which swaps the image and the icon and applies
 * the item background color, while refreshViews shows or hides the badge from the premium
 * service's ownership answer. onMeasure and onLayout place the content at the origin and the badge
 * across its top-right corner.
 */
package com.privodex.lib.gl.capture.ui.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.gl.capture.model.JBGLCaptureFilter;
import com.privodex.lib.gl.capture.service.JBGLCapturePremiumService;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.text.JBTextAutoResizeView;

public class JBGLCaptureFilterView extends ViewGroup {
    private static final String TAG = "CaptureFilterView";

    // Info
    public JBGLCaptureFilter filter;
    /**
     * Background color for the selected state; it stays 0 until setItemBgColor is called.
     */
    private int itemColor;

    // Size
    private JBSize<Integer> layoutSize;
    private float textFontSize;
    private JBSize<Integer> imageSize;
    private JBSize<Integer> textSize;
    private JBSize<Integer> iconSize;

    // View
    public RelativeLayout contentLayout;
    public ImageView imageView;
    public JBTextAutoResizeView textView;

    public ImageView iconView;

    public ImageView badgeView;
    /**
     * Shared by all instances and created once, so every badge draws the same drawable, sized by
     * the first badge built.
     */
    private static ShapeDrawable badgeDrawable;

    /**
     * The filter and its name must be non-null, since both are read during construction.
     */
    public JBGLCaptureFilterView(Context context, JBGLCaptureFilter filter, JBSize layoutSize, JBSize imageSize) {
        super(context);
        this.filter = filter;
        this.layoutSize = layoutSize;
        this.imageSize = imageSize;

        // Init
        initSizeValues();
        initThumbnailLayout(context);

        // Setup
        textView.setText(filter.name.toUpperCase());

    }

    private void initSizeValues() {
        int iconWidth;
        int iconHeight;
        int textWidth;
        int textHeight;
        float textSize;

        // Dimension resources are rounded to whole pixels for the boxes, while the font size stays
        // a float for setTextSize in pixels.
        iconWidth = Math.round(JBResource.getDimension("capture_filter_icon_width"));
        iconHeight = Math.round(JBResource.getDimension("capture_filter_icon_height"));
        textWidth = Math.round(JBResource.getDimension("capture_filter_text_width"));
        textHeight = Math.round(JBResource.getDimension("capture_filter_text_height"));
        textSize = JBResource.getDimension("capture_filter_text_size");

        this.iconSize = new JBSize<>(iconWidth, iconHeight);
        this.textSize = new JBSize<>(textWidth, textHeight);
        this.textFontSize = textSize;
    }

    /* ======================================================= */
    /* View Initialization :: Begin */
    /* ======================================================= */

    private void initThumbnailLayout(Context context) {
        // Layout
        this.contentLayout = new RelativeLayout(context);
        this.addView(this.contentLayout);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(imageSize.width, layoutSize.height);

        LinearLayout thumbnailLayout = new LinearLayout(context);
        thumbnailLayout.setLayoutParams(layoutParams);
        thumbnailLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(imageSize.width, imageSize.height);

        this.imageView = new ImageView(context);
        this.imageView.setLayoutParams(imageViewParams);

        // Padding is a share of the label box: a 100 by 30 box gets 5 px left and right and 3 px
        // top and bottom, truncated toward zero.
        int textPaddingHorizontal = (int) (this.textSize.width * 0.05f);
        int textPaddingVertical = (int) (this.textSize.height * 0.1f);

        LinearLayout.LayoutParams labelViewParams = new LinearLayout.LayoutParams(this.textSize.width, this.textSize.height);
        this.textView = new JBTextAutoResizeView(context);
        this.textView.setPadding(textPaddingHorizontal, textPaddingVertical, textPaddingHorizontal, textPaddingVertical);
        this.textView.setId(JBFeature.generateViewId());
        this.textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        // Adds synthetic bold on top of the normal sans-serif face while keeping the existing
        // paint flags.
        this.textView.setPaintFlags(this.textView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textFontSize);
        this.textView.setSingleLine(true);
        this.textView.setTextColor(Color.WHITE);
        this.textView.setGravity(Gravity.CENTER);
        this.textView.setLayoutParams(labelViewParams);

        thumbnailLayout.addView(this.imageView);
        thumbnailLayout.addView(this.textView);

        // The icon is sized to the image and centered horizontally in the content layout, so it
        // overlays the thumbnail; CENTER_INSIDE scales the drawable down only if it is larger than
        // that box.
        RelativeLayout.LayoutParams iconViewLayoutParams = new RelativeLayout.LayoutParams(imageSize.width, imageSize.height);
        iconViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        this.iconView = new ImageView(context);
        this.iconView.setLayoutParams(iconViewLayoutParams);
        this.iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // An exact, case-sensitive match on the stored name picks the check icon; every other
        // filter gets the plain one.
        if (this.filter.name.equals("NORMAL")) {
            this.iconView.setImageDrawable(JBResource.getDrawable("camera_fx_thumb_check_on"));
        } else {
            this.iconView.setImageDrawable(JBResource.getDrawable("camera_fx_thumb_on"));
        }
        // Compound
        this.contentLayout.addView(thumbnailLayout);
        this.contentLayout.addView(this.iconView);

        // Badge for filters that are free with a review and not yet owned
        if (this.filter.freeWithReview && !JBGLCapturePremiumService.getService().getOwnedFilter(this.filter)) {
            // Ownership is checked only here, so a cell built for an owned filter never gets a
            // badge; refreshViews only hides or shows a badge that already exists.
            int badgeSize = JBResource.getPxInt(8);

            if (badgeDrawable == null) {
                badgeDrawable = new ShapeDrawable(new OvalShape());
                badgeDrawable.setIntrinsicWidth(badgeSize);
                badgeDrawable.setIntrinsicHeight(badgeSize);
                badgeDrawable.getPaint().setColor(getPointColor());
                badgeDrawable.getPaint().setStyle(Paint.Style.FILL);
                badgeDrawable.getPaint().setAntiAlias(true);
            }

            this.badgeView = new ImageView(context);
            this.badgeView.setImageDrawable(badgeDrawable);

            // The badge is measured here once with an exact square size, since onMeasure measures
            // only the content layout.
            this.badgeView.measure(View.MeasureSpec.makeMeasureSpec(badgeSize, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(badgeSize, View.MeasureSpec.EXACTLY));

            this.addView(this.badgeView);
        }
    }

    private static int getPointColor() {
        return 0xFF3FB1DC;
    }
    /* ============================================================= */
    /* Layout :: begin */
    /* ============================================================= */

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets this view's size from the parent's specs; the content layout then
        // gets exactly one image width and the full layout height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        this.contentLayout.measure(View.MeasureSpec.makeMeasureSpec(imageSize.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(layoutSize.height, View.MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean isChanged, int l, int t, int r, int b) {
        this.contentLayout.layout(0, 0,
                this.contentLayout.getMeasuredWidth(),
                this.contentLayout.getMeasuredHeight());

        if (this.badgeView != null) {
            int badgeSize = this.badgeView.getMeasuredWidth();

            // Centers the badge on the content's top-right corner, then shifts it down by one
            // converted pixel unit: with 200 px wide content, a 16 px badge and a 2 px unit it
            // lands at (192, -6, 208, 10).
            this.badgeView.layout(
                    this.contentLayout.getMeasuredWidth() - badgeSize/2,
                    -badgeSize/2 + JBResource.getPxInt(1),
                    this.contentLayout.getMeasuredWidth() - badgeSize/2 + badgeSize,
                    -badgeSize/2 + JBResource.getPxInt(1) + badgeSize);
        }
    }

    /* ============================================================= */
    /* Layout :: end */
    /* ============================================================= */

    /* ======================================================= */
    /* Getter/Setter :: Begin */
    /* ======================================================= */

    public int getItemBgColor() {
        return itemColor;
    }

    public void setItemBgColor(int bgColor) {
        this.itemColor = bgColor;
        // Also tints the label background at once, whatever the selection state.
        textView.setBackgroundColor(this.itemColor);
    }

    /* ============================================================= */
    /* Update view content :: begin */
    /* ============================================================= */

    public void refreshView() {
        ImageView targetView;

        // Selected: the image is hidden and the icon shown over a tinted content background; not
        // selected: the backgrounds are cleared and the icon hidden. targetView is then made
        // visible, so the view that stays shown always matches the state.
        if (this.isSelected()) {
            int itemBgColor = this.getItemBgColor();

            this.imageView.setBackgroundColor(itemBgColor);
            this.imageView.setVisibility(INVISIBLE);
            this.contentLayout.setBackgroundColor(itemBgColor);

            targetView = this.iconView;
        } else {
            this.imageView.setBackgroundColor(Color.TRANSPARENT);
            this.contentLayout.setBackgroundColor(Color.TRANSPARENT);
            this.iconView.setVisibility(INVISIBLE);
            targetView = this.imageView;
        }

        targetView.setVisibility(View.VISIBLE);
    }


    public void refreshViews() {
        if (this.badgeView == null) {
            return;
        }

        // Alpha switches the badge on or off while keeping it in the layout; the premium service
        // is asked on each call.
        if (JBGLCapturePremiumService.getService().getOwnedFilter(this.filter)) {
            this.badgeView.setAlpha(0);
        } else {
            this.badgeView.setAlpha(1);
        }
    }

    /* ============================================================= */
    /* Update view content :: end */
    /* ============================================================= */

    @Override
    public void setSelected(boolean isSelected) {
        super.setSelected(isSelected);

        // Each call reruns refreshView, even when the selection value is unchanged.
        this.refreshView();
    }

}
