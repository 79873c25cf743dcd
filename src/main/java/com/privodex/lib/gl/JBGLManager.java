/*
 * Runs all EGL work for the library on one private worker thread. A lazily created singleton owns
 * that thread, the EGL display, config and context, a window surface, an offscreen pbuffer
 * surface, and a texture-backed framebuffer used to read pixels back into a Bitmap. Callers queue
 * Runnables either without waiting or blocking; a blocking call polls until its task has left the
 * queue, and the worker removes a task only after it has run. register must come first, since init
 * creates the display, config and context on the worker and every bind task uses them. Binding
 * requests are kept as a stack of names so unbindContext can rebind whatever was in force before,
 * and changing the surface mode re-applies the binding on top of that stack.
 */
package com.privodex.lib.gl;

import android.app.Application;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.privodex.lib.gl.process.JBGLFilter;
import com.privodex.lib.gl.util.JBGLAssist;
import com.privodex.lib.gl.util.JBGLConfig;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBThread;

import java.lang.ref.WeakReference;
import java.nio.IntBuffer;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.ArrayBlockingQueue;

import hostdevice.SoftwareGpu;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL11;

import static android.opengl.GLES20.*;

/**
 * Created only through getManager. The glThread field is initialised before the constructor body
 * runs, so the constructor can start it; a manager therefore always comes with a running worker.
 */
public class JBGLManager {

    /**
     * Constructor
     */
    private JBGLManager() {

        // start GL thread
        glThread.start();
    }

    // GLES version
    private float version;

    // TAG
    private static final String TAG = "JBGLManager";

    // Cache
    private static final int CACHE_NONE = -1;
    /**
     * Native image handle from JBGLEngine.newBufferImage. It is static, so it outlives a released
     * manager, while the texture and framebuffer ids below belong to each instance. CACHE_NONE
     * means it has not been created yet.
     */
    private static long cacheImageHandle = CACHE_NONE;
    /**
     * Framebuffer whose colour attachment is the cache texture; getBitmapFromCacheFrameBuffer
     * draws into it.
     */
    private int eglCacheFrameBufferId = CACHE_NONE;
    /**
     * Texture connected to the native cache image; createCacheBuffer sets it together with the
     * framebuffer id.
     */
    private int eglCacheTextureId = CACHE_NONE;

    // EGL
    private EGL10 egl = null;

    /**
     * Names of the bind calls in force, newest on top. Only the non-Force bind methods push and
     * only unbindContext pops, so the Force variants change the binding without being remembered.
     */
    private Stack<String> eglBindStack = new Stack<String>();
    private EGLConfig eglConfig = null;
    private EGLContext eglContext = null;
    private EGLDisplay eglDisplay = null;
    private EGLSurface eglOffscreenSurface = null;
    private EGLSurface eglSurface = null;
    /**
     * Chooses which of eglSurface or eglOffscreenSurface getDrawSurface and getReadSurface return;
     * a mode whose surface is null falls back to eglSurfacelessSurface.
     */
    private SurfaceMode eglSurfaceMode = SurfaceMode.NONE;
    /**
     * Stays EGL_NO_SURFACE when the context can be made current without a surface; otherwise init
     * replaces it with a 1x1 pbuffer.
     */
    private EGLSurface eglSurfacelessSurface = EGL10.EGL_NO_SURFACE;
    /**
     * Set only when init runs for OpenGL ES 1.1.
     */
    private GL11 gl11 = null;

    // Engine
    private boolean engineRegistered;

    // Thread
    private GLThread glThread = new GLThread();

    // System
    private EGLContext systemContext = null;
    /**
     * Together with systemContext above, this is the EGL binding found current on the worker when
     * init ran. BindSystemContextTask restores all of it, and BindSystemSurfaceContextTask borrows
     * only its surfaces.
     */
    private EGLDisplay systemDisplay = null;
    private EGLSurface systemDrawSurface = null;
    private EGLSurface systemReadSurface = null;

    /**
     * Surface modes
     */
    public enum SurfaceMode {

