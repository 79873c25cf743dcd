/*
 * Base step of an image-processing chain that can own a cache and a swap frame buffer and prepares
 * the output buffer for each run. A caller first calls
 * processInputOutputBufferWithInputOutputBuffer to size and attach the output and swap buffers
 * from outputBufferSizeWithInputBufferSize. It then calls processWithInputOutputBuffer, which here
 * only swaps the pair and, when finished, frees the owned buffers. Subclasses opt into buffer
 * ownership through useCacheBuffer and useSwapBuffer. release, which finalize also calls, invokes
 * destroy at most once per instance.
 */
package com.privodex.lib.gl.process;

import com.privodex.lib.gl.JBGLImageFrameBuffer;
import com.privodex.lib.gl.JBGLImageFrameBufferInputOutput;
import com.privodex.lib.others.JBFlip;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.geometry.JBSize;

import java.util.HashMap;

public class JBGLProcess {

	private final String TAG = "JBGLProcess";
	
	public String name;
	public String keyName;
	
	public boolean skip;
	
	public HashMap<String, Object> info;

	/**
	 * Created and marked managed by processInputOutputBufferWithInputOutputBuffer when useCache is
	 * true. It is recreated whenever the required output size changes.
	 */
	protected JBGLImageFrameBuffer cacheBuffer;
	protected JBGLImageFrameBuffer swapBuffer;

    /**
     * Set by the first release so that later calls, including the one from finalize, skip destroy.
     */
    protected boolean released;

    private float opacity;
    private JBFlip flip = JBFlip.NONE;
    private JBOrientation orientation = JBOrientation.DEGREE_0;

	public JBGLProcess() {}
	
	/**
	 * The info map reference is shared, not copied. Opacity is read through getOpacity so that
	 * subclass overrides apply. Flip, orientation and skip are not copied.
	 */
	public void initWithProcess(JBGLProcess process) {
		this.name = process.name;
		this.keyName = process.keyName;
		this.opacity = process.getOpacity();
		this.info = process.info;
	}

	// MARK: - 리소스 관리

	public void clear() {}

    @Override
    protected void finalize() throws Throwable {
        this.release();
        super.finalize();
    }

    public void release() {
        if (!released) {
            released = true;

            destroy();
        }
    }

    public void destroy() {
        // The base versions of both flags return false, so destroy frees nothing unless a subclass
        // overrides them.
        if (useCacheBuffer()) releaseCacheBuffer();
        if (useSwapBuffer()) releaseSwapBuffer();
    }
	
	// MARK: - Flip/Orientation
	
	public void setFlip(JBFlip flip) {
		this.flip = flip;
	}
	
	public JBFlip getFlip() {
		return flip;
	}
	
	public void setOrientation(JBOrientation orientation) {
		this.orientation = orientation;
	}
	
	public JBOrientation getOrientation() {
		return orientation;
	}
	
