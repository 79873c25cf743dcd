/*
 * Holds one preset theme: the attributes of a theme XML element, image names, an ordered list of
 * adjustment functions, the slider order and the theme's filters. initWithNode copies the known
 * attributes into a map, and initWithInfo turns the pipe-separated function, function_default and
 * slider strings into objects; the parser then fills in filters. copy makes a deep copy in which
 * each function and filter is copied and every filter copy is bound to the new theme.
 * sliderFunctionsWithFunctions picks functions in slider order.
 */
package com.privodex.lib.engine.preset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

@SuppressWarnings("unused")
public class JBPresetTheme {

    private static final String TAG = JBPresetTheme.class.getSimpleName();

    // MARK: - Members

    public HashMap<String, String> info;

    public String name;

    public String imageName;
    public String thumbName;

    public String imageTextName;
    public String imageOnName;
    public String imageTextOnName;

    /**
     * Ordered as listed in the function attribute; each entry's functionCode is its index here.
     */
    public ArrayList<JBPresetFunction> functions;
    /**
     * Not set by initWithNode. The parser assigns a new list and then adds the filters.
     */
    public ArrayList<JBPresetFilter> filters;

    public ArrayList<String> sliderTypes; // ordered slider types

    /**
     * True only when use_slider_types is "true" in any letter case; a missing attribute means
     * false.
     */
    public boolean useFilterSliderTypes;


    // MARK: - Init & Release

    private void initWithInfo(HashMap<String, String> infoMap) {
        // Both the function and slider keys are required, since their values are split on '|'
        // below.
        info = new HashMap<>(infoMap);

        name = infoMap.get("name");

        imageName = infoMap.get("image");
        thumbName = infoMap.get("thumb");

        imageTextName = infoMap.get("imageText");
        imageOnName = infoMap.get("onImage");
        imageTextOnName = infoMap.get("onImageText");

        // For example, "exposure|contrast|opacity" yields three functions with codes 0, 1 and 2.
        String[] functionTypes = infoMap.get("function").split("\\|");
        ArrayList<String> functionTypeArray = new ArrayList<>();
        functionTypeArray.addAll(Arrays.asList(functionTypes));

        ArrayList<String> functionDefaultValues = new ArrayList<>();
        String defaultValuesKey = "function_default";
        // function_default is read by position. When present it needs at least one entry per
        // function, and entry i sets the default of function i. When absent, each type keeps its
        // own default.
        if (infoMap.containsKey(defaultValuesKey)) {
            String[] defValues = infoMap.get(defaultValuesKey).split("\\|");
            functionDefaultValues.addAll(Arrays.asList(defValues));
        }

        ArrayList<JBPresetFunction> arrayFunction = new ArrayList<JBPresetFunction>();

        int i = 0;
        for (String type : functionTypeArray) {

            JBPresetFunction currentFunction = new JBPresetFunction();
            currentFunction.functionCode = i;
            if (functionDefaultValues.isEmpty()) {
                currentFunction.setFunctionType(type);
            } else {
                currentFunction.setFunctionType(type, functionDefaultValues.get(i));
            }

            arrayFunction.add(currentFunction);

            i++;
        }

        // Slider entries stay raw strings and are matched to functions ignoring case later.
        String[] sliders = infoMap.get("slider").split("\\|");

        sliderTypes = new ArrayList<>();
        sliderTypes.addAll(Arrays.asList(sliders));

        functions = arrayFunction;

        String premium = infoMap.get("premium");
        if (premium != null && !(premium.equalsIgnoreCase("true") || premium.equalsIgnoreCase("yes"))) {
            premium.equalsIgnoreCase("1");
        }

        useFilterSliderTypes = Boolean.valueOf(infoMap.get("use_slider_types"));
    }

    /**
     * Each filter copy is bound to this theme so it does not point back at the source.
     * theme.filters must already be set, which the parser does.
     */
    private void initWithTheme(JBPresetTheme theme) {

        info = new HashMap<>();
        info.putAll(theme.info);
        name = theme.name;

        imageName = theme.imageName;

        thumbName = theme.thumbName;

        imageTextName = theme.imageTextName;
        imageOnName = theme.imageOnName;
        imageTextOnName = theme.imageTextOnName;

        ArrayList<JBPresetFunction> arrayFunction = new ArrayList<JBPresetFunction>();
        for (JBPresetFunction function : theme.functions) {
            arrayFunction.add(function.copy());
        }

        functions = arrayFunction;
        // A shallow clone is enough because the entries are immutable strings.
        sliderTypes = (ArrayList<String>) theme.sliderTypes.clone();

        useFilterSliderTypes = theme.useFilterSliderTypes;

        ArrayList<JBPresetFilter> arrayFilter = new ArrayList<JBPresetFilter>();
        for (JBPresetFilter filter : theme.filters) {
            JBPresetFilter newfilter = filter.copy();
            newfilter.setTheme(this);
            arrayFilter.add(newfilter);
        }

        filters = arrayFilter;
    }

    private void setElement(HashMap<String, String> targetInfo, Element element, String key) {
        setElement(targetInfo, element, key, false);
    }

