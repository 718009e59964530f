package com.ibm.cimom.tools;

/**
 * An optional MOF clause is absent, or a recoverable parse error; callers may ignore it.
 */
public class MOFParseException extends MOFParseFailException {

	/**
	 * This is also the parent of MOFLexerException, so catching it catches end of input too.
	 */
	public MOFParseException() {
		super();
	}

	public MOFParseException(String msg) {
		super(msg);
	}

	public MOFParseException(MOFToken token, String msg) {
		super(token, msg);
	}
}
