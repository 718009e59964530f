package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;

/**
 * A SCSI host port was deleted.
 */
public interface NISCSIHostPortDeletedEvent extends NISCSIHostPortEvent
{
	/** The resource as it was. */
	NISCSIHostPort getResourceID();
}
