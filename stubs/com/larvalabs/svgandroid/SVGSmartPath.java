/*
 * Stand-in for com.larvalabs.svgandroid.SVGSmartPath (an SVG path library that no registry
 * serves). Written from the project's callers; it keeps their short member names. It holds a path
 * as closed or open contours of line, quadratic and cubic segments and does the path work for
 * real: moving and fitting into a rect, rounding corners, flattening curves, offsetting polygons
 * (miter or round joins), and intersect/difference through android.graphics.Path.op.
 */
package com.larvalabs.svgandroid;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

public class SVGSmartPath {

	/** Curve flattening: line pieces per unit of control polygon length (g, offsets, bounds). */
	public static float a_3 = 0.55f;

	/** Boolean operation: a = intersection, b = difference (this minus the other path). */
	public enum a { a, b }

	/** Offset end type: a = closed polygon, b = closed contour; both offset closed contours. */
	public enum b { a, b }

	/** Fill rule of an operand: a = even-odd, b = non-zero winding. */
	public enum c { a, b }

	/** Offset join type: b = round, c = miter (bevelled past the miter limit). */
	public enum d { b, c }

	/** Element kinds for building a path point by point. */
	public enum f { MOVE_TO, LINE_TO, CLOSE }

	private static final int MOVE = 0, LINE = 1, QUAD = 2, CUBIC = 3;

	/** One segment: the end point (x, y) plus the control points a quadratic or cubic needs. */
	private static final class Seg {
		final int t;
		final double[] p;

		Seg(int t, double... p) {
			this.t = t;
			this.p = p;
		}

		Seg copy() {
			return new Seg(t, p.clone());
		}

		double x() { return p[p.length - 2]; }

		double y() { return p[p.length - 1]; }
	}

	/** A contour starts with a MOVE segment. */
	private static final class Contour {
		final ArrayList<Seg> segs = new ArrayList<Seg>();
		boolean closed = false;

		Contour copy() {
			Contour c = new Contour();
			for (Seg s : segs) c.segs.add(s.copy());
			c.closed = closed;
			return c;
		}
	}

	private ArrayList<Contour> contours = new ArrayList<Contour>();

	/** The frame a(RectF) maps onto the target rect; the path bounds when not given. */
	private RectF viewBox = null;

	public SVGSmartPath() {
	}

	/** A closed rectangle: top-left, top-right, bottom-right, bottom-left. */
	public SVGSmartPath(RectF rect) {
		a(f.MOVE_TO, new PointF(rect.left, rect.top));
		a(f.LINE_TO, new PointF(rect.right, rect.top));
		a(f.LINE_TO, new PointF(rect.right, rect.bottom));
		a(f.LINE_TO, new PointF(rect.left, rect.bottom));
		a(f.CLOSE, new PointF());
		viewBox = new RectF(rect);
	}

	/** Deep copy. */
	public SVGSmartPath(SVGSmartPath other) {
		for (Contour c : other.contours) contours.add(c.copy());
		viewBox = other.viewBox == null ? null : new RectF(other.viewBox);
	}

	// ------------------------------------------------------------------ building

	/** Adds one element; the point of CLOSE is ignored. */
	public SVGSmartPath a(f type, PointF point) {
		switch (type) {
			case MOVE_TO:
				moveTo(point.x, point.y);
				break;
			case LINE_TO:
				lineTo(point.x, point.y);
				break;
			case CLOSE:
				close();
				break;
		}
		return this;
	}

	void moveTo(double x, double y) {
		Contour c = new Contour();
		c.segs.add(new Seg(MOVE, x, y));
		contours.add(c);
	}

	void lineTo(double x, double y) {
		current().segs.add(new Seg(LINE, x, y));
	}

	void quadTo(double cx, double cy, double x, double y) {
		current().segs.add(new Seg(QUAD, cx, cy, x, y));
	}

	void cubicTo(double c1x, double c1y, double c2x, double c2y, double x, double y) {
		current().segs.add(new Seg(CUBIC, c1x, c1y, c2x, c2y, x, y));
	}

	void close() {
		if (!contours.isEmpty()) contours.get(contours.size() - 1).closed = true;
	}

