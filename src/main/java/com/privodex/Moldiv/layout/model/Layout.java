/*
 * Holds one layout's full description: category, type, slot count, outside clipping, background,
 * border and shadow parameters, and the geometry its type uses (points, polygons, pivots, angles,
 * rounding indices, a shape path and rect, or magazine elements and attachments). The Node
 * constructor reads these from an XML element's attributes through the private string parsers near
 * the end, filling defaults where an attribute is empty, while the copy constructor rebuilds
 * another instance type by type with fresh lists and objects. Both constructors write the
 * path-flatten precision into the static SVGSmartPath.a_3, so that value is shared by every
 * instance and the most recently constructed layout sets it. Changing the background reaches
 * outside the object: leaving the Image type calls JNICanvas, and replacing a Bitmap background
 * info recycles that bitmap. Static helpers turn a 0-1 ratio into shadow strength, offset and
 * radius.
 */
package com.privodex.Moldiv.layout.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import com.privodex.Moldiv.others.JNICanvas;
import com.privodex.Util.BitmapResourceManager;
import com.larvalabs.svgandroid.SVGSmartPath;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.SvgAssetLoader;

public class Layout {

    public float getRoundness() {
        return roundness;
    }

    public void setRoundness(float round_ratio) {
        this.roundness = round_ratio;
    }

    public float getBorderSpacing() {
        return borderSpacing;
    }

    public void setBorderSpacing(float borderRatio) {
        this.borderSpacing = borderRatio;
    }

    public float getBorderMargin() {
        return borderMargin;
    }

    public void setBorderMargin(float border_margin) {
        this.borderMargin = border_margin;
    }

    public boolean isThumbnailReversed() {
        return isThumbnailReversed;
    }

    public void setThumbnailReversed(boolean thumbnailReversed) {
        isThumbnailReversed = thumbnailReversed;
    }

    public void setDefaultRoundness(float defaultRoundness) {
        this.defaultRoundness = defaultRoundness;
    }

    public void setDefaultBorderSpacing(float defaultBorderSpacing) {
        this.defaultBorderSpacing = defaultBorderSpacing;
    }

    public void setDefaultBorderMargin(float defaultBorderMargin) {
        this.defaultBorderMargin = defaultBorderMargin;
    }

    public void setCenterException(ArrayList<PointF> centerException) {
        this.centerException = centerException;
    }

    public String getFlurryName() {
        return flurryName;
    }

    public static enum LayoutCategory { Basic, Premium }
    public static enum LayoutType { Polygon, Shape, Collage, Stitch, Curve, Circle, Stack, Magazine }
    /**
     * asFlurryString maps Pattern to "Pattern", Image to "UserImage" and everything else (only
     * Color here) to "Color", so Image is the one value whose text differs from its enum name.
     */
    public static enum LayoutBGType { Color, Pattern, Image; public final String asFlurryString() { if (this == Pattern) { return "Pattern"; } else if (this == Image) { return "UserImage"; }else{ return "Color"; } } }
    public static enum OutsideClippingType { None, Round, Shape }
    public static enum ShapeArrangeType { TopLeft, Center, TopRight}

    private LayoutCategory category;
    private LayoutType type;
    private int number;
    private String name, flurryName;

    private int numberOfSlots;
    private OutsideClippingType outsideClipType;
    private SVGSmartPath outsideClippingPath;
    private float roundness;
    private float borderSpacing;
    private float borderMargin;
    private float defaultRoundness;
    private float defaultBorderSpacing;
    private float defaultBorderMargin;
    private float defaultShadowStrength;
    private float shadowStrength;
    private boolean isThumbnailReversed;

    private LayoutBGType backgroundType;
    /**
     * Typed as Object because it holds different kinds of values: the Node constructor stores a
     * String, and a Bitmap may be stored through setBackgroundInfo, in which case it is recycled
     * when replaced.
     */
    private Object backgroundInfo;
    private String backgroundDetail;
    private int backgroundNumber;

    private ArrayList<PointF> points;
    private ArrayList<Polygon> polygons;
    private ArrayList<Pivot> pivots;
    private ArrayList<Float> angles;
    private int numberOfVariations;         // Variation's extra parameter

    private SVGSmartPath shapePath;
    private RectF shapeRect;
    private ShapeArrangeType shapeArrangeType;
    private boolean isSingleSlot;

    /**
     * Each inner list is one group of integer indices parsed from the slash-separated
     * "roundingPoint" attribute; only Curve layouts read it.
     */
    private ArrayList<ArrayList<Integer>> roundingPoint;

    private float ratio;
    /**
     * Width divided by height from the Magazine "ratio" attribute, 1.0 when absent; for Magazine
     * layouts it is also copied into ratio.
     */
    private float magazineRatio;

    private ArrayList<PointF> centerException;			// special slot position

    private ArrayList<MagazineElement> magazineElements;
    private ArrayList<MagazineAttachment> magazineAttachments;
    public final static float MAX_SPACING = 0.1f;
    public final static float MAX_MARGIN= 0.15f;

    private float pathFlattenPrecision;

    public float getPathFlattenPrecision() {
        return pathFlattenPrecision;
    }

    public void setPathFlattenPrecision(float pathFlattenPrecision) {
        this.pathFlattenPrecision = pathFlattenPrecision;
    }

