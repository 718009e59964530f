package com.ibm.cimom.util;

/**
 * Thrown when a text is not valid Base64.
 */
public class Base64FormatException extends Exception {

	public Base64FormatException(String message) {
		super(message);
	}
}
