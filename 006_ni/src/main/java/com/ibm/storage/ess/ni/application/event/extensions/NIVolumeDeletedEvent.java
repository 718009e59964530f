package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NIVolume;

/**
 * A volume was deleted.
 */
public interface NIVolumeDeletedEvent extends NIVolumeEvent
{
	/** The resource as it was. */
	NIVolume getResourceID();
}