    /**
     * Leaves category, type and outsideClipType null and every float parameter at 0, so callers
     * must set at least type before calling description or the copy constructor; unlike the other
     * two constructors it does not touch SVGSmartPath.a_3.
     */
    public Layout() {
        super();
        name = null;
        number = -1;

        this.backgroundType = LayoutBGType.Color;
        this.backgroundInfo = null;
        // Masking 0xFFFFFF with 0xFFFFFFFF leaves 0xFFFFFF, so the detail string starts as
        // "#FFFFFF".
        this.backgroundDetail = String.format("#%06X", (0xFFFFFF & 0xFFFFFFFF));
        this.backgroundNumber = -1;

        centerException = null;
        outsideClippingPath = null;
        isThumbnailReversed = false;

        pathFlattenPrecision = 0;
        numberOfVariations = 0;
        points = null;
        polygons = null;
        pivots = null;
        angles = null;
        shapePath = null;
        shapeRect = null;
        shapeArrangeType = ShapeArrangeType.Center;
        isSingleSlot = false;
        roundingPoint = null;
        magazineRatio = 1.0f;
        magazineElements = null;
        magazineAttachments = null;
    }

    /**
     * Expects node to be an Element, since every attribute read casts it. DOM getAttribute returns
     * "" for a missing attribute, which is why each optional attribute is tested against the empty
     * string before parsing.
     */
    public Layout(Node node) {
        super();

        this.backgroundType = LayoutBGType.Color;
        this.backgroundInfo = null;
        this.backgroundDetail = String.format("#%06X", (0xFFFFFF & 0xFFFFFFFF));
        this.backgroundNumber = -1;

        centerException = null;
        outsideClippingPath = null;
        isThumbnailReversed = false;

        pathFlattenPrecision = 0;
        numberOfVariations = 0;
        points = null;
        polygons = null;
        pivots = null;
        angles = null;
        shapePath = null;
        shapeRect = null;
        shapeArrangeType = ShapeArrangeType.Center;
        isSingleSlot = false;
        roundingPoint = null;
        magazineRatio = 1.0f;
        magazineElements = null;
        magazineAttachments = null;

        // precision
        String precision = ((Element)node).getAttribute("pathFlattenPrecision");
        // An empty attribute keeps precision at 0, which the next line treats as "use 0.55".
        if (!precision.equalsIgnoreCase("")) {
            setPathFlattenPrecision(Float.valueOf(precision));
        }
        // a_3 is static, so this assignment affects all SVGSmartPath work after it, not just this
        // layout; an explicit "0" attribute also falls back to 0.55.
        SVGSmartPath.a_3 = (getPathFlattenPrecision() != 0) ? getPathFlattenPrecision() : 0.55f;

        // category
        this.setCategory((node.getParentNode().getNodeName().equalsIgnoreCase("BasicLayout")) ? LayoutCategory.Basic : LayoutCategory.Premium);

        // number
        String str_layout_number = ((Element)node).getAttribute("num");
        // "num" is required: Integer.valueOf("") throws NumberFormatException when the attribute
        // is missing.
        this.setNumber(Integer.valueOf(str_layout_number));

        // type
        String str_layout_type = ((Element)node).getAttribute("type");
        // The name keeps the attribute's own case, e.g. type "shape" and num "148" give
        // "shape-148", which the Shape branch below compares case-insensitively.
        this.setName(str_layout_type + "-" + str_layout_number);
        // An unrecognised type string becomes Polygon, so it then reads the Polygon attributes in
        // the switch below.
        this.setType(stringToLayoutType(str_layout_type));

        /* 공통 Attributes */
        // # of slots
        String str_slots = ((Element)node).getAttribute("numberOfSlots");
        // Without "numberOfSlots", Shape defaults to 2 and Collage or Stitch to 9; every other
        // type keeps the int default 0. A Shape marked singleSlot is later forced to 1.
        if (str_slots.equalsIgnoreCase("")) {
            if (type == LayoutType.Shape) {
                this.setNumberOfSlots(2);
            } else if (type == LayoutType.Collage || type == LayoutType.Stitch) {
                this.setNumberOfSlots(9);
            }
        } else {
            this.setNumberOfSlots(Integer.parseInt(str_slots));
        }

        // center exception
        String str_centerException = ((Element)node).getAttribute("centerException");
        // Shape layouts without the attribute get two default centers, (0.5, 0.5) and (0.5, 0.15),
        // in slot order; other types keep centerException null.
        if (str_centerException.equalsIgnoreCase("")) {
            if (type == LayoutType.Shape) {
                this.centerException = new ArrayList<PointF>();
                this.centerException.add(new PointF(0.5f, 0.5f));
                this.centerException.add(new PointF(0.5f, 0.15f));
            }
        } else {
            setCenterException(Layout.stringToCenterException(str_centerException));
        }

        // Outside Clip
        String str_outsideClipping = ((Element)node).getAttribute("outsideClipping");
        if (str_outsideClipping.equalsIgnoreCase("")) {
            this.outsideClipType = OutsideClippingType.None;
        } else {
            // Matches "round" or "shape" ignoring case; any other non-empty value counts as None.
            this.outsideClipType = (str_outsideClipping.equalsIgnoreCase("round")) ? OutsideClippingType.Round : (str_outsideClipping.equalsIgnoreCase("shape")) ? OutsideClippingType.Shape : OutsideClippingType.None;
            if (outsideClipType != OutsideClippingType.None) {
                String pathString = ((Element)node).getAttribute("outsidePath");
                // When outsidePath is empty, the clip type stays Round or Shape while
                // outsideClippingPath stays null.
                if (!pathString.equalsIgnoreCase("")) {
                    outsideClippingPath = SvgAssetLoader.makeSmartPath(pathString);
                    outsideClippingPath.f();
                    outsideClippingPath.g();
                }
            }
        }

        // ThumnailReverse
        String str_thumbnailReverse = ((Element)node).getAttribute("thumbnailReverse");
        if (str_thumbnailReverse.equalsIgnoreCase("")) {
            this.setThumbnailReversed(false);
        } else {
            // Boolean.valueOf is true only for "true" in any case; values such as "yes" or "1"
            // give false.
            this.setThumbnailReversed(Boolean.valueOf(str_thumbnailReverse));
        }

        // Background
        this.setBackgroundType(LayoutBGType.Color);
        // Stores the String form of the Color.WHITE int, not an Integer or a Bitmap.
        this.setBackgroundInfo(Integer.toString(Color.WHITE));

        // Common parameters
        this.setRatio(1.0f);
        this.setRoundness(0.0f);
        this.setBorderSpacing(0.0f);
        this.setBorderMargin(0.0f);
        this.setShadowStrength(0.0f);

        // Default parameters
        this.setDefaultRoundness(0.0f);
        this.setDefaultBorderSpacing(0.0f);
        this.setDefaultBorderMargin(0.0f);
        this.setDefaultShadowStrength(0.0f);

        // Flurry name
        this.flurryName = ((Element)node).getAttribute("flurry");

        // Variations
        String strVariations = ((Element)node).getAttribute("numberOfVariations");
        if (strVariations.equalsIgnoreCase("")) {
            setNumberOfVariations(0);
        } else {
            setNumberOfVariations(Integer.valueOf(strVariations));
        }

        /* Type 별로 사용되는 Attributes */
        switch(type) {
            case Polygon : {
                String str_points = ((Element)node).getAttribute("points");
                String str_polygons = ((Element)node).getAttribute("polygons");
                String str_pivots = ((Element)node).getAttribute("pivots");
                String str_angles = ((Element)node).getAttribute("angles");
                // Each list is set only when its attribute is non-empty; a missing attribute
                // leaves the field null.
                if (!str_points.equalsIgnoreCase("")) setPoints(stringToPoints(str_points));
                if (!str_polygons.equalsIgnoreCase("")) setPolygons(Layout.stringToPolygons(str_polygons));
                if (!str_pivots.equalsIgnoreCase("")) setPivots(Layout.stringToPivots(str_pivots));
                if (!str_angles.equalsIgnoreCase("")) setAngles(stringToAngles(str_angles));
            } break;
            case Circle : {
            } break;
            case Stack : {
                String str_points = ((Element)node).getAttribute("points");
                String str_polygons = ((Element)node).getAttribute("polygons");
                String str_pivots = ((Element)node).getAttribute("pivots");
                if (!str_points.equalsIgnoreCase("")) setPoints(stringToPoints(str_points));
                if (!str_polygons.equalsIgnoreCase("")) setPolygons(Layout.stringToPolygons(str_polygons));
                if (!str_pivots.equalsIgnoreCase("")) setPivots(Layout.stringToPivots(str_pivots));
            } break;
            case Shape : {
                String str_shapePath = ((Element)node).getAttribute("path");
                String str_rect = ((Element)node).getAttribute("rect");
                String str_arrangeType = ((Element)node).getAttribute("arrange_type");
                String str_isSingleSlot = ((Element)node).getAttribute("singleSlot");
                if (!str_shapePath.equalsIgnoreCase("")) {
                    // For this one layout name the path attribute only has to be non-empty; its
                    // content is ignored and the path is built in code from squares bounded by
                    // (0,0,100,100) and (25,25,75,75).
                    if (getName().equalsIgnoreCase("shape-148")) {
                        SVGSmartPath outerPath = new SVGSmartPath(new RectF(0,0,100,100));
                        SVGSmartPath innerPath = new SVGSmartPath(new RectF(25,25,75,75));

                        outerPath = outerPath.c(50);
                        innerPath = innerPath.c(25);

                        outerPath.g();
                        innerPath.g();

                        this.shapePath = outerPath.a(innerPath, SVGSmartPath.a.b, SVGSmartPath.c.a, SVGSmartPath.c.a);
                    } else {
                        this.shapePath = SvgAssetLoader.makeSmartPath(str_shapePath);

                        shapePath.f();
                        shapePath.g();
                    }
                }
                // Parsed as "{x,y,width,height}"; without the attribute shapeRect stays null.
                if (!str_rect.equalsIgnoreCase("")) this.shapeRect = stringToRectF(str_rect);
                if (!str_arrangeType.equalsIgnoreCase("")) setShapeArrangeType(stringToShapeArrangeType(str_arrangeType));
                if (str_isSingleSlot.equalsIgnoreCase("")) {
                    setIsSingleSlot(false);
                } else {
                    setIsSingleSlot(Boolean.valueOf(str_isSingleSlot));
                    // A single-slot shape overrides any slot count read or defaulted above with 1;
                    // "false" leaves the earlier count in place.
                    if (isSingleSlot == true) { setNumberOfSlots(1); }
                }
            } break;
            case Curve : {
                String str_points = ((Element)node).getAttribute("points");
                String str_polygons = ((Element)node).getAttribute("polygons");
                String str_pivots = ((Element)node).getAttribute("pivots");
                String str_roundingPoint = ((Element)node).getAttribute("roundingPoint");
                if (!str_points.equalsIgnoreCase("")) setPoints(stringToPoints(str_points));
                if (!str_polygons.equalsIgnoreCase("")) setPolygons(Layout.stringToPolygons(str_polygons));
                if (!str_pivots.equalsIgnoreCase("")) setPivots(Layout.stringToPivots(str_pivots));
                // Rounding points are stored only for Curve layouts, and only when the attribute
                // is non-empty.
                if (!str_roundingPoint.equalsIgnoreCase("")) setRoundingPoint(Layout.stringToRoundingPoint(str_roundingPoint));
            } break;
            case Magazine : {
                // Layout ratio
                String str_ratio = ((Element)node).getAttribute("ratio");
                if (str_ratio.equalsIgnoreCase("")) {
                    this.magazineRatio = 1.0f;
                } else {
                    // The value needs two parts around a colon, or indexing [1] throws; "4:3"
                    // gives width 3 and height 4, so magazineRatio becomes 0.75.
                    String str_ratios[] = str_ratio.split(":");
                    float ratioWidth = Float.valueOf(str_ratios[1]);
                    float ratioHeight = Float.valueOf(str_ratios[0]);
                    this.magazineRatio = ratioWidth / ratioHeight;
                }
                // Replaces the common ratio of 1.0 set earlier, so Magazine layouts expose their
                // aspect through getRatio too.
                setRatio(magazineRatio);

                // Elements
                magazineElements = new ArrayList<MagazineElement>();
                // getElementsByTagName returns all descendant "element" elements in document
                // order, so nested ones are included and the order decides the numbering below.
                NodeList rectList = ((Element)node).getElementsByTagName("element");
                int slotNumber = 0;
                int elementPriority = 10;
                for (int loop = 0; loop < rectList.getLength(); loop++) {
                    Node rectNode = rectList.item(loop);
                    if (rectNode.getNodeType() == Node.ELEMENT_NODE) {
                        MagazineElement element = new MagazineElement((Element)rectNode);
                        if (element.getType() == MagazineElement.Type.Slot) {
                            // The counter advances for every Slot element, numbered or not. For
                            // elements Slot(-1), non-slot, Slot(5), Slot(-1) the results are 0,
                            // unchanged, 5 and 2.
                            if (element.getSlotNumber() == -1) element.setSlotNumber(slotNumber);
                            slotNumber++;
                        }
                        // The priority counter starts at 10 and advances for every element of any
                        // type; a tag of 0 is replaced with the element's position plus 10, e.g.
                        // the fourth element gets 13, while non-zero tags are kept.
                        if (element.getTag() == 0) element.setTag(elementPriority);
                        elementPriority++;
                        magazineElements.add(element);
                    }
                }

                // Attachment
                magazineAttachments = new ArrayList<MagazineAttachment>();
                NodeList attachmentList = ((Element)node).getElementsByTagName("attachment");
                for (int loop = 0; loop < attachmentList.getLength(); loop++) {
                    Node attachmentNode = attachmentList.item(loop);
                    if (attachmentNode.getNodeType() == Node.ELEMENT_NODE) {
                        // Attachments are collected in document order after all elements, each
                        // built from its own XML element.
                        magazineAttachments.add(new MagazineAttachment((Element)attachmentNode));
                    }
                }

            } break;
        }
    }

