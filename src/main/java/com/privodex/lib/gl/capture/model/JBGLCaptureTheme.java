package com.privodex.lib.gl.capture.model;

import java.util.ArrayList;

/**
 * A named group of capture filters, shown as one button in the theme list. The image names are
 * drawables for the button in its normal and selected (on) states.
 */
public class JBGLCaptureTheme {

    public String name;

    public String imageName;
    public String imageOnName;
    public String imageTextName;
    public String imageTextOnName;

    private ArrayList<JBGLCaptureFilter> filters = new ArrayList<JBGLCaptureFilter>();

    public ArrayList<JBGLCaptureFilter> getFilters() {
        return filters;
    }
}
