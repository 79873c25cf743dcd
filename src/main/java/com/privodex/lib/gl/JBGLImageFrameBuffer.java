package com.privodex.lib.gl;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import com.privodex.lib.others.geometry.JBSize;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import hostdevice.SoftwareGpu;

import static android.opengl.GLES20.*;

/**
 * A GL texture with a frame buffer object attached, so a filter can render into it and the next
 * filter can sample it. Every method needs the GL context bound on the calling thread (the GL
 * manager's thread). Texture row 0 holds the first (top) bitmap row, and a read back bitmap has it
 * on top again.
 */
public class JBGLImageFrameBuffer {

    public JBSize<Integer> size;

    private int textureId = -1;
    private int frameBufferId = -1;

    /** Managed buffers belong to a process or the camera and are destroyed only by that owner. */
    private boolean managed;

    private String tag;

    public JBGLImageFrameBuffer(JBSize<Integer> size) {
        this(size, true);
    }

    /**
     * Empty texture of the given size. Without alpha the texture is stored as RGB.
     */
    public JBGLImageFrameBuffer(JBSize<Integer> size, boolean hasAlpha) {
        this.size = new JBSize<Integer>(size.width, size.height);

        textureId = generateTexture();
        int format = hasAlpha ? GL_RGBA : GL_RGB;
        glTexImage2D(GL_TEXTURE_2D, 0, format, size.width, size.height, 0, format, GL_UNSIGNED_BYTE, null);
        SoftwareGpu.texImage2D(textureId, size.width, size.height);

        frameBufferId = generateFrameBuffer(textureId);
    }

    /**
     * Texture holding the bitmap's pixels. The bitmap is only read; the caller keeps it.
     */
    public JBGLImageFrameBuffer(Bitmap bitmap, boolean hasAlpha) {
        this.size = new JBSize<Integer>(bitmap.getWidth(), bitmap.getHeight());

        textureId = generateTexture();
        if (hasAlpha) {
            GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            GLUtils.texImage2D(GL_TEXTURE_2D, 0, GL_RGB, bitmap, 0);
        }

        frameBufferId = generateFrameBuffer(textureId);
    }

    private static int generateTexture() {
        int[] textures = new int[1];
        glGenTextures(1, textures, 0);

        glBindTexture(GL_TEXTURE_2D, textures[0]);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);

        return textures[0];
    }

    private static int generateFrameBuffer(int textureId) {
        int[] frameBuffers = new int[1];
        glGenFramebuffers(1, frameBuffers, 0);

        glBindFramebuffer(GL_FRAMEBUFFER, frameBuffers[0]);
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, textureId, 0);

        glBindTexture(GL_TEXTURE_2D, 0);

        return frameBuffers[0];
    }

    /**
     * Makes this buffer the render target, covering its whole size.
     */
    public void activateFrameBuffer() {
        glBindFramebuffer(GL_FRAMEBUFFER, frameBufferId);
        glViewport(0, 0, size.width, size.height);
    }

    public int getTextureId() {
        return textureId;
    }

    /**
     * Reads the buffer back into a new ARGB_8888 bitmap.
     */
    public Bitmap getBitmapFromFrameBuffer() {
        ByteBuffer pixels = ByteBuffer.allocateDirect(size.width * size.height * 4).order(ByteOrder.nativeOrder());

        activateFrameBuffer();
        glReadPixels(0, 0, size.width, size.height, GL_RGBA, GL_UNSIGNED_BYTE, pixels);
        SoftwareGpu.readPixels(textureId, pixels);
        pixels.rewind();

        Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(pixels);
        return bitmap;
    }

    /**
     * Deletes the frame buffer and the texture. Later calls do nothing.
     */
    public void destroy() {
        if (frameBufferId != -1) {
            glDeleteFramebuffers(1, new int[]{frameBufferId}, 0);
            frameBufferId = -1;
        }
        if (textureId != -1) {
            glDeleteTextures(1, new int[]{textureId}, 0);
            SoftwareGpu.deleteTexture(textureId);
            textureId = -1;
        }
    }

    public boolean isManaged() {
        return managed;
    }

    public void setManaged(boolean managed) {
        this.managed = managed;
    }

    /** Names the owner, for debugging. */
    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
