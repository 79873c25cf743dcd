/*
 * Stand-in for the GPU (OpenGL ES 2.0), used where the host has none: under Robolectric the EGL
 * driver is the software stand-in com.google.android.gles_jni.EGLImpl and GLES20 calls do
 * nothing. This class keeps the pixels of the GL frame buffers in memory, so the app's GL
 * pipeline (JBGLManager, the JBGL filters, JBGLCameraBitmap) runs and its frame buffers hold
 * real images. A filter pass is reproduced geometrically: each
 * output pixel takes the input pixel its texture coordinates point at (nearest texel), so flips,
 * rotations, crops and resizes come out as on a GPU. Fragment shader effects (colour lookups,
 * blurs, blends) are the GPU's work and are not run: a pass shows its colour input unchanged.
 * Bitmap uploads (GLUtils), bindings and draws into the window (frame buffer 0), such as those of
 * GPUImage's GL view, reach this class through the host's GL shadows (src/test/java/hostdevice);
 * the window is kept for read-back. The camera stand-in streams its preview frames into the
 * camera's external texture here, where the camera's conversion pass reads them.
 * On a device with a GPU every method here leaves the work to GL.
 */
package hostdevice;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.privodex.lib.gl.JBGLImageFrameBuffer;
import com.privodex.lib.gl.process.JBGLFilter;
import com.privodex.lib.gl.process.JBGLFilterConvertOES;
import com.privodex.lib.gl.process.JBGLFilterSmoothingResizeSkinMask;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

public final class SoftwareGpu {

    /** Vendor string of the software EGL stand-in (com.google.android.gles_jni.EGLImpl). */
    private static final String SOFTWARE_VENDOR = "host software";

    private static Boolean active;

    /** Frame buffer textures by GL texture id: pixels in bitmap row order (row 0 is the top). */
    private static final Map<Integer, Texture> textures = new ConcurrentHashMap<Integer, Texture>();

    /** GL state of the calling thread's context: bound texture and frame buffer, viewport size. */
    private static final ThreadLocal<int[]> bound = new ThreadLocal<int[]>() {
        @Override
        protected int[] initialValue() {
            return new int[4];
        }
    };

    private SoftwareGpu() {
    }

