/*
 * Shows a theme's name as centered uppercase white text filling a box sized exactly to the given
 * dimensions. Selected themes get a black text shadow, while unselected ones sit on a translucent
 * background colour chosen from the theme name.
 */
package com.privodex.Moldiv.main.thumbnail;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import com.privodex.lib.control.ui.JBCBaseLayout;
import com.privodex.lib.control.ui.JBCTextView;
import com.privodex.lib.gl.capture.model.JBGLCaptureTheme;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

/**
 * 썸네일 테마뷰
 *
 */
public class ThumbnailThemeView  extends JBCBaseLayout {

    private boolean selected;
    private float scale;
    private JBCTextView textView;
    private View borderView;

    public ThumbnailThemeView(Context context, JBSize<Integer> size, JBGLCaptureTheme theme, boolean selected) {
        super(context);

        // Measures itself with EXACTLY specs, so its measured size is size.width × size.height
        // before any children are added.
        this.measure(View.MeasureSpec.makeMeasureSpec( size.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec( size.height, View.MeasureSpec.EXACTLY));

        this.init(context, theme.name, theme.imageName, selected, 1.0f);
    }

    /**
     * Case-insensitive match of the four known theme names to translucent colours; any other name,
     * including a differently spelled one, gets dark gray at alpha 127.
     */
    public int getPointColor(String theme)
    {
        if(theme.equalsIgnoreCase("CUTE"))
        {
            return Color.argb(178, 239, 255, 255);
        }
        else if(theme.equalsIgnoreCase("SEXY"))
        {
            return Color.argb(204, 171, 75, 155);
        }
        else if(theme.equalsIgnoreCase("ELEGANCE"))
        {
            return Color.argb(204, 245, 63, 93);
        }
        else if(theme.equalsIgnoreCase("NATURAL"))
        {
            return Color.argb(178, 164, 147, 161);
        }
        return Color.argb(127, 13, 13, 13);
    }

    /**
     * Each call creates and adds a new text view; calling it again on the same view adds a second
     * label rather than replacing the first.
     */
    public void init(Context context, String text, String image, boolean selected, float scale)
    {
        this.setClipChildren(true);

        this.setViewAlignment(JBCBaseLayout.ViewAlignment.FILL);

        this.selected = selected;
        this.scale = scale;

        // Selected labels have no background and rely on the 1px black shadow for contrast;
        // unselected labels use the theme colour from getPointColor as background instead.
        if(selected)
        {
            textView = new JBCTextView(context, true);
            textView.setText(text.toUpperCase());
            textView.setShadowLayer(JBResource.getPx( 1f ), 0f, 0f, Color.argb(255, 0, 0, 0));
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
        }
        else
        {
            textView = new JBCTextView(context, true);
            textView.setText(text.toUpperCase());
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundColor(getPointColor(text));
        }
        this.addView(textView);

    }
}
