/*
 * Builds and lays out one row of an in-app purchase shop list: a square thumbnail on the left, a
 * title with an optional badge and a subtitle in the middle, a price button on the right, a
 * hairline at the bottom, and a white background that turns grey while pressed or selected. The
 * constructor fixes the measured size and creates the children. setOptions fills them from a
 * string map and a ViewType, rebuilds the price button and badge, and calls refreshSubviews, which
 * places every child by hand from the measured size and the dimension getters. The ViewType
 * decides whether the badge shows a discount, a purchased mark or nothing, and whether the price
 * button is shown. prepareAnimate and animate run chained JBAnimator phases that end by running
 * the caller's completion, and release clears the key and options once.
 */
package com.privodex.Moldiv.main.shop;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.control.ui.JBCTextButton;
import com.privodex.lib.control.ui.JBCTextView;
import com.privodex.lib.control.ui.JBCViewGroup;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.text.JBTextLabel;

import java.util.HashMap;
import java.util.List;

/**
 * Sizes come from setMeasuredDimension and children are placed with explicit layout calls, so
 * layout work happens in refreshSubviews, not in a measure pass.
 */
public class ShopItemControl extends JBCViewGroup {

	private static final String TAG = "ShopItemControl";

    /**
     * Guards release so its clearing runs at most once, whether it is called directly or from
     * finalize.
     */
    private boolean release = false;

    /**
     * Chooses the row layout: whether the badge shows a discount or a purchased mark, and whether
     * the price button is shown.
     */
    public static enum ViewType {
        NORMAL,
        DISCOUNT,
        PURCHASED;

        /**
         * Matches the exact constant name only, so any other string gives null; a null argument
         * throws NullPointerException because equals is called on it.
         */
        public static ViewType fromString(String viewType) {

            if (viewType.equals(NORMAL.toString())) return NORMAL;
            else if (viewType.equals(DISCOUNT.toString())) return DISCOUNT;
            else if (viewType.equals(PURCHASED.toString())) return PURCHASED;
            else return null;
        }

        // Unknown values fall back to NORMAL.
        public final ViewType fromInt(int value) {

            // Values 0, 1 and 2 follow the declaration order of the constants.
            if (value == 0) return NORMAL;
            else if (value == 1) return DISCOUNT;
            else if (value == 2) return PURCHASED;
            else return NORMAL;
        }
    }

    /**
     * Selects the sequence run by prepareAnimate and animate; NORMAL_BOUNCE and
     * NO_BACKGROUND_BOUNCE take the same path in animate and differ only in prepareAnimate.
     */
    public static enum AnimationType {
        NORMAL_BOUNCE,
        NO_BACKGROUND_BOUNCE,
        TITLE_BOUNCE,
        SMALL_BOUNCE,
        SHOWHIDE_BACKGROUND,
        ACCESSORY_VIEW;
    }

	/**
	 * Current layout mode; null until setOptions runs, and initPriceButton treats null like any
	 * non-purchased row.
	 */
	public ViewType viewType;

    /**
     * Item data read through the keys imageName, title, subTitle and accessoryViewType; this
     * control clears the old map when a different one is set and on release.
     */
    private HashMap<String, String> options;

    private ImageView thumbnailView;

    /**
     * Holds the title label, the subtitle and the badge so they move and scale as one; replaced
     * each time newSubViewsToSuperview runs.
     */
    private JBCViewGroup titleView;

    private JBCTextView titleLabel;
    private JBTextLabel subTitleLabel;
    /**
     * Badge drawn to the right of the title text; rebuilt by initAccessoryView for DISCOUNT and
     * PURCHASED and left empty for other types.
     */
    private JBCViewGroup accessoryView;

    private JBCTextButton priceButton;

    private View lineView;

    /**
     * White base drawn under the other children; refreshHighlightedSelected switches it to the
     * highlight grey while pressed or selected.
     */
    private JBCViewGroup backgroundView;
    /**
     * Overlay inside the background that the animations fade in and out; kept INVISIBLE outside an
     * animation.
     */
    private View backgroundAnimationView;

    /**
     * Product key passed to JBCInAppService for the price text and the ownership check; set to
     * null by release.
     */
    public String inAppKey;


    /**
     * Runs release when the object is finalized, in case it was never called directly.
     */
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    /**
     * Clears the key and the options map once; later calls return at once because of the release
     * flag.
     */
    public void release() {

        if (release) return;
        release = true;

        inAppKey = null;

        if (options != null) {
            options.clear();
            options = null;
        }
    }


    /**
     * Only the width and height of bounds are used; setMeasuredDimension must run before init
     * because the children are measured from getMeasuredWidth and getMeasuredHeight.
     */
    public ShopItemControl(Context context, Rect bounds, String inAppKey) {
		super(context);

		setInteractionEnabled(true);

		// Lets children draw past their own bounds, which the 1.05 scale of the title and price
		// button in TITLE_BOUNCE can need.
		this.setClipChildren(false);

		this.setMeasuredDimension(bounds.width(), bounds.height());

		init(context, inAppKey);
    }


