/*
 * Layout helpers: a fixed default scale of 2 and parsing of a size string that may carry a
 * default: section.
 */
package com.privodex.lib.layout;

import com.privodex.lib.others.geometry.JBSize;

public class JBLayoutUtil {

	public static float getDefaultScale() {
		return 2.f;
	}
	
	public static JBSize<Float> getFloatSize(String string) {
		
		// With a default: section, only the text after it up to the first | is parsed; without a
		// |, the rest of the string is used.
		int match = string.indexOf("default:");
		if (match < 0) {
			return JBSize.getFloatSize(string);
		} else {
			int indexA = match + "default:".length();
			int indexB = string.indexOf("|");
			if (indexB >= 0) {
				return JBSize.getFloatSize(string.substring(indexA, indexB));
			} else {
				return JBSize.getFloatSize(string.substring(indexA));
			}
		}
		
	}
	
}