	// MARK: - Opacity

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }
    
	public float getOpacity() {
		return opacity;
	}
	
	// MARK: - 이미지 버퍼 호환

    public boolean isEqualBufferSizeWithInputBufferSize(JBSize<Integer> inputBufferSize) {
        return inputBufferSize.equals(outputBufferSizeWithInputBufferSize(inputBufferSize));
    }

    public JBSize<Integer> outputBufferSizeWithInputBufferSize(JBSize<Integer> inputBufferSize) {
        return inputBufferSize;
    }

    // MARK: - 이미지 버퍼

    public boolean useCacheBuffer() {
        return false;
    }

    public boolean useSwapBuffer() {
        return false;
    }

    public JBGLImageFrameBuffer cacheBuffer() {
        return cacheBuffer;
    }

    public JBGLImageFrameBuffer swapBuffer() {
        return swapBuffer;
    }

    public void releaseCacheBuffer() {
        if (cacheBuffer != null) {
            cacheBuffer.destroy();
            cacheBuffer = null;
        }
    }

    public void releaseSwapBuffer() {
        if (swapBuffer != null) {
            swapBuffer.destroy();
            swapBuffer = null;
        }
    }

    public JBGLImageFrameBufferInputOutput processInputOutputBufferWithInputOutputBuffer(JBGLImageFrameBufferInputOutput inputOutputBuffer) {
    	return processInputOutputBufferWithInputOutputBuffer(
    			inputOutputBuffer, useCacheBuffer(), useSwapBuffer());
    }

	/**
	 * Sizes the output from the input buffer, then attaches either the reusable cache buffer or a
	 * plain output buffer, and optionally a swap buffer, to the same pair object it returns.
	 */
	public JBGLImageFrameBufferInputOutput processInputOutputBufferWithInputOutputBuffer(JBGLImageFrameBufferInputOutput inputOutputBuffer, boolean useCache, boolean useSwap) {
        // 필요 버퍼 크기 확인
        JBSize<Integer> outputBufferSize = outputBufferSizeWithInputBufferSize(inputOutputBuffer.inputBuffer.size);

        // 캐시 버퍼 사용 여부에 따른 outputBuffer 준비
        if (useCache) {
        	// The cache buffer is reused across runs and rebuilt only when it is missing or the
        	// required size changed.
        	if (cacheBuffer == null) {
        	    cacheBuffer = new JBGLImageFrameBuffer(outputBufferSize);
                cacheBuffer.setTag(getClass().getName() + "=cacheBuffer");
                cacheBuffer.setManaged(true);
            } else if (!outputBufferSize.equals(this.cacheBuffer.size)) {
                cacheBuffer.destroy();
                cacheBuffer = new JBGLImageFrameBuffer(outputBufferSize);
                cacheBuffer.setTag(getClass().getName() + "=cacheBuffer");
                cacheBuffer.setManaged(true);
            }
        	inputOutputBuffer.outputBuffer = cacheBuffer;
        }
        // 캐시 버퍼 사용이 아닐 경우, 버퍼 풀을 사용하지 않고 InputOutput에 준비된 outputBuffer 사용
        else {
            // The caller's output buffer is kept when its size already matches. For example, a
            // 540x960 output under a step that needs 1080x1920 is replaced.
            if (inputOutputBuffer.outputBuffer == null || !inputOutputBuffer.outputBuffer.size.equals(outputBufferSize)) {
                // Managed buffers are some process's cache or swap buffer, so only unmanaged ones
                // are destroyed here. The replacement buffer is left unmanaged.
                if (inputOutputBuffer.outputBuffer != null && !inputOutputBuffer.outputBuffer.isManaged())
                    inputOutputBuffer.outputBuffer.destroy();
                inputOutputBuffer.outputBuffer = new JBGLImageFrameBuffer(outputBufferSize);
                inputOutputBuffer.outputBuffer.setTag(getClass().getName() + "=processInputOutput");
            }
        }

        // 스왑 버퍼 사용 여부 패스
        if (useSwap) {
        	if (swapBuffer == null) {
        	    swapBuffer = new JBGLImageFrameBuffer(outputBufferSize);
                swapBuffer.setTag(getClass().getName() + "=swapBuffer");
                swapBuffer.setManaged(true);
            } else if (!outputBufferSize.equals(this.swapBuffer.size)) {
                swapBuffer.destroy();
                swapBuffer = new JBGLImageFrameBuffer(outputBufferSize);
                swapBuffer.setTag(getClass().getName() + "=swapBuffer");
                swapBuffer.setManaged(true);
            }

        	// When useSwap is false, any swap buffer already on the pair is left in place.
        	inputOutputBuffer.swapBuffer = swapBuffer;
        }

        return inputOutputBuffer;
    }
    
    public JBGLImageFrameBufferInputOutput processWithInputOutputBuffer(JBGLImageFrameBufferInputOutput inputOutputBuffer, boolean finished) {
    	// The base step draws nothing, so the only work on the pair is this swap.
    	inputOutputBuffer.swapBuffers();
    	
    	// finished frees the cache and swap buffers, so the next call allocates them again.
    	// A cache buffer now holding the result is handed over unmanaged instead of freed.
    	if (finished) {
    		if (cacheBuffer != null && inputOutputBuffer.inputBuffer == cacheBuffer) {
    			// Clearing the managed flag lets a later unmanaged-output replacement destroy it.
    			// Nulling the field makes releaseCacheBuffer skip it.
    			cacheBuffer.setManaged(false);
    			cacheBuffer = null;
    		}
    		destroy();
    	}
    	
    	return inputOutputBuffer;
    }
	
}
