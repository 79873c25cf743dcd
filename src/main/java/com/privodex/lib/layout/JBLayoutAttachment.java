/*
 * Holds one stamp or text decoration of a layout. Its frame is kept as fractions of the drawing
 * and scaled by getFrame to a concrete size, and its source name becomes an asset path through
 * getSourcePath.
 */
package com.privodex.lib.layout;

import com.privodex.lib.others.geometry.JBRect;
import com.privodex.lib.others.geometry.JBSize;

import java.util.Map;

public class JBLayoutAttachment implements Cloneable {

    public Type type;
    public String source;
    public JBRect<Float> frame = new JBRect<>();

    public enum Type {
        STAMP, TEXT, NONE;

        public static Type fromString(String value) {
            if (value.equals("stamp")) {
                return STAMP;
            } else if (value.equals("text")) {
                return TEXT;
            } else {
                return NONE;
            }
        }

        public final String asString() {
            if (this == STAMP) {
                return "stamp";
            } else if (this == TEXT) {
                return  "text";
            } else {
                return "none";
            }
        }
    }

    /**
     * A missing frame leaves the rect as constructed, and a missing source leaves source null.
     */
    public JBLayoutAttachment(Map<String, String> attrMap) {
        // Type.
        type = JBLayoutAttachment.Type.fromString(attrMap.get("type"));

        // Frame.
        if (attrMap.containsKey("frame")) {
            frame.set(JBRect.getFloatRect(attrMap.get("frame")));
        }

        // Source.
        if (attrMap.containsKey("source")) {
            source = attrMap.get("source");
        }
    }

    public JBLayoutAttachment(JBLayoutAttachment otherAttachment) {
        type = otherAttachment.type;
        frame.set(otherAttachment.frame);
        source = otherAttachment.source;
    }

    @Override
    public JBLayoutAttachment clone() {
        return new JBLayoutAttachment(this);
    }

    /**
     * Each fraction is multiplied by the matching drawing dimension. Origin (0.1, 0.2) and size
     * (0.5, 0.25) on a 200 by 400 drawing give x 20, y 80, width 100 and height 100.
     */
    public JBRect<Float> getFrame(JBSize<Float> drawingSize) {
        return new JBRect<>(
                drawingSize.width * frame.origin.x,
                drawingSize.height * frame.origin.y,
                drawingSize.width * frame.size.width,
                drawingSize.height * frame.size.height);
    }

    public String getSourcePath(String extension) {
        return (JBLayoutSetting.attachmentAssetPath + "/" + source + "." + extension);
    }
}
