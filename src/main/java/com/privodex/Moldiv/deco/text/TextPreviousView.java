/*
 * Shows a live preview of the text stamp being edited. It keeps every stamp as a Text in a static
 * list and tracks which one is selected by index. Almost every public getter and setter forwards
 * to the selected Text, so selected_preview_stamp must point at a valid entry before they are
 * called; only onDraw and getTextColor check for -1. A Handler loop fades a white cursor line from
 * opaque toward transparent and restarts it, pausing while the view is detached. Stamps are added,
 * copied, removed, reordered, snapshotted and restored here, and getTextStamp writes the selected
 * stamp to a PNG file.
 */
package com.privodex.Moldiv.deco.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class TextPreviousView extends ImageView {

    /**
     * Static, so the stamp list outlives this view and any new instance sees the same stamps.
     */
    public static ArrayList<Text> text_value = new ArrayList<Text>();

    private Context context;

    /**
     * Gates cursor drawing in onDraw independently of the fade animation.
     */
    public boolean isCursorOn = true;


    /**
     * Last size reported by onSizeChanged; zero until the first layout, and passed to new Text
     * objects, copies and drawCanvas.
     */
    public int viewW;
    public int viewH;

    private   Handler fadeout_cursor_handler = new FadeoutCursorHandler();
    /**
     * Remembers across detach whether a fade step was queued, so onAttachedToWindow can restart
     * the loop.
     */
    private   boolean cursorFadeWasRunning;

    private   Paint mPaintCursor;
    /**
     * Snapshot taken by saveTextValue and put back by returnToSavedTextValue, which then clears
     * it.
     */
    public    Text saved_text_value;

    /**
     * Index into text_value of the stamp being edited; -1 means none.
     */
    public int selected_preview_stamp = -1;

    public TextPreviousView(Context context) {
        super(context);
    }

    /**
     * The attribute-set constructor, the one layout inflation uses, is the one that stores
     * context, builds the cursor paint and starts the fade loop; the single-argument constructor
     * does none of this.
     */
    public TextPreviousView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        mPaintCursor = new Paint();
        mPaintCursor.setStyle(Paint.Style.STROKE);
        mPaintCursor.setStrokeWidth(3);
        mPaintCursor.setColor(Color.WHITE);
        // Queues the first fade step, so the cursor starts animating as soon as the handler runs.
        fadeout_cursor_handler.sendEmptyMessage(0);

        // Because text_value is static, a fresh view can find stamps already present and selects
        // the last one.
        selectLastStampIfNoneSelected();
    }

    /**
     * Writes the bitmap as PNG into a ".text" subfolder of Constants.folderPath and returns the
     * file path. The same path is returned from the handled failure branches as on success, and
     * the bitmap is recycled, so the caller must not use it afterwards.
     */
    private String saveStampImage( Bitmap bitmap ) {

        String folderName = ".text";
        // The current time in milliseconds makes each file name distinct per call, e.g.
        // "Text_1234.png".
        String fileName = String.format("Text_%d.png", System.currentTimeMillis());

        String path = Constants.folderPath
                + "/" + folderName;

        String filePath = path + "/" + fileName;

        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        OutputStream fOut = null;
        File file = new File(path, fileName);

        try {
            fOut = new FileOutputStream(file);

            if(bitmap != null)
            {
                try
                {
                    // PNG is lossless, so Android ignores the quality value 85 for this format.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                }
                catch(Exception e)
                {
                    bitmap.recycle();
                    return filePath;
                }
            }
            fOut.close();
        }
        catch (FileNotFoundException e) {
            bitmap.recycle();
            return filePath;
        }
        catch (IOException e) {
            bitmap.recycle();
            return filePath;
        }

        bitmap.recycle();

        return filePath;
    }

    /**
     * Leaves an existing selection alone and does nothing when the list is empty.
     */
    private void selectLastStampIfNoneSelected() {

        if (text_value == null || text_value.isEmpty())
            return;

        if (selected_preview_stamp == -1) {
            selected_preview_stamp = text_value.size()-1;
        }
    }

    /**
     * Appends a new Text sized to the current view, selects it, and applies the locale default
     * font, the same file that ListViewFontAdapter.setDefaultFontPosition selects.
     */
    public void addText() {

        TextPreviousView.text_value.add( new Text(getContext(), viewW, viewH) );

        selected_preview_stamp = TextPreviousView.text_value.size() - 1;

        Typeface typeFace;
        String fontName;
        if (Common.language.equals(Locale.KOREAN.toString())) {
            typeFace = Typeface.createFromAsset( context.getAssets(), "fonts/NanumBrush.ttf");
            fontName = "NanumBrush.ttf";
            text_value.get(selected_preview_stamp).setFont(typeFace, fontName);
        }
        // 일본어
        else if (Common.language.equals( Locale.JAPANESE.toString() )) {
            typeFace = Typeface.createFromAsset( context.getAssets(), "fonts/RiiPopkaku_Regular.otf");
            fontName = "RiiPopkaku_Regular.otf";
            text_value.get(selected_preview_stamp).setFont(typeFace, fontName);
        }
        // 다른 언어
        else {
            typeFace = Typeface.createFromAsset( context.getAssets(), "fonts/Bangers.ttf");
            fontName = "Bangers.ttf";
            text_value.get(selected_preview_stamp).setFont(typeFace, fontName);
        }

    }

    /**
     * Appends a copy of the stamp at selectedStampIndex (adding at index size() equals appending)
     * and selects the copy; the source index must be valid.
     */
    public void copyTextValue( int selectedStampIndex ) {

        TextPreviousView.text_value.add(
                TextPreviousView.text_value.size(),
                TextPreviousView.text_value.get(selectedStampIndex).copyForTextStamp(viewW, viewH));

        selected_preview_stamp = TextPreviousView.text_value.size() - 1;

    }

    public int getColorItemIndex() {
        return text_value.get(selected_preview_stamp).getColorItemIndex();
    }

    public int getColorType() {
        return text_value.get(selected_preview_stamp).getColorType();
    }

    public int getCursorPosition() {
        return text_value.get(selected_preview_stamp).getCursorPosition();
    }

    public String getFontName() {
        return text_value.get(selected_preview_stamp).getFontName();
    }

    public int getFontProgressValue() {
        return text_value.get(selected_preview_stamp).getFontProgressValue();
    }

    public int getLabelAlpha() {
        return text_value.get(selected_preview_stamp).getLabelAlpha();
    }

    public int getLabelColor() {
        return text_value.get(selected_preview_stamp).getLabelColor();
    }

    public int getLabelPosition() {
        return text_value.get(selected_preview_stamp).label_position;
    }

    public String getMsg() {
        return text_value.get(selected_preview_stamp).msg;
    }

    public int[] getPageValues() {
        return text_value.get(selected_preview_stamp).getPageValues();
    }

    public int getShadowProgress() {
        return text_value.get(selected_preview_stamp).getShadowProgress();
    }

    public boolean getShadowStyle() {
        return text_value.get(selected_preview_stamp).getShadowStyle();
    }

    public boolean getShadowToggle() {
        return text_value.get(selected_preview_stamp).getShadowToggle();
    }

    public int getStrokeProgress() {
        return text_value.get(selected_preview_stamp).getStrokeProgress();
    }

    public boolean getStrokeToggle() {
        return text_value.get(selected_preview_stamp).getStrokeToggle();
    }

    public int getStylePosition() {
        return text_value.get(selected_preview_stamp).style_position;
    }

    public int getTextColor() {
        // The only getter here that checks for no selection; it falls back to white.
        if (selected_preview_stamp == -1) {
            return Color.WHITE;
        }
        return text_value.get(selected_preview_stamp).getTextColor();
    }

    /**
     * Reads the stamp at the given index rather than the current selection and packs its font,
     * colour, shadow, stroke, style and label details into a TextInfo.
     */
    public TextInfo getTextInfo(int selected_item) {

        Text text = text_value.get(selected_item);
        TextInfo info = new TextInfo();
        info.setTextInfo(
                                text.getFontName(false),
                                text.getFontColorName(),
                                text.getShadowColor(),
                                text.getShadowToggle(),
                                text.getStrokeColor(),
                                text.getStrokeToggle(),
                                text.getStyle(),
                                text.isCustomStyle(),
                                text.getLabelName()
        );
        return info;
    }

    public int getTextLength() {
        return text_value.get(selected_preview_stamp).msg.length();
    }

    public String getTextStamp() {
        // drawCanvas runs first with a null canvas and zero size so that getStamp is read after a
        // fresh draw of the selected stamp; the PNG path is returned.
        text_value.get(selected_preview_stamp).drawCanvas(null, 0, 0);
        return saveStampImage(text_value.get(selected_preview_stamp).getStamp());
    }

    /**
     * Draws only the selected stamp, at the current view size, then the cursor when the stamp has
     * cursor positions and isCursorOn is set.
     */
    protected void onDraw(Canvas canvas) {

        super.onDraw( canvas );

        if (selected_preview_stamp == -1) {
            return;
        }

        text_value.get(selected_preview_stamp).drawCanvas( canvas, viewW, viewH );

        if( !text_value.get(selected_preview_stamp).getCursor().isEmpty() && isCursorOn )
        {
            float textHeight = text_value.get(selected_preview_stamp).getTextHeight();
            for (int index = 0; index < text_value.get(selected_preview_stamp).getCursor().size(); index++)
            {
                // The x coordinate is the cursor list entry at the stamp's current cursor
                // position, so the line marks that position.
                float line = text_value.get(selected_preview_stamp).getCursor().get(text_value.get(selected_preview_stamp).getCursorPosition());
                // The vertical line runs from a quarter to one and a quarter of the text height,
                // offsetting it down by 0.25 of the text height.
                canvas.drawLine(line, textHeight * 0.25f, line, textHeight * 1.25f, mPaintCursor);
            }
        }
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        viewW = w;
        viewH = h;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the fade only if a step was queued at detach time and none is queued now, so
        // two loops never run at once.
        if (cursorFadeWasRunning && !fadeout_cursor_handler.hasMessages(0)) {
            fadeout_cursor_handler.sendEmptyMessage(0);
        }
        cursorFadeWasRunning = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Records and then removes pending fade steps, so the handler stops invalidating a
        // detached view.
        cursorFadeWasRunning = fadeout_cursor_handler.hasMessages(0);
        fadeout_cursor_handler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    /**
     * Frees the stamp's bitmaps before dropping it from the list.
     */
    public void removeStamp( int list_position ) {

        TextPreviousView.text_value.get( list_position ).removeAllBitmap();
        TextPreviousView.text_value.remove( list_position );

        // Selects the new last stamp; removing the only stamp leaves size 0, so the index becomes
        // -1 and onDraw draws nothing.
        selected_preview_stamp = TextPreviousView.text_value.size() - 1;
    }

    public void resetAllValues() {
        text_value.get(selected_preview_stamp).resetAllValues();
    }

    /**
     * Appends the snapshot before removing the selected index, so that index is still valid.
     * Example: [A, B, C] with 1 selected becomes [A, B, C, S], then [A, C, S], and index 2 now
     * selects S. saveTextValue must have run first.
     */
    public void returnToSavedTextValue() {
        TextPreviousView.text_value.add( saved_text_value );
        TextPreviousView.text_value.remove( selected_preview_stamp );
        selected_preview_stamp = TextPreviousView.text_value.size() - 1;
        saved_text_value = null;
    }

    /**
     * Stores a copy rather than a reference, so later edits to the selected stamp leave the
     * snapshot unchanged.
     */
    public void saveTextValue() {
        saved_text_value = text_value.get(selected_preview_stamp).copyForTextStamp(viewW, viewH);
    }

    public void setColorItemIndex(int position) {
        text_value.get(selected_preview_stamp).setColorItemIndex(position);
    }

    public void setColorValue(int color, boolean isColorPalette) {
        text_value.get(selected_preview_stamp).setColorValue(color, isColorPalette);
    }

    /**
     * Unlike most setters here, this one triggers a redraw itself, so the cursor moves at once.
     */
    public void setCursorPosition(float px) {
        text_value.get(selected_preview_stamp).setCursorPosition(px);
        invalidate();
    }

    public void setCursorPositionToLast() {
        text_value.get(selected_preview_stamp).setCursorPositionToLast();
    }

    /**
     * Cancels any queued fade step; true restarts the loop from the paint's current alpha, false
     * freezes the cursor at cursor_alpha.
     */
    public void setCursorState( boolean state, int cursor_alpha ) {

        if( fadeout_cursor_handler.hasMessages(0) )
            fadeout_cursor_handler.removeMessages(0);

        if( state ) {
            fadeout_cursor_handler.sendEmptyMessage( 0 );
        }
        else {
            mPaintCursor.setAlpha(cursor_alpha);
        }

    }

    /**
     * Resolves position against ListViewFontAdapter's static array for the given menu, so an
     * adapter for that menu must already have filled it; any menu other than ALL or RECOMMEND
     * reads history.
     */
    public void setFont(int menu, int position) {

        Typeface typeFace;
        String fontName;

        if (menu == ListViewFontAdapter.ALL) {
            typeFace = Typeface.createFromAsset( context.getAssets(), "fonts/" + ListViewFontAdapter.fonts[position]);
            fontName = ListViewFontAdapter.fonts[position];
            text_value.get(selected_preview_stamp).setFont(typeFace, fontName);
        }
        else if( menu == ListViewFontAdapter.RECOMMEND ){
            typeFace = Typeface.createFromAsset( context.getAssets(), "fonts/" + ListViewFontAdapter.recommend[position]);
            fontName = ListViewFontAdapter.recommend[position];
            text_value.get(selected_preview_stamp).setFont(typeFace, fontName);
        }
        else {
            typeFace = Typeface.createFromAsset( context.getAssets(), "fonts/" + ListViewFontAdapter.history[position]);
            fontName = ListViewFontAdapter.history[position];
            text_value.get(selected_preview_stamp).setFont(typeFace, fontName);
        }


        invalidate();
    }

    public void setFontSpace(int progress) {
        text_value.get(selected_preview_stamp).setFontSpace(progress);
    }

    public void setLabel(int labelValue) {
        text_value.get(selected_preview_stamp).setLabel(labelValue);
    }

    public void setLabelAlpha(int progress) {
        text_value.get(selected_preview_stamp).setLabelAlpha( progress );
    }

    public void setLabelColor(int value) {
        text_value.get(selected_preview_stamp).setLabelColor(value);
    }

    public void setMsg(String msg) {
        text_value.get(selected_preview_stamp).setMsg( msg, false );
    }

    public void setPageValues(int ltop, int lbot, int rtop, int rbot) {
        text_value.get(selected_preview_stamp).setPageValues(ltop, lbot, rtop, rbot);
    }

    public void setPatternValue(int position, Integer value) {
        text_value.get(selected_preview_stamp).setPatternValue( position, value );
    }

    public void setSelectedStampIndex(int selected_item) {
        selected_preview_stamp = selected_item;
    }

    public void setShadow(int color) {
        text_value.get(selected_preview_stamp).setShadow(color);
    }

    public void setShadowDistance(int distanceXProgress, float distanceXValue) {
        text_value.get(selected_preview_stamp).setShadowDistance( distanceXProgress, distanceXValue );
    }

    public void setShadowStyle(boolean value) {
        text_value.get(selected_preview_stamp).setShadowStyle(value);
    }

    public boolean setShadowToggle(boolean shadow_toggle) {
        return text_value.get(selected_preview_stamp).setShadowToggle(shadow_toggle);
    }

    public void setStroke(int color) {
        text_value.get(selected_preview_stamp).setStroke(color);
    }

    public boolean setStrokeToggle(boolean stroke_toggle) {
        return text_value.get(selected_preview_stamp).setStrokeToggle(stroke_toggle);
    }

    public void setStrokeWidth(int stroke_progress, float stroke_distance_r) {
        text_value.get(selected_preview_stamp).setStrokeWidth(stroke_progress, stroke_distance_r);
    }

    public void setStyle(int stylePosition) {
        text_value.get(selected_preview_stamp).setStyle(stylePosition);
    }

    public void setTextureValue(int position, int value) {
        text_value.get(selected_preview_stamp).setTextureValue(position, value);
    }

    public void setToggleVertical() {
        text_value.get(selected_preview_stamp).setToggleVertical();
    }

    /**
     * Moves the selected stamp to the end of the list and keeps it selected. Example: [A, B, C]
     * with 0 selected becomes [B, C, A] with index 2. Any exception, such as an index of -1, is
     * swallowed and leaves the list unchanged.
     */
    public void sortList() {
        try {
            TextPreviousView.text_value.add(
                    TextPreviousView.text_value.remove(selected_preview_stamp));

            selected_preview_stamp = TextPreviousView.text_value.size() - 1;
        } catch (Exception e) {
        }
    }


    /**
     * Each message lowers the cursor alpha by 5 and redraws. From 255, fifty-one immediate steps
     * reach 0, which resets alpha to 255; the next step is then delayed 250 ms before the fade
     * starts again.
     */
    class FadeoutCursorHandler extends Handler {
        public void handleMessage(Message msg) {

            int alpha = mPaintCursor.getAlpha();
            alpha = alpha - 5;

            // The reset fires only when alpha lands exactly on 0, which happens when the starting
            // alpha is a multiple of 5.
            if( alpha == 0 ) {
                alpha = 255;
            }

            mPaintCursor.setAlpha( alpha );
            invalidate();

            // The loop pauses 250 ms only right after a reset to fully opaque; every other step is
            // queued with no delay.
            if( alpha == 255 )
                fadeout_cursor_handler.sendEmptyMessageDelayed( 0, 250 );
            else
                fadeout_cursor_handler.sendEmptyMessage( 0 );
        }

    }


}
