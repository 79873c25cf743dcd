package com.privodex.lib.gl.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.view.View;

import com.privodex.lib.gl.model.JBGLFillMode;
import com.privodex.lib.gl.model.JBGLTransformMode;
import com.privodex.lib.others.geometry.JBPoint;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL helpers: program and texture loading, texture coordinates for the transform and fill modes,
 * and conversions between touch points on the camera views and normalized camera / GL points.
 *
 * Texture coordinates are given for the four vertices of JBGLFilter's quad in strip order, and
 * texture row 0 holds the top row of an uploaded bitmap, so the identity is {0,0, 1,0, 0,1, 1,1}.
 * Rotations are named as seen with the GL y axis pointing up: ROTATE_RIGHT turns the picture by
 * 90 degrees one way, ROTATE_LEFT the other way; the flips mirror about the named axis after the
 * rotation.
 */
public class JBGLAssist {

    private static final float[] COORDINATES_NONE = {0, 0, 1, 0, 0, 1, 1, 1};
    private static final float[] COORDINATES_ROTATE_RIGHT = {1, 0, 1, 1, 0, 0, 0, 1};
    private static final float[] COORDINATES_ROTATE_LEFT = {0, 1, 0, 0, 1, 1, 1, 0};
    private static final float[] COORDINATES_ROTATE_UPDOWN = {1, 1, 0, 1, 1, 0, 0, 0};
    private static final float[] COORDINATES_FLIP_VERTICAL_AXIS = {1, 0, 0, 0, 1, 1, 0, 1};
    private static final float[] COORDINATES_FLIP_HORIZONTAL_AXIS = {0, 1, 1, 1, 0, 0, 1, 0};
    private static final float[] COORDINATES_ROTATE_RIGHT_FLIP_VERTICAL_AXIS = {1, 1, 1, 0, 0, 1, 0, 0};
    private static final float[] COORDINATES_ROTATE_RIGHT_FLIP_HORIZONTAL_AXIS = {0, 0, 0, 1, 1, 0, 1, 1};

