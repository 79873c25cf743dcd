/*
 * Builds a fixed-size round home menu button. It is a content layout holding a filled circle, a
 * pressed-state icon and an optional tinted badge, with an optional title label placed below it at
 * this layout's level. The constructor measures itself before init creates the children, because
 * every child size comes from the measured dimensions, and only then lays itself out so onLayout
 * can position them. A press starts a delayed check; if the finger has not drifted horizontally
 * past a small tolerance by then, a translucent copy of the circle grows, fades and removes
 * itself. setBadgeOffset has to come before the first setBadge, because the badge bounds read the
 * offset.
 */
package com.privodex.Moldiv.main.home;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.lib.control.ui.JBCBaseLayout;
import com.privodex.lib.control.ui.JBCTextView;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBStateList;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.util.JBDrawUtil;

import java.util.List;

public class HomeMenuButton extends JBCBaseLayout {

    private static final String TAG = "HomeMenuButton";

    private RelativeLayout menuContentView;
    private ImageView menuIconView;
    private ImageView badgeView;
    private CircleBgView menuRoundView;
    private JBCTextView menuTitleLabel;

    private int fillColor;
    public  boolean badge;

    /**
     * No default is given, so this stays null until setBadgeOffset is called.
     */
    private Point badgeOffset;

    /**
     * Horizontal slack, 4 scaled by JBResource.getPx, within which a held finger still counts as a
     * tap; vertical movement is not checked.
     */
    private final float TOUCH_TOLERANCE = JBResource.getPx(4);
    private float touchDownX;
    /**
     * Set on ACTION_DOWN and cleared either by horizontal drift or by TouchDownRunnable once it
     * fires, so one press starts at most one ripple.
     */
    private boolean touchDownTap = false;
    /**
     * Counts ripples started by touch that are still running: it goes up before each one starts
     * and down in that ripple's completion.
     */
    private int animatingCount;

    /**
     * CLICK runs a ripple from alpha 0.75 to scale 1.3 over 0.4; START runs a ripple from alpha
     * 0.5 to scale 1.4 over 0.5 and also pulses the content view.
     */
    public enum AnimationType {
        CLICK,
        START
    }

