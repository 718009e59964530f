package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NIESS;

/**
 * A storage unit was deleted.
 */
public interface NIESSDeletedEvent extends NIESSEvent
{
	/** The resource as it was. */
	NIESS getResourceID();
}