    /**
     * Stores an attribute only when the element carries it, so absent attributes stay out of the
     * map rather than mapping to empty text.
     */
    private void setElement(HashMap<String, String> targetInfo, Element element, String key, boolean removeExtension) {
        if (element.hasAttribute(key)) {
            targetInfo.put(key, (removeExtension) ? stringWithoutExtension(element.getAttribute(key)) : element.getAttribute(key));
        }
    }

    /**
     * Keeps the text before the first dot, e.g. "icon.png" becomes "icon" and "a.b.png" becomes
     * "a".
     */
    private String stringWithoutExtension(String string) {
        String[] split = string.split("\\.");
        StringBuilder stringBuilder = new StringBuilder(split[0]);
        return stringBuilder.toString();
    }

    // MARK: - Copy

    public JBPresetTheme copy() {
        JBPresetTheme theme = new JBPresetTheme();
        theme.initWithTheme(this);
        return theme;
    }

    /**
     * The copies are independent of this theme's functions, so callers can change their values
     * without altering the theme.
     */
    public ArrayList<JBPresetFunction> copyFunctions() {
        ArrayList<JBPresetFunction> arrayFunction = new ArrayList<JBPresetFunction>();

        for (JBPresetFunction function : functions) {
            arrayFunction.add(function.copy());
        }
        return arrayFunction;
    }

    /**
     * After copying, resetValue sets each value to its defaultValue and empties its extra values.
     * For example, an opacity given function_default 0.7 comes back at 0.7.
     */
    public ArrayList<JBPresetFunction> copyFunctionsDefaultValue() {
        ArrayList<JBPresetFunction> arrayFunction = copyFunctions();

        for (JBPresetFunction function : arrayFunction) {
            function.resetValue();
        }

        return arrayFunction;
    }

    /**
     * Returns the first filter whose code equals the given one; a null code or no match gives
     * null.
     */
    public JBPresetFilter filterWithCode(String code) {
        if (code != null) {
            for (JBPresetFilter filter : filters) {
                if (code.equals(filter.code)) {
                    return filter;
                }
            }
        }

        return null;
    }

    /**
     * Functions were built in attribute order, so the index equals the function's functionCode.
     */
    public JBPresetFunction functionAtIndex(int index) {
        return functions.get(index);
    }

    public ArrayList<JBPresetFilter> getFilters() {
        return filters;
    }

    /**
     * Uses an exact, case-sensitive match, unlike the slider lookup.
     */
    public boolean hasFunctionType(String type) {
        boolean has = false;
        for (JBPresetFunction function : functions) {
            has |= function.functionType.equals(type);
        }
        return has;
    }

    /**
     * Only the listed attribute names are read. clarity is stored in info but not otherwise used
     * here.
     */
    public void initWithNode(Node node) {
        Element element = (Element) node;

        HashMap<String, String> infoMap = new HashMap<>();

        setElement(infoMap, element, "name");
        setElement(infoMap, element, "function");
        setElement(infoMap, element, "function_default");
        setElement(infoMap, element, "slider");
        setElement(infoMap, element, "image");
        setElement(infoMap, element, "thumb");
        setElement(infoMap, element, "imageText");
        setElement(infoMap, element, "onImage");
        setElement(infoMap, element, "onImageText");
        setElement(infoMap, element, "clarity");
        setElement(infoMap, element, "use_slider_types");

        initWithInfo(infoMap);
    }

    /**
     * Clears references only; copies made earlier hold their own lists and are unaffected.
     */
    public void release() {
        name = null;

        imageName = null;
        thumbName = null;

        imageTextName = null;
        imageOnName = null;
        imageTextOnName = null;

        functions = null;
        filters = null;

        if (info != null) {
            info = null;
        }

        if (sliderTypes != null) {
            sliderTypes = null;
        }
    }

    // MARK: - Getter & Setter

    public ArrayList<JBPresetFunction> sliderFunctionsWithFunctions(ArrayList<JBPresetFunction> functions) {
        return sliderFunctionsWithFunctions(functions, sliderTypes);
    }

    /**
     * The result follows the order of sliderTypes, not of functions. For each type, the first
     * function whose type matches ignoring case is taken, and types with no match are skipped. For
     * example, slider types [contrast, exposure] over functions [exposure, contrast, fade] give
     * [contrast, exposure]. The same function objects are returned, not copies.
     */
    public ArrayList<JBPresetFunction> sliderFunctionsWithFunctions(ArrayList<JBPresetFunction> functions, ArrayList<String> sliderTypes) {
        ArrayList<JBPresetFunction> arrayFunction = new ArrayList<JBPresetFunction>();

        for (String type : sliderTypes) {
            for (JBPresetFunction func : functions) {
                if (func.functionType.equalsIgnoreCase(type)) {
                    arrayFunction.add(func);
                    break;
                }
            }
        }

        return arrayFunction;
    }

    public void toStringValues() {
        StringBuilder sb = new StringBuilder("");
        sb.append("\nname : ").append(name);
        sb.append("\nimageName : ").append(imageName);
        sb.append("\nthumb : ").append(thumbName);
        sb.append("\ninfoMap : ").append(info.toString());
    }

    public String uppercaseName() {
        return name.toUpperCase();
    }
}
