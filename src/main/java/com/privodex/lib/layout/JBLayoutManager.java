package com.privodex.lib.layout;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the layout collections read from a layout XML asset (JBLayoutParser), by collection name.
 */
public class JBLayoutManager {

    private static final String TAG = "JBLayoutManager";

    private static JBLayoutManager sharedManager;

    private final Map<String, JBLayoutCollection> collections = new LinkedHashMap<String, JBLayoutCollection>();

    private JBLayoutManager() {
    }

    public static synchronized JBLayoutManager getManager() {
        if (sharedManager == null) {
            sharedManager = new JBLayoutManager();
        }
        return sharedManager;
    }

    /**
     * Reads the asset and replaces the collections held so far.
     */
    public static void setLayouts(String assetPath) {
        Map<String, JBLayoutCollection> parsed = JBLayoutParser.parse(assetPath);
        JBLayoutManager manager = getManager();
        synchronized (manager.collections) {
            manager.collections.clear();
            manager.collections.putAll(parsed);
        }
    }

    /**
     * Null when no collection has that name.
     */
    public JBLayoutCollection getCollection(String name) {
        synchronized (collections) {
            return collections.get(name);
        }
    }

    /**
     * The first layout of that name, searching the collections in order; null when none.
     */
    public JBLayout getLayout(String name) {
        synchronized (collections) {
            for (JBLayoutCollection collection : collections.values()) {
                for (JBLayout layout : collection.getLayouts()) {
                    if (layout.name != null && layout.name.equals(name)) {
                        return layout;
                    }
                }
            }
        }
        return null;
    }
}
