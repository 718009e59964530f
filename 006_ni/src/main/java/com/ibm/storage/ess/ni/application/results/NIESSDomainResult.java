package com.ibm.storage.ess.ni.application.results;

import java.util.List;

/**
 * The storage units of the domain.
 */
public interface NIESSDomainResult extends NIResult
{
	/** The domain elements found. */
	List getResourceList();
}
