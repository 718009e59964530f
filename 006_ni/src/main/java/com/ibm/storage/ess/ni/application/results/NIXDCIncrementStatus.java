package com.ibm.storage.ess.ni.application.results;

/**
 * The increment status of an extended distance copy session.
 */
public interface NIXDCIncrementStatus extends NIResult
{
	/** The information codes returned by the storage unit, four bytes each, high byte first. */
	byte[] getRawData();
}
