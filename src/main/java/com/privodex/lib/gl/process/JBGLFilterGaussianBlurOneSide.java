/*
 * Generates a one-direction Gaussian blur shader pair from a radius and sigma. At render time it
 * passes a texel step so samples run along the vector (widthSpacing/width, heightSpacing/height).
 * Both generators compute the same normalized weights. The vertex shader precomputes up to 15
 * sample coordinates, merging each pair of neighbouring taps into one interpolated fetch. The
 * fragment shader weights those samples and fetches any taps beyond that cap itself. A radius
 * below 1 yields a plain copy shader.
 */
package com.privodex.lib.gl.process;

import android.opengl.GLES20;

import com.privodex.lib.gl.JBGLImageFrameBuffer;

import java.nio.FloatBuffer;

public class JBGLFilterGaussianBlurOneSide extends JBGLFilter {

    private static final String TAG = "GaussianBlurOneSide";

    private int blurRadius = 4;
    private float blurSigma = 2.0f;

    /**
     * texelWidth and texelHeight are recomputed from the spacings and the input size on every
     * render, so they reflect the last rendered input.
     */
    protected float texelWidth;
    protected float texelHeight;
    protected float widthSpacing = 0.0f;
    protected float heightSpacing = 0.0f;

    /**
     * -1 marks an uncached uniform location; initAttributes fills it once and keeps it afterwards.
     */
    protected int texelWidthUniform = -1;
    protected int texelHeightUniform = -1;

    public JBGLFilterGaussianBlurOneSide() {
        super(false);       // 상속자가 programId 를 가져야 하므로 false 값 넣어 줌.
        initProgram();
    }

    /**
     * Radius and sigma are assigned before initProgram because both shader strings are generated
     * from them.
     */
    public JBGLFilterGaussianBlurOneSide(int blurRadius, float blurSigma) {
        super(false);       // 상속자가 programId 를 가져야 하므로 false 값 넣어 줌.
        this.blurRadius = blurRadius;
        this.blurSigma = blurSigma;

        initProgram();
    }

