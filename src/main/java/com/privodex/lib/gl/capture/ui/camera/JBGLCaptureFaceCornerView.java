/*
 * Builds four corner images for a face frame, each tagged with its UIRectCorner and moved by
 * translation onto the matching corner square that the face view computes. The views are made and
 * placed once, during construction. setUiPosition can be called again to follow a change in the
 * face view's frame or transform. Callers receive the views through getCornerViewList.
 */
package com.privodex.lib.gl.capture.ui.camera;

import android.content.Context;
import android.graphics.Rect;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBResource;

import java.util.ArrayList;
import java.util.List;

public class JBGLCaptureFaceCornerView extends ImageView {
    private List<ImageView> cornerViews;
    private ImageView topLeftCornerImageView;
    private ImageView topRightCornerImageView;
    private ImageView bottomLeftCornerImageView;
    private ImageView bottomRightCornerImageView;

    public JBGLCaptureFaceCornerView(Context context, JBGLCaptureFaceView faceView) {
        super(context);
        faceView.getParent();

        // The constructor creates cornerViews. init fills it with the four corners.
        cornerViews = new ArrayList<>();
        // cornerViews must exist before init runs, because init adds to it and then iterates it.
        init(context, faceView);
    }

    private void init(Context context, JBGLCaptureFaceView faceView) {
        int length = (int) JBGLCaptureFaceView.cornerLength();
        // All four corners share this single params object, so a change made to it reaches every
        // corner view.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(length, length);

        topLeftCornerImageView = new ImageView(context);
        topLeftCornerImageView.setImageDrawable(JBResource.getDrawable("camera_face_left_top"));
        topLeftCornerImageView.setLayoutParams(params);
        topLeftCornerImageView.setTag(JBGLCaptureFaceView.UIRectCorner.UIRECTCORNERTOPLEFT);

        topRightCornerImageView = new ImageView(context);
        topRightCornerImageView.setImageDrawable(JBResource.getDrawable("camera_face_right_top"));
        topRightCornerImageView.setLayoutParams(params);
        topRightCornerImageView.setTag(JBGLCaptureFaceView.UIRectCorner.UIRECTCORNERTOPRIGHT);

        bottomLeftCornerImageView = new ImageView(context);
        bottomLeftCornerImageView.setImageDrawable(JBResource.getDrawable("camera_face_left_bottom"));
        bottomLeftCornerImageView.setLayoutParams(params);
        bottomLeftCornerImageView.setTag(JBGLCaptureFaceView.UIRectCorner.UIRECTCORNERBOTTOMLEFT);

        bottomRightCornerImageView = new ImageView(context);
        bottomRightCornerImageView.setImageDrawable(JBResource.getDrawable("camera_face_right_bottom"));
        bottomRightCornerImageView.setLayoutParams(params);
        bottomRightCornerImageView.setTag(JBGLCaptureFaceView.UIRectCorner.UIRECTCORNERBOTTOMRIGHT);

        cornerViews.add(topLeftCornerImageView);
        cornerViews.add(topRightCornerImageView);
        cornerViews.add(bottomLeftCornerImageView);
        cornerViews.add(bottomRightCornerImageView);

        // Positioning runs after all four views are in the list; each view's tag selects its
        // corner.
        for (ImageView view : cornerViews) {
            setUiPosition(faceView, view);
        }
    }

    public List<ImageView> getCornerViewList() {
        // Returns the live list, not a copy.
        return cornerViews;
    }

    public void setUiPosition(JBGLCaptureFaceView faceView, ImageView view) {
        Rect cornerRect = new Rect();
        // The tag must be a UIRectCorner; a null tag passes the cast and falls through to the
        // bottom-right frame in cornerImageFrameWithCorner.
        cornerRect.set(faceView.cornerImageFrameWithCorner((JBGLCaptureFaceView.UIRectCorner)(view.getTag())));

        // Only the frame's top-left is used, as a translation; the view's size comes from its
        // layout params.
        view.setTranslationX(cornerRect.left);
        view.setTranslationY(cornerRect.top);
    }
}
