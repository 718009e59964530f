package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIXDCSessionStatus;

/**
 * The session status of an extended distance copy: see {@link NIStatusImpl}.
 */
public class NIXDCSessionStatusImpl extends NIStatusImpl implements NIXDCSessionStatus
{
	private static final long serialVersionUID = 1L;

	public NIXDCSessionStatusImpl(int information, long code)
	{
		// Success is derived from code 0 here; the array constructor takes the flag as given.
		super(information, code);
	}

	public NIXDCSessionStatusImpl(int[] information, long code, boolean successful)
	{
		super(information, code, successful);
	}
}
