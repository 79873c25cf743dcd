/*
 * Lays out and paints a text sticker. The message is measured with the chosen typeface and letter
 * spacing, a label background is drawn behind it, and the characters are painted in one or more
 * layered passes that give shadow, outline or glow effects. Setters only store choices in fields;
 * drawCanvas reads them all, recomputes the layout, and paints either into a supplied canvas
 * (centred and shrunk to fit) or into a new stamp bitmap capped at 2000 pixels per side. Caret
 * placement uses the character positions, offset and scale left by the latest drawCanvas call, so
 * it only makes sense after a draw. The two copy methods build separate instances for style
 * thumbnails and for the final stamp.
 */
package com.privodex.Moldiv.deco.text;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import java.util.ArrayList;

import velderex.photomixer.photoeditor.collagemaker.R;

/**
 * One instance per sticker. The pattern, label-piece and stamp bitmaps it creates are owned here
 * and recycled by removeAllBitmap or by the setter that replaces them.
 */
public class Text {

    /**
     * Label and style both use 1 as their custom slot. Label position 1 is the user-coloured
     * rectangle, and style position 1 is the free shadow and stroke style.
     */
    public static final int CUSTOM_LABEL = 1;
    public static final int CUSTOM_STYLE = 1;
    public boolean isColorPalette;
    /**
     * Returned by getFontColorName. Holds a hex code, "ColorPalette", "Pattern n" or "Texture n",
     * depending on which colour setter ran last.
     */
    public String colorTypeNameWithColor = String.format("#%06X", 0xFFFFFF);
    public String msg = "";
    /**
     * 0 draws no label and 1 is the custom colour. Values 2 to 10 are painted by drawSystemLabel,
     * and anything above 10 is assembled from three drawable pieces by drawPatternLabel.
     */
    public int label_position;
    /**
     * Selects a branch of setTextStyle. Values 0 to 13 are handled; any other value makes
     * drawCanvas paint the label but no text.
     */
    public int style_position;
    /**
     * The three menu constants are the possible values of color_type. They decide whether the text
     * is filled with a flat colour or tiled with a bitmap shader.
     */
    public static final int COLOR_MENU = 100;
    public static final int PATTERN_MENU = 200;
    public static final int TEXTURE_MENU = 300;
    /**
     * Largest side, in pixels, of the stamp bitmap; a longer layout is scaled down so that side
     * equals this value.
     */
    private final int ITEM_MAX_SIZE = 2000;
    /**
     * Flat text colour. The pattern and texture setters replace it with a paired colour from
     * ColorIconList, which styles 10 to 12 and label 10 then use.
     */
    private int color = Color.WHITE;
    private int color_type = COLOR_MENU;
    private Typeface font;
    private boolean isVertical;
    private Bitmap pattern;
    /**
     * Either a gradient number from 2 to 31, which setGradientPattern generates in code, or a
     * drawable resource id, which is decoded.
     */
    private int pattern_index;
    private int texture_position;
    private int pattern_position;
    private Context context;
    private String fontName;
    /**
     * Offset that centres the label inside the sticker view canvas. left is also needed later to
     * map a touch x back into label coordinates.
     */
    private int top;
    private int left;
    /**
     * Padding before and after the text in the horizontal layout, set equal to the text size. The
     * vertical layout uses it above and below the column instead.
     */
    private float cap_size;
    /**
     * True when drawCanvas was given a null canvas and renders into its own stamp bitmap. The
     * vertical layout and the vertical label variants are used only in that case.
     */
    private boolean isOkButton;
    private Bitmap label_cap_1;
    private Bitmap label_cap_2;
    private Bitmap label_cap_3;
    /**
     * Base text size in pixels, computed from the screen on first use by getFontSize and kept from
     * then on.
     */
    private float fontSize;
    private Shader labelShader;
    /**
     * textH and textW are the measured text block; fullW and fullH add the padding and are the
     * label rectangle that every draw call uses.
     */
    private int textH;
    private int textW;
    private int fullW;
    private int fullH;
    /**
     * A fifth of the text height (horizontal) or of the text width (vertical). It sets the
     * vertical padding and the per-font baseline offsets.
     */
    private int text_gap_size;
    /**
     * Factor the label was last drawn at: 1.0 unless it had to shrink to the view width or to
     * ITEM_MAX_SIZE. setCursorPosition depends on it.
     */
    private float scale_r;
    /**
     * Index into cursor_point where the caret sits. setMsg shifts it by the change in message
     * length.
     */
    private int cursor;
    /**
     * Caret x positions in unscaled label coordinates: one before each character plus one after
     * the last, so a three-letter message gives four entries. It is rebuilt only by the horizontal
     * layout.
     */
    private ArrayList<Float> cursor_point = new ArrayList<>();
    private boolean isThumbnail;
    private int viewW;
    /**
     * Extra pixels added after each character. It is the text size (vertical) or the mean glyph
     * width (horizontal) multiplied by font_r.
     */
    private float font_space_size;
    /**
     * Slider value from 0 to 100, where 50 means no extra spacing; setFontSpace converts it to
     * font_r.
     */
    private int font_progress_value = 50; // letter spacing progress value
    /**
     * Letter spacing as a fraction of glyph size. It runs from -0.3 to 1.0 as the slider goes from
     * 0 to 100.
     */
    private float font_r = 0.0f;
    private boolean isSoft = false; // for Shadow style
    private int label_alpha = 125;
    private int label_color = Color.CYAN;
    /**
     * mPaintLabel draws the background and mPaintText the visible characters. The two sub paints
     * draw under-layers that setTextStyle paints before the main text.
     */
    private Paint mPaintLabel = new Paint();
    private Paint mPaintText = new Paint();
    private Paint mPaintText_sub_1 = new Paint(); //for Stroke or Shadow
    private Paint mPaintText_sub_2 = new Paint(); //for Stroke or Shadow
    /**
     * Four integers stored by setPageValues and handed back by getPageValues; no drawing code here
     * reads them.
     */
    private int[] page_values = new int[4];
    private boolean shadowToggle = true;
    private boolean strokeToggle = false;
    private int shadow_color = Color.BLACK;
    private int stroke_color = Color.BLACK;
    /**
     * Multipliers on the custom style's base shadow offset of 4 px and base stroke width of 3 px.
     */
    private float shadow_distance_r = 1.2f;
    private float stroke_distance_r = 1.2f;
    /**
     * Slider positions stored and returned for the editor. Drawing uses only the distance ratios.
     */
    private int shadow_progress = 133;
    private int stroke_progress = 60;
    /**
     * Rendered sticker produced when drawCanvas gets a null canvas. It is recycled before each new
     * stamp is created.
     */
    private Bitmap stamp;

    private int color_item_index;

    /**
     * The paints are configured immediately, so text can be measured before the first draw. viewW
     * affects the text size only once the instance has been marked as a thumbnail.
     */
    public Text(Context context, int viewW, int viewH) {
        this.context = context;
        this.viewW = viewW;
        this.resetPaintValues();
    }

    /**
     * Lets copyForThumb carry the custom shadow and stroke settings over to a thumbnail instance
     * in a single call.
     */
    private void copyCustomValues(boolean shadowToggle,
                                  boolean isSoft,
                                  boolean strokeToggle,
                                  int shadow_color,
                                  int stroke_color,
                                  int shadow_progress,
                                  int stroke_progress,
                                  float shadow_distance_r,
                                  float stroke_distance_r) {
        this.shadowToggle = shadowToggle;
        this.isSoft = isSoft;
        this.strokeToggle = strokeToggle;
        this.shadow_color = shadow_color;
        this.stroke_color = stroke_color;
        this.shadow_progress = shadow_progress;
        this.stroke_progress = stroke_progress;
        this.shadow_distance_r = shadow_distance_r;
        this.stroke_distance_r = stroke_distance_r;

    }

    /**
     * Builds the two-colour ramp for gradient patterns along the label's shorter side. The ramp
     * covers the first textureSize pixels, and MIRROR reflects it beyond that, so the colours
     * sweep back and forth instead of stopping at the end colour.
     */
    private LinearGradient createGradient(int textureSize, String color1, String color2) {

        if (fullW < fullH) {
            return new LinearGradient(0, 0,
                    textureSize, 0, Color.parseColor(color1),
                    Color.parseColor(color2), Shader.TileMode.MIRROR);
        } else {
            return new LinearGradient(0, 0,
                    0, textureSize, Color.parseColor(color1),
                    Color.parseColor(color2), Shader.TileMode.MIRROR);
        }

    }

