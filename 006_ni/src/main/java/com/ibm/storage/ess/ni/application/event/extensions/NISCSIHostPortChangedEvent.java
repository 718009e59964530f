package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;

/**
 * A SCSI host port was changed.
 */
public interface NISCSIHostPortChangedEvent extends NISCSIHostPortEvent
{
	/**
	 * The host port before the change.
	 */
	NISCSIHostPort getOldResource();

	/**
	 * The host port after the change.
	 */
	NISCSIHostPort getNewResource();
}
