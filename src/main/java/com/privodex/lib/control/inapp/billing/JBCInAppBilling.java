/*
 * Defines the store-independent billing contract that concrete billing classes extend. register
 * keeps a weak reference to the application, and the abstract lifecycle methods bind, start,
 * pause, resume, stop and unbind a store service. purchase and syncPriceString carry the
 * store-specific work. The shared state is the application reference and the activity currently
 * purchasing, which subclasses set and clear. attachOverlayView and detachOverlayView add and
 * remove one tagged, click-swallowing dim view over the current activity's window, and setOwned
 * forwards ownership changes to JBCInAppService.
 */
package com.privodex.lib.control.inapp.billing;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.control.app.JBCApplication;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.others.JBFeature;

import java.lang.ref.WeakReference;
import java.util.Date;

public abstract class JBCInAppBilling {

    /**
     * Weak, so this object does not hold the application in memory; get() yields null once the
     * application is gone.
     */
    protected WeakReference<JBCApplication> sharedApplication;

    public interface OnPurchaseListener {
        public void onPurchaseComplete(String inAppKey);
        public void onPurchaseError(String inAppKey, int error);
    }

    /**
     * Set by a subclass while a purchase flow runs on that activity and cleared when its result is
     * handled; unlike sharedApplication it is a strong reference.
     */
    protected JBCActivity purchasingActivity;

    /**
     * The base keeps only the application; publicKey is ignored here and stored by subclasses that
     * verify signatures.
     */
    public void register(JBCApplication application, String publicKey) {
        sharedApplication = new WeakReference<>(application);
    }

    public abstract void bindService(Context context);

    /**
     * The default has no asynchronous setup, so it reports success at once on the calling thread
     * and never runs failRunnable; a null success runnable is skipped.
     */
    public void initService(Context context, Runnable successfulRunnable, Runnable failRunnable) {
        if (successfulRunnable != null) {
            successfulRunnable.run();
        }
    }

    public abstract void startService(Context context);
    public abstract void stopService(Context context);
    public abstract void pauseService(Context context);
    public abstract void resumeService(Context context);

    public abstract void unbindService(Context context);

    public abstract void purchase(String productId, final OnPurchaseListener listener);

    public abstract void syncPriceString(String[] productIds);

    public void attachOverlayView() {
        if (JBFeature.isCurrentActivity()) {

            View decorView = JBFeature.getCurrentActivity().findViewById(android.R.id.content).getRootView();
            if (decorView != null && decorView instanceof ViewGroup) {
                ViewGroup decorViewGroup = (ViewGroup)decorView;

                // The tag lookup keeps the overlay single: a repeated attach adds nothing, and
                // detach finds the view by the same tag.
                if (decorViewGroup.findViewWithTag("billingOverlayView") == null) {
                    View overlayView = new View(decorViewGroup.getContext());
                    overlayView.setOnClickListener(new OverlayClickListener());
                    overlayView.setTag("billingOverlayView");
                    // Alpha 100 of 255 gives a translucent black dim over the whole window.
                    overlayView.setBackgroundColor(Color.argb(100, 0, 0, 0));
                    overlayView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    decorViewGroup.addView(overlayView);
                }
            }
        }
    }

    public void detachOverlayView() {
        if (JBFeature.isCurrentActivity()) {

            View decorView = JBFeature.getCurrentActivity().findViewById(android.R.id.content).getRootView();
            if (decorView != null && decorView instanceof ViewGroup) {

                ViewGroup decorViewGroup = (ViewGroup)decorView;
                View overlayView = decorViewGroup.findViewWithTag("billingOverlayView");
                if (overlayView != null) {
                    decorViewGroup.removeView(overlayView);
                }
            }
        }
    }

    public void setOwned(boolean isOwned, String inAppKey) {
        JBCInAppService.setOwned(isOwned, inAppKey);
    }

    public void setOwned(boolean isOwned, String inAppKey, Date date) {
        JBCInAppService.setOwned(isOwned, inAppKey, date);
    }

    // Swallows clicks so the overlay blocks touches to the views beneath it.
    class OverlayClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {}
    }
}
