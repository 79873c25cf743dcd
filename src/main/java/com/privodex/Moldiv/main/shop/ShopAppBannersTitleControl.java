/*
 * Draws the header above the shop's app rows: a white background, a fixed-size title image
 * centered in it, and thin divider lines at the top and bottom edges. The constructor sets the
 * measured size directly, builds the children, adds them and loads the image. onLayout places them
 * only when the bounds change.
 */
package com.privodex.Moldiv.main.shop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import com.privodex.lib.control.ui.JBCViewGroup;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

public class ShopAppBannersTitleControl extends JBCViewGroup {

    @SuppressWarnings("unused")
    private static final String TAG = "BannersTitleControl";

    private View backgroundView;
    private View upperLineView, lowerLineView;
    private ImageView titleImageView;

    public ShopAppBannersTitleControl(Context context, Rect viewFrame) {
        super(context);

        // Height depends only on screen type: 43 or 49 before pixel conversion.
        setMeasuredDimension(viewFrame.width(), appBannersTitleViewHeight(viewFrame.width()));
        setInteractionEnabled(true);

        initChildViews(context);

        // Children draw in the order they are added, so the lines draw over the image, and the
        // image over the background.
        addView(backgroundView);
        addView(titleImageView);
        addView(upperLineView);
        addView(lowerLineView);

        initTitle();

    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {

        if(changed) {

            backgroundView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());

            // line
            Rect upperLineViewBounds = getUpperLineViewBounds();
            upperLineView.layout(upperLineViewBounds.left, upperLineViewBounds.top, upperLineViewBounds.right, upperLineViewBounds.bottom);
            Rect lowerLineViewBounds = getLowerLineViewBounds();
            lowerLineView.layout(lowerLineViewBounds.left, lowerLineViewBounds.top, lowerLineViewBounds.right, lowerLineViewBounds.bottom);

            // Centers the image. Phone, width 360, height 43: left = (360 - 150) / 2 = 105, top =
            // (43 - 16) / 2 = 13.
            int titleImageViewLeft = (getMeasuredWidth() - getTitleViewWidth()) / 2;
            int titleImageViewTop = (getMeasuredHeight() - getTitleViewHeight()) / 2;
            titleImageView.layout(titleImageViewLeft, titleImageViewTop, titleImageViewLeft + getTitleViewWidth(), titleImageViewTop + getTitleViewHeight());

        }
    }

    private void initChildViews(Context context) {

        // background view
        backgroundView = new View(context);
        backgroundView.measure(0, 0);
        backgroundView.setBackgroundColor(Color.WHITE);

        // upper line view
        upperLineView = new View(context);
        upperLineView.measure(0, 0);
        upperLineView.setBackgroundColor(Color.parseColor("#FFE9E9E9"));

        // lower line view
        lowerLineView = new View(context);
        lowerLineView.measure(0, 0);
        lowerLineView.setBackgroundColor(Color.parseColor("#FFE9E9E9"));

        // title image view
        titleImageView = new ImageView(context);
        // The image is measured to its exact box before it is added; onLayout gives it the same
        // size.
        titleImageView.measure(MeasureSpec.makeMeasureSpec(getTitleViewWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getTitleViewHeight(), MeasureSpec.EXACTLY));
    }

    private void initTitle() {

        titleImageView.setImageDrawable(JBResource.getDrawable("iap_privodex"));
        // FIT_CENTER scales the drawable to fit inside the box while keeping its aspect ratio,
        // centered.
        titleImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

    }

    public static int appBannersTitleViewHeight(float width) {
        return JBResource.getPxInt(JBDevice.getScreenType().isPhone() ? 43 : 49);
    }

    public static JBSize<Integer> appBannersTitleViewSize(Rect viewFrame) {
        return new JBSize<>(viewFrame.width(), appBannersTitleViewHeight(viewFrame.width()));
    }

    private int getTitleViewWidth() {
        return JBResource.getPxInt(JBDevice.getScreenType().isPhone() ? 150 : 168);
    }

    private int getTitleViewHeight() {
        return JBResource.getPxInt(JBDevice.getScreenType().isPhone() ? 16 : 18);
    }

    private int getLineViewHeight() {
        int height = JBResource.getPxInt(0.5f);
        // Keeps the lines at least 1 px tall when half a unit rounds down to 0.
        return height == 0 ? 1 : height;
    }

    private Rect getUpperLineViewBounds() {
        return new Rect(0, 0, getMeasuredWidth(), getLineViewHeight());
    }

    private Rect getLowerLineViewBounds() {
        return new Rect(0, getMeasuredHeight() - getLineViewHeight(), getMeasuredWidth(), getMeasuredHeight());
    }

}
