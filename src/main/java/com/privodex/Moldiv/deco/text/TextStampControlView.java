/*
 * Adds text-specific handles to a decoration item: an edit button, a vertical-toggle or reset
 * button, and hit testing for them. checkTouch maps a canvas touch into the item's unrotated,
 * unscaled frame. It then picks the rotate/scale, edit, vertical or body area. onDraw draws the
 * edit and vertical/reset buttons rotated with the item. setNewStamp swaps the displayed drawable
 * and, when needed, re-sizes and re-centers it before recomputing the start distance and angle.
 * setToggleVertical only flips isVertical; the next setNewStamp then re-sizes because isVertical
 * is set.
 */
package com.privodex.Moldiv.deco.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.ui.DecoControlView;
import com.privodex.Moldiv.deco.ui.DecoParentLayout;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.lib.others.JBDevice;

import velderex.photomixer.photoeditor.collagemaker.R;

public class TextStampControlView extends DecoControlView {

    public boolean isTempSelectedItem;
    private Drawable but_edit;
    private Drawable but_reset;
    private Drawable but_vertical;

    public TextStampControlView(Context context, int type, int canvasW, int canvasH, Drawable deco_stamp) {
        super(context, type, canvasW, canvasH, deco_stamp);
        but_edit = context.getResources().getDrawable(R.drawable.text_modify_but);
        but_vertical = context.getResources().getDrawable(R.drawable.text_vertical_but);
        but_reset = context.getResources().getDrawable(R.drawable.text_reset_but);
    }

    public TouchStatus checkTouch(float touchX_canvas, float touchY_canvas) {
        RectF rect = new RectF(item_rect);

        // On tablets the hit area is scaled about the item center by the configuration ratio, so
        // touches match the enlarged item.
        if (JBDevice.getScreenType().isTablet()){
            // 태블릿에서는 화면 비율만큼 영역을 확대
            Matrix m = new Matrix();
            float ratio = DecoParentLayout.getCurrentConfigurationRatio();
            m.setScale(ratio,ratio,item_rect.centerX(), item_rect.centerY());
            m.mapRect(rect);
        }

        float dx = rect.centerX() - touchX_canvas;
        float dy = rect.centerY() - touchY_canvas;

        float current_scale = getScale();
        float distance = (float) Math.sqrt(dx * dx + dy * dy);

        // 아이템의 회전과 크기를 되돌린 터치 좌표
        float angle = (float) -(Math.toRadians(getAngle()) - Math.atan2(dy, dx) + Math.PI);

        int touchX = (int) (rect.centerX() + (distance / current_scale * Math.cos(angle)));
        int touchY = (int) (rect.centerY() + (distance / current_scale * Math.sin(angle)));

        // Each button box is 2*buttonW square and centered on a corner: edit top-left, rotate
        // top-right, vertical bottom-left.
        int left = (int) (rect.left - buttonW);
        int top = (int) (rect.top - buttonW);
        int right = (int) (rect.right - buttonW);
        int bottom = (int) (rect.bottom - buttonW);

        Rect r_edit = new Rect(left, top, (int) (left + buttonW * 2), (int) (top + buttonW * 2));
        Rect r_rotate = new Rect(right, top, (int) (right + buttonW * 2), (int) (top + buttonW * 2));
        Rect r_vertical = new Rect(left, bottom, (int) (left + buttonW * 2), (int) (bottom + buttonW * 2));

        // Checked in this order, so where a button box overlaps the body, the button wins; rotate
        // wins over the other buttons too.
        if (r_rotate.contains(touchX, touchY)) {
            return TouchStatus.SCALE;
        } else if (r_edit.contains(touchX, touchY)) {
            return TouchStatus.EDIT;
        } else if (r_vertical.contains(touchX, touchY)) {
            return TouchStatus.VERTICAL;
        } else if (rect.contains(touchX, touchY)) {
            return TouchStatus.STAMP;
        } else {
            return TouchStatus.NONE;
        }
    }

    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!isViewSet || !drawFlag) {
            return;
        }

        float cur_angle = getAngle();
        canvas.save();
        // Rotating about the item center makes the buttons follow the item's rotation.
        canvas.rotate(cur_angle, item_rect.centerX(), item_rect.centerY());

        int left = (int) (item_line_rect.left - buttonW);
        int top = (int) (item_line_rect.top - buttonW);
        int bottom = (int) (item_line_rect.bottom - buttonW);

        int buttonSize = (int) (buttonW * 2);

        but_edit.setAlpha(remove_alpha);
        but_edit.setBounds(left, top, left + buttonSize, top
                + buttonSize);
        but_edit.draw(canvas);

        // A vertical stamp shows the reset button in the bottom-left slot; otherwise it shows the
        // vertical button.
        Drawable rSettingButton = (isVertical) ? but_reset : but_vertical;
        rSettingButton.setAlpha(remove_alpha);
        rSettingButton.setBounds(left, bottom, left + buttonSize, bottom
                + buttonSize);
        rSettingButton.draw(canvas);
        canvas.restore();
    }

    public void setNewStamp(Drawable deco_stamp, boolean isNew){

        // Keeps onDraw from drawing while the stamp and its geometry are being replaced.
        isViewSet = false;

        int currentWidth = this.deco_stamp.getIntrinsicWidth();
        this.deco_stamp = deco_stamp;

        // Re-layout happens only when the intrinsic width changed, the stamp is new, or it is
        // vertical; otherwise the current bounds are kept.
        if (currentWidth != this.deco_stamp.getIntrinsicWidth() || isNew || isVertical){
            setItemSize();           //아이템의 초기 사이즈로 초기화

            float stampX;
            float stampY;

            if (isNew){
                // New stamps go to the view center. getWidth()/2 is integer division, so a
                // 1081-wide view gives 540.
                stampX = getWidth()/2;
                stampY = getHeight()/2;

                if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Stitch){
                    // In a Stitch layout, both new and existing positions are shifted back by the
                    // stitch offset.
                    stampX -= DecoLayout.stitchOffset.x;
                    stampY -= DecoLayout.stitchOffset.y;
                }


            }else {
                stampX = item_rect.centerX();
                stampY = item_rect.centerY();

                if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Stitch){
                    stampX -= DecoLayout.stitchOffset.x;
                    stampY -= DecoLayout.stitchOffset.y;
                }
            }

            setStampXY(stampX, stampY);

            float halfStampW = getHalfStampW();
            float halfStampH = getHalfStampH();

            // A box centered on the stamp point: center (540, 960) with half sizes 150 and 40
            // gives (390, 920, 690, 1000).
            this.deco_stamp.setBounds(
                    (int) (getStampX() - halfStampW),
                    (int) (getStampY() - halfStampH),
                    (int) (getStampX() + halfStampW),
                    (int) (getStampY() + halfStampH));

        }

        setStampPosition();

        if (isNew){
            // Same corner-to-center angle as TextStamp uses, computed from the new item_rect.
            startAngle = (float) Math.toDegrees((float) Math.atan2(item_rect.centerY() - item_rect.top, item_rect.centerX() - (item_rect.right)));

            setAngle(0f);
            setScale(1f);
        }

        // Runs after any reset of angle and scale, so the stored start values match the final
        // geometry.
        setStartDistanceAndAngle();

        isViewSet = true;
        invalidate();
    }

    public void setToggleVertical(){ isVertical = !isVertical; }
}
