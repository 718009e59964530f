package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NIRank;

/**
 * A rank was deleted.
 */
public interface NIRankDeletedEvent extends NIRankEvent
{
	/** The resource as it was. */
	NIRank getResourceID();
}
