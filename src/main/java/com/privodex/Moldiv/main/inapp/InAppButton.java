/*
 * Builds a fixed-size purchase panel that measures and lays itself out once in the constructor
 * from the given bounds, then places every child by hand instead of through a layout pass. The
 * static helpers style caller-supplied text views, which the constructor and
 * setDescriptionAttributedString copy into labels. The description and the tag each live in a
 * small self-sized group that is centred horizontally against buttonWidth. Stroke and tail-image
 * calls act on the description group currently shown, so they must follow
 * setDescriptionAttributedString, and replacing the description discards them.
 */
package com.privodex.Moldiv.main.inapp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.lib.control.ui.JBCViewGroup;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.text.JBTextAutoResizeView;
import com.privodex.lib.ui.text.JBTextLabel;

/**
 * Purchase button of the premium upgrade view: a coloured panel with an optional description line
 * (e.g. the regular price struck through), the price and the action text ("BUY NOW"), and an
 * optional tag (e.g. the limited-time countdown) centred on its top edge.
 */
public class InAppButton extends JBCViewGroup {

    private static final int BUTTON_COLOR = Color.argb(255, 255, 84, 72);
    private static final int TEXT_COLOR = Color.WHITE;
    private static final int DESCRIPTION_POINT_COLOR = Color.argb(255, 255, 230, 120);
    private static final int TAG_COLOR = Color.argb(255, 40, 40, 40);

    /**
     * Taken from the constructor's bounds; all centring below uses these rather than the current
     * view size, so a later re-layout at another size does not move the children.
     */
    private final int buttonWidth;
    private final int buttonHeight;
    private final float descriptionMarginTop;
    private final float actionButtonMarginBottom;
    private final float priceLabelMarginTop;

    private JBCViewGroup descriptionView;
    private JBTextLabel priceLabel;
    private JBTextLabel actionLabel;
    private JBCViewGroup tagView;

    /**
     * Styles the given view in place as the action text (bold, centred, JBResource.getPx(15)
     * pixels) and returns that same view, ready to pass as buttonText.
     */
    public static TextView getButtonAttributedString(JBTextAutoResizeView textView, String text) {
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, JBResource.getPx(15));
        textView.setTextColor(TEXT_COLOR);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    public static TextView getDescriptionAttributedString(JBTextAutoResizeView textView, String text) {
        return getDescriptionAttributedString(textView, text, JBResource.getPx(14));
    }

    /**
     * Same style as the button text but not bold and with a caller-chosen pixel size; the
     * two-argument form uses JBResource.getPx(14).
     */
    public static TextView getDescriptionAttributedString(JBTextAutoResizeView textView, String text, float fontSize) {
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        textView.setTextColor(TEXT_COLOR);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    public static int getDescriptionPointColor() {
        return DESCRIPTION_POINT_COLOR;
    }

    public InAppButton(Context context, Rect bounds, String price, TextView description, TextView buttonText,
                       float descriptionMarginTop, float actionButtonMarginBottom, float priceLabelMarginTop, float fontSize) {
        super(context);

        this.buttonWidth = bounds.width();
        this.buttonHeight = bounds.height();
        this.descriptionMarginTop = descriptionMarginTop;
        this.actionButtonMarginBottom = actionButtonMarginBottom;
        this.priceLabelMarginTop = priceLabelMarginTop;

        setBackgroundColor(BUTTON_COLOR);
        // Measures and lays itself out at the origin at once, so the button has its size before
        // any child is placed and before a parent lays it out.
        measure(MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY));
        layout(0, 0, buttonWidth, buttonHeight);

        // Price
        priceLabel = new JBTextLabel(context);
        // A null price shows as an empty label instead of failing.
        priceLabel.setText(price != null ? price : "");
        priceLabel.setTextSize(fontSize);
        priceLabel.setTextColor(TEXT_COLOR);
        priceLabel.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        addView(priceLabel);
        placeLabelCentered(priceLabel, (int) priceLabelMarginTop);

        // Action text
        actionLabel = labelFromTextView(buttonText);
        addView(actionLabel);
        Rect actionBounds = actionLabel.getTextMeasuredBounds();
        // Anchors the action text to the bottom: top = height − margin − text height, e.g. 100 −
        // 10 − 20 = 70, so its text bounds end margin pixels above the bottom edge.
        placeLabelCentered(actionLabel, (int) (buttonHeight - actionButtonMarginBottom - actionBounds.height()));

        // Description
        if (description != null) {
            // Without a description, descriptionView stays null and the stroke and tail-image
            // calls do nothing.
            setDescriptionAttributedString(description);
        }
    }

    /**
     * Copies text, pixel size, current colour and typeface with its style from a styled TextView
     * into a new, unattached label; a null typeface leaves the label's default.
     */
    private JBTextLabel labelFromTextView(TextView textView) {
        JBTextLabel label = new JBTextLabel(getContext());
        label.setText(textView.getText());
        label.setTextSize(textView.getTextSize());
        label.setTextColor(textView.getCurrentTextColor());
        if (textView.getTypeface() != null) {
            label.setTypeface(textView.getTypeface(), textView.getTypeface().getStyle());
        }
        return label;
    }

    /**
     * Measures the label unbounded and centres it: with width 300 and label 120, left is 90; a
     * label wider than the button gets a negative left and overhangs both sides equally.
     */
    private void placeLabelCentered(View label, int top) {
        label.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int left = (buttonWidth - label.getMeasuredWidth()) / 2;
        label.layout(left, top, left + label.getMeasuredWidth(), top + label.getMeasuredHeight());
    }

