/*
 * Handles double taps and confirmed single taps for a PhotoViewAttacher given at construction or
 * through the setter. A double tap at the minimum scale zooms to the medium scale around the tap
 * point; any other scale returns to the default state with an animation. A single tap inside the
 * displayed photo reports its position as fractions of the photo. Otherwise the tap goes to the
 * view tap listener. Both callbacks return false while no attacher is set.
 */
package com.privodex.lib.ui.photoview;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class DefaultOnDoubleTapListener implements GestureDetector.OnDoubleTapListener {

    private PhotoViewAttacher photoViewAttacher;

    public DefaultOnDoubleTapListener(PhotoViewAttacher photoViewAttacher) {
        setPhotoViewAttacher(photoViewAttacher);
    }

    public void setPhotoViewAttacher(PhotoViewAttacher newPhotoViewAttacher) {
        this.photoViewAttacher = newPhotoViewAttacher;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {

        if (photoViewAttacher == null) {
            return false;
        }

        try {
            float scale = photoViewAttacher.getScale();
            float x = ev.getX();
            float y = ev.getY();

            // Marks the attacher as handling a double tap before its scale is changed.
            photoViewAttacher.isDoubleTap = true;
            new StringBuilder().append("DOUBLE TAP : ").append(scale).append(" / min : ").append(photoViewAttacher.getMinimumScale()).append(" / med : ").append(photoViewAttacher.getMediumScale()).append(" / max : ").append(photoViewAttacher.getMaximumScale());
            // The 0.01 tolerance lets a scale that has settled just above the minimum still count
            // as zoomed out.
            if (scale <= ((double) photoViewAttacher.getMinimumScale() + 0.01)) {

                photoViewAttacher.setScale(photoViewAttacher.getMediumScale(), x, y, true);

            } else {

                photoViewAttacher.returnDefaultStateWithAnimation();

            }

        } catch (ArrayIndexOutOfBoundsException e) {

            // 예외는 무시하고 이벤트를 처리한 것으로 간주함

        }

        // True even after the caught exception, so the gesture counts as consumed.
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {

        if (photoViewAttacher == null) {
            return false;
        }

        ImageView imageView = photoViewAttacher.getImageView();

        if (null != photoViewAttacher.getOnPhotoTapListener()) {
            final RectF displayRect = photoViewAttacher.getDisplayRect();

            if (null != displayRect) {
                final float x = e.getX(), y = e.getY();

                // Check to see if the user tapped on the photo
                if (displayRect.contains(x, y)) {

                    // Fractions of the photo rectangle; a tap at x=150 on a rect from 100 to 300
                    // gives (150-100)/200 = 0.25.
                    float xResult = (x - displayRect.left) / displayRect.width();
                    float yResult = (y - displayRect.top) / displayRect.height();

                    photoViewAttacher.getOnPhotoTapListener().onPhotoTap(imageView, xResult, yResult);
                    // A photo tap returns here, so the view tap listener does not also get it.
                    return true;
                }
            }
        }

        if (photoViewAttacher.getOnViewTapListener() != null) {
            photoViewAttacher.getOnViewTapListener().onViewTap(imageView, e.getX(), e.getY());
        }

        // Also false when the view tap listener ran, so the event stays unconsumed.
        return false;
    }

}
