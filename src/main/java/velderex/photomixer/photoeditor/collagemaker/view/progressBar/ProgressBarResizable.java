/*
 * A spinning indicator: an ImageView that rotates its canvas around its center by an angle taken
 * from the clock, draws its image, and then posts a redraw 100 ms later. Each redraw runs onDraw
 * again, which schedules the next one, so the image keeps turning for as long as the view is
 * drawn.
 */
package velderex.photomixer.photoeditor.collagemaker.view.progressBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ProgressBarResizable extends ImageView {
    public ProgressBarResizable(Context context) {
        super(context);
    }

    public ProgressBarResizable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressBarResizable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = this.getWidth();
        int height = this.getHeight();
        // The angle is the millisecond clock modulo 1000, scaled to 360 degrees. A remainder of
        // 250 gives 90 degrees, and redrawing every 100 ms steps the image about 36 degrees at a
        // time.
        Matrix matrix = new Matrix();
        // One full turn per second around the view's center
        matrix.postRotate((float) (((double) System.currentTimeMillis() * 1.0D % 1000.0D / 1000.0D) * 360.0D), (float) width * 0.5F, (float) height * 0.5F);
        // Concatenating the rotation before super.onDraw makes the image itself draw rotated.
        canvas.concat(matrix);

        try {
            // Antialiasing is turned on for bitmap images to smooth their edges when rotated.
            if (this.getDrawable() != null && this.getDrawable() instanceof BitmapDrawable) {
                ((BitmapDrawable) this.getDrawable()).setAntiAlias(true);
            }

            super.onDraw(canvas);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        (new Handler()).postDelayed(new InvalidateRunnable(), 100L);
    }

    /**
     * Invalidating schedules another onDraw, and that onDraw posts a new instance of this
     * runnable, which closes the animation loop.
     */
    final class InvalidateRunnable implements Runnable {
        @Override
        public final void run() {
            ProgressBarResizable.this.invalidate();
            ProgressBarResizable.this.refreshDrawableState();
        }
    }
}
