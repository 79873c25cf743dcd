/*
 * Stand-in for the Facebook Audience Network ad SDK: the served audience-network-sdk 5.1.0 does
 * not pass this JVM's bytecode verifier, and ad services get a plain stand-in here. An ad.
 */
package com.facebook.ads;

public interface Ad {
	void destroy();
}
