/*
 * Builds one Android Path from an SVG document: parse visits every element in document order and
 * adds each recognised shape, reading only its geometric attributes. Path data goes through
 * addPathData, which keeps the current point, the subpath start and the last control point across
 * commands. It passes elliptical arcs to arcTo, and number reads one numeric attribute as 0 when
 * it is absent or unreadable.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.RectF;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the shapes of an SVG document (path, polygon, polyline, rect, circle, ellipse) into one
 * Path, in the document's own units.
 */
public final class PathParser {
    private PathParser() {
    }

    public static Path parse(InputStream stream) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
        doc.getDocumentElement().normalize();
        Path path = new Path();
        // The wildcard lists every element, nested ones included, so shapes inside groups are
        // added too.
        NodeList nodes = doc.getElementsByTagName("*");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            String tag = element.getTagName();
            if (tag.equals("path")) {
                addPathData(path, element.getAttribute("d"));
            } else if (tag.equals("polygon") || tag.equals("polyline")) {
                SvgPathParser parser = new SvgPathParser(element.getAttribute("points"));
                parser.parse();
                String text = element.getAttribute("points");
                boolean first = true;
                // Points come as x,y pairs; a pair with an unreadable number is dropped, and the
                // first pair kept starts the figure.
                while (parser.position < text.length()) {
                    float x = parser.nextFloat();
                    float y = parser.nextFloat();
                    if (Float.isNaN(x) || Float.isNaN(y)) {
                        continue;
                    }
                    if (first) {
                        path.moveTo(x, y);
                        first = false;
                    } else {
                        path.lineTo(x, y);
                    }
                }
                // Only a polygon closes back to its first point, and only when at least one point
                // was added.
                if (tag.equals("polygon") && !first) {
                    path.close();
                }
            } else if (tag.equals("rect")) {
                float x = number(element, "x");
                float y = number(element, "y");
                // RectF takes right and bottom edges, hence x plus width and y plus height.
                path.addRect(new RectF(x, y, x + number(element, "width"), y + number(element, "height")), Path.Direction.CW);
            } else if (tag.equals("circle")) {
                path.addCircle(number(element, "cx"), number(element, "cy"), number(element, "r"), Path.Direction.CW);
            } else if (tag.equals("ellipse")) {
                float cx = number(element, "cx");
                float cy = number(element, "cy");
                float rx = number(element, "rx");
                float ry = number(element, "ry");
                // The bounds are the centre plus and minus each radius: cx 10 with rx 4 spans 6 to
                // 14.
                path.addOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), Path.Direction.CW);
            }
        }
        return path;
    }

    private static float number(Element element, String name) {
        String value = element.getAttribute(name);
        // getAttribute returns an empty string for a missing attribute, which reads as 0.
        if (value.length() == 0) {
            return 0;
        }
        float result = new SvgPathParser(value).nextFloat();
        return Float.isNaN(result) ? 0 : result;
    }

    /**
     * Adds SVG path data (commands M L H V C S Q T A Z, absolute and relative) to the path. Arcs
     * become cubic curves. The calls go through the path's own moveTo, lineTo, quadTo, cubicTo and
     * close, so a subclass of Path can take them elsewhere.
     */
    public static void addPathData(Path path, String data) {
        SvgPathParser parser = new SvgPathParser(data);
        parser.parse();
        int length = data.length();
        // command is kept so that numbers without a letter repeat it; previous is the type of the
        // last segment, which S and T check.
        char command = 0, previous = 0;
        // (x, y) is the current point, (startX, startY) the subpath start that Z returns to, and
        // (controlX, controlY) the last curve's second control point.
        float x = 0, y = 0, startX = 0, startY = 0, controlX = 0, controlY = 0;
        while (parser.position < length) {
            char c = data.charAt(parser.position);
            // e and E are left out because they occur inside numbers as exponents, as in 1e-3.
            if (Character.isLetter(c) && c != 'e' && c != 'E') {
                command = c;
                parser.advance();
                parser.skipWhitespace();
            } else if (command == 'M') {
                command = 'L';
            } else if (command == 'm') {
                command = 'l';
            } else if (command == 0) {
                parser.advance();
                continue;
            }
            boolean relative = Character.isLowerCase(command);
            // Relative commands add the current point: l 5 0 from (10, 10) ends at (15, 10).
            float ox = relative ? x : 0, oy = relative ? y : 0;
            char type = Character.toUpperCase(command);
            // S and T reflect the last control point only after a curve of their own kind.
            if ((type == 'S' && previous != 'C' && previous != 'S') || (type == 'T' && previous != 'Q' && previous != 'T')) {
                // The control point becomes the current point, so its reflection below is the
                // current point itself.
                controlX = x;
                controlY = y;
            }
            switch (type) {
                case 'M':
                    x = ox + parser.nextFloat();
                    y = oy + parser.nextFloat();
                    path.moveTo(x, y);
                    startX = x;
                    startY = y;
                    break;
                case 'L':
                    x = ox + parser.nextFloat();
                    y = oy + parser.nextFloat();
                    path.lineTo(x, y);
                    break;
                case 'H':
                    x = ox + parser.nextFloat();
                    path.lineTo(x, y);
                    break;
                case 'V':
                    y = oy + parser.nextFloat();
                    path.lineTo(x, y);
                    break;
                case 'C': {
                    float x1 = ox + parser.nextFloat(), y1 = oy + parser.nextFloat();
                    controlX = ox + parser.nextFloat();
                    controlY = oy + parser.nextFloat();
                    x = ox + parser.nextFloat();
                    y = oy + parser.nextFloat();
                    path.cubicTo(x1, y1, controlX, controlY, x, y);
                    break;
                }
                case 'S': {
                    // Reflected across the current point: control (8, 0) and current (10, 0) give
                    // (12, 0).
                    float x1 = 2 * x - controlX, y1 = 2 * y - controlY;
                    controlX = ox + parser.nextFloat();
                    controlY = oy + parser.nextFloat();
                    x = ox + parser.nextFloat();
                    y = oy + parser.nextFloat();
                    path.cubicTo(x1, y1, controlX, controlY, x, y);
                    break;
                }
                case 'Q':
                    controlX = ox + parser.nextFloat();
                    controlY = oy + parser.nextFloat();
                    x = ox + parser.nextFloat();
                    y = oy + parser.nextFloat();
                    path.quadTo(controlX, controlY, x, y);
                    break;
                case 'T':
                    // The reflected point becomes the new control point, so a chain of T commands
                    // keeps reflecting.
                    controlX = 2 * x - controlX;
                    controlY = 2 * y - controlY;
                    x = ox + parser.nextFloat();
                    y = oy + parser.nextFloat();
                    path.quadTo(controlX, controlY, x, y);
                    break;
                case 'A': {
                    // Radii, rotation and the two flags are never offset; only the end point can
                    // be relative.
                    float rx = parser.nextFloat(), ry = parser.nextFloat(), rotation = parser.nextFloat();
                    boolean large = parser.nextFloat() != 0, sweep = parser.nextFloat() != 0;
                    float endX = ox + parser.nextFloat(), endY = oy + parser.nextFloat();
                    arcTo(path, x, y, rx, ry, rotation, large, sweep, endX, endY);
                    x = endX;
                    y = endY;
                    break;
                }
                case 'Z':
                    path.close();
                    // Z moves the current point back to the subpath start, so a following relative
                    // command is measured from there.
                    x = startX;
                    y = startY;
                    // Numbers after a close belong to no command and are skipped.
                    command = 0;
                    break;
                default:
                    parser.advance();
                    break;
            }
            // Set after every segment, so an S right after an L finds no curve to reflect.
            previous = type;
        }
    }

    /** An elliptical arc from (x1, y1) to (x2, y2) as cubic pieces of at most a quarter turn each. */
    private static void arcTo(Path path, double x1, double y1, double rx, double ry, double rotationDegrees,
                              boolean large, boolean sweep, double x2, double y2) {
        rx = Math.abs(rx);
        ry = Math.abs(ry);
        if (rx == 0 || ry == 0) {
            path.lineTo((float) x2, (float) y2);
            return;
        }
        double phi = Math.toRadians(rotationDegrees), cos = Math.cos(phi), sin = Math.sin(phi);
        double dx = (x1 - x2) / 2, dy = (y1 - y2) / 2;
        // The half-chord is turned by minus the rotation, so the ellipse's axes line up with x and
        // y.
        double x1p = cos * dx + sin * dy, y1p = -sin * dx + cos * dy;
        double lambda = (x1p * x1p) / (rx * rx) + (y1p * y1p) / (ry * ry);
        // A lambda above 1 means the radii cannot reach the end point, so both grow by
        // sqrt(lambda): rx = ry = 1 from (0, 0) to (4, 0) gives lambda 4, radii 2 and a centre at
        // the midpoint (2, 0).
        if (lambda > 1) {
            rx *= Math.sqrt(lambda);
            ry *= Math.sqrt(lambda);
        }
        double numerator = rx * rx * ry * ry - rx * rx * y1p * y1p - ry * ry * x1p * x1p;
        double denominator = rx * rx * y1p * y1p + ry * ry * x1p * x1p;
        // Taking the max with 0 keeps rounding from producing a negative square root; the sign,
        // set by the large and sweep flags, picks one of the two possible centres.
        double factor = Math.sqrt(Math.max(0, numerator / denominator)) * (large == sweep ? -1 : 1);
        double cxp = factor * rx * y1p / ry, cyp = -factor * ry * x1p / rx;
        double cx = cos * cxp - sin * cyp + (x1 + x2) / 2, cy = sin * cxp + cos * cyp + (y1 + y2) / 2;
        double start = Math.atan2((y1p - cyp) / ry, (x1p - cxp) / rx);
        double sweepAngle = Math.atan2((-y1p - cyp) / ry, (-x1p - cxp) / rx) - start;
        // A full turn is added or removed so that the sweep runs positive when sweep is set and
        // negative otherwise.
        if (sweep && sweepAngle < 0) sweepAngle += 2 * Math.PI;
        if (!sweep && sweepAngle > 0) sweepAngle -= 2 * Math.PI;
        // Pieces are at most a quarter turn; the small epsilon keeps an exact quarter turn at one
        // piece, and a half circle gives two. A zero sweep gives no pieces and draws nothing.
        int pieces = (int) Math.ceil(Math.abs(sweepAngle) / (Math.PI / 2) - 1e-9);
        double step = sweepAngle / Math.max(pieces, 1);
        // The control-point distance for a unit-circle arc of angle step is 4/3 tan(step/4), about
        // 0.552 for a quarter turn.
        double handle = 4.0 / 3.0 * Math.tan(step / 4);
        double angle = start;
        for (int i = 0; i < pieces; i++) {
            double e1x = Math.cos(angle), e1y = Math.sin(angle);
            double e2x = Math.cos(angle + step), e2y = Math.sin(angle + step);
            // Unit-circle points, stretched by the radii, turned by the rotation, moved to the centre.
            double[] unit = {e1x - handle * e1y, e1y + handle * e1x, e2x + handle * e2y, e2y - handle * e2x, e2x, e2y};
            float[] p = new float[6];
            for (int k = 0; k < 6; k += 2) {
                double ux = rx * unit[k], uy = ry * unit[k + 1];
                p[k] = (float) (cx + cos * ux - sin * uy);
                p[k + 1] = (float) (cy + sin * ux + cos * uy);
            }
            path.cubicTo(p[0], p[1], p[2], p[3], p[4], p[5]);
            angle += step;
        }
    }
}
