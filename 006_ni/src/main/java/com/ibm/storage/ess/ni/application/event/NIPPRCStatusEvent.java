package com.ibm.storage.ess.ni.application.event;

import com.ibm.storage.ess.ni.application.results.NIRelationship;

/**
 * The state of a PPRC relationship changed.
 */
public interface NIPPRCStatusEvent extends NIPPRCEvent
{
	/** The relationship, as it was before. */
	NIRelationship getOldRelationship();
}
