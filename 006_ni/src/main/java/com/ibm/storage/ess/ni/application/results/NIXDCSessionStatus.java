package com.ibm.storage.ess.ni.application.results;

/**
 * The sessions and devices of an extended distance copy.
 */
public interface NIXDCSessionStatus extends NIResult
{
	/** The information codes returned by the storage unit, four bytes each, high byte first. */
	byte[] getRawData();
}
