/*
 * Stand-in for the device's EGL driver (the platform class behind EGLContext.getEGL()), part of
 * the GPU stand-in (see hostdevice.SoftwareGpu). The platform's own class needs the native EGL
 * library, which hosts without a GPU (Robolectric) lack, so even the EGL10 constants fail to
 * load there. This one has a single display with one RGBA 8888 config (24-bit depth, 8-bit
 * stencil); contexts and pbuffer / window surfaces are plain objects, binding always succeeds, and
 * the vendor string names the software renderer, which SoftwareGpu checks. On a device the
 * platform's class is used instead.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

public class EGLImpl implements EGL10 {

    /** Vendor string of this software EGL. */
    public static final String SOFTWARE_VENDOR = "host software";

    private final EGLDisplay display = new SoftwareDisplay();
    private final EGLConfig config = new SoftwareConfig();

    private final ThreadLocal<EGLContext> currentContext = new ThreadLocal<EGLContext>();
    private final ThreadLocal<EGLSurface> currentDrawSurface = new ThreadLocal<EGLSurface>();
    private final ThreadLocal<EGLSurface> currentReadSurface = new ThreadLocal<EGLSurface>();

    public EGLImpl() {
    }

    static final class SoftwareDisplay extends EGLDisplay {
    }

    static final class SoftwareConfig extends EGLConfig {
    }

    static final class SoftwareSurface extends EGLSurface {
    }

    static final class SoftwareContext extends EGLContext {
        private final GL gl = new GLImpl();

        @Override
        public GL getGL() {
            return gl;
        }
    }

    /**
     * Ignores the requested attributes: a real EGL returns only matching configs, but this stub
     * always hands back its single config and reports one match.
     */
    @Override
    public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
        if (configs != null && configSize > 0) {
            configs[0] = config;
        }
        if (numConfig != null && numConfig.length > 0) {
            numConfig[0] = 1;
        }
        return true;
    }

    @Override
    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) {
        return true;
    }

    @Override
    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList) {
        return new SoftwareContext();
    }

    @Override
    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList) {
        return new SoftwareSurface();
    }

    @Override
    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap, int[] attribList) {
        return new SoftwareSurface();
    }

    @Override
    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribList) {
        return new SoftwareSurface();
    }

    @Override
    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return true;
    }

    @Override
    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    @Override
    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        // Every attribute other than the colour, alpha, stencil and depth sizes reads as 0 here.
        value[0] = (attribute == EGL10.EGL_RED_SIZE || attribute == EGL10.EGL_GREEN_SIZE
                || attribute == EGL10.EGL_BLUE_SIZE || attribute == EGL10.EGL_ALPHA_SIZE
                || attribute == EGL10.EGL_STENCIL_SIZE) ? 8 : attribute == EGL10.EGL_DEPTH_SIZE ? 24 : 0;
        return true;
    }

    @Override
    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configSize, int[] numConfig) {
        return eglChooseConfig(display, null, configs, configSize, numConfig);
    }

    @Override
    public EGLContext eglGetCurrentContext() {
        EGLContext context = currentContext.get();
        return context != null ? context : EGL10.EGL_NO_CONTEXT;
    }

    @Override
    public EGLDisplay eglGetCurrentDisplay() {
        return currentContext.get() != null ? display : EGL10.EGL_NO_DISPLAY;
    }

    @Override
    public EGLSurface eglGetCurrentSurface(int readdraw) {
        EGLSurface surface = readdraw == EGL10.EGL_READ ? currentReadSurface.get() : currentDrawSurface.get();
        return surface != null ? surface : EGL10.EGL_NO_SURFACE;
    }

    @Override
    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return display;
    }

    @Override
    public int eglGetError() {
        // Always reports success, so a failed or invalid call is never signalled here as it would
        // be by a real EGL.
        return EGL10.EGL_SUCCESS;
    }

    @Override
    public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        if (majorMinor != null && majorMinor.length >= 2) {
            majorMinor[0] = 1;
            majorMinor[1] = 4;
        }
        return true;
    }

    /** Binds the context (or none) to the calling thread. */
    @Override
    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        boolean none = context == null || context == EGL10.EGL_NO_CONTEXT;
        currentContext.set(none ? null : context);
        currentDrawSurface.set(none ? null : draw);
        currentReadSurface.set(none ? null : read);
        return true;
    }

    @Override
    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        return true;
    }

    @Override
    public String eglQueryString(EGLDisplay display, int name) {
        if (name == EGL10.EGL_VENDOR) {
            return SOFTWARE_VENDOR;
        }
        if (name == EGL10.EGL_VERSION) {
            return "1.4";
        }
        return "";
    }

    @Override
    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        // Returns true without writing value, unlike a real EGL, which fills in the queried width,
        // height or other surface attribute.
        return true;
    }

    @Override
    public boolean eglReleaseThread() {
        return eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
    }

    @Override
    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    @Override
    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    @Override
    public boolean eglWaitGL() {
        return true;
    }

    @Override
    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }
}
