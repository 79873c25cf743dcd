/*
 * Describes one drawable piece of a layout, a slot, shape, image or glass area whose frame is
 * stored as fractions of the drawing size. The map constructor reads type, frame, source, an
 * optional SVG path file, mask and background colour, plus a few typed options. getDrawPath builds
 * an android Path either from that SVG, parsed by parseSVGPath from elementAssetPath, or from the
 * frame rectangle. The copy constructor behind clone gives each copy its own frame and options
 * map.
 */
package com.privodex.lib.layout;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.privodex.lib.others.geometry.JBRect;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.others.util.JBAssetUtil;
import com.privodex.lib.others.util.JBParseUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import unnamed.PathParser;

public class JBLayoutElement implements Cloneable {

    private static String TAG = "JBLayoutElement";

    public Type type;
    /**
     * Not read from attributes, so it starts at 0 and is only carried over by the copy
     * constructor.
     */
    public int tag;
    /**
     * Fractional rect; stays null when the attribute map has no frame.
     */
    public JBRect<Float> frame;
    public String pathFileName;
    public boolean usePathFile;
    public boolean useTransparentMask;
    public String source;
    public int backgroundColor;
    private Map<String, Object> options = new HashMap<>();

    public enum Type {
        NONE, SLOT, SHAPE, IMAGE, GLASS;

        public static Type fromString(String value) {
            if (value.equals("slot")) {
                return SLOT;
            } else if (value.equals("shape")) {
                return SHAPE;
            } else if (value.equals("image")) {
                return IMAGE;
            } else if (value.equals("glass")) {
                return GLASS;
            } else {
                return NONE;
            }
        }

        public final String asString() {
            if (this == SLOT) {
                return "slot";
            } else if (this == SHAPE) {
                return "shape";
            } else if (this == IMAGE) {
                return "image";
            } else if (this == GLASS) {
                return "glass";
            } else {
                return "none";
            }
        }
    }

    public JBLayoutElement(Map<String, String> attrMap) {

        // Type.
        type = JBLayoutElement.Type.fromString(attrMap.get("type"));

        // Frame.
        if (attrMap.containsKey("frame")) {
            frame = JBRect.getFloatRect(attrMap.get("frame"));
        }

        // Source.
        if (attrMap.containsKey("source")) {
            source = attrMap.get("source");
        }

        // Use Path File.
        if (attrMap.containsKey("path")) {
            // Any path value containing "file" selects an SVG, with "file-" removed for the name:
            // "file-heart" gives pathFileName "heart", read from elementAssetPath/heart.svg. Other
            // path values keep usePathFile false, so the frame rectangle is drawn.
            if (attrMap.get("path").contains("file")) {
                usePathFile = true;
                pathFileName = attrMap.get("path").replace("file-", "");
            }
        }

        // Use Alpha Mask.
        if (attrMap.containsKey("transparentMask")) {
            // Only the exact text "1" enables the mask; the background colour below defaults to
            // fully transparent.
            useTransparentMask = (attrMap.get("transparentMask").equals("1") ? true : false);
        }

        // Background Color.
        backgroundColor = (attrMap.containsKey("backgroundColor") ?
                JBParseUtil.getColor(attrMap.get("backgroundColor")) : Color.argb(0, 0, 0, 0));

        // Options.
        Object optionValue;

        // Use View PX Correction.
        if (attrMap.containsKey("useViewPXCorrection")) {
            // Boolean.parseBoolean treats only "true", in any letter case, as true. An option is
            // stored only when its attribute is present, so readers must handle a missing key.
            optionValue = Boolean.parseBoolean(attrMap.get("useViewPXCorrection"));
            options.put("useViewPXCorrection", optionValue);
        }

        // Use Save PX Correction.
        if (attrMap.containsKey("useSavePXCorrection")) {
            optionValue = Boolean.parseBoolean(attrMap.get("useSavePXCorrection"));
            options.put("useSavePXCorrection", optionValue);
        }

        // Animate Appear.
        if (attrMap.containsKey("animateAppear")) {
            optionValue = Boolean.parseBoolean(attrMap.get("animateAppear"));
            options.put("animateAppear", optionValue);
        }

        // Strength.
        if (attrMap.containsKey("strength")) {
            // Stored as a Float; non-numeric text throws NumberFormatException.
            optionValue = Float.parseFloat(attrMap.get("strength"));
            options.put("strength", optionValue);
        }
    }