    /**
     * alpha is a 0–255 channel that replaces the alpha of color. Measuring with EXACTLY specs
     * first matters because init sizes every child from getMeasuredWidth and getMeasuredHeight,
     * which would otherwise still be zero.
     */
    public HomeMenuButton(Context context, Rect bounds, String title, int color, int alpha, String normalIconName, String pressIconName) {
        super(context);

        measure(
                MeasureSpec.makeMeasureSpec(bounds.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(bounds.height(), MeasureSpec.EXACTLY)
        );

        setViewAlignment(ViewAlignment.NONE);
        setClipChildren(false);

        init(title, color, alpha, normalIconName, pressIconName);
        // Layout comes after init so the first onLayout call sees changed set to true and places
        // the children that already exist.
        layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    /**
     * Same as the main constructor, with a fully opaque fill (alpha 255).
     */
    public HomeMenuButton(Context context, Rect bounds, String title, int color, String normalIconName, String pressIconName) {
        this(context, bounds, title, color, 255, normalIconName, pressIconName);
    }

    /**
     * Anchors the badge to the top-right of the content view, shifted by badgeOffset; phones get a
     * 19 by 24 box and other screens 24 by 31. For example, with width 100, offset (3, -2) and
     * getPxInt returning its input, the result is Rect(84, -2, 103, 22), which overhangs the edge,
     * so clipping is turned off on the parent views.
     */
    private Rect getMenuBadgeViewBounds() {
        int left;
        int top;

        if (JBDevice.getScreenType().isPhone()) {
            left = menuContentView.getWidth() - JBResource.getPxInt(19) + badgeOffset.x;
            top  = badgeOffset.y;

            return new Rect(left, top, left + JBResource.getPxInt(19), top + JBResource.getPxInt(24));
        }
        else {
            left = menuContentView.getWidth() - JBResource.getPxInt(24) + badgeOffset.x;
            top  = badgeOffset.y;

            return new Rect(left, top, left + JBResource.getPxInt(24), top + JBResource.getPxInt(31));
        }
    }

    private Rect getMenuContentViewBounds() {
        return new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * The icon and the circle use the same square, whose side equals the content width, pinned to
     * the top-left so the two overlap exactly.
     */
    private Rect getMenuIconViewBounds() {
        return new Rect(0, 0, menuContentView.getMeasuredWidth(), menuContentView.getMeasuredWidth());
    }

    private Rect getMenuRoundViewBounds() {
        return new Rect(0, 0, menuContentView.getMeasuredWidth(), menuContentView.getMeasuredWidth());
    }

    /**
     * A full-width band 30 tall whose top sits 31 above the bottom; for example, a height of 120
     * with unscaled pixels gives top 89 and bottom 119.
     */
    private Rect getMenuTitleLabelBounds() {
        int top = getMeasuredHeight() - JBResource.getPxInt(31);

        return new Rect(0, top, 0 + getMeasuredWidth(), top + JBResource.getPxInt(30));
    }

    private float getMenuTitleLabelFontSize() {
        return JBResource.getPx(JBDevice.getScreenType().isPhone() ? 13 : 17);
    }

    private int getMenuTitleLabelTextColor() {
        return Color.argb(0xFF, 51, 51, 51);
    }

    /**
     * Children only receive layout params here; their actual positions are set in onLayout.
     */
    private void init(String title, int color, int alpha, String normalIconName, String pressIconName) {
        // Init menu content view.
        ViewGroup.LayoutParams contentViewLayoutParams;
        Rect contentViewBounds = getMenuContentViewBounds();
        contentViewLayoutParams = new ViewGroup.LayoutParams(contentViewBounds.width(), contentViewBounds.height());

        menuContentView = new RelativeLayout(getContext());
        menuContentView.measure(
                MeasureSpec.makeMeasureSpec(contentViewBounds.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentViewBounds.height(), MeasureSpec.EXACTLY)
        );
        menuContentView.setClipChildren(false);

        addView(menuContentView, 0, contentViewLayoutParams);

        // Init menu round view.
        ViewGroup.LayoutParams roundViewLayoutParams;

        // Keeps the RGB of color but takes its alpha from the separate argument; fillColor is
        // reused later for ripples and to tint the badge.
        fillColor = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));

        Rect roundViewBounds = getMenuRoundViewBounds();
        roundViewLayoutParams = new ViewGroup.LayoutParams(roundViewBounds.width(), roundViewBounds.height());

        menuRoundView = new CircleBgView(getContext());
        menuRoundView.setColor(fillColor);
        menuRoundView.setLayoutParams(roundViewLayoutParams);

        menuContentView.addView(menuRoundView);

        // Init menu icon view.
        ViewGroup.LayoutParams iconViewLayoutParams;

        Rect iconViewBounds = getMenuIconViewBounds();
        iconViewLayoutParams = new ViewGroup.LayoutParams(iconViewBounds.width(), iconViewBounds.height());

        // The normal icon is the default image, and pressIconName is passed for both of the
        // remaining state slots.
        Drawable iconViewDrawable = JBStateList.getStateListDrawable(normalIconName, pressIconName, pressIconName);

        menuIconView = new ImageView(getContext());
        menuIconView.setImageDrawable(iconViewDrawable);
        menuIconView.setLayoutParams(iconViewLayoutParams);

        menuContentView.addView(menuIconView);

        // Init menu title label.
        if(title != null){
            ViewGroup.LayoutParams titleLabelLayoutParams;

            Rect titleLabelBounds = getMenuTitleLabelBounds();
            titleLabelLayoutParams = new ViewGroup.LayoutParams(titleLabelBounds.width(), titleLabelBounds.height());

            menuTitleLabel = new JBCTextView(getContext(), true);
            menuTitleLabel.setGravity(Gravity.CENTER);
            menuTitleLabel.setText(title);
            menuTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getMenuTitleLabelFontSize());
            menuTitleLabel.setTextColor(getMenuTitleLabelTextColor());

            // Appended last, directly in this layout rather than in the content view, so it draws
            // above the content view.
            addView(menuTitleLabel, getChildCount(), titleLabelLayoutParams);
        }

        animatingCount = 0;
    }

