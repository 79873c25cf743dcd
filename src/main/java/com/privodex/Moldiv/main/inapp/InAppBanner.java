/*
 * Draws a fixed-size custom banner that offers in-app purchase packs, or an unlock prompt for
 * UNLOCK. The constructor builds the children for the given Type: a purchase banner has a title
 * and price on the top row and a description below, plus a discount badge for LAYOUT. UNLOCK has a
 * single row with a title and an image. The constructor also sets the banner's measured size.
 * onMeasure keeps that size and measures the children only once, guarded by the measured flag,
 * shrinking any row wider than maxContentWidth. onLayout then centers each row horizontally around
 * fixed center Y values. dispatchDraw re-reads the price from JBCInAppService and re-measures when
 * it changes. Touches toggle a translucent overlay for press feedback.
 */
package com.privodex.Moldiv.main.inapp;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.control.ui.JBCBaseLayout;
import com.privodex.lib.control.ui.JBCTextView;
import com.privodex.lib.gl.capture.manager.JBGLCaptureViewManager;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

import java.util.LinkedList;
import java.util.List;

public class InAppBanner extends ViewGroup {

    private static final String TAG = InAppBanner.class.getSimpleName();


    // Static method
    ///////////////////////////////////////////////////////

    public static void addTestBanners(RelativeLayout view) {
        // Stacks one banner of each of four purchase types in the capture manager's root layout.
        // Each banner's top margin is its index times (banner height + 10 converted px); for
        // example, the third sits at 2 × (h + gap). The zero-size layout params do not shrink the
        // banners, because onMeasure ignores the parent's specs. The view argument supplies only
        // the Context.
        int height = getBannerHeight(InAppBanner.Type.FILTER);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
        layoutParams.topMargin = 0;

        InAppBanner inAppBanner = new InAppBanner(view.getContext(), InAppBanner.Type.FILTER);
        inAppBanner.setLayoutParams(layoutParams);
        JBGLCaptureViewManager.getManager().getRootLayout().addView(inAppBanner);


        layoutParams = new LinearLayout.LayoutParams(0, 0);
        layoutParams.topMargin = height + JBResource.getPxInt(10);
        inAppBanner = new InAppBanner(view.getContext(), InAppBanner.Type.LAYOUT);
        inAppBanner.setLayoutParams(layoutParams);
        JBGLCaptureViewManager.getManager().getRootLayout().addView(inAppBanner);


        layoutParams = new LinearLayout.LayoutParams(0, 0);
        layoutParams.topMargin = (height + JBResource.getPxInt(10)) * 2;
        inAppBanner = new InAppBanner(view.getContext(), InAppBanner.Type.BACKGROUND);
        inAppBanner.setLayoutParams(layoutParams);
        JBGLCaptureViewManager.getManager().getRootLayout().addView(inAppBanner);


        layoutParams = new LinearLayout.LayoutParams(0, 0);
        layoutParams.topMargin = (height + JBResource.getPxInt(10)) * 3;
        inAppBanner = new InAppBanner(view.getContext(), InAppBanner.Type.STICKER);
        inAppBanner.setLayoutParams(layoutParams);
        JBGLCaptureViewManager.getManager().getRootLayout().addView(inAppBanner);
    }

    /**
     * Plain factory; equivalent to calling the constructor.
     */
    public static InAppBanner getBanner(Context context, Type bannerType) {
        return new InAppBanner(context, bannerType);
    }

    /**
     * UNLOCK banners are 39 and all others 63, both converted to pixels. The Y centers set in the
     * constructor are chosen against these heights.
     */
    public static int getBannerHeight(Type type) {
        return JBResource.getPxInt((type == Type.UNLOCK) ? 39 : 63);
    }

    /**
     * Width is the shorter side of the display, so the banner has the same width in portrait and
     * landscape.
     */
    public static JBSize<Integer> getBannerSize(Type type) {
        return new JBSize<>(JBDevice.getDisplaySize().getShortLength(),
                getBannerHeight(type));
    }


    // Enum
    ///////////////////////////////////////////////////////

    public enum Type {
        FILTER,
        BACKGROUND,
        STICKER,
        LAYOUT,
        UNLOCK;

