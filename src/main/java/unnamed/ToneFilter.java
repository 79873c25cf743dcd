package unnamed;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * GPU colour filter made of one colour matrix: saturation, then a sepia blend, then channel
 * gains, then contrast about mid-grey and a brightness shift. The filters of the filter screen are
 * settings of it.
 */
public class ToneFilter extends GPUImageFilter {
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp mat4 colorMatrix;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(clamp((colorMatrix * vec4(color.rgb, 1.0)).rgb, 0.0, 1.0), color.a);\n"
            + "}\n";

    private static final float LUMA_R = 0.2126f, LUMA_G = 0.7152f, LUMA_B = 0.0722f;

    /** 4x4 matrix in column order, the last column holding the offsets. */
    final float[] matrix;
    private int matrixLocation;

    /**
     * @param saturation 0 grey, 1 unchanged, above 1 stronger colours
     * @param contrast   1 unchanged; scales distances from mid-grey
     * @param brightness added to each channel, -1..1
     * @param red        gain of the red channel
     * @param green      gain of the green channel
     * @param blue       gain of the blue channel
     * @param sepia      0 none .. 1 full sepia tone
     */
    public ToneFilter(float saturation, float contrast, float brightness, float red, float green, float blue, float sepia) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        float[][] m = identity();
        m = multiply(saturationMatrix(saturation), m);
        m = multiply(sepiaMatrix(sepia), m);
        m = multiply(diagonal(red, green, blue), m);
        float[][] contrastShift = diagonal(contrast, contrast, contrast);
        for (int row = 0; row < 3; row++) {
            contrastShift[row][3] = 0.5f * (1 - contrast) + brightness;
        }
        m = multiply(contrastShift, m);
        matrix = new float[16];
        for (int column = 0; column < 4; column++) {
            for (int row = 0; row < 4; row++) {
                matrix[column * 4 + row] = m[row][column];
            }
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        matrixLocation = GLES20.glGetUniformLocation(getProgram(), "colorMatrix");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setUniformMatrix4f(matrixLocation, matrix);
    }

    private static float[][] identity() {
        return diagonal(1, 1, 1);
    }

    private static float[][] diagonal(float r, float g, float b) {
        return new float[][]{{r, 0, 0, 0}, {0, g, 0, 0}, {0, 0, b, 0}, {0, 0, 0, 1}};
    }

    private static float[][] saturationMatrix(float s) {
        float[][] m = identity();
        float[] luma = {LUMA_R, LUMA_G, LUMA_B};
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                m[row][column] = (1 - s) * luma[column] + (row == column ? s : 0);
            }
        }
        return m;
    }

    private static float[][] sepiaMatrix(float amount) {
        float[][] sepia = {{0.393f, 0.769f, 0.189f}, {0.349f, 0.686f, 0.168f}, {0.272f, 0.534f, 0.131f}};
        float[][] m = identity();
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                m[row][column] = amount * sepia[row][column] + (1 - amount) * (row == column ? 1 : 0);
            }
        }
        return m;
    }

    private static float[][] multiply(float[][] a, float[][] b) {
        float[][] m = new float[4][4];
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 4; column++) {
                for (int k = 0; k < 4; k++) {
                    m[row][column] += a[row][k] * b[k][column];
                }
            }
        }
        return m;
    }
}
