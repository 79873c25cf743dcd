/*
 * Holds one capture process step read from string attributes and turns it into a GL filter object
 * chosen by the step's name. setProcessAttributes (or setName and setOpacity) must run before
 * getGLProcess, because the factory branches on name and copies opacity and the attribute map into
 * the filter it builds. getGLProcess(false) gives the full-size version and getSimpleGLProcess
 * gives the thumbnail version; they differ only in which texture key a Texture or Light Leak step
 * reads. The owning JBGLCaptureFilter is only stored and handed back.
 */
package com.privodex.lib.gl.capture.model;

import android.graphics.Bitmap;

import com.privodex.lib.gl.model.JBGLBlendMode;
import com.privodex.lib.gl.model.JBGLFillMode;
import com.privodex.lib.gl.process.JBGLFilter;
import com.privodex.lib.gl.process.JBGLFilterImageBlend;
import com.privodex.lib.gl.process.JBGLFilterLookup;
import com.privodex.lib.gl.process.JBGLFilterLookupOverlay;
import com.privodex.lib.gl.process.JBGLFilterSketch;
import com.privodex.lib.gl.process.JBGLFilterToon;
import com.privodex.lib.gl.process.JBGLProcess;
import com.privodex.lib.gl.process.JBGLProcessSmoothing;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.util.JBAssetUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("ALL")
public class JBGLCaptureProcess {

    private final String TAG = "JBGLCaptureProcess";

    protected JBGLCaptureFilter filter;

    protected String name;
    protected float opacity;

    /**
     * Raw attributes from setProcessAttributes. Values are always Strings, hence the String casts
     * below. Built filters get this same map as info, not a copy, so a later setProcessAttributes
     * call also changes the info of filters built earlier.
     */
    private HashMap<String, Object> processData = new HashMap<>();

    public JBGLCaptureProcess() {

    }

    public JBGLCaptureFilter getFilter() {
        return filter;
    }

    public JBGLProcess getGLProcess() {
        return getGLProcess(false);
    }

    /**
     * Dispatches on the exact, case-sensitive name; a null name throws NullPointerException at the
     * first equals. Unrecognised names fall through to a plain JBGLFilter with no opacity or info
     * set.
     */
    public JBGLProcess getGLProcess(boolean thumb) {
        if (name.equals("LUT")) {
            processData.get("lut");
            JBGLFilterLookup	lookupFilter	= new JBGLFilterLookup();
            lookupFilter.setOpacity(opacity);
            lookupFilter.info = processData;
            // name holds the resource string for the current locale, while keyName holds the
            // Locale.US string, which gives a locale-independent key.
            lookupFilter.name = JBResource.getString("filter_opacity");
            lookupFilter.keyName = JBResource.getString("filter_opacity", Locale.US);
            return lookupFilter;
        } else if (name.equals("OverlayLUT")) {
            processData.get("lut");
            JBGLFilterLookupOverlay lookupFilter = new JBGLFilterLookupOverlay();
            lookupFilter.setOpacity(opacity);
            lookupFilter.info = processData;
            if (processData.get("overlay") != null) {
                // "overlay" is optional, but when present it must parse as a float or
                // NumberFormatException escapes.
                lookupFilter.overlay = Float.parseFloat((String) processData.get("overlay"));
            }
            lookupFilter.name = JBResource.getString("filter_opacity");
            lookupFilter.keyName = JBResource.getString("filter_opacity", Locale.US);
            return lookupFilter;
        } else if (name.equals("Texture") || name.equals("Light Leak")) {

            // thumb chooses between the two texture paths kept in the attributes, so the same step
            // can use a smaller texture for previews.
            String texName = thumb ? "tex_thumb" : "tex_normal";

            final JBGLFilterImageBlend	blendFilter	= new JBGLFilterImageBlend();
            Bitmap	bitmap	= JBAssetUtil.getTextureBitmap(((String) processData.get(texName)));
            blendFilter.setTexture(bitmap);
            JBGLBlendMode blendMode	= JBGLBlendMode.fromString((String) processData.get("blend"));
            JBGLFillMode fillMode	= JBGLFillMode.fromString((String) processData.get("fill"));
            blendFilter.setOpacity(opacity);
            blendFilter.info = processData;
            blendFilter.blendMode = blendMode;
            blendFilter.imageFillMode = fillMode;
            blendFilter.useTextureTransformMode = true;

            // Optional; when absent, the filter keeps its own blendOpacity default.
            if (processData.get("blend_opacity") != null) {
                blendFilter.blendOpacity = Float.parseFloat((String) processData.get("blend_opacity"));
            }
            // Texture and Light Leak build identical blend filters; only the display and key names
            // differ.
            if (name.equals("Texture")) {
                blendFilter.name = JBResource.getString("filter_texture");
                blendFilter.keyName = JBResource.getString("filter_texture", Locale.US);
            } else {
                blendFilter.name = JBResource.getString("filter_light_leak");
                blendFilter.keyName = JBResource.getString("filter_light_leak", Locale.US);
            }

            return blendFilter;

        } else if (name.equals("Sketch")) {
            JBGLFilterSketch sketch = new JBGLFilterSketch();
            sketch.setOpacity(opacity);
            sketch.info = processData;
            sketch.name = JBResource.getString("filter_opacity");
            sketch.keyName = JBResource.getString("filter_opacity", Locale.US);
            return sketch;
        } else if (name.equals("Toon")) {
            JBGLFilterToon toon = new JBGLFilterToon();
            toon.setOpacity(opacity);
            toon.info = processData;
            toon.name = JBResource.getString("filter_opacity");
            toon.keyName = JBResource.getString("filter_opacity", Locale.US);
            return toon;
        } else if (name.equals("Smoothing")) {
            // Smoothing receives only opacity and names; the attribute map is not attached as
            // info.
            JBGLProcessSmoothing smoothing = new JBGLProcessSmoothing();
            smoothing.setOpacity(opacity);
            smoothing.name = JBResource.getString("filter_skin_smoothing");
            smoothing.keyName = JBResource.getString("filter_skin_smoothing", Locale.US);
            return smoothing;
        } else {
            return new JBGLFilter();
        }
    }

    public String getName() {
        return name;
    }

    public float getOpacity() {
        return opacity;
    }

    /**
     * Same as getGLProcess(true), so Texture and Light Leak steps load "tex_thumb" instead of
     * "tex_normal".
     */
    public JBGLProcess getSimpleGLProcess() {
        return getGLProcess(true);
    }

    /**
     * True for the four names listed; the match is exact and case-sensitive, and a null name
     * throws.
     */
    public boolean isComplexProcess() {
        if (this.name.equals("SelfBlend") || this.name.equals("Blur") || this.name.equals("BlurBlend") || this.name.equals("Smoothing")) {
            return true;
        } else {
            return false;
        }
    }

    public void setFilter(JBGLCaptureFilter filter) {
        this.filter = filter;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    /**
     * Requires an "opacity" entry that parses as a float; a missing entry makes Float.parseFloat
     * throw NullPointerException. For example, {name: "LUT", opacity: "0.8"} sets name "LUT" and
     * opacity 0.8f. A missing "name" leaves name null.
     */
    public void setProcessAttributes(Map<String, String> attributes) {
        name = attributes.get("name");
        opacity = Float.parseFloat(attributes.get("opacity"));

        // 일단 데이타 통째로 입력
        processData.clear();
        // The map is cleared first so that keys from a previous call, such as an old "overlay",
        // can't carry over into this step.
        processData.putAll(attributes);
    }

}
