/*
 * Parses one element node of a magazine layout page from XML attributes. It keeps the element's
 * kind, slot and tag numbers, a frame normalized to the page, rotation, masking description,
 * drawable name, background colors and display flags. The XML constructor fills each field through
 * the static string helpers and reads the coordinate mode from the parent node, while the copy
 * constructor clones a parsed element. Later, pathWithFrame builds the mask outline for a given
 * on-screen frame, and sourceImage or sourceImageBitmap decode the named drawable. Only the tag,
 * the slot number and the view-made flag can change after construction.
 */
package com.privodex.Moldiv.layout.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.privodex.lib.engine.JBImage;
import com.privodex.Util.Size;
import com.larvalabs.svgandroid.SVGSmartPath;

import org.w3c.dom.Element;

import unnamed.SvgAssetLoader;

public class MagazineElement {
    public enum Type {
        Slot,
        Image,
        Shape,
    };

    public enum MaskingType {
        File,  // magazine_path 의 .svg 파일
        Shape, // 타원, 사각형
    };

    private Type type;

    private int tag;

    private int slotNumber;

    /**
     * Kept only for callers: it is set through setIsViewMade, copied by the copy constructor, and
     * used by no parsing or drawing logic here.
     */
    private boolean isViewMade;

    // Element's Rect in layout page
    // - 0.0 ~ 1.0
    private RectF frame;

    private float degree;

    private MaskingType maskingType;

    // Masking Path
    private String maskingPathSource;
    /**
     * Cached mask outline, filled only by pathWithFrame for file masks and copied by the copy
     * constructor.
     */
    private SVGSmartPath maskingPath;

    // Drawing Resource's file name
    private String source;

    // Background 색상 값
    private int backgroundColor;
    /**
     * Parsed separately from backgroundColor, with its own defaults for each element type.
     */
    private int bgColorForZoomIn;
    private boolean drawBackground;

    // Animated
    private boolean animateAppear;

    private boolean useViewPXCorrection;
    private boolean useSavePXCorrection;

    public Type getType() {
        return type;
    }

    public int getTag() {
        return tag;
    }
    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getSlotNumber() {
        return slotNumber;
    }
    public void setSlotNumber(int slotNumber) {
        this.slotNumber = slotNumber;
    }

    public boolean isViewMade() {
        return isViewMade;
    }
    public void setIsViewMade(boolean isViewMade) {
        this.isViewMade = isViewMade;
    }

    public float getDegree() {
        return degree;
    }

    public RectF getFrame() {
        return frame;
    }

    public String getMaskingPathSource() {
        return maskingPathSource;
    }

    public SVGSmartPath getMaskingPath() {
        return maskingPath;
    }

    public MaskingType getMaskingType() {
        return maskingType;
    }