        /**
         * Product keys for the purchasable types. getPriceString passes the same keys to
         * JBCInAppService. UNLOCK has no product and returns null.
         */
        public final String asInAppKey() {
            if (this == FILTER) {
                return "moldiv.iap002.effect";
            } else if (this == LAYOUT) {
                return "moldiv.iap001.frame";
            } else if (this == BACKGROUND) {
                return "moldiv.iap003.background";
            } else if (this == STICKER) {
                return "moldiv.iap006.sticker";
            } else {
                return null;
            }
        }
    }


    // Property
    ///////////////////////////////////////////////////////

    private int topContentWidth;
    /**
     * Row widths are computed in onMeasure, which also holds topContentWidth. onLayout reads them
     * to center each row. maxContentWidth caps both rows.
     */
    private int bottomContentWidth;
    private int maxContentWidth;

    /**
     * Vertical centers of the rows, measured in pixels from the banner's top edge and set in the
     * constructor.
     */
    private int topContentCenterY;
    private int bottomContentCenterY;

    /**
     * Horizontal gaps in pixels. The discount gaps are set only for LAYOUT banners and stay 0
     * otherwise.
     */
    private int priceSpacing;
    private int discountLayoutSpacing;
    private int discountSpacing;

    private JBCTextView titleTextView;
    private JBCTextView priceTextView;
    private JBCTextView descriptionTextView;

    /**
     * These exist only when useDiscountLayout is true. They stay null otherwise, which is why
     * onMeasure and onLayout test discountLayout for null.
     */
    private JBCBaseLayout discountLayout;
    private ImageView discountBackgroundView;
    private JBCTextView discountTextView;

    /**
     * Created only for UNLOCK. priceTextView and descriptionTextView are created only for the
     * other types, so each branch touches only its own views.
     */
    private ImageView priceImageView;

    private View overlayView;

    private Type bannerType;

    /**
     * While true, onMeasure skips re-measuring the children. dispatchDraw clears it when the price
     * text changes.
     */
    private boolean measured;


    // Override
    ///////////////////////////////////////////////////////

