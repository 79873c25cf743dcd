/*
 * Stateless 2-D helpers on PointF for angles, distances and points along a segment. It also
 * supplies the cubic Bezier control points that both popup layouts use to round the corners of
 * their outlines.
 */
package com.privodex.Util;

import android.graphics.PointF;

import java.util.ArrayList;

public class JBMath {

	/**
	 * Returns radians, not degrees, in [0, 2π): atan2 gives (−π, π], and negative results get 2π
	 * added. For example, (0,0)→(0,−1) gives atan2(−1,0) = −π/2, which is returned as 3π/2.
	 */
	public static double getDegreeBetween(PointF pt1, PointF pt2) {
		double degree = Math.atan2(pt2.y - pt1.y, pt2.x - pt1.x);
		
		if (degree < 0) {
			degree += (Math.PI * 2);
		}
		
		return degree;
	}
	public static double getDistanceBetween(PointF pt1, PointF pt2) {
		return Math.sqrt(Math.pow((pt2.x - pt1.x), 2) + Math.pow((pt2.y - pt1.y), 2));
	}
	
	// length = distance
	// angle = rad
	public static PointF getPointFrom(PointF point, double length, double angle) {
		return new PointF((float)(point.x + length * Math.cos(angle)), (float)(point.y + length * Math.sin(angle)));
	}
	
	/**
	 * On each axis, sign times absolute difference equals pt2 − pt1, so this is plain linear
	 * interpolation: 0 gives pt1 and 1 gives pt2. For example, (0,0)→(10,−4) at 0.5 gives (5,−2).
	 */
	public static PointF getPointOnLine(PointF pt1, PointF pt2, float percentage) {
		int x_sign = (pt1.x > pt2.x) ? -1 : 1;
		int y_sign = (pt1.y > pt2.y) ? -1 : 1;
		
		return new PointF((pt1.x + x_sign * Math.abs(pt1.x - pt2.x) * percentage),
							(pt1.y + y_sign * Math.abs(pt1.y - pt2.y) * percentage));
	}
	
	/**
	 * Steps the distance on each axis separately instead of along the segment. Each axis where the
	 * points differ moves the full distance toward pt2, and an equal axis stays put. For example,
	 * (0,0)→(10,4) with distance 2 gives (2,2), a diagonal step of about 2.83.
	 */
	public static PointF getPointOnLineWithDistance(PointF pt1, PointF pt2, float distance) {
		int x_sign = (pt1.x > pt2.x) ? -1 : 1;
		int y_sign = (pt1.y > pt2.y) ? -1 : 1;
		
		float abs_x = Math.abs(pt1.x - pt2.x);
		float abs_y = Math.abs(pt1.y - pt2.y);
		boolean x_flag = (abs_x == 0) ? false : true;
		boolean y_flag = (abs_y == 0) ? false : true;
		
		return new PointF((pt1.x + x_sign * ((x_flag) ? 1.f : 0.f) * distance),
							(pt1.y + y_sign * ((y_flag) ? 1.f : 0.f) * distance));
	}
	
	/**
	 * Returns four points for one cubicTo: start, two control points, then end. Callers use
	 * indices 1 to 3 because start is already the path's current point.
	 */
	public static ArrayList<PointF> makeCubicRoundPoints(PointF startPoint, PointF endPoint) {
		ArrayList<PointF> cubicPoints = new ArrayList<PointF>();
		float constant = 0.551784f;		// 원호를 근사하는 베지어 제어점 비율
				
		cubicPoints.add(startPoint);
		// This branch is taken unless both coordinates strictly increase or both strictly
		// decrease; its curve leaves start vertically and reaches end horizontally. The else
		// branch leaves start horizontally: (85,0)→(100,15) gives controls (93.28,0) and
		// (100,6.72).
		if ((startPoint.x >= endPoint.x || startPoint.y >= endPoint.y) &&
			(startPoint.x <= endPoint.x || startPoint.y <= endPoint.y)) {
			PointF cubicPoint1 = new PointF(startPoint.x, startPoint.y + (endPoint.y - startPoint.y) * constant);
			PointF cubicPoint2 = new PointF(endPoint.x + (startPoint.x - endPoint.x) * constant, endPoint.y);
			
			cubicPoints.add(cubicPoint1);
			cubicPoints.add(cubicPoint2);
		}
		else {
			PointF cubicPoint1 = new PointF(startPoint.x + (endPoint.x - startPoint.x) * constant, startPoint.y);
			PointF cubicPoint2 = new PointF(endPoint.x, endPoint.y + (startPoint.y - endPoint.y) * constant);
			
			cubicPoints.add(cubicPoint1);
			cubicPoints.add(cubicPoint2);
		}
		cubicPoints.add(endPoint);
		
		return cubicPoints;
	}

}
