/*
 * Removes a global layout listener through the ViewTreeObserver method that the running Android
 * version has: the new name from API 16 (Jelly Bean), the old name before it.
 */
package com.privodex.Util;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Calls whose platform method changed name between Android versions.
 */
public class OSVersionException {

    /**
     * The warning is about the old method name, which is called only below API 16.
     */
    @SuppressWarnings("deprecation")
    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        } else {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        }
    }
}
