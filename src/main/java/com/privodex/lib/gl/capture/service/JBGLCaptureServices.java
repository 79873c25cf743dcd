package com.privodex.lib.gl.capture.service;

/**
 * Creates a capture service of a class named in the camera defaults.
 */
class JBGLCaptureServices {

    /**
     * A new instance of className when it names a subclass of baseClass with a public no-argument
     * constructor; otherwise a new instance of baseClass.
     */
    static <T> T newInstance(String className, Class<T> baseClass) {
        if (className != null) {
            try {
                Class<?> serviceClass = Class.forName(className);
                if (baseClass.isAssignableFrom(serviceClass)) {
                    return baseClass.cast(serviceClass.getConstructor().newInstance());
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        try {
            return baseClass.getConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
