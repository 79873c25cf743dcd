/*
 * Shows a hint bubble: a text label drawn over a background image whose drawable depends on the
 * Type. onMeasure sizes the image view around the measured text plus fixed spacings and gives the
 * whole view that same size. onLayout places the text so the extra arrow spacing sits below it for
 * DEFAULT, DOWN and RIGHT, and above it for UP. Static helpers keep one boolean per identifier in
 * the default shared preferences. The fades go through JBAnimator callbacks that each add one
 * alpha holder.
 */
package com.privodex.lib.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.privodex.lib.control.ui.JBCTextView;
import com.privodex.lib.control.ui.JBCViewGroup;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBResource;

import java.util.List;

public class JBTapHereView extends JBCViewGroup {
    private static final String TAG = "JBTapHereView";
    private JBCTextView textView;
    private View arrowView;
    private Animator stateAnimator;

    private Animator alphaDecreasedAnimator;
    private Animator alphaIncreasedAnimator;
    private Type type;

    public JBTapHereView(Context context, Type type) {
        super(context);
        this.textView = new JBCTextView(getContext());
        this.type = type;
        this.textView.setText(JBResource.getString("tap_here"));
        this.textView.setTextSizePx(JBResource.getDimension("taphere_text_size"));
        this.textView.setTextColor(Color.WHITE);
        this.textView.setGravity(Gravity.CENTER);
        this.arrowView = new ImageView(getContext());
        setViewBackgroundResource(type);
        // The arrow is added first so the text draws on top of it.
        addView(this.arrowView);
        addView(this.textView);
    }

    public static boolean getTapHere(Context context, String identifier) {
        // The key is the identifier prefixed with "JBTapHere-". An identifier that was never
        // stored reads as false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("JBTapHere-" + identifier, false);
    }

    public static void setTapHere(Context context, String identifier, boolean isVisible) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("JBTapHere-" + identifier, isVisible);
        // commit writes synchronously on the calling thread; its success result is not checked.
        editor.commit();
    }

    private void setViewBackgroundResource(Type type) {
        // DEFAULT shares the down image with DOWN, and this name is also kept for any other value,
        // including null.
        String drawableName = "taphere_down";
        if (type == Type.DEFAULT || type == Type.DOWN) {
            drawableName = "taphere_down";
        } else if (type == Type.UP) {
            drawableName = "taphere_up";
        } else if (type == Type.RIGHT) {
            drawableName = "taphere_right";
        }
        // Checked after the name is chosen; if the arrow view does not exist yet, nothing is set.
        if (this.arrowView == null) {
            return;
        }
        // setBackground exists from API 16; older releases use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.arrowView.setBackground(JBResource.getDrawable(drawableName));
        } else {
            this.arrowView.setBackgroundDrawable(JBResource.getDrawable(drawableName));
        }
    }

    private int getHorizontalSpacing() {
        return JBResource.getPxInt(13.0f);
    }

    private int getVerticalSpacing() {
        return JBResource.getPxInt(11.0f);
    }

    private int getArrowSpacing() {
        return JBResource.getPxInt(5.0f);
    }

    public void hideWithCompletion(final Runnable completion) {
        // The 0.2f duration and the fade-out callback, which adds an alpha holder targeting 0, are
        // handed to JBAnimator. The completion runs only when that animator ends, and only if it
        // is not null.
        Animator animator = JBAnimator.animateView(this, 0.2f, new FadeOutCallback());
        animator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                if (completion != null) {
                    completion.run();
                }
            }
        });
        animator.start();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int textviewX = getHorizontalSpacing();
        int textviewYUp = getVerticalSpacing();
        // Top offset that leaves the vertical spacing below the text, so the arrow spacing ends up
        // above it. With a view height of 67 and text 40 high, this gives 67 - 11 - 40 = 16.
        int textviewYDown = (getMeasuredHeight() - textviewYUp) - this.textView.getMeasuredHeight();
        // RIGHT is laid out like DOWN, with the text at the top spacing.
        if (this.type == Type.DEFAULT || this.type == Type.DOWN || this.type == Type.RIGHT) {
            this.textView.layout(textviewX, textviewYUp, this.textView.getMeasuredWidth() + textviewX, this.textView.getMeasuredHeight() + textviewYUp);
        } else {
            this.textView.layout(textviewX, textviewYDown, this.textView.getMeasuredWidth() + textviewX, this.textView.getMeasuredHeight() + textviewYDown);
        }
        // The arrow image fills the whole view, because onMeasure gave the view the arrow's size.
        this.arrowView.layout(0, 0, this.arrowView.getMeasuredWidth(), this.arrowView.getMeasuredHeight());
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.textView.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST));
        // If the spacings come to 13, 11 and 5 px and the text measures 100 by 40, the arrow is
        // forced to 126 by 67, and the view takes that size.
        this.arrowView.measure(MeasureSpec.makeMeasureSpec((getHorizontalSpacing() * 2) + this.textView.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((((getVerticalSpacing() * 2) + getArrowSpacing()) + this.textView.getMeasuredHeight()), MeasureSpec.EXACTLY));
        setMeasuredDimension(this.arrowView.getMeasuredWidth(), this.arrowView.getMeasuredHeight());
    }

    public void show(PointF anchor) {
        // Starts fully transparent and is offset by translation, so the anchor is added to
        // wherever the parent placed the view. The fade-in animator's end listener calls
        // startAnimation.
        setAlpha(0.0f);
        setTranslationX(anchor.x);
        setTranslationY(anchor.y);
        Animator animator = JBAnimator.animateView(this, 0.2f, new FadeInCallback());
        animator.addListener(new RestartAnimationListener());
    }

    public void startAnimation() {
        JBAnimator.Property property = JBAnimator.Property.ALPHA;
        JBAnimator.getObjectAnimator(this, property, new float[]{1.0f, 0.5f}).setDuration(1000);
        JBAnimator.getObjectAnimator(this, property, new float[]{1.0f, 1.0f}).setDuration(100);
        JBAnimator.getObjectAnimator(this, property, new float[]{0.5f, 1.0f}).setDuration(1000);
        AnimatorSet animatorSet = new AnimatorSet();
    }

    public enum Type {
        DEFAULT,
        UP,
        DOWN,
        RIGHT
    }

    private class RestartAnimationListener extends AnimatorListenerAdapter {
        private RestartAnimationListener() {
        }

        public void onAnimationEnd(Animator animation) {
            JBTapHereView.this.startAnimation();
        }
    }

    /**
     * Adds an alpha holder targeting 1, the counterpart of FadeOutCallback's target of 0.
     */
    class FadeInCallback extends JBAnimator.AnimatorCallback {
        FadeInCallback() {}

        @Override
        public void animatorAnimateView(View targetView, List<PropertyValuesHolder> properties) {
            PropertyValuesHolder alphaHolder = JBAnimator.getAlphaHolder(1.0f);
            properties.add(alphaHolder);
        }
    }

    class FadeOutCallback extends JBAnimator.AnimatorCallback {
        FadeOutCallback() {}

        @Override
        public void animatorAnimateView(View targetView, List<PropertyValuesHolder> properties) {
            PropertyValuesHolder alphaHolder = JBAnimator.getAlphaHolder(0.0f);
            properties.add(alphaHolder);
        }
    }
}
