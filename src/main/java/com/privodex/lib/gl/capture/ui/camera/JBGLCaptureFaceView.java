/*
 * Holds a face frame and reports where it appears once the view's translation and scale are taken
 * into account. setFrame stores the size that onMeasure reports. getViewArea shrinks that size
 * around its center by the current scale and offsets it by the translation.
 * cornerImageFrameWithCorner cuts a square of cornerLength from one corner of that area, for
 * placing corner markers. faceId is static, so every instance shares it.
 */
package com.privodex.lib.gl.capture.ui.camera;

import android.content.Context;
import android.graphics.Rect;

import com.privodex.lib.control.ui.JBCViewGroup;
import com.privodex.lib.others.JBResource;

public class JBGLCaptureFaceView extends JBCViewGroup {

    private static final String TAG = "JBGLCaptureFaceView";

    public static int faceId;
    private Rect viewRect;

    public JBGLCaptureFaceView(Context context) {
        super(context);

        viewRect = new Rect();
    }

    public static float cornerLength() {
        // Side of each corner square: 30 converted to pixels, returned as a float.
        return JBResource.getPxInt(30);
    }

    public enum UIRectCorner {
        UIRECTCORNERTOPLEFT,
        UIRECTCORNERTOPRIGHT,
        UIRECTCORNERBOTTOMLEFT,
        UIRECTCORNERBOTTOMRIGHT;

        /**
         * Any value outside 0 to 3 maps to the top-left corner.
         */
        public static UIRectCorner fromInt(int value) {
            if (value == UIRECTCORNERTOPLEFT.asInt()) {
                return UIRECTCORNERTOPLEFT;
            } else if (value == UIRECTCORNERTOPRIGHT.asInt()) {
                return UIRECTCORNERTOPRIGHT;
            } else if (value == UIRECTCORNERBOTTOMLEFT.asInt()) {
                return UIRECTCORNERBOTTOMLEFT;
            } else if (value == UIRECTCORNERBOTTOMRIGHT.asInt()) {
                return UIRECTCORNERBOTTOMRIGHT;
            } else return UIRECTCORNERTOPLEFT;
        }
        /**
         * Gives 0 to 3 in declaration order; fromInt reverses this mapping.
         */
        public final int asInt() {
            int value = 0;

            switch (this) {
                case UIRECTCORNERTOPLEFT:
                    value = 0;
                    break;
                case UIRECTCORNERTOPRIGHT:
                    value = 1;
                    break;
                case UIRECTCORNERBOTTOMLEFT:
                    value = 2;
                    break;
                case UIRECTCORNERBOTTOMRIGHT:
                    value = 3;
                    break;
            }

            return value;
        }
    }

    public Rect cornerImageFrameWithCorner(UIRectCorner corner) {
        int imageLength = (int) cornerLength();
        Rect resultRect;
        Rect frame = getViewArea();

        // Example: for an area (60, 50, 160, 150) with a 30 px length, the top-right square is
        // (130, 50, 160, 80).
        if (corner == UIRectCorner.UIRECTCORNERTOPLEFT) {
            resultRect = new Rect(frame.left, frame.top, frame.left + imageLength, frame.top + imageLength);
        } else if (corner == UIRectCorner.UIRECTCORNERTOPRIGHT) {
            resultRect = new Rect(frame.right - imageLength, frame.top, frame.right, frame.top + imageLength);
        } else if (corner == UIRectCorner.UIRECTCORNERBOTTOMLEFT) {
            resultRect = new Rect(frame.left, frame.bottom - imageLength, frame.left + imageLength, frame.bottom);
        } else {
            resultRect = new Rect(frame.right - imageLength, frame.bottom - imageLength, frame.right, frame.bottom);
        }

        return resultRect;
    }

    public Rect getViewArea() {

        int bounceX;
        int bounceY;
        // Only the stored frame's width and height are used; the position comes from translation
        // alone.
        int width = viewRect.width();
        int height = viewRect.height();

        float scaleX = this.getScaleX();
        // This is the margin left on each side when scaling about the center, e.g. width 200 at
        // scale 0.5 gives (200 - 100) / 2 = 50. The int cast comes before the division, so 201 at
        // 0.5 gives 100 / 2 = 50.
        bounceX = (int) (width - width * scaleX) / 2;

        float scaleY = this.getScaleY();
        bounceY = (int) (height - height * scaleY) / 2;

        return new Rect((int) (getTranslationX() + bounceX),
                (int) (getTranslationY() + bounceY),
                (int) (getTranslationX() + width - bounceX),
                (int) (getTranslationY() + height - bounceY));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the view always measures to the stored frame's size.
        setMeasuredDimension(viewRect.width(), viewRect.height());
    }

    public void setFrame(Rect frame) {
        // This does not request a layout, so the new size takes effect at the next measure pass.
        viewRect.set(frame);
    }


}