    public InAppBanner(Context context, Type bannerType) {
        super(context);

        // Uses the parameter rather than the field, which is assigned on the next line.
        this.setBackgroundColor(getPointColor(bannerType));
        this.bannerType = bannerType;

        // Initialize
        boolean isUnlock = bannerType == Type.UNLOCK;

        // A purchase banner gets two rows. UNLOCK gets a single row of title plus image.
        if (!isUnlock) {
            titleTextView = new JBCTextView(context);
            titleTextView.setGravity(Gravity.CENTER);
            titleTextView.setIncludeFontPadding(false);
            titleTextView.setTextSizePx(JBResource.getPxInt(19));
            titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
            titleTextView.setText(getTitleString(bannerType));
            titleTextView.setTextColor(getTitleColor());
            this.addView(titleTextView);


            priceTextView = new JBCTextView(context);
            priceTextView.setGravity(Gravity.CENTER);
            priceTextView.setIncludeFontPadding(false);
            priceTextView.setTextSizePx(JBResource.getPxInt(19));
            priceTextView.setTypeface(Typeface.DEFAULT_BOLD);
            priceTextView.setText(getPriceString(bannerType));
            priceTextView.setTextColor(getTitleColor());
            this.addView(priceTextView);

            priceSpacing = JBResource.getPxInt(8);


            descriptionTextView = new JBCTextView(context);
            descriptionTextView.setGravity(Gravity.CENTER);
            descriptionTextView.setIncludeFontPadding(false);
            descriptionTextView.setTextSizePx(JBResource.getPxInt(12));
            descriptionTextView.setText(getDescriptionString(bannerType));
            descriptionTextView.setTextColor(getTitleColor());
            this.addView(descriptionTextView);


            // Only LAYOUT banners show the discount badge.
            if (useDiscountLayout(bannerType)) {
                discountLayout = new JBCBaseLayout(context);
                discountLayout.setViewAlignment(JBCBaseLayout.ViewAlignment.CENTER);
                this.addView(discountLayout);


                discountBackgroundView = new ImageView(context);
                discountBackgroundView.setImageDrawable(getDiscountDrawable());
                discountLayout.addView(discountBackgroundView);


                discountTextView = new JBCTextView(context);
                discountTextView.setIncludeFontPadding(false);
                discountTextView.setGravity(Gravity.CENTER);
                discountTextView.setTextSizePx(JBResource.getPxInt(11));
                discountTextView.setTypeface(Typeface.DEFAULT_BOLD);
                discountTextView.setText(getDiscountString(bannerType));
                // The badge text takes the banner's background color and is drawn over a white
                // rounded background.
                discountTextView.setTextColor(getPointColor(bannerType));
                discountLayout.addView(discountTextView);


                discountLayoutSpacing = JBResource.getPxInt(5);
                discountSpacing = JBResource.getPxInt(9);
            }

            // Within a 63-unit-tall banner, the top row centers at 22 and the bottom row at 44,
            // both converted to pixels.
            topContentCenterY = JBResource.getPxInt(22);
            bottomContentCenterY = JBResource.getPxInt(44);
        } else {
            titleTextView = new JBCTextView(context);
            titleTextView.setGravity(Gravity.CENTER);
            titleTextView.setIncludeFontPadding(false);
            titleTextView.setTextSizePx(JBResource.getPxInt(17));
            titleTextView.setText(getTitleString(bannerType));
            titleTextView.setTextColor(getTitleColor());
            titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
            this.addView(titleTextView);


            priceImageView = new ImageView(context);
            // The drawable is looked up by resource name at runtime.
            priceImageView.setImageResource(JBResource.getId("drawable", "iap_free"));
            this.addView(priceImageView);


            // 19.5 is half of the UNLOCK height of 39, so the single row sits vertically centered.
            topContentCenterY = JBResource.getPxInt(19.5f);
        }




        // Event for selection
        overlayView = new View(context);
        // Black at alpha 0x19 (25 of 255, about 10%) darkens the banner while pressed.
        overlayView.setBackgroundColor(Color.argb(0x19, 0x00, 0x00, 0x00));
        // Hidden until onTouchEvent sees a press.
        overlayView.setVisibility(View.GONE);
        this.addView(overlayView);


        // Measure
        JBSize<Integer> size = getBannerSize(bannerType);
        // Rows may use 90% of the banner width; for example, a width of 1080 gives 972.
        this.maxContentWidth = (int) (size.width * (isUnlock ? 0.9f : 0.9f));
        // This is the only place the banner's size is set. onMeasure reads it back instead of
        // using the parent's specs.
        this.setMeasuredDimension(size.width, size.height);


        // Event interception
        this.setOnClickListener(new NoOpClickListener());
    }


    /**
     * Plays five 100 ms scale steps in sequence (1.05, 0.95, 1.02, 0.98, then 1.0), a shrinking
     * bounce that ends at normal size after 500 ms. The completion runs after the last step.
     */
    public void animate(final Runnable completion) {
        AnimatorSet animatorSet = new AnimatorSet();

        List<Animator> animatorList = new LinkedList<>();
        animatorList.add(JBAnimator.getObjectAnimator(InAppBanner.this, JBAnimator.getScaleXYHolder(1.05f, 1.05f)).setDuration(100));
        animatorList.add(JBAnimator.getObjectAnimator(InAppBanner.this, JBAnimator.getScaleXYHolder(0.95f, 0.95f)).setDuration(100));
        animatorList.add(JBAnimator.getObjectAnimator(InAppBanner.this, JBAnimator.getScaleXYHolder(1.02f, 1.02f)).setDuration(100));
        animatorList.add(JBAnimator.getObjectAnimator(InAppBanner.this, JBAnimator.getScaleXYHolder(0.98f, 0.98f)).setDuration(100));
        animatorList.add(JBAnimator.getObjectAnimator(InAppBanner.this, JBAnimator.getScaleXYHolder(1.0f, 1.0f)).setDuration(100));

        animatorSet.playSequentially(animatorList);
        animatorSet.addListener(new JBAnimator.AnimationListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationCompleted(Animator animator) {
                // A null completion is allowed and simply skipped.
                if (completion != null)
                    completion.run();
            }
        });
        animatorSet.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // priceTextView is null for UNLOCK, so only purchase banners refresh their price.
        if (priceTextView != null) {
            // The price comes from JBCInAppService on every draw, so a price that arrives after
            // construction replaces the shown text.
            String title = getPriceString(bannerType);
            CharSequence currentTitle = priceTextView.getText();

            // Text is replaced only when both values are non-null and differ. This avoids
            // re-measuring on every frame.
            if (currentTitle != null && title != null && !title.equals(currentTitle)) {
                priceTextView.setText(title);

                // Clearing the flag makes the following measure call recompute topContentWidth for
                // the new price width. onMeasure ignores the specs passed here.
                measured = false;
                this.measure(getMeasuredWidthAndState(), getMeasuredHeightAndState());
            }
        }