    /**
     * Builds an independent copy: lists, points, polygons, pivots, paths, rects and magazine parts
     * are recreated, so editing one layout's geometry does not change the other. backgroundDetail
     * and backgroundNumber are not taken from other and keep the defaults set just below.
     */
    public Layout(Layout other) {
        super();

        this.backgroundType = LayoutBGType.Color;
        this.backgroundInfo = null;
        this.backgroundDetail = String.format("#%06X", (0xFFFFFF & 0xFFFFFFFF));
        this.backgroundNumber = -1;

        centerException = null;
        outsideClippingPath = null;
        isThumbnailReversed = false;

        pathFlattenPrecision = 0;
        numberOfVariations = 0;
        points = null;
        polygons = null;
        pivots = null;
        angles = null;
        shapePath = null;
        shapeRect = null;
        shapeArrangeType = ShapeArrangeType.Center;
        isSingleSlot = false;
        roundingPoint = null;
        magazineRatio = 1.0f;
        magazineElements = null;
        magazineAttachments = null;

        this.setPathFlattenPrecision(other.getPathFlattenPrecision());
        // As in the Node constructor this rewrites the shared static a_3 from other's precision,
        // with the same 0.55 fallback for 0.
        SVGSmartPath.a_3 = (other.getPathFlattenPrecision() != 0) ? other.getPathFlattenPrecision() : 0.55f;

        this.setCategory(other.getCategory());
        this.setNumber(other.getNumber());
        this.setName(other.getName());
        this.setType(other.getType());

        this.setNumberOfSlots(other.getNumberOfSlots());
        this.setOutsideClipType(other.getOutsideClipType());
        // The clipping path is copied only when other's clip type is Round or Shape; otherwise it
        // stays null.
        if (outsideClipType != OutsideClippingType.None) {
            this.setOutsideClippingPath(new SVGSmartPath(other.getOutsideClippingPath()));
        }
        this.setThumbnailReversed(other.isThumbnailReversed());
        // This layout still holds Color at this point, so the native clear in setBackgroundType
        // cannot run during copying.
        this.setBackgroundType(other.getBackgroundType());
        // backgroundInfo is shared, except that a Bitmap is copied, so replacing it on either
        // Layout does not recycle a bitmap the other one still references.
        Object otherBackgroundInfo = other.getBackgroundInfo();
        if (otherBackgroundInfo instanceof Bitmap) {
            Bitmap otherBitmap = (Bitmap) otherBackgroundInfo;
            otherBackgroundInfo = otherBitmap.copy(otherBitmap.getConfig(), otherBitmap.isMutable());
        }
        this.setBackgroundInfo(otherBackgroundInfo);

        this.setRatio(other.getRatio());
        this.setRoundness(other.getRoundness());
        this.setBorderSpacing(other.getBorderSpacing());
        this.setBorderMargin(other.getBorderMargin());
        this.setShadowStrength(other.getShadowStrength());

        this.setDefaultRoundness(other.getDefaultRoundness());
        this.setDefaultBorderSpacing(other.getDefaultBorderSpacing());
        this.setDefaultBorderMargin(other.getDefaultBorderMargin());
        this.setDefaultShadowStrength(other.getDefaultShadowStrength());

        // Center points are copied one by one so later edits to either list's points stay
        // separate.
        if (other.getCenterException() != null) {
            ArrayList<PointF> temp = new ArrayList<PointF>();
            for (PointF pt : other.getCenterException()) temp.add(new PointF(pt.x, pt.y));
            this.setCenterException(temp);
        }

        this.setNumberOfVariations(other.getNumberOfVariations());

        this.flurryName = other.getFlurryName();

        // Switches on the type just copied from other; Collage and Stitch have no case, so their
        // geometry stays null.
        switch(type) {
            case Polygon: {
                ArrayList<PointF> temp = new ArrayList<PointF>();
                // Polygon copies require other's points and polygons to be non-null, while pivots
                // and angles are optional and copied only when present.
                for (PointF pt : other.getPoints())  temp.add(new PointF(pt.x, pt.y));
                this.setPoints(temp);

                ArrayList<Polygon> tempPolygons = new ArrayList<Polygon>();
                for (Polygon pg : other.getPolygons()) tempPolygons.add(new Polygon(pg));
                this.setPolygons(tempPolygons);

                if (other.getPivots() != null) {
                    ArrayList<Pivot> tempPivots = new ArrayList<Pivot>();
                    for (Pivot piv : other.getPivots()) tempPivots.add(new Pivot(piv));
                    this.setPivots(tempPivots);
                }
                if (other.getAngles() != null) {
                    ArrayList<Float> temp_angles = new ArrayList<Float>();
                    for (float angle : other.getAngles()) temp_angles.add(Float.valueOf(angle));
                    this.setAngles(temp_angles);
                }
            } break;
            case Circle:
                break;
            case Stack: {
                ArrayList<PointF> temp = new ArrayList<PointF>();
                // Stack copies the same way as Polygon except that it carries no angles.
                for (PointF pt : other.getPoints())   temp.add(new PointF(pt.x, pt.y));
                this.setPoints(temp);

                ArrayList<Polygon> tempPolygons = new ArrayList<Polygon>();
                for (Polygon pg : other.getPolygons()) tempPolygons.add(new Polygon(pg));
                this.setPolygons(tempPolygons);

                if (other.getPivots() != null) {
                    ArrayList<Pivot> tempPivots = new ArrayList<Pivot>();
                    for (Pivot piv : other.getPivots()) tempPivots.add(new Pivot(piv));
                    this.setPivots(tempPivots);
                }
            } break;
            case Shape: {
                // Shape copies require other's shapePath and shapeRect to be non-null, since both
                // are passed to copy constructors.
                this.setShapePath(new SVGSmartPath(other.getShapePath()));
                this.setShapeRect(new RectF(other.getShapeRect()));
                this.setShapeArrangeType(other.getShapeArrangeType());
                this.setIsSingleSlot(other.getIsSingleSlot());
            } break;
            case Curve: {
                ArrayList<PointF> temp = new ArrayList<PointF>();
                for (PointF pt : other.getPoints())   temp.add(new PointF(pt.x, pt.y));
                this.setPoints(temp);

                ArrayList<Polygon> tempPolygons = new ArrayList<Polygon>();
                for (Polygon pg : other.getPolygons()) tempPolygons.add(new Polygon(pg));
                this.setPolygons(tempPolygons);

                if (other.getPivots() != null) {
                    ArrayList<Pivot> tempPivots = new ArrayList<Pivot>();
                    for (Pivot piv : other.getPivots()) tempPivots.add(new Pivot(piv));
                    this.setPivots(tempPivots);
                }
                if (other.getRoundingPoint() != null) {
                    ArrayList<ArrayList<Integer>> tempRoundingPoint = new ArrayList<ArrayList<Integer>>();
                    for (ArrayList<Integer> indexes : other.getRoundingPoint()) {
                        ArrayList<Integer> tempIndexes = new ArrayList<Integer>();
                        for (Integer index : indexes) {
                            // Integer values are immutable, so sharing them is enough; only the
                            // outer and inner lists are new.
                            tempIndexes.add(index);
                        }
                        tempRoundingPoint.add(tempIndexes);
                    }
                    this.setRoundingPoint(tempRoundingPoint);
                }
            } break;
            case Magazine: {
                // Restores the aspect ratio from other's magazineRatio, so Magazine copies end
                // with ratio equal to magazineRatio even after the common setRatio above.
                this.magazineRatio = other.getMagazineRatio();
                setRatio(magazineRatio);

                this.magazineElements = new ArrayList<MagazineElement>();
                // Each MagazineElement and MagazineAttachment is rebuilt through its copy
                // constructor, keeping the source order and the slot numbers and tags assigned at
                // parse time.
                for (MagazineElement element : other.getMagazineElements()) {
                    magazineElements.add(new MagazineElement(element));
                }

                this.magazineAttachments = new ArrayList<MagazineAttachment>();
                for (MagazineAttachment att : other.getMagazineAttachments()) {
                    magazineAttachments.add(new MagazineAttachment(att));
                }
            } break;
        }
    }

