package com.ibm.storage.ess.ni.application.results;

/**
 * The outcome of a network interface request.
 */
public interface NIResult
{
	/** True when the request completed without error. */
	boolean isSuccessful();

	/** The return code of the request; 0 when it succeeded. */
	int getCode();
}
