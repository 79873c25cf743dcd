/*
 * Static sizing helpers using the same math as the shuffle button, plus a view group holding one
 * JBGLCaptureTheme reference. setTheme replaces that reference and release clears it, while
 * refreshViews and the image load and unload methods do nothing in this class.
 */
package com.privodex.lib.gl.capture.ui.theme;

import android.content.Context;

import com.privodex.lib.control.ui.JBCViewGroup;
import com.privodex.lib.gl.capture.model.JBGLCaptureTheme;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

public class JBGLCaptureThemeButton extends JBCViewGroup {

    public static float themeButtonScale;

    private JBGLCaptureTheme theme;

    /**
     * Phones get the short screen side over getPx(320), cached in the static themeButtonScale
     * after the first call and shared by every instance, since 0 means not computed; other screen
     * types get 1 without touching the cache.
     */
    public static float getThemeButtonScale() {
        if (!JBDevice.getScreenType().isPhone()) {
            return 1.f;
        } else {
            if (themeButtonScale == 0) {
                themeButtonScale = JBDevice.getDisplaySize().getShortLength() / JBResource.getPx(320.f);
            }

            return themeButtonScale;
        }
    }

    public static float getThemeButtonPadding() {
        return JBResource.getPxInt(11.f);
    }

    public static JBSize<Integer> getThemeButtonSize() {
        // Here 49 is converted with getPx before scaling and the result is floored,
        // and getPxInt(19) is then added to both sides.
        float defaultSize = (float) Math.floor(getThemeButtonScale() * JBResource.getPx(49.f));
        return new JBSize<Integer>((int)(JBResource.getPxInt(19.f) + defaultSize), (int)(JBResource.getPxInt(19.f) + defaultSize));
    }

    public JBGLCaptureThemeButton(Context context) {
        super(context);
    }

    public void refreshViews() {
    }

    public void release() {
        if (theme != null) {
            theme = null;
        }
    }

    /**
     * A null element clears the stored theme, the same as release.
     */
    public void setTheme(JBGLCaptureTheme element) {
        if (theme != null) {
            theme = null;
        }

        // 테마 등록
        if (element != null) {
            theme = element;
        } else {
            theme = null;
        }
    }

    public void loadThemeImage() {

    }

    public void unloadThemeImage() {

    }
}
