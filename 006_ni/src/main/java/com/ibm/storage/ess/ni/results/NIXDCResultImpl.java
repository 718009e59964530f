package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIXDCResult;

/**
 * The outcome of an extended distance copy request.
 */
public class NIXDCResultImpl extends NIResultImpl implements NIXDCResult
{
	private static final long serialVersionUID = 1L;

	public NIXDCResultImpl(boolean successful, long code)
	{
		// Adds no state; the flag and the code are stored as NIResultImpl stores them.
		super(successful, code);
	}
}
