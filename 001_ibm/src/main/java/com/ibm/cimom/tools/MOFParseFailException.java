package com.ibm.cimom.tools;

/**
 * A MOF construct could not be parsed; the message tells where, when a token is given.
 */
public class MOFParseFailException extends Exception {

	public MOFParseFailException() {
		super("MOF parse error");
	}

	public MOFParseFailException(String msg) {
		super(msg);
	}

	public MOFParseFailException(MOFToken token, String msg) {
		// Example: "a.mof:12: missing name (found identifier "Foo")"; a null token gives only the
		// text.
		super(token == null ? msg : token.where() + ": " + msg + " (found " + token.tokenName()
			+ (token.tokenString() != null ? " \"" + token.tokenString() + "\"" : "") + ")");
	}

	public String toString() {
		return getMessage();
	}
}
