package com.privodex.lib.gl.camera;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of one capture screen kind (photo, beauty), as a map of named values: class names of
 * replaceable views and services, available functions, icon names and log routes. A subclass fills
 * the map in its constructor and is installed with setDefaults before the screen is built. Missing
 * keys read as null, false or 0.
 */
public class JBGLCameraDefaults {

    private static JBGLCameraDefaults sharedDefaults;

    protected Map<String, Object> map = new HashMap<String, Object>();

    public JBGLCameraDefaults() {
    }

    /** Name that separates this screen's stored settings from other screens'. */
    public String getInnerStoreName() {
        return null;
    }

    /** Whether getInnerStoreName is used. */
    public boolean getInnerUseStoreName() {
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Shared defaults
    ///////////////////////////////////////////////////////////////////////////

    public static void setDefaults(JBGLCameraDefaults defaults) {
        sharedDefaults = defaults;
    }

    /**
     * The installed defaults; an empty set when none has been installed.
     */
    public static JBGLCameraDefaults getDefaults() {
        if (sharedDefaults == null) {
            sharedDefaults = new JBGLCameraDefaults();
        }
        return sharedDefaults;
    }

    public static boolean contains(String key) {
        return getDefaults().map.containsKey(key);
    }

    private static Object get(String key) {
        return getDefaults().map.get(key);
    }

    public static String getString(String key) {
        Object value = get(key);
        return value != null ? value.toString() : null;
    }

    public static String[] getStrings(String key) {
        Object value = get(key);
        return value instanceof String[] ? (String[]) value : null;
    }

    /**
     * Boolean values, and the texts "true" / "false".
     */
    public static boolean getBoolean(String key) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && Boolean.parseBoolean(value.toString());
    }

    public static int getInt(String key) {
        Object value = get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return value != null ? Integer.parseInt(value.toString()) : 0;
    }

    public static float getFloat(String key) {
        Object value = get(key);
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        return value != null ? Float.parseFloat(value.toString()) : 0f;
    }

    /**
     * Store name of the installed defaults, or null when they keep no separate store.
     */
    public static String getStoreName() {
        JBGLCameraDefaults defaults = getDefaults();
        return defaults.getInnerUseStoreName() ? defaults.getInnerStoreName() : null;
    }

    /**
     * "smoothingMode" as "none", "default" or "process"; NONE when not set.
     */
    public static JBGLCamera.SmoothingMode getSmoothingMode() {
        String value = getString("smoothingMode");
        return value != null ? JBGLCamera.SmoothingMode.fromString(value) : JBGLCamera.SmoothingMode.NONE;
    }
}
