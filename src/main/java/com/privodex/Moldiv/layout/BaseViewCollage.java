/*
 * Draws a collage base: fills the background according to bgType beneath the child views, then
 * masks the result with the outside-clip path. While interaction is enabled, touches go through a
 * GestureDetector, and a single tap asks the delegate for a popup at the raw screen point. While
 * it is disabled, only raw down and up events reach the delegate. drawBackground scales pattern
 * tiles to the view width and pads the image bounds by a pixel. drawBackgroundForKitkat draws the
 * tile as it is, inside exact bounds.
 */
package com.privodex.Moldiv.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.privodex.lib.engine.JBImage;
import com.privodex.Moldiv.others.Constants;
import com.privodex.Util.Size;
import com.larvalabs.svgandroid.SVGSmartPath;

public class BaseViewCollage extends BaseView {

    public interface BaseViewCollageDelegate {
        void showPopupMenuAt(Point point);
        void onTouchDownOnBase();
        void onTouchUpOnBase();
    }

    /**
     * This may stay null; every call through it is null-checked.
     */
    private BaseViewCollageDelegate delegate = null;
    private boolean isInteractionEnabled = true;
    protected GestureDetector gestureDetector = null;

    public BaseViewCollage(Context context) {
        super(context);
        // The listener acts on single taps only; every other gesture callback does nothing.
        gestureDetector = new GestureDetector(getContext(), new TapGestureListener());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
    	// The order matters: the background goes first so children paint over it, and the clip
    	// goes last so the mask trims both together.
    	drawBackground(canvas);
        super.dispatchDraw(canvas);
    	clipOutside(canvas);
    }

    @Override
	protected void clipOutside(Canvas canvas) {
    	if (isOutsideClipped) {
        	int width = getWidth();
            // Bitmap.createBitmap throws on a zero size, so before layout both sides are raised to
            // 1.
            if (width <= 0) {
                width = 1;
            }
            int height = getHeight();
            if (height <= 0) {
                height = 1;
            }
            // A full-size ARGB mask is allocated and then recycled on every draw while clipping is
            // on.
            Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        	Canvas c = new Canvas(b);

        	SVGSmartPath maskPath = new SVGSmartPath(outsideClipPath);
        	maskPath.a(new RectF(0, 0, width, height));
    		// The mask is opaque black inside the filled path and transparent everywhere else.
    		c.drawPath(maskPath.e(), maskPathPaint);
    		
    		// The mode is set before the draw and cleared after, so that no other use of xferPaint
    		// inherits DST_IN.
    		xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    		canvas.drawBitmap(b, 0, 0, xferPaint);
    		xferPaint.setXfermode(null);

    		b.recycle();
    	}
    }

