package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NIFibreChannelPort;

/**
 * A fibre channel port was deleted.
 */
public interface NIFibreChannelPortDeletedEvent extends NIFibreChannelPortEvent
{
	/** The resource as it was. */
	NIFibreChannelPort getResourceID();
}
