package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NIArray;

/**
 * An array was deleted.
 */
public interface NIArrayDeletedEvent extends NIArrayEvent
{
	/** The resource as it was. */
	NIArray getResourceID();
}
