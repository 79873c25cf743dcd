/*
 * A view that paints its own background under its child views and can then cover the area outside
 * a vector path with a mask. dispatchDraw sets the order: background first, then the children,
 * then the mask. The background kind comes from the inherited fields bgType and bgInfo. It is
 * either a colour parsed from a string, a repeating pattern bitmap, or one image fitted to the
 * view. drawBackgroundForKitkat paints the same kinds, but it keeps pattern tiles at their native
 * size and fits images to their exact bounds.
 */
package com.privodex.Moldiv.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;

import com.privodex.lib.engine.JBImage;
import com.privodex.Moldiv.others.Constants;
import com.privodex.Util.Size;
import com.larvalabs.svgandroid.SVGSmartPath;

public class BaseViewDefault extends BaseView {
    public BaseViewDefault(Context context) {
        super(context);
    }
    
    @Override
    protected void clipOutside(Canvas canvas) {
        // The mask is built and drawn only when isOutsideClipped is set. Otherwise the children
        // are left as drawn.
        if (isOutsideClipped) {
            // Each size is clamped to at least 1 because Bitmap.createBitmap throws on a zero
            // width or height, which a view has before layout.
            int w = getWidth() > 0 ? getWidth() : 1, h = getHeight() > 0 ? getHeight() : 1;
            
            // Create mask
            SVGSmartPath outSideClip = new SVGSmartPath(outsideClipPath);
            outSideClip.a(new RectF(0, 0, w, h));
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas paintedCanvas = new Canvas(bitmap);
            
            RectF limitRect = outSideClip.b();
            
            // Drawable 작성 & drawing
            ShapeDrawable xxDrawable;
            // PathShape scales a path from the given standard width and height to the drawable's
            // bounds. So the path, sized to limitRect, is stretched to cover the whole w by h
            // bitmap.
            xxDrawable = new ShapeDrawable(new PathShape(outSideClip.e(), limitRect.width(), limitRect.height()));
            xxDrawable.setBounds(0, 0, w, h);
            xxDrawable.getPaint().set(maskPathPaint);
            xxDrawable.draw(paintedCanvas);
            
            BitmapDrawable xferDrawable;
            xferDrawable = new BitmapDrawable(getResources(), bitmap);
            xferDrawable.setBounds(0, 0, w, h);
            // The mask bitmap is composited with xferPaint, so that paint decides how the mask
            // combines with the background and children already on the canvas.
            xferDrawable.getPaint().set(xferPaint);
            xferDrawable.draw(canvas);
            
            // A new mask bitmap is allocated on every draw and released here once it has been
            // drawn.
            bitmap.recycle();
        }
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The background goes first so the children paint over it. The mask goes last so it covers
        // both.
        drawBackground(canvas);
        
        super.dispatchDraw(canvas);
        clipOutside(canvas);
    }
    
    @Override
    public void drawBackground(Canvas canvas) {
        switch (bgType) {
            case Color:
                // bgInfo must hold the colour as a signed decimal int string, such as "-16777216"
                // for opaque black. Any other text makes parseInt throw.
                int color = Integer.parseInt((String) bgInfo);
                canvas.drawColor(color);
                break;
            case Pattern:
                Bitmap bgPattern = (Bitmap) bgInfo;

                // Tiles are scaled so the pattern repeats as often across the view as across a
                // 1200-wide reference. Example: a 300-wide tile in a 600-wide view gives
                // patternRatio=4, tileWidth=150 and a ratio of 0.5, so four 150-wide tiles span
                // the view.
                float patternRatio, tileWidth;
                patternRatio = Constants.BG_PATTERN_BASE_SIZE / bgPattern.getWidth();
                tileWidth = getWidth() / patternRatio;
                bgPattern = JBImage.resizeByRatio(bgPattern, (tileWidth / bgPattern.getWidth()));

                BitmapShader bgPatternShader = new BitmapShader(bgPattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                Paint bgPaint = new Paint();
                bgPaint.setShader(bgPatternShader);

                canvas.drawPaint(bgPaint);
                break;
            case Image:
                Bitmap bgBitmap = (Bitmap) bgInfo;
                Size bgSize = new Size<>(Integer.valueOf(bgBitmap.getWidth()), Integer.valueOf(bgBitmap.getHeight()));
                BitmapDrawable image;
                image = new BitmapDrawable(getResources(), bgBitmap);
                final int W = (Integer) bgSize.width, H = (Integer) bgSize.height;
                float sX, sY, S, lt, tp;

                // The scale follows the longer side, and the aspect ratio is kept. Example: a
                // 400x200 bitmap in an 800x1000 view gives S=2, a drawn size of 800x400, lt=0 and
                // tp=300, so the image is centred vertically.
                if (W > H) {
                    sX = (float) getWidth() / (float) W;
                    sY = sX;
                } else {
                    sY = (float) getHeight() / (float) H;
                    sX = sY;
                }

                S = W > H ? sX : sY;
                lt = (getWidth() - W * S) / 2;
                tp = (getHeight() - H * S) / 2;

                final Matrix m = new Matrix();
                // The source rectangle is padded by one pixel on the left and top and two on the
                // right and bottom. After scaling, the image therefore extends S pixels past its
                // centred left and top edges and 2S pixels past its right and bottom edges.
                RectF r = new RectF(-1, -1, W + 2, H + 2);
                m.postScale(S, S);
                m.postTranslate((int) lt, (int) tp);
                m.mapRect(r);

                // White fills any bands that the fitted image leaves uncovered.
                canvas.drawColor(Color.WHITE);
                image.setBounds((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
                image.draw(canvas);

                break;
        }

    }
    
    @Override
    public void drawBackgroundForKitkat(Canvas canvas) {
        switch (bgType) {
            case Color:
                int color = Integer.parseInt((String) bgInfo);
                canvas.drawColor(color);
                break;
            case Pattern:
                // The pattern bitmap is tiled at its own pixel size, with no scaling to the view
                // width.
                Bitmap bgPattern = (Bitmap) bgInfo;

                BitmapShader bgPatternShader = new BitmapShader(bgPattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                Paint bgPaint = new Paint();
                bgPaint.setShader(bgPatternShader);

                canvas.drawPaint(bgPaint);
                break;
            case Image:
                Bitmap bgBitmap = (Bitmap) bgInfo;
                Size bgSize = new Size<>(Integer.valueOf(bgBitmap.getWidth()), Integer.valueOf(bgBitmap.getHeight()));
                BitmapDrawable image;
                image = new BitmapDrawable(getResources(), bgBitmap);

                int W = (Integer) bgSize.width, H = (Integer) bgSize.height;
                float sX, sY, S, lt, tp;

                if (W > H) {
                    sX = (float) getWidth() / (float) W;
                    sY = sX;
                } else {
                    sY = (float) getHeight() / (float) H;
                    sX = sY;
                }

                S = W > H ? sX : sY;
                lt = (getWidth() - W * S) / 2;
                tp = (getHeight() - H * S) / 2;

                final Matrix m = new Matrix();
                // Here the bounds are exactly the image scaled and centred, without the padding
                // that drawBackground adds.
                RectF r = new RectF(0, 0, W, H);
                m.postScale(S, S);
                m.postTranslate((int) lt, (int) tp);
                m.mapRect(r);

                canvas.drawColor(Color.WHITE);
                image.setBounds((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
                image.draw(canvas);

                break;
        }
    }
}
