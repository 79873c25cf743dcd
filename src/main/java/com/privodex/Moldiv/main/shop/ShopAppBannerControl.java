/*
 * Builds a fixed-height shop row: an app icon on the left, a title and subtitle column in the
 * middle, and a GET/OPEN button on the right, over a white background with a divider line along
 * the bottom. The constructor sets the measured size directly and creates the child views.
 * setOptions reads product data from a string map, picks the button type by whether the package is
 * installed, sets the icon, rebuilds the button, clears the label texts and lays everything out
 * again. refreshSubviews places each child from the measured size and fills the label texts
 * lazily. The pressed or selected state tints the background grey.
 */
package com.privodex.Moldiv.main.shop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.privodex.lib.control.ui.JBCTextView;
import com.privodex.lib.control.ui.JBCViewGroup;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.text.JBTextLabel;

import java.util.HashMap;

public class ShopAppBannerControl extends JBCViewGroup {

    @SuppressWarnings("unused")
    private static final String TAG = ShopAppBannerControl.class.getSimpleName();
    /**
     * Guards release so its body runs at most once, whether it is called directly or from
     * finalize.
     */
    private boolean release = false;

    @SuppressWarnings("unused")
    public enum Type {
        GET, OPEN
    }

    private JBCViewGroup backgroundView;

    private View lineView;

    private JBCViewGroup iconView;
    private ImageView iconImageView;

    private JBCViewGroup titleView;

    private JBCTextView titleLabel;
    private JBCTextView subTitleLabel;

    private JBCTextView additionalTitleLabel;
    private JBCViewGroup getOpenButton;

    /**
     * packageName is overwritten on each setOptions with a non-null map; release clears name but
     * leaves packageName.
     */
    public String name, packageName;

    private String productId;
    /**
     * The control clears a map it replaces or releases, so a caller must not keep using a map it
     * has passed in.
     */
    private HashMap<String, String> options;
    private Type type;

    public ShopAppBannerControl(Context context, Rect viewFrame) {

        super(context);

        // The measured size is set here instead of by a measure pass, so getMeasuredWidth and
        // getMeasuredHeight are valid for refreshSubviews before any parent measures this view.
        // The height depends only on screen type: 100 or 112 before pixel conversion.
        setMeasuredDimension(viewFrame.width(), appBannerControlHeight(viewFrame.width()));
        setInteractionEnabled(true);

        init(context);
    }

    private void init(Context context) {

        // back ground view
        backgroundView = new JBCViewGroup(context);
        // A zero measure spec is unspecified mode with size 0; the real bounds come from the
        // layout calls in refreshSubviews.
        backgroundView.measure(0,0);
        backgroundView.setBackgroundColor(Color.WHITE);
        backgroundView.setClipChildren(false);
        addView(backgroundView);

        // line view
        lineView = new View(context);
        lineView.measure(0, 0);
        lineView.setBackgroundColor(Color.parseColor("#FFE9E9E9"));
        backgroundView.addView(lineView);

        // icon view
        iconView = new JBCViewGroup(context);
        iconView.measure(0,0);
        backgroundView.addView(iconView);

        // icon image view
        iconImageView = new ImageView(context);
        iconImageView.measure(0, 0);
        iconView.addView(iconImageView);

        // title view
        titleView = new JBCViewGroup(context);
        titleView.setClipChildren(false);
        backgroundView.addView(titleView);

        // title label
        if(useAdditionalTitleLabel()) {
            additionalTitleLabel = new JBCTextView(context, false);
            titleView.addView(additionalTitleLabel);
        }
        subTitleLabel = new JBCTextView(context, false);
        titleView.addView(subTitleLabel);
        titleLabel = new JBCTextView(context, false);
        titleView.addView(titleLabel);

        // get open button
        getOpenButton = new JBCViewGroup(context);
        backgroundView.addView(getOpenButton);
    }