    /**
     * A laid-out group (not attached to this button) holding the text as a label (child 0).
     */
    public JBCViewGroup getDescriptionView(TextView textView) {
        JBCViewGroup group = new JBCViewGroup(getContext());
        // Lets a tail image that sticks out of the group, because it is taller than the label or
        // shifted by its offset, still draw.
        group.setClipChildren(false);

        JBTextLabel label = labelFromTextView(textView);
        group.addView(label);
        label.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        label.layout(0, 0, label.getMeasuredWidth(), label.getMeasuredHeight());

        resizeGroup(group, label.getMeasuredWidth(), label.getMeasuredHeight());
        return group;
    }

    private static void resizeGroup(View group, int width, int height) {
        group.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // Keeps the current left and top and changes only the size, measuring with EXACTLY so
        // measured and laid-out sizes agree.
        group.layout(group.getLeft(), group.getTop(), group.getLeft() + width, group.getTop() + height);
    }

    /**
     * Replaces the description line of this button with the given text.
     */
    public void setDescriptionAttributedString(TextView textView) {
        // Only one description exists at a time; any strike or tail image added to the old one
        // goes with it.
        if (descriptionView != null) {
            removeView(descriptionView);
        }
        descriptionView = getDescriptionView(textView);
        addView(descriptionView);
        centerDescriptionView();
    }

    /**
     * Centres against buttonWidth and pins the top to descriptionMarginTop; called again whenever
     * the group's width changes.
     */
    private void centerDescriptionView() {
        int width = descriptionView.getWidth();
        int height = descriptionView.getHeight();
        int left = (buttonWidth - width) / 2;
        int top = (int) descriptionMarginTop;
        descriptionView.layout(left, top, left + width, top + height);
    }

    /**
     * Strikes through the characters start..end of this button's description in the given colour.
     */
    public void addDescriptionStroke(int start, int end, int color) {
        if (descriptionView != null) {
            // Child 0 is the label made in getDescriptionView, since tail images are only added
            // after it, so the cast holds.
            addDescriptionStroke(start, end, color, (JBTextLabel) descriptionView.getChildAt(0));
        }
    }

    public void addDescriptionStroke(int start, int end, int color, JBTextLabel label) {
        String text = label.getLabelText();
        // Clamps end to the text length, e.g. (6, 50) on 11 characters becomes (6, 11); an empty
        // or reversed range does nothing. start is not clamped, so it must be 0 or more.
        end = Math.min(end, text.length());
        if (start >= end) {
            return;
        }
        // Built from the plain String of getLabelText, so a strike set by an earlier call is
        // dropped: only the latest range stays styled.
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        label.setText(spannable);
        label.invalidate();
    }

    /**
     * Puts an image after this button's description text.
     */
    public void addDescriptionTailImage(Drawable drawable, Point offset, JBSize<Integer> size) {
        if (descriptionView != null) {
            addDescriptionTailImage(drawable, offset, size, descriptionView);
            // Widening the group moves its centre, so it is centred again.
            centerDescriptionView();
        }
    }

    /**
     * Puts an image after the text of the description group (offset from the text's right end,
     * vertically centred), widening the group to hold it.
     */
    public void addDescriptionTailImage(Drawable drawable, Point offset, JBSize<Integer> size, JBCViewGroup group) {
        // Images are placed relative to the label, not to images already added, so a second call
        // lands on the first unless its offset differs.
        View label = group.getChildAt(0);

        ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(drawable);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        group.addView(imageView);

        // left = label right + JBResource.getPxInt(4) gap + offset.x; top centres the image on the
        // label, e.g. label 20 high and image 16 gives 2, then offset.y is added.
        int left = label.getRight() + JBResource.getPxInt(4) + offset.x;
        int top = (label.getHeight() - size.height) / 2 + offset.y;
        imageView.measure(MeasureSpec.makeMeasureSpec(size.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size.height, MeasureSpec.EXACTLY));
        imageView.layout(left, top, left + size.width, top + size.height);

        // The group only grows right and down; an image starting above or left of it keeps the old
        // origin and shows because clipping is off.
        resizeGroup(group, Math.max(group.getWidth(), left + size.width), Math.max(group.getHeight(), top + size.height));
    }

    /**
     * A laid-out tag (dark rounded panel with the title), not attached to this button.
     */
    public View getTagTitleView(String title) {
        JBCViewGroup tag = new JBCViewGroup(getContext());

        GradientDrawable background = new GradientDrawable();
        background.setColor(TAG_COLOR);
        background.setCornerRadius(JBResource.getPx(4));
        tag.setBackground(background);

        JBTextLabel label = new JBTextLabel(getContext());
        label.setText(title);
        label.setTextSize(JBResource.getPx(11));
        label.setTextColor(Color.WHITE);
        tag.addView(label);

        // The panel is the label plus getPxInt(8) on each side and getPxInt(3) above and below.
        int paddingX = JBResource.getPxInt(8);
        int paddingY = JBResource.getPxInt(3);
        label.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        label.layout(paddingX, paddingY, paddingX + label.getMeasuredWidth(), paddingY + label.getMeasuredHeight());

        resizeGroup(tag, label.getMeasuredWidth() + paddingX * 2, label.getMeasuredHeight() + paddingY * 2);
        return tag;
    }

    /**
     * Shows (or replaces) the tag centred on this button's top edge.
     */
    public void addTagTitle(String title) {
        if (tagView != null) {
            removeView(tagView);
        }
        tagView = (JBCViewGroup) getTagTitleView(title);
        addView(tagView);

        int width = tagView.getWidth();
        int height = tagView.getHeight();
        int left = (buttonWidth - width) / 2;
        // A top of minus half the height centres the tag on the top edge, e.g. a 20-pixel tag
        // spans −10 to 10, so half of it lies above the button's bounds.
        int top = -height / 2;
        tagView.layout(left, top, left + width, top + height);
    }
}
