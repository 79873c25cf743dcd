/*
 * Turns SVG shape data into JBPath element lists. parseElement reads the attributes that describe
 * a path, polygon, rect or circle element and packs them into one string. buildPath then
 * dispatches on the same type name, either to a path-command interpreter or to createPolygon,
 * createRect or createCircle. Every builder reads numbers from that string through an
 * SvgPathParser cursor whose position field drives the loops. The path interpreter carries the
 * current point, the subpath start and the last curve control point as local state from one
 * command to the next, and the static shapeBuilder holds the string being assembled for rect and
 * circle.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Path;
import android.graphics.PointF;

import com.privodex.lib.engine.JBPath;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * SVGSmartParser shape 파싱 클래스
 */
public final class SvgShapeParser {

    /**
     * SVG path 파싱 후 JBPath 로 만들어서 반환
     *
     * @param pathString path 값
     */
    @SuppressLint("NotFoundJBPath")
    private static JBPath buildPath(String pathString, String type) {

        if (type.equalsIgnoreCase("path")) {

            int length = pathString.length();
            SvgPathParser parser = new SvgPathParser(pathString);
            parser.skipWhitespace();

            // lastX/lastY track the absolute current point, lastX1/lastY1 the control point that S
            // reflects, and startX/startY the start of the current subpath, to which Z returns.
            float lastX = 0;
            float lastY = 0;
            float lastX1 = 0;
            float lastY1 = 0;
            float startX = 0;
            float startY = 0;

            JBPath path = new JBPath();

            // Remembers the last explicit command letter so that further number groups reuse it;
            // while it is still 0, numbers that come before any letter fall to the default branch
            // and are skipped.
            char initialCommand = 0;
            while (parser.position < length) {

                char cmd = pathString.charAt(parser.position);
                switch (cmd) {
                    case '+':
                    case '-':
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                    case '.':
                        cmd = initialCommand;
                        // Implicit.
                        // M -> L
                        // m -> l
                        if (initialCommand == 'm' || initialCommand == 'M') {
                            // Letters are chars, so subtracting one maps 'M' (77) to 'L' (76) and
                            // 'm' to 'l'; "M 1 2 3 4" yields MOVE_TO (1,2) and then LINE_TO (3,4).
                            cmd -= 1;
                        }
                        // Numbers after a close belong to no command and are skipped below.
                        if (initialCommand == 'Z' || initialCommand == 'z') {
                            cmd = 0;
                        }
                        break;
                    default:
                        initialCommand = cmd;
                        // Only a letter is consumed here; a number is left at the cursor for
                        // nextFloat to read.
                        parser.advance();
                }

                boolean addAnchor = true;
                float x;
                float y;
                float x1;
                float y1;
                float x2;
                float y2;
                ArrayList<PointF> points;

                switch (cmd) {
                    case 'A':
                    case 'a':
                        // Radii, rotation and flags, then the end point, which becomes the current
                        // position. PathParser turns the arc into cubic curves.
                        String arc = parser.nextFloat() + " " + parser.nextFloat() + " " + parser.nextFloat()
                                + " " + parser.nextFloat() + " " + parser.nextFloat();
                        x = parser.nextFloat();
                        y = parser.nextFloat();
                        // Only the end point depends on the current position, so after this step x
                        // and y are absolute and the string below can always use uppercase A.
                        if (cmd == 'a') {
                            x += lastX;
                            y += lastY;
                        }
                        // The anonymous Path forwards the lineTo and cubicTo calls into this
                        // JBPath as absolute elements. The string starts with an M at the current
                        // point so the arc begins there; for example, at (10,20) "a 5 5 0 0 1 10
                        // 0" produces "M10.0 20.0A5.0 5.0 0.0 0.0 1.0 20.0 20.0".
                        PathParser.addPathData(new Path() {
                            @Override
                            public void lineTo(float px, float py) {
                                path.addElement(JBPath.pathElementType.LINE_TO, new PointF(px, py));
                            }

                            @Override
                            public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
                                ArrayList<PointF> curve = new ArrayList<>();
                                curve.add(new PointF(x1, y1));
                                curve.add(new PointF(x2, y2));
                                curve.add(new PointF(x3, y3));
                                path.addElement(JBPath.pathElementType.CUBIC_TO, curve);
                            }
                        }, "M" + lastX + " " + lastY + "A" + arc + " " + x + " " + y);
                        lastX = x;
                        lastY = y;
                        break;
                    case 'M':
                    case 'm':
                        x = parser.nextFloat();
                        y = parser.nextFloat();
                        if (cmd == 'm') {
                            // RMOVE_TO keeps the raw offset while lastX/lastY accumulate the
                            // absolute position; at (10,5), "m 3 4" adds RMOVE_TO (3,4) and moves
                            // the current point to (13,9).
                            path.addElement(JBPath.pathElementType.RMOVE_TO, new PointF(x, y));
                            lastX += x;
                            lastY += y;
                        } else {
                            path.addElement(JBPath.pathElementType.MOVE_TO, new PointF(x, y));
                            lastX = x;
                            lastY = y;
                        }
                        // Set after both forms so that a later Z returns to this absolute point.
                        startX = lastX;
                        startY = lastY;
                        break;
                    case 'L':
                    case 'l':
                        x = parser.nextFloat();
                        y = parser.nextFloat();

                        if (cmd == 'l') {
                            path.addElement(JBPath.pathElementType.RLINE_TO, new PointF(x, y));
                            lastX += x;
                            lastY += y;
                        } else {
                            path.addElement(JBPath.pathElementType.LINE_TO, new PointF(x, y));
                            lastX = x;
                            lastY = y;
                        }
                        break;
                    case 'H':
                    case 'h':
                        x = parser.nextFloat();

                        if (cmd == 'h') {
                            path.addElement(JBPath.pathElementType.RLINE_TO, new PointF(x, 0));
                            lastX += x;
                        } else {
                            // Absolute H keeps the current y; at (5,7), "H 20" adds LINE_TO
                            // (20,7).
                            path.addElement(JBPath.pathElementType.LINE_TO, new PointF(x, lastY));
                            lastX = x;
                        }
                        break;
                    case 'V':
                    case 'v':
                        y = parser.nextFloat();

                        if (cmd == 'v') {
                            path.addElement(JBPath.pathElementType.RLINE_TO, new PointF(0, y));
                            lastY += y;
                        } else {
                            // Absolute V keeps the current x in the same way.
                            path.addElement(JBPath.pathElementType.LINE_TO, new PointF(lastX, y));
                            lastY = y;
                        }
                        break;
                    case 'C':
                    case 'c':
                        x = parser.nextFloat();
                        y = parser.nextFloat();
                        x1 = parser.nextFloat();
                        y1 = parser.nextFloat();
                        x2 = parser.nextFloat();
                        y2 = parser.nextFloat();

                        // All three points of a relative curve are offset by the same start point;
                        // at (10,10), "c 0 5 5 10 10 10" gives (10,15), (15,20) and (20,20).
                        if (cmd == 'c') {
                            x += lastX;
                            x1 += lastX;
                            x2 += lastX;
                            y += lastY;
                            y1 += lastY;
                            y2 += lastY;
                        }

                        points = new ArrayList<>();
                        points.add(new PointF(x, y));
                        points.add(new PointF(x1, y1));
                        points.add(new PointF(x2, y2));

                        path.addElement(JBPath.pathElementType.CUBIC_TO, points);

                        // The second control point is kept so that a following S can reflect it
                        // through the new current point.
                        lastX1 = x1;
                        lastY1 = y1;

                        lastX = x2;
                        lastY = y2;
                        // Prevents the anchor step after the switch from overwriting the control
                        // point just stored.
                        addAnchor = false;
                        break;
                    case 'S':
                    case 's':
                        x1 = parser.nextFloat();
                        y1 = parser.nextFloat();
                        x2 = parser.nextFloat();
                        y2 = parser.nextFloat();
                        if (cmd == 's') {
                            x1 += lastX;
                            y1 += lastY;
                            x2 += lastX;
                            y2 += lastY;
                        }

                        // If there is no previous command or if the previous command was not a C, c, S or s,
                        // assume the first control point is coincident with the current point.
                        x = lastX;
                        y = lastY;

                        // calculate reflection point
                        x = 2 * x - lastX1;
                        // Example: current point (20,20) with previous control point (15,20) gives
                        // a first control point of (25,20); after a non-curve command
                        // lastX1/lastY1 equal the current point, so the reflection lands on the
                        // current point.
                        y = 2 * y - lastY1;

                        points = new ArrayList<>();
                        points.add(new PointF(x, y));
                        points.add(new PointF(x1, y1));
                        points.add(new PointF(x2, y2));

                        path.addElement(JBPath.pathElementType.CUBIC_TO, points);

                        lastX1 = x1;
                        lastY1 = y1;

                        lastX = x2;
                        lastY = y2;
                        addAnchor = false;
                        break;
                    case 'Z':
                    case 'z':
                        path.addElement(JBPath.pathElementType.CLOSE);
                        // The current point returns to the subpath start and the control point is
                        // reset with it.
                        lastX = startX;
                        lastY = startY;
                        lastX1 = lastX;
                        lastY1 = lastY;
                        break;
                    default:
                        // Values of a command that is not drawn are skipped one at a time.
                        if (parser.position < length
                                && "+-.0123456789".indexOf(pathString.charAt(parser.position)) >= 0) {
                            parser.nextFloat();
                        }
                        break;
                }
                // Except after a curve, the control point used for reflection
                // falls back to the current point.
                if (addAnchor) {
                    // store previous tangent point
                    lastX1 = lastX;
                    lastY1 = lastY;
                }
                // Separators are skipped so that the next iteration starts on a letter or a
                // number.
                parser.skipWhitespace();
            }

            return path;
        } else if (type.equalsIgnoreCase("polygon")) {
            return createPolygon(pathString);
        } else if (type.equalsIgnoreCase("rect")) {
            return createRect(pathString);
        } else if (type.equalsIgnoreCase("circle")) {
            return createCircle(pathString);
        }

