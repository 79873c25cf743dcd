/*
 * Stand-in for com.larvalabs.svgandroid.SVGSmartParser (not served by any registry): reads the
 * "d" attribute of an SVG path element into an SVGSmartPath. Written for the project's callers
 * (unnamed.SvgAssetLoader); it understands the SVG path commands M L H V C S Q T A Z in absolute
 * and relative form.
 */
package com.larvalabs.svgandroid;

public class SVGSmartParser {

	public static SVGSmartPath makeSmartPath(String pathData) {
		SVGSmartPath path = new SVGSmartPath();
		if (pathData == null) return path;

		Tokens in = new Tokens(pathData);
		char command = 0;
		double x = 0, y = 0, startX = 0, startY = 0;
		// last control point, for the smooth curve commands S and T
		double controlX = 0, controlY = 0;
		char lastCommand = 0;

		while (in.more()) {
			if (in.atCommand()) {
				command = in.command();
			} else if (command == 0) {
				break;
			}
			boolean relative = Character.isLowerCase(command);
			double ox = relative ? x : 0, oy = relative ? y : 0;
			switch (Character.toUpperCase(command)) {
				case 'M':
					x = ox + in.number();
					y = oy + in.number();
					path.moveTo(x, y);
					startX = x;
					startY = y;
					// further pairs after a move are lines
					command = relative ? 'l' : 'L';
					break;
				case 'L':
					x = ox + in.number();
					y = oy + in.number();
					path.lineTo(x, y);
					break;
				case 'H':
					x = ox + in.number();
					path.lineTo(x, y);
					break;
				case 'V':
					y = oy + in.number();
					path.lineTo(x, y);
					break;
				case 'C': {
					double c1x = ox + in.number(), c1y = oy + in.number();
					controlX = ox + in.number();
					controlY = oy + in.number();
					x = ox + in.number();
					y = oy + in.number();
					path.cubicTo(c1x, c1y, controlX, controlY, x, y);
					break;
				}
				case 'S': {
					boolean smooth = "CcSs".indexOf(lastCommand) >= 0;
					double c1x = smooth ? 2 * x - controlX : x, c1y = smooth ? 2 * y - controlY : y;
					controlX = ox + in.number();
					controlY = oy + in.number();
					x = ox + in.number();
					y = oy + in.number();
					path.cubicTo(c1x, c1y, controlX, controlY, x, y);
					break;
				}
				case 'Q':
					controlX = ox + in.number();
					controlY = oy + in.number();
					x = ox + in.number();
					y = oy + in.number();
					path.quadTo(controlX, controlY, x, y);
					break;
				case 'T': {
					boolean smooth = "QqTt".indexOf(lastCommand) >= 0;
					controlX = smooth ? 2 * x - controlX : x;
					controlY = smooth ? 2 * y - controlY : y;
					x = ox + in.number();
					y = oy + in.number();
					path.quadTo(controlX, controlY, x, y);
					break;
				}
				case 'A': {
					double rx = in.number(), ry = in.number(), rotation = in.number();
					boolean large = in.number() != 0, sweep = in.number() != 0;
					double ex = ox + in.number(), ey = oy + in.number();
					arc(path, x, y, rx, ry, rotation, large, sweep, ex, ey);
					x = ex;
					y = ey;
					break;
				}
				case 'Z':
					path.close();
					x = startX;
					y = startY;
					// numbers may not follow a close
					command = 0;
					break;
				default:
					// unknown command: stop reading
					return path;
			}
			lastCommand = command;
		}
		return path;
	}