	/** The contour being built; a segment without a MOVE starts at the last point, or at 0,0. */
	private Contour current() {
		if (contours.isEmpty() || contours.get(contours.size() - 1).closed) {
			double[] last = lastPoint();
			moveTo(last[0], last[1]);
		}
		return contours.get(contours.size() - 1);
	}

	double[] lastPoint() {
		if (contours.isEmpty()) return new double[]{0, 0};
		Contour c = contours.get(contours.size() - 1);
		if (c.closed) return new double[]{c.segs.get(0).x(), c.segs.get(0).y()};
		Seg s = c.segs.get(c.segs.size() - 1);
		return new double[]{s.x(), s.y()};
	}

	/** Copy. */
	public SVGSmartPath a() {
		return new SVGSmartPath(this);
	}

	/** Closes every open contour, so the path can be filled and clipped as an outline. */
	public SVGSmartPath f() {
		for (Contour c : contours) c.closed = true;
		return this;
	}

	/** Flattens curves into lines (a_3 pieces per unit length), in place. */
	public SVGSmartPath g() {
		ArrayList<Contour> flat = new ArrayList<Contour>();
		for (Contour c : contours) {
			ArrayList<double[]> pts = flatten(c);
			Contour n = new Contour();
			for (int i = 0; i < pts.size(); i++) {
				n.segs.add(new Seg(i == 0 ? MOVE : LINE, pts.get(i)[0], pts.get(i)[1]));
			}
			n.closed = c.closed;
			flat.add(n);
		}
		contours = flat;
		return this;
	}

	/** The outline without holes: overlaps are merged and inner contours dropped. */
	public SVGSmartPath h() {
		Path merged = new Path();
		merged.op(toAndroidPath(Path.FillType.WINDING), new Path(), Path.Op.UNION);
		SVGSmartPath result = fromAndroidPath(merged);
		ArrayList<Contour> outer = new ArrayList<Contour>();
		ArrayList<ArrayList<double[]>> polys = result.polygons();
		for (int i = 0; i < polys.size(); i++) {
			if (depth(polys, i) % 2 == 0) outer.add(result.contours.get(i));
		}
		result.contours = outer;
		result.viewBox = viewBox == null ? null : new RectF(viewBox);
		return result;
	}

	// ------------------------------------------------------------------ transforms (in place)

	/** Moves every point by dx, dy. */
	public SVGSmartPath a(float dx, float dy) {
		for (Contour c : contours) {
			for (Seg s : c.segs) {
				for (int i = 0; i < s.p.length; i += 2) {
					s.p[i] += dx;
					s.p[i + 1] += dy;
				}
			}
		}
		if (viewBox != null) viewBox.offset(dx, dy);
		return this;
	}

	/** Stretches the path so that its frame (the view box, else its bounds) fills rect. */
	public SVGSmartPath a(RectF rect) {
		RectF from = viewBox != null ? viewBox : b();
		double sx = from.width() == 0 ? 1 : rect.width() / (double) from.width();
		double sy = from.height() == 0 ? 1 : rect.height() / (double) from.height();
		for (Contour c : contours) {
			for (Seg s : c.segs) {
				for (int i = 0; i < s.p.length; i += 2) {
					s.p[i] = rect.left + (s.p[i] - from.left) * sx;
					s.p[i + 1] = rect.top + (s.p[i + 1] - from.top) * sy;
				}
			}
		}
		viewBox = new RectF(rect);
		return this;
	}

	/** Rotates by degrees (clockwise on screen) about the centre of the bounds. */
	public SVGSmartPath a(float degrees) {
		RectF bounds = b();
		double cx = bounds.centerX(), cy = bounds.centerY();
		double rad = Math.toRadians(degrees), cos = Math.cos(rad), sin = Math.sin(rad);
		for (Contour c : contours) {
			for (Seg s : c.segs) {
				for (int i = 0; i < s.p.length; i += 2) {
					double x = s.p[i] - cx, y = s.p[i + 1] - cy;
					s.p[i] = cx + x * cos - y * sin;
					s.p[i + 1] = cy + x * sin + y * cos;
				}
			}
		}
		return this;
	}

	// ------------------------------------------------------------------ queries

