/*
 * Describes one preset filter, built from an XML element or a string map, and renders a bitmap
 * through the engine by filter name. initWithNode copies a fixed set of attributes into a map and
 * passes it to initWithInfo. initWithInfo splits pipe- and colon-delimited values into five
 * parallel texture lists, a list of function values and a list of slider types. A shared default
 * "Normal" instance, recognised by identity, bypasses the engine when filtering. copy gives a new
 * instance that shares the texture lists and theme but owns its maps and its function and slider
 * lists, and release drops references and empties those two lists in place.
 */
package com.privodex.lib.engine.preset;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBEngine;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.engine.model.TextureMode;
import com.privodex.lib.gl.model.JBGLBlendMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class JBPresetFilter {

    private static final String TAG = "JBPresetFilter";

    public String name;
    public String code;
    public String filterName;
		/**
		 * Parallel lists indexed by texture: entry i of each list describes the same texture, so
		 * they must be replaced together, as initWithInfo does.
		 */
		public ArrayList<String> textureNameList;
		public ArrayList<String> textureBlendModeList;
		public ArrayList<String> textureFillModeList;
		public ArrayList<Float> textureOpacityList;
    public ArrayList<String> textureThumbNameList;
    public ArrayList<String> functionValueList;
    public ArrayList<String> sliderTypeList;

		/**
		 * Holds the map given to initWithInfo by reference, not a copy of it.
		 */
		public HashMap<String, String> infoMap;
		public HashMap<String, String> storeMap;

    private JBPresetTheme theme;
    private boolean highPerformance;
    private boolean freeWithReview;
    private boolean resetValues;

		/**
		 * Once a "slider" value is read, this is the same list object as sliderTypeList, so
		 * clearing one clears both.
		 */
		private ArrayList sliderTypeArray;

    /**
     * Public and static, so it can be replaced from outside; the identity checks in
     * getFilteredBitmap compare against whatever getDefaultFilter returns at that moment.
     */
    public static JBPresetFilter defaultFilter;

    //--------------------------------------------------------------------------------------------------
    // MARK: - Init
    //--------------------------------------------------------------------------------------------------

    public JBPresetFilter() {}

    public static JBPresetFilter getDefaultFilter() {

        // Created on first use with name and filterName "Normal" and code "Default"; it has no
        // infoMap and no lists.
        if (defaultFilter == null) {
            defaultFilter = new JBPresetFilter();
            defaultFilter.name = "Normal";
            defaultFilter.filterName = "Normal";
            defaultFilter.code = "Default";
        }

        return defaultFilter;
    }

    //--------------------------------------------------------------------------------------------------
    // MARK: - Init
    //--------------------------------------------------------------------------------------------------

    public JBPresetFilter copy() {

        JBPresetFilter filter = new JBPresetFilter();
        // initWithFilter does the copying; see there for which members are shared.
        filter.initWithFilter(this);

        return filter;
    }

    //--------------------------------------------------------------------------------------------------
    // MARK: - Get / Set
    //--------------------------------------------------------------------------------------------------

    private String getPathExtension(String inPath) {
        // Returns the extension with its dot, e.g. "grain.png" gives ".png", or null when the path
        // has no dot.
        if (inPath.lastIndexOf(".") < 0) {
            return null;
        }
        return inPath.substring(inPath.lastIndexOf("."), inPath.length());
    }

    /**
     * Cuts at the last dot only, so "a.b.png" gives "a.b"; a path without a dot comes back
     * unchanged.
     */
    private String getStringByDeletingPathExtension(String inPath) {
        if (inPath.lastIndexOf(".") < 0) {
            return inPath;
        }
        return inPath.substring(0, inPath.lastIndexOf("."));
    }

    /**
     * The source's infoMap must not be null, since the HashMap copy constructor throws
     * NullPointerException on null. The maps and the function and slider lists are copied, but the
     * texture lists and theme are shared, so a change to a texture list in one filter shows in the
     * other.
     */
    private void initWithFilter(JBPresetFilter inFilter) {

        // Initialize
        this.infoMap = new HashMap<String, String>(inFilter.infoMap);
        this.name = inFilter.name;
        this.code = inFilter.code;
        this.filterName = inFilter.filterName;
        this.highPerformance = inFilter.highPerformance;
        this.resetValues = inFilter.resetValues;
        this.theme = inFilter.theme;

        if (inFilter.functionValueList != null) {
            this.functionValueList = new ArrayList<String>(inFilter.functionValueList);
        }
        if (inFilter.sliderTypeList != null) {
            this.sliderTypeList = new ArrayList<String>(inFilter.sliderTypeList);
        }

        // Texture
        if (inFilter.textureNameList != null) {
            // These are assigned only when textureNameList is set, so a source without textures
            // leaves this filter's texture lists null.
            this.textureNameList = inFilter.textureNameList;
            this.textureBlendModeList = inFilter.textureBlendModeList;
            this.textureFillModeList = inFilter.textureFillModeList;
            this.textureOpacityList = inFilter.textureOpacityList;
            this.textureThumbNameList = inFilter.textureThumbNameList;
        }

        // Store info
        this.storeMap = inFilter.storeMap != null ? new HashMap<String, String>(inFilter.storeMap) : null;
    }

    private void setElement(HashMap<String, String> inMap, Element inElement, String inAttr) {

        // Absent attributes leave no key, which lets initWithInfo's containsKey checks skip those
        // sections.
        if (inElement.hasAttribute(inAttr)) {
            inMap.put(inAttr, inElement.getAttribute(inAttr));
        }
    }

    public JBBitmapInfo getFilteredBitmap(JBBitmapInfo inBitmapInfo) {

        try {
            // For the default filter, and whenever rendering throws, the method ends with
            // JBImage.Copy of the input instead of the engine's result.
            if (this != getDefaultFilter()) {
                return getFilteredBitmap(inBitmapInfo, filterName);
            }
        } catch (Exception e) {}

        return JBImage.Copy(inBitmapInfo);
    }

    public JBBitmapInfo getFilteredBitmap(JBBitmapInfo inBitmapInfo, String inPreviewFilterName) {

        // Unlike the one-argument overload, this one returns the very input object for the default
        // filter, not a copy.
        if (this == getDefaultFilter()) {
            return inBitmapInfo;
        }

        try {
            // The preview name is tried first; if it is null or the engine throws, the filter's
            // own filterName is used, and an exception from that second call is not caught.
            if (inPreviewFilterName != null) {
                return JBEngine.filteredBitmapInfo(inBitmapInfo, inPreviewFilterName);
            }
        } catch (Exception e) {}

        return JBEngine.filteredBitmapInfo(inBitmapInfo, this.filterName);
    }

    public float getFunctionValueAtFunctionCode(int functionCode) {
			// Entries are kept as text and parsed on each call. An index outside the list throws
			// IndexOutOfBoundsException, and an empty entry throws NumberFormatException, which
			// useFunctionValues(int) can check first.
			return Float.valueOf(functionValueList.get(functionCode));
    }

    public JBPresetTheme getTheme() {
        return theme;
    }

    public String getUppercaseName2() {

    	return this.filterName.toUpperCase();
    }

    public void initWithInfo(HashMap<String, String> inInfoMap) {

        // Initialize
        this.infoMap = inInfoMap;
        // infoMap must not be null; keys missing from it leave name, filterName or code null.
        this.name = inInfoMap.get("name");
        this.filterName = inInfoMap.get("filter");
        this.code = inInfoMap.get("code");

        // Boolean.valueOf is true only for "true" in any letter case, so "yes", "1" or a missing
        // key reads as false.
        this.highPerformance = Boolean.valueOf(inInfoMap.get("high_performance"));
        this.freeWithReview = Boolean.valueOf(inInfoMap.get("free_with_review"));
        this.resetValues = Boolean.valueOf(inInfoMap.get("reset_values"));

        if (inInfoMap.get("premium") != null) {
            if (inInfoMap.get("premium").equalsIgnoreCase("true") ||
                inInfoMap.get("premium").equalsIgnoreCase("yes") ||
                inInfoMap.get("premium").equalsIgnoreCase("1")) {
                // Make sure whether used.
            }
        }

        //--------------------------------------------------------------------------------------------------
        // MARK: - Texture names
        //--------------------------------------------------------------------------------------------------

        if (inInfoMap.containsKey("tex_name")) {
					// "tex_name" takes precedence: when both it and "tex_names" are present, only
					// the single texture is read.
					String textureName = inInfoMap.get("tex_name");
					String textureNameWithoutExtension = getStringByDeletingPathExtension(textureName);
					String thumbNameWithoutExtension;
					if (getPathExtension(textureName) != null) {
						// The thumbnail name inserts "_thumb" before the extension, e.g.
						// "grain.png" gives "grain_thumb.png" and "grain" gives "grain_thumb".
						thumbNameWithoutExtension = String.format("%1$s_thumb%2$s", textureNameWithoutExtension, getPathExtension(textureName));
					} else {
						thumbNameWithoutExtension = String.format("%1$s_thumb", textureNameWithoutExtension);
					}

					// These lists are created fresh, so a repeated call replaces them.
					this.textureNameList = new ArrayList<String>();
					this.textureThumbNameList = new ArrayList<String>();
					this.textureOpacityList = new ArrayList<Float>();

					this.textureNameList.add(textureName);
					this.textureThumbNameList.add(thumbNameWithoutExtension);

					this.textureBlendModeList = new ArrayList<String>();
					this.textureFillModeList = new ArrayList<String>();

					this.textureBlendModeList.add(JBGLBlendMode.fromString(inInfoMap.get("tex_blend")).toString());
					// The fill mode is normalised through TextureMode, so "NeoTextureFill" is
					// stored as "Fill" and an unknown mode as "AspectFit".
					this.textureFillModeList.add(TextureMode.fromString(inInfoMap.get("tex_fill")).asString());
					// "tex_opacity" must be present and numeric, because Float.valueOf throws on a
					// null or unparsable string.
					this.textureOpacityList.add(Float.valueOf(inInfoMap.get("tex_opacity")));
        } else if (inInfoMap.containsKey("tex_names")) {
					ArrayList<String> srcTextureNameList = new ArrayList<String>();
					ArrayList<String> srcTextureThumbNameList = new ArrayList<String>();
					ArrayList<String> srcTextureBlendModeList = new ArrayList<String>();
					ArrayList<String> srcTextureFillModeList = new ArrayList<String>();
					ArrayList<Float> srcTextureOpacityList = new ArrayList<Float>();

					// Entries are separated by '|' and each has the form
					// "name:blend:fill:opacity". For example,
					// "a.png:Overlay:Fill:0.5|b:Screen:Pattern:1" yields names [a.png, b],
					// thumbnails [a_thumb.png, b_thumb] and opacities [0.5, 1.0]. An entry with
					// fewer than four fields throws ArrayIndexOutOfBoundsException.
					String[] value = inInfoMap.get("tex_names").split("\\|");
					ArrayList valueArray = new ArrayList();
					valueArray.addAll(Arrays.asList(value));

					for (String eachValueString : (ArrayList<String>) valueArray) {

						String[] eachValueArray = eachValueString.split("\\:");

						String textureName = eachValueArray[0];
						String textureNameWithoutExtension = getStringByDeletingPathExtension(textureName);
						String thumbNameWithoutExtension;

						if (getPathExtension(textureName) != null) {
							thumbNameWithoutExtension = String.format("%1$s_thumb%2$s", textureNameWithoutExtension, getPathExtension(textureName));
						} else {
							thumbNameWithoutExtension = String.format("%1$s_thumb", textureNameWithoutExtension);
						}

						String blendMode = eachValueArray[1];
						String textureFill = eachValueArray[2];
            float opacity = Float.parseFloat(eachValueArray[3]);

						srcTextureNameList.add(textureName);
						srcTextureThumbNameList.add(thumbNameWithoutExtension);
						srcTextureBlendModeList.add(JBGLBlendMode.fromString(blendMode).toString());
						srcTextureFillModeList.add(TextureMode.fromString(textureFill).asString());
						srcTextureOpacityList.add(opacity);
					}

					// The lists are built locally and assigned only after every entry parses, so
					// an exception part way through leaves the previous texture lists in place.
					this.textureNameList = srcTextureNameList;
					this.textureThumbNameList = srcTextureThumbNameList;
					this.textureBlendModeList = srcTextureBlendModeList;
					this.textureFillModeList = srcTextureFillModeList;
					this.textureOpacityList = srcTextureOpacityList;
				}

        //--------------------------------------------------------------------------------------------------
        // MARK: - Function values
        //--------------------------------------------------------------------------------------------------

        if (inInfoMap.containsKey("function_value")) {

					ArrayList<String> srcFunctionValueList = new ArrayList<String>();

					String functionValueString = inInfoMap.get("function_value");
					// Entries stay as strings and may be empty: "0.5||1" gives ["0.5", "", "1"],
					// for which useFunctionValues(1) is false. String.split drops trailing empty
					// entries, so "0.5|" gives one entry.
					String[] array = functionValueString.split("\\|");
					srcFunctionValueList.addAll(Arrays.asList(array));

					this.functionValueList = srcFunctionValueList;
				}

        //--------------------------------------------------------------------------------------------------
        // MARK: - Slider types
        //--------------------------------------------------------------------------------------------------

        if (inInfoMap.containsKey("slider")) {

						sliderTypeArray = new ArrayList();
						// The value is split on '|' like the function values, and the entries are
						// kept as raw strings.
						String[] sliderTypes = inInfoMap.get("slider").split("\\|");
						sliderTypeArray.addAll(Arrays.asList(sliderTypes));

            // sliderTypeList is the same list object as the field sliderTypeArray.
            this.sliderTypeList = sliderTypeArray;
				}
    }

    public void initWithNode(Node inNode) {

        // The node must be an Element, or the cast throws ClassCastException.
        Element element = (Element) inNode;
        HashMap<String, String> infoMap = new HashMap<String, String>();

        // Only these ten attributes are read; any other attribute on the element is ignored.
        setElement(infoMap, element, "name");
        setElement(infoMap, element, "filter");
        setElement(infoMap, element, "code");
        setElement(infoMap, element, "high_performance");
        setElement(infoMap, element, "free_with_review");
        setElement(infoMap, element, "reset_values");
        setElement(infoMap, element, "tex_name");
        setElement(infoMap, element, "tex_names");
        setElement(infoMap, element, "function_value");
        setElement(infoMap, element, "slider");

        initWithInfo(infoMap);
    }

    public boolean isFreeWithReview() {
        return freeWithReview;
    }

    public boolean isHighPerformance() {
        return highPerformance;
    }

    public boolean isNormalFilter() {

        // Matches the display name, not filterName, case-insensitively. The default filter's
        // "Normal" counts, and a null name throws NullPointerException.
        if (this.name.equalsIgnoreCase("none") ||
        	this.name.equalsIgnoreCase("normal")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isPremium() {
        return false;
    }

    public boolean isResetValues() {
        return resetValues;
    }

    public void release() {
        
        // Nulling the references, rather than clearing the lists, leaves texture lists shared
        // through copy intact for the other filters.
        this.theme = null;
        this.infoMap = null;
        this.name = null;
        this.code = null;
        this.filterName = null;
        this.storeMap = null;

        this.textureNameList = null;
        this.textureBlendModeList = null;
        this.textureFillModeList = null;
        this.textureThumbNameList = null;
        
        // These two lists are cleared in place, which also empties sliderTypeArray, the same
        // object as sliderTypeList; filters made by copy hold their own instances and are
        // unaffected.
        if (this.functionValueList != null) {
            this.functionValueList.clear();
        }
        if (this.sliderTypeList != null) {
            this.sliderTypeList.clear();
        }
    }
    
    public void setTheme(JBPresetTheme inTheme) {
        this.theme = inTheme;
    }

    public boolean useFunctionValues() {

			// True once any entry exists, even if every entry is empty.
			return functionValueList != null && !functionValueList.isEmpty();
    }

    public boolean useFunctionValues(int inFunctionCode) {

        // functionValueList must be non-null and the code a valid index; the entry counts as used
        // only when it is non-empty.
        if (functionValueList.get(inFunctionCode).length() > 0) {
            return true;
        }

        return false;
    }

    public boolean useSliderTypes() {

        // Slider types are set from a "slider" attribute or by copy; a preset without one has none.
        if (sliderTypeList == null || sliderTypeList.size() == 0) {
            return false;
        }

        return true;
    }
}
