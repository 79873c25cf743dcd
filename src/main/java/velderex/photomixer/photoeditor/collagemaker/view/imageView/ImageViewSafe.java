/*
 * An ImageView whose onDraw catches every exception and error raised while drawing and prints the
 * stack trace, so a failing draw leaves that pass incomplete instead of propagating the error.
 */
package velderex.photomixer.photoeditor.collagemaker.view.imageView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewSafe extends ImageView {
    public ImageViewSafe(Context context) {
        super(context);
    }

    public ImageViewSafe(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewSafe(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            this.getContext();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

    }
}