    public JBLayoutElement(JBLayoutElement otherElement) {
        // Required value.
        type = otherElement.type;
        tag = otherElement.tag;

        // Optional value.
        frame = new JBRect<>();
        // A new rect is made so a copy's frame can change without touching the source element;
        // options get fresh entries holding the same values.
        frame.set(otherElement.frame);
        pathFileName = otherElement.pathFileName;
        usePathFile = otherElement.usePathFile;
        useTransparentMask = otherElement.useTransparentMask;
        source = otherElement.source;
        backgroundColor = otherElement.backgroundColor;
        options.putAll(otherElement.getOptions());
    }

    @Override
    public JBLayoutElement clone() {
        return new JBLayoutElement(this);
    }

    //////////////////////////////// Public 변수 얻기

    public Path getDrawPath() {

        // Without a drawing size, the SVG path is returned exactly as parsed, in the file's own
        // coordinates, and is null when the file cannot be opened or parsed.
        if (usePathFile) {
            Path path = null;
            try {
                path = parseSVGPath();
            } catch (Exception e){}

            return path;


        } else {
            Path path = new Path();
            // The rectangle uses the unscaled fractional frame.
            path.addRect(frame.getRectF(), Path.Direction.CW);
            return path;
        }
    }

    public Path getDrawPath(JBSize<Float> drawingSize) {

        if (usePathFile) {
            Path path;
            try {
                path = parseSVGPath();

                RectF pathBounds = new RectF();
                // Exact bounds are taken so the path's top-left corner can be shifted to 0,0
                // first.
                path.computeBounds(pathBounds, true);

                // The order matters: shift to the origin, scale by the whole drawing size, then
                // move to the scaled frame origin. With bounds left 0.2 and top 0.1, a 100 by 200
                // drawing and frame origin (0.5, 0.25), the corner (0.2, 0.1) goes to (0, 0),
                // stays there after scaling and ends at (50, 50). frame.size plays no part.
                Matrix transformMatrix = new Matrix();
                transformMatrix.postTranslate(-pathBounds.left, -pathBounds.top);
                transformMatrix.postScale(drawingSize.width, drawingSize.height);
                transformMatrix.postTranslate(frame.origin.x * drawingSize.width, drawingSize.height * frame.origin.y);

                path.transform(transformMatrix);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a missing asset, prints the stack trace and yields null,
                // so callers must check the result.
                path = null;
            }

            return path;

        } else {
            Path path = new Path();
            path.addRect(this.getFrame(drawingSize).getRectF(), Path.Direction.CW);
            return path;
        }
    }

    public JBRect<Float> getFrame(JBSize<Float> drawingSize) {
        // Same scaling as the attachment frame: each fractional coordinate times the matching
        // drawing dimension.
        return new JBRect<>(
                drawingSize.width * frame.origin.x,
                drawingSize.height * frame.origin.y,
                drawingSize.width * frame.size.width,
                drawingSize.height * frame.size.height);
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    private Path parseSVGPath() throws Exception {
        // The stream is closed in finally whether parsing returns or throws, and any exception
        // passes up to getDrawPath.
        InputStream stream = JBAssetUtil.open(getSVGPath());
        try {
            return PathParser.parse(stream);
        } finally {
            stream.close();
        }
    }

    public String getSVGPath() {
        // Built from pathFileName, which is null unless the path attribute selected a file.
        return JBLayoutSetting.elementAssetPath + "/" + pathFileName + ".svg";
    }

    public String getSourcePath(String extension) {
        return (JBLayoutSetting.elementAssetPath + "/" + source + "." + extension);
    }
}
