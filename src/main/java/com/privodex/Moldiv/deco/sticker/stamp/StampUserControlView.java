/*
 * Lets the user pick a cut-out shape over an image: with current_stamp 0 a finger draws a free
 * outline, otherwise one of eleven stamp shapes is dragged, pinched and rotated over a dimmed
 * overlay. Touches flow through onTouch into touch_start, touch_move, touch_up or
 * multi_touch_move, which update paths or the figure position, angle and scale. onDraw renders
 * that state. scaleUserDrawStamp then maps the same state onto a full-size bitmap, masks the
 * bitmap with DST_IN, and crops it to its opaque bounds. setCurrentStamp must load a shape before
 * figure mode draws.
 */
package com.privodex.Moldiv.deco.sticker.stamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.Moldiv.others.Util;

import java.util.ArrayList;

import velderex.photomixer.photoeditor.collagemaker.R;

public class StampUserControlView extends View implements View.OnTouchListener {

    /**
     * Pixel distance that a move must reach on at least one axis before it counts.
     */
    private static final float TOUCH_TOLERANCE = 18f;

    private Context context;

    private int width, height;
    private float startX, startY, mX, mY, figureStartX, figureStartY, figureX, figureY;
    private int centerX, centerY;
    private boolean isRightFirst, isSingleTouch, isMultiTouch;
    /**
     * curScale grows or shrinks additively during a pinch and is clamped below at MIN_SCALE.
     */
    private float startDegree, curDegree, multiDegree, startScale, curScale = 1f, multiScale, MIN_SCALE = 0.3f;
    /**
     * Shape resources for stamps 1 to 11, read at big_stamp_idx[current_stamp - 1].
     */
    private Integer[] big_stamp_idx = {R.drawable.us_1, R.drawable.us_2, R.drawable.us_3, R.drawable.us_4, R.drawable.us_5, R.drawable.us_6, R.drawable.us_7, R.drawable.us_8, R.drawable.us_9, R.drawable.us_10, R.drawable.us_11};

    private Path mPath;
    private ArrayList<Integer> index = new ArrayList<Integer>();
    private ArrayList<Path> paths = new ArrayList<Path>();

    private Paint brushPaint, bitmapPaint;
    private Bitmap figure, figure_live;

    /**
     * Static, so every instance shares it. 0 selects the free-drawn outline, 1 to 11 a shape.
     */
    public static int current_stamp;
    /**
     * onDraw does nothing while this is false. scaleUserDrawStamp clears it before recycling the
     * bitmaps onDraw uses.
     */
    public boolean isViewSet;

    public StampUserControlView(Context c) {
        super(c);

        context = c;
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnTouchListener(this);

        float[] dash = new float[]{15, 15};
        DashPathEffect dashPath = new DashPathEffect(dash, 0);

        brushPaint = new Paint();
        brushPaint.setAntiAlias(true);
        brushPaint.setColor(Color.parseColor("#ff9000"));
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(7);
        brushPaint.setPathEffect(dashPath);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setColor(Color.BLACK);
        // DST_OUT erases the overlay wherever the figure is opaque, so the stamp shape shows as a
        // clear window.
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        index.add(0);

        isViewSet = true;
        // Both are 0 before layout. onSizeChanged later sets the real size that onDraw and onTouch
        // use.
        width = getWidth();
        height = getHeight();

    }

    /**
     * Finds the bounding box of non-transparent pixels and copies it out pixel by pixel. Rows are
     * scanned top down, so the first hit fixes top (dimension[2]), and later hits only widen left,
     * right and bottom. Example: opaque pixels spanning x 10..49 and y 20..79 give a 40 by 60
     * result.
     */
    private Bitmap getFinalStamp(Bitmap draw) {

        int[] dimension = new int[4];//{left, right, top, bottom};

        for(int y=0; y<draw.getHeight(); y++) {
            for(int x=0; x<draw.getWidth(); x++) {
                if(draw.getPixel(x, y) != Color.TRANSPARENT) {
                    if(dimension[0] == 0 && dimension[1] == 0 && dimension[2] == 0 && dimension[3] == 0) {
                        dimension[1] = x;
                        dimension[0] = x;
                        dimension[3] = y;
                        dimension[2] = y;
                    }
                    if(dimension[0] > x) {
                        dimension[0] = x;
                    } else if(dimension[1] < x) {
                        dimension[1] = x;
                    }
                    if(dimension[3] < y) {
                        dimension[3] = y;
                    }
                }
            }
        }

        int rectWidth = dimension[1] - dimension[0] + 1;
        int rectHeight = dimension[3] - dimension[2] + 1;

        // Returns null when the smaller side is under 8 dp. An all-transparent input leaves the
        // box at 1 by 1, which is null whenever 8 dp is more than one pixel.
        if(Math.min(rectWidth, rectHeight) < Util.changeDipToPixels(context, 8)) return null;

        Bitmap cropped = Bitmap.createBitmap(rectWidth, rectHeight, Bitmap.Config.ARGB_8888);

        for(int y=0; y<rectHeight; y++) {
            for(int x=0; x<rectWidth; x++) {
                cropped.setPixel(x, y, draw.getPixel(x+dimension[0], y+dimension[2]));
            }
        }

        return cropped;

    }

