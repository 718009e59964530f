package com.ibm.storage.mdm.seascape;

import java.io.IOException;

/**
 * Stand-in for the error of the ESS 2105 Seascape server: a request it refused or could not
 * answer, with its code.
 */
public class SeascapeServerResponseException extends IOException
{
	private final int code;

	public SeascapeServerResponseException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}
}
