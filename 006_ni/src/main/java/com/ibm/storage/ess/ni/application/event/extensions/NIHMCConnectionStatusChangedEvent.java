package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEvent;

/**
 * The connection to the management console was lost or made again.
 */
public interface NIHMCConnectionStatusChangedEvent extends NIEvent
{
	/** 1 when the connection was lost, 0 when it was made. */
	int getConnectionStatus();
}
