package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;

/**
 * A volume group was created.
 */
public interface NIVolumeGroupCreatedEvent extends NIVolumeGroupEvent
{
	/** The new resource. */
	NIVolumeGroup getResourceID();
}
