/*
 * Shows one layout as a selectable thumbnail button, with a dimming overlay, a check mark and a
 * small round badge stacked over a bordered image. The thumbnail is built off the main thread by
 * ThumbnailLoadTask: a named drawable for magazine layouts, or a drawn preview for others.
 * loadingCount acts as a generation number, so only the latest load sets its bitmap. Selected and
 * pressed changes re-run refreshHighlightedSelected, and refreshViews shows the badge for premium
 * layouts that are not owned. setLayout must run before the refresh or load methods, because they
 * read the layout's fields.
 */
package com.privodex.lib.gl.capture.ui.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.lib.gl.capture.service.JBGLCapturePremiumService;
import com.privodex.lib.gl.capture.ui.JBGLBorderedImageView;
import com.privodex.lib.layout.JBLayout;
import com.privodex.lib.layout.JBLayoutDrawer;
import com.privodex.lib.others.JBResource;

public class JBGLCaptureLayoutButton extends RelativeLayout {

    private static String TAG = "CaptureLayoutButton";

    /**
     * Static, so every button shares the one drawable, built by the first button created.
     */
    private static ShapeDrawable badgeDrawable;

    private JBLayout layout;

    public boolean shown = false;

    /**
     * Generation counter; a load or unload increments it so that older tasks no longer match.
     */
    private int loadingCount;

    private View highlightView;
    private ImageView checkImageView;
    private ImageView badgeView;

    protected JBGLBorderedImageView layoutImageView;

    public JBGLCaptureLayoutButton(Context context) {
        super(context);

        initButtonView(context);

        // Add order sets drawing order: image at the bottom, then overlay, check mark, and the
        // badge on top.
        addView(layoutImageView);
        addView(highlightView);
        addView(checkImageView);
        addView(badgeView);

        // Children are not clipped to their bounds while drawing; onLayout places the badge
        // straddling the image's top-right corner.
        setClipChildren(false);

    }

    /**
     * Fill color of the shared badge, as a packed ARGB int.
     */
    private static int getPointColor() {
        return -12602916;
    }

    private void initButtonView(Context context) {

        loadingCount = 0;

        // One params object shared by the image, overlay and check views, so all three fill the
        // button and stay centred.
        RelativeLayout.LayoutParams layoutImageParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutImageParams.addRule(CENTER_IN_PARENT);

        layoutImageView = new JBGLBorderedImageView(context);
        layoutImageView.setLayoutParams(layoutImageParams);
        // MATRIX holds only until a thumbnail arrives; onPostExecute switches the image to
        // FIT_CENTER.
        layoutImageView.setScaleType(ImageView.ScaleType.MATRIX);

        /** Highlighted **/
        highlightView = new ImageView(context);
        highlightView.setVisibility(View.INVISIBLE);
        highlightView.setBackgroundColor(Color.BLACK);
        highlightView.setAlpha(0.5f);
        highlightView.setLayoutParams(layoutImageParams);

        /** Check **/
        checkImageView = new ImageView(context);
        checkImageView.setVisibility(View.INVISIBLE);
        checkImageView.setLayoutParams(layoutImageParams);

        /** Badge **/
        int badgeLength = JBResource.getPxInt(8f);
        // The null check builds the drawable once; later buttons reuse it with its first size and
        // color.
        if (badgeDrawable == null) {
            badgeDrawable = new ShapeDrawable(new OvalShape());
            badgeDrawable.setIntrinsicWidth(badgeLength);
            badgeDrawable.setIntrinsicHeight(badgeLength);
            badgeDrawable.getPaint().setColor(getPointColor());
            badgeDrawable.getPaint().setStyle(Paint.Style.FILL);
            badgeDrawable.getPaint().setAntiAlias(true);
        }

        RelativeLayout.LayoutParams badgeViewParams = new RelativeLayout.LayoutParams(badgeLength, badgeLength);
        badgeView = new ImageView(context);
        badgeView.setVisibility(View.INVISIBLE);
        badgeView.setImageDrawable(badgeDrawable);
        badgeView.setLayoutParams(badgeViewParams);

    }

