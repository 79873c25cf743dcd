/*
 * Blends a second, bitmap-backed texture over the input. The fragment shader mixes RGB by opacity
 * and keeps the input's alpha. setTexture uploads a bitmap on the GL thread and clears the cached
 * image coordinates. Each render binds that texture on unit 3, rebuilds the base coordinates when
 * orientation or transform mode changes, and derives fill-mode coordinates from the image and
 * input sizes, caching them until one of those inputs changes. release deletes the texture on the
 * GL thread before the base release.
 */
package com.privodex.lib.gl.process;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.privodex.lib.gl.JBGLImageFrameBuffer;
import com.privodex.lib.gl.JBGLManager;
import com.privodex.lib.gl.model.JBGLFillMode;
import com.privodex.lib.gl.model.JBGLTransformMode;
import com.privodex.lib.gl.util.JBGLAssist;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.geometry.JBSize;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class JBGLFilterImage extends JBGLFilter {
    private static final String TAG = "JBGLFilterImage";

    public static final String IMAGE_VERTEX_SHADER = " attribute vec4 position;\n" +
            " attribute vec4 inputTextureCoordinateIn;\n" +
            " attribute vec4 imageTextureCoordinateIn;\n" +
            " \n" +
            " varying vec2 inputTextureCoordinate;\n" +
            " varying vec2 imageTextureCoordinate;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     gl_Position = position;\n" +
            "     inputTextureCoordinate = inputTextureCoordinateIn.xy;\n" +
            "     imageTextureCoordinate = imageTextureCoordinateIn.xy;\n" +
            " }\n";

    public static final String IMAGE_FRAGMENT_SHADER = " varying highp vec2 inputTextureCoordinate;\n" +
            " varying highp vec2 imageTextureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputTexture;\n" +
            " uniform sampler2D imageTexture;\n" +
            " \n" +
            " uniform highp float opacity;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     highp vec4 inputColor = texture2D(inputTexture, inputTextureCoordinate);\n" +
            "     highp vec4 imageColor = texture2D(imageTexture, imageTextureCoordinate);\n" +
            "     \n" +
            "     gl_FragColor = vec4(mix(inputColor.rgb, imageColor.rgb, opacity), inputColor.a);\n" +
            " }\n";

    protected FloatBuffer imageCoords;
    /**
     * Shared by every instance: each constructor increments it and finalize decrements it.
     */
    private static int filterImageId = 0;

    /**
     * These fields record the inputs that produced imageCoords. Each render compares them with the
     * current values to decide whether to rebuild.
     */
    protected JBGLFillMode imageCoordsFillMode = JBGLFillMode.FILL;
    protected JBSize<Integer> imageCoordsInputBufferSize = new JBSize<>();
    protected float imageCoordsTextureWidth;            // For Compare..
    protected float imageCoordsTextureHeight;           // For Compare..

    public JBGLFillMode imageFillMode = JBGLFillMode.FILL;

    protected int imageTextureUniform = -1;

    /**
     * -1 means no texture is loaded; deleteTexture resets the id to this value.
     */
    protected int imageTextureId = -1;
    protected float imageTextureWidth;
    protected float imageTextureHeight;

    protected int imageTextureCoordinateAttribute = -1;

    /**
     * Cached base coordinates together with the orientation and transform mode they were built
     * for.
     */
    protected FloatBuffer rotateTextureCoords;
    protected JBOrientation rotateOrientation = JBOrientation.DEGREE_NONE;
    protected JBGLTransformMode rotateTransformMode = JBGLTransformMode.NONE;

    public JBGLTransformMode textureTransformMode = JBGLTransformMode.NONE;
    public boolean useTextureTransformMode = false;

    public JBGLFilterImage() {
        super();
        filterImageId++;
    }

    public JBGLFilterImage(boolean createProgram) {
        super(createProgram);
        filterImageId++;
    }

    public void deleteTexture() {
        // Deletes only when a texture exists, then resets the id, so repeated calls do nothing.
        // Callers run it with the GL context bound.
        if (imageTextureId != -1) {
            int textures[] = {imageTextureId};

            GLES20.glDeleteTextures(1, textures, 0);
            imageTextureId = -1;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        filterImageId--;
    }

    @Override
    protected String fragmentShaderString() {
        return IMAGE_FRAGMENT_SHADER;
    }

    @Override
    protected void initAttributes() {
        if (imageTextureCoordinateAttribute == -1) {
            imageTextureCoordinateAttribute = GLES20.glGetAttribLocation(programId, "imageTextureCoordinateIn");
        }

        if (imageTextureUniform == -1) {
            imageTextureUniform = GLES20.glGetUniformLocation(programId, "imageTexture");
        }
    }

    @Override
    public void processAdditionalRenderOptionsBuffer(JBGLImageFrameBuffer inputFrameBuffer, JBGLImageFrameBuffer outputFrameBuffer, FloatBuffer renderSquareVertexBuffer) {

        if (useTextureTransformMode) {
            JBGLTransformMode transformMode;

            // When the filter has a flip, it is folded into the configured transform mode before
            // comparing against the cache.
            if (getFlip().isFlip()) {
                transformMode = textureTransformMode.flip(getFlip());
            }
            else {
                transformMode = textureTransformMode;
            }

            // Rotated coordinates are built when missing and rebuilt only when orientation or mode
            // changes. Clearing imageCoords forces the fill coordinates to follow.
            if (rotateTextureCoords == null || rotateOrientation != getOrientation() || transformMode != rotateTransformMode) {
                rotateOrientation = getOrientation();
                rotateTransformMode = transformMode;

                rotateTextureCoords = JBGLAssist.getTextureCoordinatesForTransformMode(rotateTransformMode, rotateOrientation.asInt());

                // New base coordinates invalidate the fill coordinates built on them, forcing the
                // rebuild check below to run.
                imageCoords = null;
            }

        }
        else if (rotateTextureCoords == null) {
            // Without a transform mode, the base coordinates are taken from textureCoordinates
            // once and kept, since only a null cache triggers this branch.
            rotateTextureCoords = textureCoordinates();
        }

        IntBuffer buffer = IntBuffer.allocate(1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        // The binding query applies to the active unit, so unit 3 is selected first. The texture
        // is rebound only when a different one is bound.
        GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, buffer);

        if (buffer.get(0) != imageTextureId) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, imageTextureId);
        }

        // The sampler reads unit 3, the unit bound above and activated in setTexture.
        GLES20.glUniform1i(imageTextureUniform, 3);

        // A location of -1 means the program has no imageTextureCoordinateIn attribute, so no
        // image coordinates are supplied.
        if (imageTextureCoordinateAttribute != -1) {

            // Rebuilds after a new bitmap, a fill mode change, a different image size, or a new
            // input frame size. Otherwise the cached buffer is reused.
            if (imageCoords == null ||
                    imageFillMode != imageCoordsFillMode ||
                    imageCoordsTextureWidth != imageTextureWidth ||
                    imageCoordsTextureHeight != imageTextureHeight ||
                    !imageCoordsInputBufferSize.equals(inputFrameBuffer.size)) {

                imageCoordsFillMode = imageFillMode;
                imageCoordsTextureWidth = imageTextureWidth;
                imageCoordsTextureHeight = imageTextureHeight;
                imageCoordsInputBufferSize.set(inputFrameBuffer.size);

                imageCoords = JBGLAssist.getTextureCoordinatesForFill(imageCoordsFillMode,
                        imageCoordsTextureWidth, imageCoordsTextureHeight,
                        rotateTextureCoords,
                        imageCoordsInputBufferSize.width, imageCoordsInputBufferSize.height);
            }

            GLES20.glVertexAttribPointer(imageTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, imageCoords);
            GLES20.glEnableVertexAttribArray(imageTextureCoordinateAttribute);
        }
    }

    @Override
    public void release() {
        // Texture deletion needs the GL context, so it runs synchronously on the GL thread, and
        // only the first time release is called.
        if (!released) {
            JBGLManager.getManager().runSyncOnGLThread(new Runnable() {
                public void run() {

                    JBGLManager.getManager().bindContext();

                    deleteTexture();

                    JBGLManager.getManager().unbindContext();
                }

            });
        }

        super.release();
    }


    public void setTexture(final Bitmap bitmap) {
        // Equivalent to bitmap being null or not recycled. With null, the runnable only binds and
        // unbinds the context, and the current texture is kept.
        if (bitmap == null || (bitmap != null && !bitmap.isRecycled())) {
            JBGLManager.getManager().runSyncOnGLThread(new Runnable() {
                public void run() {

                    JBGLManager.getManager().bindContext();

                    if (bitmap != null && !bitmap.isRecycled()) {
                        // Unit 3 is made active first, the same unit
                        // processAdditionalRenderOptionsBuffer binds and samples.
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                        deleteTexture();
                        imageTextureId = JBGLAssist.loadTexture(bitmap);
                        imageTextureWidth = bitmap.getWidth();
                        imageTextureHeight = bitmap.getHeight();
                        imageCoords = null;         // 이미지 텍스쳐 좌표계를 재설정 할 수 있도록 제거 해 준다.
                    }

                    JBGLManager.getManager().unbindContext();
                }
            });
        }
    }

    @Override
    protected String vertexShaderString() {
        return IMAGE_VERTEX_SHADER;
    }

}
