package com.privodex.lib.gl.capture.model;

import android.content.Context;

import com.privodex.lib.gl.process.JBGLProcessGroup;
import com.privodex.lib.others.JBFlip;
import com.privodex.lib.others.JBOrientation;

import java.util.ArrayList;

/**
 * A capture filter: an ordered list of processes (LUT, texture blend, sketch, ...) with one
 * opacity slider each. premium filters need the filter in-app item; freeWithReview filters are
 * unlocked by a review.
 */
public class JBGLCaptureFilter {

    /** Key of the filter name in the stored filter settings map. */
    public static final String FILTER_NAME_KEY = "JBGLCaptureFilter_Name";

    public String name;

    public JBGLCaptureTheme theme;

    /** Thumbnail drawable name. */
    public String imageName;

    public boolean premium;
    public boolean freeWithReview;

    /** Filters of one theme with the same default opacity keep the slider values on a switch. */
    public float defaultOpacity = 1.0f;
    /** Set to start this filter's sliders from its own opacities on every switch. */
    public boolean resetOpacity;

    private ArrayList<JBGLCaptureProcess> processes = new ArrayList<JBGLCaptureProcess>();

    public ArrayList<JBGLCaptureProcess> getProcesses() {
        return processes;
    }

    public JBGLCaptureProcess getProcessAtIndex(int index) {
        return processes.get(index);
    }

    /**
     * A new GL process group holding one GL process per capture process, in order, turned to the
     * given orientation and flip.
     */
    public JBGLProcessGroup getGLProcess(Context context, JBOrientation orientation, JBFlip flip) {
        JBGLProcessGroup group = new JBGLProcessGroup();
        group.name = name;
        group.keyName = name;

        for (JBGLCaptureProcess process : processes) {
            group.addProcess(process.getGLProcess());
        }

        group.setOrientation(orientation);
        group.setFlip(flip);

        return group;
    }
}
