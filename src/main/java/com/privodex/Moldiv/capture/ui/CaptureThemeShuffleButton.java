/*
 * Declares an empty class that has no members at all.
 */
package com.privodex.Moldiv.capture.ui;

public class CaptureThemeShuffleButton {
}
