package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIAsyncPPRCStatus;

/**
 * The status of an asynchronous PPRC session: see {@link NIStatusImpl}.
 */
public class NIAsyncPPRCStatusImpl extends NIStatusImpl implements NIAsyncPPRCStatus
{
	private static final long serialVersionUID = 1L;

	/**
	 * There are two forms: one information value, or an array together with an explicit success
	 * flag.
	 */
	public NIAsyncPPRCStatusImpl(int information, long code)
	{
		super(information, code);
	}

	public NIAsyncPPRCStatusImpl(int[] information, long code, boolean successful)
	{
		super(information, code, successful);
	}
}
