/*
 * Static sizing helpers for a bordered image button: a phone-only scale factor, a fixed padding,
 * and a square size built from them; the constructor only passes the context up.
 */
package com.privodex.lib.gl.capture.ui.theme;

import android.content.Context;

import com.privodex.lib.gl.capture.ui.JBGLBorderedImageView;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

public class JBGLCaptureShuffleButton extends JBGLBorderedImageView {

    public static float shuffleButtonScale;

    public static boolean useDefaultInitialize() {
        return true;
    }

    /**
     * On phones the ratio of the screen's short side to getPx(320) is computed once and cached in
     * shuffleButtonScale, where 0 means not yet computed; other screen types always get 1.
     */
    public static float shuffleBUttonScale() {
        if (!JBDevice.getScreenType().isPhone()) {
            return 1.f;
        } else {
            if (shuffleButtonScale == 0) {
                shuffleButtonScale = JBDevice.getDisplaySize().getShortLength() / JBResource.getPx(320.f);
            }

            return shuffleButtonScale;
        }
    }

    public static float shuffleButtonPadding() {
        return JBResource.getPxInt(11.f);
    }

    public static JBSize<Integer> shuffleButtonSize() {

        // Example: getPx(49) of 147 with scale 1.125 gives floor(165.375) = 165, and getPxInt(19)
        // is then added to width and height alike.
        float defaultSize = (float) Math.floor(JBResource.getPx(49.f) * shuffleBUttonScale()) ;

        float width = JBResource.getPxInt(19.f) + defaultSize;
        float height = JBResource.getPxInt(19.f) + defaultSize;

        return new JBSize<Integer>((int)width, (int)height);
    }


    public JBGLCaptureShuffleButton(Context context) {
        super(context);
    }
}
