/*
 * Blends a processed input image into an original image on the GPU, but only for original pixels
 * in the reddish hue bands near both ends of the hue circle, and resamples the input with a
 * bicubic filter when its size differs from the output. initProgram queues a GL-thread task that
 * looks up the uniform locations. processAdditionalRenderOptionsBuffer then uses those locations
 * on each draw to upload the input size and the resize flag, and to bind the original texture on
 * unit 3. The output size follows the original buffer unless that buffer's size is zero, so the
 * original buffer must be set before any size query or draw.
 */
package com.privodex.lib.gl.process;

import android.opengl.GLES20;

import com.privodex.lib.gl.JBGLImageFrameBuffer;
import com.privodex.lib.gl.JBGLManager;
import com.privodex.lib.others.geometry.JBSize;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class JBGLFilterSmoothingResizeSkinMask extends JBGLFilter {

	private static final String TAG = "ResizeSkinMask";
	
    /**
     * Uniform locations are filled in by UniformLocationLoader on the GL thread after initProgram,
     * and they keep their default value of 0 until that task runs.
     */
    protected int inputTextureSizeUniform;
    protected int originalTextureUniform;
    protected int resizableUniform;

	/**
	 * Set to 1 when the last draw had input and output sizes that differ, otherwise 0. The value
	 * is uploaded to the shader's resizable uniform, which picks the bicubic path.
	 */
	private int resizable = 0;
	
    // Fragment shader.
    public static final String SMOOTHING_SKIN_MASK_FRAGMENT_SHADER = " varying highp vec2 inputTextureCoordinate;\n" +
																	 " varying highp vec2 inputTextureCoordinateBicubic;\n" +
																	 " varying highp vec2 textureScale;\n" +
																	 " \n" +
																	 " uniform sampler2D inputTexture;\n" +
														 			 " uniform sampler2D originalTexture;\n" +
														 			 " uniform highp float opacity;\n" +
																	 " uniform lowp int resizable;\n" +
														 			 " \n" +
														 			 " lowp vec2 rgb2hv(lowp vec3 c)\n" +
														 			 " {\n" +
														 			 "     lowp vec4 K = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);\n" +
														 			 "     highp vec4 p = mix(vec4(c.bg, K.wz), vec4(c.gb, K.xy), step(c.b, c.g));\n" +
														 			 "     highp vec4 q = mix(vec4(p.xyw, c.r), vec4(c.r, p.yzx), step(p.x, c.r));\n" +
														 			 "     \n" +
														 			 "     highp float d = q.x - min(q.w, q.y);\n" +
														 			 "     highp float e = 1.0e-10;\n" +
														 			 "     lowp vec2 hv = vec2(abs(q.z + (q.w - q.y) / (6.0 * d + e)), q.x);\n" +
														 			 "     \n" +
														 			 "     return hv;\n" +
														 			 " }\n" +
														 			 " \n" +
														 			 " lowp float hv2opacity(lowp vec2 hv){\n" +
														 			 "     if(hv.y < 0.2)\n" +
														 			 "         return 0.0;\n" +
														 			 "     else{\n" +
														 			 "         lowp float op = 1.0;\n" +
														 			 "         if(hv.y < 0.3)\n" +
														 			 "             op = (hv.y - 0.2) / 0.1;\n" +
														 			 "         \n" +
														 			 "         if(hv.x >= 0.91 || hv.x <= 0.17)\n" +
														 			 "             return op;\n" +
														 			 "         else if(hv.x >= 0.88)\n" +
														 			 "             return op * (hv.x - 0.88) / 0.03;\n" +
														 			 "         else if(hv.x <= 0.2)\n" +
														 			 "             return op * (0.2 - hv.x) / 0.03;\n" +
														 			 "         else\n" +
														 			 "             return 0.0;\n" +
														 			 "     }\n" +
														 			 " }\n" +
														 			 " \n" +
														 			 " lowp float rgb2opacity(lowp vec3 c){\n" +
														 			 "     lowp float length = length(c);\n" +
														 			 "     if(length < 0.2 || c.x < c.y || c.x < c.z)\n" +
														 			 "         return 0.0;\n" +
														 			 "     else {\n" +
														 			 "         if(length < 0.3)\n" +
														 			 "             return (0.3 - length) / 0.1;\n" +
														 			 "         else\n" +
														 			 "             return 1.0;\n" +
														 			 "     }\n" +
														 			 " }\n" +
																	 " \n" +
																	 " highp vec4 cubic(highp float x)\n" +
																	 " {\n" +
																	 "     highp float x2 = x * x;\n" +
																	 "     highp float x3 = x2 * x;\n" +
																	 "     highp vec4 w;\n" +
																	 "     w.x =        -x3 + 3.0 * x2 - 3.0 * x + 1.0;\n" +
																	 "     w.y =  3.0 *  x3 - 6.0 * x2           + 4.0;\n" +
																	 "     w.z = -3.0 *  x3 + 3.0 * x2 + 3.0 * x + 1.0;\n" +
																	 "     w.w =  x3;\n" +
																	 "     \n" +
																	 "     return w / 6.0;\n" +
																	 " }\n" +
																	 " \n" +
																	 " void main()\n" +
																	 " {\n" +
																	 "     lowp vec4 inputColor = texture2D(originalTexture, inputTextureCoordinate);\n" +
																	 "     lowp vec2 hv = rgb2hv(inputColor.rgb);\n" +
																	 "     \n" +
																	 "     if(hv.y <= 0.2 || (hv.x < 0.88 && hv.x > 0.17) || opacity == 0.0) {\n" +
																	 "         gl_FragColor = inputColor;\n" +
																	 "     }\n" +
																	 "     else {\n" +
																	 "         lowp float op = opacity * hv2opacity(hv);\n" +
																	 "         if(resizable != 0) {\n" +
																	 "             highp float fx = fract(inputTextureCoordinateBicubic.x);\n" +
																	 "             highp float fy = fract(inputTextureCoordinateBicubic.y);\n" +
																	 "             highp vec2 inputTextureCoord = vec2(inputTextureCoordinateBicubic.x - fx,\n" +
																	 "                                                 inputTextureCoordinateBicubic.y - fy);\n" +
																	 "             \n" +
																	 "             highp vec4 xcubic = cubic(fx);\n" +
																	 "             highp vec4 ycubic = cubic(fy);\n" +
																	 "             \n" +
																	 "             highp vec4 c = vec4(inputTextureCoord.x - 0.5,\n" +
																	 "                                 inputTextureCoord.x + 1.5,\n" +
																	 "                                 inputTextureCoord.y - 0.5,\n" +
																	 "                                 inputTextureCoord.y + 1.5);\n" +
																	 "             \n" +
																	 "             highp vec4 s = vec4(xcubic.x + xcubic.y,\n" +
																	 "                                 xcubic.z + xcubic.w,\n" +
																	 "                                 ycubic.x + ycubic.y,\n" +
																	 "                                 ycubic.z + ycubic.w);\n" +
																	 "             \n" +
																	 "             highp vec4 offset = c + vec4(xcubic.y,\n" +
																	 "                                          xcubic.w,\n" +
																	 "                                          ycubic.y,\n" +
																	 "                                          ycubic.w) / s;\n" +
																	 "             \n" +
																 	 "             highp vec4 sample0 = texture2D(inputTexture, vec2(offset.x, offset.z) * textureScale);\n" +
																 	 "             highp vec4 sample1 = texture2D(inputTexture, vec2(offset.y, offset.z) * textureScale);\n" +
																 	 "             highp vec4 sample2 = texture2D(inputTexture, vec2(offset.x, offset.w) * textureScale);\n" +
																 	 "             highp vec4 sample3 = texture2D(inputTexture, vec2(offset.y, offset.w) * textureScale);\n" +
																	 "             \n" +
																 	 "             highp float sx = s.x / (s.x + s.y);\n" +
																 	 "             highp float sy = s.z / (s.z + s.w);\n" +
																 	 "             \n" +
																 	 "             lowp vec4 targetColor = mix(mix(sample3, sample2, sx),\n" +
																 	 "                                         mix(sample1, sample0, sx), sy);\n" +
																	 "             gl_FragColor = mix(inputColor, targetColor, op);\n" +
																	 "         }\n" +
																	 "         else {\n" +
																	 "             lowp vec4 targetColor = texture2D(inputTexture, inputTextureCoordinate);\n" +
																	 "             gl_FragColor = mix(inputColor, targetColor, op);\n" +
																	 "         }\n" +
																	 "     }\n" +
																	 " }\n";

	// Vertex shader
	public static final String SMOOTHING_SKIN_MASK_VERTEX_SHADER = " attribute vec4 position;\n" +
																   " attribute vec4 inputTextureCoordinateIn;\n" +
																   " \n" +
																   " uniform vec2 inputTextureSize;\n" +
																   " varying vec2 inputTextureCoordinate;\n" +
																   " varying vec2 inputTextureCoordinateBicubic;\n" +
																   " varying vec2 textureScale;\n" +
																   " \n" +
																   " void main()\n" +
																   " {\n" +
																   "     gl_Position = position;\n" +
																   "     \n" +
																   "     textureScale = 1.0 / inputTextureSize;\n" +
																   "     inputTextureCoordinate = inputTextureCoordinateIn.xy;\n" +
																   "     inputTextureCoordinateBicubic = inputTextureCoordinateIn.xy * inputTextureSize;\n" +
																   " }\n";

	/**
	 * Its texture is sampled as originalTexture on unit 3, and its size sets the output size. Both
	 * uses dereference it, so it must be non-null before a draw.
	 */
	private JBGLImageFrameBuffer originalBuffer;

	public JBGLImageFrameBuffer getOriginalBuffer() {
		return originalBuffer;
	}

	public void setOriginalBuffer(JBGLImageFrameBuffer buffer) {
		originalBuffer = buffer;
	}

	/**
	 * Binds the context because glGetUniformLocation needs a current context that owns programId.
	 * It unbinds afterwards so the context is not left attached to the GL thread.
	 */
	class UniformLocationLoader implements Runnable {
		@Override
		public void run() {
			JBGLManager.getManager().bindContext();
			inputTextureSizeUniform = GLES20.glGetUniformLocation(programId, "inputTextureSize");
			originalTextureUniform = GLES20.glGetUniformLocation(programId, "originalTexture");
			resizableUniform = GLES20.glGetUniformLocation(programId, "resizable");
			JBGLManager.getManager().unbindContext();
		}
    }
    
    @Override
    protected void initProgram() {
    	super.initProgram();

    	// The lookup runs asynchronously, so the uniform fields may not be set yet when
    	// initProgram returns.
    	JBGLManager.getManager().runAsyncOnGLThread(new UniformLocationLoader());
    }

    @Override
    protected String fragmentShaderString() {
        // The shader converts each original color to hue and value, both in 0..1. Pixels with
        // value at most 0.2, hue strictly between 0.17 and 0.88, or opacity 0 keep the original
        // color. Otherwise the weight is opacity times two ramps: value ramps up from 0.2 to 0.3,
        // and hue ramps up from 0.88 to 0.91. For example, value 0.25 and hue 0.895 give 0.5 × 0.5
        // = 0.25 of the input color. With resizable set, four bilinear taps form a cubic B-spline.
        // At fraction 0 the weights are 1/6, 4/6, 1/6, 0, so the first tap lands 0.3 texel past
        // the integer coordinate with weight 5/6.
        return SMOOTHING_SKIN_MASK_FRAGMENT_SHADER;
    }

    @Override
    protected String vertexShaderString() {
        // Positions pass through unchanged. The 0..1 coordinate is also emitted in texel units,
        // multiplied by inputTextureSize, so u 0.5 on a 540-wide input becomes 270. The shader
        // also emits 1/inputTextureSize, which the bicubic taps multiply by to return to 0..1
        // coordinates.
        return SMOOTHING_SKIN_MASK_VERTEX_SHADER;
    }

    @Override
    public JBSize<Integer> outputBufferSizeWithInputBufferSize(JBSize<Integer> inputBufferSize) {
    	// With a 1080x1920 original and a 540x960 input, the output is 1080x1920. A zero-size
    	// original makes the output equal the input. A null originalBuffer throws
    	// NullPointerException.
    	return originalBuffer.size.equals(JBSize.getIntZeroSize()) ? inputBufferSize : originalBuffer.size;
    }

    @Override
    public void processAdditionalRenderOptionsBuffer(JBGLImageFrameBuffer inputBuffer, JBGLImageFrameBuffer outputBuffer, FloatBuffer additionalRenderOptionsBuffer) {
    	// The integer width and height are sent as floats into the vec2 uniform that the vertex
    	// shader scales by and inverts.
    	GLES20.glUniform2f(inputTextureSizeUniform, inputBuffer.size.width.intValue(), inputBuffer.size.height.intValue());
    	
    	// For example, a 540x960 input drawn into a 1080x1920 output sets resizable to 1. Equal
    	// sizes set it to 0 and use the single-sample path.
    	resizable = !inputBuffer.size.equals(outputBuffer.size) ? 1 : 0;
    	GLES20.glUniform1i(resizableUniform, resizable);
    	
    	// Unit 3 holds the original texture. Selecting it first makes both the binding query and
    	// glBindTexture act on that unit.
    	GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
    	IntBuffer activeTexIntBuffer = IntBuffer.allocate(1);
    	GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, activeTexIntBuffer);
    	// The current binding is read first so that rebinding the same texture is skipped.
    	if(activeTexIntBuffer.get() != originalBuffer.getTextureId()) {
    		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, originalBuffer.getTextureId());
    	}
    	// The sampler uniform takes the unit index 3, not the texture id.
    	GLES20.glUniform1i(originalTextureUniform, 3);
    }

}