    /**
     * True for both Round and Shape clipping.
     */
    public boolean isOutsideClipped() {
        return (outsideClipType != OutsideClippingType.None);
    }

    // 자세한 설명을 리턴
    public String description() {
        // Builds a multi-line "Key: value" text; backgroundInfo is printed with its toString, so a
        // parsed layout shows the stored white color integer.
        String description = new String();
        description = "Category: " + ((category == LayoutCategory.Basic) ? "Basic" : "Premium") + "\nName: " + name + "\n";

        String strType = null;
        switch(type) {
            case Polygon : strType = "Polygon"; break;
            case Shape : strType = "Shape"; break;
            case Curve :  strType = "Curve"; break;
            case Stack : strType = "Stack"; break;
            case Collage : strType = "Collage"; break;
            case Stitch : strType = "Stitch"; break;
            case Circle : strType = "Circle"; break;
        }
        description += "Type: " + strType + "\nNumberOfSlots: " + numberOfSlots + "\n";

        String strBG = null;
        switch(backgroundType) {
            case Color : strBG = "Color"; break;
            case Pattern : strBG = "Patttern"; break;
            case Image : strBG = "Image"; break;
        }
        description += "Background: " + strBG + " / " + backgroundInfo + "\nRatio: " + ratio + "\nsetRoundness: " + roundness + "\nBorderSpacing: " + borderSpacing
                + "\nBorderMargin: " + borderMargin + "\nShadowStrength: " + shadowStrength + "\n";
        switch(type) {
            case Polygon : {
                description += "Points: " + points.toString() + "\nPolygons: " + polygons.toString()
                        + "\nPivots: " + pivots + "\nAngles: " + angles + "\n";
            } break;
            case Circle : {
            } break;
            // Stack has no break and runs on into the empty Shape case, which ends the switch.
            case Stack : description += "Points: " + points.toString() + "\nPolygons: " + polygons.toString()
                    + "\nPivots: " + pivots + "\n";
            case Shape : {
            } break;
            case Curve : {
            } break;
        }
        return description;
   }

