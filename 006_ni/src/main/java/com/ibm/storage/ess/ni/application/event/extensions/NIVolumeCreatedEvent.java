package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NIVolume;

/**
 * A volume was created.
 */
public interface NIVolumeCreatedEvent extends NIVolumeEvent
{
	/** The new resource. */
	NIVolume getResourceID();
}
