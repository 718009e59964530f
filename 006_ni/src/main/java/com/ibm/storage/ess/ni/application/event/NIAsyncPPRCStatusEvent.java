package com.ibm.storage.ess.ni.application.event;

import com.ibm.storage.ess.ni.identifiers.NIESSID;

/**
 * The state of an asynchronous PPRC session changed.
 */
public interface NIAsyncPPRCStatusEvent extends NIAsyncPPRCEvent
{
	/** The storage unit of the session master. */
	NIESSID getMasterESSID();
}