    /**
     * Order matters: the background is added first so it draws beneath, then the line and
     * thumbnail, then the title and price button; initPriceButton and initAccessoryView must come
     * after newSubViewsToSuperview, which creates the views they use.
     */
    private void init(Context context, String inApp) {

        inAppKey = inApp;

        // Background view.
        backgroundView = new JBCViewGroup(context);
        // Measured with unspecified specs as a placeholder; the real bounds are set in
        // refreshSubviews.
        backgroundView.measure(0, 0);
        backgroundView.setBackgroundColor(Color.WHITE);
        addView(backgroundView);

        // Background animation view.
        backgroundAnimationView = new View(context);
        backgroundAnimationView.measure(0, 0);
        backgroundAnimationView.setVisibility(View.INVISIBLE);
        // Sits inside the background, so the highlight overlay draws above the white base but
        // below the thumbnail, title and price button.
        backgroundView.addView(backgroundAnimationView);

        // Line view.
        lineView = new View(context);
        lineView.measure(0, 0);
        lineView.setBackgroundColor(Color.parseColor("#e9e9e9"));
        addView(lineView);

        // Thumbnail view.
        thumbnailView = new ImageView(context);
        thumbnailView.measure(0, 0);
        addView(thumbnailView);

        newSubViewsToSuperview(backgroundView);

        initPriceButton();

        initAccessoryView();

        // Resets the counter that the ACCESSORY_VIEW animation waits on.
        animatingCount = 0;
    }