    /**
     * Rebuilds the button from the current type. setOptions must set type before calling this.
     * removeAllViews drops the previous label, so repeated setOptions calls leave only one label.
     */
    private void initGetOpenButton() {

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            getOpenButton.setBackground(JBResource.getDrawable("iap_square_blue"));
        } else {
            //noinspection deprecation
            getOpenButton.setBackgroundDrawable(JBResource.getDrawable("iap_square_blue"));
        }
        // Laying out at the origin gives the button its width and height; refreshSubviews later
        // reads getWidth and getHeight to move it, so this must run first.
        getOpenButton.layout(0, 0, getOpenButtonWidth(), getOpenButtonHeight());

        String buttonText = type == Type.GET ? JBResource.getString("get") : JBResource.getString("open");
        JBTextLabel label = new JBTextLabel(getContext());
        label.measure(MeasureSpec.makeMeasureSpec(getOpenButtonWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getOpenButtonHeight(), MeasureSpec.EXACTLY));
        label.setText(buttonText);
        label.setTextSize(getOpenButtonFontSize());
        label.setTextColor(Color.argb(255, 64, 177, 221));
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            label.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        }
        label.setGravity(Gravity.CENTER);
        label.layout(0, 0, getOpenButtonWidth(), getOpenButtonHeight());
        getOpenButton.removeAllViews();
        getOpenButton.addView(label);

        // The label was just laid out at the full button width. With a 50 px button and 4 px
        // minimum padding on a phone (where getPxInt returns its input), maxWidth is 42, and the
        // label is scaled by 42/50 = 0.84 on both axes.
        float maxWidth = getOpenButtonWidth() - getOpenButtonPaddingMinWidth() * 2;
        if(label.getWidth() > maxWidth) {
            float scaleRatio = maxWidth / label.getWidth();
            label.setScaleX(scaleRatio);
            label.setScaleY(scaleRatio);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Re-tints the background each time the pressed state changes.
        refreshHighlightedSelected();
    }

    private void refreshHighlightedSelected() {
        backgroundView.setBackgroundColor(isSelected() || isPressed() ? Color.parseColor("#FFE6E6E6") : Color.WHITE);
    }

    /**
     * Places every child inside this view's measured size. It runs from onLayout when the bounds
     * change and directly from setOptions. Before setOptions has run, the button still has zero
     * size, so it is placed at the right margin with no width.
     */
    private void refreshSubviews() {

        // icon view
        Rect iconViewBounds = getIconViewBounds();
        iconView.layout(iconViewBounds.left, iconViewBounds.top, iconViewBounds.right, iconViewBounds.bottom);

        // icon image view
        Rect iconImageViewBounds = getIconImageViewBounds();
        // Centers the icon image in the square icon area, shifted by the margin on non-phones.
        // Phone, height 100, icon 70: center (50, 50), bounds 15 to 85. Tablet, height 112, margin
        // -6: center x 50, left 15.
        Point iconImageViewCenter = new Point(iconView.getWidth() / 2 + getIconImageViewMarginLeft(), iconView.getHeight() / 2);
        iconImageView.layout(iconImageViewCenter.x - iconImageViewBounds.width() / 2, iconImageViewCenter.y - iconImageViewBounds.height() / 2, iconImageViewCenter.x + iconImageViewBounds.width() / 2, iconImageViewCenter.y + iconImageViewBounds.height() / 2);

        // get open button
        int getOpenButtonLeft = getMeasuredWidth() - getOpenButton.getWidth() - getOpenButtonMarginWidth();
        int getOpenButtonTop = (getMeasuredHeight() - getOpenButton.getHeight()) / 2;
        getOpenButton.layout(getOpenButtonLeft, getOpenButtonTop, getOpenButtonLeft + getOpenButton.getWidth(), getOpenButtonTop + getOpenButton.getHeight());

        // title view
        Rect titleViewBounds = getTitleViewBounds(new JBSize<>(getOpenButtonWidth(), getOpenButtonHeight()));
        titleView.measure(MeasureSpec.makeMeasureSpec(titleViewBounds.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(titleViewBounds.height(), MeasureSpec.EXACTLY));
        titleView.layout(titleViewBounds.left, titleViewBounds.top, titleViewBounds.right, titleViewBounds.bottom);

        // title label
        {
            // These tops are in titleView's own coordinates, not this control's.
            int titleLabelTop = 0, subTitleLabelTop = 0, additionalTitleLabelTop = 0;
            if(useAdditionalTitleLabel()) {
                titleLabelTop = getTitleLabelMarginTop() - getTitleLabelPaddingTopBottom();
                titleLabel.measure(MeasureSpec.makeMeasureSpec(titleViewBounds.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getTitleLabelHeight(), MeasureSpec.EXACTLY));
                titleLabel.layout(0, titleLabelTop, 0 + titleView.getWidth(), titleLabelTop + getTitleLabelHeight());
                subTitleLabelTop = titleView.getHeight() / 2 - getSubTitleLabelHeight() / 2 + getSubTitleLabelMarginTop() + getSubTitleLabelPaddingTopBottom();
                subTitleLabel.measure(MeasureSpec.makeMeasureSpec(titleViewBounds.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getSubTitleLabelHeight(), MeasureSpec.EXACTLY));
                subTitleLabel.layout(0, subTitleLabelTop, 0 + titleView.getWidth(), subTitleLabelTop + getSubTitleLabelHeight());
                additionalTitleLabelTop = titleView.getHeight() - getSubTitleLabelHeight() + getSubTitleLabelMarginTop() + getSubTitleLabelPaddingTopBottom();
                additionalTitleLabel.measure(MeasureSpec.makeMeasureSpec(titleViewBounds.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getSubTitleLabelHeight(), MeasureSpec.EXACTLY));
                additionalTitleLabel.layout(0, additionalTitleLabelTop, 0 + titleView.getWidth(), additionalTitleLabelTop + getSubTitleLabelHeight());
            } else {
                // The title starts one padding above titleView, so its text begins at the top
                // edge. The subtitle is bottom-aligned and then pushed down by its padding. Phone:
                // the title spans -4 to 19, and the subtitle top = 31 - 20 + 0 + 4 = 15, so it
                // spans 15 to 35, below the 31 px column. titleView's setClipChildren(false) lets
                // that overflow draw.
                titleLabelTop = getTitleLabelMarginTop() - getTitleLabelPaddingTopBottom();
                titleLabel.measure(MeasureSpec.makeMeasureSpec(titleViewBounds.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getTitleLabelHeight(), MeasureSpec.EXACTLY));
                titleLabel.layout(0, titleLabelTop, 0 + titleView.getWidth(), titleLabelTop + getTitleLabelHeight());
                subTitleLabelTop = titleView.getHeight() - getSubTitleLabelHeight() + getSubTitleLabelMarginTop() + getSubTitleLabelPaddingTopBottom();
                subTitleLabel.measure(MeasureSpec.makeMeasureSpec(titleViewBounds.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getSubTitleLabelHeight(), MeasureSpec.EXACTLY));
                subTitleLabel.layout(0, subTitleLabelTop, 0 + titleView.getWidth(), subTitleLabelTop + getSubTitleLabelHeight());
            }

            // Texts are filled only when options exist and both labels are empty. setOptions
            // empties them so that this step runs again after the labels have been measured; the
            // shortTitle check in setLabelTexts needs the label width.
            if(options != null && (titleLabel.getText() == null || titleLabel.getText().equals("")) && (subTitleLabel.getText() == null || subTitleLabel.getText().equals(""))) {
                setLabelTexts();
            }
        }

        // line view
        Rect lineViewBounds = getLineViewBounds();
        lineView.layout(lineViewBounds.left, lineViewBounds.top, lineViewBounds.right, lineViewBounds.bottom);

        // background view
        backgroundView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Applies styling and text for each key present in options; a label whose key is missing keeps
     * its current text. Requires non-null options.
     */
    private void setLabelTexts() {

        if(options.containsKey("title")) {

            titleLabel.setText(options.get("title"));
            titleLabel.setTextSizePx(getTitleLabelFontSize());
            titleLabel.setTextColor(Color.argb(255, 47, 51, 54));

            // short title
            if(titleLabel.getTextBounds().width() > titleLabel.getWidth() && options.containsKey("shortTitle")) {
                titleLabel.setText(options.get("shortTitle"));
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                titleLabel.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
            }
            titleLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            titleLabel.setIncludeFontPadding(false);
            titleLabel.adjustTextSingleLine();
        }

        if(options.containsKey("subTitle")) {

            subTitleLabel.setText(options.get("subTitle"));
            subTitleLabel.setTextSizePx(getSubtitleLabelFontSize());
            subTitleLabel.setTextColor(Color.argb(255, 115, 123, 128));

            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                subTitleLabel.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
            }
            subTitleLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            subTitleLabel.setIncludeFontPadding(false);
            subTitleLabel.adjustTextSingleLine();
        }

        if(useAdditionalTitleLabel()) {

            if (options.containsKey("additionalTitle")) {

                additionalTitleLabel.setText(options.get("additionalTitle"));
                additionalTitleLabel.setTextSizePx(getAdditionalTitleLabelFontSize());
                additionalTitleLabel.setTextColor(Color.argb(255, 115, 123, 128));

                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    additionalTitleLabel.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
                }
                additionalTitleLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                additionalTitleLabel.setIncludeFontPadding(false);
                additionalTitleLabel.adjustTextSingleLine();
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // Layout is redone only when the bounds change; content changes reach refreshSubviews
        // through setOptions instead.
        if(changed) {
            refreshSubviews();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Runs release before the object is collected; the release flag keeps this from repeating
        // an explicit call.
        release();
        super.finalize();
    }

    /**
     * Clears the options map, which is also the caller's map, and the name. productId,
     * packageName, type and the child views are left as they are.
     */
    public void release() {

        if(!release) {

            release = true;

            if(options != null) {
                options.clear();
                options = null;
            }

            name = null;
        }
    }

    public static int appBannerControlHeight(float width) {
        // The width argument does not affect the result; only the screen type does.
        return JBResource.getPxInt(JBDevice.getScreenType().isPhone() ? 100 : 112);
    }

    public static JBSize<Integer> appBannerControlSize(Rect viewFrame) {
        return new JBSize<>(viewFrame.width(), appBannerControlHeight(viewFrame.width()));
    }

    private Rect getIconViewBounds() {
        // The icon area is a square whose side equals the control's height, at the left edge.
        return new Rect(0, 0, getMeasuredHeight(), getMeasuredHeight());
    }

    private Rect getIconImageViewBounds() {
        int iconSize = JBResource.getPxInt(70);
        return new Rect(0, 0, iconSize, iconSize);
    }

    private int getIconImageViewMarginLeft() {
        return JBDevice.getScreenType().isPhone() ? 0 : -JBResource.getPxInt(6);
    }

    private Rect getTitleViewBounds(JBSize<Integer> getOpenButtonSize) {
        int titleViewLeft = getMeasuredHeight() + getTitleViewMarginLeft();
        int titleViewTop = (getMeasuredHeight() - getTitleViewHeight()) / 2;
        int titleViewWidth = getMeasuredWidth() - (getOpenButtonSize.width + getMeasuredHeight() + getOpenButtonMarginWidth() + getTitleViewMarginLeft() + getTitleViewMarginRight());
        return new Rect(titleViewLeft, titleViewTop, titleViewLeft + titleViewWidth, titleViewTop + getTitleViewHeight());
    }

    private int getTitleViewMarginLeft() {
        return -JBResource.getPxInt(JBDevice.getScreenType().isPhone() ? 1 : 13);
    }

    private int getTitleViewMarginRight() {
        return JBResource.getPxInt(JBDevice.getScreenType().isTablet() ? 21 : 15);
    }

    private int getTitleViewHeight() {
        // The column holds three lines when the additional label is used and two otherwise, with
        // taller values on tablets.
        int height = useAdditionalTitleLabel() ? (JBDevice.getScreenType().isTablet() ? 59 : 53) : (JBDevice.getScreenType().isTablet() ? 35 : 31);
        return JBResource.getPxInt(height);
    }

    private int getTitleLabelFontSize() {
        return JBResource.getPxInt(JBDevice.getScreenType().isTablet() ? 17 : 15);
    }

    private int getTitleLabelHeight() {
        // Font size plus padding above and below: on a phone, 15 + 4 * 2 = 23.
        return getTitleLabelFontSize() + (getTitleLabelPaddingTopBottom() * 2);
    }

    private int getTitleLabelMarginTop() {
        return JBResource.getPxInt(0);
    }

    private int getTitleLabelPaddingTopBottom() {
        return JBResource.getPxInt(4);
    }

    private int getSubtitleLabelFontSize() {
        return JBResource.getPxInt(JBDevice.getScreenType().isTablet() ? 14 : 12);
    }

    private int getSubTitleLabelHeight() {
        return getSubtitleLabelFontSize() + (getSubTitleLabelPaddingTopBottom() * 2);
    }

    private int getSubTitleLabelMarginTop() {
        return JBResource.getPxInt(0);
    }

    private int getSubTitleLabelPaddingTopBottom() {
        return JBResource.getPxInt(4);
    }

    private int getAdditionalTitleLabelFontSize() {
        return JBResource.getPxInt(JBDevice.getScreenType().isTablet() ? 14 : 13);
    }

    private int getAdditionalTitleLabelHeight() {
        return getAdditionalTitleLabelFontSize() + (getAdditionalTitleLabelPaddingTopBottom() * 2);
    }

    private int getAdditionalTitleLabelMarginTop() {
        return JBResource.getPxInt(1);
    }

    private int getAdditionalTitleLabelPaddingTopBottom() {
        return JBResource.getPxInt(4);
    }

    private boolean useAdditionalTitleLabel() {
        return false;
    }

    private int getLineViewHeight() {
        int height = JBResource.getPxInt(0.5f);
        // Half a unit can round to 0 px on low-density screens, so the line keeps a minimum of 1
        // px to stay visible.
        return height == 0 ? 1 : height;
    }

    private Rect getLineViewBounds() {
        // A full-width strip at the bottom edge of the control.
        return new Rect(0, getMeasuredHeight() - getLineViewHeight(), getMeasuredWidth(), getMeasuredHeight());
    }

    private int getOpenButtonWidth() {
        return JBResource.getPxInt(JBDevice.getScreenType().isPhone() ? 50 : 55);
    }

    private int getOpenButtonHeight() {
        return JBResource.getPxInt(JBDevice.getScreenType().isPhone() ? 24 : 28);
    }

    private int getOpenButtonMarginWidth() {
        return JBResource.getPxInt(JBDevice.getScreenType().isPhone() ? 14 : 15);
    }

    private int getOpenButtonFontSize() {
        return JBResource.getPxInt(JBDevice.getScreenType().isPhone() ? 14 : 16);
    }

    private int getOpenButtonPaddingMaxWidth() {
        return JBDevice.getScreenType().isTablet() ? JBResource.getPxInt(12) : JBResource.getPxInt(12);
    }

    private int getOpenButtonPaddingMinWidth() {
        return JBResource.getPxInt(JBDevice.getScreenType().isTablet() ? 5 : 4);
    }

    private String getPackage() {
        return packageName;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Steps run in a fixed order: store the map, read the ids, decide the type, set the icon,
     * rebuild the button, empty the labels, then lay out. The raw map's values are cast to String,
     * so a non-string value under these keys throws ClassCastException. Passing null drops the
     * stored map without clearing it.
     */
    public void setOptions(HashMap options) {

        // Passing the same map again skips the clear. Passing a different one clears the old map's
        // contents before replacing it.
        if(this.options != options) {
            if (this.options != null) {
                this.options.clear();
                this.options = null;
            }
            this.options = options;
        }

        if(options != null) {

            productId = (String) options.get("productId");
            packageName = (String) options.get("packageName");

            // Type must be decided before initGetOpenButton, which reads it to choose the button
            // text.
            type = JBFeature.getInstalledPackage(getPackage()) ? Type.OPEN : Type.GET;

            iconImageView.setImageDrawable(JBResource.getDrawable((String) options.get("iconImageName")));

            initGetOpenButton();

            // Emptying both labels makes the refreshSubviews below call setLabelTexts with the new
            // options.
            titleLabel.setText("");
            subTitleLabel.setText("");

        } else {
            this.options = null;
        }

        refreshSubviews();
    }

    public Type getType() {
        return type;
    }

}
