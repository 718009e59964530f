/*
 * Reports that an extent pool was changed, giving the pool as it was and as it is now.
 */
package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NIExtentPool;

/**
 * An extent pool was changed.
 */
public interface NIExtentPoolChangedEvent extends NIExtentPoolEvent
{
	NIExtentPool getOldResource();

	NIExtentPool getNewResource();
}
