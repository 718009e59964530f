package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * The outcome of a configuration change on one resource.
 */
public interface NIConfigResult extends NIResult
{
	/** The resource the change was made on. */
	NIResourceID getResourceID();
}