    public Bitmap buttonThumbnailImage() {
        Drawable drawable = layoutImageView.getDrawable();
        if (drawable != null) {
            // The cast requires a bitmap-backed drawable, which setImageBitmap in onPostExecute
            // provides.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    public JBLayout getLayout() {
        return layout;
    }

    public void loadLayoutImageAsyncWithCompletion(final Runnable completion, String info) {
        // Each call takes a new generation, so tasks already running finish but no longer set
        // their bitmap.
        loadingCount++;
        new ThumbnailLoadTask(layoutImageView, loadingCount, completion).execute();
    }

    public class ThumbnailLoadTask extends AsyncTask<Void, Void, Bitmap> {

        private ImageView imageView;

        private int count;
        private Runnable completion;

        public ThumbnailLoadTask(ImageView thumbnailImageView, int loadingCount, Runnable completion) {
            imageView = thumbnailImageView;
            count = loadingCount;
            this.completion = completion;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {

            if (isCancelled())
                return null;

            // Reads the button's layout field while the task runs, not when it was created.
            if (layout.type == JBLayout.Type.MAGAZINE) {
                // Magazine thumbnails come from a resource named by the layout's "thumbnail"
                // option.
                return ((BitmapDrawable) JBResource.getDrawable((String) layout.getOptions().get("thumbnail"))).getBitmap();
            } else {
                return JBLayoutDrawer.getListThumbnailBitmap(layout, JBLayoutDrawer.getListThumbnailDrawingOptions(layout));
            }

        }

        @Override
        protected void onPostExecute(Bitmap result) {

            // A null or cancelled result skips everything, including the completion.
            if (result != null && !isCancelled()) {

                // A stale generation does not set its bitmap, but its completion still runs below.
                if (count == loadingCount) {

                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setImageBitmap(result);

                }

                if (completion != null) {
                    completion.run();
                }

            }

        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        /** Badge **/
        if (badgeView != null) {

            // RelativeLayout measured the badge from its fixed params, so this width is
            // badgeLength.
            int childLength = badgeView.getMeasuredWidth();

            // Centres the badge on the image's top-right corner, moved down by one unit: with a
            // badge of 8, left = right - 4 and top = top - 4 + 1.
            int left = layoutImageView.getRight() - (childLength / 2);
            int top = layoutImageView.getTop() - (childLength / 2) + JBResource.getPxInt(1f);
            badgeView.layout(left, top, left + childLength, top + childLength);

        }

    }

    public void refreshHighlightedSelected() {

        // Non-magazine thumbnails use alpha only: full when selected or pressed, half otherwise.
        // The overlay and check mark stay hidden.
        if (layout.type != JBLayout.Type.MAGAZINE) {
            highlightView.setVisibility(View.INVISIBLE);
            checkImageView.setVisibility(View.INVISIBLE);

            if (isSelected() || isPressed()) {
                layoutImageView.setAlpha(1f);
            } else {
                layoutImageView.setAlpha(0.5f);
            }

        } else {
            layoutImageView.setAlpha(1f);

            if (isSelected()) {
                checkImageView.setVisibility(View.VISIBLE);
            } else {
                checkImageView.setVisibility(View.INVISIBLE);
            }

            if (isPressed() || isSelected()) {
                highlightView.setVisibility(View.VISIBLE);
            } else {
                highlightView.setVisibility(View.INVISIBLE);
            }

            if (isSelected()) {
                // The check drawable is set on every refresh while selected and cleared otherwise.
                checkImageView.setImageDrawable(JBResource.getDrawable("camera_frame_magazine_check"));
            } else {
                checkImageView.setImageBitmap(null);
            }

        }

    }

    public void setLayout(JBLayout newLayout) {

        // Only the first layout is kept; later calls just refresh the views for the existing one.
        if (layout == null) {
            layout = newLayout;
        }

        refreshHighlightedSelected();
        refreshViews();

    }

    public void refreshViews() {

        // The badge shows only for premium layouts while the layout in-app item is not owned.
        if (layout.premium && !JBGLCapturePremiumService.getService().getOwnedInApp(JBGLCapturePremiumService.InAppType.LAYOUT)) {
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.INVISIBLE);
        }

    }

    public void unloadLayoutImage() {

        // Incrementing the counter stops in-flight loads from putting the bitmap back after it is
        // cleared.
        loadingCount++;
        layoutImageView.setImageBitmap(null);

    }

    public void release() {
        // Unlike unloadLayoutImage, this leaves loadingCount unchanged and also clears the check
        // image.
        layoutImageView.setImageBitmap(null);
        checkImageView.setImageBitmap(null);
    }

    @Override
    public void setSelected(boolean selected) {
        // The superclass runs first, so isSelected() already returns the new value during the
        // refresh.
        super.setSelected(selected);

        refreshHighlightedSelected();

    }

    @Override
    public void setPressed(boolean pressed) {
        // The superclass runs first, so isPressed() already returns the new value during the
        // refresh.
        super.setPressed(pressed);

        refreshHighlightedSelected();

    }

}
