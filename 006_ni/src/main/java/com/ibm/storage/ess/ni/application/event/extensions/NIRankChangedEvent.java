/*
 * Reports that a rank was changed, giving the rank as it was and as it is now.
 */
package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NIRank;

/**
 * A rank was changed.
 */
public interface NIRankChangedEvent extends NIRankEvent
{
	NIRank getOldResource();

	NIRank getNewResource();
}
