/*
 * Stand-in for the colour-picker dialog library the text screen used, which no registry serves.
 * Replaces its theme: the dialog's light or dark look.
 */
package unnamed;

public final class ColorPickerTheme {
    private ColorPickerTheme() {
    }

    public enum Style {
        DEFAULT(0xFFFFFFFF), DARK(0xFF303030);

        final int background;

        Style(int background) {
            this.background = background;
        }
    }
}
