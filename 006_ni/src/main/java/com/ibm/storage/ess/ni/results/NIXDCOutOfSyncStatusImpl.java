package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIXDCOutOfSyncStatus;

/**
 * The out-of-sync status of an extended distance copy session: see {@link NIStatusImpl}.
 */
public class NIXDCOutOfSyncStatusImpl extends NIStatusImpl implements NIXDCOutOfSyncStatus
{
	private static final long serialVersionUID = 1L;

	public NIXDCOutOfSyncStatusImpl(int information, long code)
	{
		// Success is derived from code 0 here; the array constructor below takes the flag as
		// given.
		super(information, code);
	}

	public NIXDCOutOfSyncStatusImpl(int[] information, long code, boolean successful)
	{
		super(information, code, successful);
	}
}
