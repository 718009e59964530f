package com.ibm.storage.ess.ni.application.results;

/**
 * The consistency group setting of an LSS.
 */
public interface NIConsistencyGroupAttribute
{
	/** The consistency group timeout, in seconds. */
	long getConsistencyGroupTimeOut();
}
