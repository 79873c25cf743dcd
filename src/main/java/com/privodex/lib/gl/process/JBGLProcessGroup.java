/*
 * Composite process that runs an ordered list of child processes as one step, feeding each child's
 * result to the next through the shared input/output pair. Flip and orientation are forwarded to
 * every child and read back from the first child. Opacity is stored on the group and forwarded to
 * children only when useGroupOpacity is set. processWithInputOutputBuffer runs the whole chain
 * synchronously on the GL thread. release and destroy reach every child before the group's own
 * buffers.
 */
package com.privodex.lib.gl.process;

import com.privodex.lib.gl.JBGLImageFrameBufferInputOutput;
import com.privodex.lib.gl.JBGLManager;
import com.privodex.lib.others.JBFlip;
import com.privodex.lib.others.JBOrientation;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class JBGLProcessGroup extends JBGLProcess {

	/**
	 * List order is run order. getProcesses returns this same list, so changes a caller makes to
	 * it change the group.
	 */
	private ArrayList<JBGLProcess> processes = new ArrayList<JBGLProcess>();
	
	public boolean useGroupOpacity = false;

    @Override
    public void release() {
        for (JBGLProcess process : processes) process.release();
        super.release();
    }

    @Override
    public void destroy() {
        for (JBGLProcess process : processes) process.destroy();
        super.destroy();
    }
	
	// MARK: - 프로세스 관리
	
	public void addProcess(JBGLProcess process) {
		processes.add(process);
	}
	
	public void removeProcess(JBGLProcess process) {
		processes.remove(process);
	}
	
	public ArrayList<JBGLProcess> getProcesses() {
		return processes;
	}
	
	/**
	 * Returns null for an index at or past the end. A negative index reaches get and throws
	 * IndexOutOfBoundsException.
	 */
	public JBGLProcess getProcess(int index) {
		JBGLProcess process = null;
		if (processes.size() > index) {
			process = processes.get(index);
		}
		return process;
	}

	// MARK: - Flip/Orientation

	@Override
	public void setFlip(JBFlip flip) {
		// The group's own flip field is not set, so the value lives only on the children.
		for (JBGLProcess process : processes) {
			process.setFlip(flip);
		}
	}
	
	@Override
	public JBFlip getFlip() {
		// The loop returns on the first child, so this reads child 0. An empty group reports NONE.
		for (JBGLProcess process : processes) {
			return process.getFlip();
		}
		
		return JBFlip.NONE;
	}
	
	@Override
	public void setOrientation(JBOrientation orientation) {
		for (JBGLProcess process : processes) {
			process.setOrientation(orientation);
		}
	}
	
	@Override
	public JBOrientation getOrientation() {
		for (JBGLProcess process : processes) {
			return process.getOrientation();
		}
		
		return JBOrientation.DEGREE_0;
	}
	
	// MARK: - Opacity
	
	@Override
	public void setOpacity(float opacity) {
		super.setOpacity(opacity);
		
		if (useGroupOpacity) {
			for (JBGLProcess process : processes) {
				process.setOpacity(opacity);
			}
		}
	}
	
	@Override
	public float getOpacity() {
		// With an empty list, the group's own stored opacity is returned even when useGroupOpacity
		// is set.
		if (useGroupOpacity && processes.size() != 0) {
			return processes.get(0).getOpacity();
		} else {
			return super.getOpacity();
		}
	}

	// MARK: - 실행
	
	@Override
	public JBGLImageFrameBufferInputOutput processWithInputOutputBuffer(final JBGLImageFrameBufferInputOutput inputOutputBuffer, final boolean finished) {
		// The Runnable can only write to an effectively final holder, so the result is passed back
		// through this reference.
		final AtomicReference<JBGLImageFrameBufferInputOutput> resultBuffer = new AtomicReference<>();

		JBGLManager.getManager().runSyncOnGLThread(new Runnable() {

			@Override
			public void run() {
				if (processes.size() > 0) {
					// FBO 준비 (InputOutput 연결 및 교체)
					resultBuffer.set(inputOutputBuffer);

					for (JBGLProcess process : processes) {
						// Each child resizes or replaces the pair's buffers for its own output
						// size before it runs, so sizes can change step by step.
						resultBuffer.set(process.processInputOutputBufferWithInputOutputBuffer(resultBuffer.get()));
						process.processWithInputOutputBuffer(resultBuffer.get(), finished);
						// Besides any swap a child does itself, the loop swaps after each child
						// and once more after the loop. Changing how many swaps happen changes
						// which buffer the caller receives as input and which as output.
						resultBuffer.get().swapBuffers();
					}
					resultBuffer.get().swapBuffers();
				}
				else {
					resultBuffer.set(inputOutputBuffer);
					// An empty group passes the frame through by aliasing the output to the input.
					resultBuffer.get().outputBuffer = resultBuffer.get().inputBuffer;
				}
			}
		});

    	// When finished, destroy runs again after the chain so that the children's and the group's
    	// own cache and swap buffers are released.
    	if (finished) destroy();

		return resultBuffer.get();
    }
	
}
