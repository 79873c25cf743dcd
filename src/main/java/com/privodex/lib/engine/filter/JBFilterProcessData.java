/*
 * Holds one named image-processing step and its parameters, filled in by its constructors and by
 * setProcessValue, with static helpers that read entries from a string map. The first constructor
 * parses the value into floats for "HighPass" and "Histogram" steps and keeps it as text for any
 * other step. The second constructor keeps the text and copies a supplied float list.
 * getFloatValue and getValueMap hand out copies, so callers cannot change the stored list or map
 * through them.
 */
package com.privodex.lib.engine.filter;

import java.util.ArrayList;
import java.util.HashMap;

public class JBFilterProcessData {

    private static final String TAG = "JBFilterProcessData";

    private String process;
    private String stringValue;
    private HashMap<String, String> valueMap = new HashMap<String, String>();
    private ArrayList<Float> floatValueList;

    //--------------------------------------------------------------------------------------------------
    // MARK: - Init
    //--------------------------------------------------------------------------------------------------

    public JBFilterProcessData(String inProcessName, String inStringValue) {

        setProcessName(inProcessName);

        // Process names compare case-insensitively, so "highpass" also takes the float path; for
        // these steps stringValue stays null.
        if (inProcessName.equalsIgnoreCase("HighPass") || inProcessName.equalsIgnoreCase("Histogram")) {
            setFloatValue(inStringValue);
        } else {
            setStringValue(inStringValue);
        }
    }

    public JBFilterProcessData(String inProcessName, String inStringValue, ArrayList<Float> inArray) {

        setProcessName(inProcessName);
        setStringValue(inStringValue);

        if (inArray != null && !inArray.isEmpty()) {
            // The list is cloned so later changes to the caller's list don't reach this object; a
            // null or empty list leaves floatValueList null, and getFloatValue then returns null.
            floatValueList = (ArrayList<Float>) inArray.clone();
        }
    }

    //--------------------------------------------------------------------------------------------------
    // MARK: - Get / Set
    //--------------------------------------------------------------------------------------------------

    public static float getFloatValueFromMap(Object inMap, String inKey) {

        // A missing key gives 0.0; a present but non-numeric value throws NumberFormatException.
        String string = getStringValueFromMap(inMap, inKey);
        if (string != null) {
            return Float.valueOf(string);
        }

        return 0.0f;
    }

    public static String getStringValueFromMap(Object inMap, String inKey) {
        return getStringValueFromMapWithExtension(inMap, inKey, true);
    }

    public static String getStringValueFromMapWithExtension(Object inMap, String inKey, boolean ignoreExtension) {

        // The map argument must be a HashMap of strings or the cast fails; a key present with a
        // null value comes back as the text "null" through String.valueOf.
        HashMap<String, String> map = (HashMap<String, String>) inMap;
        if (!map.containsKey(inKey)) {
            return null;
        }

        String returnString = String.valueOf(map.get(inKey));
        if (ignoreExtension) {
            return returnString;
        } else {

            // Remove spaces
            returnString = returnString.replaceAll(" ", "");

            // With ignoreExtension false, spaces are removed and only the text before the first
            // dot is kept, e.g. "12 .5" becomes "12.5" and then "12".
            String[] array = returnString.split("\\.");
            return array[0];
        }
    }

    private void setFloatValue(String inValue) {

        // Reusing and clearing the list means a repeated call replaces earlier values instead of
        // appending to them.
        if (floatValueList == null) {
            floatValueList = new ArrayList<Float>();
        } else {
            floatValueList.clear();
        }

        // Remove spaces
        inValue = inValue.replaceAll(" ", "");

        String[] array = inValue.split("\\:");
        for (int i = 0; i < array.length; i++) {

            // Empty segments are skipped, so " 0.2 : : 1 :" becomes [0.2, 1.0]; any other
            // non-numeric segment throws NumberFormatException.
            if (array[i].equalsIgnoreCase("")) {
                continue;
            }

            floatValueList.add(Float.parseFloat(array[i]));
        }
    }

    private void setProcessName(String inProcess) {
        this.process = inProcess;
    }

    private void setStringValue(String inValue) {
        this.stringValue = inValue;
    }

    public float[] getFloatValue() {

        if (floatValueList != null && !floatValueList.isEmpty()) {

            // Builds a new primitive array on each call; an empty list and a null list both give
            // null, not a zero-length array.
            float[] returnFloatValue = new float[floatValueList.size()];
            for (int i = 0; i < floatValueList.size(); i++) {
                returnFloatValue[i] = floatValueList.get(i);
            }
            return returnFloatValue;
        }

        return null;
    }

    public String getProcessName() {
        return this.process;
    }

    public String getStringValue() {
        return this.stringValue;
    }

    public Object getValueMap() {
        return new HashMap<String, String>(this.valueMap);
    }

    public void setProcessValue(String inKey, String inValue) {

        // A "name" key in any letter case renames the process instead of being stored in valueMap.
        if (inKey.equalsIgnoreCase("name")) {
            setProcessName(inValue);
            return ;
        }

        this.valueMap.put(inKey, inValue);
    }
}
