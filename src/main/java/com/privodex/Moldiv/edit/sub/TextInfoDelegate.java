package com.privodex.Moldiv.edit.sub;

/**
 * Shows a short info text (slider values, picked background) over the edit screen.
 */
public interface TextInfoDelegate {

	public enum TextPosition {
		Top, Center, Bottom
	}

	public void setTextInfo(String msg, TextPosition textPosition);

	public void fadeInTextView();

	public void fadeOutTextView(int time);
}
