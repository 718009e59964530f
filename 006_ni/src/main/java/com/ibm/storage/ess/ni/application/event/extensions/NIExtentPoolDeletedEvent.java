package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NIExtentPool;

/**
 * An extent pool was deleted.
 */
public interface NIExtentPoolDeletedEvent extends NIExtentPoolEvent
{
	/** The resource as it was. */
	NIExtentPool getResourceID();
}
