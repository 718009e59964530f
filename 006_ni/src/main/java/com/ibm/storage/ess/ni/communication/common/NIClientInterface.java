package com.ibm.storage.ess.ni.communication.common;

import com.ibm.storage.ess.ni.application.event.NIEvent;
import com.ibm.storage.ess.ni.communication.NICommunicationNotSupportedException;

/**
 * A connected client as the event server sees it.
 */
public interface NIClientInterface
{
	/**
	 * NIClientUnavailableException means the event connection cannot be reached.
	 */
	void send(NIEvent event) throws NIClientUnavailableException, NICommunicationNotSupportedException;
}
