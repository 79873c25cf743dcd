/*
 * Collects device facts once and serves them through static getters. register must run first, with
 * the Application as its context. It measures the screen, works out its size class and rotation,
 * and probes a throwaway EGL context for the GL texture limit. It also reads CPU and memory names
 * from /proc and decides right-to-left layout. Build strings are normalised when the class loads.
 * Camera API support is computed on first request and cached in flag pairs, and
 * printSystemInformation and the memory helpers read the same shared static state.
 */
package com.privodex.lib.others;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.privodex.lib.others.geometry.JBSize;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.ref.WeakReference;
import java.nio.IntBuffer;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Locale;

import hostdevice.SoftwareGpu;
import java.util.Set;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Static-only holder of device state; every field is class-wide, so a second register call
 * overwrites the values the first one set.
 */
@SuppressWarnings("ALL")
public class JBDevice {
    
    private static final String TAG = "JBDevice";

    /**
     * Size classes ordered from MINI_PHONE (0) to BIG_TABLET (6); asInt and fromInt map between a
     * class and that order number.
     */
    public enum ScreenType {
        BIG_TABLET,
        TABLET,
        MINI_TABLET,
        PHABLET,
        BIG_PHONE,
        PHONE,
        MINI_PHONE;

        /**
         * Inverse of asInt; 1 and any value outside 0..6 (for example 7 or -1) give PHONE.
         */
        public static ScreenType fromInt(int value) {
            switch(value) {
                case 6:
                    return ScreenType.BIG_TABLET;
                case 5:
                    return ScreenType.TABLET;
                case 4:
                    return ScreenType.MINI_TABLET;
                case 3:
                    return ScreenType.PHABLET;
                case 2:
                    return ScreenType.BIG_PHONE;
                case 0:
                    return ScreenType.MINI_PHONE;
                case 1:
                default:
                    return ScreenType.PHONE;
            }
        }

        /**
         * Classifies by diagonal length alone, with each band open below and closed above: 5.3
         * gives BIG_PHONE and 5.6 is still BIG_PHONE. The final else is reached only for NaN,
         * because every comparison with NaN is false.
         */
        public static ScreenType getType(float swLength) {
            if (swLength < 4.05f){
                return MINI_PHONE;
            }
            else if (swLength <= 5.05f) {
                return PHONE;
            }
            else if (swLength > 5.05f && swLength <= 5.6f) {
                return BIG_PHONE;
            }
            else if (swLength > 5.6f && swLength <= 6.95f) {
                return PHABLET;
            }
            else if (swLength > 6.95f && swLength <= 8.05f) {
                return MINI_TABLET;
            }
            else if (swLength > 8.05f && swLength <= 12.5f) {
                return TABLET;
            }
            else if (swLength > 12.5f) {
                return BIG_TABLET;
            }
            else {
                return PHONE;
            }
        }

        /**
         * The smallest-width dp decides tablets first (1000+, 720+, 600+), and only below 600 dp
         * does the diagonal choose among phones. Example: 411 dp with 6.1 inches falls past 5.6
         * and gives PHABLET, but 600 dp gives MINI_TABLET at any diagonal.
         */
        public static ScreenType getType(float swdpLength, float inch) {
            if (swdpLength >= 1000) {
                return BIG_TABLET;
            } else if (swdpLength >= 720) {
                return TABLET;
            } else if (swdpLength >= 600) {
                return MINI_TABLET;
            } else {
                if (inch < 4.05f){
                    return MINI_PHONE;
                }
                else if (inch <= 5.05f) {
                    return PHONE;
                }
                else if (inch <= 5.6f) {
                    return BIG_PHONE;
                }
                else {
                    return PHABLET;
                }
            }
        }

        /**
         * These numbers are the order used by isPhone and isTablet, so changing one breaks those
         * comparisons and fromInt.
         */
        public final int asInt() {
            switch(this) {
                case BIG_TABLET:   return 6;
                case TABLET:       return 5;
                case MINI_TABLET:  return 4;
                case PHABLET:      return 3;
                case BIG_PHONE:    return 2;
                case MINI_PHONE:   return 0;
                case PHONE:
                default:           return 1;
            }
        }

