package com.privodex.Moldiv.deco.text;

/**
 * Shadow colours (hex) that go with each text pattern and texture; Text reads them with the
 * 1-based pattern or texture position minus one. A gradient pattern's shadow is its darker colour.
 * text_color_list holds the colour chips of the edit screen's text dialog.
 */
public class ColorIconList {

    public static final String[] text_color_list = {
            "#ffffff", "#000000", "#7d7d7d", "#fedd27", "#fc6e02", "#e54222", "#c3457b", "#7edf30",
            "#1b9ff4", "#8725f5"
    };

    public static final String[] shadow_color_pattern_list = {
            "#333333", "#7d7d7d", "#fedd27", "#d19900", "#fc6e02", "#b53900", "#c75469", "#a31f37",
            "#7a0000", "#7edf30", "#5d8207", "#078f19", "#226b55", "#1b9ff4", "#0065b2", "#8725f5",
            "#2e0063", "#473a29", "#1c1c1c", "#000000", "#cc5843", "#ff6000", "#d45a44", "#e54222",
            "#51b4b0", "#da5127", "#6faa11", "#fab23a", "#d64f77", "#c3457b", "#5a5fa8", "#333333",
            "#333333", "#333333", "#333333", "#333333", "#333333", "#333333", "#333333", "#333333"
    };

    public static final String[] shadow_color_texture_list = {
            "#4d3b2a", "#2b2b2b", "#3d2e1f", "#5c4a3a", "#1f2a36", "#33261a", "#2e3b2a", "#402020",
            "#202840", "#3a3a3a", "#4d3b2a", "#2b2b2b", "#3d2e1f", "#5c4a3a", "#1f2a36", "#33261a",
            "#2e3b2a", "#402020", "#202840", "#3a3a3a"
    };
}
