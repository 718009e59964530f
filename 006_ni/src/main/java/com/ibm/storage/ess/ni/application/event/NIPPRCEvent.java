package com.ibm.storage.ess.ni.application.event;

import com.ibm.storage.ess.ni.application.results.NIRelationship;

/**
 * A PPRC relationship changed.
 */
public interface NIPPRCEvent extends NIEvent
{
	/** The relationship, as it is now; null when the event names none. */
	NIRelationship getRelationship();
}