    /**
     * Returns the distance added to textH to get the baseline y in drawText. The default is 0.4 of
     * text_gap_size; the listed font files, matched ignoring case and partly taken from string
     * resources, get factors between -0.2 and 2.05. Example: a gap of 20 px gives 8 px by default
     * and 41 px for the first name.
     */
    private float customTextStartPoint() {
        float y = text_gap_size * 0.4f;
        if (fontName.equalsIgnoreCase("PressStart2P-Regular.ttf")) {
            y = text_gap_size * 2.05f;
        } else if (fontName.equalsIgnoreCase("Ostrich Black.ttf") ||
                fontName.equalsIgnoreCase("Ostrich Bold.ttf")) {
            y = text_gap_size * 1.2f;
        }
        else if (fontName.equalsIgnoreCase("AmaticSC-Regular.ttf") ||
                fontName.equalsIgnoreCase("Blackout Sunrise.ttf") ||
                fontName.equalsIgnoreCase("NanumBrush.ttf") ||
                fontName.equalsIgnoreCase("TetrisL.ttf") ||
                fontName.equalsIgnoreCase("BLANCH CAPS INLINE.ttf") ||
                fontName.equalsIgnoreCase("BLANCH CAPS LIGHT.ttf")) {
            y = text_gap_size * 1.1f;
        }
        else if (fontName.equalsIgnoreCase("Bangers.ttf") ||
                fontName.equalsIgnoreCase("Impact Label Reversed.ttf") ||
                fontName.equalsIgnoreCase("RiiPopkaku Regular.otf") ||
                fontName.equalsIgnoreCase(context.getString(R.string.and_text_locale_font_RiiPopkaku)) ||
                fontName.equalsIgnoreCase("SixCaps.ttf") ||
                fontName.equalsIgnoreCase("PEANUTS.TTF") ||
                fontName.equalsIgnoreCase("Sequi regular.otf")) {
            y = text_gap_size;
        } else if (fontName.equalsIgnoreCase("RacingSanOne-Regular.ttf") ||
                fontName.equalsIgnoreCase("Raleway Thin.ttf")) {
            y = text_gap_size * 0.8f;
        } else if (fontName.equalsIgnoreCase("Monoton-Regular.ttf") ||
                fontName.equalsIgnoreCase("DaraeHand.ttf") ||
                fontName.equalsIgnoreCase(context.getString(R.string.and_text_locale_font_darae))) {
            y = text_gap_size * 0.7f;
        } else if (fontName.equalsIgnoreCase("LeagueGothic-CondensedItalic.otf") ||
                fontName.equalsIgnoreCase("LeagueGothic-Regular.otf") ||
                fontName.equalsIgnoreCase("SAMSUNG_CLOCK_NUMERALS.TTF")) {
            y = text_gap_size * 0.6f;
        } else if (fontName.equalsIgnoreCase("Blackout Two AM.ttf") ||
                fontName.equalsIgnoreCase("Chunk.ttf") ||
                fontName.equalsIgnoreCase("LobsterTwo-Regular.ttf") ||
                fontName.equalsIgnoreCase("MedulaOne-Regular.ttf") ||
                fontName.equalsIgnoreCase("Mutsuki.ttf") ||
                fontName.equalsIgnoreCase(context.getString(R.string.and_text_locale_font_mutsuki))) {
            y = text_gap_size * 0.5f;
        } else if (fontName.equalsIgnoreCase("Dancing Script.ttf") ||
                fontName.equalsIgnoreCase("Journal.ttf") ||
                fontName.equalsIgnoreCase("Knewave-outline.ttf") ||
                fontName.equalsIgnoreCase("Linden Hill Italic.otf") ||
                fontName.equalsIgnoreCase("Linden Hill.otf") ||
                fontName.equalsIgnoreCase("Pacifico.ttf") ||
                fontName.equalsIgnoreCase("Sniglet Regular.ttf") ||
                fontName.equalsIgnoreCase("GrandHotel-Regular.ttf")) {
            y = text_gap_size * 0.3f;
        } else if (fontName.equalsIgnoreCase("KaushanScript-Regular.ttf")) {
            y = text_gap_size * 0.2f;
        } else if (fontName.equalsIgnoreCase("LeagueScriptNumberOne.otf") ||
                fontName.equalsIgnoreCase("Windsong.ttf")) {
            y = text_gap_size * -0.2f;
        }
        return y;
    }

    private void drawGradientOutter(Canvas canvas) {
        // Draws two edge lines with the gradient that setGradient just installed. The shader is
        // cleared afterwards, but the STROKE style stays until the next resetPaintValues.
        mPaintLabel.setStyle(Paint.Style.STROKE);
        // Vertical stamp labels get their left and right edges outlined; horizontal labels get
        // their top and bottom edges.
        if (isVertical && isOkButton) {
            canvas.drawLine(0, 0, 0, fullH, mPaintLabel);
            canvas.drawLine(fullW, 0, fullW, fullH, mPaintLabel);
        } else {
            canvas.drawLine(0, 0, fullW, 0, mPaintLabel);
            canvas.drawLine(0, fullH, fullW, fullH, mPaintLabel);
        }
        mPaintLabel.setShader(null);
    }

