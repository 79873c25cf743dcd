/*
 * Reads one attachment node of a magazine layout from its XML attributes into a type, a frame
 * normalized to the page, a rotation degree and an optional drawable name, and looks that name up
 * as an Android drawable resource. The XML constructor parses the attributes with the static
 * string helpers and takes page-level settings from the node two levels up. The copy constructor
 * clones an existing attachment, and the getters and resource lookups only read the parsed fields.
 */
package com.privodex.Moldiv.layout.model;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.privodex.Util.Size;

import org.w3c.dom.Element;

public class MagazineAttachment {
    enum Type {
        Image,
        Stamp,
        Text,
    };

    private float degree = 0;

    // Element's Rect in layout page
    // - 0.0 ~ 1.0
    private RectF frame = null;

    // Drawing Resource's file name
    private String source = null;

    private Type type = Type.Stamp;

    public float getDegree() {
        return degree;
    }

    public RectF getFrame() {
        return frame;
    }

    public String getSource() {
        return source;
    }

    public Type getType() {
        return type;
    }

    /**
     * Parses "{x, y, w, h}" by turning braces into spaces and dropping all spaces, then reads an
     * origin plus a size: "{0.1, 0.2, 0.3, 0.4}" gives left 0.1, top 0.2, right 0.4, bottom 0.6.
     * Fewer than four numbers, or an empty string, make the parse throw.
     */
    private static final RectF stringToRectF(String rawSource) {

        String[] raw = rawSource.replace('{', ' ').replace('}', ' ').replaceAll(" ", "").split(",");

        float left = Float.valueOf(raw[0]);
        float top = Float.valueOf(raw[1]);

        return (new RectF(left, top, left + Float.valueOf(raw[2]), top + Float.valueOf(raw[3])));
    }

    private static final PointF stringToPointF(String rawSource) {

        String[] raw = rawSource.replace('{', ' ').replace('}', ' ').replaceAll(" ", "").split(",");

        return (new PointF(Float.valueOf(raw[0]), Float.valueOf(raw[1])));
    }

    private static final Size<Float> stringToSize(String rawSource) {

        String[] raw = rawSource.replace('{', ' ').replace('}', ' ').replaceAll(" ", "").split(",");

        return (new Size<Float>(Float.valueOf(raw[0]), Float.valueOf(raw[1])));
    }

    /**
     * Matching ignores case, and any unknown or absent value falls back to Stamp, the same as the
     * field's default.
     */
    private static final Type stringToType(String rawSource) {
        if (rawSource.equalsIgnoreCase("stamp")) {
            return Type.Stamp;
        }
        else if (rawSource.equalsIgnoreCase("image")) {
            return Type.Image;
        }
        else if (rawSource.equalsIgnoreCase("text")) {
            return Type.Text;
        }
        else {
            return Type.Stamp;
        }
    }

    public MagazineAttachment(Element attachmentElement) {

        // Type
        String rawType = attachmentElement.getAttribute("type");
        type = stringToType(rawType);

        // The coordinate mode and base size are read from the grandparent node, which must be an
        // Element or the cast throws.
        String coordType = ((Element) attachmentElement.getParentNode().getParentNode()).getAttribute("coordType");
        String rawRect = attachmentElement.getAttribute("frame");
        String rawARect = attachmentElement.getAttribute("aframe");
        RectF tempFrame = null;
        // Frame
        if (!rawARect.equalsIgnoreCase("")) {
            tempFrame = stringToRectF(rawARect);
        }
        else if (rawRect.equalsIgnoreCase("")) {

            String rawCenter = attachmentElement.getAttribute("center");
            String rawSize = attachmentElement.getAttribute("size");

            if (!rawCenter.equalsIgnoreCase("") && !rawSize.equalsIgnoreCase("")) {

                PointF center = stringToPointF(rawCenter);

                Size<Float> size = stringToSize(rawSize);
                float left = center.x - size.width / 2.0f;
                float top = center.y - size.height / 2.0f;

                tempFrame = new RectF(left, top, left + size.width, top + size.height);

            }
            else {

                tempFrame = new RectF(0, 0, 1, 1);

            }

        }
        else {

            tempFrame = stringToRectF(rawRect);
        }

        // In absolute mode each edge is divided by the base size, so frame {100, 50, 200, 100} on
        // base {1000, 500} becomes 0.1, 0.1, 0.3, 0.3. A missing baseSize makes the number parse
        // throw.
        if (coordType.equalsIgnoreCase("absolute")) {

            // base size 가져오기
            String rawBaseSize = ((Element) attachmentElement.getParentNode().getParentNode()).getAttribute("baseSize");

            Size<Float> baseSize = stringToSize(rawBaseSize);

            frame = new RectF(tempFrame.left / baseSize.width, tempFrame.top / baseSize.height, tempFrame.right / baseSize.width, tempFrame.bottom / baseSize.height);

        }
        else {
            frame = tempFrame;
        }

        // Degree
        String rawDegree = attachmentElement.getAttribute("degree");
        if (rawDegree.equalsIgnoreCase("")) {
            degree = 0;
        }
        else {
            degree = Float.valueOf(rawDegree);
        }


        // Render Source
        String renderSource = attachmentElement.getAttribute("source");
        // An absent source leaves the field null, which both resource lookups treat as having no
        // image.
        if (!renderSource.equalsIgnoreCase("")) {
            source = renderSource;
        }

    }

    /**
     * Copies the frame into a new RectF. The source is shared, and stays null when the master has
     * none.
     */
    public MagazineAttachment(MagazineAttachment masterAttachment) {

        type = masterAttachment.getType();
        frame = new RectF(masterAttachment.getFrame());
        degree = masterAttachment.getDegree();
        source = masterAttachment.getSource();

    }

    public int resourceID(Context context) {

        // Returns -1 when there is no source. Otherwise the drawable is looked up by name in the
        // app's own package, and Android returns 0 when no resource matches.
        if (source == null) {
            return -1;
        }

        return context.getResources().getIdentifier(source, "drawable", context.getPackageName());
    }

    public Drawable sourceImage(Context context) {

        if (source == null) {
            return null;
        }

        int id = context.getResources().getIdentifier(source, "drawable", context.getPackageName());

        return context.getResources().getDrawable(id);
    }

}
