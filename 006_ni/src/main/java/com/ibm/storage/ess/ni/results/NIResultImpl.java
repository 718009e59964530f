package com.ibm.storage.ess.ni.results;

import java.io.Serializable;

import com.ibm.storage.ess.ni.application.results.NIResult;

/**
 * The outcome of a request, as the server returns it to the client.
 */
public class NIResultImpl implements NIResult, Serializable
{
	private static final long serialVersionUID = 1L;

	private boolean successful;
	private int code;

	/**
	 * @param successful	true when the request completed without error
	 * @param code			the return code, 0 on success
	 */
	public NIResultImpl(boolean successful, long code)
	{
		this.successful = successful;
		// The cast keeps only the low 32 bits, so a code of 0x100000001L is stored as 1.
		this.code = (int)code;
	}

	public boolean isSuccessful()
	{
		return successful;
	}

	public int getCode()
	{
		return code;
	}

	public String toString()
	{
		// Uses the runtime class name, so each subclass reports its own type.
		return getClass().getName() + "[successful=" + successful + ", code=" + code + "]";
	}
}