    /**
     * Builds a label from three drawables named label_<position>_1, _2 and _3 (with _v_ added for
     * vertical stamps): a start cap, a tiled middle and an end cap. Earlier pieces are recycled
     * first, and the same canvas is returned.
     */
    private Canvas drawPatternLabel(Canvas canvas, int w, int h) {
        removeLabelCapBitmap();
        Bitmap tempBitmap;
        Resources resources = context.getResources();
        float tempBitmap_size;
        float tempBitmap_other_size;
        String packageName = context.getPackageName();
        if (isVertical && isOkButton) {

            label_cap_1 = BitmapFactory.decodeResource(resources,
                    resources.getIdentifier("label_" + label_position + "_v_1", "drawable", packageName));
            label_cap_2 = BitmapFactory.decodeResource(resources,
                    resources.getIdentifier("label_" + label_position + "_v_2", "drawable", packageName));
            label_cap_3 = BitmapFactory.decodeResource(resources,
                    resources.getIdentifier("label_" + label_position + "_v_3", "drawable", packageName));

            // Scales all three pieces by the factor that makes the middle piece as wide as the
            // label, so the caps keep their aspect ratio.
            if (label_cap_2.getWidth() != w) {
                tempBitmap_size = (float) w / (float) label_cap_2.getWidth();
                tempBitmap_other_size = tempBitmap_size * (float) label_cap_1.getHeight();
                tempBitmap = label_cap_1;
                label_cap_1 = Bitmap.createScaledBitmap(tempBitmap, w, (int) tempBitmap_other_size, true);
                label_cap_3 = Bitmap.createScaledBitmap(label_cap_3, w, (int) tempBitmap_other_size, true);
                label_cap_2 = Bitmap.createScaledBitmap(label_cap_2, w, (int) (tempBitmap_size * (float) label_cap_2.getHeight()), true);
            }

            // cap_size minus this difference is just the scaled cap height. The middle band
            // therefore runs exactly between the two caps.
            float diff_label_size_cap = cap_size - label_cap_1.getHeight();
            if (!isThumbnail) {
                labelShader = new BitmapShader(label_cap_2, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                mPaintLabel.setShader(labelShader);
                // The band reaches one pixel into each cap so that no gap appears where the pieces
                // meet; the caps drawn afterwards cover the overlap.
                canvas.drawRect(
                        0, cap_size - diff_label_size_cap - 1,
                        w, h - (cap_size - diff_label_size_cap) + 1, mPaintLabel);
                canvas.drawBitmap(label_cap_1, 0, 0, new Paint());
                canvas.drawBitmap(label_cap_3, 0, h - (cap_size - diff_label_size_cap), new Paint());
            }
        } else {
            label_cap_1 = BitmapFactory.decodeResource(resources,
                    resources.getIdentifier("label_" + label_position + "_1", "drawable", packageName));
            label_cap_2 = BitmapFactory.decodeResource(resources,
                    resources.getIdentifier("label_" + label_position + "_2", "drawable", packageName));
            label_cap_3 = BitmapFactory.decodeResource(resources,
                    resources.getIdentifier("label_" + label_position + "_3", "drawable", packageName));

            // Scales all three pieces by the factor that makes the middle piece as tall as the
            // label. Example: a middle piece 100 px high on a 152 px label gives 1.52, so a 40 px
            // wide cap becomes 60 px.
            if (label_cap_2.getHeight() != h) {
                tempBitmap_size = (float) h / (float) label_cap_2.getHeight();
                tempBitmap_other_size = tempBitmap_size * (float) label_cap_1.getWidth();
                tempBitmap = label_cap_1;
                label_cap_1 = Bitmap.createScaledBitmap(tempBitmap, (int) tempBitmap_other_size, h, true);
                label_cap_3 = Bitmap.createScaledBitmap(label_cap_3, (int) tempBitmap_other_size, h, true);
                label_cap_2 = Bitmap.createScaledBitmap(label_cap_2, (int) (tempBitmap_size * (float) label_cap_2.getWidth()), h, true);
            }

            float diff_label_size_cap = cap_size - label_cap_1.getWidth();
            // For thumbnails the pieces are still loaded and scaled but nothing is painted.
            if (!isThumbnail) {
                labelShader = new BitmapShader(label_cap_2, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                mPaintLabel.setShader(labelShader);
                canvas.save();
                // Translating by the cap width moves the shader's tile origin to the inner edge of
                // the first cap. Example: a 60 px cap on a 456 px label draws the band from 59 to
                // 397 in canvas coordinates.
                canvas.translate(cap_size - diff_label_size_cap, 0);

                canvas.drawRect(
                        -1, 0,
                        w - (cap_size - diff_label_size_cap) * 2 + 1,
                        h, mPaintLabel);
                canvas.restore();
                // The caps are drawn after the band so they sit over its one-pixel overlap at each
                // end.
                canvas.drawBitmap(label_cap_1, 0, 0, new Paint());
                canvas.drawBitmap(label_cap_3, w - (cap_size - diff_label_size_cap), 0, new Paint());
            }
        }
        return canvas;
    }

    /**
     * Paints the built-in labels for positions 1 to 10; position 0 matches no case and draws
     * nothing. Fill style comes from resetPaintValues, and a STROKE switch inside a case lasts
     * until the next reset.
     */
    private Canvas drawSystemLabel(Canvas canvas, int w, int h) {
        switch (label_position) {
            case CUSTOM_LABEL:
                mPaintLabel.setColor(label_color);
                mPaintLabel.setAlpha(label_alpha);
                canvas.drawRect(0, 0, w, h, mPaintLabel);
                break;
            // Cases 2 to 5 fill the rectangle and then outline it in the opposite shade. Cases 2
            // and 3 use alpha 125 of 255, roughly half opacity, while 4 and 5 are opaque.
            case 2:
                mPaintLabel.setColor(Color.BLACK);
                mPaintLabel.setAlpha(125);
                canvas.drawRect(0, 0, w, h, mPaintLabel);
                mPaintLabel.setStyle(Paint.Style.STROKE);
                mPaintLabel.setColor(Color.WHITE);
                mPaintLabel.setAlpha(125);
                canvas.drawRect(0, 0, w, h, mPaintLabel);
                break;
            case 3:
                mPaintLabel.setColor(Color.WHITE);
                mPaintLabel.setAlpha(125);
                canvas.drawRect(0, 0, w, h, mPaintLabel);
                mPaintLabel.setStyle(Paint.Style.STROKE);
                mPaintLabel.setColor(Color.BLACK);
                mPaintLabel.setAlpha(125);
                canvas.drawRect(0, 0, w, h, mPaintLabel);
                break;
            case 4:
                mPaintLabel.setColor(Color.BLACK);
                canvas.drawRect(0, 0, w, h, mPaintLabel);
                mPaintLabel.setStyle(Paint.Style.STROKE);
                mPaintLabel.setColor(Color.WHITE);
                canvas.drawRect(0, 0, w, h, mPaintLabel);
                break;
            case 5:
                mPaintLabel.setColor(Color.WHITE);
                canvas.drawRect(0, 0, w, h, mPaintLabel);
                mPaintLabel.setStyle(Paint.Style.STROKE);
                mPaintLabel.setColor(Color.BLACK);
                canvas.drawRect(0, 0, w, h, mPaintLabel);
                break;
            // Cases 6 to 9 fill with a mirrored gradient from colour 0, which is fully
            // transparent, at the ends to the named colour at the centre. Two edge lines are then
            // drawn with the opposite colour. The paint alpha, 120 or 200, scales the shader
            // output.
            case 6:
                mPaintLabel.setAlpha(120);
                setGradient(0, Color.BLACK);
                canvas.drawRect(0, 0, w, h, mPaintLabel);
                mPaintLabel.setShader(null); // not repeat
                setGradient(0, Color.WHITE);
                drawGradientOutter(canvas);
                break;
            case 7:
                mPaintLabel.setAlpha(120);
                setGradient(0, Color.WHITE);
                canvas.drawRect(0, 0, w, h, mPaintLabel);
                mPaintLabel.setShader(null); // not repeat
                setGradient(0, Color.BLACK);
                drawGradientOutter(canvas);
                break;
            case 8:
                mPaintLabel.setAlpha(200);
                setGradient(0, Color.BLACK);
                canvas.drawRect(0, 0, w, h, mPaintLabel);
                mPaintLabel.setShader(null); // not repeat
                setGradient(0, Color.WHITE);
                drawGradientOutter(canvas);
                break;
            case 9:
                mPaintLabel.setAlpha(200);
                setGradient(0, Color.WHITE);
                canvas.drawRect(0, 0, w, h, mPaintLabel);
                mPaintLabel.setShader(null);
                setGradient(0, Color.BLACK);
                drawGradientOutter(canvas);
                break;
            // Case 10 outlines the rectangle in the current text colour without filling it.
            case 10:
                mPaintLabel.setStyle(Paint.Style.STROKE);
                mPaintLabel.setColor(color);
                canvas.drawRect(0, 0, w, h, mPaintLabel);
                break;
        }
        return canvas;
    }

    /**
     * Draws the message one character at a time so letter spacing can be inserted between glyphs,
     * recording caret slots as it goes. The baseline is textH plus the per-font offset from
     * customTextStartPoint.
     */
    private Canvas drawText(Canvas canvas, Paint paint) {
        int y = (int) (textH + customTextStartPoint());
        float font_shift_x = 0;
        int startPoint = (int) cap_size;
        float tempSize;
        cursor_point.clear(); //prepare for new
        for (int i = 0; i < msg.length(); i++) {
            char[] letter = {msg.charAt(i)};
            // Each step advances by the prefix width up to i minus the prefix width up to i-1,
            // plus the spacing. Example: three 60 px glyphs with 30 px spacing are placed at x
            // offsets 0, 90 and 180.
            tempSize = mPaintText.measureText(msg, 0, i);

            if (i > 0) {
                font_shift_x += font_space_size + (tempSize - mPaintText.measureText(msg, 0, i - 1));
            }

            // Each slot sits one spacing to the left of its character. With cap_size 108 the slots
            // for that example are 78, 168 and 258.
            cursor_point.add(startPoint + font_shift_x - font_space_size);
            canvas.drawText(letter, 0, 1, font_shift_x + startPoint, y, paint);
        }
        // The final slot marks the end of the text: cap_size plus textW, for example 108 + 240 =
        // 348.
        cursor_point.add(cap_size + textW);
        return canvas;
    }

    /**
     * Stacks the characters top to bottom, each centred on half of fullW; no caret slots are
     * recorded. Each baseline is the previous one plus the text size and spacing, with only half
     * the spacing before the first. Example: size 108 and no spacing give 194.4, 302.4 and 410.4.
     */
    private Canvas drawVerticalText(Canvas canvas, Paint paint) {
        float y = cap_size * 0.8f;
        float font_size = mPaintText.getTextSize();
        float start_space_cap;
        for (int i = 0; i < msg.length(); i++) {
            char[] letter = {msg.charAt(i)};
            start_space_cap = (i == 0) ? font_space_size * 0.5f : font_space_size;
            y += font_size + start_space_cap;
            canvas.drawText(letter, 0, 1, fullW / 2 - mPaintText.measureText(letter, 0, 1) / 2, y, paint);
        }

        return canvas;

    }

    /**
     * Computes the base text size only while it is still zero. It takes the shorter screen side,
     * adding the system navigation bar height to the height when that dimen exists. Example:
     * 1080x1920 with a 126 px bar gives min(1080, 2046) = 1080, so the size is 108; shorter sides
     * below 300 are clamped to 30.
     */
    private void getFontSize() {
        if (fontSize == 0) {
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            int deviceWidth = metrics.widthPixels;
            int deviceHeight = metrics.heightPixels;
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                deviceHeight += resources.getDimensionPixelSize(resourceId);
            }
            int standardSize = Math.min(deviceWidth, deviceHeight);
            fontSize = standardSize * 0.1f;
            if (fontSize < 30) {
                fontSize = 30;
            }
        }
    }

    /**
     * Recycles and nulls each label piece so the next drawPatternLabel starts from freshly decoded
     * drawables; pieces that are already null are skipped.
     */
    private void removeLabelCapBitmap() {
        if (label_cap_1 != null) {
            label_cap_1.recycle();
            label_cap_1 = null;
        }
        if (label_cap_2 != null) {
            label_cap_2.recycle();
            label_cap_2 = null;
        }
        if (label_cap_3 != null) {
            label_cap_3.recycle();
            label_cap_3 = null;
        }
    }

    /**
     * Releases the current text pattern; setColorValue and the pattern and texture setters call it
     * before replacing the fill.
     */
    private void removePatternBitmap() {
        if (pattern != null) {
            pattern.recycle();
            pattern = null;
        }
    }

    /**
     * Releases the previous stamp before drawCanvas allocates a new one.
     */
    private void removeStampBitmap() {
        if (stamp != null) {
            stamp.recycle();
            stamp = null;
        }
    }

    /**
     * Returns all four paints to a common baseline, so shadows, blur filters, stroke styles, alpha
     * and shaders from the previous draw do not carry into the next. The typeface is left alone
     * because setFont reapplies it. Thumbnails size text from the view width: viewW 200 gives 20
     * px.
     */
    private void resetPaintValues() {
        getFontSize();
        float viewFontSize = fontSize;
        if (isThumbnail) {
            viewFontSize = viewW * 0.1f;
        }
        mPaintText.setTextSize(viewFontSize);
        mPaintText.setColor(Color.WHITE);
        mPaintText.setStyle(Paint.Style.FILL);
        mPaintText.setAntiAlias(true);
        mPaintText.setAlpha(255);
        mPaintText.setStrokeWidth(3);
        mPaintText.clearShadowLayer();
        mPaintText.setMaskFilter(null);
        mPaintText.setShader(null);

        //for shadow & stroke
        mPaintText_sub_1.setTextSize(viewFontSize);
        mPaintText_sub_1.setColor(Color.WHITE);
        mPaintText_sub_1.setStyle(Paint.Style.FILL);
        mPaintText_sub_1.setAntiAlias(true);
        mPaintText_sub_1.setAlpha(255);
        mPaintText_sub_1.setStrokeWidth(3);
        mPaintText_sub_1.clearShadowLayer();
        mPaintText_sub_1.setMaskFilter(null);
        mPaintText_sub_1.setShader(null);

        //for shadow & stroke
        mPaintText_sub_2.setTextSize(viewFontSize);
        mPaintText_sub_2.setColor(Color.WHITE);
        mPaintText_sub_2.setStyle(Paint.Style.FILL);
        mPaintText_sub_2.setAntiAlias(true);
        mPaintText_sub_2.setAlpha(255);
        mPaintText_sub_2.setStrokeWidth(3);
        mPaintText_sub_2.clearShadowLayer();
        mPaintText_sub_2.setMaskFilter(null);
        mPaintText_sub_2.setShader(null);

        //label = rect
        mPaintLabel.setAntiAlias(true);
        mPaintLabel.setStyle(Paint.Style.FILL);
        mPaintLabel.setColor(Color.WHITE);
        mPaintLabel.setStrokeWidth(3);
        mPaintLabel.setAlpha(255);
        mPaintLabel.setShader(null);
    }

    /**
     * Applies the colour choice to mPaintText. A texture, or a pattern with width equal to fullW
     * or height equal to fullH (as setGradientPattern makes, since its square side is the shorter
     * of the two), is tiled directly. A gradient built for another size is regenerated through
     * setPatternValue, which calls back here and then matches. Other patterns are tiled as
     * decoded.
     */
    private void setColorTypeForPaint() {
        if (color_type == COLOR_MENU) {
            mPaintText.setColor(color);
        } else {
            if ((pattern.getWidth() == fullW || pattern.getHeight() == fullH)
                    || color_type == TEXTURE_MENU) {
                mPaintText.setShader(new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            } else {
                if (pattern_index > 1 && pattern_index < 32) {
                    setPatternValue(pattern_position, pattern_index);
                } else {
                    mPaintText.setShader(new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                }
            }
        }
    }

    /**
     * The label gradient runs from color1 at the start to color2 at the middle of the label, and
     * MIRROR reflects it back to color1 at the far edge.
     */
    private void setGradient(int color1, int color2) {
        if (isVertical && isOkButton) {
            labelShader = new LinearGradient(0, 0, 0, fullH / 2, color1, color2, Shader.TileMode.MIRROR);
        } else {
            labelShader = new LinearGradient(0, 0, fullW / 2, 0, color1, color2, Shader.TileMode.MIRROR);
        }
        mPaintLabel.setShader(labelShader);
    }

    /**
     * Renders a gradient number into a square bitmap, stored in pattern, whose side is the label's
     * shorter side. Numbers 2 to 20 fill it with a createGradient ramp over 85% of that side, and
     * 21 to 31 split it into two flat halves. Example: a 456x152 label gives a 152 px square, a
     * 129 px ramp, and halves from 0 to 76 and from 76 to 152.
     */
    private void setGradientPattern(int position) {
        int gra_s;
        if (fullW > fullH) {
            gra_s = fullH;
        } else {
            gra_s = fullW;
        }
        int half_s = (int) (gra_s * 0.5F);
        int textureSize = (int) (gra_s * 0.85F);
        Rect rect = new Rect(0, 0, gra_s, gra_s);
        Rect rect1;
        Rect rect2;
        // A tall label gets left and right halves; a wide or square one gets top and bottom
        // halves, so the two tones stack along the short side.
        if (fullW < fullH) {
            rect1 = new Rect(0, 0, half_s, gra_s);
            rect2 = new Rect(half_s, 0, gra_s, gra_s);
        } else {
            rect1 = new Rect(0, 0, gra_s, half_s);
            rect2 = new Rect(0, half_s, gra_s, gra_s);
        }
        // The previous pattern has already been recycled by setPatternValue before this
        // allocation.
        pattern = Bitmap.createBitmap(gra_s, gra_s, Bitmap.Config.ARGB_8888);
        Canvas gra_canvas = new Canvas(pattern);
        Paint gra_paint = new Paint();
        gra_paint.setStyle(Paint.Style.FILL);

        switch (position) {
            case 2:
                gra_paint.setShader(createGradient(textureSize, "#ffffff", "#7d7d7d"));
                gra_canvas.drawRect(rect, gra_paint);
                break;
            case 3:
                gra_paint.setShader(createGradient(textureSize, "#fff4b8", "#fedd27"));
                gra_canvas.drawRect(rect, gra_paint);
                break;
            case 4:
                gra_paint.setShader(createGradient(textureSize, "#ffdb16", "#d19900"));
                gra_canvas.drawRect(rect, gra_paint);
                break;
            case 5:
                gra_paint.setShader(createGradient(textureSize, "#ffbb5b", "#fc6e02"));
                gra_canvas.drawRect(rect, gra_paint);
                break;
            case 6:
                gra_paint.setShader(createGradient(textureSize, "#ff7d14", "#b53900"));
                gra_canvas.drawRect(rect, gra_paint);
                break;
            case 7:
                gra_paint.setShader(createGradient(textureSize, "#ff9cae", "#c75469"));
                gra_canvas.drawRect(rect, gra_paint);
                break;
            case 8:
                gra_paint.setShader(createGradient(textureSize, "#ff617e", "#a31f37"));
                gra_canvas.drawRect(rect, gra_paint);
                break;
            case 9:
                gra_paint.setShader(createGradient(textureSize, "#ff3a1c", "#7a0000"));
                gra_canvas.drawRect(rect, gra_paint);
                break;
            case 10:
                gra_paint.setShader(createGradient(textureSize, "#ddff83", "#7edf30"));
                gra_canvas.drawRect(rect, gra_paint);
                break;
            case 11:
                gra_paint.setShader(createGradient(textureSize, "#c4ff3b", "#5d8207"));
                gra_canvas.drawRect(rect, gra_paint);
                break;
            case 12:
                gra_paint.setShader(createGradient(textureSize, "#85ff51", "#078f19"));
                gra_canvas.drawRect(rect, gra_paint);
                break;
            case 13:
                gra_paint.setShader(createGradient(textureSize, "#1fff9e", "#226b55"));
                gra_canvas.drawRect(rect, gra_paint);
                break;
            case 14:
                gra_paint.setShader(createGradient(textureSize, "#a1dbff", "#1b9ff4"));
                gra_canvas.drawRect(rect, gra_paint);
                break;
            case 15:
                gra_paint.setShader(createGradient(textureSize, "#45bdff", "#0065b2"));
                gra_canvas.drawRect(rect, gra_paint);
                break;
            case 16:
                gra_paint.setShader(createGradient(textureSize, "#c490ff", "#8725f5"));
                gra_canvas.drawRect(rect, gra_paint);
                break;
            case 17:
                gra_paint.setShader(createGradient(textureSize, "#7700ff", "#2e0063"));
                gra_canvas.drawRect(rect, gra_paint);
                break;
            case 18:
                gra_paint.setShader(createGradient(textureSize, "#967d60", "#473a29"));
                gra_canvas.drawRect(rect, gra_paint);
                break;
            case 19:
                gra_paint.setShader(createGradient(textureSize, "#454545", "#1c1c1c"));
                gra_canvas.drawRect(rect, gra_paint);
                break;
            case 20:
                gra_paint.setShader(createGradient(textureSize, "#292929", "#000000"));
                gra_canvas.drawRect(rect, gra_paint);
                break;
            case 21:
                gra_paint.setColor(Color.parseColor("#deba8c"));
                gra_canvas.drawRect(rect1, gra_paint);
                gra_paint.setColor(Color.parseColor("#cc5843"));
                gra_canvas.drawRect(rect2, gra_paint);
                break;
            case 22:
                gra_paint.setColor(Color.parseColor("#ff9000"));
                gra_canvas.drawRect(rect1, gra_paint);
                gra_paint.setColor(Color.parseColor("#ff6000"));
                gra_canvas.drawRect(rect2, gra_paint);
                break;
            case 23:
                gra_paint.setColor(Color.parseColor("#4fdc98"));
                gra_canvas.drawRect(rect1, gra_paint);
                gra_paint.setColor(Color.parseColor("#d45a44"));
                gra_canvas.drawRect(rect2, gra_paint);
                break;
            case 24:
                gra_paint.setColor(Color.parseColor("#d5ff43"));
                gra_canvas.drawRect(rect1, gra_paint);
                gra_paint.setColor(Color.parseColor("#e54222"));
                gra_canvas.drawRect(rect2, gra_paint);
                break;
            case 25:
                gra_paint.setColor(Color.parseColor("#dfd0bf"));
                gra_canvas.drawRect(rect1, gra_paint);
                gra_paint.setColor(Color.parseColor("#51b4b0"));
                gra_canvas.drawRect(rect2, gra_paint);
                break;
            case 26:
                gra_paint.setColor(Color.parseColor("#61b8d3"));
                gra_canvas.drawRect(rect1, gra_paint);
                gra_paint.setColor(Color.parseColor("#da5127"));
                gra_canvas.drawRect(rect2, gra_paint);
                break;
            case 27:
                gra_paint.setColor(Color.parseColor("#fec62f"));
                gra_canvas.drawRect(rect1, gra_paint);
                gra_paint.setColor(Color.parseColor("#6faa11"));
                gra_canvas.drawRect(rect2, gra_paint);
                break;
            case 28:
                gra_paint.setColor(Color.parseColor("#70cc8f"));
                gra_canvas.drawRect(rect1, gra_paint);
                gra_paint.setColor(Color.parseColor("#fab23a"));
                gra_canvas.drawRect(rect2, gra_paint);
                break;
            case 29:
                gra_paint.setColor(Color.parseColor("#3db9ad"));
                gra_canvas.drawRect(rect1, gra_paint);
                gra_paint.setColor(Color.parseColor("#d64f77"));
                gra_canvas.drawRect(rect2, gra_paint);
                break;
            case 30:
                gra_paint.setColor(Color.parseColor("#f86ea9"));
                gra_canvas.drawRect(rect1, gra_paint);
                gra_paint.setColor(Color.parseColor("#c3457b"));
                gra_canvas.drawRect(rect2, gra_paint);
                break;
            case 31:
                gra_paint.setColor(Color.parseColor("#f0bd4f"));
                gra_canvas.drawRect(rect1, gra_paint);
                gra_paint.setColor(Color.parseColor("#5a5fa8"));
                gra_canvas.drawRect(rect2, gra_paint);
                break;
        }
    }

    /**
     * The column layout is used only for vertical stickers rendered as a stamp; every other case
     * uses the single-line layout.
     */
    private Canvas setText(Canvas canvas, Paint paint) {
        if (isVertical && isOkButton) {
            drawVerticalText(canvas, paint);
        } else {
            drawText(canvas, paint);
        }
        return canvas;
    }

    /**
     * Paints the selected style's under-layers with the sub paints, then paints the main text on
     * top at the end so it covers them. Styles 2, 3 and 13 only change mPaintText, so they draw a
     * single pass.
     */
    private Canvas setTextStyle(Canvas canvas) {
        switch (style_position) {
            case 0:
                break;
            case CUSTOM_STYLE: //custom
                // Stroke width is 3 px times the ratio; the default 1.2 gives 3.6 px.
                mPaintText_sub_1.setStrokeWidth(3 * stroke_distance_r);
                mPaintText_sub_2.setStrokeWidth(3 * stroke_distance_r);
                // With both effects on, sub_1 in the stroke colour is drawn once filled with the
                // shadow (FILL_AND_STROKE when soft) and once as an outline. After the shadow is
                // cleared, the shared call below draws the outline a third time.
                if (shadowToggle && strokeToggle) {
                    if (isSoft) {
                        // Shadow offset scales with the distance ratio: 1.2 gives 4.8 px right and
                        // down. The soft variant uses blur radius 8 and the hard variant radius 1.
                        mPaintText_sub_1.setShadowLayer(8, 4 * shadow_distance_r, 4 * shadow_distance_r, shadow_color);
                        mPaintText_sub_1.setStyle(Paint.Style.FILL_AND_STROKE);
                    } else {
                        mPaintText_sub_1.setShadowLayer(1, 4 * shadow_distance_r, 4 * shadow_distance_r, shadow_color);
                    }
                    mPaintText_sub_1.setColor(stroke_color);
                    setText(canvas, mPaintText_sub_1);
                    mPaintText_sub_1.setStyle(Paint.Style.STROKE);
                    setText(canvas, mPaintText_sub_1);
                    mPaintText_sub_1.clearShadowLayer();
                } else {
                    // A shadow alone uses the main text colour, so the under-layer is hidden
                    // behind the glyphs except where the offset shadow shows.
                    if (shadowToggle) {
                        if (isSoft) {
                            mPaintText_sub_1.setShadowLayer(8, 4 * shadow_distance_r, 4 * shadow_distance_r, shadow_color);
                        } else {
                            mPaintText_sub_1.setShadowLayer(1, 4 * shadow_distance_r, 4 * shadow_distance_r, shadow_color);
                        }
                        mPaintText_sub_1.setColor(mPaintText.getColor());
                        mPaintText_sub_1.setStyle(Paint.Style.FILL);
                    } else if (strokeToggle) {
                        mPaintText_sub_1.clearShadowLayer();
                        mPaintText_sub_1.setColor(stroke_color);
                        mPaintText_sub_1.setStyle(Paint.Style.STROKE);
                    } else {
                        // This break leaves the switch without an under-layer, but the main text
                        // is still drawn after the switch.
                        break; //neither shadow nor stroke
                    }
                }
                setText(canvas, mPaintText_sub_1);
                break;
            case 2: //transparency
                // Alpha 77 and 154 of 255 are about 30% and 60% opacity.
                mPaintText.setAlpha(77);
                break;
            case 3: //transparency
                mPaintText.setAlpha(154);
                break;
            case 4: //shadow
                // Styles 4 and 5 put a black-shadowed copy underneath, then thicken the main
                // glyphs with a 1 px stroke.
                mPaintText_sub_1.setShadowLayer(8, 4, 4, Color.BLACK);
                setText(canvas, mPaintText_sub_1);
                mPaintText.setStyle(Paint.Style.FILL_AND_STROKE);
                mPaintText.setStrokeWidth(1);
                break;
            case 5: //shadow
                mPaintText_sub_1.setShadowLayer(1, 5, 5, Color.BLACK);
                setText(canvas, mPaintText_sub_1);
                mPaintText.setStyle(Paint.Style.FILL_AND_STROKE);
                mPaintText.setStrokeWidth(1);
                break;
            // Stroke lines are centred on the glyph edge. Because the filled main text covers the
            // inner half, only a ring around the text shows.
            case 6: //outline - white
                mPaintText_sub_2.setColor(Color.WHITE);
                mPaintText_sub_2.setStyle(Paint.Style.STROKE);
                setText(canvas, mPaintText_sub_2);
                break;
            case 7: //outline - black
                mPaintText_sub_2.setColor(Color.BLACK);
                mPaintText_sub_2.setStyle(Paint.Style.STROKE);
                setText(canvas, mPaintText_sub_2);
                break;
            case 8: //outline and shadow - white
                mPaintText_sub_1.setShadowLayer(1, 5, 5, Color.BLACK);
                setText(canvas, mPaintText_sub_1);
                mPaintText_sub_2.setColor(Color.WHITE);
                mPaintText_sub_2.setStyle(Paint.Style.STROKE);
                setText(canvas, mPaintText_sub_2);
                break;
            case 9: //outline and shadow - black
                mPaintText_sub_1.setShadowLayer(1, 5, 5, Color.BLACK);
                setText(canvas, mPaintText_sub_1);
                mPaintText_sub_2.setColor(Color.BLACK);
                mPaintText_sub_2.setStyle(Paint.Style.STROKE);
                setText(canvas, mPaintText_sub_2);
                break;
            case 10: //glow - same color
                // Glow: an 8 px blurred copy in the stored colour, which is the paired colour when
                // a pattern or texture is active.
                mPaintText_sub_1.setMaskFilter(new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL));
                mPaintText_sub_1.setColor(color);
                setText(canvas, mPaintText_sub_1);
                break;
            case 11: //glow with white
                mPaintText_sub_1.setMaskFilter(new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL));
                mPaintText_sub_1.setColor(color);
                setText(canvas, mPaintText_sub_1);
                mPaintText_sub_2.setColor(Color.WHITE);
                mPaintText_sub_2.setStyle(Paint.Style.STROKE);
                setText(canvas, mPaintText_sub_2);
                break;
            case 12: //shadow in darker text color
                // Darkens each channel to 60% for flat colours: (200, 100, 50) becomes (120, 60,
                // 30). For patterns and textures the paired colour is used unchanged.
                int shadowColor = color;
                if (color_type == COLOR_MENU) {
                    shadowColor = Color.rgb(
                            (int) (Color.red(color) * 0.6f),
                            (int) (Color.green(color) * 0.6f),
                            (int) (Color.blue(color) * 0.6f));
                }
                mPaintText_sub_1.setColor(mPaintText.getColor());
                mPaintText_sub_1.setShadowLayer(1, 5, 5, shadowColor);
                setText(canvas, mPaintText_sub_1);
                break;
            case 13: //outline only
                mPaintText.setStyle(Paint.Style.STROKE);
                break;
            // Unknown style numbers return here, before the main text pass.
            default:
                return canvas;
        }
        setText(canvas, mPaintText);
        return canvas;
    }

    /**
     * Marks the instance as a thumbnail and keeps at most the first 8 characters, so a
     * 12-character message is cut to 8. The text size of 20 lasts only until drawCanvas resets the
     * paints; the reset then uses viewW times 0.1 because isThumbnail is set.
     */
    private void setThumbMsg(String msg) {
        isThumbnail = true;
        if (msg.length() > 8) {
            char[] temp_thumb = new char[8];
            this.msg = "";
            for (int i = 0; i < 8; i++) {
                msg.getChars(0, 8, temp_thumb, 0);
                this.msg += temp_thumb[i];
            }
        } else {
            this.msg = msg;
        }
        mPaintText.setTextSize(20);
        mPaintText_sub_1.setTextSize(20);
        mPaintText_sub_2.setTextSize(20);
    }

    /**
     * Builds an independent instance for the final stamp, carrying message, font, colour source,
     * style, label and measured sizes. fullW and fullH are copied before the colour setters so a
     * gradient pattern is generated at this label's size. The copy decodes or generates its own
     * pattern bitmap and shares none with this one.
     */
    public Text copyForTextStamp(int w, int h) {
        Text copyText = new Text(context, w, h);
        copyText.setMsg(msg, false);
        copyText.setFont(font, fontName);
        copyText.font_r = font_r;
        copyText.fullW = fullW;
        copyText.fullH = fullH;
        copyText.setColorItemIndex(color_item_index);
        copyText.isColorPalette = isColorPalette;
        if (color_type == PATTERN_MENU) {
            copyText.setPatternValue(pattern_position, pattern_index);
        } else if (color_type == TEXTURE_MENU) {
            copyText.setTextureValue(texture_position, pattern_index);
        } else {
            copyText.setColorValue(color, isColorPalette);
        }
        copyText.setStyle(style_position);
        copyText.stroke_progress = stroke_progress;
        copyText.shadow_progress = shadow_progress;
        copyText.shadow_distance_r = shadow_distance_r;
        copyText.stroke_distance_r = stroke_distance_r;
        copyText.shadow_color = shadow_color;
        copyText.stroke_color = stroke_color;
        copyText.isSoft = isSoft;
        copyText.shadowToggle = shadowToggle;
        copyText.strokeToggle = strokeToggle;
        copyText.label_position = label_position;
        copyText.label_color = label_color;
        copyText.label_alpha = label_alpha;
        copyText.textW = textW;
        copyText.textH = textH;
        copyText.isVertical = isVertical;
        return copyText;
    }

    /**
     * Builds a style-preview instance with a truncated message and the caller's style. fullW and
     * fullH are halved only to size the pattern bitmap made during the colour setter; drawCanvas
     * measures the layout again before painting.
     */
    public Text copyForThumb(int w, int h, int style) {
        Text copyText = new Text(context, w, h);
        copyText.setMsg(msg, true);
        copyText.setFont(font, fontName);
        copyText.copyCustomValues(
                shadowToggle, isSoft, strokeToggle,
                shadow_color, stroke_color, shadow_progress, stroke_progress,
                shadow_distance_r, stroke_distance_r
        );
        copyText.fullW = fullW / 2;
        copyText.fullH = fullH / 2;
        copyText.isColorPalette = isColorPalette;

        if (color_type == COLOR_MENU) {
            copyText.setColorValue(color, isColorPalette);
        } else if (color_type == PATTERN_MENU) {
            copyText.setPatternValue(pattern_position, pattern_index);
        } else {
            copyText.setTextureValue(texture_position, pattern_index);
        }
        copyText.setStyle(style);
        copyText.shadow_distance_r = shadow_distance_r;
        copyText.stroke_distance_r = stroke_distance_r;
        copyText.shadow_color = shadow_color;
        copyText.stroke_color = stroke_color;
        copyText.isSoft = isSoft;
        copyText.shadowToggle = shadowToggle;
        copyText.strokeToggle = strokeToggle;
        copyText.label_position = label_position;
        copyText.label_color = label_color;
        return copyText;
    }

    /**
     * Main render. The steps run in a fixed order: reset paints, reapply message and font, measure
     * the layout, apply the colour (patterns need fullW and fullH), set up the target canvas,
     * paint the label, then the text style. A null canvas renders into a new stamp bitmap;
     * otherwise the w by h canvas is scaled and translated in place.
     */
    public Canvas drawCanvas(Canvas canvas, int w, int h) {
        resetPaintValues();

        setMsg(msg, false);
        setFont(font, fontName);

        isOkButton = canvas == null;

        if (isVertical && isOkButton) { //vertical

            //for vertical
            float font_size = mPaintText.getTextSize();
            font_space_size = font_size * font_r;
            textH = (int) (font_size * msg.length() + font_space_size * msg.length());
            cap_size = mPaintText.getTextSize();
            fullH = (int) (textH + cap_size * 2);
            textW = (int) font_size;
            text_gap_size = (int) (textW * 0.2f);
            fullW = text_gap_size * 2 + textW;

            // Keeps the width at least one pixel, so the stamp bitmap always gets a positive size.
            if (fullW == 0) {
                fullW = 1;
            }
        } else {
            // Spacing is the mean glyph width times font_r: a message 180 px wide with three
            // characters and font_r 0.5 gives 30 px.
            float msg_width = mPaintText.measureText(msg);
            font_space_size =
                    msg_width / msg.length() * font_r;
            // The fixed suffix is measured together with the message so textH is never smaller
            // than the suffix's own glyph bounds; it is stripped again before textW is measured.
            msg += ".jtextb."; //Fix Text height
            Rect bounds = new Rect();
            mPaintText.getTextBounds(msg, 0, msg.length(), bounds);
            textH = bounds.height();
            msg = msg.replace(".jtextb.", "");

            textW = (int) mPaintText.measureText(msg);
            // Spacing goes only between characters: n characters get n - 1 gaps, and an empty
            // message gets none.
            int length = msg.length() - 1;
            if (length < 0) {
                length = 0;
            }
            textW += font_space_size * length;
            cap_size = mPaintText.getTextSize();
            // Example: textW 240 and cap 108 give fullW 456. A textH of 100 gives a gap of 20 and
            // fullH 100 + 20 * 2 * 1.3 = 152.
            fullW = (int) (textW + cap_size * 2);

            if (fullW == 0) {
                fullW = 1;
            }

            text_gap_size = (int) (textH * 0.2f);
            fullH = (int) (textH + text_gap_size * 2 * 1.3f);
        }
        // Runs before the canvas is set up because pattern sizing reads the fullW and fullH just
        // computed.
        setColorTypeForPaint(); // first set color by color_type.

        if (canvas == null) { //okButton
            scale_r = 1.0f;
            int tempW = fullW;
            int tempH = fullH;
            // Width is checked first, and height only when the width fits. Example: fullW 5000 and
            // fullH 300 give scale 0.4 and a 2000x120 bitmap.
            if (fullW > ITEM_MAX_SIZE) { //width exceeds max size
                scale_r = (float) ITEM_MAX_SIZE / fullW;
                tempW = ITEM_MAX_SIZE;
                tempH = (int) (tempH * scale_r);
            } else if (tempH > ITEM_MAX_SIZE) { //height exceed
                scale_r = (float) ITEM_MAX_SIZE / fullH;
                tempH = ITEM_MAX_SIZE;
                tempW = (int) (tempW * scale_r);
            }

            removeStampBitmap();
            stamp = Bitmap.createBitmap(tempW, tempH, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(stamp);
            // Everything is still drawn at full layout size; this scale maps it onto the smaller
            // bitmap.
            canvas.scale(scale_r, scale_r, 0, 0);

        } else { //text sticker view

            scale_r = 1.0f;
            // In the sticker view only the width is limited, to 90% of the view: w 1000 and fullW
            // 1200 give 0.75.
            if (fullW > w * 0.9f) {
                scale_r = (w * 0.9f) / fullW;
            }
            // Scaling about the view centre and then translating by the centring offset keeps the
            // label centred. With w 1000 and fullW 1200, left is 500 - 600 = -100.
            left = w / 2 - fullW / 2;
            top = h / 2 - fullH / 2;
            canvas.scale(scale_r, scale_r, w / 2, h / 2);
            canvas.translate(left, top);
        }

        // Thumbnails show only the styled text, never a label.
        if (!isThumbnail) {
            if (label_position <= 10) {
                drawSystemLabel(canvas, fullW, fullH);
            } else {
                drawPatternLabel(canvas, fullW, fullH);
            }
        }

        return setTextStyle(canvas);
    }

    public int getColorItemIndex() {
        return color_item_index;
    }

    public int getColorType() {
        return color_type;
    }

    public ArrayList<Float> getCursor() {
        return cursor_point;
    }

    public int getCursorPosition() {
        return cursor;
    }

    public String getFontColorName() {
        return colorTypeNameWithColor;
    }

    public String getFontName() {
        return getFontName(true);
    }

    /**
     * Strips everything from the last dot: "Chunk.ttf" becomes "Chunk", and a name without a dot
     * is returned whole.
     */
    public String getFontName(boolean isWithExtension) {
        String returnText = fontName;

        if (!isWithExtension) {
            int extensionIndex = fontName.lastIndexOf(".");
            if (extensionIndex != -1) {
                returnText = fontName.substring(0, extensionIndex);
            }
        }

        return returnText;
    }

    public int getFontProgressValue() {
        return font_progress_value;
    }

    public int getLabelAlpha() {
        return label_alpha;
    }

    public int getLabelColor() {
        return label_color;
    }

    /**
     * 0 maps to NoLabel and 1 to ColorPalette; other positions are shifted down by one, so 5
     * becomes "Label 4".
     */
    public String getLabelName() {
        String labelName;
        if (label_position == 0) {
            labelName = "NoLabel";
        } else if (label_position == CUSTOM_LABEL) {
            labelName = "ColorPalette";
        } else {
            labelName = "Label " + String.valueOf(label_position - 1);
        }
        return labelName;
    }

    /**
     * Returns the live array, so callers see later setPageValues changes.
     */
    public int[] getPageValues() {
        return page_values;
    }

    /**
     * The live text paint is returned, and the next drawCanvas resets it.
     */
    public Paint getPaint() {
        return mPaintText;
    }

    /**
     * The mask drops the alpha byte: 0x80FF0000 is reported as "#FF0000".
     */
    public String getShadowColor() {
        return String.format("#%06X", (0xFFFFFF & shadow_color));
    }

    public int getShadowProgress() {
        return shadow_progress;
    }

    public boolean getShadowStyle() {
        return isSoft;
    }

    public boolean getShadowToggle() {
        return shadowToggle;
    }

    /**
     * The bitmap stays owned by this instance; removeAllBitmap or the next stamp render recycles
     * it.
     */
    public Bitmap getStamp() {
        return stamp;
    }

    /**
     * The x where the first character starts in the horizontal layout, equal to the left padding.
     */
    public float getStartX() {
        return cap_size;
    }

    public String getStrokeColor() {
        return String.format("#%06X", (0xFFFFFF & stroke_color));
    }

    public int getStrokeProgress() {
        return stroke_progress;
    }

    public boolean getStrokeToggle() {
        return strokeToggle;
    }

    /**
     * Same numbering as getLabelName: 0 is NoStyle, 1 is FreeStyle, and 7 becomes "Style 6".
     */
    public String getStyle() {
        String styleName;
        if (style_position == 0) {
            styleName = "NoStyle";
        } else if (style_position == CUSTOM_STYLE) {
            styleName = "FreeStyle";
        } else {
            styleName = "Style " + String.valueOf(style_position - 1);
        }
        return styleName;
    }

    public int getTextColor() {
        return color;
    }

    public float getTextHeight() {
        return textH;
    }

    public boolean isCustomStyle() {
        return (style_position == CUSTOM_STYLE);
    }

    public void removeAllBitmap() {
        removePatternBitmap();
        removeLabelCapBitmap();
        removeStampBitmap();
    }

    /**
     * Restores defaults for a new sticker. Message, vertical flag, caret index and bitmaps keep
     * their current values.
     */
    public void resetAllValues() {
        fontName = "";
        font = null;
        font_r = 0.0f;
        font_progress_value = 50;
        color_type = COLOR_MENU;
        color = Color.WHITE;
        shadow_color = Color.BLACK;
        stroke_color = Color.BLACK;
        label_color = Color.CYAN;
        isSoft = false;
        shadowToggle = true;
        strokeToggle = false;
        pattern_index = 0;
        color_item_index = 0;
        style_position = 0;
        shadow_progress = 133;
        stroke_progress = 60;
        shadow_distance_r = 1.2f;
        stroke_distance_r = 1.2f;
        label_position = 0;
        label_alpha = 125;
        cursor_point.clear();
    }

    public void setColorItemIndex(int color_item_index) {
        this.color_item_index = color_item_index;
    }

    /**
     * Switches to a flat colour and drops any pattern bitmap, so setColorTypeForPaint takes the
     * colour branch. The name becomes "ColorPalette" or the colour's hex code without alpha.
     */
    public void setColorValue(int color, boolean isColor) {
        isColorPalette = isColor;
        color_type = COLOR_MENU;
        colorTypeNameWithColor = (isColor) ? "ColorPalette" : String.format("#%06X", (0xFFFFFF & color));
        removePatternBitmap();
        this.color = color;
        setColorTypeForPaint();
    }

    /**
     * Maps a touch x in view coordinates to a caret index using the slots from the last horizontal
     * draw. The scan runs from the last slot down and stops at the first slot left of the touch.
     * Left of every slot gives 0, and exactly on the first slot leaves the cursor unchanged.
     * Example: slots 78, 168, 258, 348 and a touch at 200 select index 1.
     */
    public void setCursorPosition(float cursor_x) {
        if (!msg.isEmpty()) {
            // Unscaled, the label only sits shifted by left, so that shift alone is removed.
            if (scale_r == 1.0f) {
                cursor_x -= left * scale_r;
            } else {
                // Scaled about the view centre, a label point px appears at left + fullW/2 * (1 -
                // scale) + scale * px. Subtracting the first two terms leaves scale * px, which
                // matches the scaled slot compared below.
                cursor_x -= left + (fullW / 2) * (1.0f - scale_r);
            }
            for (int i = cursor_point.size() - 1; i >= 0; i--) {
                float tempX = cursor_point.get(i) * scale_r;

                if (cursor_x > tempX) {
                    cursor = i;
                    break;
                } else {
                    if (i == 0) {
                        if (cursor_x >= tempX) {
                            break;
                        } else {
                            cursor = 0;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * The last slot marks the end of the text; an empty slot list gives 0.
     */
    public void setCursorPositionToLast() {
        cursor = cursor_point.size() - 1;
        if (cursor < 0) {
            cursor = 0;
        }
    }

    /**
     * All three text paints share the typeface so the shadow and outline layers line up with the
     * main glyphs.
     */
    public void setFont(Typeface font, String fontName) {
        this.font = font;
        this.fontName = fontName;
        mPaintText.setTypeface(font);

        //for shadow & stroke
        mPaintText_sub_1.setTypeface(font);
        mPaintText_sub_2.setTypeface(font);
    }

    /**
     * Below 50 the ratio runs linearly from -0.3 at 0 to 0 at 50, for example 25 gives -0.15.
     * Above 50 it runs from 0 to 1.0 at 100, for example 75 gives 0.5.
     */
    public void setFontSpace(int font_space) {
        this.font_progress_value = font_space;
        if (font_space < 50) {
            font_r = 0.7f + (font_space * 0.01f / 0.5f * 0.3f) - 1.0f;
        } else if (font_space > 50) {
            font_r = font_space * 0.01f / 0.5f - 1.0f;
        } else {
            font_r = 0.0f;
        }
    }

    public void setLabel(int position) {
        label_position = position;
    }

    /**
     * Changing the label alpha also selects the custom label, so the choice shows on the next
     * draw.
     */
    public void setLabelAlpha(int alpha) {
        label_alpha = alpha;
        label_position = CUSTOM_LABEL;
    }

    /**
     * Changing the label colour also selects the custom label.
     */
    public void setLabelColor(int color) {
        label_color = color;
        mPaintLabel.setColor(color);
        label_position = CUSTOM_LABEL;
    }

    /**
     * The caret moves by the change in length, so going from "ab" to "abc" advances it by one.
     * Thumbnail messages are then cut to 8 characters.
     */
    public void setMsg(String msg, boolean isThumbnail) {
        cursor += msg.length() - this.msg.length();
        this.msg = msg;
        if (isThumbnail) {
            setThumbMsg(this.msg);
        }
    }

    public void setPageValues(int cat, int pno, int tno, int blur) {
        page_values[0] = cat;
        page_values[1] = pno;
        page_values[2] = tno;
        page_values[3] = blur;
    }

    /**
     * position is 1-based into ColorIconList's colour table. Values 2 to 31 are generated as
     * gradients, and any other value is decoded as a drawable resource id.
     */
    public void setPatternValue(int position, Integer value) {
        color_type = PATTERN_MENU;
        pattern_position = position;
        colorTypeNameWithColor = "Pattern " + position;
        pattern_index = value;
        removePatternBitmap();
        color = Color.parseColor(ColorIconList.shadow_color_pattern_list[position - 1]);

        if (value > 1 && value < 32) {
            setGradientPattern(value);
        } else {
            pattern = BitmapFactory.decodeResource(context.getResources(), value);
        }
        setColorTypeForPaint();
    }

    /**
     * Picking a shadow colour also turns the shadow on.
     */
    public void setShadow(int color) {
        shadow_color = color;
        if (!shadowToggle) {
            shadowToggle = true;
        }
    }

    /**
     * Also turns the shadow on and selects the custom style, so the new distance is drawn.
     */
    public void setShadowDistance(int shadow_progress,
                                  float shadow_distance_r) {
        this.shadow_progress = shadow_progress;
        this.shadow_distance_r = shadow_distance_r;
        if (!shadowToggle) {
            shadowToggle = true;
        }
        style_position = CUSTOM_STYLE;
    }

    /**
     * Choosing soft or hard also turns the shadow on.
     */
    public void setShadowStyle(boolean isSoft) {
        this.isSoft = isSoft;
        if (!shadowToggle) {
            shadowToggle = true;
        }
    }

    public boolean setShadowToggle(boolean toggle) {
        shadowToggle = toggle;
        return shadowToggle;
    }

    /**
     * Picking a stroke colour also turns the stroke on.
     */
    public void setStroke(int color) {
        stroke_color = color;
        if (!strokeToggle) {
            strokeToggle = true;
        }
    }

    public boolean setStrokeToggle(boolean toggle) {
        strokeToggle = toggle;
        return strokeToggle;
    }

    /**
     * Also turns the stroke on and selects the custom style, so the new width is drawn.
     */
    public void setStrokeWidth(int stroke_progress,
                               float stroke_distance_r) {
        this.stroke_progress = stroke_progress;
        this.stroke_distance_r = stroke_distance_r;
        if (!strokeToggle) {
            strokeToggle = true;
        }
        style_position = CUSTOM_STYLE;
    }

    public void setStyle(int position) {
        style_position = position;
    }

    /**
     * pattern was cleared just above, so the drawable is always decoded, and textures are always
     * tiled as they are.
     */
    public void setTextureValue(int position, int value) {
        color_type = TEXTURE_MENU;
        texture_position = position;
        colorTypeNameWithColor = "Texture " + position;
        pattern_index = value;
        removePatternBitmap();
        color = Color.parseColor(ColorIconList.shadow_color_texture_list[position - 1]);

        if (pattern == null) {
            pattern = BitmapFactory.decodeResource(context.getResources(), value);
            setColorTypeForPaint();
        }
    }

    /**
     * Takes effect only for stamp renders, since the column layout needs a null canvas in
     * drawCanvas.
     */
    public void setToggleVertical() {
        isVertical = !isVertical;
    }
}