    /**
     * True when the EGL in use is the software stand-in, so this class does the GPU's work.
     */
    public static synchronized boolean isActive() {
        if (active == null) {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            active = SOFTWARE_VENDOR.equals(egl.eglQueryString(egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY), EGL10.EGL_VENDOR));
        }
        return active;
    }

    /**
     * GLES20.glGetString, answered for the software renderer where it is active.
     */
    public static String glGetString(int name) {
        if (!isActive()) {
            return GLES20.glGetString(name);
        }
        if (name == GLES20.GL_VERSION) {
            return "OpenGL ES 2.0 software";
        }
        if (name == GLES20.GL_VENDOR) {
            return "host";
        }
        return "software renderer";
    }

    ///////////////////////////////////////////////////////////////////////////
    // Frame buffer pixels
    ///////////////////////////////////////////////////////////////////////////

    /** Storage for a new empty texture (transparent black). */
    public static void texImage2D(int textureId, int width, int height) {
        if (isActive()) {
            textures.put(textureId, new Texture(width, height, new int[width * height]));
        }
    }

    /** GLUtils.texImage2D: storage for the bound texture, holding the bitmap's pixels. */
    public static void texImage2D(Bitmap bitmap) {
        texImage2D(bound.get()[0], bitmap);
    }

    /**
     * The texture's storage holds the bitmap's pixels: an upload, or a frame that a producer such
     * as the camera streams into its (external) texture.
     */
    public static void texImage2D(int textureId, Bitmap bitmap) {
        if (isActive()) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            ByteBuffer bytes = ByteBuffer.allocate(width * height * 4).order(ByteOrder.nativeOrder());
            bitmap.copyPixelsToBuffer(bytes);
            bytes.rewind();
            int[] pixels = new int[width * height];
            bytes.asIntBuffer().get(pixels);
            textures.put(textureId, new Texture(width, height, pixels));
        }
    }

    public static void deleteTexture(int textureId) {
        if (isActive()) {
            textures.remove(textureId);
        }
    }

    /**
     * glReadPixels of the frame buffer whose colour texture this is: fills the buffer (in the byte
     * order Bitmap.copyPixelsFromBuffer reads) with its pixels, rows from the first.
     */
    public static void readPixels(int textureId, ByteBuffer pixels) {
        if (!isActive()) {
            return;
        }
        Texture texture = textures.get(textureId);
        if (texture != null) {
            pixels.rewind();
            pixels.order(ByteOrder.nativeOrder()).asIntBuffer().put(texture.pixels);
        }
    }

    /**
     * The filter's full-screen quad drawn into the output frame buffer. Reproduces the geometry of
     * the pass; the colour comes from the texture the filter's shader takes its colour from (the
     * input, the original picture for the mask filters that mix a processed copy over it, or the
     * camera's external texture, whose coordinates the frame's transform matrix maps, for the
     * conversion of a camera frame).
     */
    public static void drawFilter(JBGLFilter filter, JBGLImageFrameBuffer inputBuffer, JBGLImageFrameBuffer outputBuffer, FloatBuffer textureCoordinates) {
        if (!isActive() || inputBuffer == null || outputBuffer == null) {
            return;
        }

        int colorTextureId = inputBuffer.getTextureId();
        if (filter instanceof JBGLFilterSmoothingResizeSkinMask && ((JBGLFilterSmoothingResizeSkinMask) filter).getOriginalBuffer() != null) {
            colorTextureId = ((JBGLFilterSmoothingResizeSkinMask) filter).getOriginalBuffer().getTextureId();
        }
        float[] m = null;
        if (filter instanceof JBGLFilterConvertOES) {
            colorTextureId = ((JBGLFilterConvertOES) filter).externalTextureId;
            m = ((JBGLFilterConvertOES) filter).projectionMatrix;
        }

        Texture source = textures.get(colorTextureId);
        Texture target = textures.get(outputBuffer.getTextureId());
        if (source == null || target == null || source == target) {
            return;
        }

        float[] c = new float[8];
        textureCoordinates.position(0);
        textureCoordinates.get(c);
        textureCoordinates.position(0);
        if (m != null) {
            // The vertex shader's textureTransform * (s, t, 0, 1), corner by corner.
            for (int i = 0; i < 8; i += 2) {
                float s = c[i];
                float t = c[i + 1];
                c[i] = m[0] * s + m[4] * t + m[12];
                c[i + 1] = m[1] * s + m[5] * t + m[13];
            }
        }

        // Quad corners in strip order: (-1,-1), (1,-1), (-1,1), (1,1). Frame buffer row y lies at
        // v = (y + 0.5) / height from the first corner row.
        for (int y = 0; y < target.height; y++) {
            float v = (y + 0.5f) / target.height;
            for (int x = 0; x < target.width; x++) {
                float u = (x + 0.5f) / target.width;

                float w0 = (1 - u) * (1 - v);
                float w1 = u * (1 - v);
                float w2 = (1 - u) * v;
                float w3 = u * v;

                float s = w0 * c[0] + w1 * c[2] + w2 * c[4] + w3 * c[6];
                float t = w0 * c[1] + w1 * c[3] + w2 * c[5] + w3 * c[7];

                int sx = clamp((int) Math.floor(s * source.width), source.width - 1);
                int sy = clamp((int) Math.floor(t * source.height), source.height - 1);

                target.pixels[y * target.width + x] = source.pixels[sy * source.width + sx];
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // The window (frame buffer 0), drawn by GL code outside the project's frame buffers
    ///////////////////////////////////////////////////////////////////////////

    /** Pixels of the window, as the last draw into it left them. */
    private static volatile Texture window;

    public static void bindTexture(int textureId) {
        bound.get()[0] = textureId;
    }

    public static void bindFramebuffer(int framebuffer) {
        bound.get()[1] = framebuffer;
    }

    public static void viewport(int width, int height) {
        bound.get()[2] = width;
        bound.get()[3] = height;
    }

    /**
     * A draw into the window: the bound texture fills the viewport (nearest texel). The quad's
     * geometry and the shader's colour effect are the GPU's work and are not reproduced here.
     */
    public static void drawArrays() {
        int[] state = bound.get();
        Texture source = textures.get(state[0]);
        if (!isActive() || state[1] != 0 || source == null || state[2] <= 0 || state[3] <= 0) {
            return;
        }
        window = scale(source, state[2], state[3]);
    }

    /** Read-back of the window into the bitmap (rows from the top), scaled to its size. */
    public static void readWindow(Bitmap bitmap) {
        Texture drawn = window;
        if (!isActive() || drawn == null) {
            return;
        }
        Texture pixels = scale(drawn, bitmap.getWidth(), bitmap.getHeight());
        ByteBuffer bytes = ByteBuffer.allocate(pixels.pixels.length * 4).order(ByteOrder.nativeOrder());
        bytes.asIntBuffer().put(pixels.pixels);
        bitmap.copyPixelsFromBuffer(bytes);
    }

    private static Texture scale(Texture source, int width, int height) {
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int sy = y * source.height / height;
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = source.pixels[sy * source.width + x * source.width / width];
            }
        }
        return new Texture(width, height, pixels);
    }

    private static int clamp(int value, int max) {
        return value < 0 ? 0 : (value > max ? max : value);
    }

    private static final class Texture {
        final int width;
        final int height;
        final int[] pixels;

        Texture(int width, int height, int[] pixels) {
            this.width = width;
            this.height = height;
            this.pixels = pixels;
        }
    }
}
