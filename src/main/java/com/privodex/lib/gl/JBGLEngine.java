package com.privodex.lib.gl;

import android.graphics.Bitmap;

/**
 * Native GL engine: a GPU-shared image buffer that a GL texture can be bound to, so a rendered
 * image is read back without glReadPixels (JBGLManager's cache buffer). It lives in the native
 * library "JBGLEngine". Where that library cannot be loaded, or the registered GPU is not one the
 * engine supports, isSupport() is false and callers keep to plain GL.
 */
public class JBGLEngine {

    private static final boolean libraryLoaded = loadLibrary();

    private static boolean supported;

    private static boolean loadLibrary() {
        try {
            System.loadLibrary("JBGLEngine");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Called once per GL manager with the lower-cased GPU renderer name (spaces removed).
     */
    public static void register(String gpuName) {
        supported = libraryLoaded && nativeRegister(gpuName);
    }

    public static boolean isSupport() {
        return supported;
    }

    /**
     * Allocates a native RGBA image buffer and returns its handle.
     */
    public static long newBufferImage(int width, int height) {
        return nativeNewBufferImage(width, height);
    }

    /**
     * Attaches the buffer as the storage of the GL_TEXTURE_2D texture bound at the time of the
     * call. Needs the GL context.
     */
    public static void bufferImageBindTargetTexture2D(long handle) {
        nativeBindTargetTexture2D(handle);
    }

    /**
     * Copies the top-left width x height area of the buffer into a new ARGB_8888 bitmap.
     */
    public static Bitmap bufferImageGetBitmap(long handle, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        nativeCopyToBitmap(handle, bitmap);
        return bitmap;
    }

    private static native boolean nativeRegister(String gpuName);

    private static native long nativeNewBufferImage(int width, int height);

    private static native void nativeBindTargetTexture2D(long handle);

    private static native void nativeCopyToBitmap(long handle, Bitmap bitmap);
}
