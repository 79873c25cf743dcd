/*
 * Stand-in for the Facebook Audience Network ad SDK: the served audience-network-sdk 5.1.0 does
 * not pass this JVM's bytecode verifier, and ad services get a plain stand-in here. The SDK's ad template sizes.
 */
package com.facebook.ads;

public class NativeAdView {
	public enum Type {
		HEIGHT_300, HEIGHT_400
	}
}