	/** Bounds of the outline (curves measured on their flattened form). */
	public RectF b() {
		double l = Double.MAX_VALUE, t = Double.MAX_VALUE, r = -Double.MAX_VALUE, bt = -Double.MAX_VALUE;
		for (Contour c : contours) {
			for (double[] p : flatten(c)) {
				l = Math.min(l, p[0]);
				t = Math.min(t, p[1]);
				r = Math.max(r, p[0]);
				bt = Math.max(bt, p[1]);
			}
		}
		if (l > r) return new RectF();
		return new RectF((float) l, (float) t, (float) r, (float) bt);
	}

	/**
	 * A point well inside the shape: the path is shrunk by a tenth of its diagonal, and the point is
	 * the centre of its bounds, or, when that falls in a hole or outside, the middle of the widest
	 * inside stretch across that height.
	 */
	public PointF c() {
		RectF bounds = b();
		float diagonal = (float) Math.hypot(bounds.width(), bounds.height());
		SVGSmartPath inner = offset(-diagonal / 10f, d.b, 2f);
		RectF innerBounds = inner.b();
		if (innerBounds.width() <= 0 || innerBounds.height() <= 0) {
			return new PointF(bounds.centerX(), bounds.centerY());
		}
		ArrayList<ArrayList<double[]>> polys = inner.polygons();
		double x = innerBounds.centerX(), y = innerBounds.centerY();
		boolean inside = false;
		for (ArrayList<double[]> pts : polys) if (contains(pts, x, y)) inside = !inside;
		if (inside) return new PointF((float) x, (float) y);

		ArrayList<Double> crossings = new ArrayList<Double>();
		for (ArrayList<double[]> pts : polys) {
			for (int i = 0, j = pts.size() - 1; i < pts.size(); j = i++) {
				double[] p = pts.get(i), q = pts.get(j);
				if ((p[1] > y) != (q[1] > y)) crossings.add(p[0] + (y - p[1]) * (q[0] - p[0]) / (q[1] - p[1]));
			}
		}
		java.util.Collections.sort(crossings);
		double bestLength = -1, bestX = x;
		for (int i = 0; i + 1 < crossings.size(); i += 2) {
			double length = crossings.get(i + 1) - crossings.get(i);
			if (length > bestLength) {
				bestLength = length;
				bestX = (crossings.get(i) + crossings.get(i + 1)) / 2;
			}
		}
		return new PointF((float) bestX, (float) y);
	}

	/** True when the path is one axis-aligned rectangle. */
	public boolean d() {
		ArrayList<ArrayList<double[]>> polys = polygons();
		if (polys.size() != 1) return false;
		ArrayList<double[]> pts = polys.get(0);
		int corners = 0;
		int n = pts.size();
		for (int i = 0; i < n; i++) {
			double[] p0 = pts.get((i + n - 1) % n), p1 = pts.get(i), p2 = pts.get((i + 1) % n);
			boolean inAxis = Math.abs(p0[0] - p1[0]) < 1e-3 || Math.abs(p0[1] - p1[1]) < 1e-3;
			if (!inAxis) return false;
			double cross = (p1[0] - p0[0]) * (p2[1] - p1[1]) - (p1[1] - p0[1]) * (p2[0] - p1[0]);
			if (Math.abs(cross) > 1e-3) corners++;
		}
		return corners == 4;
	}

	/** The path as an android.graphics.Path (even-odd fill). */
	public Path e() {
		return toAndroidPath(Path.FillType.EVEN_ODD);
	}

	// ------------------------------------------------------------------ rounding

	/** Rounds every corner with an arc of the given radius (at most half the shorter side). */
	public SVGSmartPath c(float radius) {
		return roundCorners(radius, null);
	}

	/**
	 * Rounds the listed corners with an arc of the given radius. Index i is the corner at the end
	 * of edge i, that is vertex i + 1: on a rectangle built from a RectF, {2, 3} rounds the two
	 * left corners and {0, 1} the two right ones.
	 */
	public SVGSmartPath a(float radius, int[] corners) {
		return roundCorners(radius, corners);
	}

