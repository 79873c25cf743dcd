/*
 * Shows a color palette bitmap stretched across the view and picks colors from it by horizontal
 * touch position. The constructor decodes the palette and a border bitmap and wraps each in a
 * drawable. onSizeChanged records the view size and stretches both drawables over the whole view,
 * and onDraw paints them while isViewSet is true. touch_move_picker maps a view x back into the
 * palette bitmap, samples the middle row, and stores the color in pixel_cur and mPaintTouch. It
 * also clamps spoideX inside a small horizontal padding. removeAllBitmap recycles the bitmaps and
 * turns drawing off.
 */
package com.privodex.Moldiv.deco.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.Moldiv.others.Util;

import velderex.photomixer.photoeditor.collagemaker.R;

public class TextSeekbarSpoidView extends View {

    public Paint mPaintTouch = new Paint();
    /**
     * Width of the decoded palette bitmap in its own pixels, used to scale view x back into bitmap
     * columns.
     */
    private float paletteW;
    /**
     * Middle row of the palette bitmap; every color sample is read from this row.
     */
    private int viewCenterH;
    private int viewW, viewH;
    private float ratio;
    public int pixel_cur;
    public Bitmap palette;
    private BitmapDrawable palette_preview;
    public boolean isPalette = false;
    public float spoideX;
    public RectF palette_area;
    private Bitmap palette_border;
    private BitmapDrawable palette_border_preview;
    public float spoideY;
    public boolean isViewSet;

    public TextSeekbarSpoidView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        //팔레트 바 가져오기
        palette = BitmapFactory.decodeResource(getResources(), R.drawable.add, options);
        palette_preview = new BitmapDrawable(getResources(), palette);
        paletteW = palette.getWidth();
        viewCenterH = palette.getHeight() / 2;

        // 팔레트 보더 바 가져오기
        palette_border = BitmapFactory.decodeResource(getResources(), R.drawable.add, options);
        palette_border_preview = new BitmapDrawable(getResources(), palette_border);

        mPaintTouch.setColor(Color.BLUE);
        mPaintTouch.setStrokeWidth(3);
        mPaintTouch.setStyle(Paint.Style.FILL);
        mPaintTouch.setAntiAlias(true);

        isViewSet = true;
    }

    /**
     * Stores touchDrawX in spoideX, limited to 3dp from either edge of the view. At density 3 the
     * padding is 9 px, so with viewW 600 a touch at 595 becomes 591 and one at 4 becomes 9.
     */
    private void clampingIndicatorPosition(float touchDrawX) {

        // TextSeekbarSpoidView_Indicator 가 드로잉 될수 있는
        // padding 값을 정해줌.
        float paddingLeft = Util.changeDipToPixels(getContext(),3);
        float paddingRight = Util.changeDipToPixels(getContext(),3);

        this.spoideX = touchDrawX;

        // padding 값에 따른 최소값 설정
        if (this.spoideX < paddingLeft) {
            this.spoideX = paddingLeft;
        }
        // padding 값에 따른 최대값 설정
        else if (this.spoideX >= viewW - paddingRight) {
            this.spoideX = viewW - paddingRight;
        }
    }

    // 드로잉 그리기의 기본 값 세팅
    private void getBasicSetting() {
        try {
            palette_preview.setBounds(0, 0, viewW, viewH);
        } catch (Exception e) {}
        try {
            palette_border_preview.setBounds(0, 0, viewW, viewH);
        } catch (Exception e) {}
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isViewSet)
        {
            palette_preview.draw(canvas);
            palette_border_preview.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewW = w;
        viewH = h;
        // Bounds depend on the view size, so they are reset each time the size changes.
        getBasicSetting();
    }

    public void removeAllBitmap() {
        if (palette != null) {
            palette.recycle();
            palette = null;
        }
        if (palette_preview != null) {
            palette_preview.getBitmap().recycle();
            palette_preview = null;
        }
        if (palette_border != null) {
            palette_border.recycle();
            palette_border = null;
        }
        if (palette_border_preview != null) {
            palette_border_preview.getBitmap().recycle();
            palette_border_preview = null;
        }
        isViewSet = false;
    }

    /**
     * Requires the palette bitmap to be loaded, since it reads a pixel from it.
     */
    public void touch_move_picker(float x) {
        int pickerX;
        // View pixels per bitmap pixel; viewW is promoted to float, so this is not integer
        // division.
        ratio = viewW / paletteW;
        // With viewW 600 and paletteW 300 the ratio is 2, so a touch at x 250 reads column 125.
        // Results at or below 0 become 1, and results at or past the width become paletteW - 1,
        // keeping getPixel in range.
        pickerX = (int) (x / ratio);
        if (pickerX <= 0)
            pickerX = 1;
        else if (pickerX >= paletteW)
            pickerX = (int) paletteW - 1;

        pixel_cur = palette.getPixel(pickerX, viewCenterH);

        clampingIndicatorPosition(x);

        mPaintTouch.setColor(pixel_cur);

        invalidate();
    }
}
