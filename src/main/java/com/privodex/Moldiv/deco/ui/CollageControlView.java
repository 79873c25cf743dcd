/*
 * A collage decoration item that is sized to fit the shared clip area, hit-tested against a padded
 * outline rectangle with a corner scale handle, and dragged, rotated and scaled by touch. Sizes
 * come from the drawable's intrinsic size times itemLoadRatio and
 * DecoParentLayout.savedFrameRatio, so they follow the frame when DecoParentLayout reports a new
 * clip rect through setNewStampPositionForRatio. After any size or drawable change,
 * setStampPosition and then setLineRect must run so the hit rectangle matches the drawn item. The
 * item is drawn only while isCollageMode is set.
 */
package com.privodex.Moldiv.deco.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.lib.others.JBDevice;

public class CollageControlView extends DecoControlView {

    /**
     * When false, onDraw draws nothing.
     */
    public boolean isCollageMode;

    private Rect scale_but;
    /**
     * Shrink factor chosen by setItemSize; it keeps its previous value, starting at 1, when the
     * drawable already fits.
     */
    private float itemLoadRatio = 1;

    public CollageControlView(Context context, int type, Drawable drawable, float init_itemRatio) {
        super(context, type, drawable);
    }

    /**
     * The old drawable is assumed to be a BitmapDrawable; its bitmap is recycled before the new
     * one is taken. Size, position and outline are then recomputed in that order, because
     * setLineRect reads item_rect, which setStampPosition places.
     */
    public void changeDrawable(Drawable d, float ratio) {

        if(deco_stamp != null) {
            ((BitmapDrawable)deco_stamp).getBitmap().recycle();
            deco_stamp = null;
        }

        deco_stamp = d;

        setChangedItemSize();

        setStampPosition();
        setLineRect();

        invalidate();

    }

    /**
     * Swaps the drawable for saving without touching size, position or outline, and without
     * redrawing.
     */
    public void changeDrawableForSave(Drawable d) {

        if(deco_stamp != null) {
            ((BitmapDrawable)deco_stamp).getBitmap().recycle();
            deco_stamp = null;
        }

        deco_stamp = d;
    }

    /**
     * The scale handle is tested first, so a touch inside both the handle and the body counts as
     * SCALE.
     */
    @Override
    public TouchStatus checkTouch(float x, float y) {
        mappingPosition(x, y);

        //터치한 곳에 따라서 플래그를 정한다.
        int left = (int)(item_line_rect.right - buttonW);
        int top = (int)(item_line_rect.top - buttonW);
        // The handle is a square of side 2 * buttonW centred on the outline's top-right corner.
        scale_but = new Rect(left, top, (int)(buttonW * 2) + left, (int)(buttonW * 2) + top);

        if(scale_but.contains(mapped_point.x, mapped_point.y)) {
            return TouchStatus.SCALE;
        } else if(item_line_rect.contains(mapped_point.x, mapped_point.y)) {
            return TouchStatus.STAMP;
        } else
            return TouchStatus.NONE;
    }

    public float getItemLoadRatio() { return itemLoadRatio; }

    @Override
    protected void mappingPosition(float x, float y) {

        float scale = getScale();
        float angle = getAngle();

        Matrix mat = new Matrix();
        mat.setScale(-scale, -scale, getCenterX(), getCenterY());
        mat.setRotate(-angle, getCenterX(), getCenterY());
        float[] touchPos = new float[2];
        touchPos[0] = x;
        touchPos[1] = y;

        mat.mapPoints(touchPos);
        mapped_point.set((int)touchPos[0], (int)touchPos[1]);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(isCollageMode)   super.onDraw(canvas);
    }

    /**
     * The angle comes from atan2 of the stamp centre minus the finger, less startAngle. Scale is
     * the current distance over the start distance in frame units: a distance of 200 with
     * getStartDistance 100 and savedFrameRatio 1 gives scale 2.
     */
    @Override
    public void rotate_move(float move_x, float move_y) {

        float delta_Y = collageY - move_y;
        float delta_X = collageX - move_x;

        float degree = (float) Math.atan2(delta_Y, delta_X);
        degree = (float) Math.toDegrees(degree);

        setAngle(degree - startAngle);

        float distance =(float) Math.sqrt((delta_X * delta_X) + (delta_Y * delta_Y));
        float scale = distance/ (getStartDistance()*DecoParentLayout.savedFrameRatio);

        setScale(scale);

        invalidate();

    }

    /**
     * -999 marks a drag that has not started. The first move stores the finger's offset from the
     * stamp so the grab point stays under the finger. For stamp x 100 and raw x 130, startX is 30,
     * and a move to 150 gives dx = 150 - 30 - 100 = 20.
     */
    @Override
    public void scrollBy(MotionEvent event) {

        final float x = getStampX();
        final float y = getStampY();

        final float rawX = event.getRawX();
        final float rawY = event.getRawY();

        if (startX == -1 * 999 && startY == -1 * 999) {
            startX = rawX - x;
            startY = rawY - y;
        }

        final float dx = rawX - startX - x;
        final float dy = rawY - startY - y;

        scrollBy(dx, dy);

    }

