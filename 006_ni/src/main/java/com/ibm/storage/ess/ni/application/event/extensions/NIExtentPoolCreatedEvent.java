package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NIExtentPool;

/**
 * An extent pool was created.
 */
public interface NIExtentPoolCreatedEvent extends NIExtentPoolEvent
{
	/** The new resource. */
	NIExtentPool getResourceID();
}
