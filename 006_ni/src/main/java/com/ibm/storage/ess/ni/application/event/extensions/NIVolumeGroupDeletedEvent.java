package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;

/**
 * A volume group was deleted.
 */
public interface NIVolumeGroupDeletedEvent extends NIVolumeGroupEvent
{
	/** The resource as it was. */
	NIVolumeGroup getResourceID();
}
