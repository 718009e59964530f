package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NIRank;

/**
 * A rank was created.
 */
public interface NIRankCreatedEvent extends NIRankEvent
{
	/** The new resource. */
	NIRank getResourceID();
}