    @Override
    public void drawBackground(Canvas canvas) {
        switch(bgType) {
            case Color: {
                // bgInfo must be a signed decimal ARGB value. For example, "-1" is opaque white
                // and "-16777216" is opaque black; any other text throws NumberFormatException.
                int colorValue = Integer.parseInt((String) bgInfo);
                canvas.drawColor(colorValue);
                break;
            }

            case Pattern: {
                Bitmap tileBitmap = (Bitmap) bgInfo;
                // Ignoring rounding, the expression reduces to width / BG_PATTERN_BASE_SIZE. Each
                // tile is therefore scaled to tileWidth * width / BG_PATTERN_BASE_SIZE, and the
                // same number of tiles fits across the view at any view width.
                float ratio = this.getWidth() / (Constants.BG_PATTERN_BASE_SIZE / tileBitmap.getWidth()) / tileBitmap.getWidth();
                // The tile is resized on every draw, before the shader is built from it.
                tileBitmap = JBImage.resizeByRatio(tileBitmap, ratio);

                BitmapShader tileShader = new BitmapShader(tileBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

                Paint paint = new Paint();
                paint.setShader(tileShader);

                canvas.drawPaint(paint);
                break;
            }

            case Image: {
                Bitmap originalBG = (Bitmap) bgInfo;
                Size<Integer> originalSize = new Size<Integer>(originalBG.getWidth(), originalBG.getHeight());

                BitmapDrawable bgDrawable = new BitmapDrawable(getResources(), originalBG);

                float scale = 0;
                // The image's longer side sets the scale. A 2000x1000 image in a 1000x1000 view
                // gets scale 0.5, is drawn 1000x500 and is centred with offsetX 0 and offsetY 250.
                if (originalSize.width > originalSize.height) {
                    scale = (float) this.getWidth() / originalSize.width;
                } else {
                    scale = (float) this.getHeight() / originalSize.height;
                }

                int offsetX = (int) ((this.getWidth() - (originalSize.width * scale)) / 2.0f);
                int offsetY = (int) ((this.getHeight() - (originalSize.height * scale)) / 2.0f);

                Matrix m = new Matrix();
                m.postScale(scale, scale);
                m.postTranslate(offsetX, offsetY);

                // 경계 성분 감안하여 size보다 크게 잡음
                RectF bgRect = new RectF(-1, -1, originalSize.width + 2, originalSize.height + 2);
                m.mapRect(bgRect);

                // White fills the bands that the scaled image leaves uncovered.
                canvas.drawColor(Color.WHITE);
                bgDrawable.setBounds((int) bgRect.left, (int) bgRect.top, (int) bgRect.right, (int) bgRect.bottom);
                bgDrawable.draw(canvas);
                break;
            }

            default: {
                break;
            }
        }
    }

    /**
     * GestureDetector callbacks in which only onSingleTapUp acts.
     */
    class TapGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {}

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            if (delegate != null) {
                // Raw coordinates are screen-relative, not relative to this view, so the delegate
                // gets a point it can use to place a popup anywhere on screen.
                delegate.showPopupMenuAt(new Point((int) event.getRawX(), (int) event.getRawY()));
            }
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While enabled, every event goes to the detector. While disabled, the detector sees
        // nothing and only DOWN and UP are forwarded to the delegate.
        if (isInteractionEnabled) {
            gestureDetector.onTouchEvent(event);
        } else {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (delegate != null) {
                    delegate.onTouchDownOnBase();
                }
            }
            else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (delegate != null) {
                    delegate.onTouchUpOnBase();
                }
            }
        }

        // Every event is consumed, so the view keeps receiving the rest of a gesture even though
        // onDown returns false.
        return true;
    }


    public void setDelegate(BaseViewCollageDelegate base_delegate) {
        this.delegate = base_delegate;
    }

    /**
     * Switches onTouchEvent between gesture detection and forwarding raw DOWN/UP events to the
     * delegate.
     */
    public void setInteractionEnabled(boolean is_enabled) {
        isInteractionEnabled = is_enabled;
    }

    @Override
    public void drawBackgroundForKitkat(Canvas canvas) {
        switch(bgType) {
            case Color: {
                int colorValue = Integer.parseInt((String) bgInfo);
                canvas.drawColor(colorValue);
                break;
            }

            // Unlike drawBackground, the tile is drawn at its own pixel size, with no scaling to
            // the view width.
            case Pattern: {
                Bitmap tileBitmap = (Bitmap) bgInfo;

                BitmapShader tileShader = new BitmapShader(tileBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

                Paint paint = new Paint();
                paint.setShader(tileShader);

                canvas.drawPaint(paint);
                break;
            }

            case Image: {
                Bitmap originalBG = (Bitmap) bgInfo;
                Size<Integer> originalSize = new Size<Integer>(originalBG.getWidth(), originalBG.getHeight());

                BitmapDrawable bgDrawable = new BitmapDrawable(getResources(), originalBG);

                float scale = 0;
                if (originalSize.width > originalSize.height) {
                    scale = (float) this.getWidth() / originalSize.width;
                } else {
                    scale = (float) this.getHeight() / originalSize.height;
                }

                int offsetX = (int) ((this.getWidth() - (originalSize.width * scale)) / 2.0f);
                int offsetY = (int) ((this.getHeight() - (originalSize.height * scale)) / 2.0f);

                Matrix m = new Matrix();
                m.postScale(scale, scale);
                m.postTranslate(offsetX, offsetY);

                // The exact image bounds are used here, without the one-pixel padding that
                // drawBackground adds on each side.
                RectF bgRect = new RectF(0, 0, originalSize.width, originalSize.height);
                m.mapRect(bgRect);

                canvas.drawColor(Color.WHITE);
                bgDrawable.setBounds((int) bgRect.left, (int) bgRect.top, (int) bgRect.right, (int) bgRect.bottom);
                bgDrawable.draw(canvas);
                break;
            }

            default: {
                break;
            }
        }
    }
}
