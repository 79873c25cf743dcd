/*
 * Stand-in for the Facebook Audience Network ad SDK: the served audience-network-sdk 5.1.0 does
 * not pass this JVM's bytecode verifier, and ad services get a plain stand-in here. Colours of the SDK's own ad templates (taken and dropped: no ad is ever shown).
 */
package com.facebook.ads;

public class NativeAdViewAttributes {
	public NativeAdViewAttributes setBackgroundColor(int color) {
		return this;
	}

	public NativeAdViewAttributes setTitleTextColor(int color) {
		return this;
	}

	public NativeAdViewAttributes setDescriptionTextColor(int color) {
		return this;
	}

	public NativeAdViewAttributes setButtonColor(int color) {
		return this;
	}

	public NativeAdViewAttributes setButtonTextColor(int color) {
		return this;
	}

	public NativeAdViewAttributes setButtonBorderColor(int color) {
		return this;
	}
}
