/*
 * Shows one post's image inside a framed square cell, first the thumbnail and then the
 * standard-resolution image as InfoManager supplies them. setPost binds a post, clears a stale
 * image, and then, on a worker thread, asks the manager for a cached standard or thumbnail bitmap
 * and registers as observer for whatever is still missing. Manager callbacks arrive through
 * setImageViewBitmap, which ignores paths of other posts and posts the actual image change to the
 * handler's thread. Cell size comes from the static innerLayoutWidth and innerLayoutHeight, which
 * ListLayout sets before any cell is laid out.
 */
package com.privodex.Util.inspiration.post;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.privodex.Util.inspiration.ProgressView;

import java.lang.reflect.Method;

public class InfoView extends RelativeLayout {
    private Info post;

    /**
     * Path of the bitmap last accepted for display, or empty for none; it is compared with the
     * post's paths to skip repeated sets and to decide whether a rebind must clear the image.
     */
    private String imageBitmapPath = "";

    private RelativeLayout innerLayout, backgroundLayout;
    private ImageView imageView;
    private ProgressBar progressView;

    /**
     * Bound to the looper of the thread that constructs the view; runnables posted from worker
     * threads run there.
     */
    private Handler uiHandler = new Handler();

    public InfoView(final Context context) {
        this(context, null);
    }

    public InfoView(final Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        // Translucent white outline (alpha 0x55), drawn as a 2 mm stroke converted to pixels for
        // this screen.
        shapeDrawable.getPaint().setColor(0x55FFFFFF);
        shapeDrawable.getPaint().setStyle(Paint.Style.STROKE);
        shapeDrawable.getPaint().setStrokeWidth((int) android.util.TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 2, context.getResources().getDisplayMetrics()));
        shapeDrawable.getPaint().setAntiAlias(true);

        innerLayout = new RelativeLayout(context);
        backgroundLayout = new RelativeLayout(context);
        try {
            // Calls setBackground above JELLY_BEAN and setBackgroundDrawable otherwise; if the
            // call fails, the exception is swallowed and the cell has no frame.
            Method method = backgroundLayout.getClass().getMethod((android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) ? "setBackground" : "setBackgroundDrawable", Drawable.class);
            method.invoke(backgroundLayout, shapeDrawable);
        } catch (Exception e) {}
        progressView = new ProgressView(getContext());
        progressView.setAlpha(0.5f);
        RelativeLayout.LayoutParams progressViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressViewParams.addRule(CENTER_VERTICAL);
        progressViewParams.addRule(CENTER_HORIZONTAL);

        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // The image view is added after the progress view, so it draws on top and covers the
        // spinner once a bitmap is set.
        addView(innerLayout);
        innerLayout.addView(backgroundLayout);
        backgroundLayout.addView(progressView, progressViewParams);
        backgroundLayout.addView(imageView, imageViewParams);
    }

    public Info getPost() {
        return post;
    }

    private void clearImageViewBitmap() {
        imageBitmapPath = "";
        imageView.setImageBitmap(null);
    }

     /**
      * Shared by every InfoView and set by ListLayout's constructor; if they are still zero when
      * onSizeChanged runs, the cell lays out at zero size.
      */
     public static int innerLayoutWidth, innerLayoutHeight;

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        RelativeLayout.LayoutParams innerLayoutParams = new RelativeLayout.LayoutParams(InfoView.innerLayoutWidth, InfoView.innerLayoutHeight);
        // The left margin centres the column in the row: with w = 1000 and innerLayoutWidth = 875
        // the margin is 62.
        innerLayoutParams.setMargins((w-InfoView.innerLayoutWidth)/2, 0, 0, 0);
        innerLayout.setLayoutParams(innerLayoutParams);

        // The frame is a square of innerLayoutWidth; innerLayoutHeight is 1.05 times the width, so
        // at width 875 the height is 918 and 43 px stay empty below the square.
        RelativeLayout.LayoutParams backgroundLayoutParams = new RelativeLayout.LayoutParams(innerLayoutWidth, innerLayoutWidth);
        backgroundLayoutParams.addRule(ALIGN_PARENT_TOP);
        backgroundLayoutParams.addRule(CENTER_HORIZONTAL);
        backgroundLayout.setLayoutParams(backgroundLayoutParams);

        super.onSizeChanged(w, h, oldw, oldh);

        // requestLayout is deferred to a later message so the new parameters are laid out after
        // the current pass finishes.
        uiHandler.post(new RequestLayoutRunnable());
    }

    public void setImageViewBitmap(final Bitmap bitmap, final String path) {
        // The view may have been rebound to another post since it registered, so bitmaps for paths
        // outside the current post are dropped; comparisons ignore case.
        if (!path.equalsIgnoreCase(post.thumbImagePath) && !path.equalsIgnoreCase(post.standardImagePath)) {
            return;
        }

        // imageBitmapPath is updated right away, before the posted runnable runs, so a second call
        // for the same path returns here.
        if (imageBitmapPath.equalsIgnoreCase(path)) {
            return;
        }
        imageBitmapPath = path;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the handler thread because setPost may rebind the view between
                // the post and the run.
                if (!path.equalsIgnoreCase(post.thumbImagePath) && !path.equalsIgnoreCase(post.standardImagePath)) {
                    return;
                }
                imageView.setImageBitmap(bitmap);
            }
        });
    }

    class RequestLayoutRunnable implements Runnable {
        public void run() {
            backgroundLayout.requestLayout();
        }
    }

    /**
     * post must be non-null. The first bind of a post clears the image and marks it loaded; a
     * later bind keeps the current bitmap only when it belongs to this post.
     */
    public void setPost(Info post) {
        this.post = post;

        if (!post.loaded) {
            clearImageViewBitmap();
            post.loaded = true;
        } else {
            if (!imageBitmapPath.equalsIgnoreCase(post.thumbImagePath) && !imageBitmapPath.equalsIgnoreCase(post.standardImagePath)) {
                clearImageViewBitmap();
            }
        }

        final InfoView infoView = this;
        // A new thread per bind, so getBitmap's file decoding stays off the handler's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The standard image is preferred and needs no observer; with only the thumbnail
                // cached, the view registers for the standard path; with neither, it registers for
                // both. Registration replaces any view previously registered for the same path.
                Bitmap bitmap = InfoManager.getManager().getBitmap(post.standardImagePath);

                if (bitmap != null) {
                    setImageViewBitmap(bitmap, post.standardImagePath);
                } else {
                    bitmap = InfoManager.getManager().getBitmap(post.thumbImagePath);
                    if (bitmap != null) {
                        setImageViewBitmap(bitmap, post.thumbImagePath);
                        InfoManager.getManager().addPostPathObserver(infoView, post.standardImagePath);
                    } else {
                        InfoManager.getManager().addPostPathObserver(infoView, post.thumbImagePath);
                        InfoManager.getManager().addPostPathObserver(infoView, post.standardImagePath);
                    }
                }
            }
        }).start();
    }
}