    /**
     * Fallback that keeps the whole image. It scales to fit 400 px when needed, adds a rectangle
     * path around the edges to paths, and returns a new bitmap with img's pixels. img and any
     * scaled copy are both recycled, so the caller's bitmap is unusable afterward.
     */
    private Bitmap getFullSizeStamp(Bitmap img, int reqWidth, int reqHeight) {

        int width, height;

        if(reqWidth > 400 || reqHeight > 400) {
            // Example: 800 by 600 gives scale min(0.5, 0.667) = 0.5, so 400 by 300. Only the
            // longer side reaches 400.
            float scale = Math.min((400f/reqWidth), (400f/reqHeight));
            Bitmap scaled = Bitmap.createScaledBitmap(img, Math.round(reqWidth*scale), Math.round(reqHeight*scale), true);
            if(scaled != img) img.recycle();
            img = scaled;
        }
        width = img.getWidth();
        height = img.getHeight();

        mPath = new Path();
        mPath.quadTo(0, 0, width, 0);
        mPath.quadTo(width, 0, width, height);
        mPath.quadTo(width, height, 0, height);
        mPath.quadTo(0, height, 0, 0);

        paths.add(mPath);

        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas masking = new Canvas(mask);

        // This reconfigures the shared brushPaint, which changes how onDraw later strokes paths.
        brushPaint.setStrokeWidth(1);
        brushPaint.setColor(Color.TRANSPARENT);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setPathEffect(null);

        masking.drawBitmap(img, 0, 0, null);
        for(Path path : paths) {
            masking.drawPath(path, brushPaint);
        }
        img.recycle();

        return mask;

    }

    /**
     * The angle and distance between two pointers drive rotation and scale relative to their
     * values when the second finger landed.
     */
    private void multi_touch_move(MotionEvent event) {

        float posX0 = event.getX(0);
        float posX1 = event.getX(1);
        float posY0 = event.getY(0);
        float posY1 = event.getY(1);

        // The swap keeps the pointer that was leftmost at ACTION_POINTER_DOWN as the first point,
        // so the angle's sign is consistent.
        if(isRightFirst) {
            posX0 = event.getX(1);
            posX1 = event.getX(0);
            posY0 = event.getY(1);
            posY1 = event.getY(0);
        }

        float curRadian = (float) Math.atan2((posY0-posY1), (posX0-posX1));
        float degree = (float) Math.toDegrees(curRadian);

        // 0 marks an unset baseline. ACTION_POINTER_UP resets it to 0 for the next gesture.
        if(multiDegree == 0) {//처음 멀티터치로 넘어온 경우
            multiDegree = degree;
        }
        curDegree = startDegree + (degree - multiDegree);

        float length_p = (float) Math.sqrt(((posX0-posX1) * (posX0-posX1)) + ((posY0-posY1) * (posY0-posY1)));

        if(multiScale == 0) {//처음 멀티터치로 넘어온 경우
            multiScale = length_p;
        }
        // Additive rather than multiplicative. With startScale 1, fingers moving from 200 to 300
        // px apart give 1.5. With startScale 2, halving the distance gives 1.5.
        curScale = startScale + ((length_p/multiScale)-1);

        if(curScale < MIN_SCALE) {
            curScale = MIN_SCALE;
        }

    }

    private void touch_move(float x, float y) {

        // Distance is measured from mX, mY, which only touch_start in outline mode and outline
        // moves set.
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);

