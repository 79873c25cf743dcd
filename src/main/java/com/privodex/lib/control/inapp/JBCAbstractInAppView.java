/*
 * Base view for in-app purchase screens: subclasses supply present and the two purchase calls,
 * while this class holds the in-app key, the access point and a listener for purchase and close
 * events. Each constructor call overwrites one static reference with the newest instance, and
 * getSharedInAppView returns it. release clears the listener, and clears the static reference only
 * if it still points at the instance being released.
 */
package com.privodex.lib.control.inapp;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.HashMap;

public abstract class JBCAbstractInAppView extends RelativeLayout {

    private final static String TAG = "JBCAbstractInAppView";

    /**
     * Holds the most recently constructed instance; releasing an older instance leaves a newer one
     * here, and it stays set until that same instance calls release.
     */
    private static JBCAbstractInAppView sharedInAppView = null;

    protected String inAppKey;
    public String accessPoint;
    public OnInAppViewListener inAppViewListener;

    public abstract void present(ViewGroup supserview, HashMap<String, String> attacherMap, Runnable completion);
    public abstract void purchase(String productId);
    public abstract void purchase();

    public interface OnInAppViewListener {
        void onInAppViewPurchased(JBCAbstractInAppView self, String productId);
        void onInAppViewClosed(JBCAbstractInAppView self);
    }

    public JBCAbstractInAppView(Context context) {
        super(context);
        sharedInAppView = this;
    }

    public void setInAppKey(String inAppKey) {
        this.inAppKey = inAppKey;
    }

    public String getInAppKey() {
        return inAppKey;
    }

    public void setAccessPoint(String accessPoint) {
        this.accessPoint = accessPoint;
    }

    public String getAccessPoint() {
        return accessPoint;
    }

    public void setOnInAppViewListener(OnInAppViewListener listener) {
        inAppViewListener = listener;
    }

    /**
     * Clears this instance's listener, and the static reference if it still points to this
     * instance. The completion is not run here.
     */
    public void release(Runnable completion) {
        setOnInAppViewListener(null);
        if (sharedInAppView == this) sharedInAppView = null;
    }

    // Singleton Method

    public static JBCAbstractInAppView getSharedInAppView() {
        return sharedInAppView;
    }
}
