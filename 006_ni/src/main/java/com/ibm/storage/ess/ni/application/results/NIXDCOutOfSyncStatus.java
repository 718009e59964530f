package com.ibm.storage.ess.ni.application.results;

/**
 * The out-of-sync status of an extended distance copy session.
 */
public interface NIXDCOutOfSyncStatus extends NIResult
{
	/** The information codes returned by the storage unit, four bytes each, high byte first. */
	byte[] getRawData();
}
