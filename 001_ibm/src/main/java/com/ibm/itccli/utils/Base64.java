package com.ibm.itccli.utils;

/**
 * Base64 (standard alphabet, with padding, no line breaks) of the encrypted texts that Coder
 * writes.
 */
public class Base64 {

	/**
	 * @throws IllegalArgumentException when the text is not Base64
	 */
	public static byte[] toByteArray(String text) {
		// The input is trimmed so that a trailing line break read from a file still decodes. The
		// basic decoder refuses any character outside the alphabet.
		return java.util.Base64.getDecoder().decode(text.trim());
	}

	public static String toString(byte[] bytes) {
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}
}
