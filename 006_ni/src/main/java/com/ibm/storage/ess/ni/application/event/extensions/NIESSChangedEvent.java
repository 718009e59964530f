package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NIESS;

/**
 * A storage unit was changed.
 */
public interface NIESSChangedEvent extends NIESSEvent
{
	/**
	 * The storage unit before the change; getNewResource gives it after.
	 */
	NIESS getOldResource();

	NIESS getNewResource();
}
