/*
 * Stand-in for the platform's OpenGL ES 1.x binding object (the GL of an EGL context), part of
 * the GPU stand-in (see com.google.android.gles_jni.EGLImpl). The platform's class needs the
 * native GL library, which hosts without a GPU lack. The app draws through GLES20 and never
 * calls GL 1.x, so this object carries no calls.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

public class GLImpl implements GL {

    public GLImpl() {
    }
}