	/** Rounds every corner by a quadratic curve that starts ratio / 2 along each edge. */
	public SVGSmartPath d(float ratio) {
		SVGSmartPath result = new SVGSmartPath();
		for (ArrayList<double[]> pts : polygons()) {
			int n = pts.size();
			double[][][] pieces = new double[n][][];
			double fraction = Math.min(ratio / 2.0, 0.5);
			for (int i = 0; i < n; i++) {
				double[] v = pts.get((i + 1) % n);
				pieces[i] = ratio <= 0 ? new double[][]{v}
						: new double[][]{along(v, pts.get(i), fraction), v, along(v, pts.get((i + 2) % n), fraction)};
			}
			result.addPieces(pieces);
		}
		result.viewBox = viewBox == null ? null : new RectF(viewBox);
		return result;
	}

	/** Curve corners of a curve layout with no rounding of the other corners. */
	public SVGSmartPath a(ArrayList<Integer> curveCorners) {
		return a(0f, curveCorners);
	}

	/**
	 * Curve layouts. A listed corner (at the end of edge i) becomes a sweeping quadratic curve:
	 * it starts almost at the far end of each adjacent edge, or at the middle of an edge whose
	 * other corner is listed too. Other corners are rounded by ratio / 2 along their edges, unless
	 * they touch a listed corner.
	 */
	public SVGSmartPath a(float ratio, ArrayList<Integer> curveCorners) {
		SVGSmartPath result = new SVGSmartPath();
		for (ArrayList<double[]> pts : polygons()) {
			int n = pts.size();
			double[][][] pieces = new double[n][][];
			for (int i = 0; i < n; i++) {
				double[] v = pts.get((i + 1) % n), from = pts.get(i), to = pts.get((i + 2) % n);
				boolean curve = curveCorners != null && curveCorners.contains(i);
				boolean prevCurve = curveCorners != null && curveCorners.contains((i + n - 1) % n);
				boolean nextCurve = curveCorners != null && curveCorners.contains((i + 1) % n);
				if (curve) {
					pieces[i] = new double[][]{along(v, from, prevCurve ? 0.49 : 0.98), v, along(v, to, nextCurve ? 0.49 : 0.98)};
				} else if (ratio > 0 && !prevCurve && !nextCurve) {
					double fraction = Math.min(ratio / 2.0, 0.5);
					pieces[i] = new double[][]{along(v, from, fraction), v, along(v, to, fraction)};
				} else {
					pieces[i] = new double[][]{v};
				}
			}
			result.addPieces(pieces);
		}
		result.viewBox = viewBox == null ? null : new RectF(viewBox);
		return result;
	}

	private SVGSmartPath roundCorners(float radius, int[] corners) {
		RectF bounds = b();
		double r = Math.min(radius, Math.min(bounds.width(), bounds.height()) / 2.0);
		SVGSmartPath result = new SVGSmartPath();
		for (ArrayList<double[]> pts : polygons()) {
			int n = pts.size();
			double[][][] pieces = new double[n][][];
			for (int i = 0; i < n; i++) {
				double[] from = pts.get(i), v = pts.get((i + 1) % n), to = pts.get((i + 2) % n);
				boolean round = corners == null;
				if (corners != null) for (int k : corners) if (k == i) round = true;
				if (!round || r <= 0 || n < 3) {
					pieces[i] = new double[][]{v};
					continue;
				}
				double t = Math.min(r, Math.min(dist(from, v), dist(v, to)) / 2.0);
				double[] p1 = towards(v, from, t);
				double[] p2 = towards(v, to, t);
				// Handle length of a cubic arc for the turning angle between the two edges.
				double turn = Math.abs(Math.atan2(cross(from, v, to), dot(from, v, to)));
				double k = 4.0 / 3.0 * Math.tan(turn / 4.0) / Math.max(Math.tan(turn / 2.0), 1e-9);
				pieces[i] = new double[][]{p1, towards(p1, v, t * k), towards(p2, v, t * k), p2};
			}
			result.addPieces(pieces);
		}
		result.viewBox = viewBox == null ? null : new RectF(viewBox);
		return result;
	}

	/**
	 * Adds one closed contour made of corner pieces: a plain vertex {v}, a quadratic corner
	 * {start, control, end} or a cubic corner {start, control1, control2, end}. The contour starts
	 * where the last corner ends, so the closing edge is a straight side.
	 */
	private void addPieces(double[][][] pieces) {
		if (pieces.length == 0) return;
		double[][] last = pieces[pieces.length - 1];
		double[] start = last[last.length - 1];
		moveTo(start[0], start[1]);
		for (double[][] piece : pieces) {
			lineTo(piece[0][0], piece[0][1]);
			if (piece.length == 3) {
				quadTo(piece[1][0], piece[1][1], piece[2][0], piece[2][1]);
			} else if (piece.length == 4) {
				cubicTo(piece[1][0], piece[1][1], piece[2][0], piece[2][1], piece[3][0], piece[3][1]);
			}
		}
		close();
	}

