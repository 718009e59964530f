package com.ibm.storage.ess.ni.application.results;

import java.util.List;

/**
 * The outcome of a configuration query.
 */
public interface NIConfigQueryResult extends NIResult
{
	/** The resources or resource IDs found. */
	List getResourceList();
}
