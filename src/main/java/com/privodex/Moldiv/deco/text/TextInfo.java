package com.privodex.Moldiv.deco.text;

/**
 * The settings of one text stamp as strings and flags (font, colours, style, label), taken from a
 * Text by TextPreviousView.getTextInfo.
 */
public class TextInfo {

    public String font;
    public String fontColor;
    public String shadowColor;
    public boolean shadowOn;
    public String strokeColor;
    public boolean strokeOn;
    public String style;
    public boolean customStyle;
    public String label;

    public void setTextInfo(String font, String fontColor, String shadowColor, boolean shadowOn,
                            String strokeColor, boolean strokeOn, String style, boolean customStyle,
                            String label) {
        this.font = font;
        this.fontColor = fontColor;
        this.shadowColor = shadowColor;
        this.shadowOn = shadowOn;
        this.strokeColor = strokeColor;
        this.strokeOn = strokeOn;
        this.style = style;
        this.customStyle = customStyle;
        this.label = label;
    }
}