        super.dispatchDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Purchase banner layout: the top row is title then price, the bottom row is description
        // then optional badge, and each row is centered independently.
        if (bannerType != Type.UNLOCK) {
            // Centers the top row; for example, width 1080 and a row 600 wide give leftX 240.
            int leftX = (this.getMeasuredWidth() - topContentWidth) / 2;

            // Places the title so its middle falls on topContentCenterY. The price reuses this top
            // because it uses the same text size and typeface.
            int top = topContentCenterY - titleTextView.getMeasuredHeight() / 2;
            titleTextView.layout(
                    leftX,
                    top,
                    leftX + titleTextView.getMeasuredWidth(),
                    top + titleTextView.getMeasuredHeight());

            // The price starts priceSpacing to the right of the title's right edge, matching the
            // spacing counted in topContentWidth.
            leftX = titleTextView.getRight() + priceSpacing;

            priceTextView.layout(
                    leftX,
                    top,
                    leftX + priceTextView.getMeasuredWidth(),
                    top + priceTextView.getMeasuredHeight());


            // The bottom row is centered on its own width, so it can start at a different x than
            // the top row.
            leftX = (this.getMeasuredWidth() - bottomContentWidth) / 2;
            top = bottomContentCenterY - descriptionTextView.getMeasuredHeight() / 2;

            descriptionTextView.layout(
                    leftX,
                    top,
                    leftX + descriptionTextView.getMeasuredWidth(),
                    top + descriptionTextView.getMeasuredHeight());


            // The badge is as tall as the description, measured EXACTLY in onMeasure, so sharing
            // the description's top aligns them.
            if (discountLayout != null) {
                leftX = descriptionTextView.getRight() + discountSpacing;
                discountLayout.layout(
                        leftX,
                        top,
                        leftX + discountLayout.getMeasuredWidth(),
                        top + discountLayout.getMeasuredHeight());
            }

        } else {
            // UNLOCK layout: the title is placed at the row's left edge and the image is
            // right-aligned to the row's end. Because topContentWidth is title + 7 converted px +
            // image, the gap between them comes out as that spacing, even after the title is
            // shrunk.
            int leftX = (this.getMeasuredWidth() - topContentWidth) / 2;
            int top = topContentCenterY - titleTextView.getMeasuredHeight() / 2;

            int iconLeftX = leftX + topContentWidth - priceImageView.getMeasuredWidth();
            int iconTop = topContentCenterY - priceImageView.getMeasuredHeight() / 2;

            titleTextView.layout(
                    leftX,
                    top,
                    leftX + titleTextView.getMeasuredWidth(),
                    top + titleTextView.getMeasuredHeight());

            priceImageView.layout(
                    iconLeftX,
                    iconTop,
                    iconLeftX + priceImageView.getMeasuredWidth(),
                    iconTop + priceImageView.getMeasuredHeight());
        }


        // The overlay covers the whole banner.
        overlayView.layout(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
    }

    @Override
    @SuppressLint("WrongConstant")
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the size set in the constructor, whatever the parent asks for.
        this.setMeasuredDimension(this.getMeasuredWidth(), this.getMeasuredHeight());

