package com.privodex.lib.gl.process;

/**
 * Marks a capture filter as asking for skin smoothing: in the camera's PROCESS smoothing mode the
 * camera smooths while the current filter group holds one, with this process's opacity as the
 * strength. In the group it renders nothing itself.
 */
public class JBGLProcessSmoothing extends JBGLProcess {

    public JBGLProcessSmoothing() {
        super();
    }
}
