package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NISessionResult;

/**
 * The outcome of a session request; code 201 means the session was open already.
 */
public class NISessionResultImpl extends NIResultImpl implements NISessionResult
{
	private static final long serialVersionUID = 1L;

	public NISessionResultImpl(boolean successful, long code)
	{
		// Adds no state; successful and code are stored exactly as NIResultImpl stores them.
		super(successful, code);
	}
}
