/*
 * An ImageView that remembers a color taken from any color background assigned to it and paints
 * that color as a square centered in the view. The background itself is not kept: each background
 * setter here, once it has read the color, installs a selector drawable instead. The color is read
 * in init and in the three setters through getDrawableColor. onDraw resolves a width and height
 * through several fallbacks and draws the square inside the padding. getColor returns the stored
 * color.
 */
package velderex.photomixer.photoeditor.collagemaker.view.colorView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.lang.reflect.Field;

import velderex.photomixer.photoeditor.collagemaker.R;

import unnamed.CollageUtils;

public class PhotoColorView extends ImageView {
    private int color;
    private Rect screenBounds;
    private Paint paint = new Paint();
    private Rect squareBounds = new Rect();

    public PhotoColorView(Context context) {
        super(context);
        this.init(context, null);
    }

    public PhotoColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    public PhotoColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context, attrs);
    }

    /**
     * Returns the fill color of a ColorDrawable. From Honeycomb on it calls getColor directly; on
     * older platforms it reads the drawable's internal state by reflection.
     */
    private static int getDrawableColor(ColorDrawable bg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return bg.getColor();
        } else {
            // Older platforms have no getColor(), so read the color from the drawable's state
            try {
                // If a field is missing or cannot be read, the catch block returns 0, which is
                // fully transparent, so the square draws nothing visible.
                Field field = bg.getClass().getDeclaredField("mState");
                field.setAccessible(true);
                Object state = field.get(bg);
                Field colorField = state.getClass().getDeclaredField("mUseColor");
                colorField.setAccessible(true);
                return colorField.getInt(state);
            } catch (Exception ex) {
                ex.printStackTrace();
                return 0;
            }
        }
    }

    private void init(Context context, AttributeSet attrs) {
        context.obtainStyledAttributes(attrs, R.styleable.PhotoColorView).recycle();
        if (this.getBackground() instanceof ColorDrawable) {
            this.color = getDrawableColor((ColorDrawable) this.getBackground());
            new StringBuilder().append(this.color);
        }

        this.paint.setColor(this.color);
        this.setBackgroundResource(R.drawable.selector_dark_bg);
        // The 5 dp padding on every side makes the square in onDraw that much smaller than the
        // view.
        int padding = (int) CollageUtils.dpToPx(5.0F, this.getContext());
        this.setPadding(padding, padding, padding, padding);
        // The screen size is cached so onDraw can treat a canvas as large as the screen, or
        // larger, as having no usable size.
        this.screenBounds = CollageUtils.getScreenRect(this.getContext());
    }

    public int getColor() {
        return this.color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The width comes from the first usable source in this order: the canvas width if it is
        // smaller than the screen, then getWidth, then the measured width, then the layout-param
        // width.
        int width = canvas.getWidth();
        if (width >= this.screenBounds.width()) {
            width = 0;
        }

        if (width <= 0) {
            width = this.getWidth();
        }

        if (width <= 0) {
            width = this.getMeasuredWidth();
        }

        if (width <= 0 && this.getLayoutParams() != null) {
            width = this.getLayoutParams().width;
        }

        int height = canvas.getHeight();
        if (height >= this.screenBounds.height()) {
            height = 0;
        }

        if (height <= 0) {
            height = this.getHeight();
        }

        if (height <= 0) {
            height = this.getMeasuredHeight();
        }

        if (height <= 0 && this.getLayoutParams() != null) {
            height = this.getLayoutParams().height;
        }

        // The square takes the smaller inner side and is centered on the full size. For example,
        // width 100, height 60 and 10 px padding give min(80, 40) = 40, x = 30 and y = 10, so the
        // square runs from (30,10) to (70,50).
        int size = Math.min(width - this.getPaddingLeft() - this.getPaddingRight(), height - this.getPaddingTop() - this.getPaddingBottom());
        int x = (width - size) / 2;
        int y = (height - size) / 2;
        this.squareBounds.set(x, y, x + size, size + y);
        // The paint color is set on every draw so a color changed after init is picked up.
        this.paint.setColor(this.color);
        canvas.drawRect(this.squareBounds, this.paint);
        new StringBuilder().append(this.squareBounds);
    }

    @Override
    public void setBackground(Drawable background) {
        // Only a ColorDrawable updates the color; any other drawable leaves it unchanged. In both
        // cases the drawable passed in is dropped and the selector is shown.
        if (background instanceof ColorDrawable) {
            this.color = getDrawableColor((ColorDrawable) background);
            new StringBuilder().append(this.color);
        }

        super.setBackgroundDrawable(this.getContext().getResources().getDrawable(R.drawable.selector_dark_bg));
    }

    @Override
    public void setBackgroundColor(int color) {
        // The value is stored directly, with no reflection, before the selector replaces the
        // background.
        this.color = color;
        new StringBuilder().append(color);
        super.setBackgroundDrawable(this.getContext().getResources().getDrawable(R.drawable.selector_dark_bg));
    }

    @Override
    @Deprecated
    public void setBackgroundDrawable(Drawable background) {
        // Behaves exactly like setBackground: it reads the color from a ColorDrawable, then shows
        // the selector.
        if (background instanceof ColorDrawable) {
            this.color = getDrawableColor((ColorDrawable) background);
            new StringBuilder().append(this.color);
        }

        super.setBackgroundDrawable(this.getContext().getResources().getDrawable(R.drawable.selector_dark_bg));
    }
}