    /**
     * Reuses the stored itemLoadRatio, so the item keeps its fitted size relative to the frame
     * when savedFrameRatio changes.
     */
    protected void setChangedItemSize() {

        this.itemW = (int)(deco_stamp.getIntrinsicWidth()*itemLoadRatio* DecoParentLayout.savedFrameRatio);
        this.itemH = (int)(deco_stamp.getIntrinsicHeight()*itemLoadRatio* DecoParentLayout.savedFrameRatio);

    }

    @Override
    public void setDefaultPosition(boolean isNeedSave) {
        super.setDefaultPosition(isNeedSave);
        setStampPosition();
        setLineRect();
        invalidate();
    }

    @Override
    protected void setItemSize() {

        // The clip rect for the current orientation must already be set, and deco_stamp must not
        // be null.
        Rect drawingRect = DecoLayout.deco_item_layout.getSavedClipRect();
        float shorterSide = Math.min(drawingRect.width(), drawingRect.height());

        // The longer side is capped at 70% of the clip area's shorter side. With a 1000x800 clip
        // the cap is 560, so a 400x1120 image gets ratio 0.5 and becomes 200x560.
        if(deco_stamp.getIntrinsicHeight() > deco_stamp.getIntrinsicWidth()) {
            itemW = deco_stamp.getIntrinsicWidth();
            itemH = deco_stamp.getIntrinsicHeight();

            if(itemH > shorterSide*0.7f) {
                itemLoadRatio = shorterSide*0.7f/itemH;
                itemW = (int)(itemW * itemLoadRatio);
                itemH = (int)(shorterSide*0.7f);
            }

        } else {
            itemW = deco_stamp.getIntrinsicWidth();
            itemH = deco_stamp.getIntrinsicHeight();

            if(itemW > shorterSide*0.7f) {
                itemLoadRatio = shorterSide*0.7f/itemW;
                itemW = (int)(shorterSide*0.7f);
                itemH = (int)(itemH * itemLoadRatio);
            }
        }
    }

    @Override
    public void setLineRect() {

        float cX = item_rect.centerX();
        float cY = item_rect.centerY();
        float w, h;

        // The padding makes the outline smaller than the item. For itemW 560, scale 1 and
        // savedFrameRatio 1, the half-width is (560 - 40) * 0.5 = 260.
        float padding = 40 * DecoParentLayout.savedFrameRatio;

        float scale = getScale();

        if(JBDevice.getScreenType().isTablet()) {
            w = (itemW-padding) * scale * 0.5f* DecoParentLayout.getCurrentConfigurationRatio();
            h = (itemH-padding) * scale * 0.5f* DecoParentLayout.getCurrentConfigurationRatio();
        } else {
            w = (itemW-padding) * scale * 0.5f;
            h = (itemH-padding) * scale * 0.5f;
        }

        item_line_rect.set((int)(cX - w), (int)(cY - h), (int)(cX + w), (int)(cY + h));

    }

    @Override
    public void setNewStampPositionForRatio(Rect preRect, Rect curRect) {

        Layout.LayoutType layoutType = LayoutManager.sharedInstance().getCurrentLayout().getType();

        float newFrameRatioDiffX = curRect.left;
        float newFrameRatioDiffY = curRect.top;

        // Keeps the item's relative spot within the old rect. For x 150 in a rect at left 50 with
        // width 200, the fraction is 0.5, which gives 200 in a rect at left 0 with width 400.
        float newFrameRatioX = ((collageX-preRect.left)/preRect.width())*curRect.width()+newFrameRatioDiffX;
        float newFrameRatioY = ((collageY-preRect.top)/preRect.height())*curRect.height()+newFrameRatioDiffY;

        setChangedItemSize();

        if(layoutType == Layout.LayoutType.Collage)   setStampXY(newFrameRatioX, newFrameRatioY);
        else {
            collageX = newFrameRatioX;
            collageY = newFrameRatioY;
        }

        PointF positionRatio = getPositionRatioValues();

        new StringBuilder("clip rect : ").append(DecoParentLayout.clipRect.toShortString()).append(" / x : ").append(positionRatio.x).append(" / y : ").append(positionRatio.y);

        // The final centre is rebuilt from the shared clipRect and the ratios from
        // getPositionRatioValues; setStampPosition then applies it.
        collageX = DecoParentLayout.clipRect.width() * positionRatio.x + DecoParentLayout.clipRect.left;
        collageY = DecoParentLayout.clipRect.height() * positionRatio.y + DecoParentLayout.clipRect.top;

        setStampPosition();

    }
}
