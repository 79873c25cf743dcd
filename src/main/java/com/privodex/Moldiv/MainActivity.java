/*
 * Main activity that adds nothing to BaseActivity2; all setup comes from the base class.
 */
package com.privodex.Moldiv;

import android.os.Bundle;

import unnamed.BaseActivity2;

public class MainActivity extends BaseActivity2 {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
