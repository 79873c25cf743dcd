/*
 * Renders its input through a texture-coordinate buffer chosen from the current orientation and
 * flip. It reports an output size that is the explicitly set size, or the input size with width
 * and height swapped for a landscape orientation, or else the input size unchanged. Both the flip
 * setter and the orientation setter rebuild the coordinate buffer at once, so textureCoordinates
 * returns coordinates for the last pair set.
 */
package com.privodex.lib.gl.process;

import com.privodex.lib.gl.model.JBGLTransformMode;
import com.privodex.lib.gl.util.JBGLAssist;
import com.privodex.lib.others.JBFlip;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.geometry.JBSize;

import java.nio.FloatBuffer;

public class JBGLFilterFlipRotateResize extends JBGLFilter {

    private static String TAG = "JBGLFilterFlipRotateResize";

    private JBFlip outputFlip = JBFlip.NONE;
    private JBOrientation outputOrientation = JBOrientation.DEGREE_NONE;
    private JBSize<Integer> outputSize = new JBSize<>();

    /**
     * Holds the inherited default coordinates until the first flip or orientation setter runs.
     */
    private FloatBuffer outputTextureCoordinatesBuffer = defaultTextureCoordinatesBuffer;

    @Override
    public JBSize<Integer> outputBufferSizeWithInputBufferSize(JBSize<Integer> inputSize) {

        // 만일 OutputSize 가 정의되었다면,
        // 해당 사이즈로..

        if (!outputSize.isEmpty()) {
            return outputSize;
        }

        // 만일 Landscape output 이라면,
        // Width 와 Height 가 바뀐다.

        if (outputOrientation.isLandscape()) {
            // Example: a 1920x1080 input with a landscape orientation and no set size reports
            // 1080x1920.
            return new JBSize<>(inputSize.height, inputSize.width);
        }

        // 이외는 그대로..

        return inputSize;
    }

    public void refreshPositionBuffer() {
        outputTextureCoordinatesBuffer = JBGLAssist.getTextureCoordinatesForTransformMode(JBGLTransformMode.getTransformMode(outputOrientation, outputFlip));
    }

    public void setOutputFlip(JBFlip flip) {
        this.outputFlip = flip;
        refreshPositionBuffer();
    }

    public void setOutputOrientation(JBOrientation orientation) {
        this.outputOrientation = orientation;
        refreshPositionBuffer();
    }

    /**
     * The size goes through set on the held object instead of replacing the reference. No
     * coordinate refresh is needed because in this class outputSize is read only by
     * outputBufferSizeWithInputBufferSize.
     */
    public void setOutputSize(JBSize<Integer> size) {
        this.outputSize.set(size);
    }

    @Override
    protected FloatBuffer textureCoordinates() {
        return outputTextureCoordinatesBuffer;
    }

}