    /**
     * Braces become spaces and all spaces are removed, then the four numbers are read as x, y,
     * width, height: "{10, 20, 30, 40}" gives RectF(10, 20, 40, 60). Fewer than four numbers
     * throws ArrayIndexOutOfBoundsException.
     */
    static private final RectF stringToRectF(String str_rect) {
        str_rect = str_rect.replace('{', ' ').replace('}', ' ').replaceAll(" ", "");
        String[] args = str_rect.split(",");

        float topLeftX = Float.valueOf(args[0]);
        float topLeftY = Float.valueOf(args[1]);
        float bottomRightX = topLeftX + Float.valueOf(args[2]);
        float bottomRightY = topLeftY + Float.valueOf(args[3]);

        return new RectF(topLeftX, topLeftY, bottomRightX, bottomRightY);
    }

    /**
     * "left-top" and "right-top" are matched ignoring case; any other value, including a typo,
     * falls back to Center.
     */
    static private final ShapeArrangeType stringToShapeArrangeType(String str_arrange_type) {
        if (str_arrange_type.compareToIgnoreCase("left-top") == 0) {
            return ShapeArrangeType.TopLeft;
        } else if (str_arrange_type.compareToIgnoreCase("right-top") == 0) {
            return ShapeArrangeType.TopRight;
        } else {
            return ShapeArrangeType.Center;
        }
    }

