/*
 * Host wiring of the GPU stand-in (hostdevice.SoftwareGpu): the GLES20 calls that decide what a
 * draw into the window shows (bound texture and frame buffer, viewport, the draw) reach it.
 */
package hostdevice;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

@Implements(GLES20.class)
public class ShadowGpuGLES20 extends ShadowGLES20 {

    @Implementation
    protected static void glBindTexture(int target, int texture) {
        SoftwareGpu.bindTexture(texture);
    }

    @Implementation
    protected static void glBindFramebuffer(int target, int framebuffer) {
        SoftwareGpu.bindFramebuffer(framebuffer);
    }

    @Implementation
    protected static void glViewport(int x, int y, int width, int height) {
        SoftwareGpu.viewport(width, height);
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        SoftwareGpu.drawArrays();
    }
}