    ///////////////////////////////////////////////////////////////////////////
    // Program & texture (GL thread, context bound)
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Compiles both shaders and links them. Returns the program id, or 0 when linking failed.
     */
    public static int loadProgram(String vertexShaderString, String fragmentShaderString) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderString);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderString);

        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);

        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);

        // The linked program keeps what it needs; the shader objects can go.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);

        if (status[0] == 0) {
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * Uploads the bitmap into a new texture on the active texture unit and leaves it bound.
     */
    public static int loadTexture(Bitmap bitmap) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

        return textures[0];
    }

    /**
     * Direct buffer in native order, as glVertexAttribPointer needs, positioned at 0.
     */
    public static FloatBuffer getNativeByteBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Texture coordinates
    ///////////////////////////////////////////////////////////////////////////

    public static FloatBuffer getTextureCoordinatesForTransformMode(JBGLTransformMode transformMode) {
        return getNativeByteBuffer(getCoordinates(transformMode));
    }

    /**
     * The mode turned further by rotation degrees (its flip kept), as JBGLTransformMode.rotate.
     */
    public static FloatBuffer getTextureCoordinatesForTransformMode(JBGLTransformMode transformMode, int rotation) {
        return getTextureCoordinatesForTransformMode(transformMode.rotate(rotation));
    }

    private static float[] getCoordinates(JBGLTransformMode transformMode) {
        switch (transformMode) {
            case ROTATE_LEFT:
                return COORDINATES_ROTATE_LEFT;
            case ROTATE_RIGHT:
                return COORDINATES_ROTATE_RIGHT;
            case ROTATE_UPDOWN:
                return COORDINATES_ROTATE_UPDOWN;
            case FLIP_VERTICAL_AXIS:
                return COORDINATES_FLIP_VERTICAL_AXIS;
            case FLIP_HORIZONTAL_AXIS:
                return COORDINATES_FLIP_HORIZONTAL_AXIS;
            case ROTATE_RIGHT_FLIP_VERTICAL_AXIS:
                return COORDINATES_ROTATE_RIGHT_FLIP_VERTICAL_AXIS;
            case ROTATE_RIGHT_FLIP_HORIZONTAL_AXIS:
                return COORDINATES_ROTATE_RIGHT_FLIP_HORIZONTAL_AXIS;
            default:
                return COORDINATES_NONE;
        }
    }

    /**
     * True for the modes that turn the picture by a quarter, so its width and height change places.
     */
    public static boolean needSwapTransformMode(JBGLTransformMode transformMode) {
        return transformMode.getOrientation().isLandscape();
    }

    /**
     * Fits a texture of textureWidth x textureHeight, sampled with the given coordinates, into an
     * area of areaWidth x areaHeight. FILL returns the coordinates unchanged (the texture is
     * stretched). ASPECT_FILL narrows them around their centre along the axis on which the texture
     * is relatively longer, so the texture keeps its aspect ratio and the overflow is cropped.
     */
    public static FloatBuffer getTextureCoordinatesForFill(JBGLFillMode fillMode, float textureWidth, float textureHeight,
                                                           FloatBuffer textureCoordinates, float areaWidth, float areaHeight) {
        float[] c = new float[8];
        textureCoordinates.position(0);
        textureCoordinates.get(c);
        textureCoordinates.position(0);

        if (fillMode != JBGLFillMode.ASPECT_FILL || textureWidth <= 0 || textureHeight <= 0 || areaWidth <= 0 || areaHeight <= 0) {
            return getNativeByteBuffer(c);
        }

        // Texture-space steps along the area's horizontal (u) and vertical (v) edge.
        float us = c[2] - c[0], ut = c[3] - c[1];
        float vs = c[4] - c[0], vt = c[5] - c[1];

        // Texels the coordinates show across and down the area.
        float shownWidth = Math.abs(us * textureWidth) + Math.abs(ut * textureHeight);
        float shownHeight = Math.abs(vs * textureWidth) + Math.abs(vt * textureHeight);

        float shownRatio = shownWidth / shownHeight;
        float areaRatio = areaWidth / areaHeight;

        float uScale = 1f;
        float vScale = 1f;
        if (shownRatio > areaRatio) {
            uScale = areaRatio / shownRatio;
        } else {
            vScale = shownRatio / areaRatio;
        }

        float centerS = (c[0] + c[6]) / 2f;
        float centerT = (c[1] + c[7]) / 2f;

        float[] fitted = new float[8];
        for (int i = 0; i < 4; i++) {
            float u = (i % 2 == 0) ? -0.5f : 0.5f;
            float v = (i < 2) ? -0.5f : 0.5f;
            fitted[i * 2] = centerS + u * uScale * us + v * vScale * vs;
            fitted[i * 2 + 1] = centerT + u * uScale * ut + v * vScale * vt;
        }
        return getNativeByteBuffer(fitted);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Points
    //
    // "Normalized" points run 0..1 across a view. mirror is false for the front camera, whose
    // preview is shown mirrored, and true otherwise. Camera (metering) points are taken in the
    // unzoomed camera field: at zoom z the view shows its centre 1/z part.
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Pixel position in the view of a normalized GL / view point.
     */
    public static JBPoint<Float> getPointWithNormalizedPoint(JBPoint<Float> normalizedPoint, View view, float zoomScale, boolean mirror) {
        float x = mirror ? normalizedPoint.x : 1f - normalizedPoint.x;
        return new JBPoint<Float>(x * view.getWidth(), normalizedPoint.y * view.getHeight());
    }

    /**
     * Normalized GL point of a pixel position in the view; the inverse of getPointWithNormalizedPoint.
     * The zoom is applied later by the camera (setBlurCircleCenter).
     */
    public static JBPoint<Float> getGLNormalizedPointWithPoint(JBPoint<Float> point, View view, float zoomScale, boolean mirror) {
        float x = point.x / view.getWidth();
        float y = point.y / view.getHeight();
        return new JBPoint<Float>(mirror ? x : 1f - x, y);
    }

    /**
     * Camera point of a pixel position in the view: normalized, un-mirrored and taken out of the
     * zoom, so 0.75 across a view at zoom 2 gives 0.625.
     */
    public static JBPoint<Float> getViewNormalizedPointWithPoint(JBPoint<Float> point, View view, float zoomScale, boolean mirror) {
        JBPoint<Float> normalized = getGLNormalizedPointWithPoint(point, view, zoomScale, mirror);
        float zoom = zoomScale > 0 ? zoomScale : 1f;
        return new JBPoint<Float>((normalized.x - 0.5f) / zoom + 0.5f, (normalized.y - 0.5f) / zoom + 0.5f);
    }

    /**
     * Normalized view point of a detected face, whose pixel position is given in the camera field:
     * the inverse of getViewNormalizedPointWithPoint, so the face lands where it shows in the
     * zoomed preview.
     */
    public static JBPoint<Float> getViewNormalizedPointWithPointForFaceDetected(JBPoint<Float> point, View view, float zoomScale, boolean mirror) {
        JBPoint<Float> normalized = getGLNormalizedPointWithPoint(point, view, zoomScale, mirror);
        float zoom = zoomScale > 0 ? zoomScale : 1f;
        return new JBPoint<Float>((normalized.x - 0.5f) * zoom + 0.5f, (normalized.y - 0.5f) * zoom + 0.5f);
    }

    /**
     * Centres the view on the camera point in its container at the given zoom.
     */
    public static void setViewNormalizedPoint(JBPoint<Float> normalizedPoint, View view, View container, float zoomScale) {
        float zoom = zoomScale > 0 ? zoomScale : 1f;
        float x = ((normalizedPoint.x - 0.5f) * zoom + 0.5f) * container.getWidth();
        float y = ((normalizedPoint.y - 0.5f) * zoom + 0.5f) * container.getHeight();
        view.setX(x - view.getWidth() / 2f);
        view.setY(y - view.getHeight() / 2f);
    }
}