    /**
     * Maps a "Category-number" pattern name to a drawable name, looks up its resource id in the
     * app's own package, and returns what BitmapResourceManager.loadBitmapNonScale gives for that
     * id.
     */
    public static Bitmap loadBackgroundPattern(Context context, String patternName) {
        String str_background = patternName;
        String bgNames[] = str_background.split("-");
        String imageName = null;

        if (bgNames[0].equalsIgnoreCase("Basic")) {
            // parseInt drops leading zeros, so "Basic-03" and "Basic-3" both give "style_p_3".
            imageName = "style_p_" + Integer.parseInt(bgNames[1]);
        } else if (bgNames[0].equalsIgnoreCase("Premium")) {
            // "40" is appended to the number text before parsing, so "Premium-3" gives
            // parseInt("340") and the name "style_p_340".
            imageName = "style_p_" + Integer.parseInt(bgNames[1] + "40");
        }

        return BitmapResourceManager.loadBitmapNonScale(context.getResources().getIdentifier(imageName, "drawable", context.getPackageName()));
    }

    /**
     * Points are separated by "/" and coordinates by ",": "0.5,0.5/0.5,0.15" gives two PointF
     * values in that order.
     */
    static private final ArrayList<PointF> stringToCenterException(String str_centerException) {
        str_centerException = str_centerException.replaceAll(" ", "");
        String[] txtPoints = str_centerException.split("/");
        ArrayList<PointF> points = new ArrayList<PointF>();

        for (int i = 0; i < txtPoints.length; i++) {
            txtPoints[i] = txtPoints[i].replaceAll(" ", "");
            String[] strPoint = txtPoints[i].split(",");
            points.add(new PointF(Float.valueOf(strPoint[0]), Float.valueOf(strPoint[1])));
        }
        return points;
    }

    /**
     * Points are separated by "," and coordinates by ":": "0:0, 1:0.5" gives (0, 0) and (1, 0.5).
     * A point without a colon throws ArrayIndexOutOfBoundsException.
     */
    static private final ArrayList<PointF> stringToPoints(String str_points) {
        ArrayList<PointF> points = new ArrayList<PointF>();
        str_points = str_points.replaceAll(" ", "");
        String[] str_point = str_points.split(",");
        for (int i = 0; i < str_point.length; i++) {
            String[] str_xy = str_point[i].split(":");
            points.add(new PointF(Float.parseFloat(str_xy[0]), Float.parseFloat(str_xy[1])));
        }
        return points;
    }

