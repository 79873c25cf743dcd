/*
 * Base ViewGroup for ad views. It records window attachment in attached and reports load and error
 * results to a single OnAdListener. performAdLoaded and performAdError do not call the listener
 * directly; they schedule the call through JBThread with Type.MAIN and 0.2f, and the listener is
 * read only when the task runs. finalize calls release, which does nothing here and is overridden
 * by subclasses such as JBCInAppAdScrollView.
 */
package com.privodex.lib.control.inapp;

import android.content.Context;
import android.view.ViewGroup;

import com.privodex.lib.others.JBThread;

public abstract class JBCInAppAdView extends ViewGroup {

    private OnAdListener onAdListener;

    protected boolean attached;

    public interface OnAdListener {
        void onAdLoaded();
        void onAdError(Error error);
    }

    public JBCInAppAdView(Context context) {
        super(context);
    }

    abstract void loadAd(boolean forced);
    abstract void resetAd();
    abstract void pause();
    abstract void resume();
    abstract void destroy();

    @Override
    protected void onAttachedToWindow() {
        attached = true;
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
    }

    /**
     * Places no children, so a subclass with children must override this to position them.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    public boolean isAttached() {
        return attached;
    }

    public void setOnAdListener(OnAdListener onAdListener) {
        this.onAdListener = onAdListener;
    }

    protected void performAdLoaded() {
        JBThread.runAsync(new AdLoadedRunnable(), JBThread.Type.MAIN, 0.2f);
    }

    /**
     * The message is wrapped in a java.lang.Error and passed to the listener as a value, not
     * thrown.
     */
    protected void performAdError(final String errMessage) {
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                if (onAdListener != null) {
                    onAdListener.onAdError(new Error(errMessage));
                }
            }
        }, JBThread.Type.MAIN, 0.2f);
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    public void release() {

    }

    class AdLoadedRunnable implements Runnable {
        @Override
        public void run() {
            if (onAdListener != null) {
                onAdListener.onAdLoaded();
            }
        }
    }
}