	// ------------------------------------------------------------------ offsets

	/** Offsets with miter joins (miter limit 10): positive grows the shape, negative shrinks it. */
	public SVGSmartPath b(float delta) {
		return offset(delta, d.c, 10f);
	}

	/**
	 * Offsets every contour by delta (positive outwards, negative inwards; holes move the other
	 * way). Miter joins are bevelled where the miter would pass limit times delta. Contours that
	 * shrink away are dropped.
	 */
	public SVGSmartPath a(float delta, d join, b end, float limit) {
		return offset(delta, join, limit);
	}

	private SVGSmartPath offset(float delta, d join, float limit) {
		ArrayList<ArrayList<double[]>> polys = polygons();
		SVGSmartPath result = new SVGSmartPath();
		for (int ci = 0; ci < polys.size(); ci++) {
			ArrayList<double[]> pts = polys.get(ci);
			int n = pts.size();
			if (n < 3) continue;
			double area = signedArea(pts);
			if (area == 0) continue;
			boolean hole = depth(polys, ci) % 2 == 1;
			double side = Math.signum(area) * (hole ? -1 : 1);
			ArrayList<double[]> out = new ArrayList<double[]>();
			for (int i = 0; i < n; i++) {
				double[] prev = pts.get((i + n - 1) % n), v = pts.get(i), next = pts.get((i + 1) % n);
				double[] n1 = normal(prev, v, side), n2 = normal(v, next, side);
				double turn = cross(prev, v, next) * side;
				boolean gap = (turn > 0 && delta > 0) || (turn < 0 && delta < 0);
				double[] a1 = {v[0] + n1[0] * delta, v[1] + n1[1] * delta};
				double[] a2 = {v[0] + n2[0] * delta, v[1] + n2[1] * delta};
				double[] miter = intersect(prev, v, next, n1, n2, delta);
				if (!gap || miter == null) {
					out.add(miter != null ? miter : a1);
				} else if (join == d.c) {
					if (dist(miter, v) <= Math.abs(delta) * Math.max(limit, 1f)) {
						out.add(miter);
					} else {
						out.add(a1);
						out.add(a2);
					}
				} else {
					double start = Math.atan2(n1[1], n1[0]), sweep = Math.atan2(n2[1], n2[0]) - start;
					while (sweep > Math.PI) sweep -= 2 * Math.PI;
					while (sweep < -Math.PI) sweep += 2 * Math.PI;
					int steps = Math.max(1, (int) Math.ceil(Math.abs(sweep) / arcStep(Math.abs(delta))));
					for (int s = 0; s <= steps; s++) {
						double angle = start + sweep * s / steps;
						out.add(new double[]{v[0] + Math.cos(angle) * Math.abs(delta) * Math.signum(delta),
								v[1] + Math.sin(angle) * Math.abs(delta) * Math.signum(delta)});
					}
				}
			}
			double newArea = signedArea(out);
			// A contour that shrank past its own size turns inside out: it is gone.
			if (delta < 0 && !hole && Math.signum(newArea) != Math.signum(area)) continue;
			if (delta > 0 && hole && Math.signum(newArea) != Math.signum(area)) continue;
			result.addPolygon(out);
		}
		result.viewBox = viewBox == null ? null : new RectF(viewBox);
		return result;
	}

	private static double arcStep(double radius) {
		// chord error of at most a quarter of a pixel
		double ratio = 1 - 0.25 / Math.max(radius, 0.25);
		return Math.max(2 * Math.acos(Math.max(-1, Math.min(1, ratio))), 0.05);
	}

	/** Unit normal of edge p->q pointing out of the filled side. */
	private static double[] normal(double[] p, double[] q, double side) {
		double dx = q[0] - p[0], dy = q[1] - p[1], len = Math.hypot(dx, dy);
		if (len == 0) return new double[]{0, 0};
		return new double[]{side * dy / len, side * -dx / len};
	}

