/*
 * Stand-in for the Facebook Audience Network ad SDK: the served audience-network-sdk 5.1.0 does
 * not pass this JVM's bytecode verifier, and ad services get a plain stand-in here. Base of native ads: the media cache choice of a load, and an ad's image.
 */
package com.facebook.ads;

public abstract class NativeAdBase implements Ad {
	public enum MediaCacheFlag {
		ALL
	}

	public static class Image {
		public String getUrl() {
			return "";
		}
	}
}
