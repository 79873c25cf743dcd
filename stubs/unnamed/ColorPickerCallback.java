/*
 * Stand-in for the colour-picker dialog library the text screen used, which no registry serves.
 * Replaces its callback: told of each colour while the user picks.
 */
package unnamed;

public interface ColorPickerCallback {
    default void onColorChanged(int color) {
    }
}
