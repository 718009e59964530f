/*
 * Reports a changed fibre channel port, an I/O port event, with the port as it was before and as
 * it is after.
 */
package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NIFibreChannelPort;

/**
 * A fibre channel port was changed.
 */
public interface NIFibreChannelPortChangedEvent extends NIFibreChannelPortEvent
{
	NIFibreChannelPort getOldResource();

	NIFibreChannelPort getNewResource();
}
