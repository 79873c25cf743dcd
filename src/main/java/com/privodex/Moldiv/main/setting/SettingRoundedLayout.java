/*
 * Provides a linear layout with rounded corners whose radius is read once, at construction, from
 * the "setting_layout_round_radius" dimension resource.
 */
package com.privodex.Moldiv.main.setting;

import android.content.Context;

import com.privodex.lib.others.JBResource;
import com.privodex.lib.ui.JBRoundedLinearLayout;

public class SettingRoundedLayout extends JBRoundedLinearLayout {
	
	public SettingRoundedLayout(Context context) {
		super(context);
		
		setRoundRadius(JBResource.getDimension("setting_layout_round_radius"));
		
	}
	
}
