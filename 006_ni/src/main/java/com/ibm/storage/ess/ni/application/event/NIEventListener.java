package com.ibm.storage.ess.ni.application.event;

/**
 * Receives the events of a storage unit.
 */
public interface NIEventListener
{
	/** Called once for each event. */
	void process(NIEvent event);
}
