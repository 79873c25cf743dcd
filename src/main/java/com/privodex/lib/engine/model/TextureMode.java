/*
 * Names the ways a texture is laid over an image and converts between the constants and their
 * display strings.
 */
package com.privodex.lib.engine.model;

public enum TextureMode {

    FILL, ASPECT_FIT, ASPECT_FIT2, NEO_TEXTURE_FILL, NEO_TEXTURE_ASPECT_FIT, RESIZED_PATTERN, PATTERN;

    public final String asString() {
        switch (this) {
            case FILL:              return "Fill";
            case ASPECT_FIT:        return "AspectFit";
            case ASPECT_FIT2:       return "AspectFit2";
            case NEO_TEXTURE_FILL:  return "NeoTextureFill";
            case NEO_TEXTURE_ASPECT_FIT:    return "NeoTextureAspectFit";
            case RESIZED_PATTERN:   return "ResizedPattern";
            case PATTERN:           return "Pattern";
        }
        return "AspectFit";
    }

    /**
     * Matching is case-sensitive; "NeoTextureFill" and "NeoTextureAspectFit" decode to FILL and
     * ASPECT_FIT, so the two NEO constants never come back from this method, and any unknown
     * string gives ASPECT_FIT.
     */
    public static TextureMode fromString(String inString) {

        if (inString.equals(FILL.asString())) {
            return FILL;
        } else if (inString.equals(ASPECT_FIT.asString())) {
            return ASPECT_FIT;
        } else if (inString.equals(ASPECT_FIT2.asString())) {
            return ASPECT_FIT2;
        } else if (inString.equals(RESIZED_PATTERN.asString())) {
            return RESIZED_PATTERN;
        } else if (inString.equals(PATTERN.asString())) {
            return PATTERN;
        } else if (inString.equals(NEO_TEXTURE_FILL.asString())) {
            return FILL;
        } else if (inString.equals(NEO_TEXTURE_ASPECT_FIT.asString())) {
            return ASPECT_FIT;
        }

        return ASPECT_FIT;
    }
}
