package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.event.NIEventListener;

/**
 * Delivers the events of the storage units to listeners.
 */
public interface NIEventService
{
	/** Adds a listener; false if it could not be registered. */
	boolean addListener(NIEventListener listener);

	/** Removes a listener; false if it could not be unregistered. */
	boolean removeListener(NIEventListener listener);
}
