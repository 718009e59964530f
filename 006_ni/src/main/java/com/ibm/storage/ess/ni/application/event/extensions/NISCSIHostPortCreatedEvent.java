package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;

/**
 * A SCSI host port was created.
 */
public interface NISCSIHostPortCreatedEvent extends NISCSIHostPortEvent
{
	/** The new resource. */
	NISCSIHostPort getResourceID();
}