    public static String gaussianOneSideFragmentShaderString(int radius, float sigma) {
        String fragmentShaderString;
        if (radius < 1) {
            fragmentShaderString = " varying highp vec2 inputTextureCoordinate;\n" +
                    " \n" +
                    " uniform sampler2D inputTexture;\n" +
                    " \n" +
                    " void main()\n" +
                    " {\n" +
                    "     gl_FragColor = texture2D(inputTexture, inputTextureCoordinate);\n" +
                    " }\n";
            return fragmentShaderString;
        }

        // First, generate the normal Gaussian weights for a given sigma
        double[] standardGaussianWeights = new double[radius+2];
        double sumOfWeights = 0.0;
        for (int currentGaussianWeightIndex = 0; currentGaussianWeightIndex < (radius+1); currentGaussianWeightIndex++) {
            // Computes w(i) = exp(-i²/(2σ²)) / sqrt(2πσ²) for i from 0 to radius.
            standardGaussianWeights[currentGaussianWeightIndex] = (1.0 / Math.sqrt(Math.pow(sigma, 2.0) * (2.0 * Math.PI))) * Math.exp(-Math.pow(currentGaussianWeightIndex, 2.0) / (2.0 * Math.pow(sigma, 2.0)));

            if (currentGaussianWeightIndex == 0) {
                sumOfWeights += standardGaussianWeights[currentGaussianWeightIndex];
            } else {
                // Each non-center weight counts twice because every tap is sampled on both sides
                // of the center.
                sumOfWeights += 2.0 * standardGaussianWeights[currentGaussianWeightIndex];
            }
        }

        // Next, normalize these weights to prevent the clipping of the Gaussian curve at the end of the discrete samples from reducing luminance
        for (int currentGaussianWeightIndex = 0; currentGaussianWeightIndex < (radius+1); currentGaussianWeightIndex++) {
            // After dividing, w(0) + 2·(w(1)+…+w(radius)) equals 1, so a uniform image keeps its
            // brightness.
            standardGaussianWeights[currentGaussianWeightIndex] = standardGaussianWeights[currentGaussianWeightIndex] / sumOfWeights;
        }

        // From these weights we calculate the offsets to read interpolated values from
        int numberOfOptimizedOffsets = Math.min(radius / 2 + (radius % 2), 7);

        fragmentShaderString = "uniform sampler2D inputTexture;\n" +
                "uniform highp float texelWidth;\n" +
                "uniform highp float texelHeight;\n\n" +
                "varying highp vec2 blurCoordinates[" + (2 * numberOfOptimizedOffsets + 1) + "];\n\n" +
                "void main()\n" +
                "{\n" +
                "    lowp vec4 sum = vec4(0.0);\n" +
                "sum += texture2D(inputTexture, blurCoordinates[0]) * " + standardGaussianWeights[0] + ";\n";


        double optimizedWeight;
        for (int currentBlurCoordinateIndex = 0; currentBlurCoordinateIndex < numberOfOptimizedOffsets; currentBlurCoordinateIndex++) {
            double firstWeight = standardGaussianWeights[currentBlurCoordinateIndex * 2 + 1];
            double secondWeight = standardGaussianWeights[currentBlurCoordinateIndex * 2 + 2];
            // Both mirrored samples get w(2k+1)+w(2k+2), because one interpolated fetch stands in
            // for two taps. The index math must match the vertex shader's loop, which places the
            // coordinates.
            optimizedWeight = firstWeight + secondWeight;

            fragmentShaderString += "sum += texture2D(inputTexture, blurCoordinates[" + ((currentBlurCoordinateIndex * 2) + 1) + "]) * " + optimizedWeight + ";\n";
            fragmentShaderString += "sum += texture2D(inputTexture, blurCoordinates[" + ((currentBlurCoordinateIndex * 2) + 2) + "]) * " + optimizedWeight + ";\n";
        }
        // Offsets beyond the varying limit are sampled directly in the fragment shader
        if( (radius / 2 + (radius % 2)) > numberOfOptimizedOffsets )
        {
            fragmentShaderString += "highp vec2 singleStepOffset = vec2(texelWidth, texelHeight);\n";
            int count = radius / 2 + (radius % 2);
            for( int i=(2*numberOfOptimizedOffsets)+1; i<((2*count)+1); i+=2 )
            {
                double first_weight = standardGaussianWeights[i];
                double second_weight = standardGaussianWeights[i+1];
                optimizedWeight = first_weight + second_weight;
                // The fetch point sits between the two taps, weighted by their weights. Equal
                // weights at i=15 give offset 15.5, so bilinear filtering returns their average.
                double optimized_offset = (i*first_weight + (i+1)*second_weight) / optimizedWeight;

                fragmentShaderString += "sum += texture2D(inputTexture, blurCoordinates[0] + singleStepOffset * " + optimized_offset + ") * " + optimizedWeight + ";\n";
                fragmentShaderString += "sum += texture2D(inputTexture, blurCoordinates[0] - singleStepOffset * " + optimized_offset + ") * " + optimizedWeight + ";\n";
            }
        }

        // Footer
        fragmentShaderString += "gl_FragColor = sum;\n}\n";

        return fragmentShaderString;
    }