    /**
     * Segments are separated by "/"; empty segments, e.g. from a leading slash or "//", are
     * skipped, and each remaining segment is handed to the Polygon(String) constructor.
     */
    static private final ArrayList<Polygon> stringToPolygons(String str_polygons) {
        ArrayList<Polygon> polygons = new ArrayList<Polygon>();
        str_polygons = str_polygons.replaceAll(" ", "");
        String[] str_polygonComponent = str_polygons.split("/");
        for (int i = 0; i < str_polygonComponent.length; i++) {
            if (str_polygonComponent[i].equalsIgnoreCase("")) continue;
            polygons.add(new Polygon(str_polygonComponent[i]));
        }
        return polygons;
    }

    /**
     * "1/2,3/4,5,6" gives [[1], [2, 3], [4, 5, 6]]. Empty segments are not skipped here, so a
     * leading slash or "//" reaches Integer.valueOf("") and throws NumberFormatException; a
     * trailing slash is dropped by split.
     */
    static private final ArrayList<ArrayList<Integer>> stringToRoundingPoint(String str_roundingPoint) {
        str_roundingPoint = str_roundingPoint.replaceAll(" ", "");
        String[] roundingPointComponents = str_roundingPoint.split("/");  // 1/2,3/4,5,6
        ArrayList<ArrayList<Integer>> returnValue = new ArrayList<ArrayList<Integer>>();
        for (String pivotString : roundingPointComponents) {
            ArrayList<Integer> indexes = new ArrayList<Integer>();

            pivotString = pivotString.replaceAll(" ", "");
            String[] indexStrings = pivotString.split(",");
            for (String indexString : indexStrings) {
                indexes.add(Integer.valueOf(indexString));
            }
            returnValue.add(indexes);
        }

        return returnValue;
    }

    /**
     * Matching ignores case; any unmatched string, including the empty one, returns Polygon.
     */
    static private final LayoutType stringToLayoutType(String str_layouttype) {
        if (str_layouttype.equalsIgnoreCase("polygon")) return LayoutType.Polygon;
        if (str_layouttype.equalsIgnoreCase("shape")) return LayoutType.Shape;
        if (str_layouttype.equalsIgnoreCase("collage")) return LayoutType.Collage;
        if (str_layouttype.equalsIgnoreCase("stitch")) return LayoutType.Stitch;
        if (str_layouttype.equalsIgnoreCase("curve")) return LayoutType.Curve;
        if (str_layouttype.equalsIgnoreCase("circle")) return LayoutType.Circle;
        if (str_layouttype.equalsIgnoreCase("stack")) return LayoutType.Stack;
        if (str_layouttype.equalsIgnoreCase("magazine")) return LayoutType.Magazine;
        return LayoutType.Polygon;
    }

    /**
     * Slash-separated float values in order, e.g. "0/45/90" gives [0.0, 45.0, 90.0]; an empty
     * segment throws NumberFormatException.
     */
    static private final ArrayList<Float> stringToAngles(String str_angles) {
        str_angles = str_angles.replaceAll(" ", "");
        String str_angleList[] = str_angles.split("/");
        ArrayList<Float> angles = new ArrayList<Float>();
        for (String str_angle : str_angleList) {
            angles.add(Float.valueOf(str_angle));
        }
        return angles;
    }

