package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NIFibreChannelPort;

/**
 * A fibre channel port was created.
 */
public interface NIFibreChannelPortCreatedEvent extends NIFibreChannelPortEvent
{
	/** The new resource. */
	NIFibreChannelPort getResourceID();
}
