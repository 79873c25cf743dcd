/*
 * Host wiring of the GPU stand-in (hostdevice.SoftwareGpu) for GLSurfaceView's GL thread under
 * Robolectric. Robolectric loads javax.microedition.khronos.opengles.GL into its sandbox but leaves
 * EGLContext to the application class loader, so GLSurfaceView's own EGLContext.getGL() call fails
 * to link. The app draws through GLES20 and never uses the GL 1.x object, so there is none.
 */
package hostdevice;

import javax.microedition.khronos.opengles.GL;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.opengl.GLSurfaceView$EglHelper", isInAndroidSdk = false)
public class ShadowEglHelper {

    @Implementation
    protected GL createGL() {
        return null;
    }
}
