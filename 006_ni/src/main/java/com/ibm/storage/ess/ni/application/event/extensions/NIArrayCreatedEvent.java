package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NIArray;

/**
 * An array was created.
 */
public interface NIArrayCreatedEvent extends NIArrayEvent
{
	/** The new resource. */
	NIArray getResourceID();
}