    public void animateRoundView(final Runnable completion) {
        animateRoundView(completion, AnimationType.CLICK);
    }

    /**
     * Adds a temporary copy of the circle with the same fill and animates it. The completion
     * removes that copy before running the caller's callback, which may be null.
     */
    public void animateRoundView(final Runnable completion, AnimationType type) {
        ViewGroup.LayoutParams layoutParams;

        Rect viewBounds = getMenuRoundViewBounds();

        layoutParams = new ViewGroup.LayoutParams(viewBounds.width(), viewBounds.height());

        final CircleBgView view = new CircleBgView(getContext());
        view.setAlpha(0.75f);
        view.setColor(fillColor);

        // Index 0 puts the ripple behind the content view, so it shows as a halo around the circle
        // instead of covering the icon.
        addView(view, 0, layoutParams);

        JBAnimator.AnimatorCallback animateCallback;
        float animateDuration;
        Runnable animationCompletion;

        // Laid out by hand because the animation starts at once, without waiting for a layout
        // pass.
        view.layout(
                viewBounds.left, viewBounds.top, viewBounds.right, viewBounds.bottom
        );

        if (type == AnimationType.CLICK) {
            animateDuration = 0.4f;

            animateCallback = new MediumScaleFadeCallback();
            animationCompletion = new Runnable() {
                @Override
                public void run() {
                    removeView(view);

                    if (completion != null) {
                        completion.run();
                    }
                }
            };
        }
        else {
            animateDuration = 0.5f;

            view.setAlpha(0.5f);

            // While the ripple runs, the content view scales to 1.03 over 0.2, and
            // ResetScaleRunnable then scales it back to 1.
            JBAnimator.animateView(menuContentView, 0.2f, new SlightScaleCallback(), new ResetScaleRunnable());

            animateCallback = new LargeScaleFadeCallback();
            animationCompletion = new Runnable() {
                @Override
                public void run() {
                    removeView(view);

                    if (completion != null) {
                        completion.run();
                    }
                }
            };
        }

        JBAnimator.animateView(view, animateDuration, animateCallback, animationCompletion);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Children are repositioned only when this view's bounds change; the badge is placed by
        // setBadge and ripples by animateRoundView.
        if (changed) {
            Rect boundsRect;

            boundsRect = getMenuContentViewBounds();
            menuContentView.layout(
                    boundsRect.left, boundsRect.top, boundsRect.right, boundsRect.bottom
            );

            boundsRect = getMenuRoundViewBounds();
            menuRoundView.layout(
                    boundsRect.left, boundsRect.top, boundsRect.right, boundsRect.bottom
            );

            boundsRect = getMenuIconViewBounds();
            menuIconView.layout(
                    boundsRect.left, boundsRect.top, boundsRect.right, boundsRect.bottom
            );

            // Init title label layout.
            if(menuTitleLabel != null) {
                boundsRect = getMenuTitleLabelBounds();
                menuTitleLabel.layout(
                        boundsRect.left, boundsRect.top, boundsRect.right, boundsRect.bottom
                );
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event so the rest of the gesture keeps arriving here. ACTION_UP
        // is not handled: the ripple is decided 0.12 after the press, so a quick tap that lifts
        // without moving still ripples.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchDownTap = true;
                touchDownX = event.getRawX();
                JBThread.runAsync(new TouchDownRunnable(), 0.12f);
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                if (touchDownTap) {
                    // For example, with a tolerance of 4, a press at rawX 200 stops counting as a
                    // tap once X goes above 204 or below 196.
                    if (event.getRawX() > touchDownX + TOUCH_TOLERANCE ||
                            event.getRawX() < touchDownX - TOUCH_TOLERANCE) {
                        touchDownTap = false;

                    }
                }
            }
            break;

            default:
                break;
        }

        return true;
    }

    /**
     * The click ripple grows to 1.3 times its size while fading to fully transparent.
     */
    class MediumScaleFadeCallback extends JBAnimator.AnimatorCallback {
        @Override
        public void animatorAnimateView(View v, List<PropertyValuesHolder> propertyValuesHolders) {
            propertyValuesHolders.addAll(JBAnimator.getScaleXYHolder(1.3f, 1.3f));
            propertyValuesHolders.add(JBAnimator.getAlphaHolder(0));
        }
    }

