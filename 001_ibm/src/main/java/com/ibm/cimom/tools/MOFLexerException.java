package com.ibm.cimom.tools;

/**
 * Thrown by MOFLexer. At the end of the input its value is "EOF".
 */
public class MOFLexerException extends MOFParseException {

	String value;

	/**
	 * The value "EOF" marks the end of input, not an error.
	 */
	public MOFLexerException(String value) {
		super(value);
		this.value = value;
	}

	/**
	 * @return "EOF" at the end of the input, else the error text
	 */
	public String getValue() {
		return value;
	}
}