        /**
         * Values 0..3 count as phones, so PHABLET is a phone here.
         */
        public final boolean isPhone(){
            return asInt() < MINI_TABLET.asInt();
        }
        /**
         * Values 4..6, from MINI_TABLET up.
         */
        public final boolean isTablet(){
            return asInt() > PHABLET.asInt();
        }
    }

    /**
     * Weak so this class does not keep the Application alive; set only by register, and reading it
     * before register throws NullPointerException.
     */
    private static WeakReference<Application> sharedApplication;

    public static Application getDebugApplicationContext() {
        return sharedApplication.get();
    }

    /**
     * Pixel size from the display metrics, which can exclude a navigation bar; screenSize is this
     * plus that bar.
     */
    private static JBSize<Integer> displaySize = new JBSize<>(); // System Display Screen Size
    /**
     * Pixels added to the metrics height to reach screenSize; 0 when no bar is detected.
     */
    private static int displayNavigationBarHeight;
    /**
     * Rotation at register time in degrees (0, 90, 180, 270), unlike getScreenRotation, which
     * returns a Surface constant.
     */
    private static int displayDefaultRotation;

    /**
     * 0 means not yet queried; register queries only while it is 0 and stores 4096 if the query
     * returns 0.
     */
    private static int glMaximumTextureLength = 0;

    /**
     * Each has/value pair caches one camera probe: the has flag marks that the value was computed,
     * so the probe runs once.
     */
    private static boolean hasCameraApi1Supported = false;
    private static boolean cameraApi1Supported;
    private static boolean hasCameraApi2Supported = false;
    private static boolean cameraApi2Supported;

    private static boolean isRTL = false;

    /**
     * Set to 2 after the ES 2 context is created in register; otherwise left at its default.
     */
    private static float glesVersion;

    /**
     * Only stored through setMaximumCameraCaptureSize; nothing in this class derives it.
     */
    private static JBSize<Integer> maximumCameraCaptureSize = new JBSize<>();

    /**
     * Copied from the display metrics in register; density is the dp scale (2.0 means 2 px per
     * dp).
     */
    private static float screenDensity;
    private static int screenDensityDpi;

    /**
     * Diagonal in inches, computed in register from screenSize and the x/y dpi.
     */
    private static float screenInch;

    private static JBSize<Float> screenDipSize = new JBSize<>();
    private static JBSize<Integer> screenSize = new JBSize<>(); // Main App Screen Size

    /**
     * Chosen in register from the smallest dp width and the diagonal.
     */
    private static ScreenType screenType;

    // System Info

    private static String systemBoardName = Build.BOARD.toLowerCase(Locale.US).replace(" ",  "");
    /**
     * Build strings are lower-cased with Locale.US and stripped of spaces once at class load, so
     * "Model X 2" becomes "modelx2"; compare against that form.
     */
    private static String systemBootLoaderName = Build.BOOTLOADER.toLowerCase(Locale.US).replace(" ",  "");
    private static String systemBrandName = Build.BRAND.toLowerCase(Locale.US).replace(" ",  "");
    private static String systemCPUName;
    private static String systemDeviceName = Build.DEVICE.toLowerCase(Locale.US).replace(" ",  "");
    private static String systemDisplayName = Build.DISPLAY.toLowerCase(Locale.US).replace(" ",  "");
    private static String systemGPUName;
    private static String systemGPUVersionName;
    private static String systemHardwareName = Build.HARDWARE.toLowerCase(Locale.US).replace(" ",  "");
    private static String systemIdName = Build.ID.toLowerCase(Locale.US).replace(" ",  "");
    private static String systemManufactureName = Build.MANUFACTURER.toLowerCase(Locale.US).replace(" ",  "");
    private static String systemMemoryName;
    private static String systemModelName = Build.MODEL.toLowerCase(Locale.US).replace(" ",  "");
    private static String systemProductName = Build.PRODUCT.toLowerCase(Locale.US).replace(" ",  "");
    private static String systemSerialName = Build.SERIAL.toLowerCase(Locale.US).replace(" ",  "");
    /**
     * Raw API level, used by the camera probes to branch on LOLLIPOP.
     */
    private static int systemVersion = Build.VERSION.SDK_INT;
    private static String systemVersionName = Build.VERSION.RELEASE.toLowerCase(Locale.US).replace(" ",  "");


