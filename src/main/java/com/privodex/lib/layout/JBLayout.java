/*
 * Describes one collage layout read from an XML element's attributes. The constructor turns the
 * attribute map from getAttributeMap into a type, an aspect ratio, a base size, a slot count and a
 * type-specific options map. It then snapshots ratio, base size and options as defaults.
 * changeAspect and exchangeAspect rebuild the live values from those defaults, swapping width and
 * height for landscape, so the defaults must stay untouched for repeated calls to stay consistent.
 * The copy constructor behind clone copies values and clones each element and attachment, but
 * shares the owning collection.
 */
package com.privodex.lib.layout;

import android.util.Log;

import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.geometry.JBPoint;
import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class JBLayout implements Cloneable {
    private static final String TAG = "JBLayout";

    public String name;
    public String flurryName;
    public Type type;
    public JBSize<Float> baseSize = new JBSize<>();
    public JBSize<Float> ratio = new JBSize<>();
    public int slotCount;
    public boolean premium;
    /**
     * Live options for the current aspect. The constructor fills this map with the same entries as
     * defaultOptions, and getOptions hands out the map itself, so callers' edits are seen by the
     * layout.
     */
    private HashMap<String, Object> options = new HashMap<>();

    // defaultRatio, defaultBaseSize, defaultOptions 는 속성에서 읽은 원래 값이다.
    // changeAspect 는 이 값들을 기준으로 ratio, baseSize, options 를 다시 만든다.

    public JBSize<Float> defaultRatio = new JBSize<>();
    public JBSize<Float> defaultBaseSize = new JBSize<>();
    /**
     * Options as parsed. changeAspect and exchangeAspect copy from this map, so editing it through
     * getDefaultOptions changes what they restore.
     */
    private HashMap<String, Object> defaultOptions = new HashMap<>();
    private List<JBLayoutElement> elements = new ArrayList<>();
    private List<JBLayoutAttachment> attachments = new ArrayList<>();
    /**
     * Holds 0 through slotCount - 1 in order; for example, slotCount 4 gives [0, 1, 2, 3].
     */
    private List<Integer> slotIndexes = new ArrayList<>();
    /**
     * Set only by setCollection, shared rather than cloned by the copy constructor, and read by
     * equals.
     */
    private JBLayoutCollection collection;

    public enum Type {
        NONE, JOIN, MOLDIV_BASIC, PATHS, MAGAZINE;

        /**
         * Matching is exact and case-sensitive, any unmatched string gives NONE, and value must
         * not be null.
         */
        public static Type fromString(String value) {
            if (value.equals("join")) {
                return JOIN;
            } else if (value.equals("VeldeRex")) {
                return MOLDIV_BASIC;
            } else if (value.equals("paths")) {
                return PATHS;
            } else if (value.equals("magazine")) {
                return MAGAZINE;
            } else {
                return NONE;
            }
        }

        /**
         * Inverse of fromString, so fromString(t.asString()) returns t for every constant,
         * including NONE through "none".
         */
        public final String asString() {
            if (this == JOIN) {
                return "join";
            } else if (this == MOLDIV_BASIC) {
                return "VeldeRex";
            } else if (this == PATHS) {
                return "paths";
            } else if (this == MAGAZINE) {
                return "magazine";
            } else {
                return "none";
            }
        }
    }

    /**
     * The type is read first because it decides which attributes are needed. JOIN needs ratio,
     * joinWidth and joinHeight; MOLDIV_BASIC needs numberOfSlots, points, slots and pivots;
     * MAGAZINE needs ratio, baseSize, numberOfSlots, thumbnailImage and coordType. A missing or
     * non-numeric count makes Integer.parseInt throw NumberFormatException. PATHS and NONE take no
     * branch, leaving ratio and baseSize as constructed, slotCount 0 and no options.
     */
    public JBLayout(Map<String, String> attrMap) {

        // Type.
        type = JBLayout.Type.fromString(attrMap.get("type"));

        // Name.
        name = attrMap.get("name");
        flurryName = attrMap.get("flurry");

        // Options.
        Object optionValue;
        Map<String, Object> optionMap = new HashMap<>();

        // A JOIN layout is a grid: joinWidth 3 and joinHeight 2 give slotCount 6. The two counts
        // go into the options as the original strings, not integers.
        if (type == Type.JOIN) {

            // Ratio.
            ratio.set(JBSize.getFloatSize(attrMap.get("ratio")));

            // BaseSize.
            baseSize.set((attrMap.containsKey("baseSize") ? JBLayoutUtil.getFloatSize(attrMap.get("baseSize")) : JBSize.getFloatZeroSize()));

            // SlotCount.
            slotCount = Integer.parseInt(attrMap.get("joinHeight")) * Integer.parseInt(attrMap.get("joinWidth"));

            // Options.
            optionMap.put("joinWidth", attrMap.get("joinWidth"));
            optionMap.put("joinHeight", attrMap.get("joinHeight"));

        } else if (type == Type.MOLDIV_BASIC) {

            // Ratio.
            ratio.set(1f, 1f);

            // BaseSize.
            baseSize.set((attrMap.containsKey("baseSize") ? JBLayoutUtil.getFloatSize(attrMap.get("baseSize")) : JBSize.getFloatZeroSize()));

            // SlotCount.
            slotCount = Integer.parseInt(attrMap.get("numberOfSlots"));

            // Options.
            optionValue = getPoints(attrMap.get("points"));
            // Besides the fixed 1:1 ratio, this type keeps its geometry in the options as the
            // parsed lists under points, slots and pivots.
            optionMap.put("points", optionValue);

            optionValue = getSlots(attrMap.get("slots"));
            optionMap.put("slots", optionValue);

            optionValue = getPivots(attrMap.get("pivots"));
            optionMap.put("pivots", optionValue);

        } else if (type == Type.MAGAZINE) {

            // Ratio.
            ratio.set(getRatio(attrMap.get("ratio")));

            // BaseSize.
            baseSize.set(JBLayoutUtil.getFloatSize(attrMap.get("baseSize")));

            // SlotCount.
            slotCount = Integer.parseInt(attrMap.get("numberOfSlots"));

            // Options.
            optionValue = getThumbnailImage(attrMap.get("thumbnailImage"));
            // Only the base name is kept under the key thumbnail, so "cover.png" becomes "cover";
            // getThumbnailPath adds an extension back. coordType is stored unparsed under coord.
            optionMap.put("thumbnail", optionValue);

            optionValue = attrMap.get("coordType");
            optionMap.put("coord", optionValue);
        }

        // SlotIndexes
        for (int slotIndex=0; slotIndex<slotCount; slotIndex++) {
            // Runs after the branches so it uses whichever slotCount the type set; with count 0
            // the list stays empty.
            slotIndexes.add(slotIndex);
        }

        // DefaultRatio.
        defaultRatio.set(ratio);

        // DefaultBaseSize.
        defaultBaseSize.set(baseSize);

        // DefaultOptions.
        defaultOptions.putAll(optionMap);

        // Options.
        options.putAll(optionMap);

        // Premium.
        if (attrMap.containsKey("premium")) {
            // Only the integer 1 marks a layout premium. Any other integer, or a missing
            // attribute, leaves it false, while non-numeric text throws NumberFormatException.
            premium = Integer.parseInt(attrMap.get("premium")) == 1;
        }
    }

    /**
     * Sizes are copied by value with set. The option maps get new entries that refer to the same
     * value objects, so parsed point, slot and pivot lists are shared between copies.
     */
    public JBLayout(JBLayout otherLayout) {

        // Required value.
        type = otherLayout.type;
        name = otherLayout.name;
        flurryName = otherLayout.flurryName;

        // Optional value.
        defaultRatio.set(otherLayout.defaultRatio);
        ratio.set(otherLayout.ratio);
        defaultBaseSize.set(otherLayout.defaultBaseSize);
        baseSize.set(otherLayout.baseSize);
        slotCount = otherLayout.slotCount;
        collection = otherLayout.collection;
        premium = otherLayout.premium;

        defaultOptions.putAll(otherLayout.defaultOptions);
        options.putAll(otherLayout.options);

        for (JBLayoutAttachment attachment : otherLayout.attachments) {
            attachments.add(attachment.clone());
        }

        for (JBLayoutElement element : otherLayout.elements) {
            elements.add(element.clone());
        }

        slotIndexes.addAll(otherLayout.slotIndexes);
    }

    //////////////////////////////// Initializer 유틸 관련

    public static Map<String, String> getAttributeMap(Element element) {
        // Copies every attribute as a name-to-value string pair, the form the Map-based
        // constructor reads.
        Map<String, String> attrMap = new HashMap<>();

        NamedNodeMap nodeMap = element.getAttributes();
        for (int index=0; index < nodeMap.getLength(); index++) {
            Node node = nodeMap.item(index);
            attrMap.put(node.getNodeName(), node.getNodeValue());
        }

        return attrMap;
    }

    /**
     * Goes through the normal constructor, so this single-slot 3:4 JOIN layout gets defaults and
     * options like a parsed one; with no baseSize attribute its base size is the zero size.
     */
    public static JBLayout getDefaultLayout() {
        Map<String, String> attrMap;

        attrMap = new HashMap<>();
        attrMap.put("name", "Default");
        attrMap.put("type", "join");
        attrMap.put("joinWidth", "1");
        attrMap.put("joinHeight", "1");
        attrMap.put("ratio", "{3,4}");

        return new JBLayout(attrMap);
    }

    /**
     * Same as getDefaultLayout, but with a 1:1 ratio and the name DefaultSquare.
     */
    public static JBLayout getDefaultSquareLayout() {
        Map<String, String> attrMap;

        attrMap = new HashMap<>();
        attrMap.put("name", "DefaultSquare");
        attrMap.put("type", "join");
        attrMap.put("joinWidth", "1");
        attrMap.put("joinHeight", "1");
        attrMap.put("ratio", "{1,1}");

        return new JBLayout(attrMap);
    }

    //////////////////////////////// Initializer 세부 인자 초기화

    public static List<Map<String, Object>> getPivots(String source) {
        // Pivots are separated by " / " (space, slash, space), and each has five colon-separated
        // fields. "0.5,0.5:0.3:h:0,0-1,1:1,2" yields location (0.5, 0.5), position 0.3, direction
        // "h", range begin ["0","0"] and end ["1","1"], and moving points ["1","2"]. Only location
        // and position become numbers; the rest stay strings, and fewer than five fields throws
        // ArrayIndexOutOfBoundsException.
        List<Map<String, Object>> pivots = new ArrayList<>();

        String[] strPivots = source.split("\\ / ");
        for (String strPivot: strPivots) {

            Map<String, Object> rootMap = new HashMap<>();
            String[] pivotAttributes = strPivot.split("\\:");

            // 0 - Point
            String[] pivotPoints = pivotAttributes[0].split("\\,");
            rootMap.put("location", new JBPoint<>(Float.parseFloat(pivotPoints[0]), Float.parseFloat(pivotPoints[1])));

            // 1 - Position
            rootMap.put("position", Float.parseFloat(pivotAttributes[1]));

            // 2 - Direction
            rootMap.put("direction", pivotAttributes[2]);

            // 3 - Movement range
            String[] movementRanges = pivotAttributes[3].split("\\-");
            String[] rangeBegin = movementRanges[0].split("\\,");
            String[] rangeEnd = movementRanges[1].split("\\,");

            Map<String, String[]> rangeMap = new HashMap<>();
            rangeMap.put("rangeBegin", rangeBegin);
            rangeMap.put("rangeEnd", rangeEnd);
            rootMap.put("range", rangeMap);

            // 4 - Moving points
            rootMap.put("movingPoints", pivotAttributes[4].split("\\,"));

            pivots.add(rootMap);
        }

        return pivots;
    }

    public static List<JBPoint<Float>> getPoints(String source) {

        // Here commas separate points and colons separate coordinates, the reverse of pivot
        // locations: "0:0,1:0.5" gives (0, 0) and (1, 0.5).
        List<JBPoint<Float>> points = new ArrayList<>();
        String[] strPoints = source.split("\\,");
        for (String strPoint: strPoints) {
            String[] values = strPoint.split("\\:");
            points.add(new JBPoint<>(Float.parseFloat(values[0]), Float.parseFloat(values[1])));
        }

        return points;
    }

    public static JBSize<Float> getRatio(String source) {

        // Reads the colon form, so "3:4" gives width 3 and height 4. MAGAZINE uses this, while
        // JOIN ratios go through JBSize.getFloatSize with the braced form the default layouts
        // pass, such as {3,4}.
        String[] values = source.split("\\:");
        return new JBSize<>(Float.parseFloat(values[0]), Float.parseFloat(values[1]));
    }

    public static List<List<Integer>> getSlots(String source) {

        // Groups are separated by " / " and indexes within a group by commas: "0,1 / 2,3" gives
        // [[0, 1], [2, 3]].
        List<List<Integer>> slots = new ArrayList<>();

        final String[] slotsStr = source.split("\\ / ");
        for (String slotStr: slotsStr) {
            List<Integer> slot = new ArrayList<>();
            String[] indexStrings = slotStr.split("\\,");
            for (String indexString: indexStrings) {
                slot.add(Integer.parseInt(indexString));
            }

            slots.add(slot);
        }

        return slots;
    }

    public static String getThumbnailImage(String source) {
        // Keeps the text before the first dot: "cover.png" gives "cover", "a.b.png" gives "a", and
        // a name without a dot is returned whole.
        String[] parts = source.split("\\.");
        return parts[0];
    }

    //////////////////////////////// Public 함수

    public void changeAspect(JBOrientation orientation) {
        // Only JOIN layouts change aspect; all other types keep their ratio, base size and
        // options.
        if (!needChangeAspect()) { return; }

        if (orientation.isLandscape()) {
            // A default ratio of 3:4 with joinWidth "2" and joinHeight "1" becomes ratio 4:3 with
            // joinWidth "1" and joinHeight "2".
            ratio.set(defaultRatio.height, defaultRatio.width);
            baseSize.set(defaultBaseSize.height, defaultBaseSize.width);

            Map<String, Object> optionMap = new HashMap<>(defaultOptions);
            // The join counts are swapped from the defaults too, so repeated calls keep them
            // matching the ratio.
            optionMap.put("joinWidth", defaultOptions.get("joinHeight"));
            optionMap.put("joinHeight", defaultOptions.get("joinWidth"));
            options.clear();
            options.putAll(optionMap);

        } else {
            // Portrait restores the defaults exactly, so alternating calls never pile up swaps.
            ratio.set(defaultRatio);
            baseSize.set(defaultBaseSize);

            options.clear();
            options.putAll(defaultOptions);
        }
    }

    @Override
    public JBLayout clone() {
        return new JBLayout(this);
    }

    public boolean equals(JBLayout otherLayout) {
        // Two layouts match when their collections are equal and their names are equal; this
        // layout needs a collection and a name set.
        return (collection.equals(otherLayout.collection) && name.equals(otherLayout.name));
    }

    /**
     * Unlike changeAspect, this checks neither type nor orientation and applies the landscape swap
     * every time.
     */
    public void exchangeAspect() {
        // Ratio and base size are the swapped defaults, whatever they hold now, so repeated
        // calls keep them swapped.
        ratio.set(defaultRatio.height, defaultRatio.width);
        baseSize.set(defaultBaseSize.height, defaultBaseSize.width);

        // The join counts are likewise rebuilt from the swapped defaults.
        Map<String, Object> optionMap = new HashMap<>(defaultOptions);
        optionMap.put("joinWidth", defaultOptions.get("joinHeight"));
        optionMap.put("joinHeight", defaultOptions.get("joinWidth"));

        options.clear();
        options.putAll(optionMap);
    }

    //////////////////////////////// Public 변수 얻기

    public List<JBLayoutAttachment> getAttachments() {
        // The constructors leave this list empty unless copying, so attachments arrive through
        // this live list.
        return attachments;
    }

    public JBLayoutCollection getCollection() {
        return collection;
    }

    public HashMap<String, Object> getDefaultOptions() {
        return defaultOptions;
    }

    /**
     * Live list; as with attachments, only copying fills it during construction.
     */
    public List<JBLayoutElement> getElements() {
        return elements;
    }

    public HashMap<String, Object> getOptions() {
        return options;
    }

    public List<Integer> getSlotIndexes() {
        return slotIndexes;
    }

    public String getThumbnailPath(String extention) {
        // Gives thumbnailAssetPath/<thumbnail>.<extention>, so thumbnail "cover" with "png" ends
        // in "/cover.png". Only MAGAZINE layouts set the thumbnail option.
        return (JBLayoutSetting.thumbnailAssetPath + "/" + options.get("thumbnail") + "." + extention);
    }

    public boolean isFullScreenLayout(int slotIndex, JBOrientation orientation) {
        // Slot 0 accepts 3:4 in either orientation. Every other slot must match the orientation:
        // 3:4 in portrait, 4:3 in landscape. So ratio 4:3 in portrait is full screen for slot 0
        // but not for slot 1. Floats are compared exactly.
        if (type != Type.JOIN) { return false; }

        if (slotIndex == 0) {
            return ((ratio.width == 3f && ratio.height == 4f) ||
                    (ratio.height == 3f && ratio.width == 4f));
        } else {
            return (orientation.isPortrait() ?
                    (ratio.width == 3f && ratio.height == 4f) :
                    (ratio.width == 4f && ratio.height == 3f));
        }
    }

    /**
     * Writes one debug line per field under the tag JBLayout, then one per element type and one
     * per attachment type.
     */
    public void log() {
        String logText;

        logText = "Name : " + name;
        Log.d("JBLayout", logText);

        logText = "Type : " + type.toString();
        Log.d("JBLayout", logText);

        logText = "Ratio : " + ratio.toString();
        Log.d("JBLayout", logText);

        logText = "DrawingOptions : " + options;
        Log.d("JBLayout", logText);

        logText = "SlotIndexes : " + slotIndexes;
        Log.d("JBLayout", logText);

        for (JBLayoutElement element : getElements()) {
            logText = "Element : " + element.type.toString();
            Log.d("JBLayout", logText);
        }

        for (JBLayoutAttachment attachment : getAttachments()) {
            logText = "Attachment : " + attachment.type.toString();
            Log.d("JBLayout", logText);
        }
    }

    public boolean needChangeAspect() {
        // True only for JOIN, the one type whose ratio and grid counts are swapped.
        return (type == Type.JOIN);
    }

    public void setCollection(JBLayoutCollection collection) {
        this.collection = collection;
    }

    //////////////////////////////// toString

    @Override
    public String toString() {
        return "type : " + type + " name : " + name + " options : " + options;
    }
}
