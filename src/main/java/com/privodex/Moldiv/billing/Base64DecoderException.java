package com.privodex.Moldiv.billing;

/**
 * An exception that will be thrown for illegal Base64 type data encountered
 * by the Base64 decoding routine
 */
public class Base64DecoderException extends Exception
{
	/**
	 * Auto generated serial version ID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Create an exception with the specified message
	 * @param msg The detail message
	 */
	public Base64DecoderException(String msg) 
	{
		// Carries only a message; there is no constructor that takes a cause.
		super(msg);
	}
}
