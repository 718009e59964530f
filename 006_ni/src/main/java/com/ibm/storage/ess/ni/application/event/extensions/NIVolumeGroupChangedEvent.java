/*
 * Reports that a volume group was changed, giving the group as it was before and as it is now.
 */
package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;

/**
 * A volume group was changed.
 */
public interface NIVolumeGroupChangedEvent extends NIVolumeGroupEvent
{
	NIVolumeGroup getOldResource();

	NIVolumeGroup getNewResource();
}
