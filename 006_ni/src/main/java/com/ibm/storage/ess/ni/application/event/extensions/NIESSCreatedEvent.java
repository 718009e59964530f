package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NIESS;

/**
 * A storage unit was created.
 */
public interface NIESSCreatedEvent extends NIESSEvent
{
	/** The new resource. */
	NIESS getResourceID();
}