    /**
     * Must generate the same pair count and index layout as gaussianOneSideFragmentShaderString,
     * because the fragment shader reads blurCoordinates by those indices.
     */
    public static String gaussianOneSideVertexShaderString(int radius, float sigma) {
        String vertexShaderForOptimizedGaussianBlur;
        if (radius < 1) {
            vertexShaderForOptimizedGaussianBlur = " attribute vec4 position;\n" +
                    " attribute vec4 inputTextureCoordinateIn;\n" +
                    " \n" +
                    " varying vec2 inputTextureCoordinate;\n" +
                    " \n" +
                    " void main()\n" +
                    " {\n" +
                    "     gl_Position = position;\n" +
                    "     inputTextureCoordinate = inputTextureCoordinateIn.xy;\n" +
                    " }\n";
            return vertexShaderForOptimizedGaussianBlur;
        }

        // First, generate the normal Gaussian weights for a given sigma
        double[] standardGaussianWeights = new double[radius+2];
        double sumOfWeights = 0.0;
        for (int currentGaussianWeightIndex = 0; currentGaussianWeightIndex < (radius+1); currentGaussianWeightIndex++) {
            standardGaussianWeights[currentGaussianWeightIndex] = (1.0 / Math.sqrt(Math.pow(sigma, 2.0) * (2.0 * Math.PI))) * Math.exp(-Math.pow(currentGaussianWeightIndex, 2.0) / (2.0 * Math.pow(sigma, 2.0)));

            if (currentGaussianWeightIndex == 0) {
                sumOfWeights += standardGaussianWeights[currentGaussianWeightIndex];
            } else {
                sumOfWeights += 2.0 * standardGaussianWeights[currentGaussianWeightIndex];
            }
        }

        // Next, normalize these weights to prevent the clipping of the Gaussian curve at the end of the discrete samples from reducing luminance
        for (int currentGaussianWeightIndex = 0; currentGaussianWeightIndex < (radius+1); currentGaussianWeightIndex++) {
            standardGaussianWeights[currentGaussianWeightIndex] = standardGaussianWeights[currentGaussianWeightIndex] / sumOfWeights;
        }

        // From these weights we calculate the offsets to read interpolated values from
        int numberOfOptimizedOffsets = Math.min(radius / 2 + (radius % 2), 7);
        double[] optimizedGaussianOffsets = new double[numberOfOptimizedOffsets];

        for (int currentOptimizedOffset = 0; currentOptimizedOffset < numberOfOptimizedOffsets; currentOptimizedOffset++) {
            double firstWeight = standardGaussianWeights[currentOptimizedOffset*2 + 1];
            double secondWeight = standardGaussianWeights[currentOptimizedOffset*2 + 2];

            double optimizedWeight = firstWeight + secondWeight;

            // Example: if w(1)=0.3 and w(2)=0.1, the offset is (1·0.3 + 2·0.1)/0.4 = 1.25 texels
            // from the center.
            optimizedGaussianOffsets[currentOptimizedOffset] = ((currentOptimizedOffset*2 + 1) * firstWeight + (currentOptimizedOffset*2 + 2) * secondWeight) / optimizedWeight;
        }

        vertexShaderForOptimizedGaussianBlur = "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinateIn;\n\n" +
                "uniform float texelWidth;\n" +
                "uniform float texelHeight;\n\n" +
                "varying vec2 blurCoordinates[" + (2 * numberOfOptimizedOffsets + 1) + "];\n\n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    \n" +
                "    vec2 singleStepOffset = vec2(texelWidth, texelHeight);\n" +
                "blurCoordinates[0] = inputTextureCoordinateIn.xy;\n";

        for (int currentOptimizedOffset = 0; currentOptimizedOffset < numberOfOptimizedOffsets; currentOptimizedOffset++) {
            // Odd indices get the positive offset and even indices the mirrored negative one,
            // matching the pairs the fragment shader weights equally.
            vertexShaderForOptimizedGaussianBlur += "blurCoordinates[" + ((currentOptimizedOffset * 2) + 1) + "] = inputTextureCoordinateIn.xy + singleStepOffset * " + optimizedGaussianOffsets[currentOptimizedOffset] + ";\n";
            vertexShaderForOptimizedGaussianBlur += "blurCoordinates[" + ((currentOptimizedOffset * 2) + 2) + "] = inputTextureCoordinateIn.xy - singleStepOffset * " + optimizedGaussianOffsets[currentOptimizedOffset] + ";\n";
        }

        // Footer
        vertexShaderForOptimizedGaussianBlur += "}\n";

        return vertexShaderForOptimizedGaussianBlur;
    }

    @Override
    protected String fragmentShaderString() {
        return gaussianOneSideFragmentShaderString(blurRadius, blurSigma);
    }

    public float getHeightSpacing() {
        return heightSpacing;
    }

    public float getWidthSpacing() {
        return widthSpacing;
    }

    @Override
    protected void initAttributes() {
        // Lookups run only while the location is unset, so repeated calls do not query the program
        // again.
        if (texelWidthUniform == -1) {
            texelWidthUniform = GLES20.glGetUniformLocation(programId, "texelWidth");
        }

        if (texelHeightUniform == -1) {
            texelHeightUniform = GLES20.glGetUniformLocation(programId, "texelHeight");
        }
    }

    @Override
    public void processAdditionalRenderOptionsBuffer(JBGLImageFrameBuffer inputFrameBuffer, JBGLImageFrameBuffer outputFrameBuffer, FloatBuffer renderSquareVertexBuffer) {
        // Spacing is divided by the input size to get a step in texture coordinates. Example:
        // widthSpacing 1.0 on a 640-wide input gives 1/640, one pixel. With both spacings at their
        // default 0.0, every sample lands on the center.
        texelWidth = widthSpacing / inputFrameBuffer.size.width;
        texelHeight = heightSpacing / inputFrameBuffer.size.height;

        GLES20.glUniform1f(texelWidthUniform, texelWidth);
        GLES20.glUniform1f(texelHeightUniform, texelHeight);

    }

    public void setHeightSpacing(float heightSpacing) {
        this.heightSpacing = heightSpacing;
    }

    public void setWidthSpacing(float widthSpacing) {
        this.widthSpacing = widthSpacing;
    }

    @Override
    protected String vertexShaderString() {
        return gaussianOneSideVertexShaderString(blurRadius, blurSigma);
    }

}