	/** An elliptical arc as cubic pieces of at most a quarter turn each. */
	private static void arc(SVGSmartPath path, double x1, double y1, double rx, double ry, double rotationDegrees,
							boolean large, boolean sweep, double x2, double y2) {
		rx = Math.abs(rx);
		ry = Math.abs(ry);
		if (rx == 0 || ry == 0) {
			path.lineTo(x2, y2);
			return;
		}
		double phi = Math.toRadians(rotationDegrees), cos = Math.cos(phi), sin = Math.sin(phi);
		double dx = (x1 - x2) / 2, dy = (y1 - y2) / 2;
		double x1p = cos * dx + sin * dy, y1p = -sin * dx + cos * dy;
		double lambda = (x1p * x1p) / (rx * rx) + (y1p * y1p) / (ry * ry);
		if (lambda > 1) {
			rx *= Math.sqrt(lambda);
			ry *= Math.sqrt(lambda);
		}
		double numerator = rx * rx * ry * ry - rx * rx * y1p * y1p - ry * ry * x1p * x1p;
		double denominator = rx * rx * y1p * y1p + ry * ry * x1p * x1p;
		double factor = Math.sqrt(Math.max(0, numerator / denominator)) * (large == sweep ? -1 : 1);
		double cxp = factor * rx * y1p / ry, cyp = -factor * ry * x1p / rx;
		double cx = cos * cxp - sin * cyp + (x1 + x2) / 2, cy = sin * cxp + cos * cyp + (y1 + y2) / 2;
		double start = Math.atan2((y1p - cyp) / ry, (x1p - cxp) / rx);
		double sweepAngle = Math.atan2((-y1p - cyp) / ry, (-x1p - cxp) / rx) - start;
		if (sweep && sweepAngle < 0) sweepAngle += 2 * Math.PI;
		if (!sweep && sweepAngle > 0) sweepAngle -= 2 * Math.PI;
		int pieces = (int) Math.ceil(Math.abs(sweepAngle) / (Math.PI / 2) - 1e-9);
		double step = sweepAngle / Math.max(pieces, 1);
		double handle = 4.0 / 3.0 * Math.tan(step / 4);
		double angle = start;
		for (int i = 0; i < pieces; i++) {
			double a1 = angle, a2 = angle + step;
			double e1x = Math.cos(a1), e1y = Math.sin(a1), e2x = Math.cos(a2), e2y = Math.sin(a2);
			double[] c1 = point(cx, cy, rx, ry, cos, sin, e1x - handle * e1y, e1y + handle * e1x);
			double[] c2 = point(cx, cy, rx, ry, cos, sin, e2x + handle * e2y, e2y - handle * e2x);
			double[] end = point(cx, cy, rx, ry, cos, sin, e2x, e2y);
			path.cubicTo(c1[0], c1[1], c2[0], c2[1], end[0], end[1]);
			angle = a2;
		}
	}

	private static double[] point(double cx, double cy, double rx, double ry, double cos, double sin, double ux, double uy) {
		double x = rx * ux, y = ry * uy;
		return new double[]{cx + cos * x - sin * y, cy + sin * x + cos * y};
	}

	/** Splits path data into commands and numbers ("10-5" and "1.5.5" are two numbers each). */
	private static final class Tokens {
		private final String s;
		private int i = 0;

		Tokens(String s) {
			this.s = s;
		}

		private void skip() {
			while (i < s.length() && (Character.isWhitespace(s.charAt(i)) || s.charAt(i) == ',')) i++;
		}

		boolean more() {
			skip();
			return i < s.length();
		}

		boolean atCommand() {
			skip();
			char c = s.charAt(i);
			return Character.isLetter(c) && c != 'e' && c != 'E';
		}

		char command() {
			skip();
			return s.charAt(i++);
		}

		double number() {
			skip();
			int begin = i;
			if (i < s.length() && (s.charAt(i) == '-' || s.charAt(i) == '+')) i++;
			boolean dot = false;
			while (i < s.length()) {
				char c = s.charAt(i);
				if (Character.isDigit(c)) {
					i++;
				} else if (c == '.' && !dot) {
					dot = true;
					i++;
				} else if ((c == 'e' || c == 'E') && i + 1 < s.length()) {
					i++;
					if (s.charAt(i) == '-' || s.charAt(i) == '+') i++;
				} else {
					break;
				}
			}
			if (begin == i) throw new IllegalArgumentException("number expected at " + i + " in path data");
			return Double.parseDouble(s.substring(begin, i));
		}
	}
}
