package com.ibm.http;

/**
 * An error in the HTTP layer. The code is an HTTP status (400, 401, 406) or 700, which marks an
 * OPTIONS request line.
 */
public class HTTPException extends Exception {

    private int errorCode = 0;

    public HTTPException(String msg) {
	super(msg);
    }

    public HTTPException(String msg, int errorCode) {
	super(msg);
	this.errorCode = errorCode;
    }

    public int getErrorCode() {
	return errorCode;
    }
}
