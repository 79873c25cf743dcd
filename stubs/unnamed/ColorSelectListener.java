/*
 * Stand-in for the colour-picker dialog library the text screen used, which no registry serves.
 * Replaces its listener of the positive button: receives the picked colour.
 */
package unnamed;

public interface ColorSelectListener {
    void onColorSelected(int color);
}