    /**
     * The start ripple grows further, to 1.4 times its size, also ending fully transparent.
     */
    class LargeScaleFadeCallback extends JBAnimator.AnimatorCallback {
        @Override
        public void animatorAnimateView(View v, List<PropertyValuesHolder> propertyValuesHolders) {
            propertyValuesHolders.addAll(JBAnimator.getScaleXYHolder(1.4f, 1.4f));
            propertyValuesHolders.add(JBAnimator.getAlphaHolder(0));
        }
    }

    class SlightScaleCallback extends JBAnimator.AnimatorCallback {
        @Override
        public void animatorAnimateView(View v, List<PropertyValuesHolder> propertyValuesHolders) {
            propertyValuesHolders.addAll(JBAnimator.getScaleXYHolder(1.03f, 1.03f));
        }
    }

    class ResetScaleCallback extends JBAnimator.AnimatorCallback {
        @Override
        public void animatorAnimateView(View v, List<PropertyValuesHolder> propertyValuesHolders) {
            propertyValuesHolders.addAll(JBAnimator.getScaleXYHolder(1, 1));
        }
    }

    /**
     * Completion of the pulse: it animates the content view back to scale 1 over 0.2 and passes no
     * further completion.
     */
    class ResetScaleRunnable implements Runnable {
        @Override
        public void run() {
            JBAnimator.animateView(
                    menuContentView, 0.2f, new ResetScaleCallback()
            );
        }
    }

    class TouchDownRunnable implements Runnable {
        @Override
        public void run() {
            // The flag is checked again when the delay fires, so a press that drifted in the
            // meantime gets no ripple, and clearing it afterwards keeps the same press from
            // rippling twice.
            if (touchDownTap) {
                ++animatingCount;

                animateRoundView(new AnimatingEndRunnable());

                touchDownTap = false;
            }
        }

        class AnimatingEndRunnable implements Runnable {
            @Override
            public void run() {
                --animatingCount;
            }
        }
    }

    /**
     * Draws a filled circle at the view's centre with a radius of half the width; because it is
     * always given a square size, the circle touches all four edges.
     */
    class CircleBgView extends View {

        private Paint paint;
        private int   color;

        public CircleBgView(Context context) {
            super(context);

            // The paint is created with color 0 in init; setColor later replaces the paint's color
            // and redraws.
            this.color         = 0;
            init();
        }

        private void init() {
            paint    = JBDrawUtil.getFillPaint(color);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, paint);
        }

        public void setColor(int color) {
            this.color = color;

            paint.setColor(color);
            invalidate();
        }
    }

    /**
     * On the first call, decodes drawable home_new as a mutable ARGB_8888 bitmap, recolors it with
     * fillColor's RGB through JBImage, and adds it to the content view; later calls only toggle
     * visibility. INVISIBLE hides the badge but keeps its space in the layout.
     */
    public void setBadge(boolean badge) {
        if (badgeView == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inMutable = true;
            options.inDither = true;

            Bitmap badgeBitmap = BitmapFactory.decodeResource(getResources(), JBResource.getId("drawable", "home_new"), options);
            badgeBitmap = JBImage.ChangeColorBitmapWithAlphaBitmap(badgeBitmap, Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor));

            Rect viewBounds = getMenuBadgeViewBounds();
            ViewGroup.LayoutParams badgeViewLayoutParams = new ViewGroup.LayoutParams(viewBounds.width(), viewBounds.height());

            badgeView = new ImageView(getContext());
            badgeView.setImageBitmap(badgeBitmap);
            badgeView.setLayoutParams(badgeViewLayoutParams);

            menuContentView.addView(badgeView);

            // Positioned by hand right away so the badge appears at its computed bounds without
            // waiting for a layout pass.
            badgeView.layout(
                    viewBounds.left, viewBounds.top, viewBounds.right, viewBounds.bottom
            );
        }

        this.badge = badge;
        badgeView.setVisibility(this.badge ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A change made after the first setBadge does not move a badge that already exists.
     */
    public void setBadgeOffset(Point offset) {
        this.badgeOffset = offset;
    }

}
