package com.ibm.storage.ess.ni.application.results;

/**
 * The consistency group setting of an LSS.
 */
public interface NIConsistencyGroupAttributeResult extends NIResult
{
	/** The setting found. */
	NIConsistencyGroupAttribute getConsistencyGroupAttribute();
}
