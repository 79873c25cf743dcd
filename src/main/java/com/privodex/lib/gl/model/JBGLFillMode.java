package com.privodex.lib.gl.model;

/**
 * How an image texture covers the area it is drawn into: FILL stretches it over the whole area,
 * ASPECT_FILL keeps its aspect ratio and crops what overflows. Read from the "fill" attribute of
 * the capture theme XML, like JBGLBlendMode's "blend".
 */
public enum JBGLFillMode {

    FILL,
    ASPECT_FILL;

    /**
     * "AspectFill" gives ASPECT_FILL. Any other text, and a missing attribute (null), gives FILL.
     */
    static public JBGLFillMode fromString(String s) {
        if ("AspectFill".equals(s)) return ASPECT_FILL;
        else return FILL;
    }
}
