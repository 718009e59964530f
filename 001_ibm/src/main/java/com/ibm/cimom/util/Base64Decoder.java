package com.ibm.cimom.util;

/**
 * Decodes a Base64 text, such as the LDAP bind credential of the parameter file.
 */
public class Base64Decoder {

	private String encoded;

	public Base64Decoder(String encoded) {
		this.encoded = encoded;
	}

	/**
	 * @return the decoded text (UTF-8)
	 * @throws Base64FormatException when the text is missing or not Base64
	 */
	public String processString() throws Base64FormatException {
		if (encoded == null)
			throw new Base64FormatException("no text");
		try {
			// Only outer white space is trimmed; the basic decoder rejects line breaks inside the
			// text.
			return new String(java.util.Base64.getDecoder().decode(encoded.trim()), "UTF-8");
		} catch (IllegalArgumentException e) {
			throw new Base64FormatException(e.getMessage());
		} catch (java.io.UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this is not reached in practice.
			throw new Base64FormatException(e.getMessage());
		}
	}
}
