package unnamed;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

public final class PointGeometry {
    /**
     * If either point is null the result is NaN. Math.round(NaN) gives 0.
     */
    public static double distance(PointF srcPoint, PointF dstPoint) {
        if(srcPoint == null || dstPoint == null) {
            return Double.NaN;
        } else {
            // Example: (0,0) to (3,4) gives 5.
            return Math.sqrt((srcPoint.x - dstPoint.x) * (srcPoint.x - dstPoint.x)
                    + (srcPoint.y - dstPoint.y) * (srcPoint.y - dstPoint.y));
        }
    }

    /**
     * Computes a transform matrix to map the source points to their destination points.
     */
    public static Matrix computeTransform(PointF[] srcPoints, PointF[] dstPoints) {
        final float[] srcCoordinates = pointsToFloats(srcPoints);
        final float[] dstCoordinates = pointsToFloats(dstPoints);
        final Matrix transform = new Matrix();
        // Android's Matrix takes at most four point pairs, counted from srcPoints. dstPoints needs
        // at least as many points.
        transform.setPolyToPoly(srcCoordinates, 0, dstCoordinates, 0, srcPoints.length);
        return transform;
    }

    /**
     * Converts the rectangle to a 4 point array, points are added in clockwise order from top left.
     */
    public static PointF[] rectToPoints(RectF bounds) {
        // Index order pairs the corners when two arrays are matched up: 0 top-left, 1 top-right, 2
        // bottom-right, 3 bottom-left.
        return new PointF[]{
                new PointF(bounds.left, bounds.top),
                new PointF(bounds.right, bounds.top),
                new PointF(bounds.right, bounds.bottom),
                new PointF(bounds.left, bounds.bottom)
        };
    }

    private static PointF[] floatsToPoints(float[] vectors) {
        // An odd trailing value is dropped. Example: 5 floats give 2 points.
        final PointF[] points = new PointF[vectors.length / 2];
        for(int i = 0; i < points.length; i++)
            points[i] = new PointF(vectors[i * 2], vectors[i * 2 + 1]);
        return points;
    }

    /**
     * Rebuilds the four points from the first one, using the normalized edge vectors between them.
     */
    public static PointF[] completeParallelogram(PointF[] points) {
        if(points == null) return null;

        // Needs at least four points. The edge from point 3 back to point 0 is not used.
        final double[] xa = CollageUtils.normalizeVector(new double[]{points[1].x - points[0].x, points[1].y - points[0].y});
        final double[] xb = CollageUtils.normalizeVector(new double[]{points[2].x - points[1].x, points[2].y - points[1].y});
        final double[] xc = CollageUtils.normalizeVector(new double[]{points[3].x - points[2].x, points[3].y - points[2].y});

        // The input is copied because PointF.set changes points in place.
        final PointF[] result = PointGeometry.copyPoints(points);

        // Point 0 is kept. Each later point is rebuilt from the already rebuilt point before it,
        // so the edge directions are kept but the side lengths come from normalizeVector.
        result[1].set(result[0].x + (float) xa[0], result[0].y + (float) xa[1]);
        result[2].set(result[1].x + (float) xb[0], result[1].y + (float) xb[1]);
        result[3].set(result[2].x + (float) xc[0], result[2].y + (float) xc[1]);

        return result;
    }

    /**
     * Scales the source points into a new array. If the source is null it is returned as is.
     *
     * @param points The array of points to scale.
     * @param xScaleFactor The factor to scale each point for X.
     * @param yScaleFactor The factor to scale each point or Y.
     * @return The points scaled by the transform.
     */
    public static PointF[] scalePoints(PointF[] points, double xScaleFactor, double yScaleFactor) {
        final Matrix scale = new Matrix();
        scale.postScale((float) xScaleFactor, (float) yScaleFactor);
        return transformPoints(points, scale);
    }

    /**
     * Transforms the source points into a new array. If the source is null it is returned as is;
     * an empty source or a null transform gives an empty array.
     *
     * @param srcPoints The array of points to transform.
     * @param transform The transform to apply.
     * @return The points after being mapped by the transform.
     */
    public static PointF[] transformPoints(PointF[] srcPoints, Matrix transform) {
        if (srcPoints == null) {
            return srcPoints;
        } else if (srcPoints.length == 0) {
            return new PointF[0];
        } else if (transform == null) {
            return new PointF[0];
        }

        //  the identity transform returns an unchanged copy
        final PointF[] dstPoints = copyPoints(srcPoints);
        if (transform.isIdentity()) {
            return dstPoints;
        }

        //  map the coordinates as flat float arrays
        final float[] srcPointsArray = PointGeometry.pointsToFloats(srcPoints);
        // This second conversion only provides a buffer of the right size; mapPoints overwrites
        // it.
        final float[] dstPointsArray = PointGeometry.pointsToFloats(srcPoints);
        transform.mapPoints(dstPointsArray, srcPointsArray);
        return floatsToPoints(dstPointsArray);
    }

    /**
     * Copies the provided points.
     * @param source array to copy.
     * @return a new point array with copies of all points of the input source.
     */
    private static PointF[] copyPoints(PointF[] source) {
        if(source == null) {
            return source;
        } else if(source.length == 0) {
            return new PointF[0];
        }

        final PointF[] outputBuffer = new PointF[source.length];
        for(int i = 0; i < outputBuffer.length; i++) {
            // A null element throws a NullPointerException.
            outputBuffer[i] = new PointF(source[i].x, source[i].y);
        }
        return outputBuffer;
    }

    private static float[] pointsToFloats(PointF[] points) {
        // The layout is x0, y0, x1, y1, and so on.
        final float[] vectors = new float[points.length * 2];
        for(int i = 0; i < points.length; i++) {
            vectors[i * 2] = points[i].x;
            vectors[i * 2 + 1] = points[i].y;
        }
        return vectors;
    }
}