    /**
     * Styles the price button for any type but PURCHASED; a PURCHASED row keeps the button
     * unstyled and refreshSubviews collapses it to zero size.
     */
    private void initPriceButton() {

        if (viewType != ViewType.PURCHASED) {

            // setBackground exists from API 16, so older versions take the setBackgroundDrawable
            // branch.
            if (Build.VERSION.SDK_INT >= 16) {
                priceButton.setBackground(JBResource.getDrawable("iap_square_blue"));
            }
            else {
                priceButton.setBackgroundDrawable(JBResource.getDrawable("iap_square_blue"));
            }

            // Sized at the local origin; refreshSubviews moves it to the right edge of the row.
            priceButton.layout(0, 0, getPriceButtonWidth(), getPriceButtonHeight());

            priceButton.setText(getPriceString());
            priceButton.setTextColor(getPurchaseColor());

            if (Build.VERSION.SDK_INT >= 17) {
                priceButton.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            }
            // Gravity is set on every API level; from API 17 the text alignment is told to follow
            // it.
            priceButton.setGravity(Gravity.CENTER);
            priceButton.setIncludeFontPadding(false);

            // getPriceButtonFontSize already returns pixels, so the size is given in raw pixel
            // units.
            priceButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPriceButtonFontSize());
        }
    }

    private void initAccessoryView() {

        // Removes the previous badge so repeated calls do not stack children; any type but
        // DISCOUNT and PURCHASED leaves the badge empty.
        accessoryView.removeAllViews();

        if (viewType == ViewType.DISCOUNT) {

            JBTextLabel label = new JBTextLabel(getContext());
            // The label is measured twice: here at row width, and below at exactly the width of
            // its text.
            label.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getDiscountViewViewHeight(), MeasureSpec.EXACTLY));
            label.setText("50%");

            label.setTextSize(getAccessoryTitleFontSize());
            if (Build.VERSION.SDK_INT >= 17) {
                label.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            }
            label.setTextColor(Color.argb(0xFF, 0x5B, 0x63, 0x69));
            label.setGravity(Gravity.CENTER);

            // The text width read here sets both the badge width and the label width.
            Rect texBounds = label.getTextBounds();

            ImageView imageView = new ImageView(getContext());
            if (Build.VERSION.SDK_INT >= 16) {
                imageView.setBackground(JBResource.getDrawable("iap_square_gray"));
            }
            else {
                imageView.setBackgroundDrawable(JBResource.getDrawable("iap_square_gray"));
            }

            JBSize<Integer> arrowSize = getDiscountViewArrowSize();

            // Get discount view super view width.
            int accessoryWidth = arrowSize.width + getDiscountViewArrowMarginWidth() + getDiscountViewPaddingWidth() * 2 + texBounds.width();

            accessoryView.measure(MeasureSpec.makeMeasureSpec(accessoryWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getDiscountViewViewHeight(), MeasureSpec.EXACTLY));

            label.measure(MeasureSpec.makeMeasureSpec(texBounds.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getDiscountViewViewHeight(), MeasureSpec.EXACTLY));
            imageView.measure(MeasureSpec.makeMeasureSpec(accessoryWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getDiscountViewViewHeight(), MeasureSpec.EXACTLY));

            // Add order sets the drawing order: grey box first, then the text, then the arrow on
            // top.
            accessoryView.addView(imageView);
            accessoryView.addView(label);

            // Discount arrow.
            ImageView arrowImageView = new ImageView(getContext());
            arrowImageView.setImageDrawable(JBResource.getDrawable("iap_arrow_gray"));
            arrowImageView.measure(MeasureSpec.makeMeasureSpec(arrowSize.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(arrowSize.height, MeasureSpec.EXACTLY));
            accessoryView.addView(arrowImageView);

            // Laid out at the local origin; refreshSubviews later moves the badge next to the
            // title text.
            accessoryView.layout(0, 0, accessoryWidth, getDiscountViewViewHeight());

            imageView.layout(0, 0, accessoryWidth, getDiscountViewViewHeight());

            int labelLeft = getDiscountViewPaddingWidth();

            label.layout(labelLeft, 0, labelLeft + texBounds.width(), getDiscountViewViewHeight());

            // Arrow is right-aligned inside the padding; e.g. width 35, arrow 4 and padding 5 give
            // left 26.
            int arrowLeft = accessoryWidth - arrowSize.width - getDiscountViewPaddingWidth();
            // Centres the arrow vertically; e.g. badge height 14 and arrow height 8 give top 3.
            int arrowTop = (getDiscountViewViewHeight() - arrowSize.height) / 2;
            arrowImageView.layout(arrowLeft, arrowTop, arrowLeft + arrowSize.width, arrowTop + arrowSize.height);
        }
        else if (viewType == ViewType.PURCHASED) {

            // Purchased label text comes from a string resource and is shown in upper case.
            String title = JBResource.getString("iap_purchased").toUpperCase();

            Rect titleBound = new Rect();
            Paint textPaint = new Paint();
            textPaint.setTextSize(getAccessoryTitleFontSize());
            // The text width comes from a standalone Paint at the badge font size, before the
            // label is laid out.
            textPaint.getTextBounds(title, 0, title.length(), titleBound);

            JBTextLabel label = new JBTextLabel(getContext());
            label.measure(MeasureSpec.makeMeasureSpec(titleBound.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getDiscountViewViewHeight(), MeasureSpec.EXACTLY));
            label.setText(title);

            label.setTextSize(getAccessoryTitleFontSize());
            if (Build.VERSION.SDK_INT >= 17) {
                label.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            }
            label.setTextColor(Color.argb(0xFF, 0x5B, 0x63, 0x69));
            label.setGravity(Gravity.CENTER);

            ImageView imageView = new ImageView(getContext());
            if (Build.VERSION.SDK_INT >= 16) {
                imageView.setBackground(JBResource.getDrawable("iap_square_gray"));
            }
            else {
                imageView.setBackgroundDrawable(JBResource.getDrawable("iap_square_gray"));
            }

            // Get discount view super view width.
            int purchasedWidth = titleBound.width() + getDiscountViewPaddingWidth() * 2;

            accessoryView.measure(MeasureSpec.makeMeasureSpec(purchasedWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getDiscountViewViewHeight(), MeasureSpec.EXACTLY));
            imageView.measure(MeasureSpec.makeMeasureSpec(purchasedWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getDiscountViewViewHeight(), MeasureSpec.EXACTLY));

            accessoryView.addView(imageView);
            accessoryView.addView(label);

            accessoryView.layout(0, 0, purchasedWidth, getDiscountViewViewHeight());

            // The label is inset by the padding on both sides, so it spans exactly the text width.
            label.layout(getDiscountViewPaddingWidth(), 0, purchasedWidth - getDiscountViewPaddingWidth(), getDiscountViewViewHeight());

            imageView.layout(0, 0, purchasedWidth, getDiscountViewViewHeight());
        }
    }

    /**
     * Creates a new title container, title and subtitle labels, badge and price button on each
     * call, sized from the row's measured size; the previous title container and price button must
     * be removed first, as refreshSubviews(ViewType) does.
     */
    private void newSubViewsToSuperview(View superview) {

        // Container view.
        titleView = new JBCViewGroup(getContext());
        titleView.measure(0, 0);
        titleView.setClipChildren(false);

        // Title label.
        titleLabel = new JBCTextView(getContext(), true);
        titleLabel.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getTitleLabelHeight(), MeasureSpec.EXACTLY));
        titleView.addView(titleLabel);

        // Sub title label.
        subTitleLabel = new JBTextLabel(getContext());
        subTitleLabel.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getSubTitleLabelHeight(), MeasureSpec.EXACTLY));

        titleView.addView(subTitleLabel);

        // Accessory view.
        accessoryView = new JBCViewGroup(getContext());
        // Measured at full row size only for now; initAccessoryView resizes it to the badge size.
        accessoryView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        accessoryView.setClipChildren(false);

        titleView.addView(accessoryView);

        // Purchase button.
        priceButton = new JBCTextButton(getContext(), true);
        priceButton.measure(MeasureSpec.makeMeasureSpec(getPriceButtonWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getPriceButtonHeight(), MeasureSpec.EXACTLY));

        // Attaches the new title container and price button to this control.
        addSubviewsToSuperview(superview);
    }

    private void addSubviewsToSuperview(View superview) {

        // Added after the thumbnail and line, so the title and price button draw above them.
        addView(titleView);
        addView(priceButton);
    }


    /**
     * Rebuilds all title and price views for a type change, refills them from the current options
     * through setOptions, and disables the row when it is PURCHASED; with null options nothing is
     * filled, but layout still runs.
     */
    public void refreshSubviews(ViewType inType) {

        removeView(titleView);
        removeView(priceButton);

        newSubViewsToSuperview(backgroundView);

        setOptions(options, inType);

        setEnabled(inType != ViewType.PURCHASED);
    }

    /**
     * Places the thumbnail, line, background and title container in this control's coordinates,
     * and the title label, subtitle and badge in the title container's coordinates; it reads the
     * measured sizes of the price button and badge, so initPriceButton and initAccessoryView must
     * run first.
     */
    public void refreshSubviews() {

        // Thumbnail view.
        Rect thumbnailBounds = getThumbnailViewBounds();
        thumbnailView.layout(thumbnailBounds.left, thumbnailBounds.top, thumbnailBounds.right, thumbnailBounds.bottom);

        Rect titleBounds;

        if (viewType != ViewType.PURCHASED) {

            // Title view.
            titleBounds = getTitleViewBounds(new JBSize<Integer>(priceButton.getMeasuredWidth(), priceButton.getMeasuredHeight()));
            titleView.layout(titleBounds.left, titleBounds.top, titleBounds.right, titleBounds.bottom);

            // Purchase button.
            int purchaseLeft = getMeasuredWidth() - priceButton.getMeasuredWidth() - getPriceButtonMarginWidth();
            int purchaseTop = (getMeasuredHeight() - priceButton.getMeasuredHeight()) / 2;
            priceButton.layout(purchaseLeft, purchaseTop, purchaseLeft + priceButton.getMeasuredWidth(), purchaseTop + priceButton.getMeasuredHeight());
        }
        else {

            // Title view.
            titleBounds = getTitleViewBounds(new JBSize<Integer>(0, 0));
            titleView.layout(titleBounds.left, titleBounds.top, titleBounds.right, titleBounds.bottom);

            // Purchase button.
            priceButton.layout(0, 0, 0, 0);
        }


        if (viewType == ViewType.NORMAL) {

            // The top margin is 0, so the label starts one padding above the title container and
            // its text sits at the top edge.
            int labelTop = getTitleLabelMarginTop() - getTitleLabelPaddingTopBottom();

            titleLabel.layout(0, labelTop, titleBounds.width(), labelTop + getTitleLabelHeight());

            titleLabel.measure(MeasureSpec.makeMeasureSpec(titleBounds.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getSubTitleLabelHeight(), MeasureSpec.EXACTLY));
        }
        else {

            // Extra width added to the title label and subtracted again when the badge is placed,
            // so the badge gap stays at getAccessoryViewMarginWidth.
            int titleLabelPadding = JBResource.getPxInt(3);

            // Compute title width.
            int titleWidth = titleBounds.width() - getAccessoryViewMarginWidth() - accessoryView.getMeasuredWidth();
            Rect textBound = titleLabel.getTextBounds();

            // A title wider than the space is clamped to it, while a shorter title shrinks the
            // label to its text so the badge follows the text directly.
            if (titleWidth < textBound.width()) {

                int labelTop = getTitleLabelMarginTop() - getTitleLabelPaddingTopBottom();

                titleLabel.layout(0, labelTop, titleWidth + titleLabelPadding, labelTop + getTitleLabelHeight());

                // textBound is reused as the label's rectangle so the badge can be placed from its
                // right edge and centre.
                textBound.set(0, labelTop, titleWidth + titleLabelPadding, labelTop + getTitleLabelHeight());
            } else {

                int labelTop = getTitleLabelMarginTop() - getTitleLabelPaddingTopBottom();

                titleLabel.layout(0, labelTop, textBound.width() + titleLabelPadding, labelTop + getTitleLabelHeight());

                textBound.set(0, labelTop, textBound.width() + titleLabelPadding, labelTop + getTitleLabelHeight());
            }

            titleLabel.measure(MeasureSpec.makeMeasureSpec(textBound.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getSubTitleLabelHeight(), MeasureSpec.EXACTLY));

            // Accessory view.
            int accessoryViewLeft = textBound.right + getAccessoryViewMarginWidth() - titleLabelPadding;
            // Centres the badge on the label and lifts it slightly; e.g. label centre 10 and badge
            // height 14 give 10 - 7 - 0.75 = 2.25, truncated to 2.
            int accessoryViewTop = (int) (textBound.centerY() - getDiscountViewViewHeight() / 2.0f - JBResource.getPx(0.75f));

            accessoryView.layout(accessoryViewLeft, accessoryViewTop,
                    accessoryViewLeft + accessoryView.getMeasuredWidth(), accessoryViewTop + getDiscountViewViewHeight());
        }


        // Sub title label.
        int subTitleLabelTop = titleBounds.height() - getSubTitleLabelHeight() + getSubTitleLabelMarginTop() + getSubTitleLabelPaddingTopBottom();
        subTitleLabel.layout(0, subTitleLabelTop, subTitleLabel.getMeasuredWidth(), subTitleLabelTop + getSubTitleLabelHeight());

        // Line view.
        Rect lineBounds = getLineViewBounds();
        lineView.layout(lineBounds.left, lineBounds.top, lineBounds.right, lineBounds.bottom);

        // Background.
        backgroundView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());

        // Background focus.
        backgroundAnimationView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Price text comes from the in-app service for this item's key.
     */
    private String getPriceString() {
        return JBCInAppService.getPriceString(inAppKey);
    }

    /**
     * Lays out children only when the bounds change; content changes run refreshSubviews through
     * setOptions instead.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {

        if (changed) {
            refreshSubviews();
        }
    }


    /**
     * Lets a list size a row before it exists: the parent's width and a fixed row height.
     */
    public static JBSize<Integer> itemControlSize(Rect superBounds) {
        return new JBSize<Integer>(superBounds.width(), itemControlHeight(superBounds.width()));
    }

    /**
     * Ownership is asked from the in-app service for this item's key.
     */
    public boolean getOwnedInApp() {
        return JBCInAppService.getOwnedInApp(inAppKey);
    }

    /**
     * options must not be null here; the type comes from its accessoryViewType entry when present,
     * else the current type, and an unrecognised entry gives a null type.
     */
    public void setOptions(HashMap<String, String> options) {
        setOptions(options, options.containsKey("accessoryViewType") ? ViewType.fromString(options.get("accessoryViewType")) : viewType);
    }


    public void setOptions(HashMap<String, String> options, ViewType viewType) {

        // Maps are compared by identity: passing the same map keeps it, while a different map
        // clears the previous one, so a caller must not reuse a map it has replaced.
        if (this.options != options) {

            if (this.options != null) {

                this.options.clear();
                this.options = null;
            }

            this.options = options;
        }

        this.viewType = viewType;

        if (this.options != null) {

            // Fills the row from the imageName, title and subTitle entries.
            thumbnailView.setImageDrawable(JBResource.getDrawable(options.get("imageName")));
            titleLabel.setText(options.get("title"));
            // getTitleLabelFontSize returns pixels, hence the pixel unit.
            titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTitleLabelFontSize());
            titleLabel.setTextColor(Color.parseColor("#2f3336"));
            titleLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            subTitleLabel.setText(options.get("subTitle"));
            subTitleLabel.setTextSize(getSubTitleLabelFontSize());
            subTitleLabel.setTextColor(Color.parseColor("#737b80"));
            subTitleLabel.setClipChildren(false);
            if (Build.VERSION.SDK_INT >= 17) {
                subTitleLabel.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            }
            subTitleLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            // The subtitle spans the full title area, whose width depends on the price button's
            // current measured size.
            int labelWidth = getSubTitleLabelWidth();

            subTitleLabel.measure(MeasureSpec.makeMeasureSpec(labelWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getSubTitleLabelHeight(), MeasureSpec.EXACTLY));

            subTitleLabel.layout(0, 0, labelWidth, getSubTitleLabelHeight());

            // The price button and badge are rebuilt after viewType is updated because both read
            // it.
            initPriceButton();

            initAccessoryView();
        }

        // Layout runs even when options is null, so a type change alone still repositions the
        // children.
        refreshSubviews();
    }

    @Override
    public void setPressed(boolean pressed) {
        // The background colour follows every change of pressed state.
        super.setPressed(pressed);
        refreshHighlightedSelected();
    }



    private void refreshHighlightedSelected() {
        // Grey while pressed or selected, white otherwise.
        backgroundView.setBackgroundColor((isPressed() || isSelected())? getHighlightColor() : Color.WHITE);
    }

    /**
     * Incremented on the main thread when the badge fade ends and polled by a background thread,
     * so it is volatile.
     */
    private volatile int animatingCount;

    /**
     * Sets the starting state for animate and should be called before it with the same type;
     * NO_BACKGROUND_BOUNCE, TITLE_BOUNCE and SMALL_BOUNCE need no preparation.
     */
    public void prepareAnimate(AnimationType type) {

        if (type == AnimationType.NORMAL_BOUNCE) {

            // Prepare background scaling animation.
            backgroundAnimationView.setVisibility(View.INVISIBLE);
            backgroundAnimationView.setBackgroundColor(getHighlightColor());

        }
        else if (type == AnimationType.SHOWHIDE_BACKGROUND) {

            // Prepare background scaling animation.
            backgroundAnimationView.setVisibility(View.VISIBLE);
            backgroundAnimationView.setBackgroundColor(getHighlightColor());
            // Visible but transparent, so the SHOWHIDE_BACKGROUND fade-in starts from nothing.
            backgroundAnimationView.setAlpha(0.0f);
        }
        else if (type == AnimationType.ACCESSORY_VIEW) {

            // The ACCESSORY_VIEW animation fades the badge in from this alpha.
            accessoryView.setAlpha(0.0f);
        }
    }

    public static float animationDuration(AnimationType animationType) {

        // Returns a duration for callers to schedule around; every other type returns 0.
        if (animationType == AnimationType.NORMAL_BOUNCE
                || animationType == AnimationType.NO_BACKGROUND_BOUNCE) {

            return 0.51f;
        }
        else if (animationType == AnimationType.ACCESSORY_VIEW) {

            return 0.31f;
        }

        return 0.0f;
    }


    /**
     * Each branch chains two animation phases and runs completion after the last one; a null
     * completion is skipped.
     */
    public void animate(final AnimationType animationType, final Runnable completion) {

        if (animationType == AnimationType.NORMAL_BOUNCE
                || animationType == AnimationType.NO_BACKGROUND_BOUNCE) {

            // Bring view to front.
            bringToFront();

            // The ease type is shared by later animateViews calls, so it is set before each phase
            // that needs a different curve.
            JBAnimator.setCurrentEaseType(JBAnimator.Interpolator.EaseType.EaseOut);

            // First phase, defined by PressScaleCallback: scale up to 1.15 and fade out the line
            // and overlay.
            JBAnimator.animateViews(0.225f, new PressScaleCallback(), new Runnable() {
                @Override
                public void run() {

                    // Runnable completion.
                    final Runnable runnableCompletion = new Runnable() {
                        @Override
                        public void run() {

                            // Hide background animation view.
                            backgroundAnimationView.setVisibility(INVISIBLE);

                            // Completion.
                            if (completion != null) {
                                completion.run();
                            }
                        }
                    };

                    // Second phase eases in while scaling back to 1.0 and showing the line again.
                    JBAnimator.setCurrentEaseType(JBAnimator.Interpolator.EaseType.EaseIn);

                    JBAnimator.animateViews(0.225f, new JBAnimator.AnimatorsCallback() {
                        @Override
                        public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolderList, List<Animator> animatorList) {

                            // Scaling.
                            viewValuesHolderList.add(JBAnimator.getVVH(ShopItemControl.this, JBAnimator.getScaleXYHolder(1.0f, 1.0f)));

                            // Show line view.
                            viewValuesHolderList.add(JBAnimator.getVVH(lineView, JBAnimator.getAlphaHolder(1.0f)));
                        }
                    }, runnableCompletion);
                }
            });
        }
        else if (animationType == AnimationType.TITLE_BOUNCE) {

            // Posted to the main thread with a 0.05 delay; the second phase sets no ease type, so
            // it reuses the EaseOut set for the first.
            JBThread.runAsync(new Runnable() {
                @Override
                public void run() {

                    JBAnimator.setCurrentEaseType(JBAnimator.Interpolator.EaseType.EaseOut);

                    JBAnimator.animateViews(0.225f, new JBAnimator.AnimatorsCallback() {
                        @Override
                        public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolderList, List<Animator> animatorList) {

                            // The title container and price button scale together, so the row
                            // itself keeps its size.
                            viewValuesHolderList.add(JBAnimator.getVVH(titleView, JBAnimator.getScaleXYHolder(1.05f, 1.05f)));
                            viewValuesHolderList.add(JBAnimator.getVVH(priceButton, JBAnimator.getScaleXYHolder(1.05f, 1.05f)));
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {

                            JBAnimator.animateViews(0.225f, new JBAnimator.AnimatorsCallback() {
                                @Override
                                public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolderList, List<Animator> animatorList) {

                                    viewValuesHolderList.add(JBAnimator.getVVH(titleView, JBAnimator.getScaleXYHolder(1.0f, 1.0f)));
                                    viewValuesHolderList.add(JBAnimator.getVVH(priceButton, JBAnimator.getScaleXYHolder(1.0f, 1.0f)));
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {

                                    if (completion != null) {
                                        completion.run();
                                    }
                                }
                            });
                        }
                    });
                }
            }, JBThread.Type.MAIN, 0.05f);
        }
        else if (animationType == AnimationType.SMALL_BOUNCE) {

            // Like NORMAL_BOUNCE but smaller, 1.045, and without touching the overlay.
            JBThread.runAsync(new Runnable() {
                @Override
                public void run() {

                    // Bring view to front.
                    bringToFront();

                    JBAnimator.setCurrentEaseType(JBAnimator.Interpolator.EaseType.EaseOut);

                    JBAnimator.animateViews(0.225f, new JBAnimator.AnimatorsCallback() {
                        @Override
                        public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolderList, List<Animator> animatorList) {

                            viewValuesHolderList.add(JBAnimator.getVVH(ShopItemControl.this, JBAnimator.getScaleXYHolder(1.045f, 1.045f)));
                            viewValuesHolderList.add(JBAnimator.getVVH(lineView, JBAnimator.getAlphaHolder(0.0f)));
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {

                            JBAnimator.setCurrentEaseType(JBAnimator.Interpolator.EaseType.EaseIn);

                            JBAnimator.animateViews(0.225f, new JBAnimator.AnimatorsCallback() {
                                @Override
                                public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolderList, List<Animator> animatorList) {

                                    viewValuesHolderList.add(JBAnimator.getVVH(ShopItemControl.this, JBAnimator.getScaleXYHolder(1.0f, 1.0f)));
                                    viewValuesHolderList.add(JBAnimator.getVVH(lineView, JBAnimator.getAlphaHolder(1.0f)));
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {

                                    if (completion != null) {
                                        completion.run();
                                    }
                                }
                            });
                        }
                    });
                }
            }, JBThread.Type.MAIN, 0.05f);
        }
        else if (animationType == AnimationType.SHOWHIDE_BACKGROUND) {

            // Fades the highlight overlay in and then out, each phase 0.3 long, and hides it at
            // the end.
            JBThread.runAsync(new Runnable() {
                @Override
                public void run() {

                    // Animate background.
                    JBAnimator.setCurrentEaseType(JBAnimator.Interpolator.EaseType.EaseInOut);

                    JBAnimator.animateViews(0.3f, new JBAnimator.AnimatorsCallback() {
                        @Override
                        public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolderList, List<Animator> animatorList) {

                            viewValuesHolderList.add(JBAnimator.getVVH(backgroundAnimationView, JBAnimator.getAlphaHolder(1.0f)));
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {

                            JBAnimator.setCurrentEaseType(JBAnimator.Interpolator.EaseType.EaseInOut);

                            JBAnimator.animateViews(0.3f, 0.4f, new JBAnimator.AnimatorsCallback() {
                                @Override
                                public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolderList, List<Animator> animatorList) {

                                    viewValuesHolderList.add(JBAnimator.getVVH(backgroundAnimationView, JBAnimator.getAlphaHolder(0.0f)));

                                }
                            }, new Runnable() {
                                @Override
                                public void run() {

                                    // Hide background animation view.
                                    backgroundAnimationView.setVisibility(INVISIBLE);

                                    if (completion != null) {
                                        completion.run();
                                    }
                                }
                            });
                        }
                    });
                }
            }, JBThread.Type.MAIN, 0.1f);
        }
        else if (animationType == AnimationType.ACCESSORY_VIEW) {

            // Snapshot of the counter, so the waiting thread can tell when this badge fade has
            // ended.
            final int nowAnimatingCount = animatingCount;

            // Wait until the animating count changes.
            JBThread.runAsync(new Runnable() {
                @Override
                public void run() {

                    // Polls every 0.01 on a new thread until the fade's end runnable increments
                    // the counter.
                    while (nowAnimatingCount == animatingCount) {
                        JBThread.sleepCurrentThreadUnException(0.01f);
                    }

                    // Completion and the view change are posted back to the main thread;
                    // completion runs before the overlay is hidden.
                    JBThread.runAsyncOnMain(new Runnable() {
                        @Override
                        public void run() {

                            // Completion.
                            if (completion != null) {
                                completion.run();
                            }

                            // Hide background animation view.
                            backgroundAnimationView.setVisibility(INVISIBLE);
                        }
                    });
                }
            }, JBThread.Type.NEW);

            // Show accessory view.
            JBAnimator.animateView(accessoryView, 0.3f, new AccessoryAlphaInCallback(), new Runnable() {
                @Override
                public void run() {

                    // Signals the waiting thread that the badge fade has finished.
                    animatingCount++;
                }
            });
        }
    }


    private Rect getThumbnailViewBounds() {
        // The thumbnail is a square as tall as the row at its left edge; e.g. a 106 high row gives
        // a 106 by 106 thumbnail.
        return new Rect(0, 0, getMeasuredHeight(), getMeasuredHeight());
    }

    /**
     * Title view.
     */
    // Title view padding left margin width.
    private int getTitleViewMarginLeft() {
        // Values below go through JBResource.getPxInt with tablet and phone variants, so all
        // results are in pixels.
        return JBResource.getPxInt(JBDevice.getScreenType().isTablet() ? 15 : 14);
    }

    // Title view padding right margin width.
    private int getTitleViewMarginRight() {
        return JBResource.getPxInt(JBDevice.getScreenType().isTablet() ? 15 : 10);
    }

    // Title view height.
    private int getTitleViewHeight() {
        return JBResource.getPxInt(JBDevice.getScreenType().isTablet() ? 35 : 31);
    }

    // Title view bounds.
    private Rect getTitleViewBounds(JBSize<Integer> priceSize) {

        // Width left after the thumbnail, price button and margins; e.g. width 360, height 106,
        // button 50 and margins 14, 14 and 10 give 360 - 106 - 50 - 14 - 14 - 10 = 166.
        int maxWidth = Math.round(getMeasuredWidth() - getMeasuredHeight() - priceSize.width - getPriceButtonMarginWidth() - getTitleViewMarginLeft() - getTitleViewMarginRight());

        // Starts right of the square thumbnail; e.g. 106 + 14 = 120.
        int left = Math.round(getMeasuredHeight() + getTitleViewMarginLeft());
        // Integer division happens before Math.round; e.g. (106 - 31) / 2 gives 37.
        int top = Math.round((getMeasuredHeight() - getTitleViewHeight()) / 2);

        return new Rect(left, top, left + maxWidth, top + getTitleViewHeight());
    }


    /**
     * Title label.
     */
    // Title label padding top margin height.
    private int getTitleLabelMarginTop() {
        return 0;
    }

    // Title label font size.
    private int getTitleLabelFontSize() {
        return JBResource.getPxInt(JBDevice.getScreenType().isTablet() ? 17 : 15);
    }

    private int getTitleLabelPaddingTopBottom() {
        return JBResource.getPxInt(4);
    }

    // Title label height.
    private int getTitleLabelHeight() {
        // Font size plus padding above and below; e.g. 15 + 4 * 2 = 23 if the conversions were one
        // to one.
        return getTitleLabelFontSize() + getTitleLabelPaddingTopBottom() * 2;
    }


    /**
     * Sub title label.
     */
    // Sub title label padding top margin height.
    private int getSubTitleLabelMarginTop() {
        return 0;
    }

    // Sub title label font size.
    private int getSubTitleLabelFontSize() {
        return JBResource.getPxInt(JBDevice.getScreenType().isTablet() ? 14 : 12);
    }

    private int getSubTitleLabelPaddingTopBottom() {
        return JBResource.getPxInt(4);
    }

    // Sub title label height.
    private int getSubTitleLabelHeight() {
        // Font size plus padding above and below, like the title label.
        return getSubTitleLabelFontSize() + getSubTitleLabelPaddingTopBottom() * 2;
    }

    // Sub title label width.
    private int getSubTitleLabelWidth() {
        // Reads the price button's measured size, so the button must exist when this is called.
        return getTitleViewBounds(new JBSize<Integer>(priceButton.getMeasuredWidth(), priceButton.getMeasuredHeight())).width();
    }

    /**
     * Discount view.
     */
    // Discount view padding left margin width.
    private int getDiscountViewPaddingWidth() {
        return JBResource.getPxInt(JBDevice.getScreenType().isTablet() ? 6 : 5);
    }

    // Discount view arrow margin width.
    private int getDiscountViewArrowMarginWidth() {
        return JBResource.getPxInt(1);
    }

    // Discount view height.
    private int getDiscountViewViewHeight() {
        // Height shared by the badge, its background and its label.
        return JBResource.getPxInt(JBDevice.getScreenType().isTablet() ? 16 : 14);
    }

    // Accessory title font size.
    private int getAccessoryTitleFontSize() {
        return JBResource.getPxInt(JBDevice.getScreenType().isTablet() ? 11 : 10);
    }

    // Accessory view margin with in title view.
    private int getAccessoryViewMarginWidth() {
        return JBResource.getPxInt(7);
    }

    // Price button right margin width.
    private int getPriceButtonMarginWidth() {
        return JBResource.getPxInt(JBDevice.getScreenType().isTablet() ? 15 : 14);
    }

    // Item control height.
    public static int itemControlHeight(int changedSuperBoundsWidth) {
        // The height depends only on whether the device is a tablet; the width argument does not
        // change it.
        return JBResource.getPxInt(JBDevice.getScreenType().isTablet() ? 119 : 106);
    }

    // Purchase button padding width.
    private int getPriceButtonPaddingMinWidth() {

        if (JBDevice.getScreenType().isTablet()) {
            return JBResource.getPxInt(4);
        }
        else {
            return JBResource.getPxInt(4);
        }
    }

    private int getPriceButtonPaddingMaxWidth() {

        if (JBDevice.getScreenType().isTablet()) {
            return JBResource.getPxInt(12);
        }
        else {
            return JBResource.getPxInt(12);
        }
    }

    // Arrow size.
    private JBSize<Integer> getDiscountViewArrowSize() {

        if (JBDevice.getScreenType().isTablet()) {
            return new JBSize<Integer>(JBResource.getPxInt(5), JBResource.getPxInt(8));
        }
        else {
            return new JBSize<Integer>(JBResource.getPxInt(4), JBResource.getPxInt(8));
        }
    }


    /**
     * Line view.
     */
    // Line bounds by width.
    private Rect getLineViewBounds() {

        // Places the line along the bottom edge across the full width.
        int lineTop = Math.round(getMeasuredHeight() - getLineViewHeight());
        return new Rect(0, lineTop, Math.round(0 + getMeasuredWidth()), Math.round(lineTop + getLineViewHeight()));
    }

    // Line view height.
    private int getLineViewHeight() {

        // Half a unit can round to 0 pixels, so the line is kept at least 1 pixel tall.
        int height = JBResource.getPxInt(0.5f);

        if (height == 0) {
            return 1;
        }

        return height;
    }


    /**
     * Purchase button.
     */
    // Button width.
    private int getPriceButtonWidth() {
        return JBResource.getPxInt(JBDevice.getScreenType().isTablet() ? 55 : 50);
    }

    // Button height.
    private int getPriceButtonHeight() {
        return JBResource.getPxInt(JBDevice.getScreenType().isTablet() ? 28 : 24);
    }

    private int getPriceButtonFontSize() {
        return JBResource.getPxInt(JBDevice.getScreenType().isTablet() ? 14 : 12);
    }

    private int getPurchaseColor() {
        return Color.argb(0xFF, 0x40, 0xB1, 0xDD);
    }

    private int getHighlightColor() {
        return Color.parseColor("#FFE6E6E6");
    }

    private int getAnimateColor() {
        return Color.argb(0xFF, 0xFE, 0xE6, 0x93);
    }



    /**
     *  Animator callback.
     */
    class PressScaleCallback extends JBAnimator.AnimatorsCallback {
        /**
         * First NORMAL_BOUNCE phase targets: the row scaled to 1.15, the line hidden and the
         * overlay faded to 0.
         */
        @Override
        public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolderList, List<Animator> animatorList) {

            // Scaling.
            viewValuesHolderList.add(JBAnimator.getVVH(ShopItemControl.this, JBAnimator.getScaleXYHolder(1.15f, 1.15f)));

            // Hide line view.
            viewValuesHolderList.add(JBAnimator.getVVH(lineView, JBAnimator.getAlphaHolder(0.0f)));

            // Fade out background animation view.
            viewValuesHolderList.add(JBAnimator.getVVH(backgroundAnimationView, JBAnimator.getAlphaHolder(0.0f)));
        }
    }

    /**
     * Fades the badge from the 0 alpha set by prepareAnimate ACCESSORY_VIEW up to fully opaque.
     */
    class AccessoryAlphaInCallback extends JBAnimator.AnimatorCallback {
        @Override
        public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolderList) {
            propertyValuesHolderList.add(JBAnimator.getAlphaHolder(1.0f));
        }
    }
}
