package com.privodex.lib.control.app;

/**
 * The application base that the app classes and the in-app/gallery parts name. It is the
 * JBCMultiDexApplication body, so JBCMultiDexApplication.getSharedApplication() is this app.
 */
public class JBCApplication extends JBCMultiDexApplication {
}
