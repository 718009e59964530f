/*
 * Result of an asynchronous PPRC request, carrying only the success flag and code that
 * NIResultImpl keeps; it adds no state of its own.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIAsyncPPRCResult;

/**
 * The outcome of an asynchronous PPRC request.
 */
public class NIAsyncPPRCResultImpl extends NIResultImpl implements NIAsyncPPRCResult
{
	private static final long serialVersionUID = 1L;

	public NIAsyncPPRCResultImpl(boolean successful, long code)
	{
		super(successful, code);
	}
}
