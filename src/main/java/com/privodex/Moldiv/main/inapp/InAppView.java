/*
 * Builds a full-screen upgrade offer: a dark backdrop over a centered white card that holds an
 * auto-scrolling image carousel with page dots, a title, two description lines and two purchase
 * buttons placed at the same spot. Every size and position comes from getters built on one content
 * scale taken from the display, and init sizes the container views with exact measure specs first
 * so later getters can read their measured width and height. A countdown from the billing service
 * decides which button shows; while it runs, a badge animation plays once and a Timer posts
 * countDown to the UI thread every 500 ms to update the remaining time and swap buttons when it
 * expires. present fades the view in with input blocked, purchase logs the result and tells the
 * listener, and release stops the timer and carousel, fades out, detaches the view and recycles
 * the carousel bitmaps.
 */
package com.privodex.Moldiv.main.inapp;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.inapp.JBCInAppFrameView;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.control.inapp.billing.JBCInAppBilling;
import com.privodex.lib.control.ui.JBCTextView;
import com.privodex.lib.control.ui.JBCViewGroup;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.others.util.JBAssetUtil;
import com.privodex.lib.ui.JBAutoViewPager;
import com.privodex.lib.ui.text.JBTextAutoResizeView;
import com.privodex.lib.ui.text.JBTextLabel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class InAppView extends JBCInAppFrameView implements JBAutoViewPager.Callback {

    /**
     * Simple class name kept as a log tag.
     */
    private final String TAG = InAppView.class.getSimpleName();

    /**
     * Full-display layer that holds only the close button; it is measured in init before anything
     * else because getCloseButtonBounds, and through it getContentScale, reads its measured width.
     */
    private RelativeLayout closeButtonWrapView;

    /**
     * White card centered in this view; it is measured with exact specs so every bounds getter
     * that reads its measured width or height works before any layout pass.
     */
    private RelativeLayout contentView;
    /**
     * Thin horizontal divider drawn directly above the purchase button area.
     */
    private View contentLineX;
    private View contentLineY;

    /**
     * Image button in the top-right corner of the close-button layer; a click runs closeButton.
     */
    private ImageButton closeButton;

    /**
     * Regular offer button; it shares its bounds with limitedPurchaseButton, and refreshCountDown
     * keeps exactly one of the two visible.
     */
    private InAppButton purchaseButton;
    /**
     * Limited-time offer button, shown while the billing service reports the countdown as
     * available; it carries a tag title with the remaining time and a description line.
     */
    private InAppButton limitedPurchaseButton;

    /**
     * Infinite carousel of upgrade images across the top of the card; this view is its callback,
     * so page changes drive the indicator dots.
     */
    private JBAutoViewPager autoViewPager;

    private JBTextLabel contentTitleLabel;
    /**
     * Two description rows stacked under the title; init gives both the same font size so they
     * read as a pair.
     */
    private JBCTextView[] contentDescriptionLabel;

    /**
     * Drives the 500 ms countdown ticks; besides that, a non-null value marks that the
     * limited-time offer is live, which purchase and getPurchaseComparison check.
     */
    private Timer countDownTimer;

    /**
     * Horizontal row of dots laid over the top of the carousel, one per image.
     */
    private LinearLayout indicatorContainer;
    /**
     * Same dots as indicatorContainer's children, kept in order so pageChanged can index them by
     * page.
     */
    private ArrayList<InAppScrollIndicator> indicators;

    /**
     * Field initializers, including the click and touch listeners, run after super returns and
     * before init, so init can attach them.
     */
    public InAppView(Context context) {
        super(context);

        // Seeds the measured size from the layout params the superclass set, so getMeasuredWidth
        // and getMeasuredHeight return real values before the first layout pass.
        setMeasuredDimension(getLayoutParams().width, getLayoutParams().height);

        init();

    }

    //*********************************************************************************************
    //
    // Public Method
    //
    //*********************************************************************************************

    @Override
    public void present(ViewGroup parentView, HashMap<String, String> data, final Runnable completion) {
        // Blocks all user input while the fade-in runs; it is released only in the animation's end
        // callback, after completion has run.
        JBCInteraction.beginIgnoringAllEvents();

        // Logs which entry route opened the offer, using accessPoint from the superclass.
        JBCLog.logEvent("UpgradePack", JBCLog.getParams("Route", accessPoint));

        parentView.addView(this);
        // Alpha starts at zero so the view is added invisible and PresentFadeInCallback takes it
        // to 1 over 0.3 seconds.
        setAlpha(0f);
        JBAnimator.animateView(this, 0.3f, new PresentFadeInCallback(), new Runnable() {
            @Override
            public void run() {
                // The caller's completion runs before input is re-enabled, so it finishes its own
                // setup without touches getting in.
                if (completion != null)
                    completion.run();

                JBCInteraction.endIgnoringAllEvents();
            }
        });
    }

    /**
     * Starts the billing flow for productKey; only a success updates analytics and informs the
     * listener, and the error callback is empty, so a failure changes nothing here.
     */
    @Override
    public void purchase(String productKey) {
        JBCInAppService.purchase(productKey, new JBCInAppBilling.OnPurchaseListener() {
            @Override
            public void onPurchaseComplete(String productId) {
                // Turns the product id into the label the analytics event records; any id other
                // than the two known keys becomes "Monthly".
                String item = getPurchaseKey(productId);
                Map<String, String> params = new HashMap<>();
                params.put("RoutePurchaseDone", accessPoint);
                params.put("ItemPurchaseDone", item);

                // A live countDownTimer means the limited-time offer was showing, so the remaining
                // countdown, formatted by the service, is added to the event.
                if (countDownTimer != null)
                    params.put("LimitedTimePurchased", JBCInAppService.getCountDownFiveMinuteString(JBCInAppService.getCountDownDuration()));

                JBCLog.logEvent("UpgradePack", params);

                // The listener is optional; with none set the purchase is still logged but nobody
                // else is told.
                if (inAppViewListener != null)
                    inAppViewListener.onInAppViewPurchased(InAppView.this, productId);
            }

            @Override
            public void onPurchaseError(String productId, int errorCode) {

            }
        });
    }

    /**
     * Teardown in a fixed order: superclass release, stop the timer and carousel, fade out over
     * 0.3 seconds, then detach, free images and run completion.
     */
    @Override
    public void release(final Runnable completion) {
        super.release(completion);

        // Stops the countdown and auto-scroll before the fade so no tick or page change reaches
        // views that are about to go away.
        release();

        // Sets full opacity first so FadeOutCallback always animates from 1 down to 0.
        setAlpha(1.0f);
        JBAnimator.animateView(this, 0.3f, new FadeOutCallback(), new Runnable() {
            @Override
            public void run() {
                // The parent may already be gone or may not be a ViewGroup; only then is the view
                // removed.
                if (getParent() != null && getParent() instanceof ViewGroup)
                    ((ViewGroup) getParent()).removeView(InAppView.this);

                // Bitmaps are recycled only after the view is detached, so no ImageView draws a
                // recycled bitmap; the catch covers a missing or different adapter.
                try {
                    if (autoViewPager != null) {
                        ((ImageAdapter) autoViewPager.getAdapter()).release();
                        // Clearing the adapter drops the pager's references to the ImageViews
                        // whose bitmaps were just recycled.
                        autoViewPager.setAdapter(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs last, after the view is detached and its images freed.
                if (completion != null)
                    completion.run();
            }
        });

    }

    //*********************************************************************************************
    //
    // Control Method
    //
    //*********************************************************************************************

    private void release() {
        // Cancel, purge and null together: cancel stops future ticks, purge drops cancelled tasks,
        // and null tells purchase and getPurchaseComparison the offer is no longer counting down.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.purge();
            countDownTimer = null;
        }

        if (autoViewPager != null)
            autoViewPager.stopAutoPageScroll();
    }

    /**
     * Shrinks the card to 90% on a display whose long side equals 480 dp in pixels, and leaves it
     * at 100% otherwise.
     */
    private void setContentViewMatrix(ViewGroup viewGroup) {
        float scale;

        // The long side is cast to int and compared exactly, so only that one size matches; a
        // display one pixel taller keeps scale 1.0.
        if ((int) JBDevice.getDisplaySize().getLongLength() == JBResource.getPx(480)) {
            scale = 0.9f;
        } else
            scale = 1.0f;

        // Scaling is a render transform around the view's center, so the layout bounds and every
        // getter that reads the card's measured size are unaffected.
        viewGroup.setScaleX(scale);
        viewGroup.setScaleY(scale);
    }

    //*********************************************************************************************
    //
    // View Setting Method
    //
    //*********************************************************************************************

    private float getAnimateViewOffsetY() {
        // Extra vertical space between the tag and the text in the animated badge, grown with the
        // content scale.
        return JBResource.getPx(7) * getContentScale();
    }

    private float getAnimatedTextFontSize() {
        // Fractional pixels are floored here and in the other font and margin getters so text and
        // spacing land on whole pixels.
        return (float) Math.floor(JBResource.getPx(19) * getContentScale());
    }

    /**
     * Size of the arrow image after the limited button's description text, 5.5 by 12 dp scaled and
     * floored.
     */
    private JBSize<Integer> getArrowSize() {
        float scale = getContentScale();
        return new JBSize<>((int) Math.floor(JBResource.getPx(5.5f) * scale), (int) Math.floor(JBResource.getPx(12f) * scale));
    }

    /**
     * Builds a dark, nearly opaque panel covering factorRect; scale is accepted but not read.
     */
    private View getBackGroundView(Rect factorRect, float scale) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(factorRect.width(), factorRect.height());

        View view = new View(getContext());
        view.setLayoutParams(layoutParams);

        view.setX(factorRect.left);
        view.setY(factorRect.top);
        view.setBackgroundColor(Color.argb(229, 6, 6, 6));

        return view;
    }

    private float getButtonSizeHeight() {
        // Height of the purchase button area, 92 dp scaled; the line, divider and button bounds
        // all measure up from the card's bottom by this amount.
        return (float) Math.floor(JBResource.getPx(92) * getContentScale());
    }

    private float getButtonSizeWidth() {
        // Buttons span the full width of the card, so contentView must already be measured.
        return contentView.getMeasuredWidth();
    }

    /**
     * A 33 dp square pinned to the right edge of the close-button layer and raised 3 px past its
     * top edge.
     */
    private Rect getCloseButtonBounds() {

        int itemSize = JBResource.getPxInt(33);
        // Left edge of the button: layer width minus button size. With a 720 px layer and a 66 px
        // button, left is 654 and right is 720.
        int rightMargin = closeButtonWrapView.getMeasuredWidth() - itemSize;

        return new Rect(rightMargin, -3, rightMargin + itemSize, itemSize - 3);

    }

    /**
     * Frame for the close-button layer: on a phone whose short side is over 400 dp it is short
     * side by long side; otherwise it is the display's own width and height.
     */
    private Rect getCloseButtonWrapViewBounds() {
        int width = (Integer) JBDevice.getDisplaySize().getShortLength();
        int height = (Integer) JBDevice.getDisplaySize().getLongLength();

        if (!(width <= JBResource.getPx(400)) && JBDevice.getScreenType().isPhone())
            return new Rect(0, 0, width, height);
        else
            return new Rect(0, 0, (Integer) JBDevice.getDisplaySize().width, (Integer) JBDevice.getDisplaySize().height);
    }

    /**
     * Center of this view from its measured size.
     */
    private Point getCloseButtonWrapViewCenter() {
        return new Point(getMeasuredWidth() / 2, getMeasuredHeight() / 2);
    }

    /**
     * Builds a rotation matrix only on phones whose short side is over 400 dp; elsewhere it is the
     * identity matrix.
     */
    private Matrix getCloseButtonWrapViewMatrix() {
        Matrix matrix = new Matrix();
        int smallWidth = (Integer) JBDevice.getDisplaySize().getShortLength();

        if (smallWidth > JBResource.getPx(400) && JBDevice.getScreenType().isPhone()) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int rotation = display.getRotation();
            // Display rotation values 1, 2 and 3 give 90, 180 and -90 multiplied by π/180; any
            // other value gives 0.
            matrix.setRotate(rotation == 1 ? 90f * (float) (Math.PI / 180) : rotation == 2 ? 180f * (float) (Math.PI / 180) : rotation == 3 ? -90f * (float) (Math.PI / 180) : 0);
        }

        return matrix;
    }

    /**
     * Row position 0 sits just under the title; each later row moves down by one row height plus
     * the padding.
     */
    private Rect getContentDescriptionBounds(int position) {
        Rect boundsPrev = getContentTitleBounds();
        JBSize<Integer> size = getContentDescriptionSize();
        // Centers the row horizontally on an even gap: the leftover width is reduced by its own
        // parity before halving. Leftover 111 gives 110 / 2 = 55, and leftover 110 also gives 55.
        int offsetX = (int) ((Math.ceil(contentView.getMeasuredWidth() - size.width) - (Math.ceil(contentView.getMeasuredWidth() - size.width) % 2)) / 2);
        // Padding is negative, so rows overlap slightly. With title bottom 400, margin 6, height
        // 31 and padding -3, row 1 starts at 400 + 6 + 28 = 434.
        int offsetY = (int) Math.round(boundsPrev.bottom + getContentDescriptionMarginTop() + (size.height + getContentDescriptionPadding()) * position);
        return new Rect(offsetX, offsetY, offsetX + size.width, offsetY + size.height);
    }

    private float getContentDescriptionFontSize() {
        return (float) Math.floor(JBResource.getPx(15) * getContentScale());
    }

    private float getContentDescriptionMarginTop() {
        return (float) Math.floor(JBResource.getPx(4) * getContentScale());
    }

    private float getContentDescriptionPadding() {
        // Floor of a negative value rounds away from zero, so -2 dp at scale 1.5 becomes -3 px.
        return (float) Math.floor(JBResource.getPx(-2) * getContentScale());
    }

    private JBSize<Integer> getContentDescriptionSize() {
        JBSize<Integer> size = getContentViewSize();
        // Rows are 40 dp narrower than the card, scaled, and as tall as the title font size.
        return new JBSize<>(Math.round(size.width - (JBResource.getPx(40) * getContentScale())), (int) getContentTitleFontSize());
    }

    private Rect getContentLineXBounds() {
        // The divider sits just above the button area: card height minus button height minus its
        // own 1 px thickness.
        int offsetY = Math.round(contentView.getMeasuredHeight() - getButtonSizeHeight() - getLineLength());
        return new Rect(0, offsetY, contentView.getMeasuredWidth(), (int) (offsetY + getLineLength()));
    }

    private Rect getContentLineYBounds() {
        // Vertical divider 1 px wide, starting 1 dp left of the card's center and spanning the
        // button area's height.
        int offsetX = Math.round((contentView.getMeasuredWidth() / 2) - JBResource.getPx(1));
        int offsetY = Math.round(contentView.getMeasuredHeight() - getButtonSizeHeight() - getLineLength());
        return new Rect(offsetX, offsetY, (int) (offsetX + getLineLength()), (int) (offsetY + getButtonSizeHeight()));
    }

    /**
     * Single factor that drives every size in the card. Tablets use a fixed 1.4; phones scale to
     * the short side unless the card would then be too tall.
     */
    private float getContentScale() {
        // Anything getScreenType does not report as a phone takes the fixed tablet factor.
        if (!JBDevice.getScreenType().isPhone()) {
            return 1.4f;
        }

        float height = (Integer) JBDevice.getDisplaySize().getLongLength();
        // Width-fit factor: short side over 320 dp. Example with getPx as identity: a 360 x 640
        // display gives 1.125, card height 574, plus a 33 px close button is 607, which fits; a
        // 360 x 600 display does not, so the factor becomes 600 / 568 ≈ 1.056.
        float fitScale = (Integer) JBDevice.getDisplaySize().getShortLength() / JBResource.getPx(320);

        // Shrink to the long side when the content and close button would not fit
        if (Math.round((JBResource.getPx(510) * fitScale) / 2) * 2 + getCloseButtonBounds().height() > height) {
            // The close button's height is part of the check, so this must not run before
            // closeButtonWrapView is created and measured in init.
            return height / JBResource.getPx(568);
        }

        return fitScale;
    }

    /**
     * Text starts right below the carousel, which is square and as wide as the card, so its height
     * equals the card width.
     */
    private float getContentStartY() {
        return (Integer) getContentViewSize().width;
    }

    /**
     * Title is centered on the card, sits one scaled margin below the carousel less 6 dp, and gets
     * 8 dp of extra height for descenders.
     */
    private Rect getContentTitleBounds() {
        JBSize<Integer> size = getContentTitleSize();
        // Same even-gap centering as the description rows; example with card 456 and title 345:
        // leftover 111 becomes 110, so left is 55.
        int offsetX = (int) ((Math.ceil(contentView.getMeasuredWidth() - size.width) - (Math.ceil(contentView.getMeasuredWidth() - size.width) % 2)) / 2);
        int offsetY = Math.round(getContentStartY() + getContentTitleMarginTop() - (JBResource.getPx(6)));
        return new Rect(offsetX, offsetY, offsetX + size.width, offsetY + size.height + (JBResource.getPxInt(8)));
    }

    private float getContentTitleFontSize() {
        return (float) Math.floor(JBResource.getPx(21) * getContentScale());
    }

    private float getContentTitleMarginTop() {
        return (float) Math.floor(JBResource.getPx(23) * getContentScale());
    }

    private JBSize<Integer> getContentTitleSize() {
        JBSize<Integer> size = getContentViewSize();
        // Title width is the card width less 74 dp scaled; height equals the title font size.
        return new JBSize<>(Math.round(size.width - (JBResource.getPx(74) * getContentScale())), (int) getContentTitleFontSize());
    }

    private Rect getContentViewBounds() {
        JBSize<Integer> contentViewSize = getContentViewSize();
        return new Rect(0, 0, contentViewSize.width, contentViewSize.height);
    }

    private Point getContentViewCenter() {
        return new Point(getMeasuredWidth() / 2, getMeasuredHeight() / 2);
    }

    /**
     * Base card is 304 x 510 dp; each side is scaled and rounded to an even pixel count so halving
     * for centering gives whole pixels. At scale 1.5, 456 stays 456 and 765 becomes 766.
     */
    private JBSize<Integer> getContentViewSize() {
        float fitScale = getContentScale();
        int width = Math.round((JBResource.getPx(304) * fitScale) / 2) * 2;
        int height = Math.round((JBResource.getPx(510) * fitScale) / 2) * 2;

        return new JBSize<>(width, height);
    }

    private int getIndicatorMarginTop() {
        return JBResource.getPxInt(9);
    }

    private int getIndicatorPaddingWidth() {
        return JBResource.getPxInt(6);
    }

    private JBSize<Integer> getIndicatorSize() {
        return new JBSize<>(JBResource.getPxInt(4.5f), JBResource.getPxInt(4.5f));
    }

    private float getLimitedPurchaseActionButtonMarginBottom() {
        return (float) Math.floor(JBResource.getPx(10) * getContentScale());
    }

    private float getLimitedPurchaseDescriptionMarginTop() {
        return (float) Math.floor(JBResource.getPx(13.5f) * getContentScale());
    }

    private float getLimitedPurchaseFontSize() {
        return (float) Math.floor(JBResource.getPx(25) * getContentScale());
    }

    private float getLimitedPurchasePriceLabelMarginTop() {
        return (float) Math.floor(JBResource.getPx(27.5f) * getContentScale());
    }

    /**
     * Thickness shared by both dividers, and subtracted when placing the horizontal one.
     */
    private float getLineLength() {
        return JBResource.getPx(1f);
    }

    /**
     * Returns the name unchanged.
     */
    private String getLocalizedFontName(String fontName) {
        return fontName;
    }

    /**
     * Price text comes from the billing service for the given product key.
     */
    private String getPriceString(String productKey) {
        return JBCInAppService.getPriceString(productKey);
    }

    private float getPurchaseActionButtonMarginBottom() {
        return (float) Math.floor(JBResource.getPx(21f) * getContentScale());
    }

    /**
     * Both purchase buttons use these bounds, so they sit on top of each other at the bottom of
     * the card.
     */
    private Rect getPurchaseButtonBounds() {
        int offsetY = Math.round(contentView.getMeasuredHeight() - getButtonSizeHeight());
        return new Rect(0, offsetY, (int) (0 + getButtonSizeWidth()), (int) (offsetY + getButtonSizeHeight()));
    }

    /**
     * Returns the A label while the countdown timer exists and the B label otherwise.
     */
    private String getPurchaseComparison() {
        return countDownTimer != null ? "PurchaseComparisonA" : "PurchaseComparisonB";
    }

    private float getPurchaseDescriptionMarginTop() {
        return (float) Math.floor(JBResource.getPx(8f) * getContentScale());
    }

    private float getPurchaseFontSize() {
        return (float) Math.floor(JBResource.getPx(30f) * getContentScale());
    }

    /**
     * Maps a product id, ignoring case, to the label logged as the purchased or attempted item.
     */
    private String getPurchaseKey(String productId) {
        if (productId.equalsIgnoreCase("moldiv.iap005.full2"))
            return "11.99";
        else if (productId.equalsIgnoreCase("moldiv.iap004.full"))
            return "6.99";
        else
            return "Monthly";
    }

    private float getPurchasePriceLabelMarginTop() {
        return (float) Math.floor(JBResource.getPx(15f) * getContentScale());
    }

    /**
     * Carousel frame as wide and tall as the card width, shifted up 1 px so it covers the card's
     * top edge.
     */
    private Rect getScrollViewBounds() {
        JBSize<Integer> size = getScrollViewSize();
        return new Rect(0, -1, size.width, size.height - 1);
    }

    private JBSize<Integer> getScrollViewSize() {
        // Square by design: both sides are the card width, which is also why getContentStartY
        // returns that width.
        return new JBSize<>(getContentViewSize().width, getContentViewSize().width);
    }

    /**
     * Builds the whole tree in a set order: the close-button layer first, since later getters read
     * its measured width, then the card, which every other piece is measured against, then the
     * carousel, labels, divider and buttons, and finally the pager data, dots and countdown.
     */
    private void init() {
        // Consumes every touch that reaches this view, so content underneath the overlay gets
        // none.
        setOnTouchListener(noneTouchListener);

        // Dims whatever lies behind the overlay.
        setBackgroundColor(Color.argb(235, 0, 0, 0));

        // Lets children such as the close button, raised 3 px above the top, and the enlarged
        // badge draw past their parent's bounds.
        setClipChildren(false);

        {
            //Container View
            Rect closeButtonWrapViewBounds = getCloseButtonWrapViewBounds();

            // The layout params alone would not give a size until a layout pass; measuring with
            // exact specs right away gives a measured width that getCloseButtonBounds can read
            // now.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(closeButtonWrapViewBounds.width(), closeButtonWrapViewBounds.height());

            closeButtonWrapView = new RelativeLayout(getContext());
            // Measured before any size getter runs; getContentScale reaches getCloseButtonBounds,
            // which reads this view's measured width.
            closeButtonWrapView.measure(MeasureSpec.makeMeasureSpec(closeButtonWrapViewBounds.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(closeButtonWrapViewBounds.height(), MeasureSpec.EXACTLY));
            closeButtonWrapView.setLayoutParams(layoutParams);

            addView(closeButtonWrapView);
        }

        //Detail View
        {
            // From here on every getter that reads contentView's measured size depends on the
            // exact measure below.
            Rect contentViewBounds = getContentViewBounds();

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(contentViewBounds.width(), contentViewBounds.height());
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            contentView = new RelativeLayout(getContext());
            // Exact measure so that button, line, description and indicator bounds can read the
            // card's size during init.
            contentView.measure(MeasureSpec.makeMeasureSpec(contentViewBounds.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(contentViewBounds.height(), MeasureSpec.EXACTLY));
            contentView.setLayoutParams(layoutParams);

            // Applies the 0.9 scale on a 480 dp-long display; it does not change the measured size
            // the getters use.
            setContentViewMatrix(contentView);

            contentView.setBackgroundColor(Color.WHITE);

            // The badge and button tag overlap the button's top edge and grow to 1.25 times their
            // size, so the card must not clip them.
            contentView.setClipChildren(false);


            addView(contentView);
        }

        //Upgrade Image
        {
            // The carousel frame sits at the card's top, centered, square to the card width.
            Rect upgradeImageScrollViewBounds = getScrollViewBounds();

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(upgradeImageScrollViewBounds.width(), upgradeImageScrollViewBounds.height());
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            RelativeLayout upgradeImageScrollView = new RelativeLayout(getContext());
            upgradeImageScrollView.setLayoutParams(layoutParams);

            contentView.addView(upgradeImageScrollView);

            RelativeLayout.LayoutParams autoPagerViewParams = new RelativeLayout.LayoutParams(upgradeImageScrollViewBounds.width(), upgradeImageScrollViewBounds.height());

            autoViewPager = new JBAutoViewPager(getContext());
            autoViewPager.setLayoutParams(autoPagerViewParams);
            // Regular pages take 2.5 and the first page 1.0 in the pager's own units; the pager is
            // started later, by initCountDown.
            autoViewPager.setPageScrollingDuration(2.5f);
            autoViewPager.setFirstPageScrollingDuration(1.0f);
            // Routes page events to pageChanged, which updates the dots.
            autoViewPager.setCallback(this);

            upgradeImageScrollView.addView(autoViewPager);
        }

        //Close Button
        {
            // The close button goes on the full-display layer, not the card, so it stays in the
            // display corner whatever the card's scale.
            Rect closeButtonBounds = getCloseButtonBounds();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(closeButtonBounds.width(), closeButtonBounds.height());

            closeButton = new ImageButton(getContext());
            closeButton.setLayoutParams(layoutParams);

            // Drawable looked up by name through JBResource.
            closeButton.setImageDrawable(JBResource.getDrawable("tutorial_close"));
            closeButton.setBackgroundColor(Color.TRANSPARENT);

            closeButton.setX(closeButtonBounds.left);
            closeButton.setY(closeButtonBounds.top);

            closeButton.setOnClickListener(closeButtonClickListener);

            closeButtonWrapView.addView(closeButton);

            // The layer was added before the card, so this moves it back on top; without it the
            // card would draw over the close button.
            closeButtonWrapView.bringToFront();
        }

        //Content Title Label
        {
            // Title sits below the square carousel.
            Rect contentTitleBounds = getContentTitleBounds();

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(contentTitleBounds.width(), contentTitleBounds.height());

            contentTitleLabel = new JBTextLabel(getContext());
            contentTitleLabel.setLayoutParams(layoutParams);
            contentTitleLabel.setClipChildren(false);

            contentTitleLabel.setText(JBResource.getString("upgrade_pack"));
            // Font size is in the label's default unit, unlike the description rows, which set
            // pixels explicitly.
            contentTitleLabel.setTextSize(getContentTitleFontSize());
            contentTitleLabel.setTextColor(Color.argb(255, 47, 51, 53));
            contentTitleLabel.setTypeface((Typeface) null, Typeface.BOLD);
            // setTextAlignment exists only from API 17, so older devices rely on gravity alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                contentTitleLabel.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);

            contentTitleLabel.setGravity(Gravity.CENTER);

            contentTitleLabel.setX(contentTitleBounds.left);
            contentTitleLabel.setY(contentTitleBounds.top);

            contentView.addView(contentTitleLabel);
        }

        //Description Label
        {
            // Holds each description's measured pixel width plus 2 dp, used to decide whether both
            // rows need a smaller font.
            float scaleList[] = new float[2];
            contentDescriptionLabel = new JBCTextView[2];
            // Each row gets its own bounds through its row index; both rows have the same width.
            Rect contentDescriptionBounds = getContentDescriptionBounds(0);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(contentDescriptionBounds.width(), contentDescriptionBounds.height());
            contentDescriptionLabel[0] = new JBCTextView(getContext(), false);
            contentDescriptionLabel[0].setLayoutParams(layoutParams);

            contentDescriptionLabel[0].setText(JBResource.getString("iap_description_001"));
            contentDescriptionLabel[0].setTextColor(Color.argb(255, 67, 72, 70));
            contentDescriptionLabel[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, getContentDescriptionFontSize());

            contentDescriptionLabel[0].setX(contentDescriptionBounds.left);
            contentDescriptionLabel[0].setY(contentDescriptionBounds.top);

            contentDescriptionLabel[0].setGravity(Gravity.CENTER);

            contentView.addView(contentDescriptionLabel[0]);

            // From here contentDescriptionBounds holds row 1, which has the same width as row 0,
            // so the width check below covers both rows.
            contentDescriptionBounds = getContentDescriptionBounds(1);

            layoutParams = new RelativeLayout.LayoutParams(contentDescriptionBounds.width(), contentDescriptionBounds.height());
            contentDescriptionLabel[1] = new JBCTextView(getContext(), false);
            contentDescriptionLabel[1].setLayoutParams(layoutParams);

            contentDescriptionLabel[1].setText(JBResource.getString("iap_description_002"));
            contentDescriptionLabel[1].setTextColor(Color.argb(255, 67, 72, 70));
            contentDescriptionLabel[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, getContentDescriptionFontSize());

            contentDescriptionLabel[1].setX(contentDescriptionBounds.left);
            contentDescriptionLabel[1].setY(contentDescriptionBounds.top);

            contentDescriptionLabel[1].setGravity(Gravity.CENTER);

            contentView.addView(contentDescriptionLabel[1]);


            // A Paint at the description font size measures each string's pixel width without
            // drawing it.
            Paint paint = new Paint();
            String target_1 = JBResource.getString("iap_description_001");
            Rect target_1_rect = new Rect();
            paint.setTextSize(getContentDescriptionFontSize());

            paint.getTextBounds(target_1, 0, target_1.length(), target_1_rect);

            Rect target_2_rect = new Rect();
            String target_2 = JBResource.getString("iap_description_002");
            paint.getTextBounds(target_2, 0, target_2.length(), target_2_rect);

            // Adds a 2 dp margin to each measured width before comparing it with the row width.
            scaleList[0] = target_1_rect.width() + JBResource.getPx(2);
            scaleList[1] = target_2_rect.width() + JBResource.getPx(2);

            // Shrink both labels to the same size when either text is too wide
            if (scaleList[0] > contentDescriptionBounds.width() || scaleList[1] > contentDescriptionBounds.width()) {
                // Each ratio is the factor that fits its text into 95% of the row. Row 300 px
                // wide, texts 402 and 252 px: prev ≈ 0.709, next ≈ 1.13; the smaller wins, so a 22
                // px font becomes about 15.6 px on both rows.
                float prev = (contentDescriptionBounds.width() * 0.95f) / scaleList[0];
                float next = (contentDescriptionBounds.width() * 0.95f) / scaleList[1];
                float calculate_value = 0.f;

                // Uses the smaller ratio so the wider text fits and both rows keep one size; a
                // ratio above 1 is never applied because this branch runs only when a text
                // overflows.
                if (prev < next)
                    calculate_value = getContentDescriptionFontSize() * prev;
                else
                    calculate_value = getContentDescriptionFontSize() * next;


                // Both rows get the same computed pixel size even if only one of them overflowed.
                contentDescriptionLabel[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, calculate_value);
                contentDescriptionLabel[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, calculate_value);
            }

        }

        //Line View
        {
            // Divider between the description area and the button area.
            Rect contentLineXBounds = getContentLineXBounds();

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(contentLineXBounds.width(), contentLineXBounds.height());

            contentLineX = new View(getContext());
            contentLineX.setLayoutParams(layoutParams);

            contentLineX.setBackgroundColor(Color.argb(255, 240, 240, 240));

            contentLineX.setX(contentLineXBounds.left);
            contentLineX.setY(contentLineXBounds.top);

            contentView.addView(contentLineX);
        }

        //Purchase Button
        {
            // Regular offer button, priced from the billing service and labeled with the
            // upper-case buy text.
            Rect purchaseButtonBounds = getPurchaseButtonBounds();
            // Argument order, as passed: context, bounds, price, no description, button text, then
            // description top margin, action-button bottom margin, price-label top margin and font
            // size.
            purchaseButton = new InAppButton(getContext(), purchaseButtonBounds, getPriceString("moldiv.iap005.full2"), null, InAppButton.getButtonAttributedString(new JBTextAutoResizeView(getContext()), JBResource.getString("iap_buy_now").toUpperCase()), getPurchaseDescriptionMarginTop(), getPurchaseActionButtonMarginBottom(), getPurchasePriceLabelMarginTop(), getPurchaseFontSize());

            purchaseButton.setX(purchaseButtonBounds.left);
            purchaseButton.setY(purchaseButtonBounds.top);

            purchaseButton.setOnClickListener(purchaseButtonClickListener);

            contentView.addView(purchaseButton);
        }

        //LimitedTime Purchase Button
        {
            // Same bounds as the regular button; refreshCountDown decides which one shows.
            Rect purchaseButtonBounds = getPurchaseButtonBounds();

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(purchaseButtonBounds.width(), purchaseButtonBounds.height());
            // Starts with a single-space description so the description view exists; initCountDown
            // later replaces it with the discount text.
            limitedPurchaseButton = new InAppButton(getContext(), purchaseButtonBounds, getPriceString("moldiv.iap004.full"), InAppButton.getDescriptionAttributedString(new JBTextAutoResizeView(getContext()), " "), InAppButton.getButtonAttributedString(new JBTextAutoResizeView(getContext()), JBResource.getString("iap_buy_now").toUpperCase()), getLimitedPurchaseDescriptionMarginTop(), getLimitedPurchaseActionButtonMarginBottom(), getLimitedPurchasePriceLabelMarginTop(), getLimitedPurchaseFontSize());

            limitedPurchaseButton.setLayoutParams(layoutParams);
            limitedPurchaseButton.setClipChildren(false);

            limitedPurchaseButton.setX(purchaseButtonBounds.left);
            limitedPurchaseButton.setY(purchaseButtonBounds.top);

            // Clicks here buy the limited-time product instead of the regular one.
            limitedPurchaseButton.setOnClickListener(limitedPurchaseButtonClickListener);

            contentView.addView(limitedPurchaseButton);
        }

        // The adapter must exist before initIndicators, which reads its real item count.
        initAutoPagerView();

        initIndicators();

        // Runs last because it toggles both buttons, reads the pager and adds views to the card.
        initCountDown();
    }

    /**
     * Gives the pager a looping adapter and starts it near the middle of its huge range on a page
     * that maps to image 0, so the user can scroll either way for a very long time.
     */
    private void initAutoPagerView() {
        ImageAdapter adapter = new ImageAdapter(getContext());
        autoViewPager.setAdapter(adapter);
        // The pager is told the real count of six images so its auto scroll and callbacks can work
        // in real pages.
        autoViewPager.setAdapterItemCount(adapter.getRealItemCount());

        // Middle of Integer.MAX_VALUE pages: 2147483647 / 2 = 1073741823.
        int startPagePosition = adapter.getCount() / 2;
        // Rounds down to a multiple of the image count so the start page is image 0: 1073741823 %
        // 6 = 3, giving 1073741820.
        startPagePosition = startPagePosition - (startPagePosition % adapter.getRealItemCount());

        autoViewPager.setStartPageIndex(startPagePosition);
    }

    /**
     * Asks the service to start or refresh a countdown, then either plays the limited-offer intro
     * and starts ticking, or shows the regular button.
     */
    private void initCountDown() {
        JBCInAppService.newCountDown();

        // Countdown still running: show the limited button and build a badge with the tag and
        // discount text to animate over it.
        if (JBCInAppService.availableCountDownWithInterval(JBCInAppService.getCountDownDuration())) {
            purchaseButton.setVisibility(View.INVISIBLE);
            limitedPurchaseButton.setVisibility(View.VISIBLE);

            // Sets the button visibility once more from the same countdown check.
            refreshCountDown();
            autoViewPager.startAutoPageScroll();

            // Both prices come from the billing service as numbers so the discount can be
            // computed.
            final Number purchasePrice = JBCInAppService.getPriceNumber("moldiv.iap005.full2");
            Number limitedPrice = JBCInAppService.getPriceNumber("moldiv.iap004.full");

            final String purchasePriceString = getPriceString("moldiv.iap005.full2");

            final RelativeLayout animateView = new RelativeLayout(getContext());

            // Discount rounded to the nearest ten percent. Prices 6 and 10: 1 - 0.6 = 0.4, times
            // 10 is 4, times 10 is 40.
            int percent = Math.round((1.0f - limitedPrice.floatValue() / purchasePrice.floatValue()) * 10) * 10;
            // Text is the full price followed by the percent, for example "$10 40%"; the full
            // price part is struck through below.
            final TextView animatedTextView = InAppButton.getDescriptionAttributedString(new JBTextAutoResizeView(getContext()), String.format("%1$s %2$d%%", purchasePriceString, percent), getAnimatedTextFontSize());

            // Gets the button's description layout for the badge text; its first child must be a
            // JBTextLabel for the cast on the next line.
            JBCViewGroup descriptionView = limitedPurchaseButton.getDescriptionView(animatedTextView);
            // Strikes through the first purchasePriceString.length() characters, which is the full
            // price at the start of the text.
            limitedPurchaseButton.addDescriptionStroke(0, purchasePriceString.length(), InAppButton.getDescriptionPointColor(), (JBTextLabel) descriptionView.getChildAt(0));
            limitedPurchaseButton.addDescriptionTailImage(JBResource.getDrawable("iap_arrow"), new Point(-JBResource.getPxInt(1), 0), getArrowSize(), descriptionView);

            // Tag showing the upper-case limited-time label and the remaining time, two spaces
            // apart.
            View tagView = limitedPurchaseButton.getTagTitleView(String.format("%1$s  %2$s", JBResource.getString("iap_limited_time").toUpperCase(), JBCInAppService.getCountDownString(JBCInAppService.getCountDownDuration())));

            // Copies the measured frames of both parts; offsetTo(0, 0) then keeps only their
            // sizes.
            Rect calculateTextBoundRect = new Rect(descriptionView.getLeft(), descriptionView.getTop(), descriptionView.getRight(), descriptionView.getBottom());

            Rect calculateTagBoundRect = new Rect(tagView.getLeft(), tagView.getTop(), tagView.getRight(), tagView.getBottom());

            calculateTagBoundRect.offsetTo(0, 0);
            calculateTextBoundRect.offsetTo(0, 0);

            // Badge is as wide as the wider part and as tall as both parts stacked plus the scaled
            // gap.
            Rect animateViewBoundRect = new Rect(0, 0, Math.max(calculateTagBoundRect.width(), calculateTextBoundRect.width()), (int) (calculateTagBoundRect.height() + calculateTextBoundRect.height() + getAnimateViewOffsetY()));

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(animateViewBoundRect.width(), animateViewBoundRect.height());

            // Centers the badge horizontally and sets its top half a tag height above the limited
            // button's top, so the tag straddles the button's edge.
            layoutParams.setMargins(
                    (contentView.getMeasuredWidth() - animateViewBoundRect.width()) / 2,
                    (contentView.getMeasuredHeight() - limitedPurchaseButton.getMeasuredHeight()) - (calculateTagBoundRect.height() / 2),
                    0,
                    0
            );
            animateView.setLayoutParams(layoutParams);

            // Dark panel sized to the description text frame; it is faded to zero below.
            final View backGroundView = getBackGroundView(calculateTextBoundRect, 3.0f);

            // Inside the badge the tag is pinned to the top and the description to the bottom,
            // both centered.
            RelativeLayout.LayoutParams tagViewLayoutParam = new RelativeLayout.LayoutParams(calculateTagBoundRect.width(), calculateTagBoundRect.height());
            tagViewLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            tagViewLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            tagView.setLayoutParams(tagViewLayoutParam);

            RelativeLayout.LayoutParams descriptionViewLayoutParam = new RelativeLayout.LayoutParams(calculateTextBoundRect.width(), calculateTextBoundRect.height());
            descriptionViewLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            descriptionViewLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            descriptionView.setLayoutParams(descriptionViewLayoutParam);

            // The description view is moved into the badge for the intro; FinishAnimationRunnable
            // later puts the text back on the button itself.
            animateView.addView(descriptionView);
            animateView.addView(tagView);

            contentView.addView(animateView);

            // Badge starts invisible so the first step can fade it in.
            animateView.setAlpha(0.0f);
            backGroundView.setAlpha(0.0f);
            // Chain scheduled with 0.30f: fade in over 0.15, grow to 1.25 over 0.25, shrink back
            // to 1.0 over 0.25, then finish; each step starts the next from its end callback.
            JBThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    // Each step's callback adds the property targets and its runnable starts the
                    // following step, so the steps never overlap.
                    JBAnimator.animateView(animateView, 0.15f, new FadeInCallback(), new ScaleUpRunnable());
                }

                class FadeInCallback extends JBAnimator.AnimatorCallback {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                        holders.add(JBAnimator.getAlphaHolder(1.0f));
                    }
                }

                class ScaleUpRunnable implements Runnable {

                    @Override
                    public void run() {
                        // Scale in both axes together so the badge grows without distortion.
                        JBAnimator.animateView(animateView, 0.25f, new ScaleUpCallback(), new ScaleDownRunnable());
                    }

                    class ScaleUpCallback extends JBAnimator.AnimatorCallback {
                        @Override
                        public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                            holders.add(JBAnimator.getScaleXHolder(1.25f));
                            holders.add(JBAnimator.getScaleYHolder(1.25f));
                        }

                    }

                    class ScaleDownRunnable implements Runnable {

                        @Override
                        public void run() {
                            // Back to normal size before the badge is removed, so the swap to the
                            // button's own text shows no jump.
                            JBAnimator.animateView(animateView, 0.25f, new ScaleResetCallback(), new FinishAnimationRunnable());
                        }

                        class ScaleResetCallback extends JBAnimator.AnimatorCallback {
                            @Override
                            public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                                holders.add(JBAnimator.getScaleXHolder(1.0f));
                                holders.add(JBAnimator.getScaleYHolder(1.0f));
                            }

                        }

                        class FinishAnimationRunnable implements Runnable {

                            @Override
                            public void run() {

                                // Removes the badge and applies the same text, strike-through and
                                // arrow directly to the button, so the result stays after the
                                // intro.
                                contentView.removeView(animateView);
                                // Same TextView that was shown in the badge.
                                limitedPurchaseButton.setDescriptionAttributedString(animatedTextView);
                                limitedPurchaseButton.addDescriptionStroke(0, purchasePriceString.length(), InAppButton.getDescriptionPointColor());

                                limitedPurchaseButton.addDescriptionTailImage(JBResource.getDrawable("iap_arrow"), new Point(-JBResource.getPxInt(1), 0), getArrowSize());

                                // One immediate tick writes the tag with the current remaining
                                // time, instead of leaving it empty for the first 500 ms.
                                countDown();

                                // Being non-null from here on also marks the offer as live for
                                // purchase and getPurchaseComparison.
                                countDownTimer = new Timer();
                                // First tick after 500 ms, then every 500 ms, on the Timer's own
                                // thread.
                                countDownTimer.schedule(new AnimatedCountDownTask(), 500, 500);
                            }

                            class AnimatedCountDownTask extends TimerTask {

                                @Override
                                public void run() {
                                    // TimerTask runs off the UI thread, so the tick is posted to
                                    // this view's UI thread before countDown touches any views.
                                    post(new AnimatedCountDownRunnable());
                                }

                                class AnimatedCountDownRunnable implements Runnable {

                                    @Override
                                    public void run() {
                                        countDown();
                                    }

                                }

                            }

                        }

                    }
                }

            }, 0.30f);

        } else {

            // No countdown at the first check: refreshCountDown sets the buttons and the pager
            // starts scrolling.
            refreshCountDown();
            autoViewPager.startAutoPageScroll();

            // Rechecks the countdown; only when it now reports available does the button get its
            // tag and a 500 ms ticking timer.
            if (JBCInAppService.availableCountDownWithInterval(JBCInAppService.getCountDownDuration())) {
                limitedPurchaseButton.addTagTitle(JBResource.getString("iap_limited_time").toUpperCase());

                // Ticks every 500 ms after an initial 500 ms wait and posts each tick to the UI
                // thread through CountDownTask.
                countDownTimer = new Timer();
                countDownTimer.schedule(new CountDownTask(), 500, 500);
            }

        }

    }

    /**
     * One dot per real image, laid out left to right and centered on the card near its top; the
     * first dot starts marked to match the start page of image 0.
     */
    private void initIndicators() {
        indicatorContainer = new LinearLayout(getContext());
        indicatorContainer.setOrientation(LinearLayout.HORIZONTAL);

        contentView.addView(indicatorContainer);

        indicators = new ArrayList<>();

        JBSize<Integer> size = getIndicatorSize();
        int paddingWidth = getIndicatorPaddingWidth();
        int measuredWidth = 0;

        // The count comes from the adapter, so adding images to the adapter adds dots without
        // other changes.
        for (int i = 0; i < ((ImageAdapter) autoViewPager.getAdapter()).getRealItemCount(); i++) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size.width, size.height);
            layoutParams.setMargins(0, 0, paddingWidth, 0);

            InAppScrollIndicator indicator = new InAppScrollIndicator(getContext());
            indicator.setLayoutParams(layoutParams);

            indicatorContainer.addView(indicator);

            indicators.add(indicator);

            // Marks the first dot because initAutoPagerView starts on a page that maps to image 0.
            if (i == 0)
                indicator.setMarked(true);

            // Each dot adds its width plus its right margin, so the total includes one margin too
            // many at the end.
            measuredWidth += size.width + paddingWidth;
        }

        // Width wraps the dots; height is exactly one dot.
        indicatorContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, size.height));

        // Removes the trailing margin before centering. Six 9 px dots with 12 px margins: 6 × 21 =
        // 126, less 12 is 114, so left = (card width - 114) / 2.
        int offsetX = (contentView.getMeasuredWidth() - (measuredWidth - paddingWidth)) / 2;
        // Fixed distance from the card top, which puts the dots over the carousel.
        int offsetY = getIndicatorMarginTop();

        indicatorContainer.setX(offsetX);
        indicatorContainer.setY(offsetY);
    }

    /**
     * Runs on the UI thread each tick: while the countdown is available it rewrites the tag with
     * the remaining time; once it isn't, it stops the timer and shows the regular button.
     */
    private void countDown() {
        // Tag text is the upper-case limited-time label, two spaces, then the service's
        // remaining-time string.
        if (JBCInAppService.availableCountDownWithInterval(JBCInAppService.getCountDownDuration()))
            limitedPurchaseButton.addTagTitle(String.format("%1$s  %2$s", JBResource.getString("iap_limited_time").toUpperCase(), JBCInAppService.getCountDownString(JBCInAppService.getCountDownDuration())));
        else {
            // Nulling the timer also makes purchase stop logging a limited-time field and switches
            // getPurchaseComparison to B.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer.purge();
                countDownTimer = null;
            }

            // Swaps back to the regular button now that the countdown has ended.
            refreshCountDown();
        }
    }

    /**
     * Keeps exactly one of the two stacked buttons visible; INVISIBLE rather than GONE keeps the
     * hidden one's layout so both stay in the same place.
     */
    private void refreshCountDown() {
        if (JBCInAppService.availableCountDownWithInterval(JBCInAppService.getCountDownDuration())) {
            limitedPurchaseButton.setVisibility(View.VISIBLE);
            purchaseButton.setVisibility(View.INVISIBLE);
        } else {
            limitedPurchaseButton.setVisibility(View.INVISIBLE);
            purchaseButton.setVisibility(View.VISIBLE);
        }
    }

    //*********************************************************************************************
    //
    // Callback
    //
    //*********************************************************************************************

    @Override
    public void pageWillChange(int page) {

    }

    /**
     * Auto and manual page changes need no extra handling here; pageChanged updates the dots.
     */
    @Override
    public void pageWillAutoChange(int page) {

    }

    /**
     * Marks only the dot whose index equals page and clears the rest; page is compared with real
     * indexes, so a value outside 0 to 5 leaves every dot unmarked.
     */
    @Override
    public void pageChanged(int page) {
        // The adapter is set to null during release, so this guard keeps late page events from
        // casting null.
        if (autoViewPager != null && autoViewPager.getAdapter() != null) {
            for (int i = 0; i < ((ImageAdapter) autoViewPager.getAdapter()).getRealItemCount(); i++) {
                InAppScrollIndicator indicator = indicators.get(i);

                // Each dot is set explicitly, so the previously marked one is cleared in the same
                // pass.
                if (i == page)
                    indicator.setMarked(true);
                else
                    indicator.setMarked(false);
            }
        }
    }


    //*********************************************************************************************
    //
    // EventListener
    //
    //*********************************************************************************************

    private OnClickListener closeButtonClickListener = new CloseButtonClickListener();
    /**
     * These listeners are built when the object is built, before init attaches them.
     */
    private OnClickListener limitedPurchaseButtonClickListener = new LimitedPurchaseClickListener();
    /**
     * Attached to this view in init so touches do not fall through the overlay.
     */
    private OnTouchListener noneTouchListener = new ConsumeTouchListener();
    private OnClickListener purchaseButtonClickListener = new PurchaseClickListener();

    /**
     * Sends close clicks to closeButton.
     */
    class CloseButtonClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            closeButton(view);
        }

    }

    class LimitedPurchaseClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            onLimitedPurchaseButtonClick(view);
        }

    }

    class PurchaseClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            onPurchaseButtonClick(view);
        }

    }

    /**
     * Returns true for every touch event, so all of them stop here.
     */
    class ConsumeTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }

    }

    /**
     * Stops the timer and carousel and tells the listener; removing the view is left to
     * release(Runnable).
     */
    public void closeButton(View view) {
        release();

        // Without a listener the offer stops updating but stays on screen.
        if (inAppViewListener != null)
            inAppViewListener.onInAppViewClosed(InAppView.this);
    }

    /**
     * Logs the attempt with its route and the regular product's item label, then starts the
     * purchase.
     */
    private void onPurchaseButtonClick(View view) {
        JBCLog.logEvent("UpgradePack", JBCLog.getParams("RoutePurchaseTry", accessPoint, "ItemPurchaseTry", getPurchaseKey("moldiv.iap005.full2")));

        purchase("moldiv.iap005.full2");
    }

    /**
     * Same as the regular click but for the limited-time product, which is why its log label
     * differs.
     */
    private void onLimitedPurchaseButtonClick(View view) {
        JBCLog.logEvent("UpgradePack", JBCLog.getParams("RoutePurchaseTry", accessPoint, "ItemPurchaseTry", getPurchaseKey("moldiv.iap004.full")));

        purchase("moldiv.iap004.full");
    }


    //*********************************************************************************************
    //
    // Inner Class
    //
    //*********************************************************************************************

    class CountDownTask extends TimerTask {

        /**
         * Runs on the Timer thread and only posts, so countDown always runs on the UI thread.
         */
        @Override
        public void run() {
            post(new CountDownRunnable());
        }

        class CountDownRunnable implements Runnable {

            @Override
            public void run() {
                countDown();
            }

        }

    }

    /**
     * Pager adapter that reports Integer.MAX_VALUE pages over six image views, so position % 6
     * picks the view and the carousel loops.
     */
    public class ImageAdapter extends PagerAdapter {

        /**
         * Asset paths loaded in order; the count of entries sets the number of real pages and
         * dots.
         */
        private final String[] RESOURCE_NAME = new String[]{
                "setting/iap_upgrade_01.jpg",
                "setting/iap_upgrade_02.jpg",
                "setting/iap_upgrade_03.jpg",
                "setting/iap_upgrade_04.jpg",
                "setting/iap_upgrade_05.jpg",
                "setting/iap_upgrade_06.jpg",
        };

        /**
         * Loaded bitmaps, appended as each load finishes; release recycles every entry.
         */
        private List<Bitmap> bitmapList;
        /**
         * One ImageView per asset at the same index, reused for every page that maps to it.
         */
        private List<ImageView> imageViewList;

        public ImageAdapter(Context context) {
            bitmapList = new ArrayList<>();

            imageViewList = new ArrayList<>();

            initImageView(context);
        }

        /**
         * Creates every ImageView now and schedules each bitmap load, so the views exist before
         * the pager asks for pages.
         */
        private void initImageView(Context context) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            // One view per asset path; six in total.
            for (int i = 0; i < RESOURCE_NAME.length; i++) {

                // Create views
                final ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(layoutParams);
                // FIT_START scales the image to fit while keeping its aspect and pins it to the
                // top left.
                imageView.setScaleType(ImageView.ScaleType.FIT_START);

                // Set image.
                final int childPosition = i;
                // Load is handed to JBThread with Type.MAIN, and the bitmap is set on the captured
                // ImageView when it arrives.
                JBThread.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = JBAssetUtil.getBitmap(RESOURCE_NAME[childPosition]);

                        // A missing or unreadable asset returns null and leaves that view empty.
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);

                            // Kept so release can recycle it and instantiateItem can set it again
                            // after destroyItem cleared it.
                            bitmapList.add(bitmap);
                        }

                    }
                }, JBThread.Type.MAIN);

                // Added in index order, so imageViewList.get(i) matches RESOURCE_NAME[i].
                imageViewList.add(imageView);
            }
        }

        /**
         * Clears the bitmap reference before removing the view; instantiateItem sets it again when
         * the page comes back.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView view = (ImageView) object;
            // The bitmap itself is not recycled here, because the same view and bitmap are reused
            // for later pages.
            view.setImageBitmap(null);
            container.removeView(view);
        }

        /**
         * A huge count so the user can scroll either way for a long time; getRealItemCount gives
         * the real image count.
         */
        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        /**
         * Real number of images, used for the pager's item count, the start page and the dots.
         */
        public int getRealItemCount() {
            return RESOURCE_NAME.length;
        }

        /**
         * Maps any page to one of the six reused views and sets its bitmap again, since
         * destroyItem cleared it.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Example: page 1073741827 % 6 = 1, which is the second image.
            int tempPosition = position % RESOURCE_NAME.length;

            // Inserted at index 0 of the container; a view already attached elsewhere would make
            // addView throw, so each real image can be shown on only one page at a time.
            container.addView(imageViewList.get(tempPosition), 0);

            // A bitmap may not be loaded yet, so get can throw; the view is still returned and
            // shows nothing until its load sets it.
            try {
                imageViewList.get(tempPosition).setImageBitmap(bitmapList.get(tempPosition));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The view itself is the page key that isViewFromObject compares by identity.
            return imageViewList.get(tempPosition);
        }

        /**
         * Identity check, since instantiateItem returns the page view itself.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (ImageView) object;
        }

        /**
         * Recycles every loaded bitmap; views must stop drawing them first, so this runs only
         * after the overlay is detached.
         */
        public void release() {
            for (Bitmap bitmap : bitmapList) {
                bitmap.recycle();
            }
        }

    }

    /**
     * Animation target for present: alpha to 1.
     */
    class PresentFadeInCallback extends JBAnimator.AnimatorCallback {
        @Override
        public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
            holders.add(JBAnimator.getAlphaHolder(1.0f));
        }
    }

    /**
     * Animation target for release: alpha to 0.
     */
    class FadeOutCallback extends JBAnimator.AnimatorCallback {
        @Override
        public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
            holders.add(JBAnimator.getAlphaHolder(0.0f));
        }
    }

}