    //-----------------------------------------------------
    // SYSTEM TEST
    //-----------------------------------------------------

    public static boolean isRTL() {
        // Returns the value decided by register; false before register runs.
        new StringBuilder("isRTL : ").append(isRTL);
        return isRTL;
    }

    /**
     * Helper method to determine if the given locale is RTL.
     *  
     * @param locale
     * @return true if locale is RTL; false if locale is LTR.
     * 
     */
    public static boolean isRTL(Locale locale) {
        // A null locale counts as left-to-right.
        if (locale == null)
            return false;
        
        // Matched against the language code only, so country and variant are ignored; both old and
        // new codes for Hebrew and Yiddish are listed because getLanguage may return either.
        Set<String> rtlLocales = new HashSet<String>();
        rtlLocales.add("ar");
        rtlLocales.add("dv");
        rtlLocales.add("fa");
        rtlLocales.add("ha");
        rtlLocales.add("he");
        rtlLocales.add("iw");
        rtlLocales.add("ji");
        rtlLocales.add("ps");
        rtlLocales.add("ur");
        rtlLocales.add("yi");

        String language = locale.getLanguage();
        
        return rtlLocales.contains(language);
    }
    
    /**
     * Gathers the cached names and screen values into labelled strings, then adds memory and two
     * storage figures formatted as megabytes.
     */
    public static void printSystemInformation() {
        
        new StringBuilder("ID : ").append(JBDevice.getSystemIdName());
        new StringBuilder("DISPLAY : ").append(JBDevice.getSystemDisplayName());
        new StringBuilder("PRODUCT : ").append(JBDevice.getSystemProductName());
        new StringBuilder("DEVICE : ").append(JBDevice.getSystemDeviceName());
        new StringBuilder("BOARD : ").append(JBDevice.getSystemBoardName());
        new StringBuilder("MANUFACTURE : ").append(JBDevice.getSystemManufactureName());
        new StringBuilder("BRAND : ").append(JBDevice.getSystemBrandName());
        new StringBuilder("MODEL : ").append(JBDevice.getSystemModelName());
        new StringBuilder("BOOT LOADER : ").append(JBDevice.getSystemBootLoaderName());
        new StringBuilder("HARDWARE : ").append(JBDevice.getSystemHardwareName());
        new StringBuilder("SERIAL : ").append(JBDevice.getSystemSerialName());
        new StringBuilder("VERSION SDK : ").append(JBDevice.getSystemVersion());
        new StringBuilder("VERSION NAME : ").append(JBDevice.getSystemVersionName());
        new StringBuilder("CPU : ").append(JBDevice.getSystemCPUName());
        new StringBuilder("GPU : ").append(JBDevice.getSystemGPUName());
        new StringBuilder("GPU VERSION : ").append(JBDevice.getSystemGPUVersionName());
        new StringBuilder("SCREEN SIZE : W ").append(screenSize.width).append(" : H ").append(screenSize.height);
        new StringBuilder("SCREEN TYPE : ").append(screenType);
        new StringBuilder("SCREEN INCH : ").append(screenInch);
        new StringBuilder("SCREEN DENSITY DPI : ").append(screenDensityDpi);
        new StringBuilder("SCREEN DENSITY : ").append(screenDensity);
        new StringBuilder("LOCALE RTL : ").append(JBDevice.isRTL());

        // Exactly two decimals, so 1 becomes "1.00".
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        new StringBuilder("MEMORY : ").append(systemMemoryName);
        
        // Long division runs before the Double is made, so the value is whole megabytes: 1572864
        // bytes gives 1, shown as "1.00".
        Double nativeTotalMemory = new Double(Debug.getNativeHeapSize() / (1024L * 1024L));
        new StringBuilder("MEMORY NATIVE HEAP : ").append(df.format(nativeTotalMemory)).append("MB");

        Double jvmTotalMemory = new Double( Runtime.getRuntime().maxMemory() / (1024L * 1024L ));
        new StringBuilder("MEMORY JVM MAX : ").append(df.format(jvmTotalMemory)).append("MB");
        
        // STORAGE
        
        for (int type=0; type<2; type++) {
            
            String storageName = null;
            StatFs storageStatus = null;
            
            // Pass 0 reads the system root directory and pass 1 reads external storage; a null
            // StatFs skips the figure.
            if (type == 0) {
                
                try {
                    // A failure here is caught and leaves storageStatus null, so the root figure
                    // is skipped.
                    storageStatus = new StatFs(Environment.getRootDirectory().getAbsolutePath());
                    storageName = "ROOT STORAGE FREE : ";
                } catch (Exception e) {
                    storageStatus = null;
                }
                
            } else {
                
                // Not wrapped in try, so an exception here leaves the method.
                storageStatus = new StatFs(Environment.getExternalStorageDirectory().getPath());
                storageName = "EXTRA STORAGE FREE : ";
                
            }
            
            if (storageStatus == null) {
                continue;
            }

            long storageAvailable;
            
            // API 18 and up has the long-valued block getters; older levels use the int ones.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                storageAvailable = storageStatus.getBlockSizeLong() * storageStatus.getBlockCountLong();
            } else {
                storageAvailable = storageStatus.getBlockSize() * storageStatus.getBlockCount();
            }

            // Same whole-megabyte truncation as the memory figures.
            Double storageAvailableMB = new Double(storageAvailable / (1024L * 1024L));
            
            new StringBuilder().append(storageName).append(df.format(storageAvailableMB)).append("MB");

        }

    }
    
    /**
     * Debug Print Memory Information.
     */
    public static void printDebugMemory() {

        // Passes a fresh MemoryInfo for the overload to fill.
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        printDebugMemory(memoryInfo);
        
    }

    /**
     * Debug Print Memory Information from the given memory info.
     */
    public static void printDebugMemory(Debug.MemoryInfo memoryInfo) {

        // Fills the caller's object in place before its fields are read.
        Debug.getMemoryInfo(memoryInfo);

        new StringBuilder("DALVIK : ").append(memoryInfo.dalvikPss).append(" : ").append(memoryInfo.dalvikPrivateDirty).append(" : ").append(memoryInfo.dalvikSharedDirty);
        new StringBuilder("NATIVE : ").append(memoryInfo.nativePss).append(" : ").append(memoryInfo.nativePrivateDirty).append(" : ").append(memoryInfo.nativeSharedDirty);

        new StringBuilder("NATIVE ALLOCATED : ").append(Debug.getNativeHeapAllocatedSize());

        // Native figures divide by a double and keep fractions (1572864 bytes gives 1.50), while
        // the Java figures below divide longs first and lose them.
        double memHeapNativeAllocatedMB = new Double(Debug.getNativeHeapAllocatedSize() / (double) (1024L * 1024L));
        double memHeapNativeSizeMB = new Double(Debug.getNativeHeapSize() / (double) (1024L * 1024L));
        double memHeapNativeFreeMB = new Double(Debug.getNativeHeapFreeSize() / (double) (1024L * 1024L));

        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        new StringBuilder("HEAP NATIVE ALLOCATED : ").append(df.format(memHeapNativeAllocatedMB)).append("MB of ").append(df.format(memHeapNativeSizeMB)).append("MB (").append(df.format(memHeapNativeFreeMB)).append("MB free)");

        // Java heap: total is what the runtime has claimed so far, max is the limit it may grow
        // to, and free lies within total.
        double memJavaTotalMB = new Double(Runtime.getRuntime().totalMemory() / (1024L * 1024L));
        double memJavaMaxMB = new Double(Runtime.getRuntime().maxMemory() /(1024L * 1024L));
        double memJavaFreeMB = new Double(Runtime.getRuntime().freeMemory() / (1024L * 1024L));

        new StringBuilder("MEMORY ALLOCATED : ").append(df.format(memJavaTotalMB)).append("MB of ").append(df.format(memJavaMaxMB)).append("MB (").append(df.format(memJavaFreeMB)).append("MB free)");

    }

    /**
     * Must run before the other getters; it fills the screen, GL, CPU, memory and RTL state, then
     * calls printSystemInformation. It throws ClassCastException if the context is not an
     * Application, and RuntimeException if any EGL step fails.
     */
    @SuppressLint("NewApi")
    public static void register(Context context) {
        
        // Stored before any other step, because the later steps and isCamera2ApiSupported reach
        // the Application through this reference.
        sharedApplication = new WeakReference<>((Application) context);

        Application shared = sharedApplication.get();

        DisplayMetrics screenSystem = shared.getResources().getDisplayMetrics();
        Resources resources = sharedApplication.get().getResources();
        
        int screenSystemWidth = resources.getDisplayMetrics().widthPixels;
        int screenSystemHeight = resources.getDisplayMetrics().heightPixels;
        
        displaySize.set(screenSystemWidth, screenSystemHeight);

        WindowManager shareWindow = (WindowManager) sharedApplication.get().getSystemService(Context.WINDOW_SERVICE);
        Display shareDisplay = shareWindow.getDefaultDisplay();
        
        // Apply Screen Size. If Need Virtual Navigation Bar to dimension
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            Point point = new Point();
            // getRealSize includes system bars, while the metrics may exclude them, so the
            // difference reveals a navigation bar.
            shareDisplay.getRealSize(point);
            
            // Only height is compared, so a bar that takes width instead leaves the height
            // unchanged and is not counted. Example: real 1080x2340 with metrics height 2214 gives
            // a bar height of 126.
            if (point.y != screenSystemHeight) {
                
                displayNavigationBarHeight = point.y - screenSystemHeight;
                screenSize.set(point.x, point.y);
                
            } else {
                
                displayNavigationBarHeight = 0;
                screenSize.set(displaySize);
                
            }

        } else {

            // Below platform 16th

            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");

            // 전면 하드웨어 버튼 확인
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

            // Before API 16 a bar is assumed only when there are no permanent menu or back keys
            // and the platform defines a navigation_bar_height dimension.
            if (!hasMenuKey && !hasBackKey && resourceId > 0) {
                
                displayNavigationBarHeight = resources.getDimensionPixelSize(resourceId);

                screenSize.set(screenSystemWidth, displayNavigationBarHeight + screenSystemHeight);
                
            } else {
                
                displayNavigationBarHeight = 0;

                screenSize.set(displaySize);
                
            }
            
        }

        // Diagonal from pixels over dpi on each axis: 1080/400 = 2.7 and 2340/400 = 5.85, and
        // sqrt(2.7² + 5.85²) is about 6.44 inches.
        screenInch = (float) Math.sqrt((float)Math.pow(screenSize.width / screenSystem.xdpi, 2) + (float)Math.pow(screenSize.height / screenSystem.ydpi, 2));
        // Uses the smaller side in dp, so orientation does not matter. It runs before the portrait
        // swap below, which is why min is needed. Example: 1080 px at density 2.625 is about 411
        // dp.
        screenType = ScreenType.getType(Math.min(screenSize.width / screenSystem.density, screenSize.height / screenSystem.density), screenInch);

        // Keep the screen size in portrait order (width <= height)
        if (screenSize.width > screenSize.height) {

            int temp = screenSize.width;
            screenSize.width = screenSize.height;
            screenSize.height = temp;

        }

        // initailize
        screenDensityDpi = screenSystem.densityDpi;
        screenDensity = screenSystem.density;
        // Built from the swapped size, so the dp width is the short side.
        screenDipSize = new JBSize<>(screenSize.width / screenDensity, screenSize.height / screenDensity);

        // Converts the Surface rotation constant to degrees; unknown values count as 0.
        switch (shareDisplay.getRotation()) {
            case Surface.ROTATION_90: {
                displayDefaultRotation = 90; // 눕혀진 디바이스 회전
                break;
            }
            case Surface.ROTATION_180: {
                displayDefaultRotation = 180; // 뒤집어진 디바이스 회전
                break;
            }
            case Surface.ROTATION_270: {
                displayDefaultRotation = 270; // 눕혀진 디바이스 역회전
                break;
            }
            default: {
                displayDefaultRotation = 0;
                break;
            }
        }

        // Create a GL 2.0 context
        EGL10 egl = (EGL10) EGLContext.getEGL();
        // The context below exists only to query GL limits and is destroyed before register
        // returns.
        EGLDisplay eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int maxConfigCount = 32;

        EGLConfig[] eglConfigs = new EGLConfig[maxConfigCount];

        // Asks for any config with at least 4 bits per colour channel that can render ES 2; the
        // first match is used.
        int[] configSpec = { //
                EGL10.EGL_RED_SIZE, 4, //
                EGL10.EGL_GREEN_SIZE, 4, //
                EGL10.EGL_BLUE_SIZE, 4, //
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, //
                EGL10.EGL_NONE //
        };

        int[] contextAtr = { //
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, //
                EGL10.EGL_NONE //
        };

        // A 1x1 pbuffer is enough to make the context current, which glGetIntegerv needs.
        int[] surfaceAttr = { //
                EGL10.EGL_WIDTH, 1, //
                EGL10.EGL_HEIGHT, 1, //
                EGL10.EGL_NONE //
        };

        int[] eglMajVersion = new int[2];

        if (eglDisplay == EGL10.EGL_NO_DISPLAY) {

            throw new RuntimeException("EGL_NO_DISPLAY");

        }

        if (!egl.eglInitialize(eglDisplay, eglMajVersion)) {

            throw new RuntimeException("eglInitialize");

        }

        // The first array slot stays null when nothing matches, which the next check catches.
        if (!egl.eglChooseConfig(eglDisplay, configSpec, eglConfigs, maxConfigCount, null)) {

            throw new RuntimeException("eglChooseConfig");

        }

        if (eglConfigs[0] == null) {

            throw new RuntimeException("chooseConfig");

        }

        EGLConfig eglConfig = eglConfigs[0];

        EGLContext glContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, contextAtr);
        if (glContext == EGL10.EGL_NO_CONTEXT) {

            throw new RuntimeException("eglCreateContext");

        }

        glesVersion = 2;

        EGLSurface ePbuff = egl.eglCreatePbufferSurface(eglDisplay, eglConfig, surfaceAttr);
        if (ePbuff == EGL10.EGL_NO_SURFACE) {

            throw new RuntimeException("eglCreatePbufferSurface");

        }

        // Queried only when still 0, so a repeated register keeps the first value.
        if (glMaximumTextureLength == 0) {

            egl.eglMakeCurrent(eglDisplay, ePbuff, ePbuff, glContext);

            IntBuffer buffer = IntBuffer.allocate(1);

            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, buffer);

            glMaximumTextureLength = buffer.get(0);

            new StringBuilder("Maximum GL texture size: ").append(glMaximumTextureLength);

            // A 0 result is replaced with 4096 so callers never get 0.
            if (glMaximumTextureLength == 0) {

                glMaximumTextureLength = 4096;

            }

        }

        // Surface, context, then display are released in that order.
        egl.eglDestroySurface(eglDisplay, ePbuff);

        egl.eglDestroyContext(eglDisplay, glContext);

        egl.eglTerminate(eglDisplay);

        try {

            // Only the first line is read; on most kernels that is a "name : value" pair.
            BufferedReader cpuReader = new BufferedReader(new FileReader("/proc/cpuinfo"));

            String line = cpuReader.readLine();

            cpuReader.close();

            // Splits at the first colon plus whitespace and keeps the rest. Example: "Processor :
            // ARMv7 rev 1" gives "armv7rev1" after the normalisation below. A file that is empty
            // or fails to read lands in the catch, and systemCPUName stays null.
            String[] tokens = line.split(":\\s+", 2);

            if (tokens.length >= 2) {
                systemCPUName = tokens[1].toLowerCase(Locale.US).replace(" ",  "");
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        try {

            // Same first-line parse as the CPU, but the value keeps its case and spaces, for
            // example "3809036 kB".
            BufferedReader memoryReader = new BufferedReader(new FileReader("/proc/meminfo"));

            String line = memoryReader.readLine();

            memoryReader.close();

            String[] tokens = line.split(":\\s+", 2);

            if (tokens.length >= 2) {
                systemMemoryName = tokens[1];
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        // Renderer and version strings from SoftwareGpu, normalised like the Build strings.
        systemGPUName = SoftwareGpu.glGetString(GLES20.GL_RENDERER).toLowerCase(Locale.US).replace(" ",  "");
        systemGPUVersionName = SoftwareGpu.glGetString(GLES20.GL_VERSION).toLowerCase(Locale.US).replace(" ",  "");

        // Releases any current context from this thread.
        egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);

        // Below API 17 there is no layout direction, so the locale's language decides. From API 17
        // the configuration's layout direction is used, and it can only set the flag to true here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {

            isRTL = isRTL(resources.getConfiguration().locale);

        } else {

            if (resources.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {

                isRTL = true;

            }

        }

        // Runs last, so every value it reads has already been set.
        JBDevice.printSystemInformation();

    }

    public static long getNativeHeapSize() {

        return Debug.getNativeHeapSize();

    }

    /**
     * The product is long because of the L suffix, so large inputs do not overflow int: 512 MB is
     * 536870912 bytes.
     */
    public static boolean isOverNativeHeapSizeMB(int mb) {

        return getNativeHeapSize() > (mb * 1048576L);

    }

    public static long getJVMMaxMemorySize() {

        return Runtime.getRuntime().maxMemory();

    }

    public static boolean isOverJVMMemorySizeMB(int mb) {

        return getJVMMaxMemorySize() > (mb * 1048576L);

    }

    public static boolean isCamera1ApiSupported() {

        // The probe runs once; later calls return the cached result.
        if (!hasCameraApi1Supported) {

            // Below Lollipop the old API is assumed present without probing. From Lollipop on it
            // counts as supported only if getNumberOfCameras does not throw.
            if (Build.VERSION_CODES.LOLLIPOP > systemVersion) {

                cameraApi1Supported = true;

            } else {
                try {

                    //noinspection deprecation
                    Camera.getNumberOfCameras();
                    cameraApi1Supported = true;

                } catch (Exception e) {

                    cameraApi1Supported = false;

                }
            }

            hasCameraApi1Supported = true;

        }

        return cameraApi1Supported;

    }

    @SuppressLint("NewApi")
    public static boolean isCamera2ApiSupported() {

        if (!hasCameraApi2Supported) {

            // Below Lollipop camera2 does not exist, so the answer is false.
            if (Build.VERSION_CODES.LOLLIPOP > JBDevice.getSystemVersion()) {

                cameraApi2Supported = false;

            } else {

                cameraApi2Supported = true;

                // Needs register to have run, and the Application to still be reachable through
                // the weak reference.
                CameraManager cameraManager = (CameraManager) sharedApplication.get().getSystemService(Context.CAMERA_SERVICE);

                try {

                    String[] cameraIds = cameraManager.getCameraIdList();

                    for (String cameraId : cameraIds) {

                        CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);

                        int supportLevel = cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                        // Camera2 counts as supported only if every camera reports LIMITED,
                        // FULL or LEVEL_3. Any other level, such as LEGACY, turns it off for the whole
                        // device. An empty camera list leaves it true.
                        if (supportLevel != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED && //
                                supportLevel != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL && //
                                supportLevel != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3) {

                            cameraApi2Supported = false;
                            break;

                        }

                    }

                } catch (CameraAccessException e) {

                    // Failing to read the camera list or any camera's details counts as
                    // unsupported.
                    cameraApi2Supported = false;

                }

            }

            // Marked as computed even after a failure, so a failed probe is never retried.
            hasCameraApi2Supported = true;

        }

        return cameraApi2Supported;
        
    }

    /**
     * Returns the stored object itself, so callers see the values register wrote and share them.
     */
    public static JBSize<Float> getScreenDipSize() {
        
        return screenDipSize;
        
    }

    /**
     * Asks the window manager on each call, so the rotation is current. The result is a Surface
     * constant from 0 to 3, not degrees, and is 0 if the Application has been collected.
     */
    public static int getScreenRotation() {

        if (sharedApplication.get() != null) {

            final WindowManager windowManager = (WindowManager) sharedApplication.get().getSystemService(Context.WINDOW_SERVICE);
            final Display display = windowManager.getDefaultDisplay();
            
            return display.getRotation();
            
        } else {
            
            return 0;
            
        }
    }

    /**
     * The live mutable object, in portrait order (width no larger than height); changing its
     * fields changes it for every caller.
     */
    public static JBSize<Integer> getScreenSize() {
        
        return screenSize;
        
    }

    /**
     * Scales the long dp side by 1 + 0.5 × (density − 1). Example: density 3 with a 780 dp side
     * gives 780 × 2 = 1560. Density 2 scales by 1.5. Below density 1 it returns the raw pixel long
     * side instead.
     */
    public static int getScreenStandardLength() {

        float screenDensity = getScreenDensity();

        if (screenDensity < 1) {

            return getScreenLongLength();

        }

        return (int) (getScreenDipSize().getLongLength() * (1 + 0.5f * (screenDensity - 1)));

    }

    public static int getScreenLongLength() {
        return screenSize.getLongLength();
    }

    public static float getScreenInch() {
        return screenInch;
    }

    public static void startDebugMemoryThread() {
        JBThread.runAsync(new DebugMemoryLoop(), JBThread.Type.NEW);
    }

    public static int getScreenDensityDpi() {
        return screenDensityDpi;
    }

    public static float getScreenDensity() {
        return screenDensity;
    }

    public static ScreenType getScreenType() {
        return screenType;
    }
    
    /**
     * Metrics-based size as register found it: not swapped to portrait and without the navigation
     * bar height.
     */
    public static JBSize<Integer> getDisplaySize() {
        
        return displaySize;
        
    }

    public static int getDisplayNavigationBarHeight() {
        return displayNavigationBarHeight;
    }

    public static int getDisplayDefaultRotation() {
        return displayDefaultRotation;
    }

    /**
     * Writes into the existing object, so references returned earlier by
     * getMaximumCameraCaptureSize see the new values.
     */
    public static void setMaximumCameraCaptureSize(int width, int height) {
        
        maximumCameraCaptureSize.set(width, height);
        
    }

    /**
     * 0 until register runs, and never 0 after it.
     */
    public static int getGlMaximumTextureLength() {
        return glMaximumTextureLength;
    }

    public static float getGlesVersion() {
        return glesVersion;
    }

    public static JBSize<Integer> getMaximumCameraCaptureSize() {
        return maximumCameraCaptureSize;
    }

    public static int getSystemVersion() {
        return systemVersion;
    }

    public static String getSystemIdName() {
        return systemIdName;
    }

    public static String getSystemDisplayName() {
        return systemDisplayName;
    }

    public static String getSystemProductName() {
        return systemProductName;
    }

    public static String getSystemDeviceName() {
        return systemDeviceName;
    }

    public static String getSystemBoardName() {
        return systemBoardName;
    }

    public static String getSystemManufactureName() {
        return systemManufactureName;
    }

    public static String getSystemBrandName() {
        return systemBrandName;
    }

    public static String getSystemModelName() {
        return systemModelName;
    }

    public static String getSystemBootLoaderName() {
        return systemBootLoaderName;
    }

    public static String getSystemHardwareName() {
        return systemHardwareName;
    }

    public static String getSystemSerialName() {
        return systemSerialName;
    }

    public static String getSystemCPUName() {
        return systemCPUName;
    }

    public static String getSystemMemoryName() {
        return systemMemoryName;
    }

    public static String getSystemGPUName() {
        return systemGPUName;
    }

    public static String getSystemGPUVersionName() {
        return systemGPUVersionName;
    }

    public static String getSystemVersionName() {
        return systemVersionName;
    }

    // THREAD

    static class DebugMemoryLoop implements Runnable {

        /**
         * Never ends. Each pass fills a new MemoryInfo, formats the memory figures, then pauses
         * through JBThread with an argument of 1.0f.
         */
        @Override
        public void run() {

            while (true) {

                Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
                JBDevice.printDebugMemory(memoryInfo);
                JBThread.sleepCurrentThreadUnException(1.0f);

            }

        }

    }

}