        /**
         * No surface selected; both surface getters return eglSurfacelessSurface.
         */
        NONE,
        WINDOW,
        OFFSCREEN
    };


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    // Singleton

    private static JBGLManager sharedInstance = null;
    private static final Object sharedInstanceLock = new Object();

    /**
     * The weak reference does not keep the Application from being collected; register sets it.
     */
    private static WeakReference<Application> sharedApplication = null;

    /**
     * Get singleton instance
     */
    public static JBGLManager getManager() {

        // register only one instance
        if (sharedInstance == null ) {

            // Double-checked creation. The outer test skips the lock once the instance exists, and
            // the inner test stops two racing threads from each building a manager and its worker.
            synchronized (sharedInstanceLock) {

                // check again
                if (sharedInstance == null) {

                    try {

                        // A Throwable from construction is swallowed and leaves sharedInstance
                        // null, so getManager then returns null.
                        sharedInstance = new JBGLManager();

                    } catch (Throwable t) {

                    }
                }
            }
        }

        return sharedInstance;
    }

    /**
     * Release singleton instance
     */
    public static void releaseManager() {

        if (sharedInstance != null) {

            // Stops the worker and waits for it to end; tasks still queued are cleared, not run.
            sharedInstance.release();
            // The next getManager call builds a fresh manager with a new worker thread.
            sharedInstance = null;
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    // Management regist

    /**
     * Regist GL manager
     */
    public static void register(Application application, JBGLConfig.GLESVersion glesVersion) {

        // keep application reference
        sharedApplication = new WeakReference<Application>(application);

        // Initialize
        JBGLManager sharedManager = JBGLManager.getManager();

        // initialize GL
        sharedManager.init(glesVersion);
    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    // Binding context manager

    /**
     * Set Surface Mode
     */
    private void setSurfaceMode(SurfaceMode surfaceMode) {

        // The mode is stored first because the bind task reads it through getDrawSurface and
        // getReadSurface.
        eglSurfaceMode = surfaceMode;
        // Re-applies the binding on top of the stack so the new mode takes effect at once. With an
        // empty stack only the stored mode changes, and the next bind picks it up.
        if (!eglBindStack.empty()) {
            bindContextWithString(eglBindStack.peek());
        }
    }

    /**
     * Bind GL Context
     */
    public void bindContext() {

        // Recorded so a later unbindContext can come back to this binding.
        eglBindStack.push("bindContext");
        bindContextForce();
    }

    /**
     * Bind GL Context
     */
    public void bindContextForce() {

        // unified bind context
        runSyncOnGLThread(new BindContextTask());
    }

    /**
     * Bind GL Context
     */
    public void bindContextWithString(String bindString) {

        // A null name means the stack ran out, so the default depends on the calling thread: the
        // main thread gets the system binding back and any other thread releases the context. That
        // choice is made on the caller, while the bind itself runs on the worker. A name that
        // matches no branch changes nothing.
        if (bindString == null) {

            // check main thread
            if (JBThread.isMainThread()) {

                bindSystemContextForce();

            } else {

                bindNoContextForce();
            }

        } else if (bindString.equals("bindContext")) {

            bindContextForce();

        } else if (bindString.equals("bindNoContext")) {

            bindNoContextForce();

        } else if (bindString.equals("bindContextWithSystemSurface")) {

            bindContextWithSystemSurfaceForce();

        } else if (bindString.equals("bindSystemContext")) {

            bindSystemContextForce();
        }
    }

    /**
     * Bind GL Context
     */
    public void bindContextWithSystemSurface() {

        eglBindStack.push("bindContextWithSystemSurface");
        bindContextWithSystemSurfaceForce();
    }

    /**
     * Bind GL Context
     */
    public void bindContextWithSystemSurfaceForce() {

        // Blocks until the worker has bound our context with the draw and read surfaces captured
        // in init.
        runSyncOnGLThread(new BindSystemSurfaceContextTask());
    }

    /**
     * Bind No GL Context
     */
    public void bindNoContext() {

        eglBindStack.push("bindNoContext");
        bindNoContextForce();
    }

    /**
     * Bind No GL Context
     */
    public void bindNoContextForce() {

        runSyncOnGLThread(new BindNoContextTask());
    }

    /**
     * Bind GL System Context
     */
    public void bindSystemContext() {

        eglBindStack.push("bindSystemContext");
        bindSystemContextForce();
    }

    /**
     * Bind GL System Context
     */
    public void bindSystemContextForce() {

        runSyncOnGLThread(new BindSystemContextTask());
    }

    /**
     * Unbind GL Context (restore previous binding)
     */
    public void unbindContext() {

        unbindContext(false);
    }

    /**
     * Unbind GL Context (restore previous binding)
     */
    public void unbindContext(boolean force) {

        String bindString;

        // At the bottom of the stack (one entry or none), pop whatever is there and fall back to
        // the null default in bindContextWithString.
        if (eglBindStack.size() <= 1) {

            if (!eglBindStack.empty()) {
                eglBindStack.pop();
            }
            bindString = null;

        } else {

            // Otherwise drop the newest entry and rebind the one below it. For example,
            // [bindContext, bindNoContext] becomes [bindContext], and bindContext is applied
            // again.
            eglBindStack.pop();
            bindString = eglBindStack.peek();
        }

        bindContextWithString(bindString);
    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    // Cache buffer

    /**
     * Create cache buffer
     */
    public void createCacheBuffer() {

        // check engine is support
        if (!JBGLEngine.isSupport()) return;

        // The GL calls in this method run directly on the calling thread, not on the worker, so a
        // context must already be current there. The native image is made once per process because
        // its handle is static.
        if (cacheImageHandle == CACHE_NONE) {

            // max size - longer side of the maximum camera capture size
            int cacheImageSize = JBDevice.getMaximumCameraCaptureSize().width > JBDevice.getMaximumCameraCaptureSize().height
                    ? JBDevice.getMaximumCameraCaptureSize().width : JBDevice.getMaximumCameraCaptureSize().height;

            // check max size
            if ((JBDevice.getGlMaximumTextureLength() > 4096) && (cacheImageSize < 4096)) {

                // Worked case: a 4032x3024 camera with a texture limit of 8192 gives 4032, which
                // is raised here to 4096; a longer side of 5000 stays 5000.
                cacheImageSize = 4096;

            } else if ((JBDevice.getGlMaximumTextureLength() <= 4096)){

                // With a limit of 4096 or less, the limit wins whatever the camera size; for
                // example, 4032x3024 with a limit of 2048 gives 2048.
                cacheImageSize = JBDevice.getGlMaximumTextureLength();
            }

            // create cache native buffer
            cacheImageHandle = JBGLEngine.newBufferImage(cacheImageSize, cacheImageSize);
        }
        // Checked separately from the block above, so a manager built after an earlier one reuses
        // the existing native image and only creates its own texture and framebuffer.
        if (eglCacheTextureId == CACHE_NONE) {

            /// create texture
            // Generate one texture pointer
            int[] textures = new int[1];
            glActiveTexture(GL_TEXTURE0);
            glGenTextures(1, textures, 0);

            // Assign a pointer
            eglCacheTextureId = textures[0];

            // Texture parameters setup
            glBindTexture(GL_TEXTURE_2D, eglCacheTextureId);
            // Linear filtering without mipmaps and edge clamping, which ES 2.0 needs for textures
            // whose sides are not powers of two.
            glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
            glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
            glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
            glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);

            // Connect native buffer to GL texture
            JBGLEngine.bufferImageBindTargetTexture2D(cacheImageHandle);


            /// frame buffer create
            int[] framebuffers = new int[1];
            // The texture was connected to the native image before it is attached below, so
            // drawing into this framebuffer fills the image that bufferImageGetBitmap later reads.
            glGenFramebuffers(1, framebuffers, 0);

            eglCacheFrameBufferId = framebuffers[0];
            // This framebuffer stays bound when the method returns; only the texture binding is
            // cleared below.
            glBindFramebuffer(GL_FRAMEBUFFER, eglCacheFrameBufferId);
            glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, eglCacheTextureId, 0);

            // unbind
            glBindTexture(GL_TEXTURE_2D, 0);
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    // Surface handle

    /**
     * Create offscreen surface
     */
    public void createOffscreenSurface() {

        // Sizes of 0 request a 0x0 pbuffer.
        createOffscreenSurface(0, 0);
    }

    /**
     * Create offscreen surface
     */
    public void createOffscreenSurface(int size) {

        createOffscreenSurface(size, size);
    }

    /**
     * Create offscreen surface
     */
    public void createOffscreenSurface(final int width, final int height) {

        // Queued on the worker, so this returns before the surface exists. A creation failure is
        // thrown there, where PoolRunner logs and drops it, or straight to the caller when the
        // caller is already on the worker.
        runAsyncOnGLThread(new Runnable() {

            @Override
            public void run() {

                // check origin
                if (eglOffscreenSurface != null) {

                    // The previous pbuffer is destroyed before the new one replaces it. The mode
                    // is left as it is, so the new surface is used only after
                    // setSurfaceModeOffscreen.
                    egl.eglDestroySurface(eglDisplay, eglOffscreenSurface);
                }

                // create surface
                eglOffscreenSurface = egl.eglCreatePbufferSurface(eglDisplay, eglConfig,
                        new int[]{

                                EGL10.EGL_WIDTH, width,
                                EGL10.EGL_HEIGHT, height,
                                EGL10.EGL_NONE
                        });

                // check error
                if (eglOffscreenSurface == EGL10.EGL_NO_SURFACE) {

                    throw new RuntimeException("eglCreateWindowSurface");
                }
            }
        });
    }

    /**
     * Create window surface
     */
    public void createWindowSurface(final Object surfaceView) {

        runAsyncOnGLThread(new Runnable() {

            @Override
            public void run() {

                // check origin
                if (eglSurface != null) {

                    // Same replace pattern for the window surface. surfaceView goes to
                    // eglCreateWindowSurface as the native window, so it must be an object that
                    // call accepts.
                    egl.eglDestroySurface(eglDisplay, eglSurface);
                }

                // create egl surface
                eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, surfaceView, null);

                // check error
                if (eglSurface == EGL10.EGL_NO_SURFACE) {
                    throw new RuntimeException("eglCreateWindowSurface");
                }
            }
        });
    }

    /**
     * Destroy offscreen surface
     */
    public void destoryOffscreenSurface() {

        // Queued; the task rebinds through setSurfaceMode once the surface is gone.
        runAsyncOnGLThread(new DestroyOffscreenSurfaceTask());
    }

    /**
     * Destroy window surface
     */
    public void destroyWindowSurface() {

        runAsyncOnGLThread(new DestroyWindowSurfaceTask());
    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    // Tool

    /**
     * Get bitmap from cache frame buffer
     */
    public Bitmap getBitmapFromCacheFrameBuffer(int textureId, int textureWidth, int textureHeight) {

        // Pass-through shaders that copy the input texture unchanged; the program is compiled and
        // linked anew on every call.
        final String vertexShaderString = " attribute vec4 position;\n" +
                " attribute vec4 inputTextureCoordinateIn;\n" +
                " \n" +
                " varying vec2 inputTextureCoordinate;\n" +
                " \n" +
                " void main()\n" +
                " {\n" +
                "     gl_Position = position;\n" +
                "     inputTextureCoordinate = inputTextureCoordinateIn.xy;\n" +
                " }\n";

        final String fragmentShaderString = " varying highp vec2 inputTextureCoordinate;\n" +
                " \n" +
                " uniform sampler2D inputTexture;\n" +
                " \n" +
                " void main()\n" +
                " {\n" +
                "     gl_FragColor = texture2D(inputTexture, inputTextureCoordinate);\n" +
                " }\n";

        // Create program
        int program = JBGLAssist.loadProgram(vertexShaderString, fragmentShaderString);

        // Activate program
        glUseProgram(program);

        // Get argument of program
        int positionLocation = glGetAttribLocation(program, "position");
        int coordinateLocation = glGetAttribLocation(program, "inputTextureCoordinateIn");
        int textureLocation = glGetUniformLocation(program, "inputTexture");

        // Get previous framebuffer
        IntBuffer intBuffer = IntBuffer.allocate(1);
        // Remembers the caller's framebuffer so it can be restored after drawing into the cache
        // one.
        glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, intBuffer);

        // Change current framebuffer
        glBindFramebuffer(GL_FRAMEBUFFER, eglCacheFrameBufferId);

        // Set size of current view
        glViewport(0, 0, textureWidth, textureHeight);

        // Bind image to current view in GL clip space
        glActiveTexture(GL_TEXTURE2);
        // Uses texture unit 2 to match the sampler value set next; the active unit is left at 2
        // afterwards. textureWidth x textureHeight must fit inside the square cache image whose
        // side createCacheBuffer chose.
        glBindTexture(GL_TEXTURE_2D, textureId);

        // Render texture
        glUniform1i(textureLocation, 2);

        // Two floats per vertex, taken from the shared quad buffers in JBGLFilter.
        glVertexAttribPointer(positionLocation, 2, GL_FLOAT, false, 0, JBGLFilter.defaultPositionVerticesBuffer);
        glEnableVertexAttribArray(positionLocation);

        glVertexAttribPointer(coordinateLocation, 2, GL_FLOAT, false, 0, JBGLFilter.defaultTextureCoordinatesBuffer);
        glEnableVertexAttribArray(coordinateLocation);

        // Four vertices drawn as one triangle strip.
        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);

        // Disable opts
        glDisableVertexAttribArray(positionLocation);
        // Attributes are disabled and bindings restored before the readback, so the caller's
        // framebuffer is current again while the native image is read at textureWidth x
        // textureHeight.
        glDisableVertexAttribArray(coordinateLocation);

        // unbind
        glBindTexture(GL_TEXTURE_2D, 0);

        // Restore previous framebuffer
        glBindFramebuffer(GL_FRAMEBUFFER, intBuffer.get(0));

        // read bitmap from native buffer
        return JBGLEngine.bufferImageGetBitmap(cacheImageHandle, textureWidth, textureHeight);
    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    // Get GL handle

    /**
     * Get EGL config
     */
    public EGLConfig getConfig() {
        return eglConfig;
    }

    /**
     * Get EGL context
     */
    public EGLContext getContext() {

        return eglContext;
    }

    /**
     * Get EGL Draw Surface
     */
    public EGLSurface getDrawSurface() {

        // check window mode
        if ((eglSurfaceMode == SurfaceMode.WINDOW) &&
                (eglSurface != null)) {

            return eglSurface;

        } else if ((eglSurfaceMode == SurfaceMode.OFFSCREEN) &&
                (eglOffscreenSurface != null)) {

            return eglOffscreenSurface;
        }

        // Reached for NONE, or when the selected surface is null, for example OFFSCREEN before
        // createOffscreenSurface has run.
        return eglSurfacelessSurface;
    }

    /**
     * Get GL11 object
     */
    public GL11 getGL11() {

        // init sets gl11 only for OpenGL ES 1.1, so every other version reaches this throw.
        if (gl11 == null) {
            throw new UnsupportedOperationException("OpenGL ES 1.1 only");
        }
        return gl11;
    }

    /**
     * Get EGL Read Surface
     */
    public EGLSurface getReadSurface() {

        // check window mode
        if ((eglSurfaceMode == SurfaceMode.WINDOW) &&
                (eglSurface != null)) {

            // Same choice as getDrawSurface, so draw and read always resolve to one surface.
            return eglSurface;

        } else if ((eglSurfaceMode == SurfaceMode.OFFSCREEN) &&
                (eglOffscreenSurface != null)) {

            return eglOffscreenSurface;
        }

        // background
        return eglSurfacelessSurface;
    }

    /**
     * Get current GL version
     */
    public float getVersion() {

        return version;
    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    // Init

    /**
     * Initialize
     */
    public void init(final JBGLConfig.GLESVersion glesVersion) {

        // Set version
        version = glesVersion.asVersionFloat();

        // The version is stored on the caller at once, but everything else runs later on the
        // worker, so getConfig and getContext stay null until this task has run. A throw here is
        // caught by PoolRunner, and the rest of init is skipped.
        runAsyncOnGLThread(new Runnable() {

            @Override
            public void run() {

                // Chooser for config
                JBGLConfig.ConfigChooser chooser = new JBGLConfig.ConfigChooser();

                // Check re-initialize
                if (egl != null) {
                    // A second init on the same manager fails here because egl is already set.
                    throw new RuntimeException("initialized");
                }

                // Get interface
                egl = (EGL10) EGLContext.getEGL();

                // Keep the currently bound (system) EGL state
                systemDisplay = egl.eglGetCurrentDisplay();
                systemReadSurface = egl.eglGetCurrentSurface(EGL10.EGL_READ);
                systemDrawSurface = egl.eglGetCurrentSurface(EGL10.EGL_DRAW);
                systemContext = egl.eglGetCurrentContext();

                // setup display
                eglDisplay= egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
                if (eglDisplay == EGL10.EGL_NO_DISPLAY) {
                    throw new RuntimeException("egl.eglGetDisplay");
                }
                // Nothing is current on the new GL thread, so restoring the system state releases
                // the context, which needs this display.
                if (systemDisplay == EGL10.EGL_NO_DISPLAY) {
                    systemDisplay = eglDisplay;
                }
                // eglInitialize needs a two-element array for the major and minor version; the
                // values are not kept.
                if (!egl.eglInitialize(eglDisplay, new int[2])) {
                    throw new RuntimeException("egl.eglInitialize");
                }

                // setup config
                eglConfig = chooser.chooseConfig(egl, eglDisplay, glesVersion);
                if (eglConfig == null) {
                    throw new RuntimeException("chooser.chooseConfig");
                }

                // setup context
                eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, glesVersion.getContextAttributes());
                // EGL_NO_CONTEXT as the share context means nothing is shared; attributes come
                // from the chosen version.
                if (eglContext == EGL10.EGL_NO_CONTEXT) {
                    throw new RuntimeException("egl.eglCreateContext");
                }

                // setup make current
                if (!egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, eglContext)) {

                    // surfaceless binding failed: use a 1x1 pbuffer surface instead
                    eglSurfacelessSurface = egl.eglCreatePbufferSurface(eglDisplay, eglConfig,
                            new int[]{
                                    EGL10.EGL_WIDTH, 1,
                                    EGL10.EGL_HEIGHT, 1,
                                    EGL10.EGL_NONE
                            });
                }

                // set GL11
                if (glesVersion == JBGLConfig.GLESVersion.OpenGLES11) {
                    // For any other version gl11 stays null.
                    gl11 = (GL11) eglContext.getGL();
                }

                // register engine
                if (!engineRegistered) {

                    // Registration happens at most once per manager.
                    engineRegistered = true;

                    // check system GPU
                    if (JBDevice.getSystemGPUName() == null) {

                        // registration
                        bindContext();
                        // The renderer string is lowercased and stripped of spaces, so "Foo GPU 3"
                        // becomes "foogpu3". bindContext runs inline here because the worker is
                        // the caller. With nothing else pushed, unbindContext then releases the
                        // context, because the worker is not the main thread.
                        JBGLEngine.register(SoftwareGpu.glGetString(GLES20.GL_RENDERER).toLowerCase(Locale.US).replace(" ", ""));
                        unbindContext();

                    } else {
                        JBGLEngine.register(JBDevice.getSystemGPUName());
                    }
                }
            }
        });
    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    // Management state change

    /**
     * Is cache buffer setup?
     */
    public boolean isCacheBuffered() {

        // Both must be set; because the handle is static, it can be set while this manager's
        // texture is not.
        return (eglCacheTextureId != CACHE_NONE) && (cacheImageHandle != CACHE_NONE);
    }

    /**
     * Is gl thread
     */
    public boolean isGLThread() {

        // check current thread
        return glThread.equalsThread(Thread.currentThread());
    }

    /**
     * Read (and clear) the GL error flag
     */
    public void printGLError() {

        // Needs a context current on the calling thread; nothing is printed or returned.
        glGetError();
    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    // Release

    /**
     * Release
     */
    public void release() {

        // Blocks until the worker loop ends; queued tasks are cleared without running.
        glThread.destroy();
        glThread = null;
    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    // Run

    /**
     * Run async on GL Thread
     */
    public void runAsyncOnGLThread(Runnable task) {

        // already on GL thread
        if (isGLThread()) {

            // On the worker the task runs inline at once, ahead of anything still queued.
            task.run();
            return;
        }

        // add task
        glThread.add(task);
    }

    /**
     * Run sync on GL Thread
     */
    public void runSyncOnGLThread(Runnable task) {

        // is gl thread
        if (isGLThread()) {

            // Running inline on the worker avoids waiting for a task that only the waiting thread
            // itself could run.
            task.run();
            return;
        }

        // add task
        glThread.add(task);

        // is running
        while(glThread.contains(task)) {

            // Polls every 10 ms. contains stays true while the task runs because the worker
            // removes it only afterwards. If the same Runnable object is queued twice, this waits
            // for both.
            try {

                Thread.currentThread().sleep(10);

            } catch (Exception e) {

                // An interrupt of the waiting thread ends the wait early, so this can return
                // before the task has run.
                break;
            }
        }
    }

    /**
     * Wait until GL thread queue is empty
     */
    public void waitGLThread() {

        // An empty queue means every task has finished, including the one that was running, since
        // a task leaves the queue only after it returns or throws.
        while (!glThread.isEmpty()) {

            try {

                Thread.currentThread().sleep(10);

            } catch (Exception e) {

                break;
            }
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    // Surface mode setting

    /**
     * Set surface mode "offscreen"
     */
    public void setSurfaceModeOffscreen() {

        setSurfaceMode(SurfaceMode.OFFSCREEN);
    }

    /**
     * Set surface mode "window"
     */
    public void setSurfaceModeWindow() {

        setSurfaceMode(SurfaceMode.WINDOW);
    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    // Swap

    /**
     * Swap buffers
     */
    public void swapBuffers() {

        runSyncOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Swaps eglSurface whatever the current surface mode is.
                egl.eglSwapBuffers(eglDisplay, eglSurface);
            }
        });
    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    // Task

    class BindContextTask implements Runnable {

        @Override
        public void run() {

            // Surfaces follow the current mode. A failed eglMakeCurrent ends the whole process, as
            // in each bind task below.
            if (!egl.eglMakeCurrent(eglDisplay, getDrawSurface(), getReadSurface(), eglContext)) {

                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    class BindNoContextTask implements Runnable {

        @Override
        public void run() {

            // Releases the worker's current context and surfaces.
            if (!egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, egl.EGL_NO_CONTEXT)) {

                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    class BindSystemContextTask implements Runnable {

        @Override
        public void run() {

            // Restores the binding captured in init.
            if (!egl.eglMakeCurrent(systemDisplay, systemDrawSurface, systemReadSurface, systemContext)) {

                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    class BindSystemSurfaceContextTask implements Runnable {

        @Override
        public void run() {

            // Pairs our context with the surfaces captured in init instead of the ones chosen by
            // mode.
            if (!egl.eglMakeCurrent(eglDisplay, systemDrawSurface, systemReadSurface, eglContext)) {

                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    class DestroyOffscreenSurfaceTask implements Runnable {

        @Override
        public void run() {

            // check origin
            if ((egl != null) && (eglOffscreenSurface != null)) {

                // This runs on the worker, so the rebind inside setSurfaceMode runs inline. The
                // mode changes only when a surface was actually destroyed; otherwise the mode and
                // binding stay as they were.
                egl.eglDestroySurface(eglDisplay, eglOffscreenSurface);
                eglOffscreenSurface = null;

                // fall back to window mode when a context exists
                if (eglContext != null) {

                    // Once init has created eglContext, this branch is taken even with no window
                    // surface, and the surface getters then fall back to eglSurfacelessSurface.
                    setSurfaceMode(SurfaceMode.WINDOW);

                } else {

                    // Setting
                    setSurfaceMode(SurfaceMode.NONE);
                }
            }
        }
    }

    class DestroyWindowSurfaceTask implements Runnable {

        @Override
        public void run() {

            // check origin
            if ((egl != null) && (eglSurface != null)) {

                // Runs on the worker like the offscreen task, and likewise changes the mode only
                // when it destroyed a surface.
                egl.eglDestroySurface(eglDisplay, eglSurface);
                eglSurface = null;

                // fall back to offscreen mode when an offscreen surface exists
                if (eglOffscreenSurface != null) {

                    setSurfaceMode(SurfaceMode.OFFSCREEN);

                } else {

                    // Setting
                    setSurfaceMode(SurfaceMode.NONE);
                }
            }
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    // Custom GL thread setting

    public class GLThread {

        /**
         * The worker thread, started from the manager's constructor through start.
         */
        private Thread thread;
        /**
         * Pending tasks in order, with a capacity of 255; a task stays at the head while it runs.
         */
        private ArrayBlockingQueue<Runnable> threadPool;

        /**
         * Set by destroy and checked at the top of each loop pass.
         */
        private boolean threadDestroy;
        /**
         * While set, the loop idles even when tasks are queued.
         */
        private boolean threadPause;

        protected GLThread() {

            // Created here but started only by start.
            thread = new Thread(new PoolRunner());
            threadPool = new ArrayBlockingQueue<Runnable>(255);
        }
        
        public void add(Runnable runnable) {
            // add throws IllegalStateException when 255 tasks are already queued.
            threadPool.add(runnable);
            // Wakes the worker if it is idling in join. If it is busy, the interrupt stays pending
            // and the next join returns at once, so the loop simply checks again.
            thread.interrupt();
        }
        public boolean contains(Runnable runnable) {
        	return threadPool.contains(runnable);
        }
        public void destroy() {
        	this.threadDestroy = true;
            thread.interrupt();
            try {
				// Waits until the loop has ended and cleared the queue.
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
        public boolean equalsThread(Thread thread) {
        	// Compares thread identity; isGLThread relies on it.
        	return this.thread.equals(thread);
        }
        public boolean isAlive() {
        	return thread.isAlive();
        }
        public boolean isEmpty() {
        	return threadPool.isEmpty();
        }

        public void pause() {
        	// Takes effect at the next loop pass; a task that is already running finishes first.
        	threadPause = true;
            thread.interrupt();
        }
        public void resume() {
        	// The interrupt ends the idle join so queued tasks run again.
        	threadPause = false;
            thread.interrupt();
        }

        public int size() {
        	return threadPool.size();
        }
        public void start() {
        	thread.start();
        }

        class PoolRunner implements Runnable {
        	
        	@Override
			public void run() {
        		
        		// Ends only through destroy; tasks still queued at that point are cleared, not
        		// run.
        		while (!threadDestroy) {
                	
                    try {
                    	
                    	// idle until interrupted by add / resume / destroy
                    	if (threadPause || threadPool.isEmpty()) {
                    		// A join on the worker's own thread can end only by interruption,
                    		// because the thread never dies while it is inside the join.
                    		thread.join();
                    	} else {
                    		// Peek, then poll: the task stays in the queue while it runs, which is
                    		// what runSyncOnGLThread and waitGLThread poll for.
                    		threadPool.peek().run();
                    		threadPool.poll();
                    	}
                    	
                	} catch (InterruptedException e) {
                		
                	} catch (RuntimeException e) {
                		// A task that throws is dropped and the thread goes on with the queue, so
                		// the tasks behind it still run and no runSyncOnGLThread caller waits for ever.
                		threadPool.poll();
                		e.printStackTrace();
                	}
                }
        		
        		// clear queue all task
        		threadPool.clear();
			}
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
}
