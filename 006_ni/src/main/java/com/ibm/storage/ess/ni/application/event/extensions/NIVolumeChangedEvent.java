/*
 * Reports that a volume was changed, as a resource event, with the volume as it was before and as
 * it is after.
 */
package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NIVolume;

/**
 * A volume was changed.
 */
public interface NIVolumeChangedEvent extends NIVolumeEvent
{
	NIVolume getOldResource();

	NIVolume getNewResource();
}