        // Type names other than the four handled ones give null.
        return null;
    }

    /**
     * Element 를 파싱하여 SVG Path 로 반환
     *
     * @param element SVG 요소
     * @return SVG Path
     */
    @SuppressLint("NotFoundJBPath")
    public static JBPath parseElement(Element element, String type) {

        // Stays null when the type matches none of the branches or when reading the attributes
        // throws.
        String pathString = null;
        try {
            if (type.equalsIgnoreCase("path")) {
                pathString = element.getAttribute("d");
            } else if (type.equalsIgnoreCase("polygon")) {
                pathString = element.getAttribute("points");
            } else if (type.equalsIgnoreCase("rect")) {
                shapeBuilder = new StringBuilder();

                // DOM getAttribute returns an empty string for a missing attribute, so x and y
                // default to "0 "; width and height get no default.
                if (element.getAttribute("x").equals("")) {
                    shapeBuilder.append( "0 " );
                } else {
                    shapeBuilder.append( element.getAttribute("x") + " " );
                }

                if (element.getAttribute("y").equals("")) {
                    shapeBuilder.append( "0 " );
                } else {
                    shapeBuilder.append( element.getAttribute("y") + " " );
                }

                shapeBuilder.append( element.getAttribute("width") + " " );
                shapeBuilder.append( element.getAttribute("height") + " " );

                // For example, x absent, y="5", width="10" and height="20" give "0 5 10 20 ".
                pathString = shapeBuilder.toString();

            } else if (type.equalsIgnoreCase("circle")) {
                shapeBuilder = new StringBuilder();

                // Produces "cx cy r ", the order in which createCircle reads the values.
                shapeBuilder.append( element.getAttribute("cx") + " " );
                shapeBuilder.append( element.getAttribute("cy") + " " );
                shapeBuilder.append( element.getAttribute("r") + " " );

                pathString = shapeBuilder.toString();
            }

        } catch (Exception e) {
            // The exception is only printed; buildPath is still called with whatever pathString
            // was set.
            e.printStackTrace();
        }

        return buildPath(pathString, type);
    }

    /**
     * Static and shared by all calls; parseElement replaces it with a new builder for each rect or
     * circle before appending.
     */
    private static StringBuilder shapeBuilder;

    /**
     * Rect -> SVG Path 로 변환
     */
    @SuppressLint("NotFoundJBPath")
    private static JBPath createRect(String pathString) {

        SvgPathParser parser = new SvgPathParser(pathString);

        // The numbers are read in the order parseElement wrote them: x, y, width, height.
        float x = parser.nextFloat();
        parser.skipWhitespace();
        float y = parser.nextFloat();
        parser.skipWhitespace();
        float width = parser.nextFloat();
        parser.skipWhitespace();
        float height = parser.nextFloat();
        parser.skipWhitespace();

        //     0                             1
        //  ( x,y )  +---------------------+
        //           |                     |
        //           |                     |
        //           +---------------------+
        //     3                              2
        width += x;
        // width and height now hold the right and bottom edges; x=10, y=20, width=30, height=40
        // give corners (10,20), (40,20), (40,60) and (10,60).
        height += y;

        JBPath path = new JBPath();
        // The corners are added clockwise in the order 0, 1, 2, 3 of the diagram, and CLOSE joins
        // corner 3 back to corner 0.
        path.addElement(JBPath.pathElementType.MOVE_TO, new PointF(x, y));
        path.addElement(JBPath.pathElementType.LINE_TO, new PointF(width, y));
        path.addElement(JBPath.pathElementType.LINE_TO, new PointF(width, height));
        path.addElement(JBPath.pathElementType.LINE_TO, new PointF(x, height));
        path.addElement(JBPath.pathElementType.CLOSE);

        return path;
    }

    /**
     * Polygon -> SVG Path 로 변환
     */
    @SuppressLint("NotFoundJBPath")
    private static JBPath createPolygon(String pathString) {

        int length = pathString.length();
        SvgPathParser parser = new SvgPathParser(pathString);
        parser.skipWhitespace();

        // start point
        float x = parser.nextFloat();
        // The first pair opens the shape with MOVE_TO.
        float y = parser.nextFloat();

        JBPath path = new JBPath();

        JBPath.pathElementType pathElementType = JBPath.pathElementType.MOVE_TO;
        PointF point = new PointF(x, y);
        path.addElement(pathElementType, point);

        // Each later pair adds a LINE_TO until the cursor reaches the end; "0 0 10 0 10 10" gives
        // MOVE_TO (0,0), LINE_TO (10,0), LINE_TO (10,10) and then CLOSE.
        while (parser.position < length) {

            x = parser.nextFloat();
            y = parser.nextFloat();
            parser.skipWhitespace();

            pathElementType = JBPath.pathElementType.LINE_TO;
            point = new PointF(x, y);
            path.addElement(pathElementType, point);

        }
        // CLOSE draws the last side back to the starting point, which the points list does not
        // repeat.
        path.addElement(JBPath.pathElementType.CLOSE);

        return path;
    }

    /**
     * Circle -> SVG Path 로 변환
     */
    @SuppressLint("NotFoundJBPath")
    private static JBPath createCircle(String pathString) {

        SvgPathParser parser = new SvgPathParser(pathString);

        // Reads cx, cy and r in that order.
        float[] val = new float[3];
        for (int i = 0; i < 3; i++) {
            val[i] = parser.nextFloat();
            parser.skipWhitespace();
        }

        JBPath path = new JBPath();
        path.addElement(JBPath.pathElementType.CIRCLE_TO, new PointF(val[0], val[1]));
        // The centre goes to CIRCLE_TO and the radius to both components of CIRCLE_R; "50 40 10 "
        // gives CIRCLE_TO (50,40) and CIRCLE_R (10,10).
        path.addElement(JBPath.pathElementType.CIRCLE_R, new PointF(val[2], val[2]));

        return path;

    }
}
