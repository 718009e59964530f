package com.ibm.storage.ess.ni.application.event;

import com.ibm.storage.ess.ni.identifiers.NISessionID;

/**
 * An asynchronous PPRC session changed.
 */
public interface NIAsyncPPRCEvent extends NIEvent
{
	/**
	 * The session whose state or setup changed.
	 */
	NISessionID getSession();
}
