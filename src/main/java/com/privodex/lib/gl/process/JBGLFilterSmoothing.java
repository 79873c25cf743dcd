package com.privodex.lib.gl.process;

import com.privodex.lib.gl.JBGLImageFrameBuffer;
import com.privodex.lib.gl.JBGLImageFrameBufferInputOutput;
import com.privodex.lib.gl.JBGLManager;
import com.privodex.lib.others.geometry.JBSize;

/**
 * Skin smoothing in four passes: the input is scaled down so its longer side is at most the
 * resize standard length, blurred horizontally and vertically, and then mixed back over the
 * full-size input on skin-toned pixels only (JBGLFilterSmoothingResizeSkinMask), by the opacity.
 * The result goes to the output buffer, at the input's size.
 */
public class JBGLFilterSmoothing extends JBGLProcess {

    private static final int BLUR_RADIUS = 4;
    private static final float BLUR_SIGMA = 2.0f;

    private int resizeStandardLength;
    /** Rounds of horizontal and vertical blur. */
    protected int blurTimes = 1;

    private final JBGLFilterFlipRotateResize resizeFilter;
    private final JBGLFilterGaussianBlurOneSide horizontalBlurFilter;
    private final JBGLFilterGaussianBlurOneSide verticalBlurFilter;
    /** The last pass, which mixes the blurred copy over the original. */
    protected JBGLFilterSmoothingResizeSkinMask skinMaskFilter;

    private final JBGLImageFrameBufferInputOutput passes = new JBGLImageFrameBufferInputOutput();

    public JBGLFilterSmoothing() {
        this(BLUR_RADIUS, BLUR_SIGMA);
        skinMaskFilter = new JBGLFilterSmoothingResizeSkinMask();
    }

    /** The same passes with another blur; the subclass sets skinMaskFilter to its own last pass. */
    protected JBGLFilterSmoothing(int blurRadius, float blurSigma) {
        super();

        resizeFilter = new JBGLFilterFlipRotateResize() {
            @Override
            public boolean useCacheBuffer() {
                return true;
            }
        };

        horizontalBlurFilter = new JBGLFilterGaussianBlurOneSide(blurRadius, blurSigma) {
            @Override
            public boolean useCacheBuffer() {
                return true;
            }
        };
        horizontalBlurFilter.setWidthSpacing(1.0f);

        verticalBlurFilter = new JBGLFilterGaussianBlurOneSide(blurRadius, blurSigma) {
            @Override
            public boolean useCacheBuffer() {
                return true;
            }
        };
        verticalBlurFilter.setHeightSpacing(1.0f);

        setOpacity(1.0f);
    }

    /**
     * Longer side of the blurred copy; 0 blurs at full size.
     */
    public void setResizeStandardLength(int resizeStandardLength) {
        this.resizeStandardLength = resizeStandardLength;
    }

    private JBSize<Integer> getResizedSize(JBSize<Integer> size) {
        int longLength = Math.max(size.width, size.height);
        if (resizeStandardLength <= 0 || longLength <= resizeStandardLength) {
            return new JBSize<Integer>(size.width, size.height);
        }
        float scale = resizeStandardLength / (float) longLength;
        return new JBSize<Integer>(Math.max(1, Math.round(size.width * scale)), Math.max(1, Math.round(size.height * scale)));
    }

    @Override
    public JBGLImageFrameBufferInputOutput processWithInputOutputBuffer(final JBGLImageFrameBufferInputOutput inputOutputBuffer, final boolean finished) {
        JBGLManager.getManager().runSyncOnGLThread(new Runnable() {
            @Override
            public void run() {
                JBGLManager.getManager().bindContext();

                JBGLImageFrameBuffer originalBuffer = inputOutputBuffer.inputBuffer;

                // Small copy, blurred both ways; each pass renders into its filter's own buffer.
                passes.inputBuffer = originalBuffer;
                passes.outputBuffer = null;

                resizeFilter.setOutputSize(getResizedSize(originalBuffer.size));
                resizeFilter.processWithInputOutputBuffer(passes, false);

                for (int i = 0; i < blurTimes; i++) {
                    passes.swapBuffers();
                    horizontalBlurFilter.processWithInputOutputBuffer(passes, false);
                    passes.swapBuffers();
                    verticalBlurFilter.processWithInputOutputBuffer(passes, false);
                }

                // Mixed over the original, at the original's size, into the caller's output.
                JBGLImageFrameBufferInputOutput mix = new JBGLImageFrameBufferInputOutput();
                mix.inputBuffer = passes.outputBuffer;
                mix.outputBuffer = inputOutputBuffer.outputBuffer;

                skinMaskFilter.setOriginalBuffer(originalBuffer);
                skinMaskFilter.setOpacity(getOpacity());
                skinMaskFilter.processWithInputOutputBuffer(mix, false);

                inputOutputBuffer.outputBuffer = mix.outputBuffer;

                passes.releaseBuffers();

                JBGLManager.getManager().unbindContext();
            }
        });

        if (finished) destroy();

        return inputOutputBuffer;
    }

    @Override
    public void destroy() {
        resizeFilter.destroy();
        horizontalBlurFilter.destroy();
        verticalBlurFilter.destroy();
        skinMaskFilter.destroy();
        super.destroy();
    }

    @Override
    public void release() {
        if (!released) {
            resizeFilter.release();
            horizontalBlurFilter.release();
            verticalBlurFilter.release();
            skinMaskFilter.release();
        }
        super.release();
    }
}
