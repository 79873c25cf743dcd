/*
 * Fits a width by height area into an oldW by oldH box while keeping its aspect ratio. It records
 * the fitted size and the factor used, and marks the view ready once both sides are non-zero.
 */
package com.privodex.Moldiv.deco.sticker.stamp;

public class ThumbnailController {

    private int shownW, shownH;
    private float shownViewRatio;
    private boolean isViewSet;

    private void checkShownSetting() {

        if(shownW != 0 && shownH != 0) {
            isViewSet = true;
        }

    }

    public int getShownHeight() {
        return shownH;
    }

    public float getShownRatio() {
        return shownViewRatio;
    }

    public int getShownWidth() {
        return shownW;
    }

    public boolean isViewSet() {
        return isViewSet;
    }

    /**
     * A factor of min(oldW/width, oldH/height) shrinks the area when either side is over the box
     * and enlarges it when both are under. Example: 2000 by 1000 into 1000 by 800 gives 0.5, so
     * 1000 by 500.
     */
    public void setScaleShownSize(int width, int height, int oldW, int oldH) {

        float ratio;
        float heightRatio;
        float scaledWidth = width;
        float scaledHeight = height;

        if(width > oldW || height > oldH) {
            ratio = (float) oldW/width;
            heightRatio = (float) oldH/height;
            if(!(ratio < heightRatio)) {
                ratio = heightRatio;
            }
            scaledWidth *= ratio;
            scaledHeight *= ratio;
        } else {
            // When one side already equals the box, the ratio is 1 and the size stays unchanged.
            if(width == oldW || height == oldH) {
                ratio = 1;
            } else {
                ratio = (float) oldW/width;
                heightRatio = (float) oldH/height;
                if(!(ratio < heightRatio)) {
                    ratio = heightRatio;
                }
                scaledWidth *= ratio;
                scaledHeight *= ratio;
            }
        }

        shownW = Math.round(scaledWidth);
        shownH = Math.round(scaledHeight);
        shownViewRatio = ratio;

        checkShownSetting();

    }

    /**
     * Updates only the size. Ratio and isViewSet stay as they were.
     */
    public void sizeChange(int newW, int newH) {
        shownW = newW;
        shownH = newH;
    }

}
