package com.privodex.lib.gl.util;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * GLES versions the GL manager can create a context for, and the EGL config it uses.
 */
public class JBGLConfig {

    /** EGL_CONTEXT_CLIENT_VERSION (EGL 1.4), which EGL10 does not name. */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    /** EGL_OPENGL_ES_BIT and EGL_OPENGL_ES2_BIT for EGL_RENDERABLE_TYPE. */
    private static final int EGL_OPENGL_ES_BIT = 0x0001;
    private static final int EGL_OPENGL_ES2_BIT = 0x0004;

    public enum GLESVersion {

        OpenGLES11,
        OpenGLES20;

        public float asVersionFloat() {
            return this == OpenGLES11 ? 1.1f : 2.0f;
        }

        /**
         * Attribute list for eglCreateContext.
         */
        public int[] getContextAttributes() {
            return new int[]{
                    EGL_CONTEXT_CLIENT_VERSION, this == OpenGLES11 ? 1 : 2,
                    EGL10.EGL_NONE
            };
        }

        int getRenderableType() {
            return this == OpenGLES11 ? EGL_OPENGL_ES_BIT : EGL_OPENGL_ES2_BIT;
        }
    }

    /**
     * Picks an RGBA 8888 config without depth or stencil that renders the given GLES version.
     */
    public static class ConfigChooser {

        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, GLESVersion version) {
            int[] attributes = {
                    EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_ALPHA_SIZE, 8,
                    EGL10.EGL_DEPTH_SIZE, 0,
                    EGL10.EGL_STENCIL_SIZE, 0,
                    EGL10.EGL_RENDERABLE_TYPE, version.getRenderableType(),
                    EGL10.EGL_NONE
            };

            int[] count = new int[1];
            if (!egl.eglChooseConfig(display, attributes, null, 0, count) || count[0] <= 0) {
                return null;
            }

            EGLConfig[] configs = new EGLConfig[count[0]];
            if (!egl.eglChooseConfig(display, attributes, configs, configs.length, count)) {
                return null;
            }

            // The first config that has exactly 8 bits per channel, else the first one offered.
            int[] value = new int[1];
            for (EGLConfig config : configs) {
                if (config == null) continue;
                if (size(egl, display, config, EGL10.EGL_RED_SIZE, value) == 8
                        && size(egl, display, config, EGL10.EGL_GREEN_SIZE, value) == 8
                        && size(egl, display, config, EGL10.EGL_BLUE_SIZE, value) == 8
                        && size(egl, display, config, EGL10.EGL_ALPHA_SIZE, value) == 8) {
                    return config;
                }
            }
            return configs[0];
        }

        private static int size(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int[] value) {
            return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : 0;
        }
    }
}
