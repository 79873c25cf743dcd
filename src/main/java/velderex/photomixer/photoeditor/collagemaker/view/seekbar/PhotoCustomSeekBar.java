/*
 * A SeekBar that draws its own visuals: a thin track, a narrow fixed marker, a filled span between
 * the marker and the current progress, and a thumb image placed at the progress position. init
 * sets sizes in dp, colors and the thumb drawable. onDraw rebuilds every rectangle on each pass
 * from the current size, padding, progress and centerThumb. With the marker centered, the fill
 * grows outward from the middle in either direction.
 */
package velderex.photomixer.photoeditor.collagemaker.view.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import velderex.photomixer.photoeditor.collagemaker.R;

import unnamed.CollageUtils;

public class PhotoCustomSeekBar extends SeekBar {
    private int thumbColor;
    private float thumbHeight;
    private float thumbWidth;
    private Rect thumbRect;
    private Drawable thumbDrawable;
    private Paint paint;
    private Rect trackRect;
    private int trackColor;
    private float trackHeight;
    private int progressColor;
    private Rect progressRect;
    /**
     * When true, the marker sits at the middle of the track; when false, it sits at the left end
     * and the fill runs from the start to the progress. It is read on each draw, so a change
     * appears after the next redraw.
     */
    public boolean centerThumb = true;

    public PhotoCustomSeekBar(Context context) {
        super(context);
        this.init();
    }

    public PhotoCustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public PhotoCustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }

    private void init() {
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setProgressDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.thumbDrawable = this.getResources().getDrawable(R.drawable.edit_tool_lights_progress_thumb);
        // Offsetting by half the thumb image's width lets the image extend half its width past
        // either end of the track.
        this.setThumbOffset(this.thumbDrawable.getIntrinsicWidth() / 2);
        this.trackHeight = CollageUtils.dpToPx(3.0F, this.getContext());
        this.trackColor = Color.parseColor("#00a2ff");
        this.trackRect = new Rect();
        this.thumbWidth = CollageUtils.dpToPx(1.0F, this.getContext());
        this.thumbHeight = CollageUtils.dpToPx(9.0F, this.getContext());
        this.thumbColor = Color.parseColor("#00a2ff");
        this.thumbRect = new Rect();
        this.progressColor = Color.parseColor("#00a2ff");
        this.progressRect = new Rect();
        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int w = this.getWidth();
        int h = this.getHeight();
        int padding_right = this.getPaddingRight();
        int padding_left = this.getPaddingLeft();
        this.trackRect.left = padding_left;
        this.trackRect.right = w - padding_right;
        // The track is centered vertically. For example, a height of 48 with a 6 px track gives
        // top 21 and bottom 27.
        this.trackRect.top = (int) ((h - this.trackHeight) / 2.0F);
        this.trackRect.bottom = (int) ((float) this.trackRect.top + this.trackHeight);
        // The marker starts centered on the track's left end, 1 dp wide and 9 dp tall, centered on
        // the track's middle line.
        this.thumbRect.left = (int) ((float) this.trackRect.left - this.thumbWidth / 2.0F);
        this.thumbRect.top = (int) ((float) this.trackRect.centerY() - this.thumbHeight / 2.0F);
        this.thumbRect.bottom = (int) ((float) this.thumbRect.top + this.thumbHeight);
        this.thumbRect.right = (int) ((float) this.thumbRect.left + this.thumbWidth);
        if (this.centerThumb) {
            // Move the marker to the middle of the track
            int halfWidth = this.trackRect.width() / 2;
            this.thumbRect.left += halfWidth;
            this.thumbRect.right += halfWidth;
        }

        // Multiplying before dividing keeps the integer precision, and getMax() must not be zero.
        // For example, left padding 20, track width 200 and progress 75 of 100 give 20 + 150 =
        // 170.
        int progressX = padding_left + this.trackRect.width() * this.getProgress() / this.getMax();
        int thumbCenterX = this.thumbRect.centerX();
        this.progressRect.top = this.trackRect.top;
        this.progressRect.bottom = this.trackRect.bottom;
        // Taking min and max lets the fill work on either side of the marker. For example, with
        // the marker centered at 120, a progress x of 70 fills from 70 to 120.
        this.progressRect.left = Math.min(progressX, thumbCenterX);
        this.progressRect.right = Math.max(progressX, thumbCenterX);
        this.paint.setColor(this.trackColor);
        canvas.drawRect(this.trackRect, this.paint);
        this.paint.setColor(this.progressColor);
        canvas.drawRect(this.progressRect, this.paint);
        this.paint.setColor(this.thumbColor);
        canvas.drawRect(this.thumbRect, this.paint);
        // The thumb image is centered on the progress x and the track's middle line at its
        // intrinsic size.
        int y = this.trackRect.centerY();
        Rect rect = new Rect();
        rect.left = progressX - this.thumbDrawable.getIntrinsicWidth() / 2;
        rect.top = y - this.thumbDrawable.getIntrinsicHeight() / 2;
        rect.right = rect.left + this.thumbDrawable.getIntrinsicWidth();
        rect.bottom = rect.top + this.thumbDrawable.getIntrinsicHeight();

        try {
            // The pressed state chooses the matching state image through getCurrent. If anything
            // here fails, only the thumb image is skipped; the track, fill and marker are already
            // drawn.
            this.thumbDrawable.setState(this.isPressed() ? new int[]{android.R.attr.state_pressed} : new int[0]);
            Drawable current = this.thumbDrawable.getCurrent();
            current.setBounds(rect);
            current.draw(canvas);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

    }
}
