/*
 * Holds a rendered text bitmap with its source Text, position, size, rotation, scale and button
 * size. The constructor builds the bounding rectangle from position and size first, because the
 * corner angle and distance are both derived from it. copyStamp makes an independent stamp with a
 * copied bitmap but the same text object.
 */
package com.privodex.Moldiv.deco.text;

import android.graphics.Bitmap;
import android.graphics.RectF;

public class TextStamp
{
    public Bitmap stamp;
    public int width;
    public int height;
    public float startX;
    public float startY;
    public RectF rect_stamp;
    public float angle;
    public float scale = 1f;
    /**
     * Distance from the rectangle's center to its top-right corner, i.e. half the diagonal:
     * 200x100 gives sqrt(100² + 50²) ≈ 111.8.
     */
    public float startDistance;
    /**
     * Angle in degrees of the vector from the top-right corner to the center, atan2(h/2, -w/2):
     * 200x100 gives about 153.4.
     */
    public float startAngle;
    public int buttonSize;
    public Text text_value;

    TextStamp(Text text_value, Bitmap stamp, int width, int height, float startX, float startY, int buttonSize) {

        this.text_value = text_value;

        this.stamp = stamp;
        this.width = width;
        this.height = height;
        this.startX = startX;
        this.startY = startY;
        // Stored as half the given size; copyStamp passes buttonSize * 2 so the copy ends up with
        // the same half.
        this.buttonSize = buttonSize / 2;
        // Must run before setAngle and setDistance, which both read rect_stamp.
        setRectValues();
        setAngle();
        setDistance();
    }

    private void setAngle() {
        startAngle = (float) Math.toDegrees((float) Math.atan2(rect_stamp.centerY() - rect_stamp.top, rect_stamp.centerX() - (rect_stamp.right)));
    }

    private void setDistance() {

        float dx = Math.abs(rect_stamp.centerX() - rect_stamp.right);
        float dy = Math.abs(rect_stamp.centerY() - rect_stamp.top);
        startDistance = (float) Math.sqrt(dx * dx + dy * dy);

    }

    public TextStamp copyStamp(){
        // The bitmap is copied as a mutable ARGB_8888 bitmap, but text_value is shared. angle and
        // scale are not passed, so the copy starts at 0 and 1.
        return new TextStamp(this.text_value, this.stamp.copy(Bitmap.Config.ARGB_8888, true), this.width, this.height, this.startX, this.startY, this.buttonSize * 2);
    }

    public void setRectValues() {
        if (this.rect_stamp == null) {
            this.rect_stamp = new RectF(this.startX, this.startY, this.startX + this.width, this.startY + this.height);
        } else {
            this.rect_stamp.set(this.startX, this.startY, this.startX + this.width, this.startY + this.height);
        }
    }
}
