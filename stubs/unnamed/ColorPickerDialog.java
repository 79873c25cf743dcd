/*
 * Stand-in for the colour-picker dialog library the text screen used, which no registry serves.
 * Replaces its dialog builder with the calls the text screen makes. The dialog shows a
 * saturation/brightness square over a hue bar and a swatch of the picked colour; the positive
 * button hands the colour to its ColorSelectListener.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

public final class ColorPickerDialog {
    private final Context context;
    private String title;
    private int color = Color.RED;
    private ColorPickerTheme.Style style = ColorPickerTheme.Style.DEFAULT;
    private ColorPickerCallback callback;
    private String positiveText, negativeText;
    private ColorSelectListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    private ColorPickerDialog(Context context) {
        this.context = context;
    }

    public static ColorPickerDialog with(Context context) {
        return new ColorPickerDialog(context);
    }

    public ColorPickerDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ColorPickerDialog initialColor(int color) {
        this.color = color;
        return this;
    }

    public ColorPickerDialog setStyle(ColorPickerTheme.Style style) {
        this.style = style;
        return this;
    }

    /** Sets the default look, title and buttons; later calls change them. */
    public ColorPickerDialog withDefaults() {
        style = ColorPickerTheme.Style.DEFAULT;
        if (title == null) {
            title = "Color";
        }
        if (positiveText == null) {
            positiveText = "OK";
        }
        if (negativeText == null) {
            negativeText = "Cancel";
        }
        return this;
    }

    public ColorPickerDialog setCallback(ColorPickerCallback callback) {
        this.callback = callback;
        return this;
    }

    public ColorPickerDialog setPositiveButton(String text, ColorSelectListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public ColorPickerDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public AlertDialog build() {
        final PickerView picker = new PickerView(context, color);
        picker.setBackgroundColor(style.background);
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(picker)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (positiveListener != null) {
                            positiveListener.onColorSelected(picker.getColor());
                        }
                    }
                })
                .setNegativeButton(negativeText, negativeListener)
                .create();
    }

    /** Saturation across and brightness down in the square, hue along the bar below it. */
    private final class PickerView extends View {
        private final float[] hsv = new float[3];
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float density;

        PickerView(Context context, int color) {
            super(context);
            Color.colorToHSV(color, hsv);
            density = context.getResources().getDisplayMetrics().density;
        }

        int getColor() {
            return Color.HSVToColor(hsv);
        }

        private float squareSize() {
            return getWidth() - 2 * pad();
        }

        private float pad() {
            return 12 * density;
        }

        private float barHeight() {
            return 28 * density;
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            int width = MeasureSpec.getSize(widthSpec);
            if (width == 0) {
                width = (int) (280 * density);
            }
            setMeasuredDimension(width, (int) (width + barHeight() * 2 + pad()));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float pad = pad(), size = squareSize();
            float[] pure = {hsv[0], 1f, 1f};
            paint.setShader(new LinearGradient(pad, 0, pad + size, 0, Color.WHITE, Color.HSVToColor(pure), Shader.TileMode.CLAMP));
            canvas.drawRect(pad, pad, pad + size, pad + size, paint);
            paint.setShader(new LinearGradient(0, pad, 0, pad + size, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
            canvas.drawRect(pad, pad, pad + size, pad + size, paint);
            int[] hues = new int[7];
            for (int i = 0; i < hues.length; i++) {
                hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
            }
            float barTop = pad * 2 + size;
            paint.setShader(new LinearGradient(pad, 0, pad + size, 0, hues, null, Shader.TileMode.CLAMP));
            canvas.drawRect(pad, barTop, pad + size, barTop + barHeight(), paint);
            paint.setShader(null);
            paint.setColor(getColor());
            canvas.drawRect(pad, barTop + barHeight() + pad / 2, pad + size, barTop + 2 * barHeight(), paint);
            // Marks of the picked point and hue.
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(2 * density);
            canvas.drawCircle(pad + hsv[1] * size, pad + (1 - hsv[2]) * size, 6 * density, paint);
            float hueX = pad + hsv[0] / 360f * size;
            canvas.drawLine(hueX, barTop, hueX, barTop + barHeight(), paint);
            paint.setStyle(Paint.Style.FILL);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float pad = pad(), size = squareSize();
            float x = Math.max(0, Math.min(1, (event.getX() - pad) / size));
            if (event.getY() <= pad + size + pad / 2) {
                hsv[1] = x;
                hsv[2] = 1 - Math.max(0, Math.min(1, (event.getY() - pad) / size));
            } else {
                hsv[0] = Math.min(359.9f, x * 360f);
            }
            invalidate();
            if (callback != null) {
                callback.onColorChanged(getColor());
            }
            return true;
        }
    }
}
