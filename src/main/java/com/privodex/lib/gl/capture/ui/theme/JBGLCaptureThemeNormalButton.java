/*
 * Bordered image view with static helpers that size a square button relative to the screen. On
 * phones the scale is the screen's short length divided by getPx(320), cached in
 * normalButtonScale; other devices use 1.
 */
package com.privodex.lib.gl.capture.ui.theme;

import android.content.Context;

import com.privodex.lib.gl.capture.ui.JBGLBorderedImageView;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

public class JBGLCaptureThemeNormalButton extends JBGLBorderedImageView {

	public static float normalButtonScale = 0;
	
	public static float normalButtonPadding() {
		return JBResource.getPxInt(11);
	}
	
	public static float normalButtonScale() {

		if ( JBDevice.getScreenType().isPhone() == false )
			return 1;
		
		// Zero means not yet computed; once set, the value is reused for the rest of the process.
		if ( normalButtonScale == 0) {

			normalButtonScale = JBDevice.getDisplaySize().getShortLength().floatValue() / JBResource.getPx(320);
		}
		
		return normalButtonScale;
	}
	
	public static JBSize<Integer> normalButtonSize() {
		
		// Example: a scale of 1.125 gives floor(55.125) = 55, so each side is 55 plus
		// getPxInt(19).
		float fontSize = (float)Math.floor(normalButtonScale() * 49 );

		return new JBSize<Integer>((int)(fontSize + JBResource.getPxInt(19)), (int)(fontSize + JBResource.getPxInt(19)));
	}
	
	public static boolean useDefaultInitialze() {
		return true;
	}
	
	public JBGLCaptureThemeNormalButton(Context context) {
		super(context);
		
		initButton(context);
	}
	
	private void initButton(Context context) {
		
		if ( useDefaultInitialze() ) {
			
			// The bounds come from the measured size at construction time, before any measure pass
			// has run.
			setBorderBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
		}
	}
}
