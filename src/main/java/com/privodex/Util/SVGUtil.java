/*
 * Loads SVG assets into lists of JBPath shapes, and turns drawable resources or those shape lists
 * into bitmaps and drawables. pathWithFileName parses the asset XML, reads the root svg viewBox,
 * converts every path, polygon, rect and circle element through SvgShapeParser, and gives each
 * result that viewBox. The public pathWithFrame overloads then call removeRelativePoint and
 * flatten on each path, in that order, and the four-argument form also calls fillInRect when a
 * frame is given. sourceImageFromJBPath paints such a list as white filled shapes. The image
 * loaders look drawable resources up by name and decode them without density scaling.
 */
package com.privodex.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.privodex.lib.engine.JBPath;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import unnamed.SvgPathParser;
import unnamed.SvgShapeParser;

public class SVGUtil {

    /**
     * Kind of source a decoration item comes from; pathWithFrame builds paths only for SVG and
     * returns null for every other value.
     */
    public enum JBDecoItemType {
        SVG,
        PNG,
        GRAY_PNG,
        BMP,
        UNKNOWN
    }


    /**
     * Returns an empty list rather than null when the asset can't be opened or parsed, because IO,
     * parser-configuration and SAX errors are caught and only printed. Shapes are appended grouped
     * by tag (all paths, then polygons, rects, circles), not in document order.
     */
    private static ArrayList<JBPath> pathWithFileName(Context context, String fileName) {
        ArrayList<JBPath> array = new ArrayList<JBPath>();

        try {
            InputStream iStream = context.getAssets().open(fileName);

            Document doc;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                // The stream is closed in the finally block whether parsing succeeds or throws.
                doc = builder.parse(iStream);
            } finally {
                iStream.close();
            }
            doc.getDocumentElement().normalize();

            NodeList svgNodeList = doc.getElementsByTagName("svg");

            // Only the first svg element is used; if there is none, item(0) is null and the
            // getAttribute call throws an exception that this method does not catch.
            Element svgElement = (Element) svgNodeList.item(0);
            SvgPathParser svgPathParser = new SvgPathParser(svgElement.getAttribute("viewBox"));
            svgPathParser.parse();
            // The viewBox holds min-x, min-y, width and height, read in that order; width and
            // height are added to the origin to give right and bottom, e.g. "10 20 100 50" becomes
            // RectF(10, 20, 110, 70).
            float viewX = svgPathParser.nextFloat();
            float viewY = svgPathParser.nextFloat();
            RectF viewRect = new RectF(
                    viewX,
                    viewY,
                    viewX + svgPathParser.nextFloat(),
                    viewY + svgPathParser.nextFloat()
                   );

            NodeList pathNodeList = doc.getElementsByTagName("path");
            NodeList polygonNodeList = doc.getElementsByTagName("polygon");
            NodeList rectNodeList = doc.getElementsByTagName("rect");
            NodeList circleNodeList = doc.getElementsByTagName("circle");

            for(int i=0 ; i<pathNodeList.getLength() ; i++) {
                array.add(SvgShapeParser.parseElement((Element) pathNodeList.item(i), "path"));
            }

            for(int i=0 ; i<polygonNodeList.getLength() ; i++) {
                array.add(SvgShapeParser.parseElement((Element) polygonNodeList.item(i), "polygon"));
            }

            for(int i=0 ; i<rectNodeList.getLength() ; i++) {
                array.add(SvgShapeParser.parseElement((Element) rectNodeList.item(i), "rect"));
            }

            for(int i=0 ; i<circleNodeList.getLength() ; i++) {
                array.add(SvgShapeParser.parseElement((Element) circleNodeList.item(i), "circle"));
            }

            // All shapes share this one viewRect instance.
            for (int i=0 ; i<array.size() ; i++) {
                array.get(i).setViewBox(viewRect);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * Returns null for a non-SVG type or a null fileName. A failed load yields an empty list, not
     * null. Each path is made absolute, then flattened, then fitted, so fillInRect always works on
     * the flattened points.
     */
    public static ArrayList<JBPath> pathWithFrame(
            Context context,
            RectF frame,
            JBDecoItemType itemType,
            String fileName) {

        if (itemType == JBDecoItemType.SVG) {
            ArrayList<JBPath> array = null;

            if (fileName != null) {
                array = pathWithFileName(context, fileName);

                for (int i = 0 ; i < array.size() ; i++) {
                    array.get(i).removeRelativePoint();
                    array.get(i).flatten();
                    if (frame != null) {
                        array.get(i).fillInRect(frame);
                    }
                }
            }
            return array;
        } else if (itemType == JBDecoItemType.PNG) {
        } else if (itemType == JBDecoItemType.GRAY_PNG) {
        }
        return null;
    }

    /**
     * Same loading and flattening without frame fitting; any exception thrown while loading or
     * converting, such as a missing svg element, becomes a null return.
     */
    public static ArrayList<JBPath> pathWithFrame(Context context, String fileName) {
        ArrayList<JBPath> array = null;

        try {
            if (fileName != null) {
                array = pathWithFileName(context, fileName);

                for (int i = 0 ; i < array.size() ; i++) {
                    array.get(i).removeRelativePoint();
                    array.get(i).flatten();
                }
            }
            return array;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Resolves the drawable by name in the app's own package; inScaled false keeps the bitmap at
     * its stored pixel size instead of scaling it to the screen density.
     */
    public static Drawable sourceImage(Context context, String fileName) {
        int resId = context.getResources().getIdentifier(fileName, "drawable", context.getPackageName());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        return new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), resId, options));
    }

    public static Bitmap sourceImageBitmap(Context context, String fileName, boolean inScaled) {
        int resId = context.getResources().getIdentifier(fileName, "drawable", context.getPackageName());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /**
     * The bitmap size is the frame size truncated to int, e.g. 120.7 x 80.2 gives 120 x 80. Paths
     * are drawn at their own coordinates with no offset by frame.left or frame.top, so only shapes
     * lying within 0..width and 0..height show.
     */
    public static Drawable sourceImageFromJBPath(Context context, RectF frame, ArrayList<JBPath> path) {
        Bitmap pngBitmap = Bitmap.createBitmap((int)frame.width(), (int)frame.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pngBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // Every shape is an opaque white fill on a bitmap that starts transparent, so the result
        // works as a mask of the shapes.
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        for (int i = 0 ; i < path.size() ; i++) {
            canvas.drawPath(path.get(i).createAndroidPath(), paint);
        }

        return new BitmapDrawable(context.getResources(), pngBitmap);
    }

}
