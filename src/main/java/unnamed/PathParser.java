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
                if (tag.equals("polygon") && !first) {
                    path.close();
                }
            } else if (tag.equals("rect")) {
                float x = number(element, "x");
                float y = number(element, "y");
                path.addRect(new RectF(x, y, x + number(element, "width"), y + number(element, "height")), Path.Direction.CW);
            } else if (tag.equals("circle")) {
                path.addCircle(number(element, "cx"), number(element, "cy"), number(element, "r"), Path.Direction.CW);
            } else if (tag.equals("ellipse")) {
                float cx = number(element, "cx");
                float cy = number(element, "cy");
                float rx = number(element, "rx");
                float ry = number(element, "ry");
                path.addOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), Path.Direction.CW);
            }
        }
        return path;
    }

    private static float number(Element element, String name) {
        String value = element.getAttribute(name);
        if (value.length() == 0) {
            return 0;
        }
        float result = new SvgPathParser(value).nextFloat();
        return Float.isNaN(result) ? 0 : result;
    }

    /**
     * Adds SVG path data to the path. Arcs are drawn as straight lines to their end points.
     */
    static void addPathData(Path path, String data) {
        SvgPathParser parser = new SvgPathParser(data);
        parser.parse();
        int length = data.length();
        char command = 0;
        float x = 0, y = 0, startX = 0, startY = 0, controlX = 0, controlY = 0;
        while (parser.position < length) {
            char c = data.charAt(parser.position);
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
            float ox = relative ? x : 0, oy = relative ? y : 0;
            boolean curve = false;
            switch (Character.toUpperCase(command)) {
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
                    curve = true;
                    break;
                }
                case 'S': {
                    float x1 = 2 * x - controlX, y1 = 2 * y - controlY;
                    controlX = ox + parser.nextFloat();
                    controlY = oy + parser.nextFloat();
                    x = ox + parser.nextFloat();
                    y = oy + parser.nextFloat();
                    path.cubicTo(x1, y1, controlX, controlY, x, y);
                    curve = true;
                    break;
                }
                case 'Q':
                    controlX = ox + parser.nextFloat();
                    controlY = oy + parser.nextFloat();
                    x = ox + parser.nextFloat();
                    y = oy + parser.nextFloat();
                    path.quadTo(controlX, controlY, x, y);
                    curve = true;
                    break;
                case 'T':
                    controlX = 2 * x - controlX;
                    controlY = 2 * y - controlY;
                    x = ox + parser.nextFloat();
                    y = oy + parser.nextFloat();
                    path.quadTo(controlX, controlY, x, y);
                    curve = true;
                    break;
                case 'A':
                    for (int i = 0; i < 5; i++) {
                        parser.nextFloat();
                    }
                    x = ox + parser.nextFloat();
                    y = oy + parser.nextFloat();
                    path.lineTo(x, y);
                    break;
                case 'Z':
                    path.close();
                    x = startX;
                    y = startY;
                    // Numbers after a close belong to no command and are skipped.
                    command = 0;
                    break;
                default:
                    parser.advance();
                    break;
            }
            if (!curve) {
                controlX = x;
                controlY = y;
            }
        }
    }
}
