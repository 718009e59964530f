/*
 * Reports that an array was changed, giving the array both before and after the change.
 */
package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NIArray;

/**
 * An array was changed.
 */
public interface NIArrayChangedEvent extends NIArrayEvent
{
	NIArray getOldResource();

	NIArray getNewResource();
}
