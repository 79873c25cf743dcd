/*
 * Host wiring of the GPU stand-in (hostdevice.SoftwareGpu) for GPUImage's native library, which
 * ships for device ABIs only: its read-back of the window into a bitmap (GPUImageView.capture)
 * reads the stand-in's window.
 */
package hostdevice;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = GPUImageNativeLibrary.class, isInAndroidSdk = false)
public class ShadowGPUImageNativeLibrary {

    /** The device library is not loaded. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void adjustBitmap(Bitmap bitmap) {
        SoftwareGpu.readWindow(bitmap);
    }
}
