/*
 * Builds one fixed stack of seven full-size children in the constructor and keeps a reference to
 * each, so other code reaches the layers through the getters instead of searching the view tree.
 * Every child starts matching this view's size, and the order of the addView calls alone decides
 * which layer covers which.
 */
package com.privodex.lib.gl.camera.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * The camera preview area. From bottom to top: the GL surface, the black cover (shown until the
 * first frame is drawn), the pause cover, the layout mask, the fit interface layout (sized to the
 * current layout slot), the fill interface layout (whole preview) and the white shutter flash.
 */
public class JBGLCameraLayout extends RelativeLayout {

    private SurfaceView surfaceView;
    private View blackView;
    private View pauseView;
    private JBGLCameraBlackMaskLayout blackMaskLayout;
    private RelativeLayout fitInterfaceLayout;
    private RelativeLayout fillInterfaceLayout;
    private View shutterView;

    public JBGLCameraLayout(Context context) {
        super(context);

        // Gives a black backdrop behind every layer.
        setBackgroundColor(Color.BLACK);

        surfaceView = new SurfaceView(context);
        surfaceView.setLayoutParams(fillParams());

        blackView = new View(context);
        blackView.setLayoutParams(fillParams());
        blackView.setBackgroundColor(Color.BLACK);

        pauseView = new View(context);
        pauseView.setLayoutParams(fillParams());
        pauseView.setBackgroundColor(Color.BLACK);

        blackMaskLayout = new JBGLCameraBlackMaskLayout(context);
        blackMaskLayout.setLayoutParams(fillParams());

        fitInterfaceLayout = new RelativeLayout(context);
        fitInterfaceLayout.setLayoutParams(fillParams());

        fillInterfaceLayout = new RelativeLayout(context);
        fillInterfaceLayout.setLayoutParams(fillParams());

        shutterView = new View(context);
        shutterView.setLayoutParams(fillParams());
        shutterView.setBackgroundColor(Color.WHITE);
        // The shutter flash stays in the tree but starts fully transparent, so it draws nothing
        // until its alpha is raised.
        shutterView.setAlpha(0.0f);

        // Later children draw above earlier ones, so this call order is the stacking order;
        // swapping two lines swaps which layer covers the other.
        addView(surfaceView);
        addView(blackView);
        addView(pauseView);
        addView(blackMaskLayout);
        addView(fitInterfaceLayout);
        addView(fillInterfaceLayout);
        addView(shutterView);
    }

    /**
     * Each child gets its own params object, so changing one child's size later leaves the others
     * untouched.
     */
    private static RelativeLayout.LayoutParams fillParams() {
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public View getBlackView() {
        return blackView;
    }

    public View getPauseView() {
        return pauseView;
    }

    public View getShutterView() {
        return shutterView;
    }

    public JBGLCameraBlackMaskLayout getBlackMaskLayout() {
        return blackMaskLayout;
    }

    public RelativeLayout getFitInterfaceLayout() {
        return fitInterfaceLayout;
    }

    public RelativeLayout getFillInterfaceLayout() {
        return fillInterfaceLayout;
    }
}
