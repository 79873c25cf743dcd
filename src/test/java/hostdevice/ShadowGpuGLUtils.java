/*
 * Host wiring of the GPU stand-in (hostdevice.SoftwareGpu): a bitmap uploaded with GLUtils
 * becomes the pixels of the bound texture.
 */
package hostdevice;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLUtils.class)
public class ShadowGpuGLUtils {

    @Implementation
    protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
        SoftwareGpu.texImage2D(bitmap);
    }

    @Implementation
    protected static void texImage2D(int target, int level, int internalformat, Bitmap bitmap, int border) {
        SoftwareGpu.texImage2D(bitmap);
    }
}
