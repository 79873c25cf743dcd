/*
 * Holds one detected face as eye, mouth and bounds positions in two forms: integer coordinates
 * rotated by a given angle, and the same values mapped into a 0..1 range. The main constructor
 * takes points and a rectangle in a -1000..1000 space, rotates them about the origin, normalizes
 * them and stretches the normalized bounds vertically. The no-argument constructor gives a zeroed
 * placeholder, and the copy constructor shares the source's objects.
 */
package com.privodex.lib.gl.model;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Random;

public class JBFaceInfo {

    private static String TAG = JBFaceInfo.class.getSimpleName();

    /**
     * Identifier: -1 in a placeholder, and a random 0..999 value when the main constructor is
     * given -1.
     */
    public int id;
    /**
     * Normalized positions, computed as (raw + 1000) / 2000, so a raw 0 lands at 0.5 and raw -1000
     * or 1000 at 0 or 1.
     */
    public PointF leftEye;
    public PointF rightEye;
    public PointF mouth;
    public RectF bounds;
    /**
     * Rotated but not normalized integer coordinates that the normalized fields were derived from.
     */
    public Point leftEyeRaw;
    public Point rightEyeRaw;
    public Point mouthRaw;
    public Rect boundsRaw;

    public int score;

    public JBFaceInfo() {
        this.id = -1;
        leftEye = new PointF(0, 0);
        rightEye = new PointF(0, 0);
        mouth = new PointF(0, 0);

        bounds = new RectF(0, 0, 0, 0);

        leftEyeRaw = new Point(0, 0);
        rightEyeRaw = new Point(0, 0);
        mouthRaw = new Point(0, 0);
        boundsRaw = new Rect(0, 0, 0, 0);


        score = -1;
    }

    public JBFaceInfo(int id,
                      Point leftEye, Point rightEye, Point mouth,
                      Rect bounds,
                      int score, float multiBound, int deg
    ) {

        Point leftEyeRot = new Point();
        Point rightEyeRot = new Point();
        Point mouthRot = new Point();
        Rect boundsRot = new Rect();

        // Standard 2D rotation about the origin, x' = x·cos − y·sin and y' = x·sin + y·cos,
        // truncated to int. A null point skips it and stays (0,0), which normalizes to 0.5.
        double rad = deg / 180.0 * Math.PI;
        double sin = Math.sin(rad);
        double cos = Math.cos(rad);

        if (leftEye != null) {
            // Example: with deg 90, (100, 200) becomes about (-200, 100), which later normalizes
            // to (0.4, 0.55).
            leftEyeRot.x = (int) (leftEye.x * cos - leftEye.y * sin);
            leftEyeRot.y = (int) (leftEye.x * sin + leftEye.y * cos);
        }
        if (rightEye != null) {
            rightEyeRot.x = (int) (rightEye.x * cos - rightEye.y * sin);
            rightEyeRot.y = (int) (rightEye.x * sin + rightEye.y * cos);
        }
        if (mouth != null) {
            mouthRot.x = (int) (mouth.x * cos - mouth.y * sin);
            mouthRot.y = (int) (mouth.x * sin + mouth.y * cos);
        }
        if (bounds != null) {
            // Only the center is rotated; width and height keep their values for every deg, halved
            // with integer division, so a width of 5 gives a half of 2.
            double centerX = bounds.centerX();
            double centerY = bounds.centerY();
            double widthHalf = bounds.width() / 2;
            int heightHalf = bounds.height() / 2;
            double centerXRot = (int) (centerX * cos - centerY * sin);
            double centerYRot = (int) (centerX * sin + centerY * cos);

            boundsRot.left = (int)(centerXRot - widthHalf);
            boundsRot.right = (int)(centerXRot + widthHalf);
            boundsRot.top = (int)(centerYRot - heightHalf);
            boundsRot.bottom = (int)(centerYRot + heightHalf);
        }

        this.id = id == -1 ? new Random().nextInt(1000) : id;
        this.leftEye = new PointF(((float) leftEyeRot.x + 1000) / 2000, ((float) leftEyeRot.y + 1000) / 2000);
        this.rightEye = new PointF(((float) rightEyeRot.x + 1000) / 2000, ((float) rightEyeRot.y + 1000) / 2000);
        this.mouth = new PointF(((float) mouthRot.x + 1000) / 2000, ((float) mouthRot.y + 1000) / 2000);

        this.bounds = new RectF(((float) boundsRot.left + 1000) / 2000, ((float) boundsRot.top + 1000) / 2000, ((float) boundsRot.right + 1000) / 2000, ((float) boundsRot.bottom + 1000) / 2000);

        // scale the bounds height by multiBound around the center
        float centerX = this.bounds.centerX();
        float centerY = this.bounds.centerY();
        float widthHalf = this.bounds.width() / 2;
        // Example: normalized bounds 0.45..0.55 wide and 0.475..0.575 tall with multiBound 2 keep
        // their width and become 0.425..0.625 tall around center 0.525.
        float heightHalf = (this.bounds.height() * multiBound) / 2;
        this.bounds.set(centerX - widthHalf, centerY - heightHalf, centerX + widthHalf, centerY + heightHalf);

        this.leftEyeRaw = leftEyeRot;
        this.rightEyeRaw = rightEyeRot;
        this.mouthRaw = mouthRot;
        this.boundsRaw = boundsRot;

        this.score = score;
    }

    public JBFaceInfo(JBFaceInfo faceInfo) {
        this.id = faceInfo.id;
        // References are assigned, not copied, so mutating a point or rectangle through either
        // object changes both.
        this.leftEye = faceInfo.leftEye;
        this.rightEye = faceInfo.rightEye;
        this.mouth = faceInfo.mouth;
        this.bounds = faceInfo.bounds;

        this.leftEyeRaw = faceInfo.leftEyeRaw;
        this.rightEyeRaw = faceInfo.rightEyeRaw;
        this.mouthRaw = faceInfo.mouthRaw;
        this.boundsRaw = faceInfo.boundsRaw;

        this.score = faceInfo.score;
    }

}
