/*
 * Helpers for SAX XML parsing: they map an element's attributes from name to value and turn color
 * attribute text into an ARGB int.
 */
package com.privodex.lib.others.util;

import android.graphics.Color;

import org.xml.sax.Attributes;

import java.util.HashMap;
import java.util.Map;

public class JBParseUtil {

    /**
     * Attribute names (qualified name, or local name when that is empty) to values.
     */
    public static Map<String, String> getAttributeMap(Attributes attributes) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < attributes.getLength(); i++) {
            String name = attributes.getQName(i);
            if (name == null || name.length() == 0) {
                name = attributes.getLocalName(i);
            }
            // If a name repeats, the HashMap keeps only the last value.
            map.put(name, attributes.getValue(i));
        }
        return map;
    }

    /**
     * "#RRGGBB" / "#AARRGGBB", or "r,g,b" / "r,g,b,a" with components 0..255 (braces allowed).
     */
    public static int getColor(String colorString) {
        String string = colorString.trim();
        if (string.startsWith("#")) {
            return Color.parseColor(string);
        }
        // For "{255, 128, 0}", stripping the braces and splitting gives "255", " 128" and " 0".
        // After trimming, alpha defaults to 255, giving opaque orange. Fewer than three parts
        // throws ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
        String[] parts = string.replace("{", "").replace("}", "").split(",");
        int r = Integer.parseInt(parts[0].trim());
        int g = Integer.parseInt(parts[1].trim());
        int b = Integer.parseInt(parts[2].trim());
        int a = parts.length > 3 ? Integer.parseInt(parts[3].trim()) : 255;
        return Color.argb(a, r, g, b);
    }
}