    /**
     * Parsed like polygons: "/"-separated, empty segments skipped, each remaining one passed to
     * the Pivot(String) constructor.
     */
    static private final ArrayList<Pivot> stringToPivots(String str_pivots) {
        ArrayList<Pivot> pivots = new ArrayList<Pivot>();
        str_pivots = str_pivots.replaceAll(" ", "");
        String[] str_pivotList = str_pivots.split("/");
        for (int i = 0; i < str_pivotList.length; i++) {
            if (str_pivotList[i].equalsIgnoreCase("")) continue;
            pivots.add(new Pivot(str_pivotList[i]));
        }
        return pivots;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public void setNumber(int layout_number) { number = layout_number;  }
    public int getNumber() { return number; }

    public void setCategory(LayoutCategory category) { this.category = category; }
    public LayoutCategory getCategory() { return category; }

    public void setType(LayoutType type) { this.type = type; }
    public LayoutType getType() { return type; }

    public void setNumberOfSlots(int numberOfSlots) { this.numberOfSlots = numberOfSlots; }
    public int getNumberOfSlots() { return numberOfSlots; }

    public void setOutsideClipType(OutsideClippingType outsideClipType) { this.outsideClipType = outsideClipType; }
    public OutsideClippingType getOutsideClipType() { return this.outsideClipType; }

    public void setBackgroundNumber(int number) { this.backgroundNumber = number; }
    public int getBackgroundNumber() { return this.backgroundNumber; }

    /**
     * Moving from Image to any other type first calls JNICanvas.nativeClearPhotoBGImage; setting
     * Image again or switching between Color and Pattern makes no native call.
     */
    public void setBackgroundType(LayoutBGType backgroundType) {
        if (this.backgroundType == LayoutBGType.Image && backgroundType != LayoutBGType.Image) {
            JNICanvas.nativeClearPhotoBGImage();
        }

        this.backgroundType = backgroundType;
    }

    public LayoutBGType getBackgroundType() { return this.backgroundType; }

    /**
     * A Bitmap already held is recycled before the new value is stored, so callers must not pass
     * that same Bitmap back in and must not keep using a bitmap they have replaced.
     */
    public void setBackgroundInfo(Object backgroundInfo) {

        if (this.backgroundInfo != null && this.backgroundInfo.getClass() == Bitmap.class) {
            Bitmap bitmap = (Bitmap) this.backgroundInfo;
            bitmap.recycle();
        }

        this.backgroundInfo = backgroundInfo;
    }

    public Object getBackgroundInfo() { return this.backgroundInfo; }
    public void setBackgroundDetail(String info) { this.backgroundDetail = info; }
    public String getBackgroundDetail() { return this.backgroundDetail; }

    public void setPoints(ArrayList<PointF> points) { this.points = points; }
    public ArrayList<PointF> getPoints() { return points; }

    public void setPolygons(ArrayList<Polygon> polygons) { this.polygons = polygons; }
    public ArrayList<Polygon> getPolygons() { return polygons; }

    public void setPivots(ArrayList<Pivot> pivots) { this.pivots = pivots; }
    public ArrayList<Pivot> getPivots() { return pivots; }

    public void setRoundingPoint(ArrayList<ArrayList<Integer>> roundingPoint) { this.roundingPoint = roundingPoint; }
    public ArrayList<ArrayList<Integer>> getRoundingPoint() { return this.roundingPoint; }

    public void setAngles(ArrayList<Float> angles) { this.angles = angles; }
    public ArrayList<Float> getAngles() { return angles; }

    public void setRatio(float ratio) { this.ratio = ratio; }
    public float getRatio() { return ratio; }

    public float getMagazineRatio() { return magazineRatio; }

    public void setShadowStrength(float shadowStrength) { this.shadowStrength = shadowStrength; }
    public float getShadowStrength() { return shadowStrength; }

    public void setIsSingleSlot(boolean isSingleSlot) { this.isSingleSlot = isSingleSlot; }
    public boolean getIsSingleSlot() { return this.isSingleSlot; }

    public void setShapeRect(RectF shapeRect) { this.shapeRect = shapeRect; }
    public RectF getShapeRect() { return this.shapeRect; }

    public void setShapeArrangeType(ShapeArrangeType type) { this.shapeArrangeType = type; }
    public ShapeArrangeType getShapeArrangeType() { return this.shapeArrangeType; }

    public void setShapePath(SVGSmartPath shapePath) { this.shapePath = shapePath; }
    public SVGSmartPath getShapePath() { return this.shapePath; }

    public void setOutsideClippingPath(SVGSmartPath path) { this.outsideClippingPath = path; }
    public SVGSmartPath getOutsideClippingPath() { return this.outsideClippingPath; }

    public void setDefaultShadowStrength(float defaultShadowStrength) { this.defaultShadowStrength = defaultShadowStrength; }
    public float getDefaultShadowStrength() { return defaultShadowStrength; }

    public void setNumberOfVariations(int numberOfVariations) { this.numberOfVariations = numberOfVariations; }
    public int getNumberOfVariations() { return numberOfVariations; }

    public ArrayList<MagazineElement> getMagazineElements() { return magazineElements; }
    public ArrayList<MagazineAttachment> getMagazineAttachments() { return magazineAttachments; }

    public ArrayList<PointF> getCenterException() { return centerException; }

    public float getDefaultRoundness() { return defaultRoundness; }
    public float getDefaultBorderSpacing() { return defaultBorderSpacing; }
    public float getDefaultBorderMargin() { return defaultBorderMargin; }

    /**
     * Ratio 0 gives 0 and any ratio below 0.4 gives the minimum 0.1; from 0.4 up, strength rises
     * linearly from 0.1 to 1.0 at ratio 1. Example: 0.7 gives (0.3 / 0.6) * 0.9 + 0.1 = 0.55.
     */
    public static float getShadowStrength(float ratio) {
        final float STRENGTH_MIN = 0.1f;
        final float RATIO_MEDIAN = 0.4f;

        if (ratio == 0) return 0.0f;
        if (ratio < RATIO_MEDIAN) { return STRENGTH_MIN; }
        return (ratio - RATIO_MEDIAN) / (1.0f - RATIO_MEDIAN) * (1.0f - STRENGTH_MIN) + STRENGTH_MIN;
    }

    /**
     * The offset rises from 1 at ratio 0 to 5 at 0.2 (ratio * 20 + 1), then falls from 5 back
     * toward 0 at 0.4 ((0.4 - ratio) * 25; 0.3 gives 2.5), and is 0 from 0.4 on. Both pieces give
     * 5 at 0.2, so the curve has no jump.
     */
    public static float getShadowPosition(float ratio) {
        final float RATIO_MEDIAN = 0.2f;

        if (ratio < RATIO_MEDIAN) { return ratio * 20.0f + 1.0f; }
        if (ratio >= RATIO_MEDIAN && ratio < 2 * RATIO_MEDIAN) { return (2 * RATIO_MEDIAN - ratio) * 25.0f; }
        return 0.0f;
    }

    /**
     * Divides half the image size by 30 + 60 * (1 - ratio), clamping 1 - ratio to 0.01 when ratio
     * is 1 or more. For imageSize 1000, ratio 0.5 gives 500 / 60 = 8 after truncation and ratio 1
     * gives 500 / 30.6 = 16; ratio 0 returns 0.
     */
    public static int getShadowRadius(float ratio, float imageSize) {
        if (ratio == 0) return 0;

        float xratio = (1.0f - ratio);

        if (xratio <= 0) xratio = 0.01f;

        return (int)(imageSize / 2 / (30 + 60 * xratio));
    }

    /**
     * True for every LayoutType except Collage and Stitch.
     */
    public static boolean isBasicLayoutType(LayoutType type) {
        return (type == LayoutType.Polygon || type == LayoutType.Circle || type == LayoutType.Curve || type == LayoutType.Shape || type == LayoutType.Stack || type == LayoutType.Magazine);
    }
}