	/** Meeting point of the two edges around v after both moved by delta along their normals. */
	private static double[] intersect(double[] prev, double[] v, double[] next, double[] n1, double[] n2, double delta) {
		double[] p = {prev[0] + n1[0] * delta, prev[1] + n1[1] * delta};
		double[] r = {v[0] - prev[0], v[1] - prev[1]};
		double[] q = {v[0] + n2[0] * delta, v[1] + n2[1] * delta};
		double[] s = {next[0] - v[0], next[1] - v[1]};
		double denominator = r[0] * s[1] - r[1] * s[0];
		if (Math.abs(denominator) < 1e-9) {
			return new double[]{v[0] + n1[0] * delta, v[1] + n1[1] * delta};
		}
		double t = ((q[0] - p[0]) * s[1] - (q[1] - p[1]) * s[0]) / denominator;
		return new double[]{p[0] + r[0] * t, p[1] + r[1] * t};
	}

	// ------------------------------------------------------------------ boolean operations

	/** Intersection with another path, both even-odd. */
	public SVGSmartPath a(SVGSmartPath clip) {
		return a(clip, a.a, c.a, c.a);
	}

	/** Intersection (a.a) or difference (a.b) with another path. */
	public SVGSmartPath a(SVGSmartPath other, a operation, c subjectFill, c otherFill) {
		Path result = new Path();
		result.op(toAndroidPath(fillType(subjectFill)), other.toAndroidPath(fillType(otherFill)),
				operation == a.a ? Path.Op.INTERSECT : Path.Op.DIFFERENCE);
		SVGSmartPath path = fromAndroidPath(result);
		path.viewBox = viewBox == null ? null : new RectF(viewBox);
		return path;
	}

	private static Path.FillType fillType(c rule) {
		return rule == c.b ? Path.FillType.WINDING : Path.FillType.EVEN_ODD;
	}

	private Path toAndroidPath(Path.FillType fillType) {
		Path path = new Path();
		path.setFillType(fillType);
		for (Contour c : contours) {
			for (Seg s : c.segs) {
				double[] p = s.p;
				switch (s.t) {
					case MOVE:
						path.moveTo((float) p[0], (float) p[1]);
						break;
					case LINE:
						path.lineTo((float) p[0], (float) p[1]);
						break;
					case QUAD:
						path.quadTo((float) p[0], (float) p[1], (float) p[2], (float) p[3]);
						break;
					default:
						path.cubicTo((float) p[0], (float) p[1], (float) p[2], (float) p[3], (float) p[4], (float) p[5]);
						break;
				}
			}
			if (c.closed) path.close();
		}
		return path;
	}

	/** Reads the contours of an android path back as closed polygons. */
	private static SVGSmartPath fromAndroidPath(Path path) {
		SVGSmartPath result = new SVGSmartPath();
		float[] approx = path.approximate(0.25f);
		ArrayList<double[]> pts = new ArrayList<double[]>();
		float lastFraction = -1;
		for (int i = 0; i + 2 < approx.length; i += 3) {
			// A repeated fraction marks a jump to a new contour.
			if (approx[i] == lastFraction && !pts.isEmpty()) {
				result.addPolygon(pts);
				pts = new ArrayList<double[]>();
			}
			pts.add(new double[]{approx[i + 1], approx[i + 2]});
			lastFraction = approx[i];
		}
		result.addPolygon(pts);
		return result;
	}

	// ------------------------------------------------------------------ polygons

	/** Adds a closed polygon, without repeated points. */
	private void addPolygon(ArrayList<double[]> points) {
		ArrayList<double[]> pts = clean(points);
		if (pts.size() < 3) return;
		for (int i = 0; i < pts.size(); i++) {
			if (i == 0) moveTo(pts.get(i)[0], pts.get(i)[1]); else lineTo(pts.get(i)[0], pts.get(i)[1]);
		}
		close();
	}

	/** Each contour flattened into its vertex list, without the closing repeat. */
	private ArrayList<ArrayList<double[]>> polygons() {
		ArrayList<ArrayList<double[]>> result = new ArrayList<ArrayList<double[]>>();
		for (Contour c : contours) {
			ArrayList<double[]> pts = clean(flatten(c));
			if (pts.size() > 0) result.add(pts);
		}
		return result;
	}

