/*
 * Stand-in for the Facebook Audience Network ad SDK: the served audience-network-sdk 5.1.0 does
 * not pass this JVM's bytecode verifier, and ad services get a plain stand-in here. An ad load error.
 */
package com.facebook.ads;

public class AdError {
	public static final AdError NO_FILL = new AdError(1001, "No fill");

	private final int errorCode;
	private final String errorMessage;

	public AdError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public String toString() {
		return errorCode + " " + errorMessage;
	}
}