        // Children may use at most the banner's size in each dimension.
        int childWidthMeasure = MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), MeasureSpec.AT_MOST);
        int childHeightMeasure = MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), MeasureSpec.AT_MOST);


        // Runs only on the first pass, or after dispatchDraw resets the flag.
        if (!measured) {
            measured = true;


            if (bannerType != Type.UNLOCK) {
                titleTextView.measure(childWidthMeasure, childHeightMeasure);
                priceTextView.measure(childWidthMeasure, childHeightMeasure);

                // The top row is title + gap + price.
                topContentWidth = titleTextView.getMeasuredWidth() + priceTextView.getMeasuredWidth() + priceSpacing;


                descriptionTextView.measure(childWidthMeasure, childHeightMeasure);

                int descriptionWidth;

                if (discountLayout != null) {
                    discountTextView.measure(childWidthMeasure, childHeightMeasure);
                    // The discount text's measured size becomes its fixed layout size inside
                    // discountLayout.
                    discountTextView.setLayoutParams(new ViewGroup.LayoutParams(discountTextView.getMeasuredWidth(), discountTextView.getMeasuredHeight()));

                    // The badge is the text width plus discountLayoutSpacing on each side; for
                    // example, text 60 and spacing 5 give 70. The white background is that wide
                    // and 14 converted px tall.
                    int discountLayoutWidth = discountTextView.getMeasuredWidth() + discountLayoutSpacing * 2;
                    // Uses the description's height so the badge matches the bottom row.
                    int discountLayoutHeight = descriptionTextView.getMeasuredHeight();

                    discountBackgroundView.setLayoutParams(new ViewGroup.LayoutParams(discountLayoutWidth, JBResource.getPxInt(14)));
                    discountLayout.measure(
                            MeasureSpec.makeMeasureSpec(discountLayoutWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(discountLayoutHeight, MeasureSpec.EXACTLY));
                    // The bottom row is description + gap + badge.
                    descriptionWidth = descriptionTextView.getMeasuredWidth() + discountLayout.getMeasuredWidth() + discountSpacing;


                } else {
                    descriptionWidth = descriptionTextView.getMeasuredWidth();
                }

                bottomContentWidth = descriptionWidth;


                // Adjust
                if (topContentWidth > maxContentWidth) {
                    titleTextView.measure(
                            MeasureSpec.makeMeasureSpec(maxContentWidth - priceTextView.getMeasuredWidth() - priceSpacing, MeasureSpec.EXACTLY),
                            childHeightMeasure);
                    titleTextView.adjustTextSingleLine();

                    topContentWidth = maxContentWidth;
                }

                // The description shrinks the same way. The badge keeps its full width and only
                // the description's share is reduced.
                if (bottomContentWidth > maxContentWidth) {
                    descriptionWidth = maxContentWidth;

                    if (discountLayout != null) {
                        descriptionWidth = descriptionWidth - discountLayout.getMeasuredWidth() - discountSpacing;
                    }

                    descriptionTextView.measure(
                            MeasureSpec.makeMeasureSpec(descriptionWidth, MeasureSpec.EXACTLY),
                            childHeightMeasure);
                    descriptionTextView.adjustTextSingleLine();

                    bottomContentWidth = maxContentWidth;
                }
            }

            else {
                // This gap is kept only in topContentWidth, which onLayout relies on to place the
                // image.
                int priceImageSpacing = JBResource.getPxInt(7);

                titleTextView.measure(childWidthMeasure, childHeightMeasure);
                // The image is forced to 28×13 (converted px), whatever its drawable's size.
                priceImageView.measure(
                        MeasureSpec.makeMeasureSpec(JBResource.getPxInt(28), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(JBResource.getPxInt(13), MeasureSpec.EXACTLY));


                topContentWidth = titleTextView.getMeasuredWidth() + priceImageSpacing + priceImageView.getMeasuredWidth();

                if (topContentWidth > maxContentWidth) {
                    titleTextView.measure(
                            MeasureSpec.makeMeasureSpec(maxContentWidth - (priceImageSpacing + priceImageView.getMeasuredWidth()), MeasureSpec.EXACTLY),
                            childHeightMeasure);
                    titleTextView.adjustTextSingleLine();

                    topContentWidth = maxContentWidth;
                }
            }

            // Selection event
            overlayView.measure(
                    MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), MeasureSpec.EXACTLY));
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Masked actions ignore the pointer index bits.
        int action = event.getActionMasked();
        // The overlay shows while a finger is down or moving and hides on release or cancel.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            overlayView.setVisibility(View.VISIBLE);
        }
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            overlayView.setVisibility(View.GONE);
        }

        // The base handling performs the click and returns true because the view is clickable,
        // which keeps later events in this gesture coming.
        return super.onTouchEvent(event);
    }


    // Linear
    ///////////////////////////////////////////////////////

    private static int getTitleColor() {
        // Opaque white, used for all text and for the badge background.
        return 0xffffffff;
    }

    /**
     * Purchase banners use a fixed opaque color and UNLOCK uses opaque black. The same color tints
     * the badge text.
     */
    private static int getPointColor(Type bannerType){
        return bannerType != Type.UNLOCK? 0xff3fb1dc : 0xff000000;
    }

    /**
     * Maps each type to a localized string key.
     */
    private static String getTitleString(Type bannerType) {
        String stringKey;

        if (bannerType == Type.FILTER) {
            stringKey = "iap_filters_pack";
        } else if (bannerType == Type.LAYOUT) {
            stringKey = "iap_frames_pack";
        } else if (bannerType == Type.STICKER) {
            stringKey = "iap_stickers_pack";
        } else if (bannerType == Type.BACKGROUND) {
            stringKey = "iap_background_pack";
        } else if (bannerType == Type.UNLOCK) {
            stringKey = "stickers_unlock";
        } else {
            return null;
        }

        return JBResource.getString(stringKey);
    }

    /**
     * The price is looked up from JBCInAppService by the same product keys as asInAppKey. UNLOCK
     * yields null, and dispatchDraw's null check then leaves the text unchanged.
     */
    private static String getPriceString(Type bannerType) {
        String stringKey;

        if (bannerType == Type.FILTER) {
            stringKey = "moldiv.iap002.effect";
        } else if (bannerType == Type.LAYOUT) {
            stringKey = "moldiv.iap001.frame";
        } else if (bannerType == Type.STICKER) {
            stringKey = "moldiv.iap006.sticker";
        } else if (bannerType == Type.BACKGROUND) {
            stringKey = "moldiv.iap003.background";
        } else {
            return null;
        }

        return JBCInAppService.getPriceString(stringKey);
    }

    /**
     * Description keys follow the title keys with a description suffix.
     */
    private static String getDescriptionString(Type bannerType) {
        String stringKey;

        if (bannerType == Type.FILTER) {
            stringKey = "iap_filters_pack_description";
        } else if (bannerType == Type.LAYOUT) {
            stringKey = "iap_frames_pack_description";
        } else if (bannerType == Type.STICKER) {
            stringKey = "iap_stickers_pack_description";
        } else if (bannerType == Type.BACKGROUND) {
            stringKey = "iap_background_pack_description";
        } else if (bannerType == Type.UNLOCK) {
            stringKey = "stickers_unlock";
        } else {
            return null;
        }

        return JBResource.getString(stringKey);
    }

    /**
     * Decides whether the constructor builds the discount badge.
     */
    private static boolean useDiscountLayout(Type bannerType) {
        return bannerType == Type.LAYOUT;
    }

    /**
     * White fill with a corner radius of 2 converted px.
     */
    private static Drawable getDiscountDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(getTitleColor());
        gradientDrawable.setCornerRadius(JBResource.getPx(2f));

        return gradientDrawable;
    }

    /**
     * Picks the badge label's localized string key by type.
     */
    private static String getDiscountString(Type bannerType) {
        return JBResource.getString((bannerType == Type.LAYOUT)? "iap_discount_50_off" : "iap_discount_70_off");
    }


    // Inner class
    ///////////////////////////////////////////////////////

    class NoOpClickListener implements View.OnClickListener {

        // DO NOTHING (JUST INTERCEPT CLICK EVENT)
        @Override
        public void onClick(View view) {

        }
    }

}
