package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

public final class PerspectiveEffect extends ImageEffect {
    /**
     * Both arrays hold null points until setPoints runs. process needs that call first.
     */
    private PointF[] srcPoints = new PointF[4];
    private PointF[] dstPoints = new PointF[4];

    @Override
    public final Bitmap process(Bitmap src) throws OutOfMemoryError {
        //  map the destination points into the unit square of the source points
        final PointF[] normalizedPoints = PointGeometry.transformPoints(dstPoints,
                PointGeometry.computeTransform(srcPoints, new PointF[]{
                        new PointF(0.0f, 0.0f),
                        new PointF(1.0f, 0.0f),
                        new PointF(1.0f, 1.0f),
                        new PointF(0.0f, 1.0f)
                }));

        if(src == null) {
            return src;
        }

        //  scale the normalized points to the bitmap size
        final PointF[] renderedPoints =
                PointGeometry.scalePoints(normalizedPoints, src.getWidth(), src.getHeight());

        //  the output is sized by the lengths of the first two edges
        final Bitmap result = Bitmap.createBitmap(
                (int) Math.round(PointGeometry.distance(renderedPoints[0], renderedPoints[1])),
                (int) Math.round(PointGeometry.distance(renderedPoints[0], renderedPoints[3])),
                Bitmap.Config.ARGB_8888); // may throw OutOfMemoryError

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        final Canvas canvas = new Canvas(result);
        // Areas the warped image does not cover stay white.
        canvas.drawColor(Color.WHITE);

        final double w = src.getWidth();
        final double h = src.getHeight();

        /** transform from the source rectangle to the warped points; its inverse is used for drawing */
        Matrix dstToSrc = PointGeometry.computeTransform(
                PointGeometry.completeParallelogram(PointGeometry.rectToPoints(new RectF(0.0f, 0.0f, (float) w, (float) h))),
                PointGeometry.completeParallelogram(PointGeometry.scalePoints(normalizedPoints, w, h)));

        final Matrix mat = new Matrix();
        // If the matrix cannot be inverted, mat stays the identity, so the source is drawn
        // unwarped.
        dstToSrc.invert(mat);
        canvas.drawBitmap(src, mat, paint);
        return result;
    }

    /**
     * The transform must not be null. A null transform gives an empty dstPoints, and process then
     * fails on index 0.
     */
    public final void setPoints(Matrix transform, RectF source) {
        srcPoints = PointGeometry.rectToPoints(source);
        dstPoints = PointGeometry.transformPoints(srcPoints, transform);
    }


}
