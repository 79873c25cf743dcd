/*
 * A layout button for the capture screen that adds a small round badge and, for two named layouts,
 * a centered icon. init builds the badge drawable once and adds it hidden. setLayout swaps the
 * icon before handing the layout to the base class. refreshHighlightedSelected dims the icon
 * unless the button is selected or pressed.
 */
package com.privodex.Moldiv.capture.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.lib.gl.capture.ui.layout.JBGLCaptureLayoutButton;
import com.privodex.lib.layout.JBLayout;
import com.privodex.lib.others.JBResource;

public class CaptureLayoutButton extends JBGLCaptureLayoutButton {

    /**
     * Null for every layout other than "Basic_01" and "Square_01".
     */
    private ImageView nameView;
    private ImageView badgeView;
    /**
     * Built lazily, so a repeated init reuses the same oval drawable.
     */
    private ShapeDrawable badgeDrawable;

    private static String TAG = "CaptureLayoutButton";

    public CaptureLayoutButton(Context context) {
        super(context);
        init(context);
    }

    private int getPointColor() {
        return -12602916;
    }

    public void init(Context context) {
        int badgeSize = JBResource.getPxInt(8);

        if (badgeDrawable == null) {
            badgeDrawable = new ShapeDrawable(new OvalShape());
            badgeDrawable.setIntrinsicWidth(badgeSize);
            badgeDrawable.setIntrinsicHeight(badgeSize);
            badgeDrawable.getPaint().setColor(getPointColor());
            badgeDrawable.getPaint().setStyle(Paint.Style.FILL);
            badgeDrawable.getPaint().setAntiAlias(true);
        }

        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(badgeSize, badgeSize);

        badgeView = new ImageView(context);
        // Starts invisible at the drawable's square badge size.
        badgeView.setVisibility(View.INVISIBLE);
        badgeView.setImageDrawable(badgeDrawable);
        badgeView.setLayoutParams(lParams);
        addView(badgeView);
    }

    @Override
    public void refreshHighlightedSelected() {
        super.refreshHighlightedSelected();

        // Layouts without an icon have nothing to dim.
        if (nameView == null) {
            return;
        }

        // Full opacity while selected or pressed, half otherwise.
        if (isSelected() || isPressed()) {
            nameView.setAlpha(1f);
        } else {
            nameView.setAlpha(0.5f);
        }
    }

    @Override
    public void setLayout(JBLayout layout) {

        // The old icon is removed first so switching layouts never stacks icons.
        if (nameView != null) {
            this.removeView(nameView);
            nameView = null;
        }

        if (layout.name.equals("Basic_01")) {
            nameView = new ImageView(getContext());
            nameView.setImageResource(JBResource.getId("drawable", "camera_frame_portrait_on"));
            // Index 0 draws it beneath later children such as the badge.
            this.addView(nameView, 0);
        } else if (layout.name.equals("Square_01")) {
            nameView = new ImageView(getContext());
            nameView.setImageResource(JBResource.getId("drawable", "camera_frame_square_on"));
            this.addView(nameView, 0);
        }

        if (nameView != null) {
            int iconSize = JBResource.getPxInt(20);
            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
            lParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            nameView.setLayoutParams(lParams);
        }

        // Called last, once the new icon is in place.
        super.setLayout(layout);
    }

    /*
     * Setters.
     */

    public void setShown(boolean shown) {
        // Writes the inherited flag, then refreshes so the change shows at once.
        this.shown = shown;
        this.refreshViews();
    }
}