	private static ArrayList<double[]> clean(ArrayList<double[]> points) {
		ArrayList<double[]> pts = new ArrayList<double[]>();
		for (double[] p : points) {
			if (pts.isEmpty() || dist(pts.get(pts.size() - 1), p) > 1e-6) pts.add(p);
		}
		while (pts.size() > 1 && dist(pts.get(0), pts.get(pts.size() - 1)) <= 1e-6) {
			pts.remove(pts.size() - 1);
		}
		return pts;
	}

	private static ArrayList<double[]> flatten(Contour c) {
		ArrayList<double[]> pts = new ArrayList<double[]>();
		double x = 0, y = 0;
		for (Seg s : c.segs) {
			double[] p = s.p;
			if (s.t == MOVE || s.t == LINE) {
				pts.add(new double[]{p[0], p[1]});
			} else if (s.t == QUAD) {
				double length = Math.hypot(p[0] - x, p[1] - y) + Math.hypot(p[2] - p[0], p[3] - p[1]);
				int steps = Math.max(1, (int) Math.ceil(length * a_3));
				for (int i = 1; i <= steps; i++) {
					double t = i / (double) steps, u = 1 - t;
					pts.add(new double[]{u * u * x + 2 * u * t * p[0] + t * t * p[2], u * u * y + 2 * u * t * p[1] + t * t * p[3]});
				}
			} else {
				double length = Math.hypot(p[0] - x, p[1] - y) + Math.hypot(p[2] - p[0], p[3] - p[1]) + Math.hypot(p[4] - p[2], p[5] - p[3]);
				int steps = Math.max(1, (int) Math.ceil(length * a_3));
				for (int i = 1; i <= steps; i++) {
					double t = i / (double) steps, u = 1 - t;
					pts.add(new double[]{
							u * u * u * x + 3 * u * u * t * p[0] + 3 * u * t * t * p[2] + t * t * t * p[4],
							u * u * u * y + 3 * u * u * t * p[1] + 3 * u * t * t * p[3] + t * t * t * p[5]});
				}
			}
			x = s.x();
			y = s.y();
		}
		return pts;
	}

	/** How many other contours contain a vertex of contour i (even: outline, odd: hole). */
	private static int depth(ArrayList<ArrayList<double[]>> polys, int index) {
		double[] probe = polys.get(index).get(0);
		int count = 0;
		for (int j = 0; j < polys.size(); j++) {
			if (j != index && contains(polys.get(j), probe[0], probe[1])) count++;
		}
		return count;
	}

	private static boolean contains(ArrayList<double[]> pts, double x, double y) {
		boolean inside = false;
		for (int i = 0, j = pts.size() - 1; i < pts.size(); j = i++) {
			double[] a = pts.get(i), b = pts.get(j);
			if ((a[1] > y) != (b[1] > y) && x < (b[0] - a[0]) * (y - a[1]) / (b[1] - a[1]) + a[0]) {
				inside = !inside;
			}
		}
		return inside;
	}

	private static double signedArea(ArrayList<double[]> pts) {
		double sum = 0;
		for (int i = 0; i < pts.size(); i++) {
			double[] p = pts.get(i), q = pts.get((i + 1) % pts.size());
			sum += p[0] * q[1] - q[0] * p[1];
		}
		return sum / 2;
	}

	private static double cross(double[] a, double[] b, double[] c) {
		return (b[0] - a[0]) * (c[1] - b[1]) - (b[1] - a[1]) * (c[0] - b[0]);
	}

	private static double dot(double[] a, double[] b, double[] c) {
		return (b[0] - a[0]) * (c[0] - b[0]) + (b[1] - a[1]) * (c[1] - b[1]);
	}

	private static double dist(double[] a, double[] b) {
		return Math.hypot(a[0] - b[0], a[1] - b[1]);
	}

	/** The point at fraction along the segment from a to b. */
	private static double[] along(double[] a, double[] b, double fraction) {
		return new double[]{a[0] + (b[0] - a[0]) * fraction, a[1] + (b[1] - a[1]) * fraction};
	}

	/** The point at the given distance from a towards b. */
	private static double[] towards(double[] a, double[] b, double distance) {
		double length = dist(a, b);
		if (length == 0) return a.clone();
		return along(a, b, distance / length);
	}
}