    public String getSource() {
        return source;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getBGColorForZoomIn() {
        return bgColorForZoomIn;
    }

    public boolean isDrawBackground() {
        return drawBackground;
    }

    public boolean isAnimateAppear() {
        return animateAppear;
    }

    public boolean useViewPXCorrection() {
        return useViewPXCorrection;
    }
    public boolean useSavePXCorrection() {
        return useSavePXCorrection;
    }

    public MagazineElement(MagazineElement masterElement) {

        type = masterElement.getType();

        tag = masterElement.getTag();

        slotNumber = masterElement.getSlotNumber();

        isViewMade = masterElement.isViewMade();

        // The frame RectF is shared with the master, not copied, so changing one frame's edges
        // changes both. The strings and the mask path are copied, and null values stay null.
        frame = masterElement.getFrame();

        degree = masterElement.getDegree();

        maskingType = masterElement.getMaskingType();

        if (masterElement.getMaskingPathSource() != null) {
            maskingPathSource = new String(masterElement.getMaskingPathSource());
        }
        if (masterElement.getMaskingPath() != null) {
            maskingPath = new SVGSmartPath(masterElement.getMaskingPath());
        }

        if (masterElement.getSource() != null) {
            source = new String(masterElement.getSource());
        }

        backgroundColor = masterElement.getBackgroundColor();
        bgColorForZoomIn = masterElement.getBGColorForZoomIn();
        drawBackground = masterElement.isDrawBackground();

        animateAppear = masterElement.isAnimateAppear();

        useViewPXCorrection = masterElement.useViewPXCorrection();
        useSavePXCorrection = masterElement.useSavePXCorrection();
    }

    private static final PointF stringToPointF(String rawSource) {

        String[] raw = rawSource.replace('{', ' ').replace('}', ' ').replaceAll(" ", "").split(",");

        return (new PointF(Float.valueOf(raw[0]), Float.valueOf(raw[1])));
    }

    private static final Size<Float> stringToSize(String rawSource) {

        String[] raw = rawSource.replace('{', ' ').replace('}', ' ').replaceAll(" ", "").split(",");

        return (new Size<Float>(Float.valueOf(raw[0]), Float.valueOf(raw[1])));
    }

    private static final Type stringToType(String rawSource) {

        if (rawSource.equalsIgnoreCase("Slot")) {
            return Type.Slot;
        }
        else if (rawSource.equalsIgnoreCase("Shape")) {
            return Type.Shape;
        }
        else if (rawSource.equalsIgnoreCase("Image")) {
            return Type.Image;
        }
        else {
            return Type.Slot;
        }

    }

    /**
     * Uses the same "{x, y, w, h}" format as attachments: "{10, 20, 30, 40}" gives left 10, top
     * 20, right 40, bottom 60.
     */
    private static final RectF stringToRectF(String rawSource) {

        String[] raw = rawSource.replace('{', ' ').replace('}', ' ').replaceAll(" ", "").split(",");

        float left = Float.valueOf(raw[0]);
        float top = Float.valueOf(raw[1]);

        return (new RectF(left, top, left + Float.valueOf(raw[2]), top + Float.valueOf(raw[3])));
    }

    /**
     * Matching ignores case, and unknown values fall back to Shape.
     */
    private static final MaskingType maskingTypeWithString(String rawSource) {

        if (rawSource.equalsIgnoreCase("shape")) {
            return MaskingType.Shape;
        }
        else if (rawSource.equalsIgnoreCase("file")) {
            return MaskingType.File;
        }
        else {
            return MaskingType.Shape;
        }

    }

    /**
     * Removes spaces and then splits on dashes. "white", "black" and "red" map to fixed colors,
     * and "colorWithRGB-255-128-0" becomes opaque 255,128,0. "colorWithWhite-0.5-1" uses 0.5 for
     * all three channels and 1 for alpha, giving 127,127,127 at alpha 255 after the int cast.
     * Anything else is transparent, and a named form with too few parts throws.
     */
    private static final int colorWithString(String rawSource) {

        String[] raw = rawSource.replaceAll(" ", "").split("-");

        if (raw[0].equalsIgnoreCase("white")) {
            return Color.WHITE;
        }
        else if (raw[0].equalsIgnoreCase("black")) {
            return Color.BLACK;
        }
        else if (raw[0].equalsIgnoreCase("red")) {
            return Color.RED;
        }
        else if (raw[0].equalsIgnoreCase("colorWithRGB")) {
            return Color.argb(255, Integer.valueOf(raw[1]), Integer.valueOf(raw[2]), Integer.valueOf(raw[3]));
        }
        else if (raw[0].equalsIgnoreCase("colorWithWhite")) {
            return Color.argb((int) (255 * Float.valueOf(raw[2])), (int) (255 * Float.valueOf(raw[1])), (int) (255 * Float.valueOf(raw[1])), (int) (255 * Float.valueOf(raw[1])));
        }
        else {
            return Color.TRANSPARENT;
        }

    }

    private static final SVGSmartPath pathWithFileName(Context context, String maskingPathSource) {
        return SvgAssetLoader.loadFromAssets(context, maskingPathSource);
    }

    /**
     * A rectangle mask is built directly from the frame. An oval mask is built from the frame and
     * then passed the frame's larger side. Any other shape name gives null.
     */
    private static final SVGSmartPath pathWithShape(String rawSource, RectF elementFrame) {
        if (rawSource.equalsIgnoreCase("rectangle")) {
            return new SVGSmartPath(elementFrame);
        }
        else if (rawSource.equalsIgnoreCase("oval")) {
            SVGSmartPath maskingPath = new SVGSmartPath(elementFrame).c(Math.max(elementFrame.width(), elementFrame.height()));
            maskingPath.g();
            return maskingPath;
        }
        else {
            return null;
        }

    }

    // Constructor

    public MagazineElement(Element element) {

        // Type
        String rawType = element.getAttribute("type");
        type = stringToType(rawType);

        // Tag
        String rawTag = element.getAttribute("tag");
        // A missing tag means 0 and a missing slot number means -1; non-numeric text makes
        // Integer.valueOf throw.
        if (rawTag.equalsIgnoreCase("")) {
            tag = 0;
        }
        else {
            tag = Integer.valueOf(rawTag);
        }

        // Slot Number
        String rawSlotNumber = element.getAttribute("slotNumber");
        if (rawSlotNumber.equalsIgnoreCase("")) {
            slotNumber = -1;
        }
        else {
            slotNumber = Integer.valueOf(rawSlotNumber);
        }

        // Unlike attachments, the coordinate mode and base size come from the direct parent, which
        // must be an Element.
        String coordType = ((Element) element.getParentNode()).getAttribute("coordType");
        String rawRect = element.getAttribute("frame");
        String rawARect = element.getAttribute("aframe");
        RectF tempFrame = null;

        // Frame
        if (!rawARect.equalsIgnoreCase("")) {
            tempFrame = stringToRectF(rawARect);
        }
        else if (rawRect.equalsIgnoreCase("")) {

            String rawCenter = element.getAttribute("center");
            String rawSize = element.getAttribute("size");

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

        // Absolute frames are divided by baseSize, so {100, 50, 200, 100} on {1000, 500} becomes
        // 0.1, 0.1, 0.3, 0.3.
        if (coordType.equalsIgnoreCase("absolute")) {

            // base size 가져오기
            String rawBaseSize = ((Element) element.getParentNode()).getAttribute("baseSize");

            Size<Float> baseSize = stringToSize(rawBaseSize);

            frame = new RectF(tempFrame.left / baseSize.width, tempFrame.top / baseSize.height, tempFrame.right / baseSize.width, tempFrame.bottom / baseSize.height);

        }
        else {
            frame = tempFrame;
        }

        // Degree
        String rawDegree = element.getAttribute("degree");
        if (rawDegree.equalsIgnoreCase("")) {
            degree = 0;
        }
        else {
            degree = Float.valueOf(rawDegree);
        }

        // Masking
        String rawMasking = element.getAttribute("path");

        // path 가 없으면 shape - rectangle 로 처리한다.
        String[] rawMaskingArray = new String[2];
        // The path attribute has the form type-value, and an absent attribute becomes
        // shape-rectangle. A value with no dash leaves only one part, so the read of the second
        // part below throws.
        if (rawMasking.equalsIgnoreCase("")) {
            rawMaskingArray[0] = "shape";
            rawMaskingArray[1] = "rectangle";
        }
        else {

            rawMasking = rawMasking.replaceAll(" ", "");
            rawMaskingArray = rawMasking.split("-");

        }

        // Masking Type - 타입
        maskingType = maskingTypeWithString(rawMaskingArray[0]);

        // Masking Type - 값
        String maskingPathSourceTmp = null;
        // For a file mask the value is wrapped into an asset path, so "file-heart" stores
        // "magazine_path/heart.svg". For a shape the raw name, such as "oval", is stored as it is.
        if (maskingType == MaskingType.File) {
            StringBuilder path = new StringBuilder(rawMaskingArray[1]);
            path.insert(0, "magazine_path/");
            path.append(".svg");

            maskingPathSourceTmp = path.toString();
        }
        else {
            maskingPathSourceTmp = rawMaskingArray[1];
        }
        maskingPathSource = maskingPathSourceTmp;

        // Render Source
        String renderSource = element.getAttribute("source");
        if (!renderSource.equalsIgnoreCase("")) {
            source = renderSource;
        }

        // BG Color
        String rawBackgroundColor = element.getAttribute("backgroundColor");
        if (rawBackgroundColor.equalsIgnoreCase("")) {
            // The default color depends on the type: Slot and Image get a transparent background,
            // and Shape gets white.
            switch (type) {
                case Slot:
                case Image:
                    backgroundColor = Color.TRANSPARENT;
                    break;
                case Shape:
                    backgroundColor = Color.WHITE;
                    break;
            }
        }
        else {
            backgroundColor = colorWithString(rawBackgroundColor);
        }

        // BG Color For Zoom In
        String rawBGColorForZoomIn = element.getAttribute("bgColorForZoomIn");
        if (rawBGColorForZoomIn.equalsIgnoreCase("")) {
            // The zoom-in default differs: only Slot gets white, while Shape and Image get
            // transparent.
            switch (type) {
                case Slot:
                    bgColorForZoomIn = Color.WHITE;
                    break;
                case Shape:
                case Image:
                    bgColorForZoomIn = Color.TRANSPARENT;
                    break;
            }
        }
        else {
            bgColorForZoomIn = colorWithString(rawBGColorForZoomIn);
        }

        // Draw BG
        String rawDrawBackground = element.getAttribute("drawBackground");
        // Boolean.valueOf yields true only for "true" in any letter case, so any other text turns
        // a flag off. When the attribute is absent, drawBackground defaults to false, while
        // animateAppear and both correction flags default to true.
        if (rawDrawBackground.equalsIgnoreCase("")) {
            drawBackground = false;
        }
        else {
            drawBackground = Boolean.valueOf(rawDrawBackground);
        }

        // Animate Appear
        String rawAnimateAppear = element.getAttribute("animateAppear");
        if (rawAnimateAppear.equalsIgnoreCase("")) {
            animateAppear = true;
        }
        else {
            animateAppear = Boolean.valueOf(rawAnimateAppear);
        }

        String rawUseViewPXCorrection = element.getAttribute("useViewPXCorrection");
        if (rawUseViewPXCorrection.equalsIgnoreCase("")) {
            useViewPXCorrection = true;
        }
        else {
            useViewPXCorrection = Boolean.valueOf(rawUseViewPXCorrection);
        }
        String rawUseSavePXCorrection = element.getAttribute("useSavePXCorrection");
        if (rawUseSavePXCorrection.equalsIgnoreCase("")) {
            useSavePXCorrection = true;
        }
        else {
            useSavePXCorrection = Boolean.valueOf(rawUseSavePXCorrection);
        }
    }

    /**
     * Shape masks are rebuilt on every call from the stored shape name and the given frame. File
     * masks are reloaded from assets on each call into the maskingPath field, replacing the cached
     * path every time. What is returned is a new SVGSmartPath made from that field, with the frame
     * passed to a().
     */
    public SVGSmartPath pathWithFrame(Context context, RectF elementFrame) {
        if (maskingType == MaskingType.Shape) {
            return pathWithShape(maskingPathSource, elementFrame);
        }
        else if (maskingType == MaskingType.File) {

            if (maskingPathSource != null) {
                maskingPath = pathWithFileName(context, maskingPathSource);
                maskingPath.f();
                maskingPath.g();
            }

            return new SVGSmartPath(maskingPath).a(elementFrame);
        }
        else {
            return null;
        }
    }

    /**
     * Returns null when there is no source. The drawable is decoded at its stored pixel size,
     * because inScaled is false, and then passed to JBImage.resizeByRatio with 0.5. The decoded
     * bitmap is recycled right after that call, so only the returned bitmap is wrapped in the
     * BitmapDrawable.
     */
    public Drawable sourceImage(Context context) {

        if (source == null) {
            return null;
        }

        int id = context.getResources().getIdentifier(source, "drawable", context.getPackageName());

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;

        Bitmap sourceImage = BitmapFactory.decodeResource(context.getResources(), id, options);
        Bitmap resizedSourceImage = JBImage.resizeByRatio(sourceImage, 0.5f);
        sourceImage.recycle();

        return new BitmapDrawable(context.getResources(), resizedSourceImage);
    }

    /**
     * Delegates with useResize set to false.
     */
    public Bitmap sourceImageBitmap(Context context) {
        return sourceImageBitmap(context, false);
    }

    /**
     * Decodes the named drawable at its stored pixel size with inScaled turned off and returns the
     * bitmap to the caller.
     */
    public Bitmap sourceImageBitmap(Context context, boolean useResize) {

        int id = context.getResources().getIdentifier(source, "drawable", context.getPackageName());

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;

        return BitmapFactory.decodeResource(context.getResources(), id, options);
    }

}