        if((dx < TOUCH_TOLERANCE) && (dy < TOUCH_TOLERANCE)) {
            // movement below the tolerance is ignored
        } else {

            if(current_stamp == 0) {//유저 스탬프

                // Quadratic curve through the old point to the midpoint, which smooths the outline
                // instead of joining raw touch points.
                mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mX = x;
                mY = y;

            } else {//그외

                // Moves the figure by the finger's change since the last accepted move.
                figureX += (x - figureStartX);
                figureY += (y - figureStartY);
                figureStartX = x;
                figureStartY = y;
            }
        }

    }

    private void touch_start(float x, float y) {

        if(current_stamp == 0) {//유저 스탬프

            // A new stroke discards the earlier outline, so paths holds at most the current one.
            paths.clear();

            mPath = new Path();
            paths.add(mPath);

            mPath.moveTo(x, y);
            startX = x;
            mX = x;
            startY = y;
            mY = y;

        } else {//그외
            figureStartX = x;
            figureStartY = y;
        }

    }

    private void touch_up() {

        // Draws the stroke back beside its start, so the dashed outline looks closed on screen.
        mPath.lineTo(startX+1, startY+1);

    }

    /**
     * Releases the old figure first. Index 0 leaves figure null, and an index above 11 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void changeCurrentStamp(int index) {

        if(figure != null) {
            figure.recycle();
            figure = null;
        }

        if(index != 0) {//유저 스탬프가 아닌 경우

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // inSampleSize 4 decodes at a quarter of the width and height, which keeps the
            // per-frame overlay cheap.
            options.inSampleSize = 4;

            figure = BitmapFactory.decodeResource(getResources(), big_stamp_idx[index-1], options);

            // (0, 0) means no position yet, so the first shape starts centred in the view.
            if(figureX == 0 && figureY == 0) {
                figureX = width / 2f;
                figureY = height / 2f;
            }

            // Half the decoded size, used to draw the figure centred on figureX, figureY.
            centerX = figure.getWidth() / 2;
            centerY = figure.getHeight() / 2;

        }

    }

    @Override
    protected void onDraw(Canvas canvas) {

        if(!isViewSet) return;

        if(current_stamp == 0) {
            for(Path path : paths) {
                canvas.drawPath(path, brushPaint);
            }
        } else {

            // Each frame allocates a new full-view overlay and recycles the last one. The view
            // must have a non-zero size and a loaded figure here.
            if(figure_live != null) {
                figure_live.recycle();
            }
            figure_live = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas figureCanvas = new Canvas(figure_live);

            // A translucent black layer, alpha 150 of 255.
            figureCanvas.drawARGB(150, 0, 0, 0);
            if(curScale != 0.f) {
                // Scale and rotation pivot on the figure centre, so pinching and twisting keep it
                // in place.
                figureCanvas.scale(curScale, curScale, figureX, figureY);
            }
            if(curDegree != 0.f) {
                figureCanvas.rotate(curDegree, figureX, figureY);
            }
            figureCanvas.drawBitmap(figure, figureX - centerX, figureY - centerY, bitmapPaint);

            canvas.drawBitmap(figure_live, 0, 0, null);

        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = w;
        height = h;

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        // Points within 10 px of an edge are pulled to 5 px from it. Example: x = 3 becomes 5, and
        // x = width - 4 becomes width - 5.
        if(x < 10) {
            x = 5.f;
        } else if(x > width-10) {
            x = width-5.f;
        }
        if(y < 10) {
            y = 5.f;
        } else if(y > height-10) {
            y = height-5.f;
        }

        // ACTION_MASK strips the pointer index, so second-finger down and up events match their
        // cases.
        switch(event.getAction() & MotionEvent.ACTION_MASK) {//멀티 터치를 위해 수정

            case MotionEvent.ACTION_DOWN :

                touch_start(x, y);
                isSingleTouch = true;

                break;

            case MotionEvent.ACTION_MOVE :

                // Pinch and rotate apply only to shapes. The free outline uses single touches
                // only.
                if(isMultiTouch && current_stamp != 0) {
                    multi_touch_move(event);
                }

                if(isSingleTouch) {
                    touch_move(x, y);
                }

                break;

            case MotionEvent.ACTION_UP :

                // UP returns without the shared invalidate below, so only the outline mode redraws
                // here.
                if(isSingleTouch && current_stamp == 0) {
                    touch_up();
                    invalidate();
                }

                isSingleTouch = false;
                return true;


            // A second finger ends dragging until a new ACTION_DOWN. The current angle and scale
            // become the bases for multi_touch_move.
            case MotionEvent.ACTION_POINTER_DOWN :
                isSingleTouch = false;
                isMultiTouch = true;

                startDegree = curDegree;
                startScale = curScale;

                if(event.getX(0) > event.getX(1)) {
                    isRightFirst = true;
                }

                return true;

            case MotionEvent.ACTION_POINTER_UP:

                isMultiTouch = false;
                isRightFirst = false;
                multiDegree = 0;
                multiScale = 0;

                return true;

            default:
                return true;
        }

        invalidate();
        return true;

    }

    /**
     * Recycles and nulls both cached bitmaps. changeCurrentStamp must run before figure mode can
     * draw again.
     */
    public void removeBitmap() {

        if(figure_live != null) {
            figure_live.recycle();
            figure_live = null;
        }
        if(figure != null) {
            figure.recycle();
            figure = null;
        }

    }

    /**
     * Cuts resource with the current shape or outline and returns the cropped result, or null when
     * the cut is under 8 dp. It disables drawing and frees the preview bitmaps, and recycles
     * resource on every path.
     */
    public Bitmap scaleUserDrawStamp(Bitmap resource, float resizeRatio, int reqWidth, int reqHeight) {

        isViewSet = false;
        removeBitmap();

        if(current_stamp != 0) {//유저 스탬프가 아닌 경우

            // View coordinates become resource coordinates by dividing by resizeRatio. Example:
            // figureX 500, resizeRatio 2 and centerX 100 at curScale 1.5 give centre 250 and
            // halfWidth 75, so the stamp is 150 px wide starting at left 175.
            float scaledFigureX = figureX / resizeRatio;
            float scaledFigureY = figureY / resizeRatio;
            float halfWidth = (centerX / resizeRatio) * curScale;

            float left = scaledFigureX - halfWidth;
            float right = scaledFigureX + halfWidth;

            int drawPixel = (int) (right - left);

            Bitmap decoded = BitmapFactory.decodeResource(getResources(), big_stamp_idx[current_stamp-1]);
            // The full-resolution shape is scaled into a drawPixel-sided square.
            Bitmap stamp = Bitmap.createScaledBitmap(decoded, drawPixel, drawPixel, true);
            if(stamp != decoded) decoded.recycle();

            Bitmap draw = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(draw);
            if(curDegree != 0f) {
                tempCanvas.rotate(curDegree, scaledFigureX, scaledFigureY);
            }

            tempCanvas.drawBitmap(stamp, left, scaledFigureY - halfWidth, null);
            stamp.recycle();

            Bitmap stamped = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.ARGB_8888);
            tempCanvas = new Canvas(stamped);
            tempCanvas.drawBitmap(resource, 0, 0, null);

            Paint tempPaint = new Paint();
            tempPaint.setFilterBitmap(false);
            // DST_IN keeps resource pixels only where the rotated stamp is opaque, and clears the
            // rest.
            tempPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            tempCanvas.drawBitmap(draw, 0, 0, tempPaint);
            tempPaint.setXfermode(null);
            draw.recycle();

            resource.recycle();

            Bitmap finalStamp = getFinalStamp(stamped);
            stamped.recycle();
            return finalStamp;

        } else {//유저 스탬프인 경우

            // With no outline, the whole image is returned through getFullSizeStamp.
            if(paths.isEmpty()) {
                return getFullSizeStamp(resource, reqWidth, reqHeight);
            } else {

                brushPaint.setColor(Color.WHITE);
                brushPaint.setStyle(Paint.Style.FILL);
                brushPaint.setPathEffect(null);

                // resizeRatio is not used here. The outline scales from view size to request size
                // on each axis. Example: a 1080 by 1440 view and a 2160 by 2880 request give 2 and
                // 2.
                float ratioWidth = (float) reqWidth / width;
                float ratioHeight = (float) reqHeight / height;

                Matrix scaleMatrix = new Matrix();
                scaleMatrix.setScale(ratioWidth, ratioHeight);

                Bitmap mask = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.ARGB_8888);
                Canvas masking = new Canvas(mask);
                masking.setMatrix(scaleMatrix);

                for(Path path : paths) {
                    masking.drawPath(path, brushPaint);
                }

                Bitmap masked = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.ARGB_8888);
                Canvas resourceCanvas = new Canvas(masked);
                resourceCanvas.drawBitmap(resource, 0, 0, null);

                Paint tempPaint = new Paint();
                tempPaint.setFilterBitmap(false);
                tempPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                resourceCanvas.drawBitmap(mask, 0, 0, tempPaint);
                tempPaint.setXfermode(null);
                mask.recycle();

                Bitmap cropped = getFinalStamp(masked);
                masked.recycle();
                // A null crop falls back to the full image. resource has not been recycled yet on
                // this path, so the fallback can still read it.
                if(cropped == null) {
                    cropped = getFullSizeStamp(resource, reqWidth, reqHeight);
                } else {
                    resource.recycle();
                }

                return cropped;

            }

        }

    }

    /**
     * Resets rotation and scale to their defaults, moves the figure to (x, y) and drops any
     * outline.
     */
    public void setConfigurationChange(float x, float y) {
        curDegree = 0;
        curScale = 1;
        figureX = x;
        figureY = y;
        if(!paths.isEmpty()) {
            paths.clear();
        }
    }

    /**
     * Reloads when the index changes or no figure is loaded, and always redraws.
     */
    public void setCurrentStamp(int idx) {
        if(current_stamp != idx || figure == null) {
            changeCurrentStamp(idx);
            current_stamp = idx;
        }
        invalidate();
    }

}
