/*
 * An image button used as a corner handle for a transformed view. Its corner comes from the
 * button's tag, and getMovePosition computes that corner of a target view after the view's scale
 * and rotation about its centre. moveCenterOnView then translates the button so the centre of
 * viewRect, set in initWithImage, sits on that corner, and brings the button to front. Single taps
 * found by the gesture detector go to the delegate; the detector only sees touch events a caller
 * feeds it through getGestureDetector.
 */
package com.privodex.lib.ui.transformView;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.privodex.lib.control.ui.JBCImageButton;
import com.privodex.lib.others.JBResource;

public class JBTransformControlButton extends JBCImageButton {

    private static final String TAG = JBTransformControlButton.class.getSimpleName();

    public enum JBTransformControlButtonPosition {

        JBTransformControlButtonTopRight,
        JBTransformControlButtonTopLeft,
        JBTransformControlButtonBottomRight,
        JBTransformControlButtonBottomLeft;

        /**
         * Unknown tags fall back to top-right; a null tag throws.
         */
        public static  JBTransformControlButtonPosition getPositionTag(String tag) {

            if (tag.equals("JBTransformControlButtonTopRight")) {

                return JBTransformControlButtonTopRight;

            } else if (tag.equals("JBTransformControlButtonTopLeft")) {

                return JBTransformControlButtonTopLeft;

            } else if (tag.equals("JBTransformControlButtonBottomRight")) {

                return JBTransformControlButtonBottomRight;

            } else if (tag.equals("JBTransformControlButtonBottomLeft")) {

                return JBTransformControlButtonBottomLeft;

            } else {

                return JBTransformControlButtonTopRight;

            }
        }
    }
    /**
     * Must be set before any single tap is detected, or onSingleTapConfirmed throws.
     */
    JBTransformControlButtonTouchDelegate delegate;


    protected GestureDetector gestureDetector;
    protected GestureListener gestureListener = new GestureListener();
    /**
     * Set only by initWithImage; before that its centre is (0,0), so the conversions return their
     * input unchanged.
     */
    private RectF viewRect = new RectF();


    public JBTransformControlButton(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        protected GestureListener() {
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            delegate.controlButtonSingleTap(JBTransformControlButton.this);

            // Returns the superclass result, which is false for SimpleOnGestureListener.
            return super.onSingleTapConfirmed(e);
        }
    }

    private Drawable imageNamed(String resName) {
        return JBResource.getDrawable(resName);
    }

    private ImageView initWithTransformControlButton(JBTransformControlButton sampleButton) {

        int size = (int) JBResource.getDimension("action_deco_sub_button_size");

        setInteractionEnabled(sampleButton.isInteractionEnabled());
        Drawable image = sampleButton.getDrawable();
        image.setBounds(0, 0, size, size);
        setImageDrawable(image);
        setTag(sampleButton.getTag());

        return this;

    }

    /**
     * Turns an absolute point into an offset from viewRect's centre. With size 40, the centre is
     * (30,30), so (100,50) becomes (70,20).
     */
    public PointF convertCenterPosition(float absoluteX, float absoluteY) {
        return new PointF(absoluteX - viewRect.centerX(), absoluteY - viewRect.centerY());
    }

    public PointF convertCenterPosition(PointF cPoint) {
        return new PointF(cPoint.x - viewRect.centerX(), cPoint.y - viewRect.centerY());
    }

    public PointF getCenterPosition(View view) {
        // Half-width and half-height use integer division before being added to the float
        // position.
        return new PointF(view.getX() + view.getWidth()/2, view.getY() + view.getHeight()/2);
    }

    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    public PointF getMovePosition(View view) {

        // The button's tag must be set, since toString is called on it.
        JBTransformControlButtonPosition position = JBTransformControlButtonPosition.getPositionTag(getTag().toString());
        PointF originPosition = new PointF();

        if (position == JBTransformControlButtonPosition.JBTransformControlButtonTopRight) {

            originPosition.set(view.getX() + view.getWidth(), view.getY());

        } else if (position == JBTransformControlButtonPosition.JBTransformControlButtonTopLeft) {

            originPosition.set(view.getX(), view.getY());

        } else if (position == JBTransformControlButtonPosition.JBTransformControlButtonBottomRight) {

            originPosition.set(view.getX() + view.getWidth(), view.getY() + view.getHeight());

        } else if (position == JBTransformControlButtonPosition.JBTransformControlButtonBottomLeft) {

            originPosition.set(view.getX(), view.getY() + view.getHeight());

        }

        // 뷰 중심 기준으로 스케일과 회전을 적용해 모서리 위치 계산
        PointF centerPosition = getCenterPosition(view);

        double rotation = Math.toRadians(view.getRotation());
        double cosine = Math.cos(rotation);
        double sine = Math.sin(rotation);

        // Absolute scale is used, so a mirrored view with a negative scale keeps the corner on the
        // same side.
        double x =(originPosition.x - centerPosition.x) * Math.abs(view.getScaleX());
        double y =(originPosition.y - centerPosition.y) * Math.abs(view.getScaleY());

        // Rotates the offset about the centre. A view at (0,0) sized 100x50 rotated 90 degrees
        // moves its top-right corner (100,0) to (75,75).
        double resultX = x * cosine - y * sine + centerPosition.x;
        double resultY = x * sine + y * cosine + centerPosition.y;

        return new PointF((float) resultX, (float) resultY);
    }

    public void init() {
        initWithImageNamed("neo_transform_view_control_default");
    }

    public ImageView initWithImage(Drawable drawable) {

        int size = (int) JBResource.getDimension("action_deco_sub_button_size");
        drawable.setBounds(0, 0, size, size);

        setImageDrawable(drawable);

        // viewRect is 1.5 times the drawable size, and its centre marks the point that is aligned
        // to the corner.
        viewRect.set(0, 0, size * 1.5f, size * 1.5f);

        return this;
    }

    public ImageView initWithImageNamed(String imageName) {

        return initWithImage(imageNamed(imageName));
    }

    public void moveCenterOnView(View view) {

        // The translation is the corner minus viewRect's centre, applied relative to the button's
        // laid-out position.
        PointF convertPoint = convertCenterPosition(getMovePosition(view));

        setTranslationX(convertPoint.x);
        setTranslationY(convertPoint.y);

        // Keeps the handle drawn above the transformed view.
        bringToFront();
    }

    public void setDelegate(JBTransformControlButtonTouchDelegate delegate) {
        this.delegate = delegate;
    }

    public interface JBTransformControlButtonTouchDelegate {

        public void controlButtonSingleTap(JBTransformControlButton button);

    }
}
