package com.ibm.storage.ess.ni.application.results;

/**
 * The status of an asynchronous PPRC session.
 */
public interface NIAsyncPPRCStatus extends NIResult
{
	/** The information codes returned by the storage unit, four bytes each, high byte first. */
	byte[] getRawData();
}
