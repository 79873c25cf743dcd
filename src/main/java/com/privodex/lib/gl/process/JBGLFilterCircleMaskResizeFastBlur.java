package com.privodex.lib.gl.process;

import android.opengl.GLES20;

import com.privodex.lib.gl.JBGLImageFrameBuffer;
import com.privodex.lib.others.JBFlip;
import com.privodex.lib.others.geometry.JBPoint;

import java.nio.FloatBuffer;

/**
 * Out-of-focus blur around a sharp circle. The input is scaled down to the resize standard length,
 * blurred horizontally and vertically (blurTimes rounds), and mixed back over the full-size input
 * outside the circle: sharp within circleRadius - circleInnerGradientSize, fully blurred beyond
 * circleRadius + circleOuterGradientSize. The centre is a normalized point (0..1); the radius and
 * gradient sizes are fractions of half the shorter side. The front camera's mirrored frames get a
 * mirrored centre (setFlip).
 */
public class JBGLFilterCircleMaskResizeFastBlur extends JBGLFilterSmoothing {

    private static final int BLUR_RADIUS = 6;
    private static final float BLUR_SIGMA = 3.0f;

    public JBPoint<Float> circleCenter = new JBPoint<Float>(0.5f, 0.5f);
    public float circleRadius = 0.6f;
    public float circleInnerGradientSize = 0.0f;
    public float circleOuterGradientSize = 0.15f;

    /** The smoothing passes with a stronger blur and the circle mask as the last pass. */
    public JBGLFilterCircleMaskResizeFastBlur() {
        super(BLUR_RADIUS, BLUR_SIGMA);
        skinMaskFilter = new CircleMaskFilter();
    }

    /** Rounds of horizontal and vertical blur, at least one. */
    public void setBlurTimes(int blurTimes) {
        this.blurTimes = Math.max(1, blurTimes);
    }

    /**
     * Final pass: the blurred copy (bicubically enlarged) mixed over the original outside the
     * circle.
     */
    class CircleMaskFilter extends JBGLFilterSmoothingResizeSkinMask {

        private static final String CIRCLE_MASK_FRAGMENT_SHADER =
                " varying highp vec2 inputTextureCoordinate;\n" +
                " varying highp vec2 inputTextureCoordinateBicubic;\n" +
                " varying highp vec2 textureScale;\n" +
                " \n" +
                " uniform sampler2D inputTexture;\n" +
                " uniform sampler2D originalTexture;\n" +
                " uniform highp float opacity;\n" +
                " uniform lowp int resizable;\n" +
                " uniform highp vec2 circleCenter;\n" +
                " uniform highp float circleRadius;\n" +
                " uniform highp float circleInnerGradientSize;\n" +
                " uniform highp float circleOuterGradientSize;\n" +
                " uniform highp vec2 outputSize;\n" +
                " \n" +
                " void main()\n" +
                " {\n" +
                "     lowp vec4 originalColor = texture2D(originalTexture, inputTextureCoordinate);\n" +
                "     lowp vec4 blurredColor = texture2D(inputTexture, inputTextureCoordinate);\n" +
                "     highp float halfShortSide = min(outputSize.x, outputSize.y) * 0.5;\n" +
                "     highp float distance = length((inputTextureCoordinate - circleCenter) * outputSize) / halfShortSide;\n" +
                "     highp float blurAmount = smoothstep(circleRadius - circleInnerGradientSize, circleRadius + circleOuterGradientSize, distance);\n" +
                "     gl_FragColor = mix(originalColor, blurredColor, blurAmount * opacity);\n" +
                " }\n";

        private int circleCenterUniform = -1;
        private int circleRadiusUniform = -1;
        private int circleInnerGradientSizeUniform = -1;
        private int circleOuterGradientSizeUniform = -1;
        private int outputSizeUniform = -1;

        @Override
        protected String fragmentShaderString() {
            return CIRCLE_MASK_FRAGMENT_SHADER;
        }

        @Override
        protected void initAttributes() {
            circleCenterUniform = GLES20.glGetUniformLocation(programId, "circleCenter");
            circleRadiusUniform = GLES20.glGetUniformLocation(programId, "circleRadius");
            circleInnerGradientSizeUniform = GLES20.glGetUniformLocation(programId, "circleInnerGradientSize");
            circleOuterGradientSizeUniform = GLES20.glGetUniformLocation(programId, "circleOuterGradientSize");
            outputSizeUniform = GLES20.glGetUniformLocation(programId, "outputSize");
        }

        @Override
        public void processAdditionalRenderOptionsBuffer(JBGLImageFrameBuffer inputBuffer, JBGLImageFrameBuffer outputBuffer, FloatBuffer positionBuffer) {
            super.processAdditionalRenderOptionsBuffer(inputBuffer, outputBuffer, positionBuffer);

            float centerX = JBGLFilterCircleMaskResizeFastBlur.this.getFlip() == JBFlip.VERTICAL_AXIS ? 1f - circleCenter.x : circleCenter.x;
            float centerY = JBGLFilterCircleMaskResizeFastBlur.this.getFlip() == JBFlip.HORIZONTAL_AXIS ? 1f - circleCenter.y : circleCenter.y;

            GLES20.glUniform2f(circleCenterUniform, centerX, centerY);
            GLES20.glUniform1f(circleRadiusUniform, circleRadius);
            GLES20.glUniform1f(circleInnerGradientSizeUniform, circleInnerGradientSize);
            GLES20.glUniform1f(circleOuterGradientSizeUniform, circleOuterGradientSize);
            GLES20.glUniform2f(outputSizeUniform, outputBuffer.size.width, outputBuffer.size.height);
        }
    }
}
